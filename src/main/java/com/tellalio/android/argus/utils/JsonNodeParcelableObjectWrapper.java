/*
 * Wraps a Jackson JsonNode so it can be passed through a Parcel. The tree is written as Smile
 * binary bytes with the shared mapper and read back into a tree. writeToParcel and the Parcel
 * constructor must stay symmetric: both use one nullable byte array.
 */
package com.tellalio.android.argus.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonNodeParcelableObjectWrapper implements Parcelable {
	private static final String LOG_TAG = "JsonNodeObjectWrapper";
	private JsonNode wrappedNode;

	public JsonNodeParcelableObjectWrapper(JsonNode wrappedNode) {
		this.wrappedNode = wrappedNode;
	}
	
	/**
	 * Used by CREATOR. A null array, or bytes that fail to parse, leave wrappedNode null instead
	 * of throwing.
	 */
	protected JsonNodeParcelableObjectWrapper(Parcel in) {
		byte[] serializedContent = ParcelHelper.readNullableByteArray(in);
		if (serializedContent != null) {
			ObjectMapper mapper = ObjectMapperProvider.getSharedSmileInstance();
			try {
				wrappedNode = mapper.readTree(serializedContent);
			} catch (Throwable t) {
				Log.e(LOG_TAG, "Could not deserialize json node!", t);
			}
		}
	}
	
	public JsonNode getWrappedNode() {
		return wrappedNode;
	}
	
	public static final Parcelable.Creator<JsonNodeParcelableObjectWrapper> CREATOR = new Parcelable.Creator<JsonNodeParcelableObjectWrapper>() {

		@Override
		public JsonNodeParcelableObjectWrapper createFromParcel(Parcel in) {
			return new JsonNodeParcelableObjectWrapper(in);
		}

		@Override
		public JsonNodeParcelableObjectWrapper[] newArray(int size) {
			return new JsonNodeParcelableObjectWrapper[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null node and a failed serialization are both written as a null array, so the receiver
		// gets a wrapper whose node is null.
		byte[] contentBytes = null;
		if (wrappedNode != null) {
			ObjectMapper mapper = ObjectMapperProvider.getSharedSmileInstance();
			try {
				contentBytes = mapper.writeValueAsBytes(wrappedNode);
			} catch (Throwable t) {
				Log.e(LOG_TAG, "Could not serialize json node!", t);
			}
		}
		ParcelHelper.writeNullable(dest, contentBytes);
	}
}
