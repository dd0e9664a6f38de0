package com.tellalio.android.foodlenslibrary

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.tellalio.android.foodlenslibrary.fragment.ResultFragment
import java.io.File

/**
 * The food lens camera screen: the device camera takes the photo, then the result screen
 * ([ResultFragment]) shows it with the foods the backend recognises in it. A photo not taken ends
 * the screen with nothing returned.
 */
class CameraActivity : AppCompatActivity() {

    private val photo: File
        get() = File(cacheDir, "food_lens_photo.jpg")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val output = FileProvider.getUriForFile(this, "$packageName.fileprovider", photo)
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), TAKE_PHOTO)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != TAKE_PHOTO) {
            return
        }
        if (resultCode != RESULT_OK || photo.length() == 0L) {
            finish()
            return
        }
        supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, ResultFragment.newInstance(Uri.fromFile(photo),
                        intent.getStringExtra(FoodLens.EXTRA_MEAL).orEmpty(),
                        intent.getStringExtra(FoodLens.EXTRA_ACCESS_TOKEN).orEmpty()))
                .commit()
    }

    private companion object {
        const val TAKE_PHOTO = 1
    }
}
