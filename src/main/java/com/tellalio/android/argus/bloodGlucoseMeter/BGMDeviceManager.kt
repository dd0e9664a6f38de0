/*
 * Finds, pairs and connects SolvoBex glucose meters over Bluetooth LE and turns their readings
 * into BGMRecord lists. A normal sync runs as a chain of callbacks: connect asks the client for a
 * connection, onConnectionEstablished then requests meter settings and pushes the phone's clock,
 * onSettingsReadComplete records the unit and calls queryRecords, and the measurement callbacks
 * build the records and store the last sequence number. discoveredPeripherals, currentDeviceId,
 * mClient and isQuerying are shared by all of these callbacks. The stored sequence number lets
 * each later query fetch only newer readings.
 */
package com.tellalio.android.argus.bloodGlucoseMeter

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Handler
import com.solvobex.ambtsdk.lib.SolvoBexClient
import com.solvobex.ambtsdk.lib.Util
import com.solvobex.ambtsdk.lib.interfaces.SolvoBexTimeListener
import com.solvobex.ambtsdk.lib.interfaces.ConnectionEstablishedListener
import com.solvobex.ambtsdk.lib.interfaces.GlucoseMeasurementsListener
import com.solvobex.ambtsdk.lib.interfaces.MeterSettingsListener
import com.solvobex.ambtsdk.lib.model.SolvoBexTime
import com.solvobex.ambtsdk.lib.model.GlucoseMeasurement
import com.solvobex.ambtsdk.lib.model.MeterSettings
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Calendar

/**
 * Bridges Android BLE scanning and the SolvoBex client. It tracks one current device at a time
 * and forwards pairing, connection and record results to listener and dataListener.
 */
class BGMDeviceManager(var listener: MeterAPI?, var dataListener: MeterDataAPI?, context: Context) : BluetoothAdapter.LeScanCallback, GlucoseMeasurementsListener, ConnectionEstablishedListener, MeterSettingsListener {

    companion object {

        val LOG_TAG = "BGMDeviceManager"
        /**
         * Milliseconds after which queryRecords stops treating a query as running.
         */
        const val QUERY_TIMEOUT = 5000L
    }

    var context: Context? = context

    /**
     * Replaced by every call to connect and pair. Callbacks and queryRecords use whichever client
     * was set last.
     */
    lateinit var mClient: SolvoBexClient

    lateinit var settings: BGMDeviceManagerSetting

    /**
     * Keyed by Bluetooth address. Entries are kept between scans so flags such as isPairing
     * survive repeated advertisements from the same meter.
     */
    var discoveredPeripherals = hashMapOf<String, BGMPeripheral>()

    var currentDeviceId: String = ""

    /**
     * Null until connect has set currentDeviceId to a key that is present in
     * discoveredPeripherals. Because currentDeviceId is only set inside connect, a non-null value
     * also means mClient has been assigned.
     */
    val currentDevice: BGMPeripheral?
        get() {
            return discoveredPeripherals.get(currentDeviceId)
        }

    /**
     * True from when queryRecords sends a request until a measurement callback arrives or the
     * timeout fires. While it is true, further queryRecords calls are dropped.
     */
    var isQuerying = false

    var isScanning = false

    /**
     * Kept so stopScan can stop the glucose-only scan with the same callback instance that started
     * it.
     */
    private var glucoseScanCallback: BluetoothAdapter.LeScanCallback? = null

    /**
     * Counter that lets each timeout timer tell whether its own query is still the latest one.
     */
    private var queryGeneration = 0

    init {
        settings = BGMDeviceManagerSetting(context)
    }

