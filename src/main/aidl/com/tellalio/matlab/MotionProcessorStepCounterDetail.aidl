package com.tellalio.matlab;

parcelable MotionProcessorStepCounterDetail;
