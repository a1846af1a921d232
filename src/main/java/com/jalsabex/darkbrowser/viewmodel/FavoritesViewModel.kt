/*
 * Holds the favorites screen state as read-only StateFlows backed by private mutable ones. The
 * state covers a mirror of the data manager's favorite list, the selected site, bottom-sheet
 * visibility, the filter and two modes that exclude each other. Init starts collecting the
 * manager's flow and starts two watchers. These keep sort mode and select mode from being on
 * together and seed or clear the checked list whenever either mode changes. Writes go to the data
 * manager inside viewModelScope coroutines. Lookups by id use the mirrored list, so they only see
 * sites the manager has already emitted.
 */
package com.jalsabex.darkbrowser.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalsabex.darkbrowser.favorites.FavoritesDataManager
import com.jalsabex.darkbrowser.screens.FavoriteFilter
import com.jalsabex.darkbrowser.widgets.FavoriteSite
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class FavoritesViewModel(private val favoritesDataManager: FavoritesDataManager) : ViewModel() {

    private val _favoriteSites = MutableStateFlow<List<FavoriteSite>>(emptyList())
    val favoriteSites: StateFlow<List<FavoriteSite>> = _favoriteSites.asStateFlow()

    private val _selectedSiteId = MutableStateFlow<String?>(null)
    val selectedSiteId: StateFlow<String?> = _selectedSiteId.asStateFlow()

    private val _showBottomSheetFavorite = MutableStateFlow(false)
    val showBottomSheetFavorite: StateFlow<Boolean> = _showBottomSheetFavorite.asStateFlow()

    private val _isSortFavoritesMode = MutableStateFlow(false)
    val isSortFavoritesMode: StateFlow<Boolean> = _isSortFavoritesMode.asStateFlow()

    private val _isSelectMode = MutableStateFlow(false)
    val isSelectMode: StateFlow<Boolean> = _isSelectMode.asStateFlow()

    private val _checkedFavoriteSites = MutableStateFlow<List<FavoriteSite>>(emptyList())
    val checkedFavoriteSites: StateFlow<List<FavoriteSite>> = _checkedFavoriteSites.asStateFlow()

    private val _selectedFilter = MutableStateFlow(FavoriteFilter.ALL)
    val selectedFilter: StateFlow<FavoriteFilter> = _selectedFilter.asStateFlow()

    /**
     * Only its changes matter: each call to triggerBottomSheetRecompose flips it.
     */
    private val _bottomSheetRecomposeTrigger = MutableStateFlow(false)

    val initialSites = favoritesDataManager.initialFavoriteSites

    init {
        loadFavoriteSites()
        observeSortSelectModeChanges()
    }

    private fun loadFavoriteSites() {
        viewModelScope.launch {
            // collectLatest replaces the mirrored list with every emission, so edits made through
            // the manager show up here without any explicit reload.
            favoritesDataManager.favoriteSitesFlow.collectLatest { sites ->
                _favoriteSites.value = sites
            }
        }
    }


    private fun observeSortSelectModeChanges() {
        viewModelScope.launch {
            launch {
                isSortFavoritesMode.collectLatest { sortFavoritesMode ->
                    if (sortFavoritesMode) {
                        // Entering sort mode pre-checks the current home favorites, capped at the
                        // first 8 in list order, and turns select mode off.
                        _checkedFavoriteSites.value = _favoriteSites.value
                            .filter { it.isHomeFavorite }
                            .take(8)
                        _isSelectMode.value = false
                    } else {
                        // The checks are kept when select mode is on, so this watcher never wipes
                        // a selection that the select-mode watcher owns.
                        if (!_isSelectMode.value)
                            _checkedFavoriteSites.value = emptyList()

                    }
                }
            }
            launch {
                isSelectMode.collectLatest { isSelectMode ->
                    if (isSelectMode) {
                        // Entering select mode starts with no checks and turns sort mode off. The
                        // sort watcher then sees false and, because select mode is on, leaves the
                        // list alone.
                        _checkedFavoriteSites.value = emptyList()
                        _isSortFavoritesMode.value = false
                    } else {
                        if (!_isSortFavoritesMode.value)
                            _checkedFavoriteSites.value = emptyList()

                    }
                }
            }
        }
    }

    fun setSelectedSiteId(siteId: String?) {
        _selectedSiteId.value = siteId
    }

    fun setShowBottomSheetFavorite(show: Boolean) {
        _showBottomSheetFavorite.value = show
    }

    fun setSortFavoritesMode(isSort: Boolean) {
        _isSortFavoritesMode.value = isSort
    }

    fun setSelectMode(isSelect: Boolean) {
        _isSelectMode.value = isSelect
    }

    fun setSelectedFilter(filter: FavoriteFilter) {
        _selectedFilter.value = filter
    }

    fun triggerBottomSheetRecompose() {
        _bottomSheetRecomposeTrigger.value = !_bottomSheetRecomposeTrigger.value
    }

    fun addFavoriteSite(updatedSite: FavoriteSite) {
        viewModelScope.launch {
            // Every new site gets a fresh random UUID, which replaces whatever id the caller
            // passed.
            val siteWithId = updatedSite.copy(id = UUID.randomUUID().toString())
            favoritesDataManager.addFavoriteSite(siteWithId)
        }
    }

    fun updateFavoriteSite(siteIdFromBottomSheet: String?, updatedSite: FavoriteSite) {
        viewModelScope.launch {

            // A null id means a new site is being created. A non-null id that is missing from the
            // mirrored list updates nothing, but the sheet is still closed.
            if (siteIdFromBottomSheet != null) {
                val siteToUpdate = _favoriteSites.value.find { it.id == siteIdFromBottomSheet }
                siteToUpdate?.let { originalSite ->
                    favoritesDataManager.updateFavoriteSite(originalSite, updatedSite)
                }
            } else {
                // This launches its own coroutine, so the add may finish after the sheet state
                // below has been reset.
                addFavoriteSite(updatedSite)
            }

            setSelectedSiteId(null)
            setShowBottomSheetFavorite(false)
            triggerBottomSheetRecompose()
        }
    }

    fun deleteFavoriteSite(siteIdToDelete: String) {
        viewModelScope.launch {
            val siteToDelete =
                _favoriteSites.value.find { it.id == siteIdToDelete }
            siteToDelete?.let {
                favoritesDataManager.deleteFavoriteSite(it)
            }

            setSelectedSiteId(null)
            setShowBottomSheetFavorite(false)
        }
    }

    fun clearAllFavorites() {
        viewModelScope.launch {
            favoritesDataManager.clearAllFavorites()
            _checkedFavoriteSites.value = emptyList()
        }
    }

    fun deleteSelectedFavorites() {
        viewModelScope.launch {
            // Sites are deleted one by one in checked order. The checks are cleared and select
            // mode is left only after every call has returned.
            checkedFavoriteSites.value.forEach {
                favoritesDataManager.deleteFavoriteSite(it)
            }
            _checkedFavoriteSites.value = emptyList()
            setSelectMode(false)
        }
    }

    fun saveSortFavorites() {
        viewModelScope.launch {
            val allFavorites = _favoriteSites.value
            // Every site is written, not just the changed ones: checked sites become home
            // favorites and the rest lose the flag. Membership is decided by FavoriteSite
            // equality.
            allFavorites.forEach { site ->
                val shouldBeHomeFavorite = checkedFavoriteSites.value.contains(site)
                favoritesDataManager.updateFavoriteSiteHomeStatus(site.id, shouldBeHomeFavorite)
            }
            setSortFavoritesMode(false)
            _checkedFavoriteSites.value = emptyList()
            triggerBottomSheetRecompose()
        }
    }

    fun onFavoriteSiteCheckedChanged(changedSite: FavoriteSite, isChecked: Boolean) {
        // The list is edited on a copy and published once at the end, so collectors see one new
        // list per call.
        var currentSelection = _checkedFavoriteSites.value.toMutableList()

        if (isChecked) {
            currentSelection.add(changedSite)
            // distinct keeps the first occurrence, so re-checking an already checked site does not
            // move it to the end.
            currentSelection = currentSelection.distinct().toMutableList()

            // In sort mode only the 8 most recently checked sites are kept
            if (_isSortFavoritesMode.value) {
                if (currentSelection.size > 8) {
                    currentSelection = currentSelection.takeLast(8).toMutableList()
                }
            }
        } else {
            // remove drops the first equal entry. Unchecking a site that is not in the list
            // changes nothing but still publishes a new list.
            currentSelection.remove(changedSite)
        }
        _checkedFavoriteSites.value = currentSelection
    }
}
