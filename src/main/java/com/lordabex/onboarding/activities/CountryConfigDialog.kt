/*
 * Lets the user pick one country from a list of country codes passed in the launching intent, then
 * returns the chosen code. onCreate parses the JSON array, translates each code into a display
 * name, and builds a sorted name list and a name-to-code map. CountryAdapter shares that list and
 * map. Typing in the search field narrows the rows by accent- and case-insensitive prefix. A tap
 * on a row stores its code and shows the continue button. onContinueButton then sends the code
 * back as the activity result.
 */
package com.lordabex.onboarding.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lordabex.onboarding.R
import com.lordabex.onboarding.utils.InternationalizationUtils

import java.text.Normalizer
import java.util.Locale

import org.json.JSONArray

class CountryConfigDialog : AppCompatActivity() {

    /**
     * Sorted translated names, shared by reference with CountryAdapter, so they are filled before
     * the adapter is built.
     */
    private val availableTranslatedCountries: ArrayList<String> = arrayListOf()

    /**
     * Maps each translated name back to its country code.
     */
    private val availableTranslatedCorrespondences: HashMap<String, String> = hashMapOf()

    private lateinit var listOfCountries: String

    private lateinit var countryViewAdapter: CountryAdapter

    private lateinit var viewManagerCountries: LinearLayoutManager

    private lateinit var recyclerViewCountries: RecyclerView

    private lateinit var listOfCountriesJSONArray: JSONArray

    /**
     * Set only by a row tap, so onContinueButton throws if it runs before any tap.
     */
    private lateinit var countrySelected: String

    private lateinit var continueButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_country)

        continueButton = findViewById(R.id.button_continue)

        viewManagerCountries = LinearLayoutManager(this)

        // The extra must be present and must hold a JSON array of country code strings.
        listOfCountries = this.intent.getStringExtra("listOfCountries")!!
        listOfCountriesJSONArray = JSONArray(listOfCountries)
        setListOfCountries(listOfCountriesJSONArray)

        countryViewAdapter = CountryAdapter(this,
                availableTranslatedCountries,
                availableTranslatedCorrespondences)

        countryViewAdapter.notifyDataSetChanged()

        recyclerViewCountries = findViewById<RecyclerView>(R.id.countries).apply {
            this.setHasFixedSize(false)
            this.layoutManager = viewManagerCountries
            this.adapter = countryViewAdapter
        }

        recyclerViewCountries.addItemDecoration(DividerItemDecoration(recyclerViewCountries.context, DividerItemDecoration.VERTICAL))

        val editText = findViewById<EditText>(R.id.edittext)

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // mandatory due to inheritance
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // mandatory due to inheritance
            }

            override fun afterTextChanged(s: Editable) {
                filter(s.toString())
            }
        })
    }

    /**
     * CountryAdapter calls this on every tap with the tapped row's code, so the latest tap wins.
     */
    fun onCountryButtonAdapter(countrySelected: String) {
        hideSoftKeyBoard()
        this.countrySelected = countrySelected
        continueButton.visibility = View.VISIBLE
    }

    /**
     * Returns the stored code under "issuingCountry" with RESULT_OK and closes the activity.
     */
    fun onContinueButton(v: View) {
        val returnIntent = Intent()
        returnIntent.putExtra("issuingCountry", countrySelected)
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    /**
     * If two codes translate to the same name, the later code overwrites the earlier one in the
     * map, so that name gets a single row.
     */
    private fun setListOfCountries(availableCountries: JSONArray) {
        val countriesLength = availableCountries.length()

        for (i in 0 until countriesLength) {
            val issuingCountryCodeAvailable = availableCountries.getString(i)
            val countryTranslationName = InternationalizationUtils.translateCountryName(issuingCountryCodeAvailable, this)
            availableTranslatedCorrespondences[countryTranslationName] = issuingCountryCodeAvailable
        }

        // The rows come from the map keys, so each name appears once. The sort below compares
        // character codes, so a name that starts with an accented letter such as "Å" lands after
        // names that start with "Z".
        availableTranslatedCountries.addAll(availableTranslatedCorrespondences.keys)

        // Sort list by name
        availableTranslatedCountries.sort()
        // Relocate at first place manually. Only a name that was in the list goes back in, at
        // index 0, since every row needs a code.
        if (availableTranslatedCountries.remove(getString(R.string.onboarding_country_selector_other)))
            availableTranslatedCountries.add(0, getString(R.string.onboarding_country_selector_other))
    }

    /**
     * Always filters the full list rather than the previous result, so deleting characters widens
     * the match again, and empty text keeps every name. For example, "esp" matches "España",
     * because both sides become lowercase and lose their accents before the prefix check.
     */
    private fun filter(text: String) {
        val filteredList: ArrayList<String> = ArrayList()
        for (countryName in availableTranslatedCountries) {
            if (stripAccents(countryName).lowercase(Locale.ROOT).startsWith(stripAccents(text).lowercase(Locale.ROOT))) {
                filteredList.add(countryName)
            }
        }
        countryViewAdapter.filterList(filteredList)
    }

    private fun stripAccents(value: String): String {
        // NFD splits "é" into "e" plus a combining acute accent, and the regex removes the accent,
        // which leaves "e".
        val normalized = Normalizer.normalize(value, Normalizer.Form.NFD)
        val regex = "[\\p{InCombiningDiacriticalMarks}]".toRegex()
        return regex.replace(normalized, "")
    }

    private fun hideSoftKeyBoard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden through the focused view's window token, so a view must have
        // focus whenever the input method is accepting text.
        if (imm.isAcceptingText) {
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    }
}
