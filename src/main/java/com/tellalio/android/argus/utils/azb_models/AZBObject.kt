/*
 * Open base type holding a replaceable map from string keys to values.
 */
package com.tellalio.android.argus.utils.azb_models

open class AZBObject(
    var hashMap: HashMap<String, Any>
)
