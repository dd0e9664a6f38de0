/*
 * Compound view with a sync button and a hide button that report clicks to one replaceable
 * listener; every constructor inflates its own layout through init.
 */
package com.tellalio.android.argus.migration.resync_widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;

public class ResyncWidget extends FrameLayout {

    public interface SyncWidgetListener {
        /**
         * Default listener, so clicks before one is set, or after it is cleared, do nothing.
         */
        SyncWidgetListener NULL = new SyncWidgetListener() {
            @Override
            public void onSync() {
            }

            @Override
            public void onHide() {
            }
        };

        void onSync();

        void onHide();
    }

    @BindView(R.id.sync_widget_sync_button)
    protected View syncButton;

    @BindView(R.id.sync_widget_hide_button)
    protected View closeButton;

    private ResyncWidget.SyncWidgetListener listener = SyncWidgetListener.NULL;

    public ResyncWidget(@NonNull Context context) {
        super(context);
        init();
    }

    public ResyncWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ResyncWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ResyncWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflated without attaching and then added explicitly, so the layout's root becomes a
        // child of this FrameLayout.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_resync_widget, this, false);
        addView(root);
        // Binding must follow addView, since the buttons are found by id under this widget.
        ButterKnife.bind(this, this);

        // The lambdas read the field at click time, so a listener set later still takes effect.
        syncButton.setOnClickListener(view -> listener.onSync());
        closeButton.setOnClickListener(button -> listener.onHide());
    }

    public void setSyncWidgetListener(SyncWidgetListener listener) {
        // Null resets to the no-op listener, which keeps the click lambdas free of null checks.
        this.listener = listener == null ? SyncWidgetListener.NULL : listener;
    }
}
