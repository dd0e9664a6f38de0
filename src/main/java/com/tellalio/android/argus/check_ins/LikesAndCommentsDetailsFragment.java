/*
 * Shows the likes and comments of one feed item or check-in, lets the current user like, unlike
 * and comment on it, and suggests users and hashtags while a comment is typed. The item id, type,
 * subtype, endpoint and author id come from the newInstance factories' arguments or from saved
 * state. onStart calls refresh, which requests the community lists, the author and the
 * likes-and-comments pair; the success callback stores the pair in responseCache and rebuilds the
 * list header and adapter. Likes and new comments appear at once and are rolled back if their
 * request fails. A push notification observer, registered between onStart and onStop, refreshes
 * the screen when a notification's URL points at this item, and hints chosen while typing collect
 * in tagList until the comment is posted.
 */
package com.tellalio.android.argus.check_ins;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.Comment;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Like;
import com.tellalio.android.argus.api.model.Notification;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.Tag;
import com.tellalio.android.argus.api.model.User;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.CommentsAndLikesRequest;
import com.tellalio.android.argus.api.request.EndPointType;
import com.tellalio.android.argus.api.request.FollowersRequest;
import com.tellalio.android.argus.api.request.FriendsFlatRequest;
import com.tellalio.android.argus.api.request.LikeRequest;
import com.tellalio.android.argus.api.request.NewCommentRequest;
import com.tellalio.android.argus.api.request.SearchHashTagsRequest;
import com.tellalio.android.argus.api.request.UnlikeRequest;
import com.tellalio.android.argus.api.request.UserRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.gcm.MyGcmListenerService;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.newsfeed.CommentViewHolder;
import com.tellalio.android.argus.newsfeed.EditTextViewHolder;
import com.tellalio.android.argus.newsfeed.LikeViewHolder;
import com.tellalio.android.argus.newsfeed.SmallAvatarListAdapter;
import com.tellalio.android.argus.settings.SocialSettingsActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.ErrorHandlingKt;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.Observer;
import com.tellalio.android.argus.utils.SoftKeyboardStateListener;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;
import com.tellalio.android.argus.utils.framework.DisposableFragment;
import com.tellalio.android.argus.view.ArrayAdapter;
import com.tellalio.android.argus.view.CenteredCustomFontViewWithText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the keyboard-state listener, the callback for the author UserRequest and the receiver of
 * the current user's profile, so these callbacks all write into the same fields that the views
 * read.
 */
public class LikesAndCommentsDetailsFragment extends DisposableFragment implements SoftKeyboardStateListener.SoftKeyboardStateInterface, API.OnAPIAsyncResponseWeak<User>, UserProfileRetriever.UserRetrieveListener {

    /**
     * The ID of the associated item.
     */
    public static final String PARAMETER_ITEM_ID_KEY = "ITEM_ID";

    /**
     * The Activity type of the item that
     * the associated CommentsAndLikes point to.
     * This does not need to be set if the type is unknown.
     */
    public static final String PARAMETER_ITEM_TYPE_KEY = "ITEM_TYPE";

    /**
     * The Activity sub-type of the item that
     * the associated CommentsAndLikes point to.
     * This does not need to be set if the type is unknown.
     */
    public static final String PARAMETER_ITEM_SUBTYPE_KEY = "ITEM_SUBTYPE";

    /**
     * The associated user ID.
     */
    public static final String PARAMETER_FROM_USER_ID_KEY = "FROM_USER_ID";

    /**
     * The associated EndPointType
     */
    public static final String PARAMETER_ITEM_ENDPOINT ="ITEM_ENDPOINT";

    /**
     * Bundle key under which onSaveInstanceState stores the resolved author pointer fromUser.
     */
    private static final String PARAMETER_FROM_USER_POINTER_KEY = "FROM_USER_POINTER";

    private static final String LOG_TAG = "LikesAndCommentsDetailsFragment";

    /**
     * Inflated in onCreateView; API callbacks that may arrive without a view check it for null
     * before touching any view.
     */
    private View root;
    private String itemId;
    private EndPointType endPointType;
    private CenteredCustomFontViewWithText likes;
    private Toolbar toolbar;
    private TextView toolbarTextview;
    /**
     * Header row of likes that the comments-and-likes callback adds to the list; it is kept so the
     * next load can remove it before adding a new one, which stops headers from stacking up.
     */
    private View headerView;

    private String itemType;
    private String itemSubtype;
    /**
     * Author of the item, built from the UserRequest answer; it stays null until that request
     * succeeds, and refresh asks for it only while it is null and fromUserId is set.
     */
    private UserPointer fromUser;
    private String fromUserId;

    private ListView comments;
    private LikesAndCommentsDetailsAdapter likesAndCommentsDetailsAdapter;
    /**
     * Friends and followers keyed by user id, filled by both community requests; a user who is
     * both appears once because the later put replaces the earlier entry. Writes happen under this
     * map's own lock.
     */
    private final HashMap<String, UserPointer> community = new HashMap<String, UserPointer>();
    private SoftKeyboardStateListener softKeyboardStateListener;

