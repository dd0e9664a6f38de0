/*
 * Signals an unexpected group view type through an IllegalStateException with a fixed message.
 */
package com.tellalio.android.fitnessbuddy.common

class WrongViewType : IllegalStateException("Wrong group view type")
