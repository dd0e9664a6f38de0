/*
 * Rate-us dialog presenter whose negative button opens a complaint form instead of closing. When
 * built from a cm_rater map it reads the form's title and button texts from two_step_rater then
 * rater2, and hands them to the form together with the map.
 */
package com.tellalio.android.argus.calories.rate;

import android.content.Context;
import android.content.DialogInterface;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.rate.ComplainFormDialogPresenter;
import com.tellalio.android.argus.rate.RateUsDialogPresenter;
import com.tellalio.android.argus.rate.TechnicalSupportPresenter;

import java.util.HashMap;
import java.util.Map;

public class CustomRateUsDialogPresenter extends RateUsDialogPresenter {
    private Map<String, Object> cm_rater;
    private String title;
    private String leftbtn;
    private String rightbtn;

    public CustomRateUsDialogPresenter()
    {
    }

    /**
     * Both nested maps are cast to HashMap, and rater2 must hold text, leftButtonText and
     * rightButtonText because toString is called on each. If either key is missing, the three
     * fields stay null.
     */
    public CustomRateUsDialogPresenter(Map<String, Object> cm_rater){
        this.cm_rater = cm_rater;
        if(cm_rater.containsKey("two_step_rater")){
            Map<String, Object> two_step_rater = (HashMap<String, Object>)cm_rater.get("two_step_rater");
            if(two_step_rater.containsKey("rater2")){
                Map<String, Object> rater2 = (HashMap<String, Object>)two_step_rater.get("rater2");
                title = rater2.get("text").toString();
                leftbtn = rater2.get("leftButtonText").toString();
                rightbtn = rater2.get("rightButtonText").toString();
            }
        }

    }

    @Override
    public String getDialogTitle(Context context) {
        // The dialog's own title always comes from the string resource; the configured title is
        // used only by the complaint form.
        return context.getString(R.string.rate_us_dialog_title_format);
    }

    @Override
    public DialogInterface.OnClickListener getNegativeListener(final TechnicalSupportPresenter.Screen screen) {
        // Without cm_rater, from the no-argument constructor, the form opens with its defaults; in
        // both cases the rate dialog is dismissed afterwards.
        return (dialog, which) -> {
            ComplainFormDialogPresenter presenter = new ComplainFormDialogPresenter();
            if(cm_rater != null)
                presenter.showDialog(screen, title, leftbtn, rightbtn, cm_rater);
            else
                presenter.showDialog(screen );

            dialog.dismiss();
        };
    }
}
