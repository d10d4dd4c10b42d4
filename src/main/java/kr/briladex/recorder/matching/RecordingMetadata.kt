package kr.briladex.recorder.matching

import android.os.Build
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Per-recording metadata payload, serialized as JSON.
 */
data class RecordingMetadata(
    val callStartEpoch: Long,
    val callEndEpoch: Long,
    val callDurationSec: Long,
    val adminId: String,
    val customerNumber: String,
    val originalFilename: String,
    val renamedFilename: String,
    val originalPath: String,
    val callType: String = "OUT",
    val custContact: String? = null,
    val custName: String? = null,
    val phone1: String? = null,
    val phone2: String? = null,
    val phone3: String? = null,
    val appVersion: String = "1.1-phaseD",
    val deviceModel: String = "${Build.MANUFACTURER} ${Build.MODEL}",
    val androidVersion: String = Build.VERSION.RELEASE,
    val capturedAt: Long = System.currentTimeMillis()
) {
    fun toJson(): String = JSONObject().apply {
        put("callStartEpoch", callStartEpoch)
        put("callEndEpoch", callEndEpoch)
        put("callDurationSec", callDurationSec)
        put("callStartTime", fmtIso(callStartEpoch))
        put("callEndTime", fmtIso(callEndEpoch))
        put("callType", callType)
        put("adminId", adminId)
        put("customerNumber", customerNumber)
        // Null optional fields are omitted from the JSON rather than written as null; custContact
        // is never written.
        custName?.let { put("custName", it) }
        phone1?.let { put("phone1", it) }
        phone2?.let { put("phone2", it) }
        phone3?.let { put("phone3", it) }
        put("originalFilename", originalFilename)
        put("renamedFilename", renamedFilename)
        put("originalPath", originalPath)
        put("appVersion", appVersion)
        put("deviceModel", deviceModel)
        put("androidVersion", androidVersion)
        put("capturedAt", capturedAt)
    }.toString(2)

    /**
     * Local-time stamp without zone offset, so readers must assume the device zone.
     */
    private fun fmtIso(epoch: Long) =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(Date(epoch))

    companion object {
        /**
         * Build the audio filename.
         * Format: {customer-number}_{admin-id}_{yyyyMMdd-HHmmss}.{ext}
         */
        fun buildFilename(
            customerNumber: String,
            adminId: String,
            callStartEpoch: Long,
            ext: String
        ): String {
            // Keeps only digits, so "010-1234-5678" becomes "01012345678"; input with no digits
            // falls back to "manual".
            val num = customerNumber.replace(Regex("[^0-9]"), "").ifBlank { "manual" }
            // Uses the device's local time zone, e.g. "20240101-093000"; SimpleDateFormat is not
            // thread-safe, so a new instance is made per call.
            val ts = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(Date(callStartEpoch))
            // A blank admin id becomes "admin" so the name never starts or breaks with an empty
            // segment.
            val admin = adminId.ifBlank { "admin" }
            return "${num}_${admin}_$ts.$ext"
        }
    }
}
