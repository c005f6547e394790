/*
 * Drives the app from its launcher screen through each activity it starts, up to 10 of them, and
 * saves each screen. Each pass builds the activity named by the current Intent, gives the screen's
 * requests time to answer, lays the window out at 1080×1920, then draws it and collects its texts.
 * The loop then follows the Intent that activity started, if there is one.
 */
package com.prinelix.thehourdress

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): the host's part. Starts the stub server, launches the launcher
 * activity, follows each activity it starts, and writes a PNG and the visible texts of each
 * screen under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun start() {
        // The screens.dir system property overrides the default folder, and mkdirs creates the
        // folder if it is missing.
        val out = File(System.getProperty("screens.dir", "target/screens")).apply { mkdirs() }
        var intent: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(RuntimeEnvironment.getApplication(), SplashActivity::class.java.name)
        var n = 0
        while (intent != null && n < 10) {
            // The component's class is loaded by name and must extend Activity; setup() takes it
            // through create, start and resume, so its views exist.
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
            repeat(20) { idle(); Thread.sleep(50) } // lets the screen's first requests answer
            // A two-digit counter keeps files in launch order, e.g. the first pass writes
            // 01-SplashActivity.png and .txt.
            val name = "%02d-%s".format(++n, activity.javaClass.simpleName)
            val root = activity.window.decorView
            // The decor view is measured and laid out before drawing, because an unlaid view has
            // no size to paint into the 1080×1920 bitmap.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
            val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            File(out, "$name.txt").writeText(texts(root).joinToString("\n"))
            println("screen $name: ${File(out, "$name.png")}")
            // This is null when the activity started nothing, which ends the loop.
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun texts(view: View): List<String> = when {
        // A view that is not shown is skipped together with its whole subtree.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        // Blank text falls back to the hint in brackets, e.g. "[Search]"; with neither, the view
        // adds nothing. Buttons and edit fields count here because they are TextViews.
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() } ?: view.hint?.toString()?.let { "[$it]" })
        else -> emptyList()
    }
}
