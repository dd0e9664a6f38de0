/*
 * Rate-us presenter whose negative button leads into the complaint flow. If a configuration map is
 * given, the constructor reads the second step's text and button labels from its "two_step_rater"
 * > "rater2" entry. On a negative click it opens a ComplainFormDialogPresenter: the configured
 * rating dialog when a map exists, otherwise the plain complaint alert. It then dismisses itself.
 */
package com.tellalio.android.argus.rate;

import android.content.Context;
import android.content.DialogInterface;

import com.tellalio.android.argus.R;

import java.util.HashMap;
import java.util.Map;

public class CustomRateUsDialogPresenter extends RateUsDialogPresenter {

private Map<String, Object> gbRater;
private String title;
private String leftbtn;
private String rightbtn;

public CustomRateUsDialogPresenter() {
}

/**
 * The map is stored even if it lacks the nested keys, and the negative click then still takes the
 * configured path.
 */
public CustomRateUsDialogPresenter(Map<String, Object> config) {

    gbRater = config;

    if( config!=null)
    {
        if(config.containsKey("two_step_rater"))
        {
            // The nested values are cast to HashMap, so another Map type throws
            // ClassCastException. Once "rater2" exists, its "text", "leftButtonText" and
            // "rightButtonText" keys must all be present, since toString is called on each value.
            HashMap hmap = (HashMap) config.get("two_step_rater");
            if(hmap.containsKey("rater2"))
            {
                HashMap hashmap = (HashMap)hmap.get("rater2");
                title = hashmap.get("text").toString();
                leftbtn = hashmap.get("leftButtonText").toString();
                rightbtn = hashmap.get("rightButtonText").toString();
            }
        }
    }

}

    @Override
    public String getDialogTitle(Context context) {
        return context.getString(R.string.rate_us_dialog_title_format);
    }

    @Override
    public DialogInterface.OnClickListener getNegativeListener(TechnicalSupportPresenter.Screen screen) {
        // A new complaint presenter is made per click. dismiss runs after showDialog, so the next
        // dialog is requested before this one closes.
        return (dialog, which) -> {
            ComplainFormDialogPresenter complainFormDialogPresenter = new ComplainFormDialogPresenter();

            // The choice depends only on whether a map was given. A map without "rater2" still
            // takes this branch, with null title and labels.
            if(gbRater!=null)
            {
                complainFormDialogPresenter.showDialog(screen, title, leftbtn, rightbtn, gbRater);
            }

            else
            {
                complainFormDialogPresenter.showDialog(screen);
            }

            dialog.dismiss();
        };
    }

}
