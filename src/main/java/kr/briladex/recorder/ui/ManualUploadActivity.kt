/*
 * Finds recent call recordings in the candidate directories on a background thread and leaves out
 * files already queued locally or reported by the server as uploaded. It shows the newest ones on
 * a Compose screen where the user picks them by absolute path. For each chosen file it works out
 * the phone number and call time from the filename and the device call log, writes a metadata JSON
 * into filesDir/queue, and passes it to UploadWorker. Compose state is only changed inside
 * runOnUiThread, and the activity switches to the upload status screen once every chosen file has
 * been queued.
 */
package kr.briladex.recorder.ui

import android.content.Intent
import android.os.Bundle
import android.provider.CallLog
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kr.briladex.recorder.BriladexApp
import kr.briladex.recorder.data.AdminConfig
import kr.briladex.recorder.data.CustomerCache
import kr.briladex.recorder.data.RecordingConfig
import kr.briladex.recorder.data.TokenStore
import kr.briladex.recorder.matching.RecordingMetadata
import kr.briladex.recorder.net.BriladexApi
import kr.briladex.recorder.ui.screens.ManualUploadScreen
import kr.briladex.recorder.ui.screens.RecordingFileUi
import kr.briladex.recorder.ui.theme.BriladexTheme
import kr.briladex.recorder.upload.UploadWorker
import org.json.JSONObject

/**
 * 수동 일괄 업로드 화면.
 * 최근 녹음 파일을 스캔해서 사용자가 선택 → 일괄 업로드.
 *
 * 자동 업로드와 동일한 UploadWorker 경로를 사용하며,
 * 메타데이터의 callType = "MANUAL" 로 수동 업로드임을 구분한다.
 */
class ManualUploadActivity : AppCompatActivity() {

