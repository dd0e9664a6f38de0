/*
 * Moves large check-in properties out of the check-in into per-check-in property files, and back
 * again. Only a fixed set of plain names (such as "path" or "charts") can be split off. When one
 * is split, its value goes to a file named by the check-in's remote id under the fragments
 * directory, together with a "<name>_version" entry. The check-in keeps a "#name" marker set to 0
 * in its place. A cached value is used only while its stored version is at least the check-in's
 * version; otherwise loadFragmentedProperty fetches it with CheckInFragmentRequest and stores it
 * again.
 */
package com.tellalio.android.argus.check_ins.fragmented_properties

import android.os.RemoteException
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.fillListWithPropertiesFromSet
import com.tellalio.android.argus.db.simple.PersistentPropertiesProvider
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import com.fasterxml.jackson.databind.JsonNode
import java.io.File
import java.util.LinkedList

class CheckInFragmentedPropertiesService {
    companion object {
        private const val FRAGMENTED_PROPERTY_VERSION_SUFFIX = "_version"
        private val LOG_TAG: String = "CheckInFragmentedPropertiesService"
        private val NOT_FRAGMENTED_PROPERTIES: Set<String> = createNotFragmentedProperties()
        /**
         * This must stay declared after NOT_FRAGMENTED_PROPERTIES: building the "#" set calls
         * createFragmentedProperty, which reads that set, and companion properties are initialized
         * in declaration order.
         */
        private val FRAGMENTED_PROPERTIES: Set<String> =
            createFragmentedProperties(NOT_FRAGMENTED_PROPERTIES)


        /**
         * Creates filesDir/fragments and limits read, write and execute to the owner. Any
         * Throwable along the way is logged and turns the result into null.
         */
        fun getFragmentedPropertiesDirectory(): File? {
            var result: File? = File(AppContextProvider.getContext().filesDir, "fragments/")
            try {
                result!!.mkdirs()
                result.setWritable(true, true)
                result.setReadable(true, true)
                result.setExecutable(true, true)
            } catch (e: Throwable) {
                result = null
                Log.e(LOG_TAG, "Could not create fragments directory!", e)
            }
            return result
        }
/**
 * The !! holds because every input comes from NOT_FRAGMENTED_PROPERTIES itself, so each name has a
 * marker form.
 */
private fun createFragmentedProperties(fragmentedProperties: Set<String>): Set<String> {
    val result: MutableSet<String> = LinkedHashSet()
    for (fragmentedProperty in fragmentedProperties) result.add(
        createFragmentedProperty(
            fragmentedProperty
        )!!
    )
    return result.toSet()
}

        private fun createNotFragmentedProperties(): Set<String> {
            val result: MutableSet<String> = LinkedHashSet()
            result.add("steps_profile")
            result.add("charts")
            result.add("workout")
            result.add("wavedata")
            result.add("other")
            result.add("heartrate_profile")
            result.add("pace_profile")
            result.add("speed_profile")
            result.add("distance_profile")
            result.add("cadence_profile")
            result.add("calorie_profile")
            result.add("walktest")
            result.add("scatterPlot")
            result.add("fitness_workout_json")
            result.add("path")
            result.add("splits")
            return result.toSet()
        }

        /**
         * Takes a name with or without a leading "#" and returns the marker only for a known name:
         * "path" and "#path" both give "#path", while "foo" or null give null.
         */
        fun createFragmentedProperty(notFragmentedProperty: String?): String? {
            return if (notFragmentedProperty != null) {
                val correctedName = if (notFragmentedProperty.startsWith(
                        "#"
                    )
                ) notFragmentedProperty.substring(
                    1
                ) else notFragmentedProperty
                if (NOT_FRAGMENTED_PROPERTIES.contains(correctedName)) "#" + correctedName else null
            } else null
        }

        /**
         * Inverse of createFragmentedProperty: "#path" and "path" both give "path"; unknown names
         * and null give null.
         */
        fun getNotFragmentedProperty(fragmentedProperty: String?): String? {
            return if (fragmentedProperty != null) {
                val correctedName = if (fragmentedProperty.startsWith(
                        "#"
                    )
                ) fragmentedProperty.substring(
                    1
                ) else fragmentedProperty
                if (NOT_FRAGMENTED_PROPERTIES.contains(correctedName)) correctedName else null
            } else null
        }

        fun isPropertyFragmentationAvailable(fragmentedProperty: String?): Boolean {
            return getNotFragmentedProperty(fragmentedProperty) != null
        }

        /**
         * Collects the "#" markers present on the check-in, that is, the properties that now live
         * in files; a null check-in gives an empty list.
         */
        fun getFragmentedPropertiesList(checkIn: ICheckIn?): List<String> {
            val propertiesToExtract: MutableList<String> = LinkedList()
            if (checkIn != null) for (notFragmentedProperty in FRAGMENTED_PROPERTIES) if (checkIn.containsProperty(
                    notFragmentedProperty
                )
            ) propertiesToExtract.add(notFragmentedProperty)
            return propertiesToExtract
        }

        /**
         * Stricter than isPropertyFragmentationAvailable, because the "#" prefix is required:
         * "#path" is true but "path" is false.
         */
        fun isFragmentedProperty(propertyName: String?): Boolean {
            return propertyName != null && propertyName.startsWith("#") && NOT_FRAGMENTED_PROPERTIES.contains(
                propertyName.substring(1)
            )
        }

        @Throws(RemoteException::class)
        fun getCheckInWithoutFragmentedProperties(checkIn: CheckIn?): CheckIn? {
            if (checkIn != null) {
                val primaryValues = checkIn.primaryValues
                val secondaryValues = checkIn.secondaryValues
                val secondaryValuesCopy: MutableMap<String, Any> = secondaryValues.toMutableMap()
                for (notFragmentedProperty in NOT_FRAGMENTED_PROPERTIES) if (secondaryValuesCopy.remove(
                        notFragmentedProperty
                    ) != null
                ) secondaryValuesCopy[createFragmentedProperty(notFragmentedProperty)!!] = 0
                return CheckIn(primaryValues, secondaryValuesCopy)
            }
            return null
        }


        fun extractFragmentedPropertiesIntoPreferencesFiles(
            fragmentedPropertiesDirectory: File,
            checkIns: List<ICheckIn>?
        ): List<ICheckIn>? {
            // Null or empty input is returned as it is. A check-in with no known plain property is
            // kept unchanged. One that has such properties is replaced in the result by a new
            // CheckIn whose values are written to its file and replaced by markers.
            return if (checkIns != null && checkIns.isNotEmpty()) {
                val checkInsList: LinkedList<ICheckIn> = LinkedList<ICheckIn>()
                val extractedProperties: MutableList<String> = ArrayList()
                for (checkIn in checkIns) {
                    extractedProperties.clear()
                    fillListWithNotFragmentedProperties( checkIn, extractedProperties)
                    if (extractedProperties.isEmpty()) checkInsList.add(checkIn) else {
                        val strippedCheckIn: CheckIn =
                            CheckIn(checkIn.primaryValues, checkIn.secondaryValues)
                        extractFragmentedPropertyIntoPropertyList(fragmentedPropertiesDirectory, strippedCheckIn, extractedProperties)
                        checkInsList.add(strippedCheckIn)
                    }
                }
                checkInsList
            } else checkIns
        }

        fun <T> loadCachedFragmentedProperty(
            fragmentedPropertiesDirectory: File,
            checkIn: ICheckIn, c: Class<T>?,
            fragmentPropertyName: String
        ): T? {
            val propertyFileName: String? = checkIn.remoteId
            val properties = PersistentPropertiesProvider.getInstance(File(fragmentedPropertiesDirectory, propertyFileName))
            // A missing version reads as 0. A stored version of 3 serves a check-in at version 3,
            // but at version 4 the method returns null and the caller has to reload.
            val version: Int = properties.getInt(
                fragmentPropertyName + FRAGMENTED_PROPERTY_VERSION_SUFFIX,
                0
            )
            return if (version >= checkIn.version) properties.getObject(
                fragmentPropertyName,
                c,
                null
            ) else null
    }

        fun fillListWithFragmentedProperties(
            checkIn: ICheckIn,
            destinationList: MutableList<String>
        ) {
            checkIn.fillListWithPropertiesFromSet(FRAGMENTED_PROPERTIES, destinationList)
        }

        private fun fillListWithNotFragmentedProperties(
            checkIn: ICheckIn,
            destinationList: MutableList<String>
        ) {
            checkIn.fillListWithPropertiesFromSet(NOT_FRAGMENTED_PROPERTIES, destinationList)
        }

        @Throws(APIException::class)
        fun <T> loadFragmentedProperty(
            fragmentedPropertiesDirectory: File,
            checkIn: ICheckIn, c: Class<T>,
            fragmentPropertyName: String
        ): T? {
            // A missing id fails before any request. The name may carry "#" or not, since
            // CheckInFragmentRequest reduces it to the plain form.
            val checkInId: String =
                checkIn.id ?: throw APIException(IllegalArgumentException("Checking id cannot be null!"))
            val service = API.getInstance()
            val request: CheckInFragmentRequest<T> = CheckInFragmentRequest(checkInId, c, fragmentPropertyName)
            var response: T?
            try {
                response = service.callRequest<T>(request)
                // Storing runs inside the try, so a failed write or a null remote id also surfaces
                // as an APIException, even after a successful request.
                storeFragmentedPropertyResponse(
                    fragmentedPropertiesDirectory,
                    checkIn.remoteId!!,
                    checkIn.version,
                    fragmentPropertyName,
                    response
            )
            } catch (e: Throwable) {
                throw APIException(e)
            }
            return response
        }

       /**
        * The name is used exactly as given, so callers must pass the same form that
        * loadCachedFragmentedProperty will read.
        */
       fun <T> storeFragmentedPropertyResponse(
        fragmentedPropertiesDirectory: File,
        remoteId: String,
        remoteVersion: Int,
        fragmentPropertyName: String,
        response: T
        ) {
            val propertyFileName: String = remoteId
            val properties = PersistentPropertiesProvider.getInstance(File(fragmentedPropertiesDirectory, propertyFileName))
            properties.edit()
                .putObject(fragmentPropertyName, response)
                .putInt(fragmentPropertyName + FRAGMENTED_PROPERTY_VERSION_SUFFIX, remoteVersion)
                .apply()
        }


        private fun extractFragmentedPropertyIntoPropertyList(
            fragmentedPropertiesDirectory: File?,
            strippedCheckIn: CheckIn,
            extractedProperties: List<String>
        ) {
            val propertyFileName: String? = strippedCheckIn.remoteId
            val properties = PersistentPropertiesProvider.getInstance(File(fragmentedPropertiesDirectory, propertyFileName)).edit()

            for (fragmentedProperty in extractedProperties) {
                // notFragmentedProperty receives the marker, e.g. "#path" for "path". The value is
                // saved under "path" with the check-in's version, then "path" is removed and
                // "#path" is set to 0.
                val notFragmentedProperty = createFragmentedProperty(fragmentedProperty)

                properties.putObject(fragmentedProperty, strippedCheckIn.getProperty(fragmentedProperty))
                    .putInt(
                        fragmentedProperty + FRAGMENTED_PROPERTY_VERSION_SUFFIX,

                        strippedCheckIn.version
                    )
                strippedCheckIn.removeProperty(fragmentedProperty)
                strippedCheckIn.setProperty(notFragmentedProperty, 0)
            }
            properties.apply()
        }

        fun insertFragmentedPropertyFromPropertyListIntoCheckIn(fragmentedPropertiesDirectory: File,
                                                                remoteCheckIn: CheckIn,
                                                                fragmentPropertiesList: List<String>) {
            val providerFileName: String? = remoteCheckIn.remoteId
            val provider = PersistentPropertiesProvider.getInstance(File(fragmentedPropertiesDirectory, providerFileName))
            for (fragmentProperty in fragmentPropertiesList) {
                // For the marker "#path" this reads the "path" entry as a JsonNode. Only when a
                // value is found does the check-in get "path" back and lose "#path"; otherwise the
                // marker stays.
                val notFragmentedPropertyName = getNotFragmentedProperty(fragmentProperty)
                val value = provider.getObject(notFragmentedPropertyName, JsonNode::class.java, null)
                if (value != null) {
                    remoteCheckIn.setProperty(notFragmentedPropertyName, value)
                    remoteCheckIn.removeProperty(fragmentProperty)
                }
            }
        }
    }
}
