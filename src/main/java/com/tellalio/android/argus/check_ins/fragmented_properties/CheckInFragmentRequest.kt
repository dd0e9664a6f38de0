/*
 * Builds a GET request for one split-off property of a check-in and maps the JSON reply onto the
 * caller's class. The constructor reduces the property name to its plain form through
 * CheckInFragmentedPropertiesService. The path joins the id and that name. Parsing reads the reply
 * as a tree, checks it for an error payload, then maps either the named child or the whole root.
 */
package com.tellalio.android.argus.check_ins.fragmented_properties

import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import com.tellalio.android.argus.utils.Asserts
import com.fasterxml.jackson.core.JsonParseException
import java.io.IOException
import java.io.InputStream

class CheckInFragmentRequest<T>(
    session: Session?, private val mId: String,
    private val mResponseClass: Class<T>, fragmentPropertyName: String
) : AbstractAPIRequest<T>("GET", session) {
    private val mFragmentPropertyName: String?

    constructor(
        id: String, responseClass: Class<T>,
        fragmentPropertyName: String
    ) : this(null, id, responseClass, fragmentPropertyName)


    init {
        val notFragmentedProperty =
            CheckInFragmentedPropertiesService.getNotFragmentedProperty(fragmentPropertyName)
        Asserts.assertTrue(
            "Defined fragment \"$fragmentPropertyName\" is not supported!",
            notFragmentedProperty != null
        )
        mFragmentPropertyName = notFragmentedProperty
    }

    /**
     * For id "abc" and property "#path", the stored name is "path", so the template is filled with
     * "abc" and "path".
     */
    override fun getEncodedPath(): String {
        return formatURLEncoded(
            "v2/checkins/%s/%s",
            mId, mFragmentPropertyName
        )
    }

    @Throws(APIException::class)
    override fun parseResponse(response: InputStream): T? {
        try {
            val mapper = getSharedObjectMapper()
            val rootNode = mapper.readTree(response)
            ensureNotErrorOrThrowException(rootNode)
            // If the root lacks the named field but has "exercise_logs", the whole root is mapped.
            // With neither, the JsonParseException thrown here is an IOException, so the catch
            // below rewraps it as an APIException.
            return if (rootNode.has(mFragmentPropertyName) || rootNode.has("exercise_logs")) {
                val selectedFragmentNode =
                    if (rootNode.has(mFragmentPropertyName)) rootNode[mFragmentPropertyName] else rootNode
                mapper.treeToValue(selectedFragmentNode, mResponseClass)
            } else throw JsonParseException("Could not parse response!", null)
        } catch (e: IOException) {
            throw APIException(e)
        }
    }

    companion object {
        private const val ENCODED_PATH_FORMAT_FOR_FRAGMENT = "/%s/%s"
    }
}
