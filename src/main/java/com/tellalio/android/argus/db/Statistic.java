/*
 * Immutable value that names a statistic by a method, a type and a property. It travels between
 * Android components as a Parcel and can also be Java-serialized, and Jackson skips unknown
 * properties when reading it. The public constructor checks each part with Asserts before storing
 * it. The Parcel constructor reads the three values back in the same order that writeToParcel
 * writes them: method name, type name, then property.
 */
package com.tellalio.android.argus.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.Asserts;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Statistic implements Parcelable, Serializable {
    /**
     * Lets Android rebuild single instances and arrays of them from a Parcel, as Parcelable
     * requires.
     */
    public static final Parcelable.Creator<Statistic> CREATOR = new Parcelable.Creator<Statistic>() {
        @Override
        public Statistic[] newArray(int size) {
            return new Statistic[size];
        }
        
        @Override
        public Statistic createFromParcel(Parcel source) {
            return new Statistic(source);
        }
    };
    
    private final StatisticMethod mMethod;
    private final StatisticType mType;
    private final String mProperty;
    
    /**
     * Enums are restored with valueOf on their stored names, so the read order must match
     * writeToParcel exactly. A name missing from the enum makes valueOf throw
     * IllegalArgumentException.
     */
    protected Statistic(Parcel in) {
        this.mMethod = StatisticMethod.valueOf(in.readString());
        this.mType = StatisticType.valueOf(in.readString());
        this.mProperty = in.readString();
    }

    public Statistic (StatisticMethod aMethod, StatisticType aType, String aProperty) {
        Asserts.assertNotNull("Method cannot be null!", aMethod);
        Asserts.assertNotNull("Type cannot be null!", aType);
        Asserts.assertNotNull("Property cannot be null!", aProperty);
        this.mMethod = aMethod;
        this.mType = aType;
        this.mProperty = aProperty;
    }
    
    public StatisticMethod getMethod() {
        return this.mMethod;
    }
    
    public StatisticType getType() {
        return this.mType;
    }
    
    public String getProperty() {
        return this.mProperty;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mMethod.name());
        dest.writeString(this.mType.name());
        dest.writeString(this.mProperty);
    }
}