    /**
     * Filled by loadRecordings, which clears the list and adds the results in one UI-thread step.
     */
    private val recordings = mutableStateListOf<RecordingFileUi>()
    /**
     * Each change assigns a new Set instead of mutating the old one, so Compose sees the change
     * and recomposes.
     */
    private val selected = mutableStateOf<Set<String>>(emptySet())   // file.absolutePath
    private val isLoading = mutableStateOf(true)
    private val isUploading = mutableStateOf(false)
    /**
     * Holds the 1-based position of the file being queued, and stays 0 until the loop starts.
     */
    private val uploadCurrent = mutableStateOf(0)
    private val uploadTotal = mutableStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContent {
            BriladexTheme(darkTheme = false) {
                ManualUploadScreen(
                    recordings = recordings,
                    selectedPaths = selected.value,
                    isLoading = isLoading.value,
                    isUploading = isUploading.value,
                    uploadCurrent = uploadCurrent.value,
                    uploadTotal = uploadTotal.value,
                    onBack = { finish() },
                    onToggle = ::toggle,
                    onToggleAllShown = ::toggleAllShown,
                    onUpload = ::uploadSelected
                )
            }
        }
        // Called after setContent, so the screen shows its loading state first because isLoading
        // starts as true.
        loadRecordings()
    }

    fun toggle(rec: RecordingFileUi) {
        val key = rec.file.absolutePath
        selected.value = if (key in selected.value) selected.value - key else selected.value + key
    }

    fun toggleAllShown(shown: List<RecordingFileUi>, select: Boolean) {
        val keys = shown.map { it.file.absolutePath }
        // Only the paths in the given list are added or removed; selections outside the shown
        // subset stay as they are.
        selected.value = if (select) selected.value + keys else selected.value - keys.toSet()
    }

    fun uploadSelected() {
        // Guards against a second tap starting a second batch while the first is still being
        // queued.
        if (isUploading.value) return
        // Filtering recordings rather than the selected set keeps the list order and drops any
        // path that is no longer listed.
        val toUpload = recordings.filter { it.file.absolutePath in selected.value }
        if (toUpload.isEmpty()) return
        isUploading.value = true
        uploadTotal.value = toUpload.size
        uploadCurrent.value = 0
        // Read on the UI thread before the worker thread starts, so every file in the batch uses
        // the same adminId.
        val adminId = AdminConfig(this).adminId
        // 큐 파일 write + enqueue 는 백그라운드 스레드에서 처리
        Thread {
            // Files are queued one after another, and the progress counter moves before each
            // file's work begins.
            toUpload.forEachIndexed { i, rec ->
                runOnUiThread { uploadCurrent.value = i + 1 }
                try {
                    enqueueOne(rec, adminId)
                } catch (e: Exception) {
                    BriladexApp.addLog("⚠ 수동 업로드 실패: ${rec.file.name}")
                }
            }
            runOnUiThread {
                BriladexApp.addLog("↑ 수동 일괄 업로드 ${toUpload.size}건 큐 등록")
                isUploading.value = false
                // 업로드 현황 화면으로 전환하고 현재 화면 종료
                startActivity(Intent(this, UploadStatusActivity::class.java))
                finish()
            }
        }.start()
    }

    /**
     * The start time comes from the first value available: the call-log or filename match, then
     * the filename timestamp, then the current time. So a file with neither a match nor a
     * parseable date is stamped with the moment of upload.
     */
    private fun enqueueOne(rec: RecordingFileUi, adminId: String) {
        // 파일명/통화기록에서 전화번호와 통화 시각 결정
        val match = resolveMatch(rec)
        val phone: String? = match?.phone
        val callStartEpoch: Long = match?.callStartEpoch
            ?: parseFilenameTimestamp(rec.file.name)
            ?: System.currentTimeMillis()
        // The end time is derived from the duration; for example, a start of 1_000_000 ms with 65
        // s gives 1_065_000 ms. With no match or a zero duration, start and end are equal.
        val callEndEpoch: Long =
            if (match != null && match.durationSec > 0) callStartEpoch + match.durationSec * 1000 else callStartEpoch
        val durationSec: Long = match?.durationSec ?: 0L

        // This is null when there is no phone number, no cache entry, or a blank cached name.
        val customerName = phone?.let { CustomerCache.findByPhone(it)?.name }?.takeIf { it.isNotBlank() }
        val (areaCode, middle, last) = splitPhone(phone)
        val extension = rec.file.extension.lowercase()
        // The literal "manual" takes the phone number's place in the generated name when no number
        // was found.
        val newFilename = RecordingMetadata.buildFilename(phone ?: "manual", adminId, callStartEpoch, extension)

        val metadata = RecordingMetadata(
            callStartEpoch = callStartEpoch,
            callEndEpoch = callEndEpoch,
            callDurationSec = durationSec,
            adminId = adminId,
            customerNumber = phone ?: "",
            originalFilename = rec.file.name,
            renamedFilename = newFilename,
            originalPath = rec.file.absolutePath,
            callType = "MANUAL",           // ← 수동 업로드 명시
            custContact = phone,
            custName = customerName,
            phone1 = areaCode,
            phone2 = middle,
            phone3 = last
        )
        // This is the same directory that loadUploadedFilenames scans, so each written file hides
        // its recording from later scans unless its status is "failed".
        val queueDir = File(filesDir, "queue").also { it.mkdirs() }
        val queueFile = File(queueDir, "${newFilename}.json").also {
            // Write errors are swallowed, and the worker is enqueued with this path either way.
            try { it.writeText(metadata.toJson()) } catch (e: Exception) { }
        }
        UploadWorker.enqueue(this, metadata, queueFile.absolutePath)
    }

    /**
     * For example, "통화 녹음 01012345678_240131_153000.m4a" gives the identifier "01012345678". Since
     * it is all digits, that becomes the phone number, and the call log only supplies the time and
     * duration.
     */
    private fun resolveMatch(rec: RecordingFileUi): CallLogMatch? {
        val identifier = extractIdentifier(rec.file.name)
        val numericOnly = identifier.filter { it.isDigit() }

        // Equal lengths mean every character is a digit, and isNotBlank rejects an empty
        // identifier.
        return if (numericOnly.length == identifier.length && numericOnly.isNotBlank()) {
            // 파일명이 전화번호면 그대로 사용하고, 통화기록에서 시각/통화시간 보충
            val filenameEpoch = parseFilenameTimestamp(rec.file.name)
            val callMatch = filenameEpoch?.let { findCallLogEntry(it) }
            CallLogMatch(
                phone = numericOnly,
                callStartEpoch = callMatch?.callStartEpoch ?: filenameEpoch ?: System.currentTimeMillis(),
                durationSec = callMatch?.durationSec ?: 0L
            )
        } else {
            // 파일명이 전화번호 아님 → 파일명 시각 기준으로 통화기록 매칭
            findCallLogEntry(parseFilenameTimestamp(rec.file.name) ?: 0L)
        }
    }

    /**
     * Queries calls within ±300_000 ms (five minutes) of the file time and keeps the row closest
     * in time.
     */
    private fun findCallLogEntry(fileEpoch: Long): CallLogMatch? {
        if (fileEpoch == 0L) return null
        val projection = arrayOf(CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION)
        val selection = "${CallLog.Calls.DATE} >= ? AND ${CallLog.Calls.DATE} <= ?"
        val args = arrayOf((fileEpoch - 300_000).toString(), (fileEpoch + 300_000).toString())
        val cursor = try {
            contentResolver.query(
                CallLog.Calls.CONTENT_URI, projection, selection, args,
                "${CallLog.Calls.DATE} ASC"
            )
        } catch (e: SecurityException) { return null } ?: return null
        return try {
            cursor.use {
                var best: CallLogMatch? = null
                var bestDelta = Long.MAX_VALUE
                while (it.moveToNext()) {
                    val number = it.getString(0) ?: continue
                    val callDate = it.getLong(1)
                    val duration = it.getLong(2)
                    val delta = Math.abs(callDate - fileEpoch)
                    // The strict comparison keeps the earlier row on ties, since rows arrive
                    // sorted by DATE ascending. bestDelta is also updated for rows whose number
                    // has no digits, which raises the bar for later rows while best keeps its
                    // previous value.
                    if (delta < bestDelta) {
                        bestDelta = delta
                        val normalizedNum = number.replace(Regex("[^0-9]"), "").takeIf { n -> n.isNotBlank() }
                        if (normalizedNum != null) {
                            best = CallLogMatch(phone = normalizedNum, callStartEpoch = callDate, durationSec = duration)
                        }
                    }
                }
                best
            }
        } catch (e: SecurityException) { null }
    }

    /**
     * Group 1 is the year, and a two-digit year gets the prefix "20" ("24" becomes "2024"). Groups
     * 2–6 are appended to fit yyyyMMddHHmmss, which is read in the device's default time zone. Any
     * failure returns null.
     */
    private fun parseFilenameTimestamp(filename: String): Long? {
        val m = RecordingConfig.FILENAME_DATE_REGEX.find(filename) ?: return null
        return try {
            val year = m.groupValues[1].let { if (it.length == 2) "20$it" else it }
            SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
                .parse("$year${m.groupValues[2]}${m.groupValues[3]}${m.groupValues[4]}${m.groupValues[5]}${m.groupValues[6]}")
                ?.time
        } catch (e: Exception) { null }
    }

    /**
     * The newest 600 files by lastModified are taken before already-queued names are removed, so
     * the list can hold fewer than 600 entries.
     */
    private fun loadRecordings() {
        Thread {
            val uploaded = loadUploadedFilenames()
            val filesFromDisk = RecordingConfig.CANDIDATE_DIRS
                .map { File(it) }
                .filter { it.exists() && it.isDirectory }
                .flatMap { it.listFiles()?.toList().orEmpty() }
                .filter { f -> f.extension.lowercase() in RecordingConfig.RECORDING_EXTENSIONS }
                .filterNot { it.name.startsWith(".") }
                .map { f -> f to f.lastModified() }
                .sortedByDescending { it.second }
                .take(600)
                .filterNot { (f, _) -> f.name in uploaded }

            // 서버에 이미 존재하는 파일명 확인
            val serverDuplicates = try {
                // Any error, including an auth failure, yields an empty set, and then no file is
                // hidden as a server duplicate.
                BriladexApi.withTokenRefresh(TokenStore(this)) { token ->
                    BriladexApi.checkUploadedFilenames(token, filesFromDisk.map { it.first.name })
                }
            } catch (e: Exception) {
                emptySet()
            }

            val result = filesFromDisk
                .filterNot { (f, _) -> f.name in serverDuplicates }
                .map { (f, ts) ->
                RecordingFileUi(file = f, displayName = parseDisplayName(f.name),
                    dateStr = fmtDate(ts), sizeStr = fmtSize(f.length()))
            }
            runOnUiThread {
                recordings.clear(); recordings.addAll(result); isLoading.value = false
            }
        }.start()
    }

    /**
     * A missing status counts as "pending". Only entries marked "failed" are left out, so their
     * recordings appear again for another upload.
     */
    private fun loadUploadedFilenames(): Set<String> {
        val queueDir = File(filesDir, "queue")
        val files = queueDir.listFiles() ?: return emptySet()
        return files.filter { f -> f.extension == "json" }
            .mapNotNull { f ->
                try {
                    val json = JSONObject(f.readText())
                    if (json.optString("status", "pending") != "failed")
                        json.optString("originalFilename").takeIf { it.isNotBlank() }
                    else null
                } catch (e: Exception) { null }
            }.toSet()
    }

    /**
     * Some examples: "0212345678" gives 02/1234/5678, "0311234567" gives 031/123/4567,
     * "01012345678" gives 010/1234/5678, and "15881234" gives null/1588/1234. Any other length
     * goes whole into the third part.
     */
    private fun splitPhone(normalized: String?): Triple<String?, String?, String?> {
        if (normalized.isNullOrBlank()) return Triple(null, null, null)
        return when (normalized.length) {
            8 -> Triple(null, normalized.substring(0, 4), normalized.substring(4))
            10 -> if (normalized.startsWith("02"))
                Triple(normalized.substring(0,2), normalized.substring(2,6), normalized.substring(6))
            else Triple(normalized.substring(0,3), normalized.substring(3,6), normalized.substring(6))
            11 -> Triple(normalized.substring(0,3), normalized.substring(3,7), normalized.substring(7))
            else -> Triple(null, null, normalized)
        }
    }

    /**
     * Strips either known prefix and the extension but keeps any date suffix in the name.
     */
    private fun parseDisplayName(filename: String): String =
        filename.removePrefix("통화 녹음 ").removePrefix("통화녹음 ").substringBeforeLast(".")

    /**
     * Unlike parseDisplayName, this also removes a trailing _date_time suffix, so only the number
     * or contact label remains.
     */
    private fun extractIdentifier(filename: String): String =
        filename.removePrefix("통화 녹음 ").removePrefix("통화녹음 ")
            .substringBeforeLast(".").replace(Regex("_\\d{6,8}_\\d{6}$"), "").trim()

    private fun fmtDate(epoch: Long) =
        SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(epoch))

    /**
     * Sizes of 1 MiB or more show one decimal in MB. Smaller sizes are truncated to whole KB, so
     * 1536 bytes shows as "1 KB".
     */
    private fun fmtSize(bytes: Long) = when {
        bytes >= 1_048_576 -> String.format("%.1f MB", bytes / 1024.0 / 1024.0)
        else -> "${bytes / 1024} KB"
    }

    /** 통화기록(또는 파일명)에서 찾은 번호·통화 시작 시각·통화 시간. */
    private data class CallLogMatch(val phone: String, val callStartEpoch: Long, val durationSec: Long)
}
