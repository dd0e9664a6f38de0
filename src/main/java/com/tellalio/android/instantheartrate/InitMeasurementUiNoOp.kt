/*
 * A function object that does nothing when it is called.
 */
package com.tellalio.android.instantheartrate

private object InitMeasurementUiNoOp : () -> Unit {
    override fun invoke() {

    }
}
