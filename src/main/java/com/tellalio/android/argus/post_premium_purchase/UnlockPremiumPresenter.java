/*
 * Loads the post-purchase screen settings from AZB and pushes them to the view. onCreate starts a
 * single load, and its result goes to presentAzbData. That method fills card one, then card two,
 * then the screen colours, each only when its key is present. onDestroy clears the subscription
 * and drops the view, which ends any further callbacks.
 */
package com.tellalio.android.argus.post_premium_purchase;

import android.graphics.Color;

import com.tellalio.android.argus.SchedulersHelper;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Log;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * responsible for handling communication between the view and model layers.
 */

public class UnlockPremiumPresenter implements UnlockPremiumContract.Presenter {
    private static final String TAG = UnlockPremiumPresenter.class.getSimpleName();

    private UnlockPremiumContract.View view;
    /**
     * Holds the load subscription so onDestroy can cancel it.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();

    public UnlockPremiumPresenter(UnlockPremiumContract.View view) {
        this.view = view;
    }

    @Override
    public void onCreate() {
        loadAzbPostPremiumData();
    }

    @Override
    public void onDestroy() {
        // Clearing first disposes a load that is still running, and nulling the view means no
        // later callback reaches the closed screen.
        disposable.clear();
        this.view = null;
    }

    private void loadAzbPostPremiumData() {
        view.showProgress(true);
        // A null result from getPremiumUnlock ends with completion only, so presentAzbData is
        // never called and nothing is shown. With a result, the following onComplete has no
        // effect, since a Maybe delivers only one terminal signal.
        disposable.add(Maybe.create((MaybeEmitter<HashMap<String, Object>> emitter) -> {
            HashMap<String, Object> unlockPremiumData = AZB.getPremiumUnlock();
            if (unlockPremiumData != null) {
                emitter.onSuccess(unlockPremiumData);
            }
            emitter.onComplete();
        })
                .compose(SchedulersHelper.ioMaybe())
                .subscribe(
                        this::presentAzbData,
                        error -> Log.e(TAG, "Failed to get AZB settings", error)
                ));
    }

    private void presentAzbData(Map<String, Object> data) {
        view.showProgress(false);

        // Each card map must hold cardTitle, cardButtonText, buttonColor and content, and a
        // missing text key throws NullPointerException on toString.
        if (data.containsKey("cardOne")) {
            HashMap<String, Object> dataOne = (HashMap<String, Object>) data.get("cardOne");
            view.showCardOneData(dataOne.get("cardTitle").toString(), dataOne.get("cardButtonText").toString(), dataOne.get("buttonColor").toString());
            view.showCardOneContent((ArrayList<HashMap<String, Object>>) dataOne.get("content"));
        }

        if (data.containsKey("cardTwo")) {
            HashMap<String, Object> dataTwo = (HashMap<String, Object>) data.get("cardTwo");
            view.showCardTwoData(dataTwo.get("cardTitle").toString(), dataTwo.get("cardButtonText").toString(), dataTwo.get("buttonColor").toString());
            view.showCardTwoContent((ArrayList<HashMap<String, Object>>) dataTwo.get("content"));
        }

        if (data.containsKey("background")) {
            parseAZBColor((HashMap<String, Object>) data.get("background"));
        }
    }

    private void parseAZBColor(Map<String, Object> colorValues) {

        // All three colours follow the same pattern. A value containing "#" is parsed as it is;
        // otherwise "#" is prepended, so "FFFFFF" becomes "#FFFFFF". If parsing fails, the
        // matching view colour is set to 0, which is fully transparent, and the error is thrown
        // on, which skips any colours not yet handled.
        if (colorValues.containsKey("backgroundColor")) {
            int color;
            try {
                String backgroundColor = colorValues.get("backgroundColor").toString();
                if (backgroundColor.contains("#")) {
                    color = Color.parseColor(backgroundColor);
                }else {
                    color = Color.parseColor(String.format("#%s",backgroundColor));
                }
            } catch (Throwable e) {
                view.setBackgroundColor(0);
                throw e;
            }
            view.setBackgroundColor(color);
        }

        if (colorValues.containsKey("headerColor")) {
            int color;
            try {
                String headerColor = colorValues.get("headerColor").toString();
                if (headerColor.contains("#")) {
                    color = Color.parseColor(headerColor);
                }else {
                    color = Color.parseColor(String.format("#%s",headerColor));
                }
            } catch (Throwable e) {
                view.setHeaderColor(0);
                throw e;
            }
            view.setHeaderColor(color);
        }

        if (colorValues.containsKey("textColor")) {
            int color;
            try {
                String textColor = colorValues.get("textColor").toString();
                if (textColor.contains("#")) {
                    color = Color.parseColor(textColor);
                }else {
                    color = Color.parseColor(String.format("#%s",textColor));
                }
            } catch (Throwable e) {
                view.setTextColor(0);
                throw e;
            }
            view.setTextColor(color);
        }

    }
}
