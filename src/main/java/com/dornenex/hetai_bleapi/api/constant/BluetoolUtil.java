package com.dornenex.hetai_bleapi.api.constant;

/** Unit codes sent to the scale in the user-info message. */
public class BluetoolUtil {
    public static final String UNIT_KG = "00";
    public static final String UNIT_LB = "01";
}
