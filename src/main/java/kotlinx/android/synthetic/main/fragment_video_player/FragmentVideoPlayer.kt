// What the Kotlin Android Extensions plugin generates for fragment_video_player (*):
// the views of that layout, looked up by id from a Fragment; only the ids the app uses.
package kotlinx.android.synthetic.main.fragment_video_player

import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.ui.PlayerView
import com.tellalio.android.argus.R

val Fragment.videoView: PlayerView get() = requireView().findViewById(R.id.videoView)
val Fragment.controlsPortrait: View get() = requireView().findViewById(R.id.controlsPortrait)
val Fragment.controlsLandscape: View get() = requireView().findViewById(R.id.controlsLandscape)
