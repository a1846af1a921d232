/*
 * Draws the home screen's backdrop and content while the home state is active, and hosts the
 * favorite-edit, app-update and rate-app bottom sheets in either state. HomeBackgroundContent
 * collects appearance and section flags from HomeViewModel and the favorites flow from
 * FavoritesDataManager. It derives the status bar color from them and lets resolveBackgroundModel
 * choose between an image model and a gradient. One LaunchedEffect, keyed on home activity and the
 * rate flag, opens the rate sheet and schedules an update check; leaving home hides both. A
 * long-click on a favorite stores its id and opens the edit sheet, whose callbacks write through
 * FavoritesDataManager on a composition-scoped coroutine and then clear that shared sheet state.
 */
package com.jalsabex.darkbrowser.home

import android.net.Uri
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.jalsabex.darkbrowser.R
import com.jalsabex.darkbrowser.bottomsheets.RateAppBottomSheet
import com.jalsabex.darkbrowser.bottomsheets.UpdateAppBottomSheet
import com.jalsabex.darkbrowser.favorites.FavoriteItemBottomSheet
import com.jalsabex.darkbrowser.favorites.FavoritesDataManager
import com.jalsabex.darkbrowser.helpers.Screen
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.ui.theme.tightTypography
import com.jalsabex.darkbrowser.utilities.SetStatusBarColor
import com.jalsabex.darkbrowser.utilities.getAppVersionName
import com.jalsabex.darkbrowser.utilities.gradientBackground
import com.jalsabex.darkbrowser.utilities.openAppInPlayStore
import com.jalsabex.darkbrowser.widgets.FavoriteSite
import com.jalsabex.darkbrowser.widgets.FavoritesSection
import com.jalsabex.darkbrowser.widgets.GreetingSection
import com.jalsabex.darkbrowser.widgets.SupportSection
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import java.util.UUID

