package com.tellalio.matlab;

parcelable MotionProcessorLocation;
