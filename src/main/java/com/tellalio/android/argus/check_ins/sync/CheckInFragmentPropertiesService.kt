/*
 * Declares an empty interface with no members, implemented by
 * CheckInFragmentPropertiesServiceImpl.
 */
package com.tellalio.android.argus.check_ins.sync

interface CheckInFragmentPropertiesService
