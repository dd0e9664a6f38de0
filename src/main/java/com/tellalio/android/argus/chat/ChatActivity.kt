/*
 * Hosts a chat screen: it wires a message list, a text input with a send button, a photo
 * attachment button and a header with the coach's name and photo to a ChatViewModel. The view
 * model is created first, then every LiveData and Rx stream is observed, and only then is init()
 * called, so anything it publishes has a listener waiting. User actions go to the view model, and
 * its outputs come back as header data, banner styling, a loader, errors and batches of comments.
 * The adapter is rebuilt whenever a current user arrives, and comment streams do nothing until one
 * exists.
 */
package com.tellalio.android.argus.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.imageDisplay.FullscreenImageActivity
import com.tellalio.android.argus.settings.PictureProvider
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.InterceptTouchConstraintLayout
import com.jakewharton.rxbinding2.view.RxView
import com.stfalcon.chatkit.commons.ImageLoader
import com.stfalcon.chatkit.messages.MessageHolders
import com.stfalcon.chatkit.messages.MessagesList
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

class ChatActivity : DisposableActivity() {

    companion object {
        /**
         * Opens the chat so that the caller's onActivityResult later receives the
         * HAS_READ_COMMENTS result set by this screen.
         */
        fun startForResult(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(createStartingIntent(activity), requestCode)
        }

        /**
         * Goes through the fragment so that the result is delivered to that fragment's
         * onActivityResult rather than to its host activity.
         */
        fun startForResult(fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(createStartingIntent(fragment.requireContext()), requestCode)
        }

        /**
         * Opens the chat without asking for a result, so the read flag this screen sets is not
         * seen by the caller.
         */
        fun start(activity: Activity) {
            activity.startActivity(createStartingIntent(activity))
        }

        private fun createStartingIntent(context: Context): Intent {
            return Intent(context, ChatActivity::class.java)
        }
    }

    /**
     * Extra key under which the read flag is put into the result intent.
     */
    private val HAS_READ_COMMENTS = "HAS_READ_COMMENTS"
    private val pictureProvider: PictureProvider = PictureProvider()
    private var messagesListAdapter: CustomMessagesListAdapter<ChatCommentItem>? = null
    private lateinit var viewModel: ChatViewModel
    private lateinit var dialogUtils: DialogUtils

    /**
     * Shared by every adapter built in observeViewModel; it ignores the payload and just loads the
     * url into the given view.
     */
    val imageLoader = ImageLoader { imageView: ImageView?, url: String?, payload: Any? ->
        PicassoImageLoader.getInstance().load(url).into(imageView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)

        // Must run before any view model value is read; dialogUtils is assigned right after and is
        // only used inside observers.
        initViewModel()

        dialogUtils = DialogUtils(this)

        findViewById<ImageView>(R.id.toolbar_back_arrow).setOnClickListener {
            onBackPressed()
        }

        val attachmentButton = findViewById<CenteredCustomFontView>(R.id.attachmentButton)
        attachmentButton.setOnClickListener {
            // The request code is given to the photo dialog; the picked image later returns
            // through onActivityResult.
            pictureProvider.showTakePhotoDialog(this, "Select Photo", READ_REQUEST_CODE_PERMISSION)
        }

        val gestureDetectorCompat = GestureDetectorCompat(
            this, object : GestureDetector.SimpleOnGestureListener() {
                // Returning false means the tap is not reported as handled, so the hidden keyboard
                // does not stop child views from also getting the tap.
                override fun onSingleTapUp(p0: MotionEvent): Boolean {
                    KeyboardUtils.hideKeyboard(this@ChatActivity)
                    return false
                }
            }
        )

        val container = findViewById<InterceptTouchConstraintLayout>(R.id.container)

        // The container sees every touch before its children, which lets a tap anywhere on the
        // screen close the keyboard.
        container.setOnInterceptTouchEventListener(object : InterceptTouchConstraintLayout.OnInterceptTouchEventListener {
            override fun onInterceptTouchEvent(constraintLayout: InterceptTouchConstraintLayout, motionEvent: MotionEvent?): Boolean {
                //return whether we want the ontouchevent method to be called
                return gestureDetectorCompat.onTouchEvent(motionEvent)
            }

            override fun onTouchEvent(p0: InterceptTouchConstraintLayout, p1: MotionEvent?): Boolean {
                // we won't use this callback but it is required
                return false
            }
        })


        RxView.clicks(findViewById<ImageView>(R.id.messageSendButton))
            .map {
                // The input is read when the click arrives, so the current text is sent as typed,
                // with no trimming.
                findViewById<EditText>(R.id.messageInput).text.toString()
            }
            .subscribe(
                {
                    viewModel.onNewMessage(it)
                    // Cleared only after the view model has received the text.
                    findViewById<EditText>(R.id.messageInput).setText("")

                }, logOnError
            )
            .disposeOnDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        pictureProvider.onActivityResult(this, requestCode, resultCode, data, object : DefaultCallback() {
            override fun onImagePicked(imageFile: File?, source: EasyImage.ImageSource, type: Int) {
                // A null file means nothing usable was picked, and it is ignored.
                imageFile ?: return
                viewModel.onPhotoReceived(Uri.fromFile(imageFile))
            }
        })
    }

    private fun initViewModel() {
        // Fetched through ViewModelProviders, so the same view model survives configuration
        // changes and init() may run again on a kept instance.
        viewModel = ViewModelProviders.of(this).get(ChatViewModel::class.java)
        observeViewModel()
        viewModel.init()
    }

