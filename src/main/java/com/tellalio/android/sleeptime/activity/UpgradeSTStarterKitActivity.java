/*
 * Shows a full-screen premium upsell for the sleep-time starter kit: a ListView with a header, one
 * row per title string, and a footer holding two choices. Rows pair titles and descriptions from
 * string resources with icon glyph codes by index. Tapping startFree or pressing back opens
 * LastChanceCounterActivity and closes this screen. getPlan opens PremiumPurchaseActivity and logs
 * the choice to Facebook app events and CleverTap.
 */
package com.tellalio.android.sleeptime.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.premium.LastChanceCounterActivity;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.facebook.appevents.AppEventsLogger;

public class UpgradeSTStarterKitActivity extends AppCompatActivity {

    private View listHeader;
    private View listFooter;
    private ListView mListView;
    private TextView startFree;

    private String[] titleImage;
    private String[] descriptionArr;
    private static final int[] images = {
            R.drawable.heart_icon,
            R.drawable.heart_rate,
            R.drawable.stand_up
    };

    /**
     * Resolved once, when the class loads, from the ArgusIconMap singleton; getView indexes this
     * array by row position, so it holds exactly three codes.
     */
    private static final String[] iconCodes = {
            ArgusIconMap.getInstance().get("sleep_icon"),
            ArgusIconMap.getInstance().get("before_bed"),
            ArgusIconMap.getInstance().get("workout")
    };

    private ListStarterAdapter starterAdapter;
    private Button getPlan;

    AppEventsLogger mEventsLogger;
    private CleverTapEventsLogger cleverTapEventsHelper;

    /**
     * Each flag in flags is added to the intent with addFlags, so a call with no flags starts the
     * activity with default flags; context must not be null.
     */
    public static void start(Context context, Integer ...flags) {
        Asserts.assertNotNull("context", context);
        Intent starter = new Intent(context, UpgradeSTStarterKitActivity.class);
        for(Integer flag:flags) {
            starter.addFlags(flag);
        }
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_st_upgradepremium_starterkit);

        mEventsLogger = AppEventsLogger.newLogger(this);
        cleverTapEventsHelper = new CleverTapEventsLogger();

        ColorUtils.setStatusBarColor(this,
                android.graphics.Color.BLACK,
                android.graphics.Color.WHITE);

        titleImage = getResources().getStringArray(R.array.st_title_text);
        descriptionArr = getResources().getStringArray(R.array.st_descreption);

        LayoutInflater inflater = LayoutInflater.from(this);

        listHeader = inflater.inflate(R.layout.st_starterkit_listheader, null);
        listFooter = inflater.inflate(R.layout.st_starterkit_listfooter, null);


        mListView = (ListView) findViewById(com.cyvoria.glucosebuddyfree.R.id.listview);

        mListView.addHeaderView(listHeader);
        mListView.addFooterView(listFooter);

        // The row count comes from the st_title_text array; st_descreption and iconCodes must have
        // at least as many entries, because getView indexes them by the same position.
        starterAdapter = new ListStarterAdapter(this,titleImage,descriptionArr, images);
        mListView.setAdapter(starterAdapter);

        mListView.setDivider(null);

        startFree = (TextView) listFooter.findViewById(com.cyvoria.glucosebuddyfree.R.id.startFree);
        // Skipping the purchase moves on to LastChanceCounterActivity and finishes this screen so
        // it does not stay on the back stack.
        startFree.setOnClickListener( v -> {
            LastChanceCounterActivity.Companion.start(this);
            finish();
        });

        getPlan = (Button) listFooter.findViewById(R.id.getPlan);

        final Drawable drawable = getPlan.getBackground();

        // The button colour is changed only when its background is a GradientDrawable; any other
        // background is left as the layout set it.
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable)drawable).setColor(ContextCompat.getColor(this,R.color.nextbtn));
        }

        // Each tap starts the purchase screen and then logs three events: two to the Facebook
        // logger and one premium-page event to CleverTap.
        getPlan.setOnClickListener( v -> {

            PremiumPurchaseActivity.start(this);

            Bundle params = new Bundle();
            params.putString("screen", "UpgradeStarterKitActivity");
            params.putString("Premium selected", "true");
            params.putString("Selection Screen", "Starter Kit");
            mEventsLogger.logEvent("AA_Application Premium Select", params);

            Bundle bundle = new Bundle();
            bundle.putString("Selection Screen", "Info About Premium");
            mEventsLogger.logEvent("AA_Starter Kit Premium", bundle);

            cleverTapEventsHelper.logPremiumPageEvents("Purchase Initiated",
                    "Starter Kit");

        });
    }

    @Override
    public void onBackPressed() {

        // The default back handling runs first, and then LastChanceCounterActivity is started and
        // finish() is called explicitly.
        super.onBackPressed();
        LastChanceCounterActivity.Companion.start(this);
        finish();
    }

    private class ListStarterAdapter extends BaseAdapter
    {
        Context context;
        String[] titleText;
        String[] descreptionText;
        int[] images;
        LayoutInflater inflater;

        public ListStarterAdapter(Context context,String[] titleText, String[] descArrays, int[] images) {
            this.context = context;
            this.titleText = titleText;
            this.descreptionText = descArrays;
            this.images = images;
        }

        @Override
        public int getCount() {
            return titleText.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than row data, since getView fills rows straight
            // from the arrays.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new holder is filled only when a row is inflated; a recycled convertView brings
            // its own holder from the tag, and the fresh one is discarded.
            ViewHolder holder  = new ViewHolder();
            if (convertView == null) {
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.st_upgrade_list_row, null);
                holder.iconCode = (CenteredCustomFontView) convertView.findViewById(com.tellalio.android.argus.R.id.icon_code);
                holder.title = (TextView) convertView.findViewById(R.id.text_title);
                holder.descreption = (TextView) convertView.findViewById(R.id.text_descreption);

                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();

            }

            holder.iconCode.setText(iconCodes[position]);
            holder.title.setText(titleText[position]);
            holder.descreption.setText(descreptionText[position]);

            return convertView;
        }

        class ViewHolder{
            CenteredCustomFontView iconCode;
            TextView  title;
            TextView  descreption;
        }
    }

    @Override
    protected void onResume() {
        // Applied before super.onResume on every resume, so the fullscreen flag is set again each
        // time the screen returns to the foreground.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        super.onResume();
    }
}
