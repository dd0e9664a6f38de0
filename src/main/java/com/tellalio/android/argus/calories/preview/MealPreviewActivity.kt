/*
 * Shows one logged meal, identified by a checkin id and timestamp from the launch intent. These
 * are handed to MealPreviewPresenter, which calls back through the View methods to fill in the
 * meal type, food list, total calories and photo, and to drop the progress view. The overflow menu
 * sends delete and edit actions to the presenter. Tapping a food either renames it in a dialog or
 * hands it to FoodUtils. The edited food comes back in onActivityResult as JSON plus serving
 * extras and is forwarded to the presenter. The presenter is nulled in onDestroy, so no presenter
 * call may happen after that.
 */
package com.tellalio.android.argus.calories.preview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.FoodSearchData
import com.tellalio.android.argus.api.model.ServingSizeData
import com.tellalio.android.argus.authentication.SignInHandler
import com.tellalio.android.argus.calories.DialogsUtils
import com.tellalio.android.argus.calories.FoodUtils
import com.tellalio.android.argus.calories.ui.FoodAdapter
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.fasterxml.jackson.databind.ObjectMapper

import java.io.IOException

import kotlin.jvm.JvmStatic

class MealPreviewActivity : AppCompatActivity(), MealPreviewContract.View, PopupMenu.OnMenuItemClickListener {
    private var presenter: MealPreviewContract.Presenter? = null
    @JvmField var viewSwitcher: ViewSwitcher? = null
    @JvmField var foodPhoto: ImageView? = null
    @JvmField var foodRecyclerView: RecyclerView? = null
    @JvmField var menuButton: CenteredCustomFontView? = null
    @JvmField var backArrow: CenteredCustomFontView? = null
    @JvmField var mealTypeText: TextView? = null
    @JvmField var totalCaloriesCount: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)

        val checkinId = intent.getStringExtra(CHECKIN_REMOTE_ID)
        // A missing timestamp reads as 0, which assertCheckinId rejects.
        val timestamp = intent.getLongExtra("timestamp", 0)

        // When the id extra is absent, neither the check nor the preview request runs.
        if (checkinId != null) {
            // finish() does not return from onCreate, so a rejected id still reaches the layout
            // and the preview request below.
            assertCheckinId(checkinId, timestamp)
        }

        setContentView(R.layout.activity_meal_preview)
        // The presenter is created after setContentView, so views exist for its callbacks; the
        // activity is passed in both arguments.
        presenter = MealPreviewPresenter(this, this)
        if (checkinId != null) {
            presenter!!.onPreviewRequested(checkinId, timestamp)
        }
        // The arrow and menu glyphs are icon-font characters looked up by name and drawn by
        // CenteredCustomFontView.
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).text = MaterialDesignIconMap.getInstance()["arrow_left"].toString()
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setOnClickListener { onBackPressed() }

        findViewById<CenteredCustomFontView>(R.id.menu_button).text = ArgusIconMap.getInstance()["argus-share-more"]
        findViewById<CenteredCustomFontView>(R.id.menu_button).setOnClickListener { showPopupMenu() }
    }

    private fun showPopupMenu() {
        val popup = PopupMenu(this, findViewById<CenteredCustomFontView>(R.id.menu_button))
        val inflater = popup.menuInflater
        inflater.inflate(R.menu.meal_preview_menu, popup.menu)
        popup.setOnMenuItemClickListener(this)
        popup.show()
    }

    /**
     * Delete asks the presenter and then closes at once, without waiting for any outcome. Ids
     * other than delete and edit fall through to onOptionsItemSelected.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_delete -> {
                presenter!!.onDeleteMeal()
                finish()
                true
            }
            R.id.menu_edit -> {
                presenter!!.onEditDetailsRequested()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Rejects an empty id or a timestamp of zero or below, for example a missing extra that
     * defaulted to 0. It logs with a RuntimeException to capture a stack trace, then finishes.
     */
    private fun assertCheckinId(socialCheckinRemoteId: String?, timestamp: Long) {
        if (TextUtils.isEmpty(socialCheckinRemoteId) || timestamp <= 0) {
            Log.e("MealPReviewActivity", "MealPreviewActivity started with empty checkin id or timestamp!", RuntimeException("MealPreviewActivity started with empty checkin id or timestamp!"))
            finish()
        }
    }

    override fun setMealType(meal: String) {
        findViewById<TextView>(R.id.meal_type_text).text = TextUtils.capitalise(meal)
    }

    /**
     * An item with no serving size only has its name edited in a dialog. The item is changed in
     * place before being passed to onFoodEdited. Items with a serving size go to
     * FoodUtils.editFoodItem with this activity.
     */
    private val editFoodCallback = FoodAdapter.OnFoodItemClickedListener { it ->
        if(null == it.servingSize) {
            DialogsUtils.showFoodNameDialog(this) { newName ->
                it.name = newName
                presenter!!.onFoodEdited(it)
            }
        } else {
            FoodUtils.editFoodItem(it, this)
        }
    }

    /**
     * Each call builds a fresh layout manager and adapter, replacing whatever list was shown
     * before.
     */
    override fun showFoodItems(foodItems: List<FoodSearchData>) {
        findViewById<RecyclerView>(R.id.food_recycler_view).layoutManager = LinearLayoutManager(this)
        val adapter = FoodAdapter(foodItems, this, editFoodCallback)
        findViewById<RecyclerView>(R.id.food_recycler_view).adapter = adapter
        adapter.notifyDataSetChanged()
    }

    override fun showTotalCaloriesCount(calories: Int) {
        // The count is formatted into the meal_total_calories_count string resource.
        findViewById<TextView>(R.id.total_meal_calories_count).text = getString(R.string.meal_total_calories_count, calories)
    }

    override fun hideProgress() {
        // showNext wraps around after the last child, so this guard stops repeated calls from
        // cycling back to child 0.
        if (findViewById<ViewSwitcher>(R.id.view_switcher).displayedChild == 0) {
            findViewById<ViewSwitcher>(R.id.view_switcher).showNext()
        }
    }

    override fun showFoodPhoto(photoUri: Uri) {
        PicassoImageLoader.loadFoodBackground(photoUri, findViewById<ImageView>(R.id.food_photo))
    }

    override fun onDestroy() {
        super.onDestroy()
        // presenter!! throws if onDestroy is reached without onCreate having set it.
        presenter!!.onDestroy()
        presenter = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored whatever the request code.
        if (resultCode != RESULT_OK) {
            return
        }
        // Result of editing a food item
        if (requestCode == 123) {
            parseEditedFood(data)
        }
    }

    /**
     * Reads the "data" extra as JSON into FoodSearchData with Jackson. When a "unit" extra is
     * present, a new ServingSizeData built from the unit and servingWeight strings replaces the
     * item's serving size. The numberOfServings string is parsed to a Double, e.g. "1.5" becomes
     * 1.5. The catch covers only the IOException that Jackson raises for bad JSON or mapping;
     * other exceptions from this block are not caught.
     */
    private fun parseEditedFood(data: Intent?) {
        val mapper = ObjectMapper()
        try {
            if (data != null) {
                if (data.getStringExtra("data") != null) {
                    val foodSearchData = mapper.readValue(data.getStringExtra("data"), FoodSearchData::class.java)

                    if (data.getStringExtra("unit") != null) {
                        val servingSizeData = ServingSizeData()
                        val unit = data.extras!!.getString("unit")
                        val servingWeight = data.extras!!.getString("servingWeight")
                        val numberOfServings = data.extras!!.getString("numberOfServings")
                        servingSizeData.unit = unit
                        servingSizeData.servingWeight = servingWeight
                        foodSearchData.servingSize = servingSizeData
                        foodSearchData.numberOfServings = numberOfServings!!.toDouble()
                    }

                    // Without a "data" extra, nothing reaches the presenter.
                    presenter!!.onFoodEdited(foodSearchData)
                }
            }
        } catch (e: IOException) {
            Log.e(SignInHandler.LOG_TAG, "Exception while handling onactivity result ", e)
        }
    }

    companion object {
        /**
         * Shared by start and onCreate as the extra key; the timestamp uses the literal
         * "timestamp" key in both places.
         */
        const val CHECKIN_REMOTE_ID = "checkinRemoteId"

        @JvmStatic
        fun start(context: Context, socialCheckinRemoteId: String?, timestamp: Long) {
            val intent = Intent(context, MealPreviewActivity::class.java)
            intent.putExtra(CHECKIN_REMOTE_ID, socialCheckinRemoteId)
            intent.putExtra("timestamp", timestamp)
            context.startActivity(intent)
        }
    }
}
