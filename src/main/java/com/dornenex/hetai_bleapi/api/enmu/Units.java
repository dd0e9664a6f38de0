package com.dornenex.hetai_bleapi.api.enmu;

import com.dornenex.hetai_bleapi.api.constant.BluetoolUtil;

/** Weight units the scale can show, with the code the scale expects. */
public enum Units {
    UNIT_KG(BluetoolUtil.UNIT_KG),
    UNIT_LB(BluetoolUtil.UNIT_LB);

    private final String code;

    Units(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
