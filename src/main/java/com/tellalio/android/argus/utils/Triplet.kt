package com.tellalio.android.argus.utils

/**
 * Three values carried together, for example in one Message.obj.
 */
data class Triplet<A, B, C>(val first: A, val second: B, val third: C)
