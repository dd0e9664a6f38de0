/*
 * Holds a list of DataModel entries plus two button-setting maps, filled from JSON by Jackson or
 * rebuilt from a parcel. The parcel layout is the data list, then buttonConfig, then
 * referralButtonConfig; the constructor and writeToParcel must keep that order.
 */
package com.tellalio.android.argus.utils.azb_models

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

class DiabetesPlanData : Parcelable {

    @JsonProperty("data")
    var data: List<DataModel>? = null

    @JsonProperty("buttonConfig")
    var buttonConfig: HashMap<String, Any>? = null
    var referralButtonConfig: HashMap<String, Any>? = null

    constructor() {
        // data starts as an empty list, not null.
        data = ArrayList()
    }

    constructor(`in`: Parcel) {
        data = ArrayList()
        data = `in`.createTypedArrayList(DataModel.CREATOR)
        // The class loader lets values of app classes inside the map be unparceled; the cast is
        // unchecked.
        buttonConfig = `in`.readHashMap(DiabetesPlanData::class.java.classLoader) as HashMap<String, Any>?
        referralButtonConfig = `in`.readHashMap(DiabetesPlanData::class.java.classLoader) as HashMap<String, Any>?
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeTypedList stores each DataModel through its own writeToParcel, so DataModel's
        // layout is nested inside this one.
        dest.writeTypedList(data)
        // A null map is written as a marker and read back as null.
        dest.writeMap(buttonConfig)
        dest.writeMap(referralButtonConfig)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<DiabetesPlanData> = object : Parcelable.Creator<DiabetesPlanData> {
            override fun createFromParcel(`in`: Parcel): DiabetesPlanData {
                return DiabetesPlanData(`in`)
            }

            override fun newArray(size: Int): Array<DiabetesPlanData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
