/*
 * Launches MainActivity, with a VIEW intent when the url system property is set, and lets 3 s of
 * test clock pass. It then prints each semantics tree depth-first instead of asserting anything.
 * tearDown stops Koin, which the Application starts on launch.
 */
package com.jalsabex.darkbrowser

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Starts the app the way its host does, and prints what the screen then shows:
 * mvn -B -Dkotlin.compiler.daemon=false verify -Dtest=StartApp [-Durl=https://example.com/]
 * (named so that the default test run skips it).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DarkBrowserApplication::class, qualifiers = "w400dp-h800dp")
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // A missing property becomes empty, which means a plain launch.
        val url = System.getProperty("url").orEmpty()
        val intent = Intent(context, MainActivity::class.java)
        if (url.isNotEmpty()) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url))
        ActivityScenario.launch<MainActivity>(intent).use {
            compose.mainClock.advanceTimeBy(3000)
            compose.waitForIdle()
            println("---- screen ----")
            // Every root is printed, so popups and dialogs with roots of their own show up too.
            compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { print(it, 0) }
        }
    }

    /**
     * Prints up to three lines per node, indented two spaces per depth: its texts joined by
     * spaces, editable text in brackets and the content description in parentheses, skipping blank
     * ones. A node at depth 2 with the text Clear All prints four spaces and then Clear All.
     */
    private fun print(node: SemanticsNode, depth: Int) {
        val config = node.config
        val texts = config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
        val description = config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
        val editable = config.getOrNull(SemanticsProperties.EditableText)?.text
        listOfNotNull(texts, editable?.let { "[$it]" }, description?.let { "($it)" })
            .filter { it.isNotBlank() }
            .forEach { println("  ".repeat(depth) + it) }
        node.children.forEach { print(it, depth + 1) }
    }
}
