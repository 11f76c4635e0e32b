package com.example.buildcost

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import kotlinx.coroutines.launch

// Shared by the tests and the start command: the real application and a wait that keeps the
// main looper running while background work (Room, DataStore, seeding) finishes.
val app: BuildCostApplication
    get() = RuntimeEnvironment.getApplication() as BuildCostApplication

// The dashboard's house drawing animates forever, so frames run only as the clock advances.
fun startApp(): ActivityController<MainActivity> {
    ShadowChoreographer.setPaused(true)
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

fun waitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}

// Waits for the first-launch seeding: one project and its sixteen expenses. The DataStore is one
// per process and so outlives each test's application; it starts empty here as on a first launch.
fun waitForSeeding() {
    kotlinx.coroutines.runBlocking { app.preferencesRepository.clearAll() }
    waitUntil { kotlinx.coroutines.runBlocking { app.expenseRepository.getAllExpenses().size == 16 } }
}

// Every window's root views, dialogs included, in the order they were added.
fun windowRoots(): List<View> {
    val global = Class.forName("android.view.WindowManagerGlobal")
    val instance = global.getMethod("getInstance").invoke(null)
    val field = global.getDeclaredField("mViews").apply { isAccessible = true }
    @Suppress("UNCHECKED_CAST")
    return (field.get(instance) as List<View>).toList()
}

private fun composeRoots(view: View): List<ViewRootForTest> = when (view) {
    is ViewRootForTest -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
    else -> emptyList()
}

// The texts that the Compose UI of every window shows, in layout order.
fun screenTexts(@Suppress("UNUSED_PARAMETER") activity: Activity? = null): List<String> {
    val texts = mutableListOf<String>()
    fun walk(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts.add(it.text) }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts.add(it.text) }
        node.children.forEach { walk(it) }
    }
    windowRoots().flatMap { composeRoots(it) }.forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
    return texts
}

// Keeps a view model's WhileSubscribed state collected until the condition holds on its value.
fun <T> kotlinx.coroutines.flow.StateFlow<T>.awaitValue(condition: (T) -> Boolean): T {
    val job = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main).launch { collect {} }
    try {
        waitUntil { condition(value) }
    } finally {
        job.cancel()
    }
    return value
}

fun <T> blocking(block: suspend kotlinx.coroutines.CoroutineScope.() -> T): T = kotlinx.coroutines.runBlocking(block = block)

// A small stand-in image file in the cache, as a picker or the camera would hand one over.
fun pickedImage(name: String = "picked.jpg"): android.net.Uri {
    val file = java.io.File(app.cacheDir, name)
    file.writeBytes(byteArrayOf(1, 2, 3, 4))
    return android.net.Uri.fromFile(file)
}

// Clicks the nearest clickable node around the first text or content description equal to label;
// "Label=text" types the text into the field with that label instead.
fun tap(label: String) {
    val action = if ('=' in label) SemanticsActions.SetText else SemanticsActions.OnClick
    val target = label.substringBefore('=')
    fun matches(node: SemanticsNode) =
        node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == target } == true ||
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(target) == true
    fun find(node: SemanticsNode): SemanticsNode? =
        if (matches(node)) node else node.children.firstNotNullOfOrNull { find(it) }
    val roots = windowRoots().flatMap { composeRoots(it) }.reversed()
    var node = roots.firstNotNullOfOrNull { find(it.semanticsOwner.unmergedRootSemanticsNode) }
        ?: error("no \"$target\" on screen")
    while (node.config.getOrNull(action) == null) {
        node = node.parent ?: error("\"$target\" takes no ${action.name}")
    }
    if (action == SemanticsActions.SetText) {
        node.config[SemanticsActions.SetText].action!!.invoke(androidx.compose.ui.text.AnnotatedString(label.substringAfter('=')))
    } else {
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }
}

// Plays the camera app: when the activity has asked for a picture, writes a small image to the
// uri given in the request and reports success. Returns whether there was such a request.
fun answerCamera(activity: Activity): Boolean {
    val request = shadowOf(activity).peekNextStartedActivityForResult()?.intent
    if (request?.action != android.provider.MediaStore.ACTION_IMAGE_CAPTURE) return false
    shadowOf(activity).nextStartedActivityForResult
    @Suppress("DEPRECATION")
    val output = request.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!
    activity.contentResolver.openOutputStream(output)!!.use { it.write(byteArrayOf(5, 6, 7, 8)) }
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null)
    return true
}
