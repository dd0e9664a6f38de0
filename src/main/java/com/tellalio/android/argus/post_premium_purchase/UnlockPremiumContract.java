/*
 * Declares the two sides of the unlock premium screen: the view methods the presenter calls to
 * show card text, row lists and colours, and the lifecycle methods the activity calls on the
 * presenter.
 */
package com.tellalio.android.argus.post_premium_purchase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * defined Contract_bs to to manage the communication between the activity and presenter
 */

public interface UnlockPremiumContract {
    /**
     * The three set methods take colours already parsed to ints, while the card data methods still
     * take bgColor as a colour string.
     */
    interface View {
        void showProgress(boolean isActive);
        void showCardOneData(String title,String buttonTitle,String bgColor);
        void showCardTwoData(String title,String buttonTitle,String bgColor);
        void showCardOneContent(ArrayList<HashMap<String, Object>> arrayList);
        void showCardTwoContent(ArrayList<HashMap<String, Object>> arrayList);
        void setBackgroundColor(int parseColor);
        void setHeaderColor(int parseColor);
        void setTextColor(int parseColor);
    }
    interface Presenter {
        void onCreate();
        void onDestroy();
    }
}
