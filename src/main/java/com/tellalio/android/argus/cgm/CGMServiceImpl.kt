package com.tellalio.android.argus.cgm

import com.tellalio.android.argus.devices_and_apps.RemoteDevicesService
import io.reactivex.Single

/** The CGM counts as connected when the server lists the Dexcom service as connected. */
class CGMServiceImpl(
    private val remoteDevicesService: RemoteDevicesService = RemoteDevicesService.Default(),
) : CGMService {

    override fun isConnected(): Single<Boolean> =
        remoteDevicesService.getDexcom()
            .map { it.isConnected }
            .defaultIfEmpty(false)
            .toSingle()
}
