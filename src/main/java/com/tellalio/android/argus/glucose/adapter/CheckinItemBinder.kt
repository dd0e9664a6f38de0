/*
 * Binds the rows of a check-in timeline: one path for date headers and one for individual
 * check-ins. bindData first hides the views only some types use, then picks an ItemBinder by the
 * item's view type and calls its bind(). That call fills the type-specific views and sets icon,
 * iconColor and formattedText, which bindData then reads to style the shared icon, label and
 * title. After that it redraws tags and formats the time in the item's own zone using a
 * SimpleDateFormat shared through the companion. It also installs listeners that push the item
 * into two PublishSubjects for subscribers.
 */
package com.tellalio.android.argus.glucose.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.addmulticheckin.ui.A1CItem
import com.tellalio.android.argus.addmulticheckin.ui.BloodPressureItem
import com.tellalio.android.argus.addmulticheckin.ui.CheckInItem
import com.tellalio.android.argus.addmulticheckin.ui.CheckInItemViewType
import com.tellalio.android.argus.addmulticheckin.ui.ConsumedCaloriesItem
import com.tellalio.android.argus.addmulticheckin.ui.FoodCheckInItem
import com.tellalio.android.argus.addmulticheckin.ui.GlucoseItem
import com.tellalio.android.argus.addmulticheckin.ui.KetonesItem
import com.tellalio.android.argus.addmulticheckin.ui.MedicineItem
import com.tellalio.android.argus.addmulticheckin.ui.MultiFoodCheckInItem
import com.tellalio.android.argus.addmulticheckin.ui.StepsItem
import com.tellalio.android.argus.addmulticheckin.ui.ValueCheckInItem
import com.tellalio.android.argus.addmulticheckin.ui.WeightItem
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter
import com.tellalio.android.argus.glucose.adapter.CheckinsAdapter.CheckInsHolder
import com.tellalio.android.argus.glucose.rv.DateViewHolder
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.CommonTags
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.UiUtils
import io.reactivex.subjects.PublishSubject
import java.text.SimpleDateFormat
import java.util.Date

class CheckinItemBinder {

    /**
     * Emits the bound item on each tap of its row; as a PublishSubject it delivers only taps made
     * after a subscriber attaches.
     */
    val onItemClicks: PublishSubject<CheckInItem> = PublishSubject.create()
    /**
     * Same as onItemClicks but for long presses, which the listener consumes.
     */
    val onItemLongClicks: PublishSubject<CheckInItem> = PublishSubject.create()

    /**
     * A header equal to today's date in todayFormatter's pattern, ignoring case, is passed into
     * the today_text_checkins_adapter format string. Any other header is shown as is, so callers
     * must build headers with that same pattern for today to be recognized.
     */
    fun bind(header: String, holder: DateViewHolder) {
        if (header.equals(todayFormatter.format(Date()), ignoreCase = true)) {
            val todayString = holder.itemView.context.getString(R.string.today_text_checkins_adapter)
            // The resource string is used as the format pattern with header as its argument, so it
            // needs a placeholder for the date to appear.
            val stringFormat =
                String.format(todayString, header)
            holder.dateHeader.text = stringFormat
        } else {
            holder.dateHeader.text = header
        }
    }

