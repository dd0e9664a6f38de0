/*
 * Holds an image URL, description, title and feature list, mapped from JSON by Jackson property
 * names and passed between Android components as a Parcelable. CREATOR rebuilds an instance from a
 * parcel through the protected constructor.
 */
package com.tellalio.android.argus.utils.azb_models

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

class DataModel : Parcelable {

    @JsonProperty("imageUrl")
    var imageUrl: String? = null

    @JsonProperty("description")
    var description: String? = null

    @JsonProperty("title")
    var title: String? = null

    @JsonProperty("features")
    var features: ArrayList<String>? = null

    /**
     * Jackson builds instances through this no-argument constructor and then fills the annotated
     * properties.
     */
    constructor() {}

    constructor(imageUrl: String, description: String, title: String) {
        this.imageUrl = imageUrl
        this.description = description
        this.title = title
    }

    /**
     * Fields must be read in the order writeToParcel writes them; reordering either side puts
     * values into the wrong fields.
     */
    protected constructor(`in`: Parcel) {
        imageUrl = `in`.readString()
        description = `in`.readString()
        title = `in`.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(imageUrl)
        dest.writeString(description)
        dest.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<DataModel> = object : Parcelable.Creator<DataModel> {
            override fun createFromParcel(`in`: Parcel): DataModel {
                return DataModel(`in`)
            }

            override fun newArray(size: Int): Array<DataModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
