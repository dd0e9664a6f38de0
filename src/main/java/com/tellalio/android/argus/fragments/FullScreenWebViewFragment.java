/*
 * Hosts a full-screen WebView that loads one URI from the fragment arguments or saved state and
 * reports back to its host activity. A toolbar gives a back or close icon, an optional share icon
 * and the page title. Page events from CustomWebViewClient drive the progress bar and share icon.
 * JavaScript bridges let the page return JSON as the activity result, close the screen after
 * scheduling lesson reminders, and end pull-to-refresh. A local "close_webview" broadcast, and the
 * close paths, finish the hosting activity.
 */
package com.tellalio.android.argus.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.main_menu.NotificationPopUpActivity;
import com.tellalio.android.argus.notification.NotificationPublisher;
import com.tellalio.android.argus.notification.NotificationScheduler;
import com.tellalio.android.argus.permissions.IfNotGrantedThen;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.preferences.SharedPreferencesHelper;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.ActivityProvider;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.ShareIntentBuilder;
import com.tellalio.android.argus.utils.picasso.TellalioDownloader;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.webview.DefaultWebViewClient;
import com.tellalio.android.argus.webview.WebViewProvider;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Initialize this fragment with {@link #newInstance(Uri, boolean, boolean, boolean)}
 */
public class FullScreenWebViewFragment extends Fragment implements ActivityProvider, WebViewProvider {

    /**
     * Saved-state key for the URL the WebView is showing, so a recreated fragment reopens the page
     * the user reached rather than the starting URI.
     */
    private static final String WEBVIEW_URL = "webviewUrl";

    /**
     * Sent as the user agent for every page this fragment loads, through setUserAgentString in
     * onViewCreated.
     */
    public static final String USER_AGENT_FAKE = "Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19";

    private static final String LOG_TAG = "FullScreenWebViewFragment";

    private static final String ARGUMENT_SHOW_TOOLBAR = "ARGUMENT_SHOW_TOOLBAR";

    public static final String ARGUMENT_URI_KEY = "ADDRESS_KEY";

    public static final String ARGUMENT_SHARABLE_KEY = "ARGUMENT_SHARABLE_KEY";

    public static final String ARGUMENT_FINISH_ON_JSON_KEY = "FINISH_ON_JSON_KEY";

    public static final String ARGUMENT_ALLOW_PULL_TO_REFRESH = "ARGUMENT_ALLOW_PULL_TO_REFRESH";

    public static final String ARGUMENT_HEADER_BACKGROUND = "HEADER_BACKGROUND_ID";

    public static final String ARGUMENT_LESSON_DETAILS = "LESSON_DETAILS";

    public static final String RESPONSE_RAW_JSON = "RAW_JSON";

    /**
     * Loaded as a javascript: URL on pull-to-refresh, which runs the page's own
     * window.reloader.refreshSoundscapes() instead of reloading the document.
     */
    private static final String REFRESH_FROM_JS = "javascript:window.reloader.refreshSoundscapes()";

    private Uri uri;

    private boolean sharable;

    private boolean finishOnJson;

    private boolean allowPullToRefresh;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment; JavaScript bridge methods post through it to reach that thread.
     */
    private Handler mainThreadHandler = new Handler();

    private boolean showToolbar = true;

    /**
     * Only the constructor default; initArguments replaces it with getInt's default of 0 when the
     * key is absent, so "no background" can arrive as 0 or -1.
     */
    private int headerBackgroundResourceId = -1;

    /**
     * Finishes the host activity when a local broadcast with action "close_webview" arrives, so
     * other code can close this screen without a reference to it. It is registered in onCreateView
     * and unregistered in onDestroyView, which keeps one registration per view.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("close_webview".equals(intent.getAction()) && getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    /**
     * Shortcut for the five-argument factory with the toolbar shown.
     */
    public static FullScreenWebViewFragment newInstance(Uri uri, boolean sharable, boolean finishOnJson, boolean allowPullToRefresh) {
        return newInstance(uri,sharable,finishOnJson,allowPullToRefresh,true);
    }

    public static FullScreenWebViewFragment newInstance(Uri uri, boolean sharable, boolean finishOnJson, boolean allowPullToRefresh, boolean show_toolbar) {
        FullScreenWebViewFragment fragment = new FullScreenWebViewFragment();

        Bundle arguments = createArguments(uri, sharable, finishOnJson, allowPullToRefresh,show_toolbar);

        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Always shows the toolbar and adds a header background resource and the flag that makes the
     * back icon finish the activity outright.
     */
    public static FullScreenWebViewFragment newInstance(Uri uri, boolean sharable, boolean finishOnJson, boolean allowPullToRefresh, int headerBackgroundResourceId, boolean justXCloseButton) {
        FullScreenWebViewFragment fragment = new FullScreenWebViewFragment();

        Bundle arguments = createArguments(uri, sharable, finishOnJson, allowPullToRefresh, true);
        arguments.putInt(ARGUMENT_HEADER_BACKGROUND, headerBackgroundResourceId);
        arguments.putBoolean(ARGUMENT_JUST_X_CLOSE_BUTTON, justXCloseButton);

        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Builds the bundle read by initArguments and onCreate; it always writes
     * ARGUMENT_SHOW_TOOLBAR, which matters because initArguments defaults that flag to false when
     * it is missing.
     */
    public static Bundle createArguments(Uri uri, boolean sharable, boolean finishOnJson, boolean allowPullToRefresh, boolean show_toolbar) {
        Bundle arguments = new Bundle();

        arguments.putParcelable(ARGUMENT_URI_KEY, uri);
        arguments.putBoolean(ARGUMENT_FINISH_ON_JSON_KEY, finishOnJson);
        arguments.putBoolean(ARGUMENT_SHARABLE_KEY, sharable);
        arguments.putBoolean(ARGUMENT_ALLOW_PULL_TO_REFRESH, allowPullToRefresh);
        arguments.putBoolean(ARGUMENT_SHOW_TOOLBAR,show_toolbar);

        return arguments;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be read before onCreateView and onViewCreated, which use the flags to set
        // up the toolbar, share icon and JavaScript bridges.
        initArguments();

        // A saved URL wins over the argument URI, so after recreation the page the user navigated
        // to is reloaded. Example: started with a lesson index, moved to a lesson page, rotated:
        // the lesson page loads again.
        if(savedInstanceState != null && savedInstanceState.getParcelable(WEBVIEW_URL) != null) {
            uri = savedInstanceState.getParcelable(WEBVIEW_URL);
        } else {
            uri = getArguments().getParcelable(ARGUMENT_URI_KEY);
        }

        eventsLogger = new CleverTapEventsLogger();
    }

    /**
     * Needs both arguments and an attached activity, because the lesson details come from the
     * activity's intent extras rather than from the fragment bundle.
     */
    private void initArguments() {
        Bundle arguments = getArguments();
        finishOnJson = arguments.getBoolean(ARGUMENT_FINISH_ON_JSON_KEY, false);
        sharable = arguments.getBoolean(ARGUMENT_SHARABLE_KEY, false);
        allowPullToRefresh = arguments.getBoolean(ARGUMENT_ALLOW_PULL_TO_REFRESH, false);
        headerBackgroundResourceId = arguments.getInt(ARGUMENT_HEADER_BACKGROUND);
        justXCloseButton = arguments.getBoolean(ARGUMENT_JUST_X_CLOSE_BUTTON);
        showToolbar = arguments.getBoolean(ARGUMENT_SHOW_TOOLBAR);
        // Null when the intent has no such extra; that null is what later selects the plain back
        // behaviour and skips lesson event logging.
        lessonDetails = (HashMap<String, Object>) getActivity().getIntent().getSerializableExtra(ARGUMENT_LESSON_DETAILS);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResource(), container, false);
        webView = view.findViewById(R.id.fragment_full_screen_webview);
        actionIcon = view.findViewById(R.id.fragment_full_screen_webview_arrow);
        progressbar = view.findViewById(R.id.activity_with_fragment_progressbar);
        toolbarTextView = view.findViewById(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview);
        shareIcon = view.findViewById(R.id.fragment_full_screen_webview_share);
        View toolbar = view.findViewById(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbar);
        toolbar.setVisibility(showToolbar ? View.VISIBLE : View.GONE);
        // Both -1 and 0 mean no custom background, since a bundle without the key returns 0.
        if (headerBackgroundResourceId != -1 && headerBackgroundResourceId != 0) {
            toolbar.setBackground(getResources().getDrawable(headerBackgroundResourceId));
        }
        refreshLayout = view.findViewById(R.id.fragment_full_screen_swipe_layout);

        // Registered against the view lifecycle; onDestroyView unregisters it, so every new view
        // registers once more.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, new IntentFilter("close_webview"));

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only a non-empty URL is saved. Before the first page has started, getUrl can be empty,
        // and onCreate then falls back to the argument URI.
        if(!TextUtils.isEmpty(webView.getUrl())) {
            outState.putParcelable(WEBVIEW_URL, Uri.parse(webView.getUrl()));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Repeats the restore done in onCreate. Here it runs after onViewCreated has already
        // started loading, so it only changes uri for later readers, such as the curriculum check
        // in TellalioPublicInterface.
        if(savedInstanceState != null && savedInstanceState.getParcelable(WEBVIEW_URL) != null) {
            uri = savedInstanceState.getParcelable(WEBVIEW_URL);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MaterialDesignIconMap materialDesignIconMap = MaterialDesignIconMap.getInstance();
        ArgusIconMap argusIconMap = ArgusIconMap.getInstance();

        ContextCompat.getColor(requireContext(), R.color.settings_activity_toolbar_text_color);
        // Header icons and title are white by default and switch to colorPrimary when a positive
        // header background resource is set, so they stay readable against that background.
        int headerTextColor = ContextCompat.getColor(getActivity(), R.color.white);
        toolbarTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

        if (headerBackgroundResourceId > 0) {
            headerTextColor = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
            toolbarTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        }

        actionIcon.setText(materialDesignIconMap.get("arrow_left"));
        actionIcon.setTextColor(headerTextColor);

        shareIcon.setText(argusIconMap.get("SHARE_FROM_WEBVIEW"));
        shareIcon.setTextColor(headerTextColor);

        // Read once per view creation; TellalioPublicInterface.close reads these flags and
        // messages later, and a null map leaves every notification flag false.
        lessonNotifications = AZB.getLessonNotifications();

        // Hidden from the start when sharing is off; hideProgress also checks sharable, so page
        // loads never show it again.
        if (!sharable) {
            shareIcon.setVisibility(View.GONE);
        }

        // Three outcomes by priority: in a lesson, ask first and log "Lesson Closed" on yes; with
        // justXCloseButton, finish the activity directly; otherwise defer to the activity's back
        // handling. The attached check stops a tap during teardown from reaching a detached
        // fragment.
        actionIcon.setOnClickListener(( View v ) -> {
            if(ContextUtils.isAttachedToNotFinishing(this)) {
                FragmentActivity activity = requireActivity();
                if (lessonDetails != null) {
                    new AlertDialog.Builder(requireContext())
                            .setMessage("You are about to exit the lesson.")
                            .setPositiveButton(getString(R.string.action_yes),
                                    (dialog, which) -> {
                                        // Checked again because the dialog can outlive the
                                        // fragment between showing and the tap.
                                        if (ContextUtils.isAttachedToNotFinishing(this)) {
                                            dialog.cancel();
                                            logLessonClosedEvent();
                                            requireActivity().onBackPressed();
                                        }
                                    })
                            .setNegativeButton(R.string.action_no, (dialog, which) -> {
                                dialog.cancel();
                            })
                            .create()
                            .show();
                } else if (justXCloseButton) {
                    activity.finish();
                } else {
                    activity.onBackPressed();
                }
            }
        });

        // Shares the URL the WebView is on now, not the starting URI, so the link matches whatever
        // page the user navigated to.
        shareIcon.setOnClickListener((View v) -> {
            if(ContextUtils.isAttachedToNotFinishing(this)) {
                Intent intent = new ShareIntentBuilder()
                        .setSubject("")
                        .setMessage(webView.getUrl())
                        .build();

                Intent chooser = Intent.createChooser(intent, getString(R.string.sharing_share_via_caption));
                startActivity(chooser);
            }
        });

        toolbarTextView.setText("");
        toolbarTextView.setEllipsize(TextUtils.TruncateAt.END);

        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed by all three JavaScript bridges and the refresh script. DOM
        // storage, overview mode and the wide viewport let mobile web pages keep their state and
        // fit the screen.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUserAgentString(FullScreenWebViewFragment.USER_AGENT_FAKE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // The JSON bridge is only exposed when the caller asked for it;
        // passRawJsonToAppOnMainThread also checks finishOnJson before finishing.
        if (finishOnJson) {
            webView.addJavascriptInterface(new InterceptJSONContentJavaScriptInterface(), InterceptJSONContentJavaScriptInterface.NAME);
        }

        webView.addJavascriptInterface(new TellalioPublicInterface(),"TellalioPublicInterface");
        // Passes this fragment as both the WebView provider and the activity provider that
        // DefaultWebViewClient takes.
        customWebClient = new CustomWebViewClient(this, this);
        webView.setWebViewClient(customWebClient);

        if (uri != null) {
            String url = uri.toString();
            showProgress();

            if ("https".equalsIgnoreCase(uri.getScheme()) || "http".equalsIgnoreCase(uri.getScheme())) {
                webView.loadUrl(url, TellalioDownloader.getHeaders(url));
            } else {
                webView.loadUrl("https://" + url);
            }
        } else {
            Log.e(LOG_TAG, "Trying to open null uri! Arguments: " + getArguments());
        }

        // Refresh runs page script rather than WebView.reload. The spinner then stays on until the
        // page calls NativeBridge.onLoadingFinished.
        refreshLayout.setOnRefreshListener(this::loadWebviewReloader);

        // When pull-to-refresh is disallowed, the layout is still there but the gesture does
        // nothing.
        refreshLayout.setEnabled(allowPullToRefresh);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // JavascriptLoadingBridge is added on every page, unlike the JSON bridge, because the
        // refresh flow depends on it.
        webView.addJavascriptInterface(new JavascriptLoadingBridge(), "NativeBridge");

        // Downloads start only after the storage permission is granted; if it is refused, nothing
        // happens and the page gets no signal.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
                PermissionsHandler.withContextOf(requireActivity())
                        .tryToObtain(Permission.WRITE_STORAGE,
                                () -> {
                                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                                    request.setMimeType(mimetype);
                                    // The WebView's cookies and user agent are copied onto the
                                    // request, so the download manager fetches the file in the
                                    // same session as the page.
                                    request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
                                    request.addRequestHeader("User-Agent", userAgent);
                                    request.setDescription("Downloading file...");
                                    // The file name is guessed from the URL, Content-Disposition
                                    // and MIME type. The same guess names the file saved in the
                                    // public Downloads folder.
                                    request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                                    request.allowScanningByMediaScanner();
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Notify client once download is completed!
                                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
                                    DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                                    dm.enqueue(request);
                                }, IfNotGrantedThen.DO_NOTHING));
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    private void loadWebviewReloader() {
        webView.loadUrl(REFRESH_FROM_JS);
    }

    protected WebViewClient customWebClient;

    public WebView getWebView() {
        return webView;
    }

    private WebView webView;

    protected CenteredCustomFontView actionIcon;
    private CenteredCustomFontView shareIcon;

    protected SwipeRefreshLayout refreshLayout;

    protected View progressbar;
    protected TextView toolbarTextView;

    CleverTapEventsLogger eventsLogger;
    HashMap<String, Object> lessonDetails;
    HashMap<String, Object> lessonNotifications;
    private static final String ARGUMENT_JUST_X_CLOSE_BUTTON = "ARGUMENT_JUST_X_CLOSE_BUTTON";
    private boolean justXCloseButton = false;

    /**
     * Returns at once when the view has not been created yet, because the page client can call
     * this during loading. It always sets the icon back to the left arrow.
     */
    public void updateActionIcon() {
        if (actionIcon == null) {
            return;
        }

        if (!justXCloseButton) {
            webView.canGoBack();
        }

        actionIcon.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
    }

    /**
     * Null or empty titles become an empty string, so a title-less page clears the previous page's
     * title rather than keeping it.
     */
    public void setTitle(String theTitle) {
        if (toolbarTextView == null) {
            return;
        }

        String title = TextUtils.isEmpty(theTitle) ? "" : theTitle;
        toolbarTextView.setText(title);
    }

    /**
     * The share icon comes back after loading only when sharing is allowed. Together with
     * showProgress, this means sharing is only offered while no page is loading.
     */
    public void hideProgress() {
        hideLoading();
        if(shareIcon != null && sharable) {
            shareIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the share icon whatever sharable is, so sharing mid-load is never offered.
     */
    public void showProgress() {
        showLoading();
        if(shareIcon != null ) {
            shareIcon.setVisibility(View.GONE);
        }
    }

    protected void hideLoading() {
        if (progressbar != null) {
            progressbar.setVisibility(View.GONE);
        }
    }

    protected void showLoading() {
        if (progressbar != null) {
            progressbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Activity provideActivity() {
        return getActivity();
    }

    @Override
    public WebView provideWebView() {
        return webView;
    }

    private void logLessonClosedEvent() {
        logLessonEvent("Lesson Closed");
    }

    /**
     * A completed lesson logs the lesson event and also the running total of completed lessons.
     */
    private void logLessonCompletedEvent() {
        logLessonEvent("Lesson Completed");
        eventsLogger.logTotalLessonsCompletedEvent();
    }

    /**
     * Requires lessonDetails to hold "Week", "Day", "Lesson ID" and "diabetes_type2-1", because
     * each value's toString is read directly. Week and Day may be numbers or numeric strings.
     * Example: Week "3" and Day 5 log as 3 and 5.
     */
    private void logLessonEvent(String eventName) {
        int week = Integer.parseInt(lessonDetails.get("Week").toString());
        int day = Integer.parseInt(lessonDetails.get("Day").toString());
        String lessonId = lessonDetails.get("Lesson ID").toString();
        String type = lessonDetails.get("diabetes_type2-1").toString();

        eventsLogger.logLessonEvents(eventName, week, day, lessonId, type);
    }

    /**
     * Subclasses can supply another layout, but it must contain every view id that onCreateView
     * looks up.
     */
    protected int getLayoutResource() {
        return R.layout.fragment_full_screen_web_view;
    }

    /**
     * Exposed to page script as "InterceptJSON". It lets a page hand JSON back, which becomes the
     * activity result.
     */
    public class InterceptJSONContentJavaScriptInterface {

        public static final String NAME = "InterceptJSON";

        /**
         * Forwards the string without checking it, unlike interceptRawContent.
         */
        @JavascriptInterface
        public void interceptJSON(String jsonString) {
            Log.d(LOG_TAG, "WebView intercepted json: " + jsonString);
            passRawJsonToAppOnMainThread(jsonString);
        }

        /**
         * Forwards content only when, once trimmed, it is bracketed like a JSON object or array
         * and the shared mapper parses it. Any parse failure is swallowed and the content dropped.
         * Example: "  [1,2] " is passed on as "[1,2]"; "{not json}" passes the bracket test, fails
         * parsing and is ignored.
         */
        @JavascriptInterface
        public void interceptRawContent(String rawContent) {
            if (rawContent != null) {
                String trimmedContent = rawContent.trim();
                boolean isJsonObject = trimmedContent.startsWith("{") && trimmedContent.endsWith("}");
                boolean isJsonArray = trimmedContent.startsWith("[") && trimmedContent.endsWith("]");
                if (isJsonObject || isJsonArray) {
                    JsonNode rootNode = null;
                    ObjectMapper mapper = ObjectMapperProvider.getSharedJsonInstance();

                    try {
                        rootNode = mapper.readTree(trimmedContent);
                    } catch (Throwable e) {
                    }

                    if (rootNode != null) {
                        Log.d(LOG_TAG, "WebView intercepted json through raw content: " + trimmedContent);
                        passRawJsonToAppOnMainThread(trimmedContent);
                    }
                }
            }
        }

        /**
         * WebView calls bridge methods on a background thread, so the result is posted to the main
         * thread before the activity is touched. It finishes with RESULT_OK and the JSON under
         * RESPONSE_RAW_JSON, but only when finishOnJson is set and the activity is not finishing.
         */
        private void passRawJsonToAppOnMainThread(final String rawJson) {
            mainThreadHandler.post(() -> {
                Activity activity = getActivity();
                if (finishOnJson && ContextUtils.isNotFinishing(activity)) {
                    Intent returnIntent = new Intent();
                    if (rawJson != null) {
                        returnIntent.putExtra(RESPONSE_RAW_JSON, rawJson);
                    }
                    activity.setResult(Activity.RESULT_OK, returnIntent);
                    activity.finish();
                }
            });
        }
    }
    /**
     * Exposed to page script as "TellalioPublicInterface"; its only script-callable method closes
     * the screen.
     */
    private class TellalioPublicInterface {

        @JavascriptInterface
        public void close() {
            // Runs on the main thread and only while attached. Notification settings from
            // lessonNotifications override the defaults: both flags default to false and the
            // messages to string resources. Each present flag value must be a Boolean because of
            // the casts.
            mainThreadHandler.post(() -> {
                if (getActivity() != null) {
                    String inactive_message_day2 = getString(R.string.day_2_notification_msg);
                    String inactive_message_day7 = getString(R.string.day_7_notification_msg);
                    String inactive_message_day14 = getString(R.string.day_14_notification_msg);
                    boolean daily_notifications_enabled = false;
                    boolean inactive_notifications_enabled = false;
                    if (lessonNotifications != null) {
                        daily_notifications_enabled = lessonNotifications.containsKey("daily-notifications-enabled") ? (boolean) lessonNotifications.get("daily-notifications-enabled") : false;
                        inactive_notifications_enabled = lessonNotifications.containsKey("inactive-notifications-enabled") ? (boolean) lessonNotifications.get("inactive-notifications-enabled") : false;
                        inactive_message_day2 = lessonNotifications.containsKey("day-2-inactive-message") ? lessonNotifications.get("day-2-inactive-message").toString() : inactive_message_day2;
                        inactive_message_day7 = lessonNotifications.containsKey("day-7-inactive-message") ? lessonNotifications.get("day-7-inactive-message").toString() : inactive_message_day7;
                        inactive_message_day14 = lessonNotifications.containsKey("day-14-inactive-message") ? lessonNotifications.get("day-14-inactive-message").toString() : inactive_message_day14;
                    }

                    // Inactivity reminders are scheduled only for curriculum pages and only when
                    // they are enabled.
                    if(uri.toString().contains(BuildConfig.CURRICULUMS_URL)){
                        if (inactive_notifications_enabled) {
                            int hour;
                            int minute;

                            //schedule inactivity reminder for day 2, 7 and 14
                            Calendar cal_day2 = Calendar.getInstance();
                            cal_day2.setTime(new Date());
                            // Each reminder takes only the hour and minute 48, 168 or 336 hours
                            // from now, plus a day count of 2, 7 or 14. Example: closing at 09:30
                            // gives 09:30 for all three, unless a clock change falls inside that
                            // span.
                            cal_day2.add(Calendar.HOUR_OF_DAY, 48);
                            hour = cal_day2.get(Calendar.HOUR_OF_DAY);
                            minute = cal_day2.get(Calendar.MINUTE);
                            NotificationScheduler.setReminder(getActivity(), NotificationPublisher.class, hour, minute, 2, inactive_message_day2);

                            Calendar cal_day7 = Calendar.getInstance();
                            cal_day7.setTime(new Date());
                            cal_day7.add(Calendar.HOUR_OF_DAY, 168);
                            hour = cal_day7.get(Calendar.HOUR_OF_DAY);
                            minute = cal_day7.get(Calendar.MINUTE);
                            NotificationScheduler.setReminder(getActivity(), NotificationPublisher.class, hour, minute, 7, inactive_message_day7);

                            Calendar cal_day14 = Calendar.getInstance();
                            cal_day14.setTime(new Date());
                            cal_day14.add(Calendar.HOUR_OF_DAY, 336);
                            hour = cal_day14.get(Calendar.HOUR_OF_DAY);
                            minute = cal_day14.get(Calendar.MINUTE);
                            NotificationScheduler.setReminder(getActivity(), NotificationPublisher.class, hour, minute, 14, inactive_message_day14);
                        }
                    }
                    // The reminders prompt, the cancel call and the completion event run on every
                    // close, whether or not a curriculum reminder was scheduled. The activity is
                    // finished last.
                    showRemindersScreenForCurriculumsIfAble(daily_notifications_enabled);
                    NotificationScheduler.cancelReminder(getActivity(), NotificationPublisher.class);
                    if (lessonDetails != null) {
                        logLessonCompletedEvent();
                    }
                    getActivity().finish();
                }
            });
        }
         /**
          * Opens the notification pop-up at most once per install, because it records the screen
          * as seen right after starting it.
          */
         private void showRemindersScreenForCurriculumsIfAble(boolean daily_notifications_enabled) {
             boolean curriculumsScreenAlreadySeen = SharedPreferencesHelper.hasUserAlreadySeenCurriculumsScreen();
             if (shouldShowRemindersScreenForCurriculums(daily_notifications_enabled, curriculumsScreenAlreadySeen)) {
                 NotificationPopUpActivity.Companion.start(requireActivity());
                 SharedPreferencesHelper.setAlreadySeenCurriculumsScreen(true);
             }
         }
        /**
         * True only when the screen has not been seen, the loaded URI contains CURRICULUMS_URL and
         * daily notifications are on. Example: not seen, curriculum URI, daily off gives false.
         */
        private boolean shouldShowRemindersScreenForCurriculums(boolean dailyNotificationsEnabled, boolean curriculumsScreenAlreadySeen) {
            if (curriculumsScreenAlreadySeen) return false;
            if (uri.toString().contains(BuildConfig.CURRICULUMS_URL) && dailyNotificationsEnabled) return true;
            return false;
        }
    }

    /**
     * Keeps the toolbar in step with page loading: the progress bar shows at page start and hides
     * on finish or error, and the icon is reset each time.
     */
    protected class CustomWebViewClient extends DefaultWebViewClient {

        public CustomWebViewClient(WebViewProvider webViewProvider, ActivityProvider activityProvider) {
            super(webViewProvider, activityProvider);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            FullScreenWebViewFragment.this.showProgress();
            FullScreenWebViewFragment.this.updateActionIcon();
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            FullScreenWebViewFragment.this.setTitle(webView.getTitle());
            FullScreenWebViewFragment.this.hideProgress();
            FullScreenWebViewFragment.this.updateActionIcon();

            // Called after the fragment's own updates, so the title and progress are already set
            // when DefaultWebViewClient runs its handling.
            super.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            FullScreenWebViewFragment.this.hideProgress();
            FullScreenWebViewFragment.this.updateActionIcon();
        }
    }

    /**
     * Exposed to page script as "NativeBridge". Pages call it when a refresh started by
     * REFRESH_FROM_JS has finished.
     */
    private class JavascriptLoadingBridge {
        @JavascriptInterface
        public void onLoadingFinished() {
            // Posted to the layout because bridge calls arrive off the main thread, and the
            // spinner must be stopped on the thread that owns the view.
            refreshLayout.post(() -> refreshLayout.setRefreshing(false));
        }
    }
}