    /**
     * Current user's profile from onRetrieved; while it is null the liked state is not decided and
     * new comments show as from "Undef user".
     */
    private UserProfile mUserProfie;
    /**
     * Tags picked from the hint list since the last post; postOnClick gives a copy to the new
     * comment and then empties it.
     */
    private List<Tag> tagList;
    private static final String USER_URL_PREFIX = "/user/";
    /**
     * Likes in first, comments in second. The comments list is the same object the adapter shows,
     * so adding to second and calling notifyDataSetChanged makes a comment appear; each successful
     * load replaces the pair and the adapter together to keep them tied.
     */
    private Pair<ArrayList<Like>, ArrayList<Comment>> responseCache;
    /**
     * A 200 ms fade-in, played when the comment count is first made visible.
     */
    private AlphaAnimation alphaAnimation;

    /**
     * ListView that would show users - hashtags, users etc.
     */
    private ListView hintListView;
    private View hintShadow;
    /**
     * Activity definition for this sub-page.
     * It should be set in onCreate.
     */
    private ActivityDefinition activityDefinition;

    /**
     * Shared by the friends and followers requests; it only merges answers into community and
     * never touches views, so it does not depend on the view still existing.
     */
    API.OnAPIAsyncResponse<List<UserPointer>> communityResponse = new API.OnAPIAsyncResponse<List<UserPointer>>() {
        @Override
        public void onAPIRequestSuccess(APIRequest<List<UserPointer>> tRequest, List<UserPointer> tResponse) {
            synchronized (community){
                for (UserPointer friend : tResponse){
                    community.put(friend.getId(), friend);
                }
            }
        }

        @Override
        public void onAPIRequestFailure(APIRequest<List<UserPointer>> tRequest, APIException e) {
            Log.w(LOG_TAG, "Error occurred while attempting to fetch a list of community users from the API", e);
        }
    };

    public LikesAndCommentsDetailsFragment(){
        // Mandatory empty constructor for the fragment manager
        // to instantiate the fragment (i.e. upon screen rotation).
    }
    /**
     * Returns the middle part of an id shaped like checkin_X_Y: "checkin_abc_42" splits on
     * underscores into three parts and gives "abc". Ids that don't start with checkin, or that
     * have a different number of parts such as "checkin_a_b_c", come back unchanged. The input
     * must not be null.
     */
    static final private String extractCheckInIdFromNewsFeedId(String newsFeedId){
        if(newsFeedId.startsWith("checkin")){
            String[] components = newsFeedId.split("[_]");
            if(components.length == 3){
                return components[1];
            }
        }
        return newsFeedId;
    }

