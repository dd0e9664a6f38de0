/*
 * Base for decorators that fill a DetailedValue view for given units and update it from motion
 * processor step counter details and a check-in. retrievedProfile fetches the user from
 * TestProfileRepositoryImpl and passes it to onUserRetrieved.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.content.Context;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.utils.ErrorHandlingKt;
import com.tellalio.android.argus.view.DetailedValue;
import com.tellalio.matlab.MotionProcessorStepCounterDetail;

public abstract class DetailedViewDecorator {

    public abstract void decorate(Context context, DetailedValue dataViewHolder, UnitsType unitsType);

    protected void retrievedProfile() {
        // The profile arrives asynchronously through onUserRetrieved; a failure goes to the shared
        // error logger and onUserRetrieved is not called.
        TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(userProfile -> {
            onUserRetrieved(userProfile);
        }, it -> {ErrorHandlingKt.getLogOnError().invoke(it);});

    }

    public abstract String getName();

    public abstract void onUserRetrieved(UserProfile userProfile);

    public abstract void onNewMotionProcessorStepCounterDetails(DetailedValue detailedView, double speedMp,MotionProcessorStepCounterDetail[] currentDetail, ICheckIn checkIn);
}
