/*
 * One field of the add-check-in form. Type, value key and icon are fixed when it is built, while
 * name, hint and entered value are set afterwards.
 */
package com.tellalio.android.argus.addmulticheckin.model

import java.util.UUID

class AddCheckinData @JvmOverloads constructor(
        val checkinType: String,
        val valueType: String,
        val icon: String,
        val required: Boolean = false,
        val showIcon: Boolean = false
) {

    /**
     * A new random id is drawn for each instance, so rebuilt fields never share an id.
     */
    val uuid: UUID = UUID.randomUUID()

    @JvmField
    var hintId = 0

    @JvmField
    var name: String? = null
    var units: String? = null
    @JvmField
    var value: Number = 0

}
