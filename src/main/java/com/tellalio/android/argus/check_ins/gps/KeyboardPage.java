/*
 * A fragment that shows one page of the GPS tile keyboard in a grid. Its page comes from the
 * ARGUMENT_FRAGMENT_INDEX argument. Once the user profile loads, it takes that page's tile list
 * from the GpsTagElementFactory singleton and binds the list through an inner adapter. Taps go to
 * the hosting CustomizeGpsScreensActivity, either to switch keyboard page or to report the chosen
 * tile, and selectTag and clearSelection let outside code change which tiles show as selected.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.framework.DisposableFragment;
import com.tellalio.android.argus.view.ArrayAdapter;
import com.tellalio.android.argus.view.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

public class KeyboardPage extends DisposableFragment implements UserProfileRetriever.UserRetrieveListener {

    /**
     * The key for the 0-based page position read from the arguments; a missing value means the
     * first page.
     */
    public static final String ARGUMENT_FRAGMENT_INDEX  ="KeyboardPage";

    private ExpandableHeightGridView root;
    private KeyboardAdapter mKeyboardAdapter;

    /**
     * The same list object the factory holds, so selection flags set here stay on the shared
     * elements.
     */
    private ArrayList<GpsTextViewHolderElement> mGpsTextViewHolderElements;

    @Override
    public void onCreate(Bundle arg) {
        super.onCreate(arg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle arg) {
        root = (ExpandableHeightGridView) inflater.inflate(R.layout.fragment_keyboard_page, parent, false);


        // The profile loads asynchronously; the result is handed to disposeOnDetach, and
        // onRetrieved builds the adapter once the profile arrives.
        UserProfileRetriever retriever = new UserProfileRetriever();
        retriever.setRetrieveListener(this);
        disposeOnDetach(retriever.retrieveCurrentProfile());


        return root;
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // Skips the work if the profile arrives after the fragment has detached or while its
        // activity is finishing.
        if ( ContextUtils.isDetachedOrAttachedToFinishing(this) ) return;

        int updatePos =  getArguments().getInt(ARGUMENT_FRAGMENT_INDEX,0);
        // The profile's units only affect the labels if this is the factory's first use.
        mGpsTextViewHolderElements = GpsTagElementFactory.getInstance( userProfile.getUnitsOrDefault() ).getFragmentDataByPosition(updatePos);
        mKeyboardAdapter = new KeyboardAdapter( getActivity(), mGpsTextViewHolderElements );
        root.setAdapter(mKeyboardAdapter);
    }

    /**
     * This can run before the profile arrives: the list is then loaded directly with the given
     * units, and the adapter, still null, is not notified. Matching tiles are set selected without
     * clearing the others, so a single selection needs clearSelection first.
     */
    public void selectTag(String tagIndex, UnitsType units)
    {
        if ( mGpsTextViewHolderElements == null )
        {
            int updatePos =  getArguments().getInt(ARGUMENT_FRAGMENT_INDEX, 0);
            mGpsTextViewHolderElements = GpsTagElementFactory.getInstance(units).getFragmentDataByPosition(updatePos);
        }

        if ( mGpsTextViewHolderElements != null )
        {
            for ( GpsTextViewHolderElement element : mGpsTextViewHolderElements )
            {
                if ( element.getId().equals(tagIndex) )
                {
                    element.setSelected(true);
                }
            }
            if ( mKeyboardAdapter != null )
            {
                mKeyboardAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Unselects every tile on this page, pager buttons included, and redraws once the adapter
     * exists.
     */
    public void clearSelection(UnitsType units)
    {
        if ( mGpsTextViewHolderElements == null )
        {
            int updatePos =  getArguments().getInt(ARGUMENT_FRAGMENT_INDEX, 0);
            mGpsTextViewHolderElements = GpsTagElementFactory.getInstance(units).getFragmentDataByPosition(updatePos);
        }


        if ( mGpsTextViewHolderElements == null ) return;

        for ( GpsTextViewHolderElement element : mGpsTextViewHolderElements )
        {
            element.setSelected(false);
        }

        if ( mKeyboardAdapter != null )
        {
            mKeyboardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each listener is tied to one element and is rebuilt on each getView, so it always matches
     * the tile a recycled view currently shows.
     */
    public class OnGpsKeyboardTileClickListener implements View.OnClickListener {

        private GpsTextViewHolderElement tag;

        public OnGpsKeyboardTileClickListener(GpsTextViewHolderElement tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();
            // Taps on disabled tiles, and taps under any host other than
            // CustomizeGpsScreensActivity, do nothing.
            if ( ContextUtils.isNotFinishing(activity) && activity instanceof CustomizeGpsScreensActivity && tag.isEnabled() )
            {
                CustomizeGpsScreensActivity gpsActivity = ((CustomizeGpsScreensActivity) activity);

                // "arrow-forward" moves to page 1 and "arrow-back" to page 0, the same positions
                // that getFragmentDataByPosition uses.
                if ( tag.getId().equals("arrow-forward") )
                {
                    gpsActivity.setCurrentKeyboardPageTo(1);
                }
                else if ( tag.getId().equals("arrow-back") )
                {
                    gpsActivity.setCurrentKeyboardPageTo(0);
                }
                else
                {
                    gpsActivity.userSelected(tag);
                }
            }
        }
    }

    private class KeyboardAdapter extends ArrayAdapter<GpsTextViewHolderElement> {

        private static final int LAYOUT_ID = R.layout.fragment_gps_custom_keyboard_element;

        public KeyboardAdapter(Context context, List<GpsTextViewHolderElement> objects) {
            super(context, LAYOUT_ID, objects);
        }

        /**
         * Inflates only when no recycled view is given, and stores a GpgViewHolder in the new
         * view's tag so later binds reuse its looked-up child views.
         */
        private View getConvertView(View convertView, ViewGroup parent)
        {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(LAYOUT_ID, parent, false);
                convertView.setTag(new GpgViewHolder(convertView));
            }

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            GpsTextViewHolderElement element = getItem(position);
            convertView = getConvertView(convertView, parent);

            GpgViewHolder viewHolder = (GpgViewHolder) convertView.getTag();
            viewHolder.fill(element);
            viewHolder.attachOnClickListener( new OnGpsKeyboardTileClickListener(element) );

            return convertView;
        }

        /**
         * Every cell reports enabled to the grid; disabled tiles are styled by GpgViewHolder.fill
         * and ignored by the click listener instead.
         */
        @Override
        public boolean isEnabled(int position) {
            return true;
        }

    }
}
