/*
 * Shows a post-purchase screen with two cards, each holding a title, a list of feature rows and a
 * button. onCreate binds the views, creates the presenter and starts it. The presenter then calls
 * back through the contract methods to fill in the card titles, button text and colours, the row
 * lists and the screen colours. Each button logs an event, restarts the main screen at a chosen
 * tab and closes this screen. PremiumDataAdapter turns each row map into one list row with a
 * coloured font icon, a title and a description.
 */
package com.tellalio.android.argus.post_premium_purchase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.events.FBLogEventsHelper;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.utils.IntentConstants;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.util.ArrayList;
import java.util.HashMap;

public class UnlockPremiumActivity extends BaseCommonActivity implements UnlockPremiumContract.View {

    /**
     * Tab indexes handed to the main screen by onClickEvent: the HR button opens tab 1 and the
     * meal plan button opens tab 2.
     */
    private static int TAKE_TO_HR = 1;
    private static int ENROLL_MEAL_PLAN = 2;
    /**
     * Intent extra keys: the model map passed to start goes under UNLOCK_PREMIUM, and SHOW_OVERLAY
     * is always sent to the main screen as false.
     */
    private static final String UNLOCK_PREMIUM = "UnlockPremium";
    private static final String SHOW_OVERLAY = "ShowOverlay";

    private FBLogEventsHelper FBLogEventsHelper;
    private UnlockPremiumPresenter presenter;

    @BindView(R.id.listView)
    protected ListView listView;
    @BindView(R.id.listViewCardTwo)
    protected ListView listViewCardTwo;
    @BindView(R.id.takemeToHR)
    protected TextView takemeToHR;
    @BindView(R.id.enrollMealPlan)
    protected TextView enrollMealPlan;
    @BindView(R.id.cardOneTitle)
    protected TextView mCardOneTitle;
    @BindView(R.id.cardTwoTitle)
    protected TextView mCardTwoTitle;
    @BindView(com.cyvoria.glucosebuddyfree.R.id.premiumText)
    protected TextView premiumText;
    @BindView(R.id.takemeToHRView)
    protected LinearLayout takemeToHRView;
    @BindView(R.id.enrollMealPlanView)
    protected LinearLayout enrollMealPlanView;
    @BindView(R.id.crownIcon)
    protected CenteredCustomFontView crownIcon;
    @BindView(R.id.tellalioIcon)
    protected CenteredCustomFontView tellalioIcon;
    @BindView(R.id.cardOneView)
    protected LinearLayout cardOneView;
    @BindView(R.id.cardTwoView)
    protected LinearLayout cardTwoView;
    @BindView(R.id.headerView)
    protected RelativeLayout headerView;
    @BindView(com.cyvoria.glucosebuddyfree.R.id.mainView)
    protected RelativeLayout mainView;

    /**
     * HashMap is Serializable, so the map travels as a serializable extra and needs serializable
     * values for the launch to succeed.
     */
    public static void start(Context c, HashMap<String, Object> unlockPremiumModel) {
        Intent intent = new Intent(c, UnlockPremiumActivity.class);
        intent.putExtra(UNLOCK_PREMIUM, unlockPremiumModel);
        c.startActivity(intent);
    }

