package com.ixnelin.moment

import android.graphics.Bitmap
import android.graphics.Canvas
import com.ixnelin.moment.module.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start as a user opens it (README): MainActivity under Robolectric with the replacement server running.
 * Prints the texts on screen and writes the window to target/screen.png. Not part of the test run (no Test suffix).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        TestServer.fresh()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.window.decorView
        waitUntil { visibleTexts(root).size > 5 }
        Thread.sleep(1000)
        waitUntil { true }
        println("== screen texts ==\n" + visibleTexts(root).joinToString("\n"))
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== window written to target/screen.png ==")
    }
}
