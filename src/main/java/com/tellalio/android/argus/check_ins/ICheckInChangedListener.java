package com.tellalio.android.argus.check_ins;

import com.tellalio.android.argus.api.model.ICheckIn;

/**
 * Told by a details section when the user adds, edits or removes one of the shown check-ins.
 */
public interface ICheckInChangedListener {

    void onAddCheckIn(ICheckIn checkIn);

    void onUpdateCheckIn(ICheckIn checkIn);

    void onRemoveCheckIn(ICheckIn checkIn);

    void onInvalidate();
}
