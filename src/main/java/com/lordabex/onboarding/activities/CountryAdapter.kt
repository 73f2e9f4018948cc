/*
 * Shows one row per country name with its flag and keeps track of a single selected row. Each name
 * is looked up in the name-to-code map, and InternationalizationUtils.toFlagEmoji turns the code
 * into the flag. A tap passes the code to the hosting CountryConfigDialog, so the context must be
 * that activity. filterList swaps the shown names and moves the selection index to match.
 */
package com.lordabex.onboarding.activities

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lordabex.onboarding.R
import com.lordabex.onboarding.utils.InternationalizationUtils

class CountryAdapter(private val context: Context,
                     private var listCountries: ArrayList<String>,
                     private var countryToCodeMap: HashMap<String, String>) :
        RecyclerView.Adapter<CountryAdapter.CountryViewHolder>() {
    /**
     * Index in the current listCountries of the highlighted row, or -1 when no row is selected.
     */
    var mSelectedItem = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.country, parent, false)
        return CountryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        val countryTitle = listCountries[position]
        // Every name in the list must be a key of the map, or this throws.
        val countryCode = countryToCodeMap[listCountries[position]]!!
        val countryFlag = InternationalizationUtils.toFlagEmoji(countryCode)
        holder.countryTittle.text = countryTitle
        holder.countryFlag.text = countryFlag
        holder.setIsRecyclable(false)

        // Only the selected row is light gray; every other row uses the configured background
        // color.
        if (mSelectedItem != position) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.countrySelectionViewBackgroundColor))
        } else {
            holder.itemView.setBackgroundColor(Color.LTGRAY)
        }

        holder.itemView.setOnClickListener {
            holder.itemView.setBackgroundColor(Color.GRAY)
            val issuingCountryCode = countryToCodeMap[listCountries[holder.adapterPosition]]!!
            (context as CountryConfigDialog).onCountryButtonAdapter(issuingCountryCode)
            // Storing the position and redrawing all rows clears the old highlight and repaints
            // this row light gray.
            mSelectedItem = holder.adapterPosition
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = listCountries.size

    /**
     * For example, if "Spain" was selected at index 3 and the filtered list is ["Peru", "Spain"],
     * the selection becomes 1. If "Spain" is filtered out, indexOf returns -1 and no row is
     * highlighted.
     */
    fun filterList(filteredList: ArrayList<String>) {
        // The selected country keeps its highlight only where it stands in the new list.
        if (mSelectedItem != -1) mSelectedItem = filteredList.indexOf(listCountries[mSelectedItem])
        listCountries = filteredList
        notifyDataSetChanged()
    }

    class CountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val countryTittle: TextView = itemView.findViewById(R.id.countryTittle)
        val countryFlag: TextView = itemView.findViewById(R.id.countryFlag)
    }
}
