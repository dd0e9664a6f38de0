/*
 * Implements CheckInFragmentPropertiesService, which declares no members, so the class body is
 * empty.
 */
package com.tellalio.android.argus.check_ins.sync

class CheckInFragmentPropertiesServiceImpl : CheckInFragmentPropertiesService {

}
