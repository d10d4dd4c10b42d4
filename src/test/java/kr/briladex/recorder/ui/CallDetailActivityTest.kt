/*
 * Opens CallDetailActivity on seeded recordings and checks what the screen shows and sends. It
 * covers transcript bubbles that seek playback, the summary tab, and word correction and speaker
 * swap written back to BackendStub. It also covers polling while a recording is still processing:
 * recording 1 already has a transcript and recording 3 is processing. Main-looper time is advanced
 * by hand, so the polling delay passes without real waiting.
 */
package kr.briladex.recorder.ui

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import kr.briladex.recorder.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import stubs.BackendStub

@RunWith(AndroidJUnit4::class)
class CallDetailActivityTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Before fun setUp() {
        TestSupport.reset(ctx); TestSupport.login(ctx)
        // The stand-in plays nothing: every audio URL is a 42 s recording.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(42_000, 0) }
    }

    private fun detail(seq: Int) = ActivityScenario.launch<CallDetailActivity>(
        Intent(ctx, CallDetailActivity::class.java).putExtra(CallDetailActivity.EXTRA_SEQ, seq)
            .putExtra(CallDetailActivity.EXTRA_TYPE, "발신통화").putExtra(CallDetailActivity.EXTRA_NAME, "김민수")
    )

    private fun waitText(text: String, timeoutMs: Long = 10_000) = rule.waitUntil(timeoutMs) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Reads BackendStub's stored copy rather than the screen, so the asserts prove the edit
     * reached the server. Each line holds four pipe-separated fields: the third is the speaker
     * label and the fourth the text.
     */
    private fun firstLine(seq: Int) = BackendStub.recordings.first { it.seq == seq }.transcriptTimed!!.lines().first()

    @Test fun bubblesSummaryAndTapSeeks() {
        detail(1).use {
            waitText("여보세요?")
            rule.onNodeWithText("안녕하세요, 브릴라덱스 상담원입니다.", substring = true).assertExists()
            // Once the player reports its length, playback sits idle at zero.
            waitText("0:00 / 0:42")
            // Tapping a bubble seeks to it and starts playback: the label moves to 0:02 and the
            // play button shows the pause glyph.
            rule.onNodeWithText("안녕하세요, 브릴라덱스 상담원입니다.", substring = true).performClick()
            waitText("0:02 / 0:42")
            rule.onNodeWithText("❚❚").assertExists()
            rule.onNode(hasText("요약") and hasClickAction()).performClick()
            waitText("정수기 렌탈 상담 후 다음 주 화요일 오전 10시 설치 예약")
        }
    }

    @Test fun wordCorrectionAndSpeakerSwapChangeTheServerTranscript() {
        detail(1).use {
            waitText("여보세요?")
            // A long press on the bubble opens word correction, prefilled with the word without
            // its question mark. Replacing the word keeps the punctuation, so the line keeps its
            // trailing question mark.
            rule.onNodeWithText("여보세요?").performTouchInput { longClick(centerLeft) }
            waitText("단어 정정")
            rule.onNode(hasSetTextAction() and hasText("여보세요")).assertExists()
            rule.onNode(hasSetTextAction() and hasText("교정")).performTextInput("안녕하세요")
            rule.onNodeWithText("확인").performClick()
            waitText("안녕하세요?")
            assertEquals("0|2100|고객|안녕하세요?", firstLine(1))

            rule.onNodeWithText("화자 바꾸기").performClick()
            // The swap finishes asynchronously and reports through a toast. Afterwards the first
            // line's speaker label has changed while its times and text stay the same.
            TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == "화자를 교체했습니다." }
            assertEquals("0|2100|나|안녕하세요?", firstLine(1))
        }
    }

    @Test fun processingRecordingPollsUntilTranscript() {
        detail(3).use {
            waitText("녹음 처리 중 — 안정되면 고품질로 정리됩니다")
            // The server sends JSON null for the transcript and summary it does not have yet.
            assertEquals(0, rule.onAllNodesWithText("null").fetchSemanticsNodes().size)
            // Advancing 5 s of main-looper time lets the next poll fire, and BackendStub then
            // returns the transcript.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            waitText("어제 예약한 설치 시간을 오후로 바꿀 수 있을까요?")
            rule.onAllNodesWithText("녹음 처리 중 — 안정되면 고품질로 정리됩니다").fetchSemanticsNodes().let { assertEquals(0, it.size) }
        }
    }

    @Test fun returningToTheScreenRestartsPollingAndPlayer() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // Every MediaPlayer created is captured, so the first one can be inspected after the
        // screen comes back.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        detail(3).use { s ->
            waitText("녹음 처리 중 — 안정되면 고품질로 정리됩니다")
            // CREATED stops the activity and RESUMED brings it back, like leaving the screen and
            // returning.
            s.moveToState(Lifecycle.State.CREATED)
            s.moveToState(Lifecycle.State.RESUMED)
            // Each check advances 5 s, so polls keep firing until the transcript shows.
            TestSupport.waitFor {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
                rule.onAllNodesWithText("어제 예약한 설치 시간을 오후로 바꿀 수 있을까요?").fetchSemanticsNodes().isNotEmpty()
            }
            // The newest player reaches PREPARED while the first is in END, meaning it was
            // released and replaced.
            TestSupport.waitFor { players.lastOrNull()?.let { it.state == ShadowMediaPlayer.State.PREPARED } == true }
            assertEquals(ShadowMediaPlayer.State.END, players.first().state)
            rule.onNodeWithText("어제 예약한 설치 시간을 오후로 바꿀 수 있을까요?").performClick()
            waitText("❚❚")
        }
    }
}
