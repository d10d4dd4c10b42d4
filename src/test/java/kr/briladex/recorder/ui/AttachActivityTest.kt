/*
 * Drives AttachActivity for a customer: pick files, upload and analyze them, add a memo and save,
 * then see the result in TimelineActivity. Two more cases cover a memo-only path that skips
 * analysis and a contact the server refuses. PickedDocs answers the metadata queries a picker's
 * URIs would get, while Robolectric's shadow resolver serves their bytes. The picker itself is
 * replaced by answering the activity's result request directly.
 */
package kr.briladex.recorder.ui

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.ByteArrayInputStream
import java.net.URLConnection
import kr.briladex.recorder.TestSupport
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.BackendStub

/** What a document picker hands back: content:// documents with a name, size and type. */
class PickedDocs : ContentProvider() {
    override fun onCreate() = true
    /**
     * Returns one row per query: the display name is the URI's last segment and the size is the
     * registered byte count; getValue throws for a URI not in docs.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE))
            .apply { addRow(arrayOf<Any>(uri.lastPathSegment!!, docs.getValue(uri).size.toLong())) }
    /**
     * Guesses the MIME type from the file extension, giving text/plain and image/png for the two
     * picked names.
     */
    override fun getType(uri: Uri): String? = URLConnection.guessContentTypeFromName(uri.lastPathSegment)
    /**
     * Writes are not supported: insert returns null, and delete and update report zero rows.
     */
    override fun insert(uri: Uri, v: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

    /**
     * Shared between the test, which fills it, and the provider instance Robolectric creates.
     */
    companion object { val docs = mutableMapOf<Uri, ByteArray>() }
}

@RunWith(AndroidJUnit4::class)
class AttachActivityTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Before fun setUp() { TestSupport.reset(ctx); TestSupport.login(ctx) }

    private fun attach(contact: String, p: List<String>) = ActivityScenario.launch<AttachActivity>(
        Intent(ctx, AttachActivity::class.java)
            .putExtra(AttachActivity.EXTRA_NAME, "김민수").putExtra(AttachActivity.EXTRA_NUMBER, "010-1234-5678")
            .putExtra(AttachActivity.EXTRA_CONTACT, contact)
            .putExtra(AttachActivity.EXTRA_PHONE1, p[0]).putExtra(AttachActivity.EXTRA_PHONE2, p[1]).putExtra(AttachActivity.EXTRA_PHONE3, p[2])
    )

    private fun waitText(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun twoFilesUploadAnalyzeAndSave() {
        // Registers PickedDocs under the authority picked, so the content URIs below resolve to
        // it.
        Robolectric.setupContentProvider(PickedDocs::class.java, "picked")
        val text = "정수기 설치 견적서\n기본형 월 29,000원".toByteArray()
        val photo = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 0, 1, 2, 3)
        val uris = listOf(Uri.parse("content://picked/견적서.txt") to text, Uri.parse("content://picked/현장.png") to photo)
        uris.forEach { (u, b) ->
            PickedDocs.docs[u] = b
            // The bytes come from the shadow resolver's registered stream, since PickedDocs does
            // not implement openFile.
            shadowOf(ctx.contentResolver).registerInputStream(u, ByteArrayInputStream(b))
        }
        lateinit var activity: Activity
        attach("01012345678", listOf("010", "1234", "5678")).use { sc ->
            rule.onNodeWithText("파일 선택").performClick()
            sc.onActivity { act ->
                activity = act
                // The picker is never shown. Its ACTION_OPEN_DOCUMENT request is taken from the
                // shadow and answered with RESULT_OK and a ClipData carrying both URIs, the shape
                // a multi-select pick returns.
                val req = shadowOf(act).nextStartedActivityForResult
                assertEquals(Intent.ACTION_OPEN_DOCUMENT, req.intent.action)
                val clip = ClipData.newRawUri(null, uris[0].first).apply { addItem(ClipData.Item(uris[1].first)) }
                shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
            }
            // Waits on the second file's chip, so both picked files are listed before the first
            // one is asserted.
            waitText("📎 현장.png")
            rule.onNodeWithText("📎 견적서.txt").assertExists()
            // Scrolling first ensures the button is displayed, which performClick requires.
            rule.onNodeWithText("업로드").performScrollTo().performClick()
            // Matched as a substring, because the heading counts the two analyzed files within
            // longer text.
            waitText("KAKAO 자료 2건", substring = true)
            rule.onNodeWithText("정수기 설치 견적서\n기본형 월 29,000원").assertExists()
            // The last touch is the one this screen created; its files keep pick order, and their
            // stored objects match the picked bytes.
            val t = BackendStub.touches.last()
            assertEquals(listOf("견적서.txt", "현장.png"), t.files.map { it.fileName })
            assertEquals(listOf("text/plain", "image/png"), t.files.map { it.mimeType })
            assertArrayEquals(text, BackendStub.objects[t.files[0].s3Key])
            assertArrayEquals(photo, BackendStub.objects[t.files[1].s3Key])

            rule.onNode(hasSetTextAction()).performTextInput("설치 기사 방문 확인")
            rule.onNodeWithText("저장").performScrollTo().performClick()
            // The toast is posted on the main looper, so TestSupport.waitFor pumps it until the
            // text appears.
            TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == "소통이 첨부됐습니다." }
            assertTrue(activity.isFinishing)
            assertTrue(t.finalized)
            assertEquals("설치 기사 방문 확인", t.memo)
        }
        // A new TimelineActivity for the same contact reads the saved memo and attachment back
        // from the server.
        ActivityScenario.launch<TimelineActivity>(
            Intent(ctx, TimelineActivity::class.java).putExtra(TimelineActivity.EXTRA_CONTACT, "01012345678")
        ).use {
            waitText("메모: 설치 기사 방문 확인")
            rule.onNodeWithText("📎 현장.png").assertExists()
        }
    }

    /**
     * With no file picked, next goes straight to the memo step; the touch has no files and no
     * analyze request is made.
     */
    @Test fun memoWithoutFilesGoesStraightToStepOne() {
        attach("01012345678", listOf("010", "1234", "5678")).use {
            rule.onNodeWithText("메모").performClick()
            rule.onNodeWithText("다음").performClick()
            waitText("저장")
            rule.onNode(hasSetTextAction()).assertExists()
            assertEquals(emptyList<Any>(), BackendStub.touches.last().files)
            assertTrue(BackendStub.requests.none { it.contains("analyze") })
        }
    }

    @Test fun forbiddenContactShowsMessage() {
        attach("01099998888", listOf("010", "9999", "8888")).use {
            rule.onNodeWithText("메모").performClick()
            rule.onNodeWithText("다음").performClick()
            TestSupport.waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("분배받은 고객만 첨부할 수 있습니다.", ShadowToast.getTextOfLatestToast())
            // After the refusal the screen does not advance.
            rule.onNodeWithText("다음").assertExists()
            assertEquals(1, BackendStub.touches.size)
        }
    }
}
