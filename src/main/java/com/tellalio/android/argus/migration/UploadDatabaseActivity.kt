/*
 * Shows the screen for uploading legacy data, switching between a progress bar and a retry and
 * skip pair while UploadDatabasePresenter does the work. onCreate binds the views before creating
 * the presenter, so the presenter's first call, showLoading, finds them set. Button clicks are
 * forwarded to the presenter, which answers through the View methods.
 */
package com.tellalio.android.argus.migration

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.main_menu.MainActivity

class UploadDatabaseActivity : AppCompatActivity(), UploadDatabaseContract.View {

    companion object

    /**
     * These are filled by initViews in onCreate, and the View methods dereference them with !!, so
     * those methods must not run before that.
     */
    @JvmField var progress: View? = null
    @JvmField var retryButton: View? = null
    @JvmField var skipButton: View? = null

    private var presenter: UploadDatabaseContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_database)

        initViews()

        supportActionBar?.hide()

        presenter = UploadDatabasePresenter(this, this)
        presenter!!.onViewReady()

        retryButton!!.setOnClickListener {
            presenter!!.onRetry()
        }
        skipButton!!.setOnClickListener {
            presenter!!.onSkip()
        }
    }

    private fun initViews() {
        progress = findViewById(R.id.materialProgressBar)
        retryButton = findViewById(R.id.retry_button)
        skipButton = findViewById(R.id.skip_button)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching lets later network callbacks reach a null view instead of this finished
        // activity.
        presenter!!.detachView()
    }

    override fun showLoading() {
        progress!!.visibility = View.VISIBLE
        retryButton!!.visibility = View.GONE
        skipButton!!.visibility = View.GONE
    }

    override fun showRetryView() {
        progress!!.visibility = View.GONE
        retryButton!!.visibility = View.VISIBLE
        skipButton!!.visibility = View.VISIBLE
    }

    override fun navigateToMain() {
        MainActivity.start(this)
        finish()
    }

    override fun showError(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }
}
