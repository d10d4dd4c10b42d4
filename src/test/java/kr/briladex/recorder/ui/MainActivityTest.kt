/*
 * Exercises MainActivity from the login screen. The cases are a first login through consent and
 * the permission screen to the customer list, a wrong password, empty fields, and a returning user
 * who opens a timeline, dials and logs out. The outer rule resets the app and BackendStub before
 * the compose rule launches the activity. For tests marked ReturningUser it also pre-stores login,
 * consent and permissions, so the activity starts past those steps.
 */
package kr.briladex.recorder.ui

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kr.briladex.recorder.R
import kr.briladex.recorder.TestSupport
import kr.briladex.recorder.data.TokenStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A test marked so starts with a stored login, consent given and the required permissions granted. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ReturningUser

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h780dp")
class MainActivityTest {

    /**
     * A getter, so each use picks up the Application Robolectric created for the current test.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val compose = createAndroidComposeRule<MainActivity>()

    /** Clean app and server before the activity starts. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        // apply runs before before, so returning is set from the current test method's annotation
        // in time.
        override fun apply(base: Statement, description: Description): Statement {
            returning = description.getAnnotation(ReturningUser::class.java) != null
            return super.apply(base, description)
        }

        override fun before() {
            TestSupport.reset()
            if (returning) {
                TestSupport.login()
                // commit writes synchronously, so the consent flag is on disk before the compose
                // rule launches MainActivity.
                app.getSharedPreferences("start", 0).edit().putBoolean("consent_agreed", true).commit()
                grantRequired()
            }
        }
    }).around(compose)

    /**
     * Initialised after rules in declaration order. This is harmless, because apply only assigns
     * it when a test starts.
     */
    private var returning = false

    private fun str(id: Int) = app.getString(id)

    private fun waitText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Requiring a click action too keeps a non-button node with the same label from being picked.
     */
    private fun loginButton() = compose.onNode(hasText(str(R.string.login_button)) and hasClickAction())

    private fun typeLogin(id: String, pw: String) {
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(id)
        compose.onAllNodes(hasSetTextAction())[1].performTextInput(pw)
    }

    /**
     * Grants the four runtime permissions and the battery-optimisation exemption on the shadows;
     * the first test shows that these are what let the complete button enable.
     */
    private fun grantRequired() {
        shadowOf(app).grantPermissions(
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_MEDIA_AUDIO,
        )
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
    }

    @Test
    fun seededAccountGoesThroughConsentAndPermissionsToCustomers() {
        compose.onNodeWithText(str(R.string.login_id_label)).assertExists()
        typeLogin("demo_user", "demo-password")
        loginButton().performClick()

        waitText(str(R.string.consent_title))
        val agree = compose.onNodeWithText(str(R.string.consent_agree_button))
        // Agree stays disabled until the consent checkbox is ticked.
        agree.assertIsNotEnabled()
        compose.onNodeWithText(str(R.string.consent_checkbox)).performClick()
        agree.assertIsEnabled().performClick()

        waitText(str(R.string.perm_title))
        val complete = compose.onNodeWithText(str(R.string.perm_complete))
        // Complete stays disabled while the permissions are missing.
        complete.assertIsNotEnabled()
        // The notification card asks for the runtime permission, the battery card opens its settings screen.
        compose.onAllNodes(hasText(str(R.string.perm_allow)))[0].performClick()
        val activity = compose.activity
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        // Taking the dialog's intent off the queue makes the next call return the battery settings
        // intent.
        shadowOf(activity).nextStartedActivity // the system's permission dialog
        compose.onAllNodes(hasText(str(R.string.perm_allow)))[1].performClick()
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).nextStartedActivity.action)

        // The user allows everything and comes back to the app.
        grantRequired()
        // Stopping and resuming the activity mimics coming back from settings, after which the
        // complete button is enabled.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        complete.assertIsEnabled().performClick()

        waitText("박철수")
        // Two more seeded customers and a formatted phone number appear on the list, plus the
        // normal status card.
        listOf("김민수", "이영희", "010-2222-3333").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText(str(R.string.main_status_normal_title)).assertExists()
        waitText("데모 상담원 님")
        // A successful login leaves an access token in TokenStore.
        assertTrue(TokenStore(app).getAccessToken().isNotBlank())
    }

    @Test
    fun wrongPasswordShowsErrorAndStays() {
        typeLogin("demo_user", "wrong")
        loginButton().performClick()
        waitText(str(R.string.login_error))
        compose.onNodeWithText(str(R.string.login_id_label)).assertExists()
        compose.onNodeWithText(str(R.string.consent_title)).assertDoesNotExist()
        assertEquals("", TokenStore(app).getAccessToken())
    }

    @Test
    fun emptyFieldsCannotLogIn() {
        // Login is disabled with both fields empty and stays disabled with only the id filled.
        loginButton().assertIsNotEnabled()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("demo_user")
        loginButton().assertIsNotEnabled()
    }

    @ReturningUser
    @Test
    fun storedLoginOpensCustomersTimelineDialAndLogsOut() {
        // The ReturningUser setup lands directly on the customer list.
        waitText("김민수")
        val activity = compose.activity

        compose.onNodeWithText("김민수").performClick()
        // Tapping a customer starts TimelineActivity with its name, its digits-only contact and
        // the middle phone part as extras.
        val timeline = shadowOf(activity).nextStartedActivity
        assertEquals(TimelineActivity::class.java.name, timeline.component?.className)
        assertEquals("김민수", timeline.getStringExtra(TimelineActivity.EXTRA_NAME))
        assertEquals("01012345678", timeline.getStringExtra(TimelineActivity.EXTRA_CONTACT))
        assertEquals("1234", timeline.getStringExtra(TimelineActivity.EXTRA_PHONE2))

        // The first dial button starts ACTION_DIAL with the contact's digits, which opens the
        // dialer rather than placing a call.
        compose.onAllNodes(hasClickAction() and hasContentDescription("전화 걸기"))[0].performClick()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:01012345678", dial.dataString)

        // Logout from the settings menu returns to login and empties the stored access token.
        compose.onNodeWithContentDescription(str(R.string.main_settings)).performClick()
        compose.onNodeWithText(str(R.string.main_menu_logout)).performClick()
        waitText(str(R.string.login_id_label))
        assertEquals("", TokenStore(app).getAccessToken())
    }
}