    /**
     * Builds the arguments for a check-in. The endpoint is always CHECK_IN, and the subtype and
     * author id are stored only when present, so onCreate reads null for them otherwise.
     */
    public static LikesAndCommentsDetailsFragment newInstance(ICheckIn checkIn) {
        LikesAndCommentsDetailsFragment fragment = new LikesAndCommentsDetailsFragment();

        Bundle args = new Bundle();
        args.putString(PARAMETER_ITEM_ID_KEY, checkIn.getId());
        args.putSerializable(PARAMETER_ITEM_ENDPOINT, EndPointType.CHECK_IN);
        args.putString(PARAMETER_ITEM_TYPE_KEY, checkIn.getType());

        String subtype = checkIn.getSubtype();
        if(subtype != null){
            args.putString(PARAMETER_ITEM_SUBTYPE_KEY, subtype);
        }
        String userId = checkIn.getUserId();
        if(userId != null){
            args.putString(PARAMETER_FROM_USER_ID_KEY, userId);
        }

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for any endpoint. A null type, subtype or author id is left out of the bundle and
     * reads back as null in onCreate; itemId is stored as given, and a null itemId makes refresh
     * log and skip the comments request.
     */
    public static LikesAndCommentsDetailsFragment newInstance(EndPointType endPointType,
				                                                      String itemId,
                                                                      String itemType,
                                                                      String itemSubtype,
                                                                      String fromUserId) {
        LikesAndCommentsDetailsFragment fragment = new LikesAndCommentsDetailsFragment();

        Bundle args = new Bundle();
        args.putString(PARAMETER_ITEM_ID_KEY, itemId);
        args.putSerializable(PARAMETER_ITEM_ENDPOINT, endPointType);

        if(itemType != null){
            args.putString(PARAMETER_ITEM_TYPE_KEY, itemType);
	    }

        if(itemSubtype != null){
            args.putString(PARAMETER_ITEM_SUBTYPE_KEY, itemSubtype);
	    }

        if(fromUserId != null){
            args.putString(PARAMETER_FROM_USER_ID_KEY, fromUserId);
	    }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alphaAnimation = new AlphaAnimation(0f,1f);
        alphaAnimation.setDuration(200);
        tagList = new ArrayList<Tag>();
        responseCache = new Pair<>(new ArrayList<Like>(), new ArrayList<Comment>());
        // The adapter is created before any view exists, over the initial empty comments list, so
        // onViewCreated has one to attach before the first load arrives.
        likesAndCommentsDetailsAdapter = new LikesAndCommentsDetailsAdapter(getActivity(), responseCache.second);
        // Saved state takes priority over the factory arguments; both use the same keys because
        // onSaveInstanceState writes them back.
        Bundle args = savedInstanceState;
        if(args == null){
            args = getArguments();
	    }
        itemId = args.getString(PARAMETER_ITEM_ID_KEY);
        itemType = args.getString(PARAMETER_ITEM_TYPE_KEY);
        itemSubtype = args.getString(PARAMETER_ITEM_SUBTYPE_KEY);
        fromUserId = args.getString(PARAMETER_FROM_USER_ID_KEY);
        endPointType = (EndPointType) args.getSerializable(PARAMETER_ITEM_ENDPOINT);
        // Find the activity definition for this page.
        activityDefinition = ActivityDefinitionsProvider.getInstance()
                .getActivityForType(itemType, itemSubtype);
        // For example, an unknown type and subtype pair yields null from the provider, and the
        // activity/run definition then decides the toolbar and status bar colours in
        // onViewCreated.
        if(activityDefinition == null){
            // Just use running by default.
            activityDefinition = ActivityDefinitionsProvider.getInstance()
                    .getActivityForType("activity", "run");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the keys onCreate reads, so a recreated fragment restores its item without
        // needing the original arguments.
        outState.putString(PARAMETER_ITEM_ID_KEY, itemId);
        outState.putString(PARAMETER_ITEM_TYPE_KEY, itemType);
        outState.putString(PARAMETER_ITEM_SUBTYPE_KEY, itemSubtype);
        outState.putString(PARAMETER_FROM_USER_ID_KEY, fromUserId);
        outState.putSerializable(PARAMETER_ITEM_ENDPOINT,endPointType);
        outState.putParcelable(PARAMETER_FROM_USER_POINTER_KEY, fromUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_likes_and_comments_details, container, false);

        comments = (ListView) root.findViewById(R.id.fragment_like_and_comments_details_listview);
        toolbarTextview = (TextView) root.findViewById(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview);
        likes = (CenteredCustomFontViewWithText)root.findViewById(R.id.fragment_check_in_details_likes);
        toolbar = (Toolbar)root.findViewById(R.id.fragment_like_and_comments_details_toolbar);
        hintListView = (ListView)root.findViewById(R.id.fragment_newsfeed_hint);
        hintShadow = root.findViewById(R.id.hint_shadow);
        hintListView.setVisibility(View.GONE);
        hintShadow.setVisibility(View.GONE);
        hintListView.setAdapter(new SmallAvatarListAdapter(getActivity(),onHintClicked));

        // onCreateView can run again on the same instance when the view is recreated, so the
        // listener bound to the old root is unregistered before a new one is bound to the new
        // root.
        if (softKeyboardStateListener != null) {
            softKeyboardStateListener.unregister();
        }
        softKeyboardStateListener = new SoftKeyboardStateListener(root, this);
        // The comment count stays hidden until the first successful load reveals it with the fade.
        toolbarTextview.setVisibility(View.GONE);
        likes.setVisibility(View.GONE);
        initCommentsAndLikes();
        // Two sources feed onRetrieved: a one-off fetch of the current profile and a stream of
        // later profile changes. Both subscriptions go to disposeOnDetach, and errors in the
        // stream are only logged.
        UserProfileRetriever retriever = new UserProfileRetriever();
        retriever.setRetrieveListener(this);
        disposeOnDetach(retriever.retrieveCurrentProfile());
        disposeOnDetach(TestProfileRepositoryImpl.INSTANCE.userProfileChanges().subscribe(this::onRetrieved, e -> ErrorHandlingKt.getLogOnError().invoke(e)));
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; the field is cleared after unregistering.
        softKeyboardStateListener.unregister();
        softKeyboardStateListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Attaches the adapter created in onCreate; each successful load later swaps in a new one.
        comments.setAdapter(likesAndCommentsDetailsAdapter);

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // Both the navigation icon and a tap on the comment count leave the screen through the
        // activity's back handling.
        toolbar.setNavigationOnClickListener(v->{
            getActivity().onBackPressed();
        });
        toolbarTextview.setOnClickListener(v->{
            getActivity().onBackPressed();
        });
        toolbar.setBackgroundColor(DetailsBackgroundColorResolver.getToolbarColor(activityDefinition));
        ColorUtils.setStatusBarColor(getActivity(),
                DetailsBackgroundColorResolver.getStatusBarColorForLollipop(activityDefinition),
                DetailsBackgroundColorResolver.getToolbarColor(activityDefinition));

        // Activity definitions with inverted colours give the toolbar text, the count and both
        // states of the like button the clickable-string colour; otherwise the toolbar text and
        // icons are white.
        if (DetailsBackgroundColorResolver.shouldColorsBeInverted(activityDefinition)){
            final int color = ContextCompat.getColor(getActivity(), R.color.newsfeed_clickable_string);
            toolbarTextview.setTextColor(color);
            likes.setTextColor(color);
            likes.setTextColorChecked(color);
            likes.setIconColor(color);
            likes.setIconColorChecked(color);
            ColorUtils.setToolbarTextAndIconColors(toolbar, color);
        } else {
            ColorUtils.setToolbarTextAndIconColors(toolbar, Color.WHITE);
        }

        // The checked state shows a filled heart and the unchecked state an outline, matching
        // liked and not liked.
        likes.setIconTextChecked(ArgusIconMap.getInstance().get("HEART_FILLED").toString());
        likes.setIconText(ArgusIconMap.getInstance().get("HEART").toString());
        likes.setOnClickListener(likesClickListener);
    }

    /**
     * Parses the view's current text as the like count. Text that isn't a whole number, such as
     * the empty string set after a failed load, is logged and counted as 0, so a like after a
     * failed load shows 1.
     */
    private int getLikesAmount(CenteredCustomFontViewWithText text) {
        int likesAmount = 0;
        try {
            likesAmount = Integer.valueOf(text.getText().toString());
        } catch (NumberFormatException e) {
            Log.e(LOG_TAG,
                    String.format("Failed to parse a number of likes: \"%s\"", text.getText().toString()),
                    e);
        }
        return likesAmount;
    }

    /**
     * Half of the height below the toolbar: a 1600 px root with a 200 px toolbar gives 700 px. It
     * reads laid-out heights, so before layout both are 0.
     */
    private int getAvailableHeightForEditText() {
        return(root.getHeight() - toolbar.getHeight()) / 2;
    }
    @Override
    public void onSoftKeyboardHide() {
        // When the keyboard closes, selects the last row so the newest comment is in view, then
        // caps the editor height; the editor must already have been inflated by onRetrieved.
        if(comments.getAdapter() != null && !comments.getAdapter().isEmpty()) {
            comments.setSelection(comments.getAdapter().getCount() - 1);
        }
        editTextViewHolder.getEditText().setMaxHeight(getAvailableHeightForEditText());
    }

    @Override
    public void onSoftKeyboardShow() {
        // Same steps as on hide, so the newest comment is also selected when the keyboard opens.
        if(comments.getAdapter() != null && !comments.getAdapter().isEmpty()) {
            comments.setSelection(comments.getAdapter().getCount() - 1);
        }
        editTextViewHolder.getEditText().setMaxHeight(getAvailableHeightForEditText());
    }

    DialogInterface.OnClickListener closeActivityListener = (dialog, which) -> {
        dialog.dismiss();
        if (getActivity() != null) {
            getActivity().finish();
        }
    };

    /**
     * Created with the fragment but inflated and added to the view only in onRetrieved; the
     * keyboard callbacks, the text watcher, posting and hint clicks all reach the comment field
     * through it.
     */
    private EditTextViewHolder editTextViewHolder = new EditTextViewHolder();

    /**
     * Stores the profile first, even when the activity is gone. On the first call with a live
     * activity the container is empty, so the comment editor is inflated with the medium font from
     * resources, the text watcher and the post listener, and then added. Later calls find a child
     * and only update the user shown in the editor.
     */
    @Override
    public void onRetrieved(UserProfile userProfie) {
        mUserProfie = userProfie;
        FrameLayout commentEtContainer = root.findViewById(R.id.fragment_like_and_comments_details_edittext);
        if (null == this.getActivity() || !ContextUtils.isNotFinishing(this.getActivity())) {
            return;
        }
        if (commentEtContainer.getChildCount() > 0) {
            editTextViewHolder.updateUser(userProfie);
        } else {
            final Typeface font = Typeface.createFromAsset(this.getActivity().getAssets(),this.getResources().getString(R.string.font_path_roboto_medium));
            editTextViewHolder.inflate(LayoutInflater.from(this.getActivity()), hintTextWatcher, postOnClick, font, mUserProfie);
            commentEtContainer.addView(editTextViewHolder.getView(itemId));

        }
    }

    /**
     * Optimistic like toggle: the shown count changes at once and the request is sent afterwards,
     * and on failure the toggle is undone and the count moved back by one. For example, with text
     * 5 and unchecked, a tap checks the button and shows 6; if the LikeRequest then fails, the
     * button is unchecked again with one less than the count it then reads.
     */
    private View.OnClickListener likesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Runs alongside the toggle: if the user's social settings still need setting up, that
            // screen is started, but the like still goes ahead.
            TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(user -> {
                if (SocialSettingsActivity.Companion.shouldShowSocialSetupActivity(user)) {
                    SocialSettingsActivity.Companion.start(v.getContext());
                }
            }, e -> ErrorHandlingKt.getLogOnError().invoke(e));
            final CenteredCustomFontViewWithText checkBox = LikesAndCommentsDetailsFragment.this.likes;
            int likesAmount = getLikesAmount(checkBox);
            checkBox.toggle();
            if(checkBox.isChecked()){
                likesAmount+=1;
                checkBox.setTextChecked(String.valueOf(likesAmount));
                // Success needs no work because the count was already updated before the request.
                API.getInstance().asyncCallRequest(new LikeRequest(endPointType, itemId), new API.OnAPIAsyncResponse<Like>() {
                    @Override
                    public void onAPIRequestSuccess(APIRequest<Like> tRequest, Like tResponse) {

                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<Like> tRequest, APIException e) {
                        int likesAmount2 = getLikesAmount(checkBox);
                        likesAmount2 -= 1;
                        checkBox.toggle();
                        checkBox.setText(String.valueOf(likesAmount2));
                    }
                });

            } else {
                likesAmount-=1;
                checkBox.setText(String.valueOf(likesAmount));
                // Unliking mirrors liking: the unchecked text drops by one now, and a failure
                // re-checks the button with the count one higher.
                API.getInstance().asyncCallRequest(new UnlikeRequest(endPointType,itemId),new API.OnAPIAsyncResponse<Boolean>() {
                    @Override
                    public void onAPIRequestSuccess(APIRequest<Boolean> tRequest, Boolean tResponse) {

                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<Boolean> tRequest, APIException e) {
                        int likesAmount = getLikesAmount(checkBox);
                        likesAmount += 1;
                        checkBox.toggle();
                        checkBox.setTextChecked(String.valueOf(likesAmount));
                    }
                });
            }
        }
    };

