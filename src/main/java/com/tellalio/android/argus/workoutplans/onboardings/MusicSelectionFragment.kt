/*
 * Lists the repository's audio file names with checkboxes and preview buttons, then reports the
 * checked names through Listener when the screen closes. It must be built with newInstance, which
 * sets the listener, the isRoot flag and the preselected names. onViewCreated fills trackList and
 * wires MusicTrackAdapter. A preview request first passes a storage permission check, then either
 * plays the local file or downloads it and plays it when the download completes. onPause tears
 * down the dialog, subscriptions, player and any running download.
 */
package com.tellalio.android.argus.workoutplans.onboardings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.new_workoutplayer.multimedia.AudioPlayer
import com.tellalio.android.argus.new_workoutplayer.multimedia.AudioPlayerImpl
import com.tellalio.android.argus.new_workoutplayer.repository.AudioRepository
import com.tellalio.android.argus.new_workoutplayer.repository.AudioRepositoryImpl
import com.tellalio.android.argus.permissions.IfNotGrantedThen
import com.tellalio.android.argus.permissions.Permission
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.sleeptime.util.DownloadAudioTask
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.subjects.CompletableSubject
import java.io.File

class MusicSelectionFragment : Fragment() {

    interface Listener {
        fun onMusicSelected(audioSelected: List<String>)
    }

    /**
     * Keeps the latest download so that onPause can cancel it.
     */
    private var currentDownloadTask: DownloadAudioTask? = null

    lateinit var dialogUtils: DialogUtils
    var isRoot: Boolean = false
    /**
     * Set by newInstance; while it is null, closing the screen reports nothing.
     */
    private var listener: Listener? = null

    private var trackList = ArrayList<String>()

    private val audioRepository: AudioRepository = AudioRepositoryImpl()
    /**
     * Lazy because requireContext() needs an attached fragment; onPause creates it even if no
     * track was ever played.
     */
    private val audioPlayer: AudioPlayer by lazy { AudioPlayerImpl(requireContext()) }
    private val compositeDisposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.fragment_workoutplans_music_selection,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Names preselected through newInstance; empty when there are no arguments.
        val selectedItems = arguments?.getStringArrayList(PRELOADED_MUSIC) ?: emptyList()
        // Only repository names get rows, so a preselected name missing from this list stays in
        // the adapter's selectedItems without a visible checkbox.
        trackList.addAll(audioRepository.getAudioFileNames())

        val activity = activity!!
        val trackList = trackList
        // onPlay goes through the permission check before playing; onStop just releases the
        // player.
        val adapter = MusicTrackAdapter(activity, trackList, selectedItems, object: AdapterListener {
            override fun onPlay(trackName: String) {
                checkPermissions(trackName)
            }

            override fun onStop(trackName: String) {
                audioPlayer.release()
            }
        })

        initBackArrow(adapter)
        dialogUtils = DialogUtils(activity)
        this.view!!.findViewById<RecyclerView>(R.id.musicTrackRecyclerView).layoutManager = LinearLayoutManager(activity)
        this.view!!.findViewById<RecyclerView>(R.id.musicTrackRecyclerView).adapter = adapter

        // Same as the back arrow: report the checked names, then close.
        this.view!!.findViewById<AppCompatButton>(R.id.MusicSelectionDoneButton).setOnClickListener {
            listener?.onMusicSelected(adapter.selectedItems.toList())
            onClose()
        }
    }

    /**
     * When WRITE_STORAGE is granted, the first block plays the cached file or downloads it first.
     * If permission is refused, the second block returns DO_NOTHING, so the tap has no effect.
     */
    private fun checkPermissions(trackName: String) {
        PermissionsHandler.withContextOf(this)
                .tryToObtain(
                        Permission.WRITE_STORAGE,
                        {
                            val localFile = audioRepository.getFileForAudio(trackName)
                            if (localFile.exists()) {
                                audioPlayer.playFile(localFile)
                            } else {
                                downloadAndPlayFile(trackName, localFile)
                            }
                        },
                        {
                            IfNotGrantedThen.DO_NOTHING
                        }
                )
    }

    private fun downloadAndPlayFile(trackName: String, localFile: File) {
        val remoteUrl = audioRepository.getRemoteUrlForAudio(trackName)

        val subject = CompletableSubject.create()
        // The subscription is made before the task starts, so a completion signalled through the
        // subject cannot be missed. On completion the dialog closes and the file plays if it now
        // exists; errors go to logOnError. Keeping the subscription in compositeDisposable lets
        // onPause drop it, so a download that finishes late does not start playback.
        compositeDisposable.add(subject.subscribe(
                Action {
                    dialogUtils.clearDialog()
                    if (localFile.exists()) {
                        audioPlayer.playFile(localFile)
                    }
                },
                logOnError
        ))

        val downloadTask = object : DownloadAudioTask(trackName, remoteUrl, subject) {
            // The loading dialog opens as the task starts and is closed either by the completion
            // handler or by onPause.
            override fun onPreExecute() {
                dialogUtils.showLoadingDialog(requireContext())
            }
        }

        downloadTask.execute()
        currentDownloadTask = downloadTask
    }

    private fun initBackArrow(adapter: MusicTrackAdapter) {
        view!!.findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).text =
                MaterialDesignIconMap.getInstance().get("arrow_left")
        view!!.findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setOnClickListener {
            listener?.onMusicSelected(adapter.selectedItems.toList())
            onClose()
        }
    }

    /**
     * A root fragment finishes its host activity, which returns MusicSelectionActivity's result.
     * Otherwise the fragment pops the host's back stack.
     */
    private fun onClose() {
        if(isRoot) {
            activity?.finish()
        } else {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    /**
     * This runs on every pause, not only on close, so leaving the screen also stops playback,
     * hides the dialog and cancels the download.
     */
    override fun onPause() {
        super.onPause()

        dialogUtils.clearDialog()
        // clear(), unlike dispose(), leaves the container usable for later downloads.
        compositeDisposable.clear()
        audioPlayer.release()

        if (currentDownloadTask != null) {
            // cancel(false) marks the task cancelled without interrupting work already running.
            currentDownloadTask!!.cancel(false)
        }

        currentDownloadTask = null
    }

    companion object {
        private const val PRELOADED_MUSIC = "preloadedMusic"

        /**
         * Only preselectedAudio goes into the arguments Bundle, copied into an ArrayList as
         * putStringArrayList requires; the listener and isRoot are plain fields.
         */
        fun newInstance(rootFragment: Boolean, listener: Listener,
                        preselectedAudio: List<String>): MusicSelectionFragment {
            return MusicSelectionFragment().apply {
                isRoot = rootFragment
                this.listener = listener
                arguments = Bundle().also {
                    it.putStringArrayList(PRELOADED_MUSIC, ArrayList(preselectedAudio))
                }
            }
        }
    }
}