    public static void start(Context c) {
        c.startActivity(new Intent(c, UnlockPremiumActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_premium_features);
        // Binding has to happen before the presenter starts, because the presenter's callbacks
        // write to these fields and would otherwise find them null.
        ButterKnife.bind(this);
        FBLogEventsHelper = new FBLogEventsHelper(this);

        // The presenter keeps this activity as its view until onDestroy, and its onCreate starts
        // loading the card data.
        presenter = new UnlockPremiumPresenter(this);
        presenter.onCreate();

        UiUtils.changeDrawableBackground(cardOneView, this, R.color.white);
        UiUtils.changeDrawableBackground(cardTwoView, this, R.color.white);
        tellalioIcon.setText(ArgusIconMap.getInstance().get("tellalio_icon"));
        crownIcon.setText(ArgusIconMap.getInstance().get("premium"));
        premiumText.setText(R.string.premium);

        // The listeners sit on the layouts that hold the button text, so a tap anywhere on those
        // layouts counts as a button press.
        takemeToHRView.setOnClickListener((View v) -> {
            FBLogEventsHelper.logEvent("AA_Post_Premium_Tutorial_Insights");
            onClickEvent(TAKE_TO_HR);
        });
        enrollMealPlanView.setOnClickListener((View v) -> {
            FBLogEventsHelper.logEvent("AA_Post_Premium_Tutorial_Meal_Plans");
            onClickEvent(ENROLL_MEAL_PLAN);
        });

    }

    @Override
    protected void onDestroy() {
        // The presenter is stopped first so it clears any pending load and drops its reference to
        // this activity, and no callback lands on a destroyed screen.
        presenter.onDestroy();
        super.onDestroy();
    }

    /**
     * Opens the main screen at the tab given by tabIndex. CLEAR_TASK together with NEW_TASK
     * replaces the whole task with a fresh main screen. finish then closes this screen, so
     * pressing back does not return here.
     */
    private void onClickEvent(int tabIndex) {
        Intent _intent = new Intent(this, MainActivity.class);
        _intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        _intent.putExtra(SHOW_OVERLAY, false);
        _intent.putExtra(IntentConstants.VIEW_PAGER_CURRENT_ITEM, tabIndex);
        startActivity(_intent);
        finish();
    }

    /**
     * Left empty: the presenter calls it with true before loading and with false once data
     * arrives, but nothing on screen changes.
     */
    @Override
    public void showProgress(boolean isActive) {
    }

    /**
     * bgColor goes straight to Color.parseColor, so it must already be a complete form such as
     * "#FF8800". Unlike the row and screen colours, no "#" is added here, and a bad value throws
     * IllegalArgumentException.
     */
    @Override
    public void showCardOneData(String title, String buttonText, String bgColor) {
        mCardOneTitle.setText(title);
        takemeToHR.setText(buttonText);
        Globals.changeDrawableBackgroundFromAZB(takemeToHRView, Color.parseColor(bgColor));
    }

    @Override
    public void showCardTwoData(String title, String buttonText, String bgColor) {
        mCardTwoTitle.setText(title);
        enrollMealPlan.setText(buttonText);
        Globals.changeDrawableBackgroundFromAZB(enrollMealPlanView, Color.parseColor(bgColor));
    }

    /**
     * Each call builds a new adapter over the given list and replaces any rows shown before. A
     * null list gives an empty list view because getCount returns 0.
     */
    @Override
    public void showCardOneContent(ArrayList<HashMap<String, Object>> arrayList) {
        UnlockPremiumActivity.PremiumDataAdapter adapter = new UnlockPremiumActivity.PremiumDataAdapter(this, arrayList);
        listView.setAdapter(adapter);
    }

    @Override
    public void showCardTwoContent(ArrayList<HashMap<String, Object>> arrayList) {
        UnlockPremiumActivity.PremiumDataAdapter adapter = new UnlockPremiumActivity.PremiumDataAdapter(this, arrayList);
        listViewCardTwo.setAdapter(adapter);
    }

    @Override
    public void setBackgroundColor(int parseColor) {
        mainView.setBackgroundColor(parseColor);
    }

    @Override
    public void setHeaderColor(int parseColor) {
        headerView.setBackgroundColor(parseColor);
    }

    /**
     * One colour is applied to the text of both card buttons.
     */
    @Override
    public void setTextColor(int parseColor) {
        takemeToHR.setTextColor(parseColor);
        enrollMealPlan.setTextColor(parseColor);
    }

    /**
     * Adapter over a list of row maps. Each map must hold iconFont, iconColor, title and
     * description, since getView calls toString on each value and a missing key throws
     * NullPointerException.
     */
    protected static class PremiumDataAdapter extends BaseAdapter {
        Context context;
        ArrayList<HashMap<String, Object>> contentValues;
        LayoutInflater inflater;

        static class ViewHolder {
            @BindView(R.id.icon_code)
            public CenteredCustomFontView iconCode;
            @BindView(R.id.text_title)
            public TextView title;
            @BindView(R.id.text_descreption)
            public TextView descreption;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }


        public PremiumDataAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
            /********** Take passed values **********/
            this.context = context;
            this.contentValues = data;
        }

        /**
         * A null list and an empty list both give a count of 0.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (contentValues != null &&
                    contentValues.size() > 0) {
                count = contentValues.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            UnlockPremiumActivity.PremiumDataAdapter.ViewHolder holder;

            // Rows are recycled. A new row is inflated, and its holder stored as the view tag,
            // only when no old view is offered; otherwise the stored holder is reused. Because of
            // that, every field below must be set again for each position.
            if (convertView == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.ihr_upgrade_list_row, null);

                holder = new UnlockPremiumActivity.PremiumDataAdapter.ViewHolder(convertView);
                convertView.setTag(holder);

            } else {
                holder = (UnlockPremiumActivity.PremiumDataAdapter.ViewHolder) convertView.getTag();
            }

            // This builds escape text, not the character itself: an iconFont of "abcd" gives the
            // six-character text backslash, u, a, b, c, d, which getAZBIcon turns into the single
            // char shown.
            String iconFont = "\\u" + contentValues.get(position).get("iconFont").toString();
            char fontIcon = ArgusIconMap.getInstance().getAZBIcon(iconFont);
            holder.iconCode.setText("" + fontIcon);
            // Colours may come with or without "#": "#3366CC" is parsed as it is, while "3366CC"
            // is first prefixed to "#3366CC". Any value Color.parseColor rejects throws.
            if (contentValues.get(position).get("iconColor").toString().contains("#")) {
                holder.iconCode.setTextColor(Color.parseColor(contentValues.get(position).get("iconColor").toString()));
            }else {
                int color = Color.parseColor(String.format("#%s",contentValues.get(position).get("iconColor").toString()));
                holder.iconCode.setTextColor(color);
            }
            // Fonts and text colours are set again on every bind because recycled rows keep
            // whatever was set on them before.
            holder.title.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Raleway-Medium.ttf"));
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.ppp_light_bluish_color));
            holder.descreption.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Raleway-Medium.ttf"));
            holder.descreption.setTextColor(ContextCompat.getColor(context, R.color.ppp_light_gray_color));
            holder.title.setText(contentValues.get(position).get("title").toString());
            holder.descreption.setText(contentValues.get(position).get("description").toString());

            return convertView;
        }
    }
}
