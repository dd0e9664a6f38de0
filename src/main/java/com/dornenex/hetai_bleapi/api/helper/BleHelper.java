package com.dornenex.hetai_bleapi.api.helper;

import com.dornenex.hetai_bleapi.api.bean.Records;
import com.dornenex.hetai_bleapi.api.service.BluetoothLeService;

import java.util.Locale;

/**
 * Builds the messages sent to the scale and parses what it reports. Messages are hex strings.
 * A reading is "cf" + weight (2 bytes, 0.1 kg) + impedance (2 bytes, ohm), or "0306" followed by
 * the same two fields. A weight of 0 means the scale is not settled yet and gives no reading.
 */
public class BleHelper {
    private static final BleHelper INSTANCE = new BleHelper();

    public static BleHelper getInstance() {
        return INSTANCE;
    }

    public Records parseDLScaleMeaage(String data, float height, int sex, int age, int level) {
        return parse(data, 2, height, sex, age);
    }

    public Records parseScaleData(String data, float height, int sex, int age, int level) {
        return parse(data, 4, height, sex, age);
    }

    /** Height is in centimetres; sex is 1 for male. The basal metabolic rate is Mifflin-St Jeor. */
    private static Records parse(String data, int offset, float height, int sex, int age) {
        if (data.length() < offset + 8) {
            return null;
        }
        try {
            float weight = Integer.parseInt(data.substring(offset, offset + 4), 16) / 10f;
            int impedance = Integer.parseInt(data.substring(offset + 4, offset + 8), 16);
            if (weight <= 0) {
                return null;
            }
            Records records = new Records(System.currentTimeMillis(), weight, impedance);
            if (height > 0 && age > 0) {
                records.setRbmr(10 * weight + 6.25f * height - 5 * age + (sex == 1 ? 5 : -161));
            }
            return records;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Scales that take the unit-only message report readings through notifications. */
    public void listenAliScale(BluetoothLeService service) {
        service.enableNotifications();
    }

    public String assemblyAliData(String unit, String group) {
        return "fd" + group + unit;
    }

    public void sendDateToScale(BluetoothLeService service, String data) {
        service.write(data);
    }

    /** "fe", then group, sex, activity level, height (cm), age, each one byte, then the unit. */
    public static String getUserInfo(int group, int sex, int level, int height, int age, String unit) {
        return String.format(Locale.US, "fe%02x%02x%02x%02x%02x", group, sex, level, height & 0xFF, age)
                + unit;
    }
}
