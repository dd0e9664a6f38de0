package com.tellalio.android.argus.check_ins;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.db.ObjectCursor;

/**
 * A cursor over stored check-ins; its observer is told of changes by check-in.
 */
public interface CheckInsCursor extends ObjectCursor<ICheckIn, ICheckIn> {
}
