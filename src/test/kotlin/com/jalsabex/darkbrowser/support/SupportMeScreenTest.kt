/*
 * Checks SupportMeScreen against the Play billing library in Robolectric, once with no billing
 * service to bind and once with PlayBilling bound in place of the Play Store's service. In the
 * second test the binder serves product details, refuses the buy call and records acknowledged
 * purchase tokens, while a local broadcast stands in for the purchase the billing dialog would
 * return. Koin is started before and stopped after every test because its global context can be
 * started only once at a time.
 */
package com.jalsabex.darkbrowser.support

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.jalsabex.darkbrowser.favorites.FavoritesDataManager
import com.jalsabex.darkbrowser.helpers.Screen
import com.jalsabex.darkbrowser.home.GradientBGs
import com.jalsabex.darkbrowser.home.HomeBackgroundContent
import com.jalsabex.darkbrowser.screens.SupportMeScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import com.jalsabex.darkbrowser.di.appModule
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class SupportMeScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * The test's own Play billing service, answering the IInAppBillingService calls the library
     * makes: billing supported, the three support products, a refused buy intent, and
     * acknowledgements, whose tokens it records.
     */
    private class PlayBilling : Binder() {
        // Purchase tokens in the order the acknowledge calls arrive; the second test expects
        // exactly one, token-1.
        val acknowledged = mutableListOf<String>()

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            // Throws if the caller wrote a different interface token first, so a call meant for
            // another interface fails instead of being answered.
            data.enforceInterface("com.android.vending.billing.IInAppBillingService")
            reply!!.writeNoException()
            // Codes 1 and 10 are answered with a bare int 0 and no Bundle. Every other code gets
            // the flag-and-Bundle reply below, with RESPONSE_CODE 0 unless a branch changes it.
            if (code == 1 || code == 10) { reply.writeInt(0); return true }
            val answer = Bundle().apply { putInt("RESPONSE_CODE", 0) }
            when (code) {
                // Every product gets the same price: 2990000 micros is 2.99 in EUR, the €2.99 the
                // second test waits for. The description built from the entry name gives texts
                // such as A Lunch for the developer.
                901 -> answer.putStringArrayList("DETAILS_LIST", ArrayList(SupportOption.entries.map {
                    """{"productId":"${it.productId}","type":"inapp","title":"${it.name} (Dark Browser)","name":"${it.name}","description":"A ${it.name} for the developer","oneTimePurchaseOfferDetails":{"priceAmountMicros":2990000,"priceCurrencyCode":"EUR","formattedPrice":"€2.99"}}"""
                }))
                // Reads the arguments in the order the caller wrote them: an int and a string are
                // skipped, and the third value is taken as the token.
                902 -> { data.readInt(); data.readString(); acknowledged += data.readString()!! }
                // The buy call is refused, and DEBUG_MESSAGE is the text the screen is expected to
                // show as a toast.
                8 -> { answer.putInt("RESPONSE_CODE", 7); answer.putString("DEBUG_MESSAGE", "Item is already owned.") }
            }
            // The non-null marker an AIDL proxy reads before unparcelling the Bundle that follows.
            reply.writeInt(1)
            answer.writeToParcel(reply, 0)
            return true
        }
    }

    @Before
    fun koin() {
        startKoin {
            androidContext(app)
            modules(appModule)
        }
    }

    @After
    fun end() = stopKoin()

    /**
     * Polls for up to 20 s until at least one node shows text, failing with a timeout otherwise;
     * onAllNodesWithText tolerates zero matches while polling.
     */
    private fun waitForText(text: String) = rule.waitUntil(20_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun opensFromTheHomeCardAndStaysUnpaidWithoutPlayBilling() {
        rule.setContent {
            val nav = rememberNavController()
            NavHost(nav, startDestination = "home") {
                composable("home") {
                    HomeBackgroundContent(true, remember { mutableStateOf(false) }, nav, FavoritesDataManager(app), {}, GradientBGs.gradients, false)
                }
                composable(Screen.SupportMe.route) { SupportMeScreen(nav, false) }
            }
        }
        waitForText("Tutorial & Docs")
        // Tapping this home entry is what navigates to Screen.SupportMe.route here.
        rule.onNodeWithText("Tutorial & Docs").performClick()
        waitForText("Support the developer")
        rule.onNodeWithText("Your support keeps this browser free and private").assertExists()
        // Gives the screen 2 s of clock time to load products before the absence checks. Without a
        // bound billing service none arrive.
        rule.mainClock.advanceTimeBy(2000)
        // no products and no purchase: no price, no support button, no thanks
        rule.onNodeWithText("Support").assertDoesNotExist()
        rule.onNodeWithText("🎉  Thank You!").assertDoesNotExist()
    }

    @Test
    fun acknowledgedPurchaseThanksAndARefusedOneShowsTheBillingMessage() {
        val play = PlayBilling()
        val service = ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService")
        // Registers a service under the Play Store component that answers the billing bind action,
        // so the library's bindService resolves and receives play as its binder.
        shadowOf(app.packageManager).addServiceIfNotPresent(service)
        shadowOf(app.packageManager).addIntentFilterForService(service, IntentFilter("com.android.vending.billing.InAppBillingService.BIND"))
        shadowOf(app).setComponentNameAndServiceForBindService(service, play)
        rule.setContent { SupportMeScreen(rememberNavController(), false) }

        // The price appears only after the product details returned for code 901 are parsed.
        waitForText("€2.99")
        rule.onNodeWithText("A Lunch for the developer").assertExists()
        rule.onNodeWithText("Support").performClick()
        // The refused buy ends in the toast, and the button is enabled again afterwards so another
        // attempt is possible.
        rule.waitUntil(20_000) { ShadowToast.getTextOfLatestToast() == "Item is already owned." }
        rule.onNodeWithText("Support").assertIsEnabled()

        // the purchase Play's billing dialog returns, as the library's ProxyBillingActivity passes it on
        app.sendBroadcast(Intent("com.android.vending.billing.LOCAL_BROADCAST_PURCHASES_UPDATED").setPackage(app.packageName).putExtra("RESPONSE_CODE", 0)
            .putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", arrayListOf("""{"orderId":"GPA.1","packageName":"${app.packageName}","productId":"buy_me_lunch","purchaseTime":1,"purchaseState":0,"purchaseToken":"token-1","quantity":1,"acknowledged":false}"""))
            .putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", arrayListOf("")))
        // The purchase arrives with acknowledged false, so the screen thanks the user and
        // acknowledges it, which reaches play through code 902 with its purchaseToken.
        waitForText("🎉  Thank You!")
        // Comparing whole lists also proves the token was acknowledged once, not repeatedly.
        assertEquals(listOf("token-1"), play.acknowledged)
    }
}
