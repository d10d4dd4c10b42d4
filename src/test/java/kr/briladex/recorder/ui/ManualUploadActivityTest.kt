/*
 * Robolectric Compose tests of ManualUploadActivity's file list. After TestSupport.reset, setUp
 * fills the first candidate folder with three "통화 녹음" recordings stamped with the day 24 hours
 * back, plus a text file. One test logs in, filters by a dashed number, selects rows and uploads.
 * It then reads the JSON files under filesDir/queue until the worker marks both completed. The
 * other test skips login, so only hand-written queue files filter the list.
 */
package kr.briladex.recorder.ui

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kr.briladex.recorder.TestSupport
import kr.briladex.recorder.data.RecordingConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ManualUploadActivityTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * The stamp is yyMMdd of now minus 86,400,000 ms (one day), in the default locale.
     */
    private val day = SimpleDateFormat("yyMMdd", Locale.getDefault()).format(Date(System.currentTimeMillis() - 86_400_000))
    private lateinit var dir: File

    // Display names: the file name without "통화 녹음 " and the extension.
    private val phoneRec = "01077778888_${day}_120000"
    private val parkRec = "박철수_${day}_130000"
    private val kimRec = "김민수_${day}_101500" // the server has it (seed seq 1)

    @Before fun setUp() {
        TestSupport.reset(ctx)
        // Deleting and recreating the folder keeps files from an earlier test out of the list.
        dir = File(RecordingConfig.CANDIDATE_DIRS.first()).apply { deleteRecursively(); mkdirs() }
        // Each recording holds 2048 bytes of the value 7, so no file is empty.
        for (n in listOf(phoneRec, parkRec, kimRec)) File(dir, "통화 녹음 $n.m4a").writeBytes(ByteArray(2048) { 7 })
        File(dir, "메모.txt").writeText("not a recording")
    }

    /**
     * Polls up to 10 seconds for a node with exactly this text and fails the test on timeout.
     */
    private fun waitText(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Unlike waitText, this checks once and does not wait.
     */
    private fun gone(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    // The worker rewrites queue files; a read may catch one half written.
    private fun queue() = File(ctx.filesDir, "queue").listFiles().orEmpty().mapNotNull { runCatching { JSONObject(it.readText()) }.getOrNull() }

    @Test fun searchSelectAllAndUploadQueuesThem() {
        TestSupport.login(ctx)
        ActivityScenario.launch(ManualUploadActivity::class.java).use { sc ->
            waitText(parkRec)
            rule.onNodeWithText(phoneRec).assertExists()
            // Checked only after parkRec has appeared, so the list has loaded when kimRec and the
            // .txt file are found absent.
            assertTrue(gone(kimRec) && gone("메모"))

            val search = rule.onNode(hasSetTextAction())
            // The query has a dash, yet the test expects parkRec to drop out while phoneRec stays,
            // so 7777-8888 must match the digits of 01077778888.
            search.performTextInput("7777-8888")
            rule.waitUntil { gone(parkRec) }
            // Select all takes only the one visible row, hence "1개 선택됨".
            rule.onNodeWithText("전체 선택").performClick()
            rule.onNodeWithText("1개 선택됨").assertExists()
            // Clearing the search keeps that selection, and tapping parkRec adds a second, giving
            // "2개 선택됨".
            search.performTextClearance()
            waitText(parkRec)
            rule.onNodeWithText(parkRec).performClick()
            rule.onNodeWithText("2개 선택됨").assertExists()

            lateinit var activity: ManualUploadActivity
            // The activity is captured before the upload tap so its isFinishing can be polled
            // afterwards.
            sc.onActivity { activity = it }
            rule.onNodeWithText("2개 업로드").performClick()
            TestSupport.waitFor { activity.isFinishing }
            assertEquals(UploadStatusActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

            val queued = queue()
            assertEquals(2, queued.size)
            assertTrue(queued.all { it.getString("callType") == "MANUAL" })
            val byPhone = queued.single { it.getString("customerNumber") == "01077778888" }
            // The 11-digit number is split 3-4-4: 010, 7777, 8888.
            assertEquals(listOf("010", "7777", "8888"), listOf("phone1", "phone2", "phone3").map { byPhone.getString(it) })
            // Waits up to 15 seconds until the worker has set both queue entries to completed.
            TestSupport.waitFor(15_000) { queue().count { it.optString("status") == "completed" } == 2 }
        }
    }

    @Test fun withoutServerCheckOnlyTheLocalQueueFilters() {
        // Not logged in: the server check fails, so only queued (not failed) files are left out.
        val dirQueue = File(ctx.filesDir, "queue").apply { mkdirs() }
        // parkRec's entry is pending and hides its file; phoneRec's entry is failed, and its file
        // stays listed.
        File(dirQueue, "a.json").writeText(JSONObject().put("originalFilename", "통화 녹음 $parkRec.m4a").put("status", "pending").toString())
        File(dirQueue, "b.json").writeText(JSONObject().put("originalFilename", "통화 녹음 $phoneRec.m4a").put("status", "failed").toString())
        ActivityScenario.launch(ManualUploadActivity::class.java).use {
            // kimRec showing means no server check removed it.
            waitText(kimRec)
            rule.onNodeWithText(phoneRec).assertExists()
            assertTrue(gone(parkRec))
        }
    }
}