    /**
     * Does nothing unless the address is both bonded with the phone and present in the stored
     * paired list. A fresh peripheral with rssi -1 goes into the map first, so connect finds and
     * updates that entry rather than adding toConnect.
     */
    fun connectAndSyncWithDeviceId(deviceId: String) {
        com.tellalio.android.argus.utils.Log.i(BGMDeviceManager.LOG_TAG, "connectAndSyncWithDeviceId:" + deviceId)
        val bluetoothManager = context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter
        val devices = bluetoothAdapter.bondedDevices

        // Only bonded devices are searched.
        val device = devices.find { it.address == deviceId }

        if (device != null) {
            val toConnect = settings.getPairedDevices().firstOrNull {
                device.address == it.id
            }
            if (toConnect != null) {
                toConnect.device = device
                discoveredPeripherals.put(device.address, BGMPeripheral(device.address, -1, device))
                connect(toConnect)
            }
        }
    }

    /**
     * Starts a glucose-specific scan. Each advertisement from a meter whose client is neither
     * connecting nor connected triggers connect, which also adds a new meter to
     * discoveredPeripherals.
     */
    fun startScanForGlucoseMeasurements() {
        com.tellalio.android.argus.utils.Log.i(BGMDeviceManager.LOG_TAG, "startScanForGlucoseMeasurements")
        val bluetoothManager = context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter
        val callback = BluetoothAdapter.LeScanCallback { bluetoothDevice, rssi, scanRecord ->
            val bgmDataAPI = dataListener
            if (bluetoothDevice != null) {
                com.tellalio.android.argus.utils.Log.i(BGMDeviceManager.LOG_TAG, "checking for glucose value")
                val bgmPeripheral = discoveredPeripherals.get(bluetoothDevice.address) ?: BGMPeripheral(bluetoothDevice.address, rssi, bluetoothDevice)

                val client = getClient(bgmPeripheral)
                if (!client.isConnecting && !client.isConnected) {
                    connect(bgmPeripheral)
                }
            }

        }
        glucoseScanCallback = callback
        SolvoBexClient.startLeScanForAMGlucose(bluetoothAdapter, callback)
    }

    /**
     * Restarting while already scanning stops the previous scan on this listener first, so the
     * same callback is not registered twice.
     */
    fun startScan() {
        com.tellalio.android.argus.utils.Log.i(BGMDeviceManager.LOG_TAG, "startScan")
        val bluetoothManager = context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter
        if (isScanning) {
            SolvoBexClient.stopLeScan(bluetoothAdapter, this@BGMDeviceManager)
            isScanning = true
            SolvoBexClient.startLeScanForAM(bluetoothAdapter, this@BGMDeviceManager)
        } else {
            isScanning = true
            SolvoBexClient.startLeScanForAM(bluetoothAdapter, this@BGMDeviceManager)
        }

    }

    /**
     * All SolvoBex clients are shut down before either scan is stopped. Both the general scan and
     * any glucose-only scan are cleared.
     */
    fun stopScan() {
        SolvoBexClient.shutdownAllClients()
        com.tellalio.android.argus.utils.Log.i(BGMDeviceManager.LOG_TAG, "stopScan")
        val bluetoothManager = context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter
        if (isScanning) {
            SolvoBexClient.stopLeScan(bluetoothAdapter, this@BGMDeviceManager)
            isScanning = false
        }
        glucoseScanCallback?.let {
            SolvoBexClient.stopLeScan(bluetoothAdapter, it)
            glucoseScanCallback = null
        }
    }

    /**
     * Every call enables auto-disconnect on the client that getInstance returns.
     */
    fun getClient(device: BGMPeripheral): SolvoBexClient {
        val client = SolvoBexClient.getInstance(context, device.device)

// Enable default auto-disconnect feature
        client.enableAutoDisconnect();
        client.setAPIKey("YOUR_SOLVOBEX_API_KEY")
        return client
    }