    /**
     * context is typed nullable but is dereferenced with !! below and in most binders, so a null
     * context throws NullPointerException.
     */
    fun bindData(
        item: CheckInItem,
        holder: CheckInsHolder,
        context: Context?
    ) {
        val map = ArgusIconMap.getInstance()

        // Holders are recycled, so views that only some types use are hidden first. Only
        // MedicineBinder and the three food binders turn them back on, and without this reset a
        // reused row would keep the previous item's name or foods.
        holder.checkInName.visibility = View.GONE
        holder.foods.visibility = View.GONE

        // Computed once and passed to the seven binders that take hasNotes; the food binders take
        // notes visibility from the item, and KetonesBinder runs this same test itself.
        val hasNotes = !TextUtils.isEmpty(item.note)

        // The when is used as an expression with no else, so every view type needs a branch here.
        // Each cast assumes item.type matches the item's runtime class and throws
        // ClassCastException otherwise.
        val binder = when (item.type) {
            CheckInItemViewType.STEPS_ITEM -> StepsBinder(
                item = (item as StepsItem),
                holder = holder,
                context = context,
                map = map,
                hasNotes = hasNotes
            )
            CheckInItemViewType.WEIGHT_ITEM -> WeightBinder(
                item = (item as WeightItem),
                holder = holder,
                context = context,
                map = map,
                hasNotes = hasNotes
            )
            CheckInItemViewType.GLUCOSE_ITEM -> GlucoseBinder(
                item = (item as GlucoseItem),
                holder = holder,
                context = context,
                hasNotes = hasNotes
            )
            CheckInItemViewType.MEDICINE_ITEM -> MedicineBinder(
                item = (item as MedicineItem),
                holder = holder,
                context = context,
                map = map,
                hasNotes = hasNotes
            )
            CheckInItemViewType.BLOOD_PRESSURE_ITEM -> BloodPressureBinder(
                item = (item as BloodPressureItem),
                holder = holder,
                context = context,
                map = map,
                hasNotes = hasNotes
            )
            CheckInItemViewType.VALUE_CHECKIN_ITEM -> ValueTypeActivityBinder(
                item = (item as ValueCheckInItem),
                holder = holder,
                map = map,
                hasNotes = hasNotes
            )
            CheckInItemViewType.A1C_ITEM -> A1CBinder(
                item = (item as A1CItem),
                holder = holder,
                context = context,
                map = map,
                hasNotes = hasNotes
            )
            CheckInItemViewType.CONSUMED_CALORIES_ITEM -> ConsumedCaloriesBinder(
                item = (item as ConsumedCaloriesItem),
                holder = holder,
                context = context,
                map = map
            )
            CheckInItemViewType.KETONES_ITEM -> KetonesBinder(
                item = (item as KetonesItem),
                holder = holder,
                context = context,
                map = map
            )
            CheckInItemViewType.FOOD_ITEM -> FoodBinder(
                item = (item as FoodCheckInItem),
                holder = holder,
                context = context,
                map = map
            )
            CheckInItemViewType.MULTI_FOOD_ITEM -> MultiFoodBinder(
                item = (item as MultiFoodCheckInItem),
                holder = holder,
                context = context,
                map = map
            )
        }
        // bind() must run before the three properties are read, since every binder starts them as
        // null, null and 0.
        binder.bind()
        val icon = binder.icon
        val iconColor = binder.iconColor
        val formattedText = binder.formattedText
        // The label text takes the same color that tints the icon background, so both follow the
        // type's color.
        holder.checkInLabel.setTextColor(iconColor)
        // For the food types this rewrites title with item.title, the same value their binders
        // already set.
        holder.title.text = formattedText
        holder.icon.text = icon
        // The icon string is drawn in white over the background tinted with iconColor on the next
        // call.
        holder.icon.setTextColor(ContextCompat.getColor(context!!, R.color.white))
        ViewCompat.setBackgroundTintList(
            holder.icon,
            ColorStateList.valueOf(iconColor)
        )

        // Old tags are cleared and the tag view hidden before displayTags runs, so a recycled row
        // never shows tags from the item it held before.
        CommonTags.clearTextFields(holder)
        holder.tagsView.visibility = View.GONE
        val tags = item.tags
        val type = item.checkIn.type
        CommonTags.displayTags(holder, tags, type)
        // The shared formatter's zone is set right before formatting, so the time appears in the
        // zone from item.countDateTimeZone() rather than the device zone. Reordering these two
        // lines would format with the previous row's zone.
        formatter.timeZone = item.countDateTimeZone().toTimeZone()
        holder.date.text = formatter.format(item.timeStamp)
        // Listeners are replaced on every bind so a recycled row emits the item it currently
        // shows.
        holder.itemView.setOnClickListener(createClickListener(item))
        holder.itemView.setOnLongClickListener(createLongClickListener(item))

    }


