/*
 * A Robolectric Compose test, run after TestSupport.reset and login, that opens TimelineActivity
 * for one contact. It checks the merged list of calls and a KakaoTalk touch, the list's order and
 * texts, and the CallDetailActivity intent sent when a call row is tapped.
 */
package kr.briladex.recorder.ui

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kr.briladex.recorder.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class TimelineActivityTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Before fun setUp() { TestSupport.reset(ctx); TestSupport.login(ctx) }

    @Test fun listsCallsAndTouchesNewestFirstAndOpensCallDetail() {
        // The number goes in twice: dashed for display and as bare digits for the contact.
        val intent = Intent(ctx, TimelineActivity::class.java)
            .putExtra(TimelineActivity.EXTRA_NAME, "김민수")
            .putExtra(TimelineActivity.EXTRA_NUMBER, "010-1234-5678")
            .putExtra(TimelineActivity.EXTRA_CONTACT, "01012345678")
            .putExtra(TimelineActivity.EXTRA_PHONE1, "010")
        ActivityScenario.launch<TimelineActivity>(intent).use { sc ->
            rule.waitUntil(10_000) { rule.onAllNodesWithText("수신통화").fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithText("010-1234-5678").assertExists()
            rule.onNodeWithText("파일첨부").assertExists()
            // seq 3 (today), the KAKAO touch (yesterday 16:20), seq 1 (yesterday 10:15)
            val tops = listOf("수신통화", "카카오톡", "발신통화").map { rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
            // The tops sorted ascending equal the listed order only if the rows stand top to
            // bottom as listed, newest first.
            assertEquals(tops.sorted(), tops)
            rule.onNodeWithText("0:42").assertExists()
            rule.onNodeWithText("정수기 렌탈 상담 후 다음 주 화요일 오전 10시 설치 예약").assertExists()
            rule.onNodeWithText("카카오톡으로 설치 예약 확인", substring = true).assertExists()
            rule.onNodeWithText("메모: 설치 전날 알림 문자 발송").assertExists()

            // Tapping "발신통화" opens the seq 1 call: its start ends in 10:15, and its 42 seconds
            // show as "0:42".
            rule.onNodeWithText("발신통화").performClick()
            sc.onActivity { act ->
                val next = shadowOf(act).nextStartedActivity
                assertEquals(CallDetailActivity::class.java.name, next.component?.className)
                assertEquals(1, next.getIntExtra("seq", 0))
                assertEquals("김민수", next.getStringExtra("name"))
                assertTrue(next.getStringExtra("date")!!.endsWith("10:15"))
                assertEquals("0:42", next.getStringExtra("duration"))
            }
        }
    }
}