    /**
     * Pairing counts as successful once meter settings are read completely. Only then is the
     * device saved as paired and onPaired sent a device with no error. On a settings error the
     * client is disconnected and shut down, and onPaired receives null with the error code.
     */
    fun pair(device: BGMPeripheral) {
        com.tellalio.android.argus.utils.Log.i(BGMDeviceManager.LOG_TAG, "pair:" + device.id)
        this.mClient = this.getClient(device)
        mClient.getMeterSettings(object : MeterSettingsListener {
            override fun onSettingsRead(p0: Int, p1: Byte) {
            }

            override fun onSettingsError(p0: Int) {
                mClient.disconnect()
                mClient.shutdown()
                this@BGMDeviceManager.listener?.onPaired(null, Error("Error while pairing" + p0))
            }

            override fun onSettingsUpdateComplete() {
            }

            override fun onSettingsReadComplete(p0: MeterSettings?) {
                this@BGMDeviceManager.settings.addPairedDevice(device)
                this@BGMDeviceManager.listener?.onPaired(device, null)
            }

        })

    }

    /**
     * The connection result arrives in onConnectionEstablished. currentDeviceId is set in the same
     * call, so that callback can resolve the device. If the device was already discovered, its
     * existing entry is kept and isPairing is cleared. Otherwise the given device is stored.
     */
    fun connect(device: BGMPeripheral) {
        com.tellalio.android.argus.utils.Log.i(BGMDeviceManager.LOG_TAG, "connect:" + device.id)
        this.mClient = this.getClient(device)
        mClient.requestConnection(this)
        currentDeviceId = device.id
        discoveredPeripherals.get(currentDeviceId)?.let { discoveredPeripheral ->
            discoveredPeripheral.isPairing = false
            discoveredPeripherals.put(discoveredPeripheral.id, discoveredPeripheral)
        } ?: discoveredPeripherals.put(currentDeviceId, device)
    }

    /**
     * Any error stops the query from counting as running. Only code -10 triggers the
     * re-authorization sequence below.
     */
    override fun onGlucoseMeasurementsError(errorCode: Int) {
        com.tellalio.android.argus.utils.Log.i(BGMDeviceManager.LOG_TAG, "onGlucoseMeasurementsError:" + errorCode)
        isQuerying = false
        if (errorCode == -10) {
            // Reset stored authorization data
            mClient.resetAuthorization()
            // Set-up API key again so the Lib can perform authorization again
            mClient.setAPIKey("YOUR_SOLVOBEX_API_KEY")
            // Call to requestConnection after resetting authorization and setting-up again the API key
            // forces authorization to happen again.
            mClient.requestConnection(this)
        }
    }

    /**
     * Only readings with a positive concentration become records. A reading with no current device
     * gets MMOL as its unit and empty id and name.
     */
    override fun onGlucoseMeasurementsAvailable(measurements: ArrayList<GlucoseMeasurement>?) {
        com.tellalio.android.argus.utils.Log.i(BGMDeviceManager.LOG_TAG, "onGlucoseMeasurementsAvailable:" + (measurements?.size ?: 0))
        isQuerying = false

        val toReturn = ArrayList<BGMRecord>()

        measurements?.forEach {
            val calendar = Calendar.getInstance()
            calendar.time = it.timestamp

            // The first value of the pair is taken as minutes and subtracted from the timestamp.
            // For example, 60 moves 10:00 back to 09:00.
            val offset = SolvobexTimeZoneMap.getTimeZoneId(it.timeOffset.toInt()).first
            if (offset != 0) {
                calendar.add(Calendar.MINUTE, -offset)
            }

            val date = calendar.time
            if (it.glucoseConcentration > 0) {
                val unit = currentDevice?.unit ?: BGMUnit.MMOL

                val record = BGMRecord(it.glucoseConcentration.toDouble(), unit, "", date, it.timeOffset.toInt(), it.sequenceNumber, currentDevice?.id ?: "", currentDevice?.device?.name ?: "", BGMPeripheralModel.SOLVOBEX)
                toReturn.add(record)
            }

        }

        // Records are sorted so the highest sequence number is saved last. For example, readings
        // 7, 5 and 6 become 5, 6, 7, so 7 is stored and the next query starts at 8. If no records
        // are kept, the stored number and the listener are left untouched.
        if (toReturn.size > 0) {
            if (toReturn.size > 1) {
                toReturn.sortBy { it.sequenceNumber }
            }
            currentDevice?.let { device ->

                settings.setSequenceNo(if(toReturn.lastOrNull() != null) toReturn.lastOrNull()!!.sequenceNumber else 0, device.id)
            }
            dataListener?.onRecordsAvailable(toReturn)
        }
    }

