/*
 * Checks ReportScreen's send rule. A mailto SENDTO resolver is registered so the screen finds an
 * email app. A four-word report is refused with an error and starts nothing, and a five-word one
 * starts a SENDTO intent with the chosen type as subject and the text as body.
 */
package com.jalsabex.darkbrowser.report

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.rememberNavController
import com.jalsabex.darkbrowser.screens.ReportScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReportScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun underFiveWordsShowsTheErrorAndFiveAreMailedUnderTheChosenType() {
        // an email app to send the report with
        shadowOf(rule.activity.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail.app"; name = "Compose" } }
        )
        // The resolver is registered before composition, so an email app is already there when the
        // screen is shown.
        rule.setContent { ReportScreen(rememberNavController(), isDarkTheme = false) }

        rule.onNodeWithText("Tell us what you think").assertExists()
        rule.onNodeWithText("Bug report").performClick()
        rule.onNodeWithText("Describe the bug and how to make it happen").assertExists()

        val field = rule.onNode(hasSetTextAction())
        // This is four words; the double space does not count as an extra word.
        field.performTextInput("page goes  blank sometimes")
        rule.onNodeWithText("Send").performClick()
        rule.onNodeWithText("Please write at least 5 words").assertExists()
        // While the error is shown, no activity has been started.
        assertNull(shadowOf(rule.activity).nextStartedActivity)

        // Appending " today" brings the count to five.
        field.performTextInput(" today")
        rule.onNodeWithText("Send").performClick()
        val mail = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        // The chosen Bug report type becomes the subject "BugReport".
        assertEquals("BugReport", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // The body is sent as typed, with the double space kept.
        assertEquals("page goes  blank sometimes today", mail.getStringExtra(Intent.EXTRA_TEXT))
        rule.onNodeWithText("Please write at least 5 words").assertDoesNotExist()
    }
}