    /**
     * Shows the step count as a whole number: value is truncated by toInt(), so 1234.9 becomes
     * "1234 steps". The text comes from a literal pattern, not a string resource.
     */
    private class StepsBinder(
        private val item: StepsItem,
        private val holder: CheckInsHolder,
        private val context: Context?,
        private val map: ArgusIconMap,
        private val hasNotes: Boolean
    ) : ItemBinder {

        override var icon: String? = null
        override var iconColor: Int = 0
        override var formattedText: CharSequence? = null

        override fun bind() {
            icon = map.get("steps")
            iconColor = ContextCompat.getColor(context!!, R.color.progress_steps_to)
            formattedText = String.format("%d steps", item.value.toInt())
            holder.checkInLabel.setText(R.string.steps)
            holder.notes.visibility = if (!hasNotes) View.GONE else View.VISIBLE
            holder.notes.text = item.note
        }

    }

    /**
     * Shows the item's own formattedText with the weight icon and color; notes appear only when
     * hasNotes is true.
     */
    private inner class WeightBinder(
        private val item: WeightItem,
        private val holder: CheckInsHolder,
        private val context: Context?,
        private val map: ArgusIconMap,
        private val hasNotes: Boolean) : ItemBinder {

        override var icon: String? = null
        override var iconColor: Int = 0
        override var formattedText: CharSequence? = null

        override fun bind() {
            icon = map.get("weight")
            iconColor = ContextCompat.getColor(context!!, R.color.new_fab_weight)
            formattedText = item.formattedText

            holder.checkInLabel.setText(R.string.weight)
            holder.notes.visibility = if (hasNotes) View.VISIBLE else View.GONE
            holder.notes.text = item.note
        }

    }

    /**
     * Takes the icon from the item itself instead of ArgusIconMap, which is why this binder has no
     * map parameter.
     */
    private inner class GlucoseBinder(
        private val item: GlucoseItem,
        private val holder: CheckInsHolder,
        private val context: Context?,
        private val hasNotes: Boolean
    ) : ItemBinder {

        override var icon: String? = null
        override var iconColor: Int = 0
        override var formattedText: CharSequence? = null

        override fun bind() {
            icon = item.icon
            iconColor = ContextCompat.getColor(context!!, R.color.new_fab_glucose)
            formattedText = item.formattedText
            holder.checkInLabel.setText(R.string.blood_glucose)
            holder.notes.visibility = if (hasNotes) View.VISIBLE else View.GONE
            holder.notes.text = item.note

        }
    }

    /**
     * The only non-food binder that shows checkInName, filled with the medicine name; it depends
     * on bindData having hidden that view for every other type.
     */
    private class MedicineBinder(
        private val item: MedicineItem,
        private val holder: CheckInsHolder,
        private val context: Context?,
        private val map: ArgusIconMap,
        private val hasNotes: Boolean) : ItemBinder {
        override var icon: String? = null
        override var iconColor: Int = 0
        override var formattedText: CharSequence? = null

        override fun bind() {
            icon = map.get("argus-GB-medication")
            iconColor = ContextCompat.getColor(context!!, R.color.medicine_color)
            formattedText = item.formattedText
            holder.checkInLabel.setText(R.string.medicine)
            holder.checkInName.visibility = View.VISIBLE
            holder.checkInName.text = item.name
            holder.notes.visibility = if (!hasNotes) View.GONE else View.VISIBLE
            holder.notes.text = item.note
        }

    }

