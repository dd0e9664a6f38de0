/*
 * Lazily creates one shared instance that lowercases the device model name once. It answers model
 * checks from that name, caching each answer in an int where -1 means not yet checked, 1 true and
 * 0 false, so each substring test runs only once.
 */
package com.tellalio.android.instantheartrate.utils;

import android.os.Build;

public class ISuck {
	private static ISuck instance;
	private int inGeneral = -1;
	private int defaultPreviewSize = -1;
	private String model;
	
	public static ISuck get() {
		if (instance == null) {
			instance = new ISuck();
		}
		return instance;
	}
	
	private ISuck() {
		model = Build.MODEL.toLowerCase();
	}
	
	public boolean inGeneral() {
		if (inGeneral == -1) {
			if (model.contains("droid")) {
				inGeneral = 1;
			} else {
				inGeneral = 0;
			}
		}
		return inGeneral == 1;
	}
	
	public boolean needDefaultPreviewSize() {
		if (defaultPreviewSize == -1) {
			if (model.contains("desire hd")) {
				defaultPreviewSize = 1;
			} else {
				defaultPreviewSize = 0;
			}
		}
		return defaultPreviewSize == 1;
	}
}
