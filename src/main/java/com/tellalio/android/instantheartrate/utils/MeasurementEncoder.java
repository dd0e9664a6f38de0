/*
 * Collects raw readings in memory and turns them into one little-endian byte array, returned as
 * Base64 without line wraps. The first add() fixes an 8-byte start time. Each reading becomes a
 * 9-byte record holding its type, its time offset from that start and its value. Two separate
 * shared instances are kept, and reset() replaces both with empty encoders.
 */
package com.tellalio.android.instantheartrate.utils;

import android.util.Base64;

import com.tellalio.android.argus.utils.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Utility class for encoding HRM raw measurements into buffer and encoding them
 * as Base64 string.
 * 
 * Format is START_TIME DATA_CHUNK, DATA_CHUNK, DATA_CHUNK, ...
 */
public class MeasurementEncoder {
	private final static String LOG_TAG = "MeasurementEncoder";

	private static MeasurementEncoder encoder;
	private static MeasurementEncoder encoder_legacy;
	private byte[] start = new byte[8];
	private ArrayList<byte[]> readings = new ArrayList<byte[]>(100000);
	private ByteBuffer startBuffer = ByteBuffer.allocate(8);
	private ByteBuffer dataBuffer = ByteBuffer.allocate(4 + 4 + 1);
	private long startTime;
	private int timeDiff;

	public static final byte TYPE_RAW = 0;

	private MeasurementEncoder() {
		startBuffer.order(ByteOrder.LITTLE_ENDIAN);
		dataBuffer.order(ByteOrder.LITTLE_ENDIAN);
		startTime = 0;
	}

	public static MeasurementEncoder instance() {
		if (encoder == null) {
			encoder = new MeasurementEncoder();
		}
		return encoder;
	}
	
	public static MeasurementEncoder secondInstance() {
		if (encoder_legacy == null) {
			encoder_legacy = new MeasurementEncoder();
		}
		return encoder_legacy;
	}

	public void add(byte type, int val, long time) {
		if (readings.size() == 0) {
			// Only the first reading writes the header; startBuffer's backing array becomes start,
			// so the two share storage.
			startBuffer.putLong(time);
			start = startBuffer.array();
			startTime = time;
		}

		// Offset is cast to int; e.g. start 1000 and time 1250 store 250.
		timeDiff = (int) (time - startTime);

		// Record layout: type at byte 0, offset at bytes 1-4, value at bytes 5-8.
		dataBuffer.put(type);
		dataBuffer.putInt(timeDiff);
		dataBuffer.putInt(val);

		// Cloned because dataBuffer's one backing array is reused and cleared for every reading.
		readings.add(dataBuffer.array().clone());

		dataBuffer.clear();
		startBuffer.clear();
	}

	public static void reset() {
		Log.i(LOG_TAG, "reset()");
		encoder = new MeasurementEncoder();
		encoder_legacy = new MeasurementEncoder();
	}

	public String getDataAsBase64() {
		// 8-byte header plus 9 bytes per record, so 3 readings need 35 bytes.
		byte[] buffer = new byte[8 + (readings.size() * 9)];

		System.arraycopy(start, 0, buffer, 0, start.length);

		for (int j = 0; j < readings.size(); j++) {
			byte[] r = readings.get(j);
			for (int k = 0; k < r.length; k++) {
				buffer[start.length + (j * 9) + k] = r[k];
			}
		}

		try {
			return Base64.encodeToString(buffer, Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(LOG_TAG, "could not encode to base64", e);
			return "";
		}
	}
}