    private fun observeViewModel() {
        viewModel.currentCoach.observe(this, Observer {
            findViewById<TextView>(R.id.toolbar_text_view_title).text = it.userName
            PicassoImageLoader
                .getInstance()
                .load(it.photo)
                .placeholder(R.drawable.avatar_default_85x98)
                .error(R.drawable.avatar_default_85x98)
                .into(findViewById<CircleImageView>(R.id.image))
        })

        // Each emission builds a new adapter and sets it on the list, replacing whatever was shown
        // before.
        viewModel.currentUser.observe(this, Observer {
            // The adapter is rebuilt for the current user's id
            val holdersConfig = MessageHolders()
            holdersConfig.setIncomingTextLayout(R.layout.incoming_chat_comment_layout)
            holdersConfig.setIncomingTextHolder(CustomIncomingMessageHolder::class.java)
            holdersConfig.setOutcomingTextLayout(R.layout.outcoming_chat_comment_layout)
            holdersConfig.setOutcomingTextHolder(CustomOutcomingMessageHolder::class.java)

            messagesListAdapter = CustomMessagesListAdapter<ChatCommentItem>(
                it.userId,
                holdersConfig,
                imageLoader
            )

            // Only image comments react to clicks; the view model decides what to open.
            messagesListAdapter?.setOnMessageClickListener { message ->
                if (message.isImageComment) {
                    viewModel.onImageCommentClick(message)
                }
            }
            findViewById<MessagesList>(R.id.messagesList).setAdapter(messagesListAdapter)
        })

        viewModel.coachOffHoursBannerLiveData.observe(this, Observer {
            setUpBanner(it)
        })

        viewModel.loading.observe(this, Observer {
            findViewById<ProgressBar>(R.id.loader).visibility = if (it) View.VISIBLE else View.GONE
        })

        viewModel.hasReadComments.observe(this, Observer {
            // Called on every change, so the latest value is the one handed back when the screen
            // closes.
            setResult(RESULT_OK, createResultOkIntent(it))
        })

        viewModel.loadCommentsLiveData.observe(this, Observer {
            // No-op; observing keeps the live data active
        })

        viewModel.displayErrorToastMessage.observe(this, Observer {
            // Empty messages are skipped, so an empty string can be used to mean no error.
            if (it.isNotEmpty()) {
                ToastUtils.makeErrorToast(this, it, Toast.LENGTH_LONG).show()
            }
        })

        viewModel.displayErrorDialog.observe(this, Observer {
            if (it.isTextNotEmpty) {
                // The title is shown only when it is non-empty; otherwise the dialog carries the
                // text alone.
                if (it.isTitleNotEmpty) {
                    dialogUtils.showAlertDialog(it.title, it.text, this)
                } else {
                    dialogUtils.showAlertDialog(it.text, this)
                }
            }
        })

        // Handles a full list of comments. Until currentUser has built an adapter, batches are
        // dropped by the let.
        viewModel
            .multipleCommentsSubject
            .subscribe(
                { list ->
                    messagesListAdapter?.let { adapter ->
                        val lastCommentCount = adapter.messagesCount
                        // The first batch fills an empty list in one call; later batches are
                        // merged one comment at a time.
                        if (lastCommentCount == 0) {
                            adapter.addToEnd(list, true)
                        } else {
                            list.forEach { message ->
                                if (adapter.shouldUpdate(message)) {
                                    adapter.upsert(message)
                                }
                            }
                            // Upserts of existing comments keep the count, so only real additions
                            // scroll. For example, 10 shown and 2 new in the batch gives 12 > 10,
                            // so the list scrolls.
                            if (adapter.messagesCount > lastCommentCount) {
                                // Scrolling to the newest comment when new comments were added
                                findViewById<MessagesList>(R.id.messagesList).layoutManager?.scrollToPosition(0)
                            }
                        }
                    }
                }, logOnError
            )
            .disposeOnDestroy()

        viewModel
            .commentSubject
            .subscribe(
                {
                    // A single new comment is put at the start with scrolling enabled, so the user
                    // sees it at once.
                    messagesListAdapter?.addToStart(it, true)
                }, logOnError
            )
            .disposeOnDestroy()

        viewModel
            .fullscreenImageActivityNavigation
            .subscribe(
                {
                    // The view model supplies the target to show full screen after an image
                    // comment click.
                    FullscreenImageActivity.start(this, it)
                }, logOnError
            )
            .disposeOnDestroy()

    }


    /**
     * Applies text, colors and visibility from the model on every emission, so a hidden banner
     * keeps its last text and colors.
     */
    private fun setUpBanner(bannerModel: CoachOffHoursBannerModel) {
        findViewById<TextView>(R.id.chatInfoBannerTitle).text = bannerModel.text
        findViewById<TextView>(R.id.chatInfoBannerTitle).setTextColor(bannerModel.textColor)
        findViewById<View>(R.id.chatInfoBanner).setBackgroundColor(bannerModel.backgroundColor)
        findViewById<View>(R.id.chatInfoBanner).visibility =
            if (bannerModel.isVisible) View.VISIBLE else View.GONE
    }


    /**
     * Always reports RESULT_OK; the read state travels only in the extra.
     */
    private fun createResultOkIntent(hasReadComments: Boolean): Intent {
        return Intent().apply {
            putExtras(bundleOf(HAS_READ_COMMENTS to hasReadComments))
        }
    }

    /**
     * Request code given to the photo picker dialog.
     */
    private val READ_REQUEST_CODE_PERMISSION = 4


}
