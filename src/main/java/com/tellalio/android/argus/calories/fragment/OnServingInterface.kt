/*
 * Callbacks for a serving picker: either a chosen serving size and count, both nullable, or
 * cancellation.
 */
package com.tellalio.android.argus.calories.fragment

import com.tellalio.android.argus.api.model.ServingSizeData

interface OnServingInterface {
    fun servingSet(servingSizeData: ServingSizeData?, servingCount: Double?);
    fun servingCancel();
}
