package com.tellalio.android.movementmonitor;

parcelable MovementMonitorConfig;
