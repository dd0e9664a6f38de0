package com.tellalio.android.argus.api.model;

parcelable CheckInSocialDataBundle;
