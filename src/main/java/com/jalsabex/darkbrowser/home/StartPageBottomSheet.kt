/*
 * Shows a modal bottom sheet for customizing the start page, visible only while the caller's
 * showBottomSheet flag is true. Three section flags are read from HomeViewModel as Compose state,
 * and each toggle row writes its flag back through a matching view model setter, so the switches
 * redraw from the view model's flows rather than holding local state. Background choices are
 * handled by BackgroundCustomizationSection, which can open a system content picker whose result
 * URI goes to copyImageUriAndSet. A private support section hides the sheet and asks the view
 * model to navigate with the supplied NavHostController.
 */
package com.jalsabex.darkbrowser.home

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.jalsabex.darkbrowser.customs.CustomButton
import com.jalsabex.darkbrowser.customs.CustomIcons
import com.jalsabex.darkbrowser.menu.ToggleRow
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.ui.theme.tightTypography
import com.jalsabex.darkbrowser.utilities.Constants

import org.koin.androidx.compose.koinViewModel

/**
 * The caller owns both showBottomSheet and sheetState; this function only reads and clears the
 * flag and never sets it to true. The viewModel default resolves through Koin, so callers may pass
 * one explicitly to share an instance.
 */
@Composable
fun StartPageBottomSheet(
    showBottomSheet: MutableState<Boolean>,
    sheetState: SheetState,
    onDismissBottomSheet: () -> Unit,
    gradientBackgrounds: List<GradientBackground>,
    viewModel: HomeViewModel = koinViewModel(),
    navController: NavHostController
) {
    // collectAsState subscribes to each view model flow, so a setter call from a toggle row
    // recomposes the matching row with the new value.
    val isFavoritesEnabled by viewModel.isFavoritesSectionEnabled.collectAsState()
    val isDevSupportEnabled by viewModel.isDevSupportSectionEnabled.collectAsState()
    val isPrivacyEnabled by viewModel.isPrivacyReportSectionEnabled.collectAsState()
    // The picked image is copied into the app's storage and set as the home background.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let(viewModel::copyImageUriAndSet)
    }

    // When the flag is false, nothing is composed, so the sheet and its contents leave composition
    // entirely rather than being hidden.
    if (showBottomSheet.value) {
        // On a swipe or scrim tap, the flag is cleared before onDismissBottomSheet runs, so the
        // callback sees the sheet already marked hidden.
        ModalBottomSheet(
            onDismissRequest = {
                showBottomSheet.value = false
                onDismissBottomSheet()
            },
            sheetState = sheetState,
            shape = RoundedCornerShape(
                topStart = Constants.BottomSheetCornerRadius,
                topEnd = Constants.BottomSheetCornerRadius
            ),
            containerColor =MaterialTheme.extendedColors.sheetBG1.copy(alpha = 0.99f),
            tonalElevation = 8.dp
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    "Customize Start Page",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Medium,
                    letterSpacing = 0.1.sp,
                    style = tightTypography.titleLarge
                )
                Spacer(modifier = Modifier.height(20.dp))
                // Section toggles rendered as a surfaced container
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(Constants.SectionSurfaceCornerRadius)),
                    shape = RoundedCornerShape(Constants.SectionSurfaceCornerRadius),
                    color = MaterialTheme.extendedColors.sectionBG1
                ) {
                    // Each row passes a setter reference, so toggling calls the view model
                    // directly. The row titled Greetings reads and writes the privacy report flag.
                    Column(
                        modifier = Modifier.padding(vertical = 12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Favorites toggle
                        ToggleRow(
                            title = "Favorites",
                            icon = CustomIcons.favorite2(),
                            checked = isFavoritesEnabled,
                            onCheckedChange = viewModel::setFavoritesSectionEnabled,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 8.dp)
                        )
                        // Privacy info toggle
                        ToggleRow(
                            title = "Greetings",
                            icon = CustomIcons.privacy(),
                            checked = isPrivacyEnabled,
                            onCheckedChange = viewModel::setPrivacyReportSectionEnabled,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 8.dp)
                        )
                        // Dev support toggle
                        ToggleRow(
                            title = "Dev Support",
                            icon = CustomIcons.coffeeoutline(),
                            checked = isDevSupportEnabled,
                            onCheckedChange = viewModel::setDevSupportSectionEnabled,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 8.dp)
                        )
                    }
                }

                Spacer(Modifier.height(16.dp))

                BackgroundCustomizationSection(
                    viewModel = viewModel,
                    gradientBackgrounds = gradientBackgrounds,
                    openImagePicker = { imagePicker.launch("image/*") }
                )

                // The support click handler clears the flag directly instead of going through
                // onDismissRequest, so onDismissBottomSheet is not called on that path before the
                // view model navigates.
                Spacer(Modifier.height(16.dp))

                // "Support the App" section
                SupportTheAppSection(
                    onClickSupport = {
                        showBottomSheet.value = false // Dismiss the bottom sheet
                        viewModel.openSupportScreen(navController) // Call ViewModel function to navigate
                    }
                )

                // Bottom spacing keeps the support section from sitting flush against the sheet's
                // lower edge.
                Spacer(Modifier.height(24.dp))

            }
        }
    }
}

/**
 * Stateless card that forwards its button click to the caller, which decides what closing and
 * navigating mean.
 */
@Composable
private fun SupportTheAppSection(
    onClickSupport: () -> Unit
) {
    // clip trims the content to the rounded corners, while shape gives the Surface its own rounded
    // background and outline.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Constants.SectionSurfaceCornerRadius)),
        shape = RoundedCornerShape(Constants.SectionSurfaceCornerRadius),
        color = MaterialTheme.extendedColors.sectionBG1
    ) {
        // The stacked paddings add up: 12dp plus 6dp gives 18dp above and below, and 6dp on each
        // side.
        Column(
            modifier = Modifier
                .padding(vertical = 12.dp) // Inner padding for the container
                .padding(vertical = 6.dp)
                .padding(horizontal = 6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The description is dimmed to 70 percent alpha and centered so it reads as secondary
            // to the button below.
            Text(
                "Support me to improve and expand the app.",
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                textAlign = TextAlign.Center,
                style = tightTypography.bodyMedium,
            )
            Spacer(Modifier.height(20.dp)) // Spacing between description and button

            // The button only invokes onClickSupport; it holds no state of its own here.
            CustomButton(
                text = "Support the App",
                onClick = onClickSupport
            )
        }
    }
}
