/*
 * Declares one method whose body is empty, so calling it has no effect.
 */
package com.tellalio.android.heartrate2020

class Test {
    fun test() {
    }
}