    /**
     * Uses the item's preformatted text with the blood pressure icon and color.
     */
    private class BloodPressureBinder(
        private val item: BloodPressureItem,
        private val holder: CheckInsHolder,
        private val context: Context?,
        private val map: ArgusIconMap,
        private val hasNotes: Boolean) : ItemBinder {

        override var icon: String? = null
        override var iconColor: Int = 0
        override var formattedText: CharSequence? = null

        override fun bind() {
            icon = map.get("GB-bloodpressure")
            iconColor = ContextCompat.getColor(context!!, R.color.new_fab_blood_pressure)
            formattedText = item.formattedText

            holder.checkInLabel.setText(R.string.blood_pressure)
            holder.notes.visibility = if (hasNotes) View.VISIBLE else View.GONE
            holder.notes.text = item.note
        }

    }

    /**
     * Shows the value with one decimal and a percent sign, so a value of 6 appears as "6.0%". The
     * doubled %% in the pattern prints a literal percent.
     */
    private class A1CBinder(
        private val item: A1CItem,
        private val holder: CheckInsHolder,
        private val context: Context?,
        private val map: ArgusIconMap,
        private val hasNotes: Boolean) : ItemBinder {

        override var icon: String? = null
        override var iconColor: Int = 0
        override var formattedText: CharSequence? = null

        override fun bind() {
            icon = map.get("water")
            iconColor = ContextCompat.getColor(context!!, R.color.new_fab_a1c)
            formattedText = String.format("%.1f%%", item.value.toFloat())
            holder.checkInLabel.setText(R.string.a1c)
            holder.notes.visibility = if (!hasNotes) View.GONE else View.VISIBLE
            holder.notes.text = item.note
        }

    }

    /**
     * Takes icon, color, text and label all from the item, so it needs no Context and is the only
     * binder that never calls ContextCompat.
     */
    private class ValueTypeActivityBinder(
        private val item: ValueCheckInItem,
        private val holder: CheckInsHolder,
        private val map: ArgusIconMap,
        private val hasNotes: Boolean) : ItemBinder {

        override var icon: String? = null
        override var iconColor: Int = 0
        override var formattedText: CharSequence? = null

        override fun bind() {
            icon = item.icon
            iconColor = item.iconColor
            formattedText = item.formattedText

            holder.checkInLabel.text = item.title
            holder.notes.visibility = if (hasNotes) View.VISIBLE else View.GONE
            holder.notes.text = item.note
        }

    }

    private class ConsumedCaloriesBinder(private val item: ConsumedCaloriesItem,
                                         private val holder: CheckInsHolder,
                                         private val context: Context?,
                                         private val map: ArgusIconMap) : ItemBinder {

        override var icon: String? = null
        override var iconColor: Int = 0
        override var formattedText: CharSequence? = null

        /**
         * Title, name, foods and notes visibility all come from the item, not from hasNotes.
         * formattedText is set to the item title.
         */
        override fun bind() {
            icon = map.get("argus-GB-carbs")
            iconColor = ContextCompat.getColor(context!!, R.color.new_fab_calories)
            formattedText = item.title
            // Unlike the other binders this also sets title directly and sets foods and
            // checkInName visibility from item flags, overriding the resets done in bindData.
            with(holder) {
                foods.visibility = item.foodsVisibility
                foods.text = item.foodName
                title.text = item.title
                checkInName.visibility = item.nameVisibility
                checkInName.text = item.name
                checkInLabel.setText(R.string.carbs_text)
                notes.visibility = item.notesVisibility
                notes.text = item.notesText
            }
        }

    }

    /**
     * Has the same body as ConsumedCaloriesBinder and MultiFoodBinder, so a change to one of the
     * three does not reach the others.
     */
    private class FoodBinder(private val item: FoodCheckInItem,
                             private val holder: CheckInsHolder,
                             private val context: Context?,
                             private val map: ArgusIconMap) : ItemBinder {

        override var icon: String? = null
        override var iconColor: Int = 0
        override var formattedText: CharSequence? = null

        override fun bind() {
            icon = map.get("argus-GB-carbs")
            iconColor = ContextCompat.getColor(context!!, R.color.new_fab_calories)
            formattedText = item.title
            with(holder) {
                foods.visibility = item.foodsVisibility
                foods.text = item.foodName
                title.text = item.title
                checkInName.visibility = item.nameVisibility
                checkInName.text = item.name
                checkInLabel.setText(R.string.carbs_text)
                notes.visibility = item.notesVisibility
                notes.text = item.notesText
            }
        }

    }

