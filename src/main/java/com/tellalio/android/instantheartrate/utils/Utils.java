/*
 * Holds screen-metric helpers, dp and pixel conversions, and onboarding navigation. getInstance()
 * copies display density and pixel size into static fields on its first call. The static
 * conversions divide or multiply by that shared density, so it must be set first by getInstance,
 * isMediumSizedScreen or density2pixel(Context, float). Onboarding steps are class names in a
 * list, resolved under a fixed package prefix. The list travels in the "OnBoardingActivities"
 * extra so each step can look up its successor.
 */
package com.tellalio.android.instantheartrate.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.tellalio.android.argus.utils.Log;

import java.util.ArrayList;

public class Utils {
	public static float density;
	public static int width;
	public static int height;
	static Utils instance;

    /**
     * Zero is fully transparent, so the colors run transparent, gray, transparent.
     */
    public static final int[] listDividerColors = new int[]{0, Color.rgb(104, 104, 104), 0};

	/**
	 * Only the first call reads metrics; later calls return the cached instance even for another
	 * context.
	 */
	public static Utils getInstance(Context context) {
		if (instance == null) {
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			density = displayMetrics.density;
			height =  displayMetrics.heightPixels;
			width =  displayMetrics.widthPixels;
			instance = new Utils();
		}
		return instance;
	}

    public static String getVersionName(Context context, Class<?> cls) {
		try {
	        ComponentName comp = new ComponentName(context, cls);
	        PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
	        return pinfo.versionName;
		} catch (Exception e) {
			Log.e("Could not fetch version name", e);
			// Returns "1" whenever the package lookup throws.
			return "1";
		}
	}
    
    public static boolean isSmallSizedScreen(Context context) {
    	DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    	
    	boolean isSmallScreen = true;
    	// Does not refresh density itself. Heights above 595 dp are not small; e.g. 1280 px at
    	// density 2.0 is 640 dp, giving false.
    	if (Utils.convertPixelsToDp(displayMetrics.heightPixels) > 595) {
    		isSmallScreen = false;
    	}
    	
    	return isSmallScreen;
    }
    
    public static boolean isMediumSizedScreen(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Unlike isSmallSizedScreen, refreshes the shared density before converting.
        density = displayMetrics.density;

        boolean isMediumScreen = true;
        // E.g. 1280 px at density 2.0 is 640 dp, not above 641, so it counts as medium.
        if (Utils.convertPixelsToDp(displayMetrics.heightPixels) > 641) {
            isMediumScreen = false;
        }

        return isMediumScreen;
    }

    public static float convertPixelsToDp(int pixels) {
		return pixels / density; 
	}
    
    public static void startOnBoardingActivity(ArrayList<String> list, Context context) {
        // Throws on an empty list; the first name starts the flow.
        String firstActivity = list.get(0);

        try {
            Class<?> activity = Class.forName("com.tellalio.android.argus.heartrate_setup." + firstActivity);
            Intent intent = new Intent(context, activity);
            intent.putExtra("OnBoardingActivities", list);
            context.startActivity(intent);
        } catch (ClassNotFoundException ex) {
            Log.e("startOnBoardingActivity", "Exception : " + ex);
        }
    }

    public static Class<?> handleNextOnBoardingActivity(String name, ArrayList<String> nameList) {
        // Returns null if the name is absent or the class fails to load. For [A, B], A yields B's
        // class and B yields MainActivity. With duplicate names, indexOf uses the first match.
        if (nameList.contains(name)) {

            int index = nameList.indexOf(name);

            if (index < nameList.size() - 1) {
                int nextIndex = index + 1;
                String nextActivity = nameList.get(nextIndex);

                try {
                    return Class.forName("com.tellalio.android.argus.heartrate_setup." + nextActivity);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    return Class.forName("com.tellalio.android.argus.main_menu.MainActivity");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

	public int dp2px(float dp) {
		// Adding 0.5 before truncating rounds positive values to nearest; 3 dp at density 1.5
		// gives 4.5 + 0.5 = 5.
		return (int) (dp * density + 0.5f);
	}
	public int dp2px(int dp) {
		return (int) ((float) dp * density + 0.5f);
	}
    public static int density2pixel(Context context, float density) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Overwrites the shared static density as a side effect.
        Utils.density = displayMetrics.density;
        return (int) (density * Utils.density + 0.5f);
    }

    public static int density2pixel(int density) {
        return (int) (density * Utils.density + 0.5f);
    }

    public static LinearLayout.LayoutParams getParams(Context context, Float l, Float t, Float r, Float b){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The Float arguments are unboxed, so each must be non-null.
        params.setMargins(density2pixel(context, l), density2pixel(context, t), density2pixel(context, r), density2pixel(context, b));
        return params;
    }

}
