package com.tellalio.android.movementmonitor.model;

parcelable MovementSteps;
