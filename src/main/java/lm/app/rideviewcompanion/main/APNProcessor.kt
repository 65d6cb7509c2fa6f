/*
 * Keeps the local APN table and the connected device's APN list in step. All table work runs on
 * one background HandlerThread, and results are delivered on the main thread. Each list-changing
 * or loading method posts a task to workerHandler, edits the table through apnDao, and contacts
 * the device through dataToMainDevice.lmController.modifyApn only when
 * viewModel.connection.connected is true. The device's reply arrives in an inner consumer, which
 * posts back to the worker thread to finish the table updates. It then reads the active configs,
 * posts them into viewModel.apnList and calls consumer from the main thread.
 */
package lm.app.rideviewcompanion.main

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import kotlin.jvm.JvmStatic
import dalladex.lib.APNConfig
import dalladex.lib.Consumer
import lm.app.rideviewcompanion.APNConfigData
import lm.app.rideviewcompanion.ui.main.APNDao

class APNProcessor (mContext: Context, private val dataToMainDevice: DataToMainDevice,
                    private val apnDao: APNDao
) {

    init {
        mContext.applicationContext
    }

    /**
     * A single looper thread, so tasks posted by this class run one at a time, in the order they
     * were posted.
     */
    private val workerThread = HandlerThread("CompanionAPNProcessor")
    /**
     * Public, so anything posted to it runs after the APN tasks already queued.
     */
    val workerHandler: Handler
    private val mainHandler: Handler
    init {
        workerThread.start()
        workerHandler = Handler(workerThread.looper)
        mainHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Upserts each APN in added, keyed by APN, MCC and MNC. A row with the same triple is deleted
     * by id before the new row is inserted, so re-adding a changed APN replaces it instead of
     * duplicating it. A preferred entry clears the current preferred mark first, so if two entries
     * are preferred, the later one in the list ends up preferred. A null list reports false
     * without touching the table.
     */
    fun modifyAPNList(added: List<APNConfigData>?, viewModel: MainViewModel, consumer: Consumer<Boolean>) {
        workerHandler.post {
            if (added != null) {
                // This call hands in neither a separate preferred APN nor APNs to delete
                val preferredAPN: APNConfigData? = null
                val removedAPNList: List<APNConfigData>? = null
                added.forEach { apn ->
                    val prevApn = apnDao.findByApnMccMnc(apn.APN, apn.MCC, apn.MNC)
                    prevApn?.id?.let {
                        apnDao.deleteById(it)
                    }
                    apnDao.insertConfig(apn)
                    if (apn.preferred == true) {
                        apnDao.clearPreferred()
                        apnDao.setPreferred(apn.APN, apn.MCC, apn.MNC)
                    }
                }
                if (preferredAPN != null) {
                    val preferredPrev = apnDao.findByApnMccMnc(preferredAPN.APN, preferredAPN.MCC, preferredAPN.MNC)
                    preferredPrev?.id?.let {
                        apnDao.deleteById(it)
                    }
                    apnDao.insertConfig(preferredAPN)
                    apnDao.clearPreferred()
                    apnDao.setPreferred(preferredAPN.APN, preferredAPN.MCC, preferredAPN.MNC)
                }
                val deleted = ArrayList<APNConfigData>()
                val deletedList = deleted
                removedAPNList?.forEach { apn ->
                    if (apnDao.findByApnMccMnc(apn.APN, apn.MCC, apn.MNC) != null) {
                        apnDao.updateStateById(apn.id)
                        deletedList.add(apn)
                        if (apn == apnDao.getPreferred()) {
                            apnDao.clearPreferred()
                        }
                    }
                }
                // Offline, the table change stands alone: the UI is refreshed and success is
                // reported as true without contacting the device.
                if (viewModel.connection.connected.value == true) {
                    // Read after the edits above, so this is the preferred APN as it now stands.
                    // It is sent on every device call, even when unchanged.
                    val prevPreferredAPN = apnDao.getPreferred()
                    val consumer = object : Consumer<Boolean> {
                        // The thread the controller calls back on is not relied upon; the work
                        // moves back to the worker thread before apnDao is touched.
                        override fun accept(success: Boolean?) { workerHandler.post {
                            // Pending states are reset and state-marked rows purged only on
                            // success; on failure or a null result those rows are left as they
                            // are.
                            if (success == true) {
                                apnDao.resetPendingStates()
                                apnDao.deleteByState()
                            }
                            val apnList = apnDao.getActiveConfigs()
                            mainHandler.post {
                                viewModel.apnList.postValue(apnList)
                                consumer.accept(success)
                            }
                        } }
                    }
                    // Example: an empty added list, nothing deleted and no preferred APN skips the
                    // device and reports true.
                    if (added.isNotEmpty() || deletedList.isNotEmpty() || prevPreferredAPN != null) {
                        dataToMainDevice.lmController.modifyApn(toAPNConfigList(added), toAPNConfigList(deletedList), toAPNConfig(prevPreferredAPN), consumer)
                    } else {
                        consumer.accept(true)
                    }
                } else {
                    val apnList = apnDao.getActiveConfigs()
                    mainHandler.post {
                        viewModel.apnList.postValue(apnList)
                        consumer.accept(true)
                    }
                }
            } else {
                // This failure is reported on the worker thread, whereas the other outcomes reach
                // consumer on the main thread.
                consumer.accept(false)
            }
        }
    }

    /**
     * Looks up each name with findByApn alone and marks the found row through updateStateById
     * instead of removing it, so the device can be told which APNs went. Names that are not found
     * are skipped. Removing the preferred APN also clears the preferred mark. Rows are purged by
     * deleteByState only after the device confirms success.
     */
    fun deleteAPNList(deletedAPNList: List<String>?, viewModel: MainViewModel, consumer: Consumer<Boolean>) {
        workerHandler.post {
            if (deletedAPNList != null) {
                val deleted = ArrayList<APNConfigData>()
                val permanentDelete = false
                deletedAPNList.forEach { apn ->
                    val prevApn = apnDao.findByApn(apn)
                    if (prevApn != null) {
                        if (permanentDelete) {
                            apnDao.deleteConfig(prevApn)
                        } else {
                            apnDao.updateStateById(prevApn.id)
                            deleted.add(prevApn)
                        }
                        if (prevApn == apnDao.getPreferred()) {
                            apnDao.clearPreferred()
                        }
                    }
                }
                if (viewModel.connection.connected.value == true) {
                    val consumer = object : Consumer<Boolean> {
                        override fun accept(success: Boolean?) { workerHandler.post {
                            // The list is read before deleteByState runs on success.
                            val apnList = apnDao.getActiveConfigs()
                            if (success == true) {
                                apnDao.deleteByState()
                            }
                            mainHandler.post {
                                viewModel.apnList.postValue(apnList)
                                consumer.accept(success)
                            }
                        } }
                    }
                    // Nothing matched, so there is nothing to tell the device and success is
                    // reported.
                    if (deleted.isEmpty()) {
                        consumer.accept(true)
                    } else {
                        dataToMainDevice.lmController.modifyApn(null, toAPNConfigList(deleted), null, consumer)
                    }
                } else {
                    val apnList = apnDao.getActiveConfigs()
                    mainHandler.post {
                        viewModel.apnList.postValue(apnList)
                        consumer.accept(true)
                    }
                }
            } else {
                consumer.accept(false)
            }
        }
    }

    /**
     * Only reads the table; it posts the active configs and always reports true.
     */
    fun loadAPNList(viewModel: MainViewModel, consumer: Consumer<Boolean>) {
        workerHandler.post {
            val apnList = apnDao.getActiveConfigs()
            mainHandler.post {
                viewModel.apnList.postValue(apnList)
                consumer.accept(true)
            }
        }
    }

    /**
     * Purges state-marked rows, then feeds the rows whose state is -1 back through modifyAPNList.
     * That call posts its own task, so it runs after this one finishes. If findByStates returns
     * null, consumer gets false.
     */
    fun refreshAPNList(viewModel: MainViewModel, consumer: Consumer<Boolean>) {
        workerHandler.post {
            apnDao.deleteByState()
            val addedAPNList = apnDao.findByStates(-1)
            modifyAPNList(addedAPNList, viewModel, consumer)
        }
    }

    /**
     * Makes the APN with this name the preferred one and sends only that preference to a connected
     * device. An unknown name reports false on the main thread.
     */
    fun preferAPN(apn: String?, viewModel: MainViewModel, consumer: Consumer<Boolean>) {
        workerHandler.post {
            val preferredAPN = apnDao.findByApn(apn)
            if (preferredAPN != null) {
                apnDao.clearPreferred()
                apnDao.setPreferred(preferredAPN.APN, preferredAPN.MCC, preferredAPN.MNC)
                val connected = viewModel.connection.connected.value
                if (connected == true) {
                    val consumer = object : Consumer<Boolean> {
                        override fun accept(success: Boolean?) { workerHandler.post {
                            val apnList = apnDao.getActiveConfigs()
                            mainHandler.post {
                                viewModel.apnList.postValue(apnList)
                                consumer.accept(success)
                            }
                        } }
                    }
                    dataToMainDevice.lmController.modifyApn(null, null, toAPNConfig(preferredAPN), consumer)
                } else {
                    val apnList = apnDao.getActiveConfigs()
                    mainHandler.post {
                        viewModel.apnList.postValue(apnList)
                        consumer.accept(true)
                    }
                }
            } else {
                mainHandler.post { consumer.accept(false) }
            }
        }
    }

    companion object {
        @JvmStatic
        fun toAPNConfigList(list: List<APNConfigData>?): List<APNConfig> {
            if (list == null) {
                return ArrayList()
            }
            val converted = ArrayList<APNConfig>(list.size)
            if (list.isNotEmpty()) {
                list.forEach { apn ->
                    val converted_apn: APNConfig? = toAPNConfig(apn)
                    converted_apn?.let {
                        converted.add(it)
                    }
                }
            }
            return converted
        }

        @JvmStatic
        fun toAPNConfig(apn: APNConfigData?): APNConfig? {
            apn?.let {
                val apnConfig = APNConfig(it.name, it.APN, it.MCC, it.MNC)
                apnConfig.setType(it.type)
                apnConfig.setProxy(it.proxy)
                apnConfig.setPort(it.port)
                apnConfig.setUser(it.user)
                apnConfig.setPassword(it.password)
                apnConfig.setServer(it.server)
                apn.authType?.let { type -> apnConfig.setAuthtype(type) }
                apnConfig.setMmsc(it.MMSC)
                apnConfig.setMmsproxy(it.MMSProxy)
                apnConfig.setMmsport(it.MMSport)
                apnConfig.setNumeric(it.numeric)
                apnConfig.setProtocol(it.protocol)
                apnConfig.setRoaming_protocol(it.roamingProtocol)
                apnConfig.setMVNOType(it.MVNOType)
                apnConfig.setMVNOMatchData(it.MVNOMatchData)
                apnConfig.setSubscriptionId(it.subscriptionID)
                apnConfig.setBearer(it.bearer)
                apnConfig.setBearerBitmask(it.bearerBitmask)
                apnConfig.setNetworkTypeBitmask(it.networkTypeBitmask)
                apnConfig.setCarrierId(it.carrierID)
                apnConfig.setCurrent(it.current)
                apnConfig.setCarrierEnabled(it.carrierEnabled)
                return apnConfig
            }
            return null
        }
    }
}
