/*
 * Backs the heart-rate check-in detail screen. It keeps the check-in's zone tag, user tags and
 * note in LiveData and writes each edit back to the check-in before handing it to the sync
 * service. After each tag change it picks one tag and loads articles matching it into the
 * carousel. init must run before any other method, since the check-in is a lateinit field.
 */
package com.tellalio.android.argus.heart_rate_details

import android.app.Application
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.MutableCheckIn
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.check_ins.DeleteCheckInsUseCase
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.common.ReportProblemComponent
import com.tellalio.android.argus.education.EduLibService
import com.tellalio.android.argus.education.EduLibServiceImpl
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.RainbowView
import io.reactivex.Single

class HeartRateDetailsViewModel(application: Application):
    DisposableViewModel(application),
    LifecycleObserver {

    companion object {
        private const val LOG_TAG = "HeartRateDetailsViewModel"
    }

    /**
     * Set only by init; every other method reads or changes this same object, so calling them
     * before init throws UninitializedPropertyAccessException.
     */
    private lateinit var checkIn: MutableCheckIn

    val articlesCarouselLiveData = MutableLiveData<ArticlesCarouselMetadata>()
    val goBackLiveData = MutableLiveData<Any>()
    val noteLiveData = MutableLiveData<String>()
    private val deleteCheckInsUseCase = DeleteCheckInsUseCase()
    val tagsLiveData = MutableLiveData<LinkedHashSet<TagItem>>()
    private val eduLibService: EduLibService = EduLibServiceImpl()
    private val articlesCarouselMapper: ArticlesCarouselMapper = ArticlesCarouselMapperImpl()
    private val userRepository: UserProfileRepository = UserProfileRepositoryImpl()

    /**
     * Fills the tag and note LiveData from the check-in without syncing, because nothing has
     * changed yet.
     */
    fun init(checkIn: MutableCheckIn) {
        this.checkIn = checkIn
        tagsLiveData.value = createTagItems(checkIn)
        noteLiveData.value = checkIn.note
    }

    /**
     * The LinkedHashSet keeps the check-in's tag order and drops items equal to an earlier one; a
     * null tag list gives an empty set.
     */
    private fun createTagItems(checkIn: ICheckIn): LinkedHashSet<TagItem> {
        val tagItems = mutableListOf<TagItem>()
        checkIn.tags?.forEach {
            tagItems.add(TagItem(it))
        }
        return LinkedHashSet(tagItems)
    }

    private fun createTagItems(tags: List<String>): LinkedHashSet<TagItem> {
        val tagItems = mutableListOf<TagItem>()
        tags.forEach {
            tagItems.add(TagItem(it))
        }
        return LinkedHashSet(tagItems)
    }

    fun onDeleteCheckInMenuClick() {
        // The screen is told to go back only from the delete callback, after the use case has run.
        deleteCheckInsUseCase.delete(listOf(checkIn)) {
            goBackLiveData.value = Any()
        }
    }

    fun onReportAProblemMenuClick(reportProblemComponent: ReportProblemComponent) {
        reportProblemComponent.report(listOf(checkIn))
    }

    fun onZoneSectionChanged(
        zoneSection: RainbowView.Section
    ) {
        // Works on a copy so the set currently held by tagsLiveData is not changed before the new
        // value is posted.
        val currentTagItems = tagsLiveData.value ?: linkedSetOf()
        val tagItems = LinkedHashSet(currentTagItems)

        tagItems.removeAll { it.isZoneTag }
        val tagItem =  TagItem(
            text = zoneSection.text,
            color = zoneSection.colorRes,
            isZoneTag = true
        )
        // Auto tags are set before the tags are synced so that filterArticlesListByTag below can
        // tell the zone tag apart from the user tags.
        noCommitUpdateCheckinWithAutoTags(tagItem)
        val newTagItems = tagItems.toMutableList()
        // The zone tag always goes first: tags [Cardio, Run] with Fat Burn chosen become [Fat
        // Burn, Run].
        newTagItems.add(0, tagItem)
        val finalTagItems = LinkedHashSet(newTagItems)
        updateCheckinWithTags(finalTagItems)
        tagsLiveData.value = finalTagItems
        filterArticlesListByTag()
    }

    fun onTagsSelected(selectedTags: List<String>) {
        // Zone tags stay in place and all other tags are replaced by the selection, which is
        // appended after them in the order given.
        val newTagItems = tagsLiveData.value ?: linkedSetOf()

        newTagItems.removeAll { it.isZoneTag.not() }

        newTagItems.addAll(createTagItems(selectedTags))
        updateCheckinWithTags(newTagItems)
        tagsLiveData.value = newTagItems
        filterArticlesListByTag()
    }

    /**
     * Prefers the last user tag that is not an auto tag, and otherwise falls back to the last auto
     * tag; with no tags at all the carousel is left unchanged.
     */
    private fun filterArticlesListByTag() {
        val userTags = checkIn.tags ?: emptyList()
        val autoTags = checkIn.autoTags ?: emptyList()
        // For example, tags [Fat Burn, Run, Swim] with auto tags [Fat Burn] leave [Run, Swim], so
        // Swim is used.
        val tagsList = userTags - autoTags
        if (tagsList.isNotEmpty()) {
            val tag = tagsList.last()
            fillArticlesCarouselByTag(tag)
        } else if (autoTags.isNotEmpty()) {
            val tag = autoTags.last()
            fillArticlesCarouselByTag(tag)
        }
    }

    private fun fillArticlesCarouselByTag(tag: String) {
        val disposable =
            userRepository.user.flatMap { user ->
                Single.zip(
                    eduLibService.provideArticles(user),
                    eduLibService.provideTags()
                ) { articles, tags ->
                    Pair(articles, tags)
                }
            }.subscribe({
                val articles = it.first
                val tags = it.second

                val hasNonEmptyTags = articles.any { it.tags.isNotEmpty() }
                Log.d(LOG_TAG, "articles has notempties $hasNonEmptyTags")
                // Matches the catalogue tag by name, ignoring case; a tag with a null name never
                // matches.
                val tagToFilterOn = tags.firstOrNull {
                    it.name?.equals(tag, true) ?: false
                }

                Log.d(LOG_TAG, "tag to filter on $tagToFilterOn")
                val carouselMetadata =
                    if (tagToFilterOn != null) {
                        articlesCarouselMapper.map(tagToFilterOn, articles)
                    } else {
                        // With no matching catalogue tag, an empty carousel with an empty name is
                        // posted, so articles from an earlier tag are cleared.
                        val tagName = ""
                        ArticlesCarouselMetadata(tagName, emptyList())
                    }
                articlesCarouselLiveData.value = carouselMetadata
            }, logOnError)
        // Ties the subscription to the view model's lifetime so it is disposed with it.
        disposeOnDetach(disposable)
    }

    // Sets the auto tags without syncing the check-in
    private fun noCommitUpdateCheckinWithAutoTags(element: TagItem) {
        // Replaces any earlier auto tags with a single-element list.
        checkIn.autoTags = listOf(element.text)
    }

    private fun updateCheckinWithTags(tagItems: LinkedHashSet<TagItem>) {
        // The check-in's tag list takes the set's order, so the zone tag is saved first.
        checkIn.tags = tagItems.map { it.text }
        onCheckInChanged(checkIn)
    }

    fun onNoteTextChanged(note: String) {
        // Each note change is synced right away.
        checkIn.note = note
        onCheckInChanged(checkIn)
    }

    private fun onCheckInChanged(
        checkIn: MutableCheckIn
    ) {
        CheckinSyncServiceAPI.updateCheckin(
            getApplication(),
            checkIn
        )
    }
}
