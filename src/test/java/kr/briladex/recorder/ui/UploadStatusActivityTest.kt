/*
 * Robolectric Compose tests of UploadStatusActivity, which lists the server's recordings together
 * with local upload queue files. queued() writes one such file, named after the renamed filename,
 * with a chosen status and audio path. The tests check row order, status counters and search, and
 * the row sheet's summary, transcript and word correction. They also cover playback through
 * ShadowMediaPlayer, retrying a failed upload through WorkManager until the queue file says
 * completed, and, without login, a list built from the queue alone.
 */
package kr.briladex.recorder.ui

import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.io.File
import kr.briladex.recorder.TestSupport
import kr.briladex.recorder.data.TokenStore
import kr.briladex.recorder.matching.RecordingMetadata
import kr.briladex.recorder.net.BriladexApi
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.BackendStub

@RunWith(AndroidJUnit4::class)
class UploadStatusActivityTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Before fun setUp() = TestSupport.reset(ctx)

    /** A queue file as the upload path leaves it. */
    private fun queued(name: String, phone: String, startEpoch: Long, status: String, path: String = "/nowhere.m4a"): File {
        // For "01099998888" the parts are 010, 9999 and 8888. The call ends 30,000 ms after it
        // starts, matching callDurationSec 30.
        val meta = RecordingMetadata(
            callStartEpoch = startEpoch, callEndEpoch = startEpoch + 30_000, callDurationSec = 30,
            adminId = "demo_user", customerNumber = phone, originalFilename = "통화 녹음 ${name}_rec.m4a",
            renamedFilename = RecordingMetadata.buildFilename(phone, "demo_user", startEpoch, "m4a"),
            originalPath = path, callType = "OUT", custName = name,
            phone1 = phone.take(3), phone2 = phone.substring(3, 7), phone3 = phone.substring(7),
        )
        // The file is named renamedFilename plus ".json", and the retry test builds the unique
        // work name from that name.
        return File(File(ctx.filesDir, "queue").apply { mkdirs() }, meta.renamedFilename + ".json").apply {
            // status is added on top of the metadata's own JSON, printed with an indent of 2.
            writeText(JSONObject(meta.toJson()).put("status", status).toString(2))
        }
    }

    /**
     * substring lets the summary and transcript checks match part of a longer line.
     */
    private fun waitText(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    private fun gone(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    /**
     * Row order is checked by comparing these top edges: the smaller value is higher on screen.
     */
    private fun top(n: SemanticsNodeInteraction) = n.fetchSemanticsNode().boundsInRoot.top

    @Test fun mergedListSearchAndUnregisteredRow() {
        TestSupport.login(ctx)
        // Two days back at hour 12, with minutes and seconds as now, so the queued row falls
        // between the server rows in the order asserted below.
        val twoDaysAgoNoon = java.util.Calendar.getInstance().apply {
            add(java.util.Calendar.DAY_OF_YEAR, -2); set(java.util.Calendar.HOUR_OF_DAY, 12)
        }.timeInMillis
        queued("최지우", "01099998888", twoDaysAgoNoon, "pending")
        ActivityScenario.launch(UploadStatusActivity::class.java).use {
            waitText("이영희")
            // seq 3 (today) and 1 (yesterday) are 김민수, then the queued file, then seq 2.
            val kims = rule.onAllNodesWithText("김민수")
            assertEquals(2, kims.fetchSemanticsNodes().size)
            // kims[1] is the lower of the two 김민수 rows, so 최지우 must come after both.
            assertTrue(top(kims[1]) < top(rule.onNodeWithText("최지우")))
            assertTrue(top(rule.onNodeWithText("최지우")) < top(rule.onNodeWithText("이영희")))
            // The three server recordings count as 완료, the pending queue file counts as 대기, and
            // nothing has failed.
            rule.onNodeWithText("완료 3").assertExists()
            rule.onNodeWithText("대기 1").assertExists()
            rule.onNodeWithText("실패 0").assertExists()

            val search = rule.onNode(hasSetTextAction())
            search.performTextInput("이영")
            waitText("이영희")
            assertTrue(gone("김민수") && gone("최지우"))
            search.performTextClearance()
            // A dashed query must still find the digits of 01099998888.
            search.performTextInput("9999-8888")
            waitText("최지우")
            assertTrue(gone("김민수") && gone("이영희"))

            // The queued row has no server record, so its sheet says "서버 등록 전" and AI 요약 answers
            // with a notice instead of a summary.
            rule.onNodeWithText("최지우").performClick()
            rule.onNodeWithText("서버 등록 전").assertExists()
            rule.onNodeWithText("AI 요약").performClick()
            waitText("서버에 등록되기 전 항목입니다.")
        }
    }

    @Test fun summaryTranscriptAndWordCorrection() {
        TestSupport.login(ctx)
        ActivityScenario.launch(UploadStatusActivity::class.java).use {
            waitText("이영희")
            rule.onNodeWithText("이영희").performClick()
            rule.onNodeWithText("AI 요약").performClick()
            waitText("한줄요약: 지난달 설치한 정수기에서", substring = true)
            // The sheet is closed before the row is tapped again for the transcript.
            rule.onNodeWithText("닫기").performClick()

            rule.onNodeWithText("이영희").performClick()
            rule.onNodeWithText("통화 내용").performClick()
            waitText("고객: 지난달 설치한 정수기에서 물이", substring = true)
            rule.onNodeWithText("단어 교정").performClick()
            rule.onNodeWithText("원본").performTextInput("정수기")
            rule.onNodeWithText("교정").performTextInput("냉온수기")
            // After 정수기 → 냉온수기 is confirmed, the shown transcript must carry the new word.
            rule.onNodeWithText("확인").performClick()
            waitText("고객: 지난달 설치한 냉온수기에서 물이", substring = true)
            rule.onNodeWithText("화자 바꾸기").assertExists()
        }
    }

    @Test fun audioSheetPlaysPausesSeeksAndCloses() {
        TestSupport.login(ctx)
        // Seq 2's object is set to 16 bytes, so the stub's audio-url request finds an object
        // instead of answering 404.
        BackendStub.objects[BackendStub.recordings.first { it.seq == 2 }.s3Key] = ByteArray(16)
        // Every media source reports 40,000 ms and no preparation delay, so prepare ends at once
        // and the label reads 0:40.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(40_000, 0) }
        ActivityScenario.launch(UploadStatusActivity::class.java).use {
            waitText("이영희")
            rule.onNodeWithText("이영희").performClick()
            rule.onNodeWithText("녹음 듣기").performClick()
            waitText("일시정지")
            rule.onNodeWithText("녹음 재생").assertExists()
            rule.onNodeWithText("0:00 / 0:40").assertExists()
            rule.onNodeWithText("일시정지").performClick()
            rule.onNodeWithText("재생").assertExists()
            // Setting progress to 20,000 gives "0:20 / 0:40", so the slider works in milliseconds.
            rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
                .performSemanticsAction(SemanticsActions.SetProgress) { it(20_000f) }
            rule.onNodeWithText("0:20 / 0:40").assertExists()
            rule.onNodeWithContentDescription("닫기").performClick()
            // After the close button is tapped, the test waits until the sheet's title has left
            // the tree.
            rule.waitUntil { gone("녹음 재생") }
        }
    }

    @Test fun overlappingAudioLoadsLeaveOnePlayer() {
        TestSupport.login(ctx)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(40_000, 0) }
        val players = mutableListOf<ShadowMediaPlayer>()
        // Collects each player's shadow in the order the players are created.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        ActivityScenario.launch(UploadStatusActivity::class.java).use { s ->
            waitText("이영희")
            // Play tapped on a second row before the first row's audio URL has come back.
            s.onActivity { a -> a.items.filter { it.recSeq != null }.take(2).forEach { a.playAudio(it) } }
            // Once the second player has started, only one player may be outside END, which means
            // the first was released.
            TestSupport.waitFor { players.size == 2 && players[1].state == ShadowMediaPlayer.State.STARTED }
            assertEquals(1, players.count { it.state != ShadowMediaPlayer.State.END })
        }
    }

    @Test fun retryResendsFailedUpload() {
        TestSupport.login(ctx)
        // 64 real bytes (0 to 63) give the worker a file it can read and upload.
        val audio = File(ctx.filesDir, "rec.m4a").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val q = queued("한가인", "01033334444", System.currentTimeMillis() - 3_600_000, "failed", audio.absolutePath)
        ActivityScenario.launch(UploadStatusActivity::class.java).use {
            waitText("한가인")
            rule.onNodeWithText("실패 1").assertExists()
            rule.onNodeWithText("다시 시도").performClick()
            // The worker rewrites the file; a read may catch it half written.
            TestSupport.waitFor(15_000) { runCatching { JSONObject(q.readText()).getString("status") }.getOrNull() == "completed" }
            // The worker writes the server's new seq into the queue file as recSeq.
            val recSeq = JSONObject(q.readText()).getInt("recSeq")
            val mine = BriladexApi.getMyRecordings(TokenStore(ctx).getAccessToken())
            // The server's own list proves the upload arrived with this customer name.
            assertEquals("한가인", mine.single { it.seq == recSeq }.custName)
            // The counters change only after a refresh: 완료 4 is the three earlier server
            // recordings plus this one.
            rule.onNodeWithContentDescription("새로고침").performClick()
            waitText("완료 4")
            rule.onNodeWithText("실패 0").assertExists()
        }
    }

    @Test fun retryOfMissingFileFailsAgain() {
        TestSupport.login(ctx)
        // The default path "/nowhere.m4a" has no file behind it, so the upload cannot succeed.
        val q = queued("한가인", "01033334444", System.currentTimeMillis() - 3_600_000, "failed")
        ActivityScenario.launch(UploadStatusActivity::class.java).use {
            waitText("한가인")
            rule.onNodeWithText("다시 시도").performClick()
            val work = WorkManager.getInstance(ctx)
            TestSupport.waitFor(15_000) {
                // The unique work is "upload:" plus the queue file's name, and the test waits for
                // it to end FAILED.
                work.getWorkInfosForUniqueWork("upload:${q.name}").get().any { it.state == WorkInfo.State.FAILED }
            }
            // A failed retry leaves the status at "failed".
            assertEquals("failed", JSONObject(q.readText()).optString("status"))
            rule.onNodeWithContentDescription("새로고침").performClick()
            waitText("실패 1")
        }
    }

    @Test fun withoutLoginOnlyTheLocalQueueShows() {
        queued("최지우", "01099998888", System.currentTimeMillis() - 60_000, "completed").also {
            // Rewriting the file adds recSeq 77, so this completed entry stands for an already
            // uploaded recording.
            it.writeText(JSONObject(it.readText()).put("recSeq", 77).toString())
        }
        ActivityScenario.launch(UploadStatusActivity::class.java).use {
            waitText("최지우")
            // The request log is read under the stub's lock, which every request takes. The
            // request is logged before the token check, so it appears whatever the stub answers.
            rule.waitUntil(10_000) { synchronized(BackendStub) { BackendStub.requests.any { it.startsWith("GET call-recordings/mine") } } }
            // The pause and waitForIdle give a late server answer time to render before 이영희 is
            // checked absent.
            Thread.sleep(300)
            rule.waitForIdle()
            assertTrue(gone("이영희"))
            // Only the one local completed entry is counted.
            rule.onNodeWithText("완료 1").assertExists()
        }
    }
}