    /**
     * Same logic as FoodBinder for multi-food items: label, icon and color are the carbs ones, and
     * visibility comes from the item's flags.
     */
    private class MultiFoodBinder(private val item: MultiFoodCheckInItem,
                                  private val holder: CheckInsHolder,
                                  private val context: Context?,
                                  private val map: ArgusIconMap) : ItemBinder {

        override var icon: String? = null
        override var iconColor: Int = 0
        override var formattedText: CharSequence? = null

        override fun bind() {
            icon = map.get("argus-GB-carbs")
            iconColor = ContextCompat.getColor(context!!, R.color.new_fab_calories)
            formattedText = item.title
            with(holder) {
                foods.visibility = item.foodsVisibility
                foods.text = item.foodName
                title.text = item.title
                checkInName.visibility = item.nameVisibility
                checkInName.text = item.name
                checkInLabel.setText(R.string.carbs_text)
                notes.visibility = item.notesVisibility
                notes.text = item.notesText
            }
        }

    }

    private class KetonesBinder(private val item: KetonesItem,
                                private val holder: CheckInsHolder,
                                private val context: Context?,
                                private val map: ArgusIconMap) : ItemBinder {

        override var icon: String? = null
        override var iconColor: Int = 0
        override var formattedText: CharSequence? = null

        /**
         * Notes visibility follows whether the item has a note.
         */
        override fun bind() {
            icon = map.get("argus-ketones")
            iconColor = ContextCompat.getColor(context!!, R.color.new_fab_ketones)
            formattedText = item.formattedText

            holder.checkInLabel.setText(R.string.ketones)
            // Same emptiness test bindData uses for hasNotes, so notes appear in exactly the cases
            // they would for the other types.
            holder.notes.visibility = if (TextUtils.isEmpty(item.note)) View.GONE else View.VISIBLE
            holder.notes.text = item.note
        }

    }


    /**
     * Contract between bindData and each per-type binder. bind() fills the holder's type-specific
     * views and must leave formattedText, icon and iconColor set, because bindData reads them only
     * after the call.
     */
    interface ItemBinder {
        fun bind()
        val formattedText: CharSequence?
        val icon: String?
        val iconColor: Int
    }


    /**
     * The lambda captures the item from this bind, so a tap always emits the item shown at the
     * time of the last bind. The view goes to UiUtils.temporaryLockView before emitting.
     */
    private fun createClickListener(checkin: CheckInItem): View.OnClickListener {
        return View.OnClickListener { view ->
            UiUtils.temporaryLockView(view)
            onItemClicks.onNext(checkin)
        }
    }

    private fun createLongClickListener(checkin: CheckInItem): View.OnLongClickListener {
        return View.OnLongClickListener { view ->
            onItemLongClicks.onNext(checkin)
            // Returning true consumes the long press, so the click listener does not also fire for
            // it.
            true
        }
    }

    companion object {

        /**
         * Shared across all binds and reconfigured with a new time zone before each use. The
         * pattern gives 12-hour times such as "2:05 PM" in an English locale.
         */
        @SuppressLint("SimpleDateFormat")
        private val formatter = SimpleDateFormat("h:mm a")
        /**
         * Left in the device's default zone and locale, so "today" is judged by the device clock
         * and not by any item's zone.
         */
        private val todayFormatter = SimpleDateFormat("MMM dd yyyy")

        val TYPES_TO_OPEN_CHECKIN: List<String> = listOf(
            "steps",
            "weight",
            "activity"
        )

        private val durationFormatter: DurationFormatter =
            DurationFormatter()

    }

}