    /**
     * The count is only logged. It still ends the running query.
     */
    override fun onGlucoseMeasurementsCountAvailable(count: Int) {
        com.tellalio.android.argus.utils.Log.i(BGMDeviceManager.LOG_TAG, "onGlucoseMeasurementsCountAvailable:" + count)
        isQuerying = false
    }


    /**
     * Settings and records are requested only when a dataListener is present. A connection that
     * fails, or has no current device, is reported to listener as an error.
     */
    override fun onConnectionEstablished(connected: Boolean) {
        com.tellalio.android.argus.utils.Log.i(BGMDeviceManager.LOG_TAG, "onConnectionEstablished:" + connected)
        val current = currentDevice
        if (current != null && connected) {

            listener?.onConnected(current, null)
            dataListener?.let {
                // Passing this means onSettingsReadComplete runs next and starts queryRecords.
                mClient.getMeterSettings(this)

                // The results of the time update are only logged and never affect the sync.
                mClient.updateSolvoBexTime(getCurrentSolvoBexTime(), object : SolvoBexTimeListener {
                    override fun onSolvoBexTimeUpdatedError(errorCode: Int) {
                        com.tellalio.android.argus.utils.Log.i(BGMDeviceManager.LOG_TAG, "onSolvoBexTimeUpdatedError:" + errorCode)
                    }

                    override fun onSolvoBexTimeError(errorCode: Int) {
                        com.tellalio.android.argus.utils.Log.i(BGMDeviceManager.LOG_TAG, "onSolvoBexTimeError:" + errorCode)
                    }

                    override fun onSolvoBexTimeUpdated() {
                        com.tellalio.android.argus.utils.Log.i(BGMDeviceManager.LOG_TAG, "onSolvoBexTimeUpdated")
                    }

                    override fun onSolvoBexTime(solvoBexTime: SolvoBexTime?) {
                        com.tellalio.android.argus.utils.Log.i(BGMDeviceManager.LOG_TAG, "onSolvoBexTime:" + solvoBexTime)
                    }

                })
            }
        } else {
            listener?.onConnected(null, Error("Device not available"))
        }

    }

    /**
     * Does nothing when no current device is set. The stored sequence number decides between an
     * incremental fetch and a full download, so 0 or any negative value fetches everything.
     */
    fun queryRecords() {
        if (isQuerying) {
            com.tellalio.android.argus.utils.Log.i(BGMDeviceManager.LOG_TAG, "query in progress");
            return;
        }
        currentDevice?.let {
            val lastSeq = settings.getSequenceNo(it.id)
            com.tellalio.android.argus.utils.Log.i(BGMDeviceManager.LOG_TAG, "queryRecords:" + lastSeq);

            if (lastSeq > 0) {
                // Add one so I don't download duplicate records.
                this.mClient.getGlucoseMeasurementsStartingAt(lastSeq + 1, this)
            } else {
                this.mClient.getAllGlucoseMeasurements(this)
            }

            isQuerying = true;
            // Clears isQuerying after QUERY_TIMEOUT even if no measurement callback ever arrives,
            // so a lost reply can't block later queries. The timer isn't cancelled; a timer from
            // an earlier query does nothing once a newer query has started.
            val generation = ++queryGeneration
            // The no-argument Handler is bound to the calling thread's Looper, so this must be
            // called on a thread that has one.
            Handler().postDelayed({
                if (generation == queryGeneration) {
                    isQuerying = false;
                    com.tellalio.android.argus.utils.Log.i(BGMDeviceManager.LOG_TAG, "terminating query");
                }
            }, BGMDeviceManager.QUERY_TIMEOUT)
        }
    }


