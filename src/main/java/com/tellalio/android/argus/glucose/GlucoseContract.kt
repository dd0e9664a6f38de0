/*
 * Defines the contract between a glucose screen's presenter and its view. The presenter receives
 * lifecycle calls, paging, deletion, day changes, fit toggles and filter changes. The view renders
 * day sections, timeline dots, daily stats, progress and sync options. View extends A1CView and
 * UnreadChatCommentsCounter, so one view object can also take A1C estimate and chat count updates.
 * NULL gives an empty implementation of the whole View.
 */
package com.tellalio.android.argus.glucose

import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.chat.UnreadChatCommentsCounter
import com.tellalio.android.argus.glucose.a1c.A1CView
import com.tellalio.android.argus.glucose.adapter.DaySection
import com.tellalio.android.argus.glucose.customview.timeline.TimelineDot
import com.tellalio.android.argus.glucose.model.stats.DailyStats

interface GlucoseContract {

    interface Presenter {
        fun onViewCreated()
        fun onStart()
        fun onStop()
        fun onLoadMoreRequested()
        fun onDeleteCheckin(checkin: ICheckIn)
        fun onDayChanged(daySection: DaySection)
        fun onGoogleFitDisabled()
        fun onGoogleFitEnabled()
        fun onHideSyncAgainView()
        /**
         * The fuller overload also carries subtypes, a selected date and tags, and each of these
         * may be null; the overload below takes only dates and a non-null type list.
         */
        fun onFilterChanged(startDate: Long, endDate: Long, types: List<String>?, subTypes: List<String>?, selectedDate: String?, tags: List<String>?)
        fun onFilterChanged(startDate: Long, endDate: Long, types: List<String>)
        fun detachView()
    }

    /**
     * Implementers must also handle the A1C estimate calls and the unread chat count setter.
     */
    interface View : A1CView, UnreadChatCommentsCounter {
        fun showCheckins(checkIns: List<DaySection>, profile: UserProfile)
        fun appendCheckins(checkIns: List<DaySection>)
        fun showAllCheckins(checkIns: List<DaySection>)
        fun showTimelineEvents(eventsFromCheckins: List<TimelineDot>)
        fun showDailyStats(calcualte: DailyStats)
        fun showProgress(progressVisible: Boolean)
        fun showSyncAgainOptionVisible(visible: Boolean)
        fun setPremiumButtonVisible(visible: Boolean)

        companion object {
            // Every override has an empty body, so calls on NULL have no effect and return
            // nothing. It can be held in place of a real view without null checks.
            val NULL: View = object : View {
                override fun appendCheckins(checkIns: List<DaySection>) {
                }

                override fun showCheckins(checkIns: List<DaySection>, profile: UserProfile) {
                }

                override fun showAllCheckins(checkIns: List<DaySection>) {
                }

                override fun showTimelineEvents(eventsFromCheckins: List<TimelineDot>) {
                }

                override fun showDailyStats(calcualte: DailyStats) {
                }

                override fun setUnreadChatCommentsCount(count: String) {
                }

                override fun showProgress(progressVisible: Boolean) {
                }

                override fun showSyncAgainOptionVisible(visible: Boolean) {
                }

                override fun setPremiumButtonVisible(visible: Boolean) {
                }

                override fun showEstimatedA1C(value: Double) {
                }

                override fun showUnknownEstimatedA1C() {
                }

                override fun hideEstimatedA1C() {
                }

                override fun setA1CButtonOpensPremium(shouldOpen: Boolean) {
                }
            }
        }
    }
}
