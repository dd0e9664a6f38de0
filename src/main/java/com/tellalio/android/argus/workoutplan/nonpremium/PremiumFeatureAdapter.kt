/*
 * Shows a list of premium-feature cards in a RecyclerView, one card per PremiumFeatureItem.
 * onCreateViewHolder inflates the card layout, and onBindViewHolder fills it with title, detail,
 * image, description, banner and a styled plan button. Item colour strings are normalised and
 * parsed, with fixed fallbacks when they are absent or unparsable. When an item has several
 * descriptions, each one becomes its own inflated child row with an icon, built by
 * inflateFeatureChildView. Taps on the plan button go to the supplied OnClickListener along with
 * the item and its position.
 */
package com.tellalio.android.argus.workoutplan.nonpremium

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.CustomTypefaceSpan
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workoutplan.model.PremiumFeatureItem

/**
 * The list is read by index and never changed here, so the adapter shows the list exactly as it
 * was passed in.
 */
class PremiumFeatureAdapter(private val mContext: Context, private val featureList: List<PremiumFeatureItem>, private val mOnItemClickListener: OnClickListener) :
    RecyclerView.Adapter<PremiumFeatureAdapter.PremiumFeatureViewHolder>() {

    override fun onBindViewHolder(holder: PremiumFeatureViewHolder, position: Int) {
        val item = featureList[position]
        holder.title.text = item.title
        holder.detail.text = item.details.firstOrNull()
        holder.planButton.text = item.planButton.text ?: "GET MY PLAN NOW"
        var btnBackgroundColor = item.planButton.background ?: "#2DC17D"
        // The check looks for "#" anywhere in the string, so a bare "2DC17D" becomes "#2DC17D",
        // while a value that already has the prefix is left as is.
        btnBackgroundColor = if(btnBackgroundColor.contains("#")) btnBackgroundColor else "#$btnBackgroundColor"
        // Color.parseColor throws on any format it does not accept, so a bad server value falls
        // back to the default tint instead of crashing the bind.
        holder.planButton.backgroundTintList = ColorStateList.valueOf(try { Color.parseColor(btnBackgroundColor) } catch (e: Exception) { Color.parseColor("#2DC17D") })
        var btnTextColor = item.planButton.textColor ?: "#FFFFFF"
        btnTextColor = if(btnTextColor.contains("#")) btnTextColor else "#$btnTextColor"
        holder.planButton.setTextColor(try { Color.parseColor(btnTextColor) } catch (e: Exception) { Color.WHITE })
        if(item.backgroundImageUrl != null) PicassoImageLoader.getInstance().load(item.backgroundImageUrl).into(holder.image)
        else holder.image.setBackgroundResource(R.drawable.premium_shirtless)

        // Only multi-entry descriptions are shown as rows. Old rows are removed first because a
        // reused holder would otherwise keep its earlier children and add new ones on top.
        if(item.description.size > 1) {
            holder.featureContainer.removeAllViews()
            val argusSelected = ArgusIconMap.getInstance().get("argus-selected")
            val typeface = TextUtils.loadTypefaceFromAssets(mContext, mContext.getString(R.string.font_path_argus_set))
            // One spanned icon string is built per bind and shared by every row. The custom font,
            // size and colour spans each cover the whole icon text.
            val spannableIcon = SpannableString(argusSelected).apply{
                setSpan(CustomTypefaceSpan(typeface), 0, argusSelected.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                setSpan(RelativeSizeSpan(1f), 0, argusSelected.length, 0)
                setSpan(ForegroundColorSpan(Color.parseColor("#3B76BC")), 0, argusSelected.length, 0)}

            item.description.forEach{inflateFeatureChildView(spannableIcon, it, holder)}
            // The rows replace the single description, so the text view is blanked to clear what
            // an earlier bind left there.
            holder.description.text = ""
        } else {
            holder.description.text = item.description.firstOrNull()
        }

        // With no banner, the banner view is not touched. If either colour fails to parse, both
        // are reset to black text on white.
        item.banner?.apply {
            holder.banner.text = this.text
            try{
                holder.banner.setTextColor(Color.parseColor(this.textColor ?: "#ffffff"))
                holder.banner.setBackgroundColor(Color.parseColor(this.background ?: "#ffffff"))
            } catch (e: Exception) {
                holder.banner.setTextColor(Color.BLACK)
                holder.banner.setBackgroundColor(Color.WHITE)
            }
        }
        // The lambda captures the item and the position from this bind.
        holder.planButton.setOnClickListener{ mOnItemClickListener.setOnClickListener(item, position) }
    }

    private fun inflateFeatureChildView(spannableIcon: SpannableString, text: String, holder: PremiumFeatureViewHolder){
        // The RecyclerView kept in the holder is given as the parent so the row gets layout
        // params. attachToRoot is false because the row is added to featureContainer.
        val featureView = LayoutInflater.from(mContext).inflate(R.layout.cell_item_premium_feature_child, holder.parent, false)
        featureView.findViewById<TextView>(R.id.textFeatureDetail).text = text
        val featureIcon = featureView.findViewById<XMLTypefaceTextView>(R.id.textIcon)
        featureIcon.text = spannableIcon
        holder.featureContainer.addView(featureView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PremiumFeatureViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.cell_item_premium_feature, parent, false)
        return PremiumFeatureViewHolder(itemView, parent)
    }

    override fun getItemCount() = featureList.size

    /**
     * Each position gets its own view type, so a holder is only recycled for the same position.
     */
    override fun getItemViewType(position: Int) = position

    /**
     * parent is the ViewGroup passed to onCreateViewHolder and is used later when inflating
     * feature rows.
     */
    class PremiumFeatureViewHolder(mView: View, val parent: ViewGroup): RecyclerView.ViewHolder(mView) {
       var title: TextView = mView.findViewById(R.id.textTitle)
       var image: ImageView = mView.findViewById(R.id.imageFeature)
       var description: XMLTypefaceTextView = mView.findViewById(R.id.textDescription)
       var detail: TextView = mView.findViewById(R.id.textDetail)
       var banner: TextView = mView.findViewById(R.id.textBanner)
       var planButton: AppCompatButton = mView.findViewById(R.id.btnPlanNow)
       var featureContainer: LinearLayout = mView.findViewById(R.id.layoutFeatures)
    }

    interface OnClickListener{
        fun setOnClickListener(item: PremiumFeatureItem, position: Int)
    }
}