    override fun onSettingsRead(p0: Int, p1: Byte) {
        com.tellalio.android.argus.utils.Log.i(BGMDeviceManager.LOG_TAG, "onSettingsRead");

    }

    override fun onSettingsUpdateComplete() {
        com.tellalio.android.argus.utils.Log.i(BGMDeviceManager.LOG_TAG, "onSettingsUpdateComplete");

    }

    /**
     * Unit byte 0 maps to MGDL and 1 maps to MMOL. Any other value, or null settings, leaves the
     * device's unit unchanged. queryRecords runs even when no device matches, and in that case it
     * returns without querying.
     */
    override fun onSettingsReadComplete(meterSettings: MeterSettings?) {
        com.tellalio.android.argus.utils.Log.i(BGMDeviceManager.LOG_TAG, "onSettingsReadComplete");
        val device = discoveredPeripherals.get(currentDeviceId)
        if (device != null) {
            if (meterSettings?.units == 0.toByte()) {
                device.unit = BGMUnit.MGDL
            } else if (meterSettings?.units == 1.toByte()) {
                device.unit = BGMUnit.MMOL
            }
            device.let {
                discoveredPeripherals.put(it.id, it)
            }
        }

// MeterSettings object contains information about the current settings
// stored by the meter, for instance unit of measurements
        this.queryRecords()
    }

    /**
     * Only logged. No records are queried after a settings error on a connection.
     */
    override fun onSettingsError(p0: Int) {
        com.tellalio.android.argus.utils.Log.e(BGMDeviceManager.LOG_TAG, "onSettingsError:" + p0);
    }

    /**
     * A paired meter is connected only when its client is idle. An unpaired meter is announced to
     * onDiscovery once, because isPairing stays true in the stored entry until connect clears it.
     * The entry is always written back so later advertisements see that flag.
     */
    override fun onLeScan(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?) {
        com.tellalio.android.argus.utils.Log.i(BGMDeviceManager.LOG_TAG, "onLeScan")
        device?.let {
// Try to find a glucose meter database record
            var bgmPeripheral = discoveredPeripherals.get(it.address)
            if (bgmPeripheral == null) {
// If there isn't one, then this is a new peripheral
                bgmPeripheral = BGMPeripheral(device.address, rssi, device)
            }

            if (settings.isPaired(bgmPeripheral)) {
// If this device is paired, then we should connect to it
                val client = this.getClient(bgmPeripheral)
// If there isn't a connection in progress, then connect
                if (!client.isConnecting && !client.isConnected) {
                    this.connect(bgmPeripheral)
                }
            } else {
// Else this is a new peripheral, it may be nearby, so let's try to pair and
// get glucose measurements
                if (!bgmPeripheral.isPairing) {
                    listener?.onDiscovery(bgmPeripheral)
                    bgmPeripheral.isPairing = true
                }
            }

            discoveredPeripherals.put(device.address, bgmPeripheral)
        }
    }

    /**
     * Builds a 9-byte little-endian buffer holding the current time plus the UTC offset in
     * minutes, with daylight saving included. For example, UTC+1 during summer time gives
     * 3,600,000 + 3,600,000 ms, which is an offset of 120 minutes. Milliseconds are zeroed before
     * the date is written.
     */
    private fun getCurrentSolvoBexTime(): ByteArray {
        val calendar = Calendar.getInstance()
        var rawOffset: Int = calendar.timeZone.rawOffset
        if (calendar.timeZone.inDaylightTime(calendar.time)) {
            rawOffset += calendar.timeZone.dstSavings
        }
        val minutesOffset = (rawOffset / 1000 / 60).toShort()
        calendar.set(Calendar.MILLISECOND, 0)
        val buffer = ByteBuffer.allocate(9)
        buffer.order(ByteOrder.LITTLE_ENDIAN)
        Util.writeBTDateToBuffer(calendar.time, minutesOffset, buffer)
        return buffer.array()
    }
}
