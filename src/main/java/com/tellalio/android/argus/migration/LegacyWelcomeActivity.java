/*
 * Shows the welcome screen, which has two buttons that open AuthenticationActivity without
 * animation. One button selects the login form and the other selects the register form.
 * ButterKnife binds the button fields. The action bar is hidden when there is one.
 */
package com.tellalio.android.argus.migration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.AuthenticationActivity;

public class LegacyWelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Must run after setContentView, because the views it looks up come from that layout. It
        // must also run before the listeners are set, because the button fields are null until
        // then.
        ButterKnife.bind(this);
        haveAccountButton.setOnClickListener(
                view -> AuthenticationActivity.start(this, AuthenticationActivity.Params.SELECT_LOGIN_FORM, AuthenticationActivity.Params.NO_ANIMATION)
        );
        noAccountButton.setOnClickListener(
                view -> AuthenticationActivity.start(this, AuthenticationActivity.Params.SELECT_REGISTER_FORM, AuthenticationActivity.Params.NO_ANIMATION)
        );
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @BindView(R.id.welcome_have_account)
    protected View haveAccountButton;
    @BindView(R.id.welcome_no_account)
    protected View noAccountButton;

    /**
     * Starts the welcome screen from the given context, with no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, LegacyWelcomeActivity.class));
    }
}
