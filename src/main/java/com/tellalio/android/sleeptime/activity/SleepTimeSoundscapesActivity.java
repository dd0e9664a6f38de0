/*
 * Shows the sleep-time soundscape settings screen. It is a ListView whose header holds the
 * start-when-alarm switch and whose footer holds the duration stepper and the volume bar, with the
 * soundscape rows between them. The activity is the SoundscapesView for a
 * SoundscapesPresenterImpl. User actions on the rows, switch, stepper and seek bar are forwarded
 * to the presenter. The presenter pushes state back through showSoundscapes, refreshSoundscapes,
 * setDuration, setVolume and setStartWhenAlarmSet, and onResume and onPause are relayed to it.
 */
package com.tellalio.android.sleeptime.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.instantheartrate.viewwrapper.SoundscapeDataItemWrapper;
import com.tellalio.android.sleeptime.adapter.SoundscapeAdapter;
import com.tellalio.android.sleeptime.presenter.SoundscapesPresenter;
import com.tellalio.android.sleeptime.presenter.SoundscapesPresenterImpl;
import com.tellalio.android.sleeptime.util.OnTouchEventEmitter;
import com.tellalio.android.sleeptime.view.SoundscapesView;

import java.util.List;

public class SleepTimeSoundscapesActivity extends AppCompatActivity implements SoundscapesView {

    protected @BindView(R.id.activity_with_fragment_arrow) CenteredCustomFontView arrow;
    protected @BindView(com.cyvoria.glucosebuddyfree.R.id.listview) ListView mListView;

    private View minus;
    private View plus;
    private TextView duration;
    private SeekBar volume;

    private DialogUtils dialogUtils;
    private View listHeader;
    private View listFooter;
    private SwitchCompat startAlarm;
    private SoundscapeAdapter mSoundscapeAdapter;
    private SoundscapesPresenter presenter;

    private OnTouchEventEmitter plusListener;
    private OnTouchEventEmitter minusListener;

    /**
     * Routes the adapter's row callbacks to the presenter: a row click asks for a preview,
     * onItemChoosen selects the item, and the crown tap goes to the premium path. The presenter
     * field is read only when a callback fires, and rows exist only after the presenter has called
     * showSoundscapes.
     */
    private AdapterListener mAdpaterListener = new AdapterListener() {
        @Override
        public void onItemClick(SoundscapeDataItemWrapper musicItem) {
            presenter.onItemPreviewRequested(musicItem);
        }

        @Override
        public void onItemChoosen(SoundscapeDataItemWrapper musicItem) {
            presenter.onItemSelected(musicItem);
        }

        @Override
        public void onCrownClicked() {
            presenter.onPremiumSelected();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sleeptime_soundscapes);
        ButterKnife.bind(this);

        // setupListView must run first, because it inflates the header and footer and finds minus,
        // plus, duration, startAlarm and volume, which the later setup calls use.
        setupListView();
        setupStartSwitch();
        setupInfoButton();

        dialogUtils = new DialogUtils(this);
        arrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        arrow.setOnClickListener(view -> onBackPressed());

        setupDurationPicker();

        // The presenter is created after the duration and switch listeners are built; this works
        // because those listeners read the presenter field only when they fire.
        presenter = new SoundscapesPresenterImpl(this, this);

        setupVolumePicker();
    }

    private void setupDurationPicker() {

        // duration is kept between 1 and 600
        Runnable plusActionRunnable = () -> {
            // Worked case: text "600" gives min(600, 601) = 600, so the value stops at the top;
            // the text must hold a plain integer or parseInt throws.
            int adjustedValue = Math.min(600, Integer.parseInt(SleepTimeSoundscapesActivity.this.duration.getText().toString()) + 1);
            SleepTimeSoundscapesActivity.this.duration.setText(String.valueOf(adjustedValue));
        };
        Runnable minusActionRunnable = () -> {
            // Worked case: text "1" gives max(1, 0) = 1, so the value cannot drop below one.
            int adjustedValue = Math.max(1, Integer.parseInt(SleepTimeSoundscapesActivity.this.duration.getText().toString()) - 1);
            SleepTimeSoundscapesActivity.this.duration.setText(String.valueOf(adjustedValue));
        };

        // The step runnables change only the displayed text; the presenter learns the value only
        // through finishAction, which parses whatever the text shows when it runs.
        Runnable finishAction = () -> presenter.onDurationChanged(Integer.parseInt(duration.getText().toString()));


        plusListener = new OnTouchEventEmitter(plusActionRunnable, finishAction, this);
        minusListener = new OnTouchEventEmitter(minusActionRunnable, finishAction, this);

        plus.setOnTouchListener(plusListener);
        minus.setOnTouchListener(minusListener);

    }

    private void setupStartSwitch() {
        // isChecked is read inside the click handler, after the switch has already toggled, so the
        // presenter receives the new state.
        startAlarm.setOnClickListener(view -> {
            presenter.onStartWhenAlarmSetChanged(startAlarm.isChecked());
        });
    }

