/*
 * Lists the states a camera channel can be in, from ERROR to RUNNING.
 */
package com.tellalio.android.heartrate2020

enum class CameraChannelState {
    ERROR,
    OFF,
    PREVIEW_INVALID,
    INITIALIZING_PREVIEW,
    PREVIEW_INITIALIZED,
    STOPPED,
    INITIALIZING_CAMERA,
    CAMERA_INITIALIZED,
    PAUSED,
    RUNNING
}