    /**
     * Builds mention candidates from a copy of community plus each like author, comment author and
     * user pulled from comment tags, all keyed by id so repeats collapse. The author pointer is
     * appended after the merge, and the list is sorted by UserPointer's natural order. Working on
     * a copy leaves community itself unchanged.
     */
    private List<UserPointer> attachUserData(UserPointer fromUser) {
        HashMap<String, UserPointer> hashMap = new HashMap<>(community);
        Pair<ArrayList<Like>, ArrayList<Comment>> response = responseCache;
        attachUsersFromLikes(response, hashMap);
        attachUsersFromComments(response, hashMap);
        ArrayList<UserPointer> arrayList = new ArrayList<>(hashMap.values());
        if (fromUser != null) {
            arrayList.add(fromUser);
        }
        Collections.sort(arrayList);
        return arrayList;
    }

    private void attachUsersFromLikes(Pair<ArrayList<Like>, ArrayList<Comment>> response, HashMap<String, UserPointer> map) {
        for (Like like : response.first) {
            map.put(like.getFrom().getId(), like.getFrom());
        }
    }

    private void attachUsersFromComments(Pair<ArrayList<Like>, ArrayList<Comment>> response, HashMap<String, UserPointer> map) {
        for (Comment comment : response.second) {
            // Users from a comment's tags are added before its author, so an author with the same
            // id replaces the tagged entry.
            Tag.extractUsersFromTags(comment.getTags(), map);
            map.put(comment.getFrom().getId(), comment.getFrom());
        }
    }

