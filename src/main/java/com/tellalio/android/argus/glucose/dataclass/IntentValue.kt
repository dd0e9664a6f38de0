/*
 * Serializable set of selections: types, subtypes, tags, a date kept as a string, and the chosen
 * check-in SubTypes. Being Serializable lets it travel as an Intent extra.
 */
package com.tellalio.android.argus.glucose.dataclass

import java.io.Serializable
import java.util.ArrayList

data class IntentValue (var type: ArrayList<String>,
                        var subType:ArrayList<String>,
                        var tags:ArrayList<String>,
                        var selectedDate:String,
                        var selectedCheckInSubTypes:ArrayList<SubTypes>): Serializable
