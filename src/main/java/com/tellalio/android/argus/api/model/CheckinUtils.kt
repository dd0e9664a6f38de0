/*
 * ICheckIn extensions for choosing an identifier and filtering property names.
 */
package com.tellalio.android.argus.api.model

fun ICheckIn.idOrRemoteId() : String? {
    // Falls back to remoteId when id is null, so the result is null only if both are.
    return id ?: remoteId
}

fun ICheckIn.fillListWithPropertiesFromSet(propertiesSet: Set<String>, outList: MutableList<String>) {
    propertiesSet.forEach {
        if (containsProperty(it))
            outList.add(it)
    }
}