/**
 * The caller owns showHomeBottomSheet: this function only sets it to true from the Customize chip.
 * loadUrlFromHome is handed to the favorites section unchanged, and the view model defaults to the
 * Koin-provided instance.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeBackgroundContent(
    isHomeStateActive: Boolean,
    showHomeBottomSheet: MutableState<Boolean>,
    navController: NavHostController,
    favoritesDataManager: FavoritesDataManager,
    loadUrlFromHome: (String) -> Unit,
    gradientBackgrounds: List<GradientBackground>,
    isDark: Boolean,
    viewModel: HomeViewModel = koinViewModel()
) {
    // LocalActivity can be null, and every use below goes through activity?.let. Without an
    // activity, the automatic update check and the update sheet's store link do nothing, while the
    // rate sheet opens the store through the plain context.
    val activity = LocalActivity.current
    val context = LocalContext.current

    val backgroundImageUri by viewModel.backgroundImageUri.collectAsState()
    val assetImageName by viewModel.assetImageName.collectAsState()
    val isBackgroundBlurEnabled by viewModel.isBackgroundBlurEnabled.collectAsState()
    val generatedImageUri by viewModel.generatedImageUri.collectAsState()
    val isBackgroundImageEnabled by viewModel.isBackgroundImageEnabled.collectAsState()
    val isFavoritesSectionEnabled by viewModel.isFavoritesSectionEnabled.collectAsState()
    val isDevSupportSectionEnabled by viewModel.isDevSupportSectionEnabled.collectAsState()
    val isPrivacyReportSectionEnabled by viewModel.isPrivacyReportSectionEnabled.collectAsState()
    val selectedGradientIndex by viewModel.selectedGradientIndex.collectAsState()
    // With background images off, the status bar uses the fixed gradScreenBg2 color. With them on,
    // it takes the first color of the selected gradient; a null index becomes -1, so getOrNull
    // returns null and the fallback applies. Example: index 2 with three gradients gives
    // gradientBackgrounds[2].colors[0], while index 7 falls back.
    val statusBarColor = if (!isBackgroundImageEnabled) {
        AppColors.gradScreenBg2
    }
    else {
        gradientBackgrounds.getOrNull(selectedGradientIndex ?: -1)?.colors?.firstOrNull()
            ?: if (isDark) AppColors.gradScreenBg2 else AppColors.gradScreenBg2
    }

    // Icon darkness is the inverse of isDark, so dark icons sit on a light theme and light icons
    // on a dark one.
    SetStatusBarColor(
        color = statusBarColor,
        isDark = !isDark // Light background -> Dark icons
    )

    val showUpdateDialog by viewModel.showUpdateDialog.collectAsState()
    val latestVersionName by viewModel.latestVersionName.collectAsState()
    val showRateDialog by viewModel.showRateDialog.collectAsState()

    // State for BottomSheet
    val showAppRatingBottomSheetState = remember { mutableStateOf(false) }

    // The initial empty list means the first frames show no favorites until the flow emits. The
    // filtered home list is rebuilt on each recomposition and is used only for the emptiness check
    // and as the section's key.
    val favoriteSitesData by favoritesDataManager.favoriteSitesFlow.collectAsState(initial = emptyList())
    val homeFavoriteSites = favoriteSitesData.filter { it.isHomeFavorite }

    // The id and the visibility flag together describe the edit sheet; the id is null whenever the
    // sheet is closed or adding a site.
    val selectedFavoriteSiteId = remember { mutableStateOf<String?>(null) }
    val showBottomSheetFavorite = remember { mutableStateOf(false) }
    val sheetState = rememberModalBottomSheetState()
    val homeScope = rememberCoroutineScope()
    // Read on every recomposition; the list is passed to both the favorites section and the
    // edit sheet.
    val initialFavoritesForDialog = favoritesDataManager.initialFavoriteSites
    // The version text starts empty, so the label briefly reads with nothing after the colon until
    // the one-shot effect below fills it in.
    var currentVersion by remember { mutableStateOf("") }

    // A change to either key cancels the running block and starts it again. Leaving home within a
    // second of entering therefore skips the update check, and a change of showRateDialog while on
    // home schedules another check.
    LaunchedEffect(isHomeStateActive, showRateDialog) {
        if (isHomeStateActive) {
            if (showRateDialog) {
                showAppRatingBottomSheetState.value = true
            }

            // The one-second delay keeps the update check from running the instant home becomes
            // active.
            delay(1000)
            activity?.let {
                viewModel.checkForAppUpdate(
                    it,
                    isManual = false
                )
            }
        } else {
            // Hide all dialogs when leaving the home screen state
            showAppRatingBottomSheetState.value = false
            // The delegated state is read when this branch runs, so dismissal is requested only if
            // the update sheet is showing at that moment.
            if (showUpdateDialog) {
                viewModel.dismissUpdateDialog()
            }
        }
    }

    // The Unit key makes this run once each time the composable enters composition.
    LaunchedEffect(Unit) {
        currentVersion = getAppVersionName(context)
    }

    // When home is inactive, only a full-size Spacer is drawn. The bottom sheets further down are
    // still composed, so their own flags decide whether they appear.
    if (isHomeStateActive) {

        Box(
            modifier = Modifier.fillMaxSize().gradientBackground(),
            contentAlignment = Alignment.Center
        ) {

            // Layer 2: Top Content (i.e., background image)
            if (isBackgroundImageEnabled) {
                // A non-null model means an image layer is drawn; null means the gradient branch
                // below.
                val imageToLoad = resolveBackgroundModel(
                    assetImageName,
                    generatedImageUri,
                    backgroundImageUri,
                    selectedGradientIndex,
                    gradientBackgrounds
                )
                if (imageToLoad != null) {
                    // Crossfade keys on the model itself, so switching to a different Uri fades
                    // between images. Blur is either 50dp or none.
                    Crossfade(
                        targetState = imageToLoad,
                        label = "backgroundFade"
                    ) { imageToLoadTarget ->
                        AsyncImage(
                            model = imageToLoadTarget,
                            contentDescription = "Home Background",
                            modifier = Modifier.fillMaxSize().blur(if (isBackgroundBlurEnabled) 50.dp else 0.dp),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
                else {
                    // This branch runs for a valid gradient selection, or when no generated image,
                    // asset or picked image exists. An out-of-range or null index falls back to 0;
                    // for example, index 5 with three gradients draws gradient 0. An empty list
                    // gives a null gradient and the theme's two default colors.
                    val effectiveGradientIndex = selectedGradientIndex?.takeIf { it >= 0 && it < gradientBackgrounds.size } ?: 0
                    val gradient = gradientBackgrounds.getOrNull(effectiveGradientIndex)
                    val colors = gradient?.colors ?: listOf(MaterialTheme.extendedColors.gradScreenBg1, MaterialTheme.extendedColors.gradScreenBg2) // Default if something is wrong

                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Brush.verticalGradient(colors = colors))
                    )
                }
            }
            else {
                // With images off, this repeats the outer box's gradient modifier as the backdrop
                // layer.
                Box(
                    modifier = Modifier.fillMaxSize().gradientBackground()
                )
            }

            // Layer 3: Content
            Column(
                modifier = Modifier.fillMaxSize().padding(bottom = 5.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // weight(1f) makes this column take all leftover height, which pushes the
                // Customize chip and version label to the bottom.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    Spacer(modifier = Modifier.height(16.dp))

                    // The favorites section appears only when the flag is on and at least one site
                    // is marked as a home favorite. key recreates the section whenever the
                    // filtered list changes by equality, although the section receives the full
                    // list.
                    if (isFavoritesSectionEnabled) {
                        if (homeFavoriteSites.isNotEmpty()) {

                            key(homeFavoriteSites) {
                                FavoritesSection(
                                    favoriteSites = favoriteSitesData,
                                    onFavoriteLongClick = { site ->
                                        selectedFavoriteSiteId.value = site.id
                                        showBottomSheetFavorite.value = true
                                    },
                                    initialSites = initialFavoritesForDialog,
                                    loadUrlFromHome = loadUrlFromHome,
                                    isBackgroundBlurEnabled = isBackgroundBlurEnabled,
                                    isBackgroundImageEnabled = isBackgroundImageEnabled
                                )
                            }
                            Spacer(modifier = Modifier.height(0.dp))
                        }
                    }

                    // GreetingSection is gated by the privacy-report flag and receives the same
                    // two appearance flags as the other sections.
                    if (isPrivacyReportSectionEnabled) {
                        GreetingSection(isBackgroundBlurEnabled, isBackgroundImageEnabled)
                    }

                    if (isDevSupportSectionEnabled) {
                        // Navigation for the support card goes through the view model, which
                        // receives the NavHostController.
                        SupportSection(
                            onSupportClick = { viewModel.openSupportScreen(
                                navController = navController
                            ) },
                            isBackgroundImageEnabled = isBackgroundImageEnabled,
                            isBackgroundBlurEnabled = isBackgroundBlurEnabled
                        )
                    }
                }
                Column(
                    verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The chip is fully opaque only when an image is shown without blur;
                        // otherwise it is 30% opaque. The Surface color has zero alpha, so only
                        // the modifier background is visible.
                        Surface(
                            modifier = Modifier.clip(shape = RoundedCornerShape(15.dp))
                                .border(
                                    width = 1.dp,
                                    color = MaterialTheme.extendedColors.inverseSimple.copy(alpha = 0.07f),
                                    shape = RoundedCornerShape(15.dp)
                                )
                                .background(
                                    color = MaterialTheme.extendedColors.searchBgHome.copy(
                                        alpha = if (isBackgroundImageEnabled && !isBackgroundBlurEnabled) 1.0f else 0.3f
                                    )
                                )
                                .clickable(
                                    onClick = {
                                        showHomeBottomSheet.value = true
                                    }
                                )
                                .padding(horizontal = 16.dp, vertical = 8.dp),
                            color = MaterialTheme.extendedColors.homeSheetBg.copy(alpha = 0.0f),
                        ) {
                            Text(
                                text = "Customize",
                                color = MaterialTheme.colorScheme.onPrimaryContainer.copy(
                                    alpha = if (isBackgroundImageEnabled && !isBackgroundBlurEnabled) 1.0f else 0.65f
                                ),
                                style = tightTypography.bodyMedium
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(10.dp))

                    // The label joins the localized prefix, a colon and the version read by the
                    // effect above.
                    Text(
                        text = stringResource(R.string.app_version_current) + ": " +currentVersion,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f),
                        fontSize = 9.sp,
                        style = tightTypography.bodyMedium
                    )
                }
            }

        }

    }
    else {
        // Placeholder for when the home state is not active
        Spacer(modifier = Modifier.fillMaxSize())
    }


    // Favorite Item Bottom Sheet
    if (showBottomSheetFavorite.value) {
        // If the id is null or no longer in the list, a blank FavoriteSite is used, so the sheet
        // always receives a value.
        val siteToEdit = favoriteSitesData.find { it.id == selectedFavoriteSiteId.value } ?: FavoriteSite("", "", 0, "", false)
        // Keying on the id discards the sheet's internal state when a different site is selected.
        key(selectedFavoriteSiteId.value) {             // Use key to ensure dialog is recreated if the site to edit changes
            FavoriteItemBottomSheet(
                favoriteSite = siteToEdit,
                sheetState = sheetState,
                onDismiss = {
                    showBottomSheetFavorite.value = false
                    selectedFavoriteSiteId.value = null
                },
                onDelete = {
                    selectedFavoriteSiteId.value?.let { id ->
                        homeScope.launch {
                            // Inside the coroutine, the site is looked up again in the list
                            // captured at this composition. first requires that id to be present
                            // there.
                            val siteToDelete = favoriteSitesData.first { it.id == id }
                            favoritesDataManager.deleteFavoriteSite(siteToDelete)
                            showBottomSheetFavorite.value = false
                            selectedFavoriteSiteId.value = null
                        }
                    }
                },
                onSave = { existingSiteId, updatedSite ->
                    homeScope.launch {
                        // New sites get a random UUID before being stored. Existing sites are
                        // replaced by passing both the stored original and the edited copy.
                        if (existingSiteId == null) { // Adding new
                            favoritesDataManager.addFavoriteSite(updatedSite.copy(id = UUID.randomUUID().toString()))
                        } else { // Updating existing
                            val originalSite = favoriteSitesData.first { it.id == existingSiteId }
                            favoritesDataManager.updateFavoriteSite(originalSite, updatedSite)
                        }
                        // The sheet state is cleared only after the write finishes, so the sheet
                        // stays open while the data manager works.
                        selectedFavoriteSiteId.value = null
                        showBottomSheetFavorite.value = false
                    }
                },
                initialSites = initialFavoritesForDialog
            )
        }
    }

    // The update sheet's visibility comes entirely from the view model flag, and closing it also
    // goes through the view model.
    UpdateAppBottomSheet(
        show = showUpdateDialog,
        latestVersionName = latestVersionName,
        onUpdateClick = {
            activity?.let { openAppInPlayStore(it) }
        },
        onDismiss = {
            viewModel.dismissUpdateDialog()
        }
    )

    // The rate sheet shares the MutableState opened by the launch effect. Each callback first
    // records the choice in the view model and then hides the sheet locally. Feedback then
    // navigates to the report route, and rating opens the store listing.
    RateAppBottomSheet(
        showBottomSheet = showAppRatingBottomSheetState,
        onDismiss = {
            viewModel.onRateDialogDismissed()
            showAppRatingBottomSheetState.value = false
        },
        onFeedbackButtonClicked = {
            viewModel.onRateDialogFeedbackClicked()
            showAppRatingBottomSheetState.value = false
            navController.navigate(Screen.Report.route)
        },
        onRateStoreClicked = {
            viewModel.onRateDialogPlayStoreClicked()
            showAppRatingBottomSheetState.value = false
            openAppInPlayStore(context)
        }
    )

}


private fun resolveBackgroundModel(
    assetName: String?,
    generatedUri: Uri?,
    backgroundUri: Uri?,
    selectedGradientIndex: Int?,
    gradientBackgrounds: List<GradientBackground>
): Any? {
    if (generatedUri != null) {
        return generatedUri
    }
    // A valid gradient selection means no image is shown
    if (selectedGradientIndex != null && selectedGradientIndex >= 0 && selectedGradientIndex < gradientBackgrounds.size) {
        return null
    }
    if (!assetName.isNullOrEmpty()) {
        return Uri.parse("file:///android_asset/backgrounds/$assetName")
    }
    return backgroundUri
}
