/*
 * Shows a list of soundscape wrappers as list-view rows and passes row taps on to an
 * AdapterListener. Instances come from the nested Builder, which gathers the list, context,
 * premium flag and listener for the private constructor. Each getView call reuses or inflates a
 * row and fills its image, title and caption. It then picks which controls show from the row
 * position and premium flag, and picks the play, pause or download icon from the item's progress,
 * file and active state.
 */
package com.tellalio.android.sleeptime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.picasso.BitmapBorderTransformation;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.instantheartrate.viewwrapper.SoundscapeDataItemWrapper;
import com.tellalio.android.sleeptime.activity.SleepTimeSoundscapesActivity;
import com.tellalio.android.sleeptime.viewholder.SoundscapeViewHolder;

import java.util.List;

public class SoundscapeAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Read on every getView call, so a change made through setPremium shows on rows bound after
     * it.
     */
    private boolean isPremium;
    /**
     * Icon keys looked up in ArgusIconMap; getView also uses a third key, "download", which has no
     * constant.
     */
    public static final String PLAY = "play";
    public static final String PAUSE = "pause";

    private SleepTimeSoundscapesActivity.AdapterListener listener;
    private List<SoundscapeDataItemWrapper> mSoundscapeMusicModel;

    private SoundscapeAdapter(List<SoundscapeDataItemWrapper> mSoundscapeMusicModel,
                              Context context, boolean isPremium, SleepTimeSoundscapesActivity.AdapterListener listener) {
        this.mSoundscapeMusicModel = mSoundscapeMusicModel;
        this.context = context;
        this.isPremium = isPremium;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return mSoundscapeMusicModel != null ? mSoundscapeMusicModel.size() : 0;
    }

    @Override
    public SoundscapeDataItemWrapper getItem(int position) {
        return mSoundscapeMusicModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so an item's id changes when items before it are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SoundscapeViewHolder holder;
        View rowView = null;
        // Only a fresh row is inflated and bound through ButterKnife; a recycled row finds its
        // holder in the tag set just below.
        if (convertView == null) {
            holder = new SoundscapeViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.st_soundscape_list_row, null);
            ButterKnife.bind(holder, rowView);
            rowView.setTag(holder);
        } else {
            holder = (SoundscapeViewHolder) convertView.getTag();
            rowView = convertView;
        }

        SoundscapeDataItemWrapper music = getItem(position);

        String image = music.item.getImage();
        PicassoImageLoader.getInstance().load(image).transform(new BitmapBorderTransformation(0, 0)).into(holder.musicImg);
        holder.title.setText(music.item.getTitle());
        holder.description.setText(music.item.getCaption());
        // Click listeners are set again on every bind so that a recycled row reports the item now
        // at its position, not the one it last showed.
        holder.preview.setOnClickListener(v -> listener.onItemClick(music));
        holder.premiumCrown.setText(ArgusIconMap.getInstance().get("premium"));

        // The first row always shows its radio button and never the crown, whatever the premium
        // flag; other rows show the radio button for premium users and the crown otherwise.
        if(position == 0) {
            holder.separater1.setVisibility(View.VISIBLE);
            holder.separater.setVisibility(View.GONE);
            holder.radioBtn.setVisibility(View.VISIBLE);
            holder.premiumCrown.setVisibility(View.GONE);
        } else if(isPremium) {
            holder.radioBtn.setVisibility(View.VISIBLE);
            holder.premiumCrown.setVisibility(View.GONE);
        } else {
            holder.separater1.setVisibility(View.GONE);
            holder.separater.setVisibility(View.VISIBLE);
            holder.premiumCrown.setVisibility(View.VISIBLE);
            holder.radioBtn.setVisibility(View.GONE);
        }

        // A progress of -1 means no transfer is under way: the key is download when the file is
        // missing, pause while the item is active, and play otherwise. Any other value shows the
        // bar at that progress with the play icon.
        if(music.progress == -1) {
            String key = music.item.fileExists() ? (music.isActive()) ? PAUSE : PLAY : "download";
            holder.playPauseDownload.setText(ArgusIconMap.getInstance().get(key));
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.playPauseDownload.setText(ArgusIconMap.getInstance().get(PLAY));
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(music.progress);
        }
        holder.radioBtn.setOnClickListener(v -> listener.onItemChoosen(music));
        holder.radioBtn.setChecked(music.isChecked());
        holder.premiumCrown.setOnClickListener(v -> listener.onCrownClicked());

        return rowView;
    }

    public void setPremium(boolean isPremium) {
        this.isPremium = isPremium;
    }

    /**
     * Gathers the constructor arguments one setter at a time, each returning the builder for
     * chaining; any value not set stays null or false when build runs.
     */
    public static class Builder {
        private List<SoundscapeDataItemWrapper> mMusicModel;
        private Context mContext;
        private boolean mIsPremium;
        private SleepTimeSoundscapesActivity.AdapterListener mListener;


        public Builder setMusicModel(List<SoundscapeDataItemWrapper> mMusicModel) {
            this.mMusicModel = mMusicModel;
            return this;
        }

        public Builder setContext(Context mContext) {
            this.mContext = mContext;
            return this;
        }

        public Builder setIsPremium(boolean mIsPremium) {
            this.mIsPremium = mIsPremium;
            return this;
        }

        public Builder setListener(SleepTimeSoundscapesActivity.AdapterListener mListener) {
            this.mListener = mListener;
            return this;
        }

        public SoundscapeAdapter build() {
            return new SoundscapeAdapter(mMusicModel, mContext, mIsPremium, mListener);
        }
    }
}
