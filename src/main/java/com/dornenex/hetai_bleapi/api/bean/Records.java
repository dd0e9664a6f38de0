package com.dornenex.hetai_bleapi.api.bean;

/**
 * One parsed scale reading. Weight is in kilograms; body composition values stay 0 when the scale
 * did not report them. The timestamp is the time the reading was parsed.
 */
public class Records {
    private final long timestamp;
    private final float rweight;
    private final int impedance;
    private float rbodywater;
    private float rbodyfat;
    private float rvisceralfat;
    private float rmuscle;
    private float rbone;
    private float rbmr;

    public Records(long timestamp, float rweight, int impedance) {
        this.timestamp = timestamp;
        this.rweight = rweight;
        this.impedance = impedance;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getRweight() {
        return rweight;
    }

    public int getImpedance() {
        return impedance;
    }

    public float getRbodywater() {
        return rbodywater;
    }

    public float getRbodyfat() {
        return rbodyfat;
    }

    public float getRvisceralfat() {
        return rvisceralfat;
    }

    public float getRmuscle() {
        return rmuscle;
    }

    public float getRbone() {
        return rbone;
    }

    public float getRbmr() {
        return rbmr;
    }

    public void setRbmr(float rbmr) {
        this.rbmr = rbmr;
    }
}
