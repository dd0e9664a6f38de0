/*
 * Maps each sync action to a fixed integer id from 1 to 4 and back, so an action can be kept as a
 * number and restored through fromActionId.
 */
package com.tellalio.android.argus.check_ins.sync;

import com.tellalio.android.argus.utils.Asserts;

public enum SyncAction {
    DELETE(1),
    INSERT(2),
    UPDATE(3),
    FORCE_UPDATE(4);

    private final int mActionId;

    SyncAction(int actionId) {
        mActionId = actionId;
    }

    public static SyncAction fromActionId(int actionId) {
        // If the assertion does not stop an id outside 1 to 4, the switch matches no case and
        // INSERT is returned.
        Asserts.assertTrue("SyncAction id allowed range id <1;4>!", actionId > 0 && actionId < 5);
        switch (actionId)
        {
            case 1:
                return DELETE;
            case 2:
                return INSERT;
            case 3:
                return UPDATE;
            case 4:
                return FORCE_UPDATE;
        }

        return INSERT;
    }

    public int getActionId() {
        return mActionId;
    }
}