    @Override
    public void onBackPressed() {
        // setResult has to come before super.onBackPressed, which finishes the activity; a result
        // set after finishing would not reach the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    private void setupVolumePicker() {

        TintDrawableHelper helper = new TintDrawableHelper(this);
        helper.setupStatusBarBackgroundFromTheme(this);

        Drawable thumb = helper.getProgressThumbDrawable(null ,
                null,
                null,
                R.drawable.progress_bar_thumb_mask);
        volume.setThumb(thumb);

        Drawable track = helper.getProgressTrackDrawable(null ,
                null,
                null,
                R.drawable.progress_bar_track_mask_background,
                R.drawable.progress_bar_track_mask_foreground);

        volume.setProgressDrawable(track);

        // fromUser is not checked, so progress set through setVolume is passed to onVolumeChanged
        // just as a drag is.
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                presenter.onVolumeChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setupInfoButton() {

        ImageView info = (ImageView) findViewById(R.id.image_button_info);
        info.setOnClickListener(view -> {
            startActivity(new Intent(SleepTimeSoundscapesActivity.this,
                    SoundscapeInfo.class));
        });

    }

    @Override
    public void setStartWhenAlarmSet(boolean checked) {
        startAlarm.setChecked(checked);
    }

    @Override
    public void showOfflineMessage() {
        // The dialog is skipped once ContextUtils reports the activity as finishing.
        if (ContextUtils.isNotFinishing(this)) {
            dialogUtils.showAlertDialog(getString(R.string.message_no_internet_title),
                    getString(R.string.message_no_internet_generic),
                    SleepTimeSoundscapesActivity.this);
        }
    }

    private void setupListView() {

        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflated with no parent, since addHeaderView and addFooterView attach these views to the
        // list.
        listHeader = inflater.inflate(R.layout.st_listview_headerview, null);
        listFooter = inflater.inflate(R.layout.st_listview_footerview, null);

        mListView.addHeaderView(listHeader);
        mListView.addFooterView(listFooter);

        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        minus = listFooter.findViewById(com.cyvoria.glucosebuddyfree.R.id.minus);
        plus = listFooter.findViewById(com.cyvoria.glucosebuddyfree.R.id.plus);
        duration = (TextView) listFooter.findViewById(R.id.duration);

        startAlarm = (SwitchCompat) listHeader.findViewById(R.id.switch_compat);
        volume = (SeekBar) listFooter.findViewById(R.id.settings_volume);

        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the header row. With one header, position 3 maps to adapter
                // item 2, while the header (position 0) and the footer fall outside the adapter
                // range and are ignored.
                int itemPosition = position - mListView.getHeaderViewsCount();
                if (itemPosition < 0 || itemPosition >= mSoundscapeAdapter.getCount()) {
                    return;
                }
                SoundscapeDataItemWrapper musicItem = mSoundscapeAdapter.getItem(itemPosition);
                presenter.onItemSelected(musicItem);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the touch listeners drops the views' references to the two emitters.
        plus.setOnTouchListener(null);
        minus.setOnTouchListener(null);
    }

    @Override
    public void refreshSoundscapes(boolean isPremium) {
        if (ContextUtils.isNotFinishing(this)) {
            // Does nothing until showSoundscapes has built an adapter; after that it updates the
            // premium flag in place and redraws the rows.
            if (mSoundscapeAdapter != null) {
                mSoundscapeAdapter.setPremium(isPremium);
                mSoundscapeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showSoundscapes(List<SoundscapeDataItemWrapper> models, boolean isPremium) {

        // Each call builds a fresh adapter and replaces the previous one, so mSoundscapeAdapter
        // always matches what the list shows.
        SoundscapeAdapter adapter = new SoundscapeAdapter.Builder()
                .setMusicModel(models)
                .setContext(SleepTimeSoundscapesActivity.this)
                .setIsPremium(isPremium)
                .setListener(mAdpaterListener)
                .build();

        this.mSoundscapeAdapter = adapter;

        mListView.setAdapter(adapter);
    }

    @Override
    public void setDuration(int duration) {
        Log.d("DurationLength " + duration);
        this.duration.setText(String.valueOf(duration));
    }

    @Override
    public void setVolume(float volume) {
        // Volume arrives as a fraction: 0.5 becomes progress 50, and the cast drops any remainder,
        // so 0.257 gives 25.
        this.volume.setProgress((int) (volume * 100));
    }

    /**
     * Callbacks through which the soundscape adapter reports row clicks, choices and the crown tap
     * back to this activity.
     */
    public interface AdapterListener {

        void onItemClick(SoundscapeDataItemWrapper musicItem);

        void onItemChoosen(SoundscapeDataItemWrapper musicItem);

        void onCrownClicked();
    }
}
