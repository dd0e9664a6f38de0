/*
 * Describes one remote service the device can connect to: a title, details, a service string, a
 * connection flag, a status and two URIs, all fixed at construction. It maps to snake_case JSON
 * keys for Jackson, with matching Gson names, and is passed between components as a Parcelable.
 * Jackson builds it through the annotated constructor, turning URI strings into Uri objects with
 * UriDeserializer and back with UriSerializer on the getters. The Parcel constructor reads fields
 * in the order writeToParcel writes them, and equals and hashCode cover all seven fields.
 */
package com.tellalio.android.argus.api.model;

import android.net.Uri;
import android.os.Parcel;

import com.tellalio.android.argus.api.model.serializers.UriDeserializer;
import com.tellalio.android.argus.api.model.serializers.UriSerializer;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.gson.annotations.SerializedName;

public class DeviceRemoteServiceDefinition extends AbstractAPIObject {

    public static final Creator<DeviceRemoteServiceDefinition> CREATOR = new Creator<DeviceRemoteServiceDefinition>() {
        @Override
        public DeviceRemoteServiceDefinition createFromParcel(Parcel in) {
            return new DeviceRemoteServiceDefinition(in);
        }

        @Override
        public DeviceRemoteServiceDefinition[] newArray(int size) {
            return new DeviceRemoteServiceDefinition[size];
        }
    };

    /**
     * Each field carries the same key for Jackson (JsonProperty) and Gson (SerializedName), so
     * both libraries use identical JSON names; renaming one without the other splits the two
     * formats.
     */
    @JsonProperty("title")
    @SerializedName("title")
    private final String title;

    @JsonProperty("details")
    @SerializedName("details")
    private final String details;

    @JsonProperty("service")
    @SerializedName("service")
    private final String service;

    @JsonProperty("is_connected")
    @SerializedName("is_connected")
    private final boolean connected;

    @JsonProperty("status")
    @SerializedName("status")
    private final DeviceRemoteServiceStatus status;

    @JsonProperty("icon_url")
    @SerializedName("icon_url")
    @JsonSerialize(using = UriSerializer.class)
    private final Uri iconUri;

    @JsonProperty("details_page_url")
    @SerializedName("details_page_url")
    @JsonSerialize(using = UriSerializer.class)
    private final Uri detailsPageUri;

    /**
     * is_connected arrives as a boxed Boolean so that an absent or null value can be detected and
     * mapped to false instead of throwing on unboxing.
     */
    @JsonCreator
    public DeviceRemoteServiceDefinition(@JsonProperty("title") String title,
                                         @JsonProperty("details") String details,
                                         @JsonProperty("service") String service,
                                         @JsonProperty("is_connected") Boolean connected,
                                         @JsonProperty("status") DeviceRemoteServiceStatus status,
                                         @JsonProperty("icon_url") @JsonDeserialize(using = UriDeserializer.class)Uri iconUri,
                                         @JsonProperty("details_page_url") @JsonDeserialize(using = UriDeserializer.class)Uri detailsPageUri) {
        this.title = title;
        this.details = details;
        this.service = service;
        // Example: {"is_connected": null} or a missing key gives false, and true stays true.
        this.connected = connected != null ? connected : false;
        this.status = status;
        this.iconUri = iconUri;
        this.detailsPageUri = detailsPageUri;
    }

    /**
     * Field order must match writeToParcel exactly: three strings, the boolean, then status and
     * the two URIs. The boolean uses ParcelHelper's own write and readBoolean pair, so changing
     * only one side shifts every later field.
     */
    protected DeviceRemoteServiceDefinition(Parcel in) {
        title = ParcelHelper.readNullableString(in);
        details = ParcelHelper.readNullableString(in);
        service = ParcelHelper.readNullableString(in);
        connected = ParcelHelper.readBoolean(in);
        status = ParcelHelper.readNullableParcelable(in, DeviceRemoteServiceDefinition.class.getClassLoader());
        iconUri = ParcelHelper.readNullableParcelable(in, DeviceRemoteServiceDefinition.class.getClassLoader());
        detailsPageUri = ParcelHelper.readNullableParcelable(in, DeviceRemoteServiceDefinition.class.getClassLoader());
    }

    /**
     * The getters repeat the JSON keys, so serialization writes the same names the constructor
     * reads and an instance can round-trip through Jackson.
     */
    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("details")
    public String getDetails() {
        return details;
    }

    @JsonProperty("service")
    public String getService() {
        return service;
    }

    @JsonProperty("is_connected")
    public boolean isConnected() {
        return connected;
    }

    @JsonProperty("status")
    public DeviceRemoteServiceStatus getStatus() {
        return status;
    }

    @JsonProperty("icon_url")
    @JsonSerialize(using = UriSerializer.class)
    public Uri getIconUri() {
        return iconUri;
    }

    @JsonProperty("details_page_url")
    @JsonSerialize(using = UriSerializer.class)
    public Uri getDetailsPageUri() {
        return detailsPageUri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order the Parcel constructor reads: title, details, service, connected,
        // status, iconUri, detailsPageUri.
        ParcelHelper.writeNullable(dest, title);
        ParcelHelper.writeNullable(dest, details);
        ParcelHelper.writeNullable(dest, service);
        ParcelHelper.write(dest, connected);
        ParcelHelper.writeNullable(dest, status, flags);
        ParcelHelper.writeNullable(dest, iconUri, flags);
        ParcelHelper.writeNullable(dest, detailsPageUri, flags);
    }

    /**
     * Two instances are equal only when all seven fields match, with a null matching only a null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceRemoteServiceDefinition)) return false;

        DeviceRemoteServiceDefinition that = (DeviceRemoteServiceDefinition) o;

        if (connected != that.connected) return false;
        if (details != null ? !details.equals(that.details) : that.details != null) return false;
        if (detailsPageUri != null ? !detailsPageUri.equals(that.detailsPageUri) : that.detailsPageUri != null)
            return false;
        if (iconUri != null ? !iconUri.equals(that.iconUri) : that.iconUri != null) return false;
        if (service != null ? !service.equals(that.service) : that.service != null) return false;
        if (status != null ? !status.equals(that.status) : that.status != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals compares using a multiplier of 31. A null contributes
        // 0 and connected contributes 1 or 0, so equal objects get equal hashes.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (details != null ? details.hashCode() : 0);
        result = 31 * result + (service != null ? service.hashCode() : 0);
        result = 31 * result + (connected ? 1 : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (iconUri != null ? iconUri.hashCode() : 0);
        result = 31 * result + (detailsPageUri != null ? detailsPageUri.hashCode() : 0);
        return result;
    }

    /**
     * Builds a debug string listing every field; the connected flag appears under the label
     * isConnected.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DeviceRemoteServiceDefinition{");
        sb.append("title='").append(title).append('\'');
        sb.append(", details='").append(details).append('\'');
        sb.append(", service='").append(service).append('\'');
        sb.append(", isConnected=").append(connected);
        sb.append(", status=").append(status);
        sb.append(", iconUri=").append(iconUri);
        sb.append(", detailsPageUri=").append(detailsPageUri);
        sb.append('}');
        return sb.toString();
    }
}