    /**
     * After each edit, the post button shows only for non-empty text, and the last word decides
     * the hints. Words of up to two characters hide the list; longer words starting with # search
     * hashtags, and anything else filters people. For example, "nice #ru" has the last word "#ru",
     * three characters long, so hashtags matching "ru" are requested.
     */
    private TextWatcher hintTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(TextUtils.isEmpty(s.toString())){
                editTextViewHolder.getPostButton().setVisibility(View.GONE);
            } else{
                editTextViewHolder.getPostButton().setVisibility(View.VISIBLE);
            }
            String lastWord = getLastWordFromString(s.toString());
            if (TextUtils.isEmpty(lastWord) || lastWord.length() <= 2){
                hintListView.setVisibility(View.GONE);
                hintShadow.setVisibility(View.GONE);
            }
            else if (lastWord.startsWith("#")){
                handleHashTags(lastWord);
            } else {
                handlePeople(lastWord);
            }

        }
    };
    /**
     * Empty text is ignored. The tags are copied and tagList is cleared before the comment is
     * shown and sent, so hints picked for the next comment don't join this one.
     */
    private View.OnClickListener postOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String comment = editTextViewHolder.getEditText().getText().toString();
            if(TextUtils.isEmpty(comment)){
                return;
            }
            List<Tag> tags = new ArrayList<Tag>(tagList);
            tagList.clear();
            addCommentToUI(comment, tags);
            sendCommentToServer(comment, itemId, tags);
        }
    };

    /**
     * Initialize likes and comments views.
     */
    private void initCommentsAndLikes(){
        // Zero placeholders shown until the first load answers.
        toolbarTextview.setText("0 Comments");
        likes.setText("0");
        likes.setIconText(ArgusIconMap.getInstance().get("HEART"));
        likes.setChecked(false);
    }

    /**
     * Rebuilds the screen from a likes-and-comments answer and marks the like button when the
     * current user is among the likers.
     */
    private API.OnAPIAsyncResponse<Pair<List<Like>, List<Comment>>> pairOnAPIAsyncResponse =
            new API.OnAPIAsyncResponse<Pair<List<Like>, List<Comment>>>() {

        @Override
        public void onAPIRequestSuccess(final APIRequest<Pair<List<Like>, List<Comment>>> tRequest,
                final Pair<List<Like>, List<Comment>> tResponse) {

            // Cached before the view check, so mention lookups use the new data even when the
            // views are not updated.
            LikesAndCommentsDetailsFragment.this.responseCache =
                    new Pair<>(new ArrayList<>(tResponse.first), new ArrayList<>(tResponse.second));
            final FragmentActivity activity = getActivity();

            if (null == root || !ContextUtils.isAttachedToNotFinishing(LikesAndCommentsDetailsFragment.this)) {
                return;
            }

            root.findViewById(R.id.activity_with_fragment_progressbar).setVisibility(View.GONE);

            // The previous likes header is removed first, so that repeated loads leave only one
            // header.
            if (null != headerView && comments.getHeaderViewsCount() != 0){
                comments.removeHeaderView(headerView);
            }

            // The adapter is detached while the header is added, then replaced with one over the
            // new comments list, which keeps responseCache.second and the adapter's list the same
            // object.
            comments.setAdapter(null);
            if (!tResponse.first.isEmpty()) {
                LikeViewHolder holder = new LikeViewHolder();
                holder.inflate(getActivity());
                // The likes row gets the root width minus the outer content padding on both sides.
                holder.fill(responseCache.first,
                        root.getWidth() - (getResources().getDimensionPixelSize(R.dimen.comment_view_padding_outer_content) * 2),
                        itemId, endPointType.toString());
                headerView = holder.getView();
                comments.addHeaderView(headerView);
            }
            likesAndCommentsDetailsAdapter = new LikesAndCommentsDetailsAdapter(activity, responseCache.second);
            comments.setAdapter(likesAndCommentsDetailsAdapter);
            // Scrolls to the newest comment and shows the count, e.g. "3 Comments"; both like
            // texts show the number of likes.
            comments.setSelection(responseCache.second.size() - 1);
            toolbarTextview.setText(String.valueOf(responseCache.second.size()) + " Comments");
            likes.setText(String.valueOf(responseCache.first.size()));
            likes.setTextChecked(String.valueOf(responseCache.first.size()));
            if (toolbarTextview.getVisibility() != View.VISIBLE){
                toolbarTextview.setVisibility(View.VISIBLE);
                toolbarTextview.startAnimation(alphaAnimation);
            }

            // The liked state is decided only when the user's id is known; otherwise the button
            // keeps whatever state it had.
            if(mUserProfie == null || mUserProfie.getId() == null) {
                return;
            }

            boolean userAlreadyLiked = false;
            for(Like like : tResponse.first) {
                // Ids are compared ignoring case, and the scan stops at the first match.
                if(like.getFrom().getId().equalsIgnoreCase(mUserProfie.getId())) {
                    userAlreadyLiked = true;
                    break;
                }
            }
            if(userAlreadyLiked) {
                likes.setChecked(true);
            }
            else {
                likes.setChecked(false);
            }
        }

        @Override
        public void onAPIRequestFailure(final APIRequest<Pair<List<Like>, List<Comment>>> tRequest,
                                        final APIException e) {
            // Without a view there is nothing to reset. Otherwise the spinner is hidden and the
            // count is reset, and the like text is set to empty, which getLikesAmount later reads
            // as 0.
            if (null == root) {
                return;
            }
            root.findViewById(R.id.activity_with_fragment_progressbar).setVisibility(View.GONE);
            toolbarTextview.setText("0 Comments");
            likes.setText("");
        }
    };

    /**
     * Decides from its URL whether a push notification concerns this item, and refreshes if so.
     * For a CHECK_IN item with id abc, the URL /newsfeed/checkin_abc_42 splits on slashes into an
     * empty string, newsfeed and checkin_abc_42, and extractCheckInIdFromNewsFeedId turns the
     * third part into abc, which matches. A NEWS_FEED item matches /checkins/ URLs the same way,
     * by reducing its own id.
     */
    private Observer<Notification> notificationsObserver = new Observer<Notification>() {
        @Override
        public void update(final LooperAwareObservable<Notification> tObservable,
                           final Notification tData) {
            // Check if the notification is for this object,
            // in this case, the item with itemId.
            boolean isRelevantNotification = false;
            try{
                // Find the ID of the cause of the notification.
                String causeItemId = null;
                // A null notification, or one without a URL, is treated as not relevant.
                if(tData != null){
                    causeItemId = tData.getURL();
                }
                if(
                        (causeItemId != null)
                                && (itemId != null)
                                && (endPointType != null)
                        ){
                    // Easy case: check if we can extract the ID from the cause.
                    if(causeItemId.startsWith("/newsfeed")){
                        // In that case this must be of the form /newsfeed/<newsfeedId> and will be used.
                        final String[] split = causeItemId.split("[/]");
                        if(split.length > 2){
                            // The first part would be "/". The second part would be "newsfeed"
                            // Part 3 would be the ID.
                            final String id = split[2];
                            if(
                                    ((endPointType == EndPointType.NEWS_FEED) && (itemId.equals(id)))
                                            || ((endPointType == EndPointType.CHECK_IN) && (itemId.equals(extractCheckInIdFromNewsFeedId(id))))
                                    ){
                                isRelevantNotification = true;
                            }
                        }
                    } else if(causeItemId.startsWith("/checkins")){
                        // In that case this must be of the form /checkins/<checkinId> and will be used.
                        final String[] split = causeItemId.split("[/]");
                        if(split.length > 2){
                            // The first part would be "/". The second part would be "checkins"
                            // Part 3 would be the ID.
                            final String id = split[2];
                            if(
                                    ((endPointType == EndPointType.NEWS_FEED) && (extractCheckInIdFromNewsFeedId(itemId).equals(id)))
                                            || ((endPointType == EndPointType.CHECK_IN) && (itemId.equals(id)))
                                    ){
                                isRelevantNotification = true;
                            }
                        }
                    }
                }
            }
            catch(final Throwable t){
                Log.e(
                        LOG_TAG,
                        "Could not check if notification is for current commentsSubject and likes screen - performing refreshSoundscapes just in case!",
                        t
                );
                // If an exception occurs, refresh just in case.
                isRelevantNotification = true;
            }

            if(isRelevantNotification){
                refresh();
            }
        }
    };

    /**
     * Load commentsSubject to view.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Reloads every time the fragment starts, so coming back to the screen picks up changes
        // made elsewhere.
        refresh();
        // Watches for new notifications and refreshes the list when one concerns this item.
        MyGcmListenerService.addOnNotificationReceivedObserver(notificationsObserver);
    }

    @Override
    public void onStop() {
        // Stop listening for new notifications from other users.
        MyGcmListenerService.deleteOnNotificationReceivedObserver(notificationsObserver);
        super.onStop();
    }

    /**
     * Sends up to four independent requests whose answers may arrive in any order: friends and
     * followers into community, the author only while fromUser is unknown and fromUserId is set,
     * and the likes and comments when itemId is set. It is called from onStart, relevant
     * notifications, posted and deleted comment results, and the author retry.
     */
    private void refresh() {
        //Get user community
        API.getInstance().asyncCallRequest(new FriendsFlatRequest(), communityResponse);
        API.getInstance().asyncCallRequest(new FollowersRequest(), communityResponse);

        if (fromUser == null && !TextUtils.isEmpty(fromUserId)) {
            API.getInstance().asyncCallRequest(new UserRequest(fromUserId), this);
        }
        if (itemId != null) {
            API.getInstance().asyncCallRequest(new CommentsAndLikesRequest(endPointType, itemId), pairOnAPIAsyncResponse);
        } else {
            Log.wtf(LOG_TAG, "ItemId is null! cannot load commentsSubject!");
        }
    }

    /**
     * The author pointer feeds the mention hints and is written to saved state.
     */
    @Override
    public void onAPIRequestSuccess(APIRequest<User> tRequest, User tResponse) {
        fromUser = new UserPointer(tResponse.getId(), tResponse.getName());
    }

    @Override
    public void onAPIRequestFailure(APIRequest<User> tRequest, APIException e) {
        Log.w(LOG_TAG, "Error occurred while attempting to fetch user data from the API", e);
        // The retry reruns the whole refresh, not only the author request.
        Runnable retry = () -> { refresh(); };
        ExceptionHandlerResolver.resolveApiFailure(getActivity(), tRequest, e, retry);
    }

    /**
     * Shows comments from the list it wraps. Each row is a newly inflated CommentViewHolder filled
     * with the comment, the item id and commentDeletingResponse, so deleting a comment reloads the
     * screen; the context must be an Activity because of the cast.
     */
    private class LikesAndCommentsDetailsAdapter extends ArrayAdapter<Comment> {
        public LikesAndCommentsDetailsAdapter(Context context, List<Comment> check_ins) {
            super(context, R.layout.fragment_likes_and_comments_details, check_ins);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder = new CommentViewHolder();
            holder.inflate((Activity)getContext());
            holder.fill(getItem(position), itemId, commentDeletingResponse);
            return holder.getView();
        }

        /**
         * Mention candidates for handlePeople; they come from fragment state, not from the
         * adapter's own list.
         */
        public List<UserPointer> getData(UserPointer fromUser) {
            return attachUserData(fromUser);
        }
    }

    /**
     * Text after the last space: "hello wor" gives "wor", text with no space is returned whole,
     * and a trailing space gives "".
     */
    private String getLastWordFromString(String s){
        int lastSpaceIndex = s.lastIndexOf(" ");
        return s.substring(lastSpaceIndex+1);
    }

    /**
     * Keeps the candidates whose name contains the typed word, ignoring case; for example "AN"
     * matches any name containing "an". Nothing is shown before an adapter exists.
     */
    private void handlePeople(String lastWord) {
        if (likesAndCommentsDetailsAdapter == null){
            return;
        }
        List<UserPointer> data = likesAndCommentsDetailsAdapter.getData(fromUser);
        ArrayList<UserPointer> users = new ArrayList<UserPointer>();
        for (UserPointer u : data){
            if (u.getName().toLowerCase().contains(lastWord.toLowerCase())){
                users.add(u);
            }
        }
        // The hint adapter is cleared before the matches are swapped in; with no matches the hint
        // list is hidden.
        if (!users.isEmpty()){
            ((SmallAvatarListAdapter)hintListView.getAdapter()).clearData();
            ((SmallAvatarListAdapter)hintListView.getAdapter()).swapData(users);
            hintListView.setVisibility(View.VISIBLE);
            hintShadow.setVisibility(View.VISIBLE);
        } else {
            hintListView.setVisibility(View.GONE);
            hintShadow.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first # is removed, so "#run" searches for "run". The list is cleared and shown
     * before the answer arrives; results become hint rows with an empty id and the name prefixed
     * with #, and an empty answer hides the list. Failures go to the shared API failure handler
     * with no retry.
     */
    private void handleHashTags(String lastWord) {
        String tag = lastWord.replaceFirst("#","");
        ((SmallAvatarListAdapter)hintListView.getAdapter()).clearData();
        hintListView.setVisibility(View.VISIBLE);
        hintShadow.setVisibility(View.VISIBLE);
        API.getInstance().asyncCallRequest(new SearchHashTagsRequest(tag), new API.OnAPIAsyncResponse<List<String>>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<List<String>> tRequest, List<String> tResponse) {
                ArrayList<UserPointer> tags = new ArrayList<>();
                for (String name : tResponse){
                    tags.add(new UserPointer("", "#" + name, ""));
                }
                ((SmallAvatarListAdapter)hintListView.getAdapter()).swapData(tags);
                if(tags.isEmpty()){
                    hintListView.setVisibility(View.GONE);
                    hintShadow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAPIRequestFailure(APIRequest<List<String>> tRequest, APIException e) {
                ExceptionHandlerResolver.resolveApiFailure(getActivity(), tRequest, e, null);
                Log.w(LOG_TAG, "Error occurred while retrieving search hashtags from the API", e);
            }
        });
    }

    /**
     * Add comment to view.
     */
    private void addCommentToUI(String comment, List<Tag> tagList) {
        // Appends a local comment with the placeholder id "id", the session's user id or an empty
        // one, the profile name or "Undef user", and the current time. The adapter shares
        // responseCache.second, so notifyDataSetChanged shows the comment; the field is then
        // emptied and the keyboard hidden.
        Session session = SessionController.getDefaultSession();
        if (responseCache == null) {
            return;
        }

        String fromId = session != null ? session.getUserId() : "";
        String fromName = (mUserProfie != null) ? mUserProfie.getName() : "Undef user";
        UserPointer pointer = new UserPointer(fromId, fromName);
        Calendar now = Calendar.getInstance();
        // The placeholder id "id", together with the text, is what the send-failure handler uses
        // to find this comment again.
        Comment commentInstance = new Comment("id", pointer, comment, now.getTimeInMillis(), tagList);
        responseCache.second.add(commentInstance);
        toolbarTextview.setText(responseCache.second.size() + " Comments");
        KeyboardUtils.hideSoftKeyboard(editTextViewHolder.getEditText());
        editTextViewHolder.getEditText().setText("");
        likesAndCommentsDetailsAdapter.notifyDataSetChanged();

    }

    /**
     * Send comment to server
     */
    private void sendCommentToServer(final String comment, final String itemId, final List<Tag> tagList) {
        // The result goes to apiSyncResponseComment, which reloads on success and restores the
        // text on failure.
        NewCommentRequest newCommentRequest = new NewCommentRequest(endPointType,itemId, comment, tagList);
        API.getInstance().asyncCallRequest(newCommentRequest, apiSyncResponseComment);
    }

    /**
     * Refresh comments list on server response
     */
    API.OnAPIAsyncResponse<Comment> apiSyncResponseComment = new API.OnAPIAsyncResponse<Comment>() {
        @Override
        public void onAPIRequestSuccess(APIRequest<Comment> tRequest, Comment tResponse) {
            // Reloading replaces the local placeholder comment with the server's list.
            refresh();
        }

        @Override
        public void onAPIRequestFailure(APIRequest<Comment> tRequest, APIException e) {
            Log.w(LOG_TAG, "Error occurred while fetching commentsSubject from the API", e);
            // The comment could not be sent: put it back into the field and remove it from the list.
            if (!(tRequest instanceof NewCommentRequest)) {
                return;
            }
            NewCommentRequest commentRequest = (NewCommentRequest) tRequest;
            editTextViewHolder.getEditText().setText(commentRequest.getComment());
            KeyboardUtils.showSoftKeyboard(editTextViewHolder.getEditText());

            //remove comment
            Iterator<Comment> commentIterator = responseCache.second.iterator();
            while (commentIterator.hasNext()) {
                Comment comment = commentIterator.next();
                // Removes every placeholder comment with the same text, so two unsent copies of
                // one text both leave the list.
                if (("id".equals(comment.getId())
                        && comment.getComment().equals(commentRequest.getComment()))) {
                    commentIterator.remove();
                }
            }
            likesAndCommentsDetailsAdapter.notifyDataSetChanged();
            // The count is rewritten after removal, using the formatted comments string.
            toolbarTextview.setText(String.format(getString(R.string.number_of_comments), responseCache.second.size()));
        }
    };

    /**
     * Refreshes the list whether deleting a comment succeeded or failed.
     */
    API.OnAPIAsyncResponse<Boolean> commentDeletingResponse = new API.OnAPIAsyncResponse<Boolean>() {
        @Override
        public void onAPIRequestSuccess(APIRequest<Boolean> tRequest, Boolean tResponse) {
            refresh();
        }

        @Override
        public void onAPIRequestFailure(APIRequest<Boolean> tRequest, APIException e) {
            refresh();
        }
    };

    /**
     * Replaces the word being typed with the chosen hint's text and a space, so "hi ma" becomes
     * "hi " plus the hint text and a space. It hides the hints and records a Tag made of that text
     * and a URL taken from the text view's tag, with /user/ put in front when the replaced word
     * didn't start with #. The cursor then moves to the end of the field.
     */
    private View.OnClickListener onHintClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each hint row's view tag must hold its SmallAvatarListAdapter.Holder.
            SmallAvatarListAdapter.Holder holder = ((SmallAvatarListAdapter.Holder)view.getTag());
            //set text from hint.
            EditText editText = editTextViewHolder.getEditText();
            String content = editText.getText().toString();
            String lastWord = getLastWordFromString(content);
            content = content.substring(0, content.length() - lastWord.length());
            content = content + holder.getTextView().getText() + " ";
            editText.setText(content);
            hintListView.setVisibility(View.GONE);
            hintShadow.setVisibility(View.GONE);
            String url = holder.getTextView().getTag().toString();
            // Hashtags keep their name, users get the user URL prefix.
            if (!lastWord.startsWith("#")){
                url = USER_URL_PREFIX + url;
            }
            tagList.add(new Tag(holder.getTextView().getText().toString(), url));
            editText.requestFocus();
            editText.setSelection(editText.length());

        }
    };
}
