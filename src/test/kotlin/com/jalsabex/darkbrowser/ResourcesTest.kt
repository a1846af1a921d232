package com.jalsabex.darkbrowser

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The resource apk built by aapt is what the app sees at runtime. */
@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /** Every id of the hand-written R.java that res/ defines names that very resource. */
    @Test
    fun handWrittenRIdsResolveToTheirResources() {
        // Names in public.xml may contain dots. R fields carry underscores in their place, so the
        // names are mapped the same way.
        val defined = Regex("""name="([^"]+)"""").findAll(
            java.io.File("src/main/res/values/public.xml").readText()
        ).map { it.groupValues[1].replace('.', '_') }.toSet()
        var checked = 0
        for (typeClass in R::class.java.declaredClasses) {
            for (field in typeClass.declaredFields) {
                if (field.name !in defined) continue
                // R fields are static, so no instance is needed.
                val id = field.getInt(null)
                assertEquals(typeClass.simpleName, context.resources.getResourceTypeName(id))
                assertEquals(field.name, context.resources.getResourceEntryName(id).replace('.', '_'))
                checked++
            }
        }
        // The lower bound keeps the test from passing vacuously if the file or the regex matched
        // nothing.
        assertTrue("checked $checked ids", checked > 130)
        assertEquals("Dark Browser", context.getString(R.string.app_name))
    }

    /** Icons that are a control's only content carry a word cut out of their shape, each its own. */
    @Test
    fun iconOnlyControlsCarryTheirOwnWord() {
        val names = listOf("left", "right", "tab", "setting", "refresh", "clearfill", "lock", "blur", "add", "up", "down", "clear", "reload", "bin")
        val masks = names.map { name ->
            val image = javax.imageio.ImageIO.read(java.io.File("src/main/res/drawable/icon_$name.png"))
            // the middle band lies inside the solid circle, so transparent pixels there are the word
            val mask = (12 until 36).flatMap { y -> (8 until 40).map { x -> image.getRGB(x, y) ushr 24 < 128 } }
            // More than 20 cut-out pixels shows that a word is present.
            assertTrue(name, mask.count { it } > 20)
            mask
        }
        // The set is as large as the list only if no two icons share the same cut-out.
        assertEquals(names.size, masks.toSet().size)
    }
}
