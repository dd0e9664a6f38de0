/*
 * Lets the user pick a reminder sound from a fixed list, plays a preview of it from the app's
 * bundled assets, and writes the pick into the shared GBNotifications object. The caller must pass
 * that object through setDataLog before the view is built, because onCreateView reads its
 * notification_sound to check the current row. The item click, the Done button and onDestroyView
 * share one MediaPlayer field, and each stops and releases the previous player, so only one
 * preview plays at a time.
 */
package com.cyvoria.glucosebuddyfree.reminders;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.UI.BaseFragment;
import com.cyvoria.glucosebuddyfree.common.selectAdapter;
import com.cyvoria.glucosebuddyfree.data.gb.GBNotifications;
import com.cyvoria.glucosebuddyfree.global.Globals;

import java.util.ArrayList;

public class GB_SoundFragment extends BaseFragment {

	ListView mainMenu=null;
    GBNotifications dataLog=null;
    /**
     * Preview player. It is null until the first row is clicked, and null again after Done or
     * onDestroyView releases it.
     */
    MediaPlayer mp;

    public GBNotifications getDataLog() {
        return dataLog;
    }

    public void setDataLog(GBNotifications dataLog) {
        this.dataLog = dataLog;
    }


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout base = (LinearLayout)super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.cell_sound,null);
		LinearLayout content = (LinearLayout)base.findViewById(R.id.content);
		content.addView(view);


		setTitle("Sound");
		
		// The list is static and shared by every instance, so it is filled only once. Each name is
		// both an asset file name and the value stored in notification_sound.
		if (arrayValues.size() < 1) {
			arrayValues.add("None");
            arrayValues.add("Alarm Clock 1");
            arrayValues.add("Alarm Clock 2");
			arrayValues.add("Alarm Clock 3");
			arrayValues.add("Chime Big Ben");
			arrayValues.add("Drum Roll");
			arrayValues.add("Guitar");
			arrayValues.add("Hello Baby");
			arrayValues.add("Jungle");
			arrayValues.add("Ocean Waves");
		}//if
		
		//Setup table views
        mainMenu = (ListView) view.findViewById(R.id.selectmode);
		mainMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View itemView, int position, long id) {

                // The previous player is released before a new one is created, so an earlier
                // preview cannot keep playing over the new one.
                if (mp != null) {
                    if (mp.isPlaying())
                        mp.stop();
                    mp.release();
                }

                mp= new MediaPlayer();
                try {
                    // Each name maps to an asset path. For example, "Guitar" opens
                    // notificationsound/Guitar.mp3.
                    AssetFileDescriptor descriptor = getParent().getAssets().openFd("notificationsound/" + arrayValues.get(position) +".mp3");
                    mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    descriptor.close();
                    mp.prepare();
                    mp.start();
                } catch (Exception e) {
                    //Do nothing
                }

                // This runs after the try block, so the choice is stored even when the asset
                // cannot be opened or played.
                dataLog.notification_sound  = arrayValues.get(position);
			}//onItemClick
		});

		mainMenu.setAdapter(new selectAdapter(getParent(), arrayValues));
		// Checks the row that matches the stored sound. indexOf compares strings by equality, so
		// the stored value must match a list entry exactly.
		mainMenu.setItemChecked(arrayValues.indexOf(dataLog.notification_sound), true);
		
		//Setup bar buttons
		Button add = (Button)inflater.inflate(R.layout.bar_button, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Globals.getInstance().convertToPixels(32, getParent()));
		params.setMargins(5, 0, Globals.getInstance().convertToPixels(5, getParent()), 0);
		add.setLayoutParams(params);
		add.setText("Done");
		add.setBackgroundResource(R.drawable.ic_button_gradient_blue);
		navigationBar.getRightItem().addView(add);
		
		//Set event
		add.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {

                    //close mp
                    if (mp != null) {
                        if (mp.isPlaying())
                            mp.stop();
                        mp.release();
                        // Setting the field to null makes onDestroyView skip a second release of
                        // the same player.
                        mp = null;
                    }

                    getParent().Pop();
			}//onClick
		});//onClick

		return base;
	}//onCreateView

    @Override
    public void onDestroyView() {
        if (mp != null) {
            if (mp.isPlaying())
                mp.stop();
            mp.release();
            mp = null;
        }
        // The player is released before the base class tears down the view, whether the user left
        // through Done or some other way.
        super.onDestroyView();
    }


    //Static sound names
    private static final ArrayList<String> arrayValues = new ArrayList<String>();

}//class
