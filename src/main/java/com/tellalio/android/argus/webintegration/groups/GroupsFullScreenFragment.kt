/*
 * Hosts the groups web pages in a full-screen web view and adjusts the native toolbar, add button
 * and pull-to-refresh to whichever page type is loaded. A file-chooser request from the page is
 * answered with a photo dialog: the web view's callback is wrapped, stored in onCompleteCallback,
 * and later given the picked file's Uri from onActivityResult, or null when the choice is
 * cancelled. Geolocation is granted only to origins whose host matches the address argument, and
 * JavaScript prompts copy their default value to the clipboard instead of asking the user.
 */
package com.tellalio.android.argus.webintegration.groups

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.settings.PictureProvider
import com.tellalio.android.argus.utils.Consumer
import com.tellalio.android.argus.webintegration.BaseWebIntegrationFragment
import com.tellalio.android.argus.webintegration.helpers.WebIntegrationHelper
import com.tellalio.android.argus.webintegration.interceptors.CreateGroupUrlInterceptor
import com.tellalio.android.argus.webintegration.interceptors.GroupPageUrlInterceptor
import com.tellalio.android.argus.webintegration.interceptors.GroupsPageUrlInterceptor
import com.tellalio.android.argus.webintegration.interceptors.MobilePopupInterceptor
import com.tellalio.android.argus.webintegration.interceptors.PendingGroupsPageUrlInterceptor

import java.io.File

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

class GroupsFullScreenFragment : BaseWebIntegrationFragment() {
    private var pictureProvider: PictureProvider? = null
    /**
     * Pending receiver for the current file-chooser request; both cancel paths answer null and
     * then reset it to Consumer.NULL.
     */
    private var onCompleteCallback: Consumer<Uri?> = Consumer.NULL

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // pictureProvider is only set in onViewCreated, so a result that arrives before then is
        // ignored.
        if (pictureProvider != null) {
            pictureProvider!!.onActivityResult(activity, requestCode, resultCode, data, object : DefaultCallback() {
                override fun onImagePicked(imageFile: File, source: EasyImage.ImageSource, type: Int) {
                    val uri: Uri = Uri.fromFile(imageFile)
                    // The web page receives this file Uri as a one-element array through
                    // ValueCallbackConsumer.
                    onCompleteCallback.consume(uri)
                }

                override fun onCanceled(source: EasyImage.ImageSource, type: Int) {
                    super.onCanceled(source, type)
                    // Null tells the web view that the chooser was dismissed without a file.
                    onCompleteCallback.consume(null)
                    onCompleteCallback = Consumer.NULL
                }
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pictureProvider = PictureProvider()
        setupChromeWebView()
        // The add button asks the loaded page to open its create-group popup.
        actionIcon.setOnClickListener { v: View? -> WebIntegrationHelper.openCreateGroupPopup(webView) }
    }

    override fun getActionIcon(): CharSequence? {
        return ArgusIconMap.getInstance().get("argus-add-challenge")
    }

    /**
     * The callback is stored before the dialog opens so that onActivityResult can answer it later;
     * the trailing lambda answers null and clears it.
     */
    private fun showChooseDialog(title: CharSequence?, callback: Consumer<Uri?>) {
        onCompleteCallback = callback
        pictureProvider!!.showTakePhotoDialog(requireActivity(), title ?: "", 4){
            onCompleteCallback.consume(null)
            onCompleteCallback = Consumer.NULL
        }
    }

    /**
     * Rebuilds the list on each call. The group, groups list and pending groups pages all show the
     * toolbar and enable refresh, but only the groups list shows the add button; the create-group
     * page hides the toolbar, and a mobile popup turns refresh off.
     */
    override fun setupUrlInterceptors() {
        interceptors = ArrayList()
        interceptors.add(GroupPageUrlInterceptor { o: Any? ->
            showActionButton = false
            updateActionButtonsVisibility()
            toolbar.setVisibility(View.VISIBLE)
            refreshLayout.setEnabled(true)
        })
        interceptors.add(GroupsPageUrlInterceptor { o: Any? ->
            showActionButton = true
            updateActionButtonsVisibility()
            toolbar.setVisibility(View.VISIBLE)
            refreshLayout.setEnabled(true)
        })
        interceptors.add(PendingGroupsPageUrlInterceptor { o: Any? ->
            showActionButton = false
            updateActionButtonsVisibility()
            toolbar.setVisibility(View.VISIBLE)
            refreshLayout.setEnabled(true)
        })
        interceptors.add(CreateGroupUrlInterceptor { o: Any? -> toolbar.setVisibility(View.GONE) })
        interceptors.add(MobilePopupInterceptor { o: Any? -> refreshLayout.setEnabled(false) })
    }

    /**
     * Adapts Consumer to WebView's ValueCallback by sending a one-element array for a Uri, or null
     * for a cancellation.
     */
    private inner class ValueCallbackConsumer(private val callback:ValueCallback<Array<Uri>>) : Consumer<Uri?> {

        override fun consume(param: Uri?) {
            callback?.let {
                it.onReceiveValue(if (param != null) arrayOf(param) else null)
            }
        }
    }

    private fun setupChromeWebView() {
        // Resolved once and captured by the chrome client for every chooser request.
        val title = getText(R.string.groups_fragment_select_group_photo)
        setupGeolocation()
        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams): Boolean {
                showChooseDialog(title,ValueCallbackConsumer(filePathCallback))
                // Returning true means the app handles the chooser itself, so filePathCallback
                // must be answered later.
                return true
            }

            override fun onGeolocationPermissionsShowPrompt(
                origin: String,
                callback: GeolocationPermissions.Callback
            ) {
                // Retain is false, so the grant is not remembered and each new request is checked
                // again.
                callback.invoke(origin, isAddressOrigin(origin), false)
            }

            // The prompt's default value is copied to the clipboard instead of showing a dialog
            override fun onJsPrompt(
                view: WebView,
                url: String,
                message: String,
                defaultValue: String,
                result: JsPromptResult
            ): Boolean {
                WebIntegrationHelper.copyToClipboard(
                    activity, defaultValue
                ) { WebIntegrationHelper.showSuccessMessage(activity, R.string.groups_link_copied, view) }
                // Confirming the prompt lets the page's script continue without showing a dialog.
                result.confirm()
                return true
            }
        })
    }

    private fun setupGeolocation() {
        webView.getSettings().setGeolocationEnabled(true)
    }

    private fun isAddressOrigin(origin: String): Boolean {
        val address = arguments?.getParcelable<Uri>("ADDRESS_KEY") ?: return false
        val addressHost = address.host ?: return false
        val originHost = Uri.parse(origin).host ?: return false
        return originHost.equals(addressHost, ignoreCase = true)
    }

    override fun getTitle(): Int {
        return R.string.webview_title_groups
    }

    companion object {
        @JvmStatic
        fun newInstance(address: Uri?, isSharable: Boolean, finishOnJson: Boolean): FullScreenWebViewFragment {
            val fragment: FullScreenWebViewFragment = GroupsFullScreenFragment()
            val args = Bundle()
            args.putParcelable("ADDRESS_KEY", address)
            args.putBoolean("FINISH_ON_JSON_KEY", finishOnJson)
            args.putBoolean("ARGUMENT_SHARABLE_KEY", isSharable)
            args.putBoolean("ARGUMENT_ALLOW_PULL_TO_REFRESH", true)
            fragment.arguments = args
            return fragment
        }
    }
}
