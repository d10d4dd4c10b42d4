package kr.briladex.recorder.upload

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.io.File
import kr.briladex.recorder.BriladexApp
import kr.briladex.recorder.BuildConfig
import kr.briladex.recorder.data.TokenStore
import kr.briladex.recorder.matching.RecordingMetadata
import kr.briladex.recorder.net.BriladexApi
import org.json.JSONObject

/**
 * 큐에 등록된 녹음 1건 업로드: presigned URL 로 S3 PUT → 녹취 등록.
 * 결과는 큐 JSON 의 status ("completed" + recSeq / "failed") 로 남긴다.
 */
class UploadWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    /**
     * Missing input data fails with no status write, since without a queue path there is no file
     * to mark.
     */
    override fun doWork(): Result {
        val meta = JSONObject(inputData.getString(KEY_METADATA) ?: return Result.failure())
        val queueFile = File(inputData.getString(KEY_QUEUE_PATH) ?: return Result.failure())
        val name = meta.optString("originalFilename")
        return try {
            // A missing audio file throws here and is recorded as "failed" below.
            val bytes = File(meta.getString("originalPath")).readBytes()
            // Example key: S3_PREFIX/demo_user/<renamedFilename>. A missing adminId reads as ""
            // and leaves an empty path segment.
            val s3Key = "${BuildConfig.S3_PREFIX}/${meta.optString("adminId")}/${meta.getString("renamedFilename")}"
            val store = TokenStore(applicationContext)
            // On a 401 the call is retried once with a refreshed token, as TokenRefreshTest
            // checks.
            val url = BriladexApi.withTokenRefresh(store) { BriladexApi.getPresignedUploadUrl(it, s3Key) }
            S3Uploader.putBytesToPresignedUrl(bytes, url)
            // Blank optional fields are sent as null, not as empty strings. callType defaults to
            // "OUT".
            val body = BriladexApi.CallRecordingBody(
                vcCallType = meta.optString("callType", "OUT"),
                vcS3Key = s3Key,
                vcCustName = meta.optString("custName").takeIf { it.isNotBlank() },
                vcCustContact = meta.optString("customerNumber").takeIf { it.isNotBlank() },
                vcCustContact1 = meta.optString("phone1").takeIf { it.isNotBlank() },
                vcCustContact2 = meta.optString("phone2").takeIf { it.isNotBlank() },
                vcCustContact3 = meta.optString("phone3").takeIf { it.isNotBlank() },
                dtCallStartDate = meta.optString("callStartTime").takeIf { it.isNotBlank() },
                dtCallEndDate = meta.optString("callEndTime").takeIf { it.isNotBlank() },
                iDurationSec = meta.optLong("callDurationSec").toInt(),
                vcOrgFileName = name,
                vcRenFileName = meta.getString("renamedFilename"),
                vcDeviceModel = meta.optString("deviceModel"),
                vcAndroidVer = meta.optString("androidVersion"),
                vcAppVersion = BuildConfig.VERSION_NAME,
            )
            // This runs only after the PUT returned, so a recording is registered only once its
            // object is uploaded.
            val recSeq = BriladexApi.withTokenRefresh(store) { BriladexApi.postCallRecording(it, body) }
            writeStatus(queueFile, meta, "completed", recSeq)
            BriladexApp.addLog("✓ 업로드 완료: $name (#$recSeq)")
            Result.success()
        } catch (e: Exception) {
            // Any exception, including a JSON or IO one, ends as "failed" with Result.failure, so
            // WorkManager does not retry it.
            writeStatus(queueFile, meta, "failed", null)
            BriladexApp.addLog("⚠ 업로드 실패: $name (${e.message})")
            Result.failure()
        }
    }

    /**
     * Merges into the queue file's current JSON, so fields written since enqueue survive. Falls
     * back to meta if the file is gone. Errors are swallowed, so a status write never changes the
     * work result.
     */
    private fun writeStatus(queueFile: File, meta: JSONObject, status: String, recSeq: Int?) {
        try {
            val json = if (queueFile.exists()) JSONObject(queueFile.readText()) else meta
            json.put("status", status)
            if (recSeq != null) json.put("recSeq", recSeq)
            // Recreates the queue directory in case it was removed meanwhile.
            queueFile.parentFile?.mkdirs()
            queueFile.writeText(json.toString(2))
        } catch (_: Exception) { }
    }

    companion object {
        private const val KEY_METADATA = "metadata"
        private const val KEY_QUEUE_PATH = "queuePath"

        /** 큐 파일마다 하나의 unique work. */
        fun enqueue(
            context: Context,
            metadata: RecordingMetadata,
            queueFilePath: String,
            policy: ExistingWorkPolicy = ExistingWorkPolicy.KEEP,
        ) {
            val request = OneTimeWorkRequestBuilder<UploadWorker>()
                .setInputData(workDataOf(KEY_METADATA to metadata.toJson(), KEY_QUEUE_PATH to queueFilePath))
                .build()
            // The unique name is derived from the queue file name. With KEEP, re-enqueuing a file
            // whose work is still pending or running does nothing. REPLACE restarts it.
            WorkManager.getInstance(context)
                .enqueueUniqueWork("upload:${File(queueFilePath).name}", policy, request)
        }
    }
}
