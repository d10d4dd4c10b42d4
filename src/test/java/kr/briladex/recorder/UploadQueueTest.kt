/*
 * Runs UploadWorker on a queued recording and reads back the JSON queue file it updates. queue
 * writes a RecordingMetadata file under filesDir/queue and enqueues the worker. waitFor then pumps
 * the main looper until the file's status is completed or failed, after which the test compares
 * what BackendStub received.
 */
package kr.briladex.recorder

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kr.briladex.recorder.matching.RecordingMetadata
import kr.briladex.recorder.upload.UploadWorker
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.BackendStub

@RunWith(AndroidJUnit4::class)
class UploadQueueTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * Text bytes are enough here: only their byte-for-byte arrival in BackendStub.objects is
     * checked.
     */
    private val bytes = "안녕하세요, 브릴라덱스입니다.\n네, 주문 건으로 전화드렸어요.".toByteArray()

    @Before fun setUp() { TestSupport.reset(); TestSupport.login() }

    /** Queues a recording as ManualUploadActivity does; the audio file is written only when [withFile]. */
    private fun queue(withFile: Boolean): Pair<File, RecordingMetadata> {
        val rec = File(ctx.filesDir, "rec/통화 녹음 01012345678_261212_093000.m4a")
        // Without withFile the path is still passed in the metadata, but nothing exists there.
        if (withFile) rec.apply { parentFile!!.mkdirs(); writeBytes(bytes) }
        // The call starts two minutes ago and ends 60 s later, matching the 60 given as duration.
        val start = System.currentTimeMillis() - 120_000
        val renamed = RecordingMetadata.buildFilename("01012345678", "demo_user", start, "m4a")
        val meta = RecordingMetadata(start, start + 60_000, 60, "demo_user", "01012345678", rec.name, renamed,
            rec.absolutePath, callType = "MANUAL", custName = "김민수", phone1 = "010", phone2 = "1234", phone3 = "5678")
        // The queue file is named after the renamed file, so this entry does not collide with
        // another recording's.
        val q = File(ctx.filesDir, "queue/$renamed.json").apply { parentFile!!.mkdirs(); writeText(meta.toJson()) }
        UploadWorker.enqueue(ctx, meta, q.absolutePath)
        return q to meta
    }

    private fun json(q: File) = JSONObject(q.readText())

    @Test fun queuedRecordingEndsCompletedWithServerSeq() {
        val (q, meta) = queue(withFile = true)
        TestSupport.waitFor { json(q).optString("status") == "completed" }
        val rec = BackendStub.recordings.single { it.seq == json(q).getInt("recSeq") }
        // The key joins BuildConfig.S3_PREFIX, the agent id and the renamed filename with slashes.
        assertEquals("${BuildConfig.S3_PREFIX}/demo_user/${meta.renamedFilename}", rec.s3Key)
        assertEquals("MANUAL", rec.callType)
        assertEquals("01012345678", rec.custContact)
        assertEquals(meta.originalFilename, rec.orgFileName)
        assertArrayEquals(bytes, BackendStub.objects[rec.s3Key])
    }

    /** The retry from UploadStatusActivity is ui/UploadStatusActivityTest's. */
    @Test fun uploadWithoutItsFileEndsFailed() {
        val (q, meta) = queue(withFile = false)
        TestSupport.waitFor { json(q).optString("status") == "failed" }
        // No recSeq is written back, and no recording with that name reaches the server.
        assertFalse(json(q).has("recSeq"))
        assertTrue(BackendStub.recordings.none { it.renFileName == meta.renamedFilename })
    }
}
