/*
 * Screen shown to an invited user. It binds a close glyph and a get-premium view with ButterKnife,
 * sends taps on either to UserInvitedPresenter.onPageClosed, and tells the presenter when it is
 * destroyed.
 */
package com.tellalio.android.argus.referrals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class UserInvitedActivity extends BaseCommonActivity implements UserInvitedContract.View {

    @BindView(R.id.cross)
    protected CenteredCustomFontView cross;
    @BindView(R.id.getPremiumView)
    protected View getPremiumView;

    private UserInvitedContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_invited);
        // Must follow setContentView, since binding looks up cross and getPremiumView in the
        // inflated layout.
        ButterKnife.bind(this);

        cross.setText(ArgusIconMap.getInstance().get("close"));
        presenter = new UserInvitedPresenter(this, this);
        // The close icon and the premium view both end the page the same way.
        cross.setOnClickListener(view -> presenter.onPageClosed());
        getPremiumView.setOnClickListener(v -> presenter.onPageClosed());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    public static void start(Context context){
        Intent starter = new Intent(context, UserInvitedActivity.class);
        // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK clears the existing
        // task so this screen becomes its root.
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(starter);
    }
}
