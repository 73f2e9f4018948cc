/*
 * Binds a list of onboarding stages to RecyclerView rows. Each row shows a title and an icon
 * chosen by stage type, plus a check mark when stagesStatus marks that type done. Clicking a row
 * passes its position to the hosting StatusStageActivity. Rows are recycled, so each bind sets the
 * status image again. The list and map are read as given at bind time.
 */
package com.lordabex.onboarding.activities

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lordabex.onboarding.R
import com.lordabex.onboarding.stages.OnboardingStage
import com.lordabex.onboarding.stages.TypeStage
import java.util.HashMap

internal class StageAdapter(private val dataset: List<OnboardingStage>,private val stagesStatus: HashMap<TypeStage,Boolean>,private val context: Context) : RecyclerView.Adapter<StageAdapter.StageViewHolder>() {

    /**
     * Inflates with attachToRoot false, because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StageViewHolder = StageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.stage, parent, false))

    override fun onBindViewHolder(holder: StageViewHolder, position: Int) {
        holder.stageTitle.text = getStageTitle(context,dataset[position].typeStage)
        setStageIcon(holder.stageIcon,dataset[position].typeStage)
        // The style is applied before the color below, so done stages end up with the primary
        // color over whatever the style sets.
        setTextAppearance(context,R.style.statusViewCardTextAppearance,holder.stageTitle)
        // The !! means every type in dataset needs an entry in stagesStatus; a missing key throws
        // NullPointerException during bind.
        if(stagesStatus[dataset[position].typeStage]!!) {
            //set checked Icon
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                holder.stageTitle.setTextColor(context.getColor(R.color.onboardingPrimary))
            else
                holder.stageTitle.setTextColor(ContextCompat.getColor(context,R.color.onboardingPrimary))
            holder.stageStatus.setImageResource(R.drawable.check)
        } else {
            // Clears any check mark left on a recycled row.
            holder.stageStatus.setImageDrawable(null)
        }
        // The cast runs on click, so a context that is not a StatusStageActivity throws then, not
        // at bind time. The position captured here is the one from this bind.
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                (context as StatusStageActivity).onContinueClicked(position)
            }
        })
    }

    /**
     * One row per stage in dataset.
     */
    override fun getItemCount() = dataset.size

    /**
     * The three child views are looked up once per holder and reused on every bind, so the row
     * layout must contain all three IDs.
     */
    class StageViewHolder(itemView: View ) : RecyclerView.ViewHolder(itemView) {
        val stageTitle: TextView = itemView.findViewById(R.id.tv_stage_title)
        val stageIcon: ImageView = itemView.findViewById(R.id.iv_stage_icon)
        val stageStatus: ImageView = itemView.findViewById(R.id.iv_stage_status)
    }

    /**
     * Types not listed fall back to the selfie title, so the when returns a string for any
     * TypeStage.
     */
    private fun getStageTitle(context: Context,type: TypeStage): String{
        return when(type){
            TypeStage.FACE -> context.resources.getString(R.string.onboarding_stages_selfie)
            TypeStage.IDCARD -> context.resources.getString(R.string.onboarding_stages_id_card)
            TypeStage.DRIVERLICENSE -> context.resources.getString(R.string.onboarding_stages_driver_license)
            TypeStage.RESIDENCE_PERMIT -> context.resources.getString(R.string.onboarding_stages_residence_permit)
            TypeStage.PASSPORT -> context.resources.getString(R.string.onboarding_stages_passport)
            else -> context.resources.getString(R.string.onboarding_stages_selfie)
        }
    }

    /**
     * Same mapping as getStageTitle, with the face icon as the fallback; the when yields Unit from
     * whichever setImageResource runs.
     */
    private fun setStageIcon(icon: ImageView,type: TypeStage){
        return when(type){
            TypeStage.FACE -> icon.setImageResource(R.drawable.onboarding_face)
            TypeStage.IDCARD -> icon.setImageResource(R.drawable.onboarding_id_card)
            TypeStage.RESIDENCE_PERMIT -> icon.setImageResource(R.drawable.onboarding_resident_permit)
            TypeStage.DRIVERLICENSE -> icon.setImageResource(R.drawable.onboarding_driver_license)
            TypeStage.PASSPORT -> icon.setImageResource(R.drawable.onboarding_passport)
            else -> icon.setImageResource(R.drawable.onboarding_face)
        }
    }

    /**
     * The one-argument setTextAppearance exists from API 23; below that the context form is used,
     * so context is only read on those versions.
     */
    fun setTextAppearance(context: Context?, resId: Int, textView: TextView) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            textView.setTextAppearance(context, resId)
        } else {
            textView.setTextAppearance(resId)
        }
    }

}
