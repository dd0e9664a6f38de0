/*
 * Shows one image Uri fullscreen with a close cross. Callers use the companion start methods,
 * which put the Uri into an Intent extra. onCreate switches to fullscreen, sets the layout and
 * reads the Uri back. It then wires the cross and hands the image to the Picasso loader.
 * setContentView must run before either helper, because both look up views by id.
 */
package com.tellalio.android.argus.imageDisplay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontView

class FullscreenImageActivity : DisposableActivity() {

  private lateinit var image: Uri

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    UiUtils.setupFullscreen(this)
    setContentView(R.layout.activity_fullscreen_image)

    // The !! throws when no Uri is stored under IMAGE_KEY, which both start helpers always set.
    image = intent.getParcelableExtra(IMAGE_KEY)!!

    setupCloseButton()
    loadImage()
  }

  private fun loadImage() {
    PicassoImageLoader.cancelCurrentLoadNewImage(image, findViewById<ImageView>(R.id.imageView))
  }

  private fun setupCloseButton() {
    findViewById<CenteredCustomFontView>(R.id.cross).setText(ArgusIconMap.getInstance().get("close"))
    findViewById<CenteredCustomFontView>(R.id.cross).setOnClickListener { finish() }
  }

  companion object {
    private const val IMAGE_KEY = "IMAGE_KEY"

    fun start(activity: Activity, image: Uri) {
      val intent = createStartingIntent(activity, image)
      activity.startActivity(intent)
    }

    fun start(fragment: Fragment, image: Uri) {
      val intent = createStartingIntent(fragment.requireContext(), image)
      fragment.startActivity(intent)
    }

    private fun createStartingIntent(context: Context, image: Uri): Intent {
      val intent = Intent(context, FullscreenImageActivity::class.java)
      // This literal matches IMAGE_KEY, so onCreate finds the Uri under the same key.
      intent.putExtra("IMAGE_KEY", image)
      return intent
    }
  }
}
