/*
 * Binds a list of workout categories to fixed-height RecyclerView cells in one of two layouts. The
 * detailed layout has a large image, a description and premium prompts, while the compact one has
 * only a thumbnail and the name. A tap on a row hands the category and its position to the
 * supplied OnClickListener, and a tap on the premium button or crown logs analytics events and
 * requests the premium screen. Callers must use the secondary constructor, since the no-argument
 * one leaves the lateinit fields unset.
 */
package com.tellalio.android.argus.workouts

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.facebook.appevents.AppEventsLogger

class CategoriesAdapter() : RecyclerView.Adapter<CategoriesAdapter.CategoriesViewHolder>() {


    var mShowDescription: Boolean = false
    lateinit var mCategoriesList: List<WorkoutCategoriesModel>
    lateinit var mLayoutInflater: LayoutInflater
    lateinit var mContext: Context

    /**
     * A new logger is created in each onCreateViewHolder call, so it is non-null by the time any
     * bound premium view can be tapped.
     */
    private var mEventsLogger: AppEventsLogger? = null

    lateinit var mOnItemClickListener: OnClickListener

    constructor(context: Context, categories: List<WorkoutCategoriesModel>, showDescription: Boolean, clickListener: OnClickListener) : this() {
        mContext = context
        mCategoriesList = categories
        mShowDescription = showDescription
        mLayoutInflater = LayoutInflater.from(mContext)
        mOnItemClickListener = clickListener
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView only reuses a
     * holder for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: CategoriesViewHolder, position: Int) {
        bindCategories(holder, mCategoriesList.get(position), position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoriesViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.cell_workout_categories, parent, false)
        mEventsLogger = AppEventsLogger.newLogger(mContext)

        val lp = view.layoutParams
        // Each cell takes 32% of the parent's current height, for example a 1000 px tall list
        // gives 320 px cells; a parent that is not yet laid out has height 0.
        lp.height = (parent.height * 0.32).toInt()
        view.layoutParams = lp

        return CategoriesViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mCategoriesList.size
    }

    /**
     * Sets every visibility explicitly on each bind, because a reused holder keeps whatever state
     * the previous bind left.
     */
    private fun bindCategories(holder: CategoriesViewHolder, categoriesModel: WorkoutCategoriesModel, position: Int) {

        holder.workoutCategory.text = categoriesModel.workoutName
        // The crown stays hidden in compact mode; only the description branch can show it again.
        holder.premiumCrown.setVisibility(View.GONE)

        if (mShowDescription) {
            holder.workoutDesc.text = categoriesModel.detailedDescription
            PicassoImageLoader.getInstance().load(categoriesModel.drawable).into(holder.workoutImage)
            holder.premiumCrown.setText(ArgusIconMap.getInstance().get("premium"))
            holder.workoutsAvatar.setVisibility(View.GONE)
            holder.workoutImage.setVisibility(View.VISIBLE)
            holder.premiumCrown.setVisibility(View.VISIBLE)
            holder.workoutDesc.setVisibility(View.VISIBLE)
            holder.premiumView.visibility = View.VISIBLE

            // These override the VISIBLE values set above: a premium category hides both the
            // go-premium button and the crown, while a non-premium one shows them.
            holder.premiumView.setVisibility(if (categoriesModel.isPremium) View.GONE else View.VISIBLE)
            holder.premiumCrown.setVisibility(if (categoriesModel.isPremium) View.GONE else View.VISIBLE)
        } else {
            PicassoImageLoader.getInstance().load(categoriesModel.drawable).into(holder.workoutsAvatar)
            holder.workoutImage.setVisibility(View.GONE)
            holder.workoutsAvatar.setVisibility(View.VISIBLE)
            holder.workoutDesc.setVisibility(View.GONE)
            holder.premiumView.visibility = View.GONE
        }

        // Listeners are set again on each bind so the lambdas capture this row's model and
        // position.
        holder.holderView.setOnClickListener { mOnItemClickListener.setOnClickListener(categoriesModel, position) }
        holder.premiumView.setOnClickListener { v -> logFBEvents("Top Rated Workouts") }
        holder.premiumCrown.setOnClickListener { v -> logFBEvents("Top Rated Workouts") }

    }

    /**
     * Logs the premium selection to the Facebook logger and CleverTap with the screen name, then
     * asks the event bus to open the premium screen.
     */
    private fun logFBEvents(selectedScreen: String) {
        val parameters = Bundle()
        parameters.putString("Selection Screen", selectedScreen)
        mEventsLogger!!.logEvent("AA_Application Premium Select", parameters)
        CleverTapEventsLogger().logPremiumPageEvents("Premium Page Viewed", selectedScreen)
        TellalioEventBus.premiumScreenRequested(mContext)
    }

    /**
     * Looks up all cell views once per inflated cell; holderView is the cell root that receives
     * row taps.
     */
    class CategoriesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var holderView: View = itemView
        var workoutImage: ImageView
        var workoutCategory: TextView
        var workoutDesc: TextView
        var premiumCrown: CenteredCustomFontView
        var workoutsAvatar: ImageView// will contain workout thumbnail/image
        var workoutComingSoon: TextView
        var premiumView: RelativeLayout

        init {
            workoutImage = itemView.findViewById(R.id.workoutImage)
            workoutCategory = itemView.findViewById<XMLTypefaceTextView>(R.id.workout_category)
            workoutDesc = itemView.findViewById<XMLTypefaceTextView>(R.id.workout_description)
            premiumCrown = itemView.findViewById(R.id.premium_crown)
            workoutsAvatar = itemView.findViewById(R.id.workoutAvatar)
            premiumView = itemView.findViewById(R.id.go_premium_btn)
            workoutComingSoon = itemView.findViewById<XMLTypefaceTextView>(R.id.coming_soon)
        }
    }

    /**
     * Receives row taps from bindCategories with the tapped category and its adapter position.
     */
    interface OnClickListener {
        fun setOnClickListener(categoriesModel: WorkoutCategoriesModel, position: Int)
    }
}
