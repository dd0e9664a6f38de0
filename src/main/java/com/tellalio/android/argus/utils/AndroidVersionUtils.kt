/*
 * Checks the running SDK level against Marshmallow and Android 10.
 */
package com.tellalio.android.argus.utils

import android.os.Build

fun isBelowMarshmallow(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.M

fun is10OrAbove(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
