/*
 * Declares an empty public class with no fields or methods.
 */
package com.tellalio.android.argus;

public class DataBindingInfo {
}
