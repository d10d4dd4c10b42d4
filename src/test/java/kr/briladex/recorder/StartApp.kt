/*
 * Walks a first-time user through the launcher: login as demo_user, consent, the permission
 * screen, then the main screen with customers. show prints the unmerged semantics text and writes
 * a PNG of the window, for the first and last screens. waitFor blocks until a text appears, so
 * each step starts only after the previous screen has changed.
 */
package kr.briladex.recorder

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.PowerManager
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kr.briladex.recorder.ui.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.BackendStub

/**
 * The app's start on this machine: the launcher under Robolectric against the stand-in server.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Prints each screen's text and writes target/start-login.png and target/start-screen.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
class StartApp {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The outer rule starts BackendStub before the inner compose rule launches MainActivity, so
     * the server is already up when the activity starts.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = BackendStub.ensureStarted()
    }).around(compose)

    private fun app(): Application = ApplicationProvider.getApplicationContext()

    /**
     * Polls the whole semantics tree for up to 15 s; waitUntil throws on timeout, which fails the
     * run.
     */
    private fun waitFor(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun show(name: String) {
        compose.waitForIdle()
        val lines = mutableListOf<String>()
        // Depth-first over the unmerged tree, so each text is listed on its own line; editable
        // text is bracketed and content descriptions are parenthesised to tell them apart from
        // plain text.
        fun walk(n: SemanticsNode) {
            val c = n.config
            c.getOrNull(SemanticsProperties.EditableText)?.let { lines += "[${it.text}]" }
            c.getOrNull(SemanticsProperties.Text)?.forEach { lines += it.text }
            c.getOrNull(SemanticsProperties.ContentDescription)?.forEach { lines += "($it)" }
            n.children.forEach(::walk)
        }
        walk(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("=== $name ===\n" + lines.joinToString("\n"))
        // Draws the decor view into a bitmap; under the class's NATIVE graphics mode Robolectric
        // renders real pixels rather than an empty image.
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, so a build run from the project root puts
        // the file under target; PNG ignores the quality argument.
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=> target/$name.png")
    }

    @Test
    fun start() {
        show("start-login")
        // Text fields are addressed by order: index 0 takes the id and index 1 the password.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("demo_user")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("demo-password")
        // Requiring a click action as well as the label picks the button rather than another node
        // with the same text.
        compose.onNode(hasText(app().getString(R.string.login_button)) and hasClickAction()).performClick()

        waitFor(app().getString(R.string.consent_checkbox))
        compose.onNode(hasText(app().getString(R.string.consent_checkbox))).performClick()
        compose.onNode(hasText(app().getString(R.string.consent_agree_button))).performClick()

        // The user allows the required permissions on the permission screen.
        waitFor(app().getString(R.string.perm_title))
        // Grants go straight onto Robolectric's shadows, since no system dialog is shown here to
        // tap.
        shadowOf(app()).grantPermissions(
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_MEDIA_AUDIO,
        )
        shadowOf(app().getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app().packageName, true)
        // Moving through STARTED back to RESUMED mimics returning to the app after granting,
        // before the complete button is pressed.
        compose.activityRule.scenario.moveToState(androidx.lifecycle.Lifecycle.State.STARTED)
            .moveToState(androidx.lifecycle.Lifecycle.State.RESUMED)
        compose.onNode(hasText(app().getString(R.string.perm_complete))).performClick()

        // Both a customer name and the agent's display name must appear before the capture, so the
        // screenshot shows loaded data.
        waitFor("박철수")
        waitFor("데모 상담원 님")
        show("start-screen")
    }
}
