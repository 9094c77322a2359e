/*
 * Backs the smart pins screen by merging two views into one UI state flow: the list of areas, and
 * the assets of one selected area. The area list is shown while no area is selected; once one is,
 * its asset view takes over. Every change of the user client's workspace id enqueues a sync worker
 * and restores the area last saved for that workspace. Choosing an area saves its uuid for the
 * current workspace, and a manual refresh watches the sync work until it finishes or ten seconds
 * pass.
 */
package com.renvevex.lime.fragments.smartpins

import android.location.Location
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import com.renvevex.lime.fragments.smartpins.misc.AreaComparator
import com.renvevex.lime.fragments.smartpins.misc.AssetComparator
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.HLUserClient
import com.renvevex.lime.smartpins.Area
import com.renvevex.lime.smartpins.Asset
import com.renvevex.lime.smartpins.SmartPinsRepository
import com.renvevex.lime.smartpins.util.AreaSettingsHolder
import com.renvevex.lime.smartpins.worker.SyncSmartPinsWorker
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import timber.log.Timber

class SmartPinsViewModel @Inject constructor(
    private val areaRepository: SmartPinsRepository,
    private val workManager: WorkManager,
    private val hlUserClient: HLUserClient,
    private val areasSettingsHolder: AreaSettingsHolder
) : ViewModel() {

    /**
     * Null means no area is chosen, which makes assetsUiState emit null so the area list is shown.
     */
    private val _selectedArea: MutableStateFlow<Area?> = MutableStateFlow(null)
    private val _isRefreshing: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val _searchQuery = MutableStateFlow("")
    private val _workspaceName = MutableStateFlow("")
    private val _currentLocation = MutableStateFlow<Location?>(null)

    private val _assetsViewTab = MutableStateFlow(0)
    private val _highlightedAssetUuid = MutableStateFlow<String?>(null)

    @OptIn(ExperimentalCoroutinesApi::class)
    private val _selectedAreaFromDB: Flow<Area?> = _selectedArea.flatMapLatest { area ->
        if (area != null) {
            areaRepository.queryLocalAreaByUuid(area.uuid)
        } else flowOf(null)
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private val assetsForSelectedArea: Flow<List<Asset>> = _selectedAreaFromDB.flatMapLatest { area ->
        if (area != null) {
            // The inner flatMapLatest restarts the asset query on each search change. For example,
            // "a " trims to length 1 and lists all assets, while "ab" runs the search.
            _searchQuery.flatMapLatest { query ->
                if (query.trim().length > 1) {
                    areaRepository.searchAreaAssets(area.id, query)
                } else areaRepository.getAreaAssets(area.id)
            }
        } else {
            flowOf(emptyList())
        }
    }

    /**
     * Areas are re-sorted whenever the list, the workspace name, the refresh flag or the location
     * changes, with the location passed to AreaComparator.
     */
    private val areasUiState: Flow<SmartPinsUiState> = combine(
        areaRepository.availableAreas,
        _workspaceName,
        _isRefreshing,
        _currentLocation
    ) { areas, workspaceName, refreshing, currentLocation ->
        SmartAreas(
            areas.sortedWith(AreaComparator(currentLocation)),
            workspaceName,
            refreshing,
            this::onAreaSelected
        )
    }

    /**
     * Seven flows exceed the typed combine overloads, so values arrive as an array and are cast by
     * index; the index order must match the argument order above.
     */
    private val assetsUiState: Flow<SmartPinsUiState?> =
        combine(
            _selectedAreaFromDB,
            assetsForSelectedArea,
            _isRefreshing,
            _currentLocation,
            _assetsViewTab,
            _searchQuery,
            _highlightedAssetUuid
        ) { values: Array<Any?> ->
            val area = values[0] as Area?
            @Suppress("UNCHECKED_CAST")
            val assets = values[1] as List<Asset>
            val refreshing = values[2] as Boolean
            val currentLocation = values[3] as Location?
            val tab = values[4] as Int
            val searchQuery = values[5] as String
            val highlightedAssetUuid = values[6] as String?
            if (area != null) {
                // The two lambdas write straight back into _assetsViewTab and _searchQuery, which
                // re-emits this state with the new tab or the filtered assets.
                SmartPins(
                    area,
                    assets.sortedWith(AssetComparator(currentLocation)),
                    refreshing,
                    false,
                    tab,
                    { i: Int -> _assetsViewTab.value = i },
                    searchQuery,
                    { query ->
                        _searchQuery.value = query
                    },
                    highlightedAssetUuid
                )
            } else null
        }

    /**
     * A non-null assets state always wins over the area list. Upstream flows stay active for 5000
     * ms after the last collector leaves, and an empty area list is the initial value.
     */
    val state: Flow<SmartPinsUiState> = combine(areasUiState, assetsUiState) { areasUiState, assetsUiState ->
        assetsUiState ?: areasUiState
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), SmartAreas(emptyList(), "", false, this::onAreaSelected))

    /**
     * An id that matches no known workspace leaves the name as "".
     */
    private val workspaceIdObserver = Observer<Int> { id ->
        _workspaceName.value = HLClient.hlGaldrClient.authenticationManager.workspaces.firstOrNull {
            it.id == id
        }?.name ?: ""
    }

    init {
        // observeForever is not tied to a lifecycle, so onCleared must remove this observer.
        HLClient.hlGaldrClient.authenticationManager.currentWorkspaceIdLiveData.observeForever(workspaceIdObserver)

        viewModelScope.launch {

            // On each workspace change, sync the smart pins and restore the area selected in that workspace
            hlUserClient.currentWorkspaceId.asFlow().collect { workspaceId ->
                syncSmartPins()
                // Runs after enqueueing the sync, so an area missing locally at this point clears
                // the selection.
                restoreSelectedArea(workspaceId)
            }
        }
    }

    /**
     * Clears the selection when no uuid is saved for the workspace or the saved area no longer
     * exists locally.
     */
    private suspend fun restoreSelectedArea(workspaceId: Int) {
        val uuid = areasSettingsHolder.getSelectedAreaUuid(workspaceId)
        if (uuid == null) {
            _selectedArea.value = null
            return
        }
        val area = areaRepository.getAreaByUuid(uuid)
        if (area == null) {
            _selectedArea.value = null
            return
        }
        _selectedArea.value = area
    }

    fun refreshSmartPins() {
        viewModelScope.launch {
            try {
                // The collect below never completes on its own, so it ends by cancelling once the
                // work finishes, or by timing out after 10000 ms.
                withTimeout(10000) {
                    _isRefreshing.value = true
                    syncSmartPins()
                    val workName = SyncSmartPinsWorker.getWorkName(hlUserClient.workspaceId)
                    workManager.getWorkInfosForUniqueWorkFlow(workName).collect { workInfos ->
                        workInfos.firstOrNull()?.state?.let {
                            // Only the first WorkInfo for the unique name is checked.
                            if (it.isFinished) {
                                _isRefreshing.value = false
                                // Cancels the withTimeout scope, which ends the collection.
                                this.cancel("Refresh finished")
                            }
                        }
                    }
                }
            } catch (ex: TimeoutCancellationException) {
                Timber.d(ex, "Refresh timed out")
                // Clears the flag so the refresh indicator does not stay on after the timeout.
                _isRefreshing.value = false
                this.cancel("Timed out")
            }
        }
    }

    /**
     * Passed as a callback into SmartAreas. It clears the refresh flag and then saves the uuid
     * under the current workspace without blocking the UI update.
     */
    private fun onAreaSelected(area: Area) {
        _isRefreshing.value = false
        _selectedArea.value = area
        viewModelScope.launch {
            areasSettingsHolder.setSelectedAreaUuid(
                hlUserClient.workspaceId,
                area.uuid
            )
        }
    }

    /**
     * Clearing the selection switches state back to the area list.
     */
    fun selectArea() {
        _isRefreshing.value = false
        _selectedArea.value = null
    }

    override fun onCleared() {
        super.onCleared()
        HLClient.hlGaldrClient.authenticationManager.currentWorkspaceIdLiveData
            .removeObserver(workspaceIdObserver)
    }

    private fun syncSmartPins() {
        Timber.d("get all smart pins")
        val workName = SyncSmartPinsWorker.getWorkName(hlUserClient.workspaceId)

        // KEEP ignores the new request while work with this workspace's name is still pending or
        // running, so repeated calls do not stack syncs.
        workManager.enqueueUniqueWork(
            workName,
            ExistingWorkPolicy.KEEP,
            SyncSmartPinsWorker.createRequest()
        )
    }

    fun deleteArea(area: Area) {
        viewModelScope.launch {
            areaRepository.deleteArea(area)
        }
    }

    fun deleteAsset(asset: Asset) {
        viewModelScope.launch {
            areaRepository.deleteAsset(asset)
        }
    }

    fun updateCurrentLocation(location: Location?) {
        _currentLocation.value = location
    }

    fun highlightAsset(uuid: String) {
        _highlightedAssetUuid.value = uuid
        // Tab 1 is selected along with the highlight.
        _assetsViewTab.value = 1
    }

}
