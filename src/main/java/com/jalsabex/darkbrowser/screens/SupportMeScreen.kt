/*
 * Renders a support screen where the user picks a support option and buys the matching Google Play
 * Billing product. One BillingManager is kept for the composable's lifetime, and a LaunchedEffect
 * hands it callbacks that write loaded products, purchase acknowledgement and purchase errors into
 * Compose state holders. Those holders drive the UI: a spinner until products arrive, then the
 * selected option's product details and a support button. The button launches a purchase and stays
 * disabled until an acknowledgement or an error clears the loading flag. An acknowledgement also
 * opens a thank-you dialog.
 */
package com.jalsabex.darkbrowser.screens

import android.app.Activity
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.jalsabex.darkbrowser.customs.ThankYouDialog
import com.jalsabex.darkbrowser.support.BillingManager
import com.jalsabex.darkbrowser.support.SupportHeaderComponents
import com.jalsabex.darkbrowser.support.SupportInput
import com.jalsabex.darkbrowser.support.SupportOption
import com.jalsabex.darkbrowser.support.SupportOptionDetails
import com.jalsabex.darkbrowser.support.SupportOptionSelectionComponents
import com.jalsabex.darkbrowser.ui.theme.extendedColors
import com.jalsabex.darkbrowser.utilities.SetStatusBarColor
import com.jalsabex.darkbrowser.utilities.gradientBackground

@Composable
fun SupportMeScreen(navController: NavHostController, darkTheme: Boolean) {
    val context = LocalContext.current
    // Top inset height of the status bar, added to the 10dp outer padding so the content starts
    // below the status bar.
    val statusBarPadding = WindowInsets.statusBars
        .asPaddingValues()
        .calculateTopPadding()
    // Lunch is preselected, so its productId is the first key looked up in productDetails once
    // loading finishes.
    val selectedOption = remember { mutableStateOf(SupportOption.Lunch) }
    // Product details keyed by product id; stays empty until the products-loaded callback replaces
    // it.
    val productDetails = remember { mutableStateOf<Map<String, ProductDetails>>(emptyMap()) }
    val isLoading = remember { mutableStateOf(true) }
    // Set when a purchase is launched and cleared only by the acknowledged or error callbacks;
    // while set, the support button is disabled to block a second launch.
    val isPurchaseLoading = remember { mutableStateOf(false) }
    val showThanks = remember { mutableStateOf(false) }

    // remember keeps a single BillingManager across recompositions, and it also keys the
    // LaunchedEffect, so the callback setup runs once per manager.
    val billingManager = remember { BillingManager(context) }
    SetStatusBarColor(isDark = !darkTheme)
    LaunchedEffect(billingManager) {
        // checkExistingPurchases runs only from the callback passed to startConnection, after that
        // connection step reports back.
        billingManager.startConnection {
            billingManager.checkExistingPurchases()
        }
        billingManager.setOnProductsLoaded {
            productDetails.value = it
            // Clearing the loading flag here is the only path out of the spinner state.
            isLoading.value = false
        }
        billingManager.setOnPurchaseAcknowledged {
            showThanks.value = true
            isPurchaseLoading.value = false
        }
        // On failure the purchase flag is reset so the button works again, and the billing
        // result's debug message is shown as a long toast.
        billingManager.setOnPurchaseError { result: BillingResult, purchases ->
            isPurchaseLoading.value = false
            Toast.makeText(context, result.debugMessage, Toast.LENGTH_LONG)
                .show()
        }
    }

    Surface(
        modifier = Modifier.fillMaxSize().gradientBackground()
            .padding(start = 10.dp, top = statusBarPadding + 10.dp, end = 10.dp, bottom = 10.dp),
        color = Color.Transparent
    ) {
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.fillMaxSize()
        ) {
            Column(
                modifier = Modifier.fillMaxSize()
                    .clip(RoundedCornerShape(20.dp))
                    .background(MaterialTheme.extendedColors.sectionBG1)
                    .padding(24.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalAlignment = Alignment.Start
            ) {
                SupportHeaderComponents.SupportHeader()
                // The header is always shown; below it is either the spinner or the option picker,
                // depending on whether products have arrived.
                if (isLoading.value) {
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(48.dp),
                            color = MaterialTheme.colorScheme.primary,
                            strokeWidth = 4.dp
                        )
                    }
                } else {
                    SupportOptionSelectionComponents.SupportOptionSelection(selectedOption)
                    // If the selected option's productId has no entry in the loaded map, the
                    // lookup yields null and the text below is shown instead of details and the
                    // button.
                    val selectedProduct =
                        productDetails.value[selectedOption.value.productId]

                    if (selectedProduct == null) {
                        Text("Product not found.")
                    } else {
                        SupportOptionDetails.Details(selectedProduct)
                        // The click handler casts the context to Activity, so this screen must be
                        // hosted where LocalContext is an Activity or the cast throws.
                        SupportInput.SupportButton(
                            onSupportClicked = {
                                isPurchaseLoading.value = true
                                billingManager.launchPurchase(
                                    context as Activity,
                                    selectedProduct
                                )
                            },
                            enabled = !isPurchaseLoading.value
                        )
                    }
                }
            }
            // Placed in the Box rather than the Column, so it stays at the bottom center over the
            // scrolling content; tapping it pops the back stack.
            SupportInput.ExitSupportButton(
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp),
                onExitClicked = {
                    navController.popBackStack()
                }
            )
            if (showThanks.value) {
                // The dialog receives the state holder itself rather than its current value.
                ThankYouDialog(showThanks)
            }
        }
    }
}
