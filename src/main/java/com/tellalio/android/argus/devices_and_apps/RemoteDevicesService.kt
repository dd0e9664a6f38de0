/*
 * Wraps remote-device API calls behind an interface. The Default implementation passes each call
 * straight through to a RemoteDevicesApi and returns its RxJava Completable or Maybe unchanged.
 */
package com.tellalio.android.argus.devices_and_apps

import com.tellalio.android.argus.api.ApiProvider
import com.tellalio.android.argus.api.apis.RemoteDevicesApi
import com.tellalio.android.argus.api.model.DeviceRemoteServiceDefinition

import io.reactivex.Completable
import io.reactivex.Maybe

interface RemoteDevicesService {

    fun syncDevice(service: String): Completable;

    fun getDexcom(): Maybe<DeviceRemoteServiceDefinition>;

    class Default : RemoteDevicesService {

        override fun syncDevice(service: String): Completable {
            return api.syncDevice(service);
        }

        override fun getDexcom(): Maybe<DeviceRemoteServiceDefinition> {
            return api.getDexcom();
        }

        companion object {
            /**
             * Because this lives in the companion, all Default instances share one api reference
             * taken from ApiProvider.
             */
            private val api: RemoteDevicesApi = ApiProvider.REMOTE_DEVICES_API;
        }
    }

}
