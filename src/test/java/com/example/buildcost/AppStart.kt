package com.example.buildcost

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

// The README's start command: launches MainActivity with the real application, waits for the
// first-launch seeding, prints the texts on screen and saves a screenshot under target/. With
// -Dtaps="A;B" it then taps each label in turn (a text or an icon's description) and prints the
// screen after each tap, so that every job can be tried by hand. A tap that opens the camera is
// answered with a small picture, as a camera app would.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val activity = startApp().get()
        waitForSeeding()
        waitUntil { screenTexts().contains("Dashboard") }
        // Dialogs (the first-run setup) open a frame or more after the dashboard.
        val settled = System.currentTimeMillis() + 1500
        waitUntil { System.currentTimeMillis() > settled }
        show("start")
        System.getProperty("taps").orEmpty().split(';').filter { it.isNotBlank() }.forEach { label ->
            tap(label)
            if (answerCamera(activity)) println("=== The camera answered with a picture ===")
            val settledTap = System.currentTimeMillis() + 800
            waitUntil { System.currentTimeMillis() > settledTap }
            show("after tapping $label")
        }
        activity.finish()
    }

    private fun show(step: String) {
        println("=== Screen texts ($step) ===")
        screenTexts().forEach { println(it) }
        windowRoots().filter { it.width > 0 && it.height > 0 }.forEachIndexed { index, root ->
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target", if (index == 0) "screenshot.png" else "screenshot-window$index.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}")
        }
    }
}
