/*
 * Attaches a communication record, made of uploaded images or PDFs or just a memo, to one customer
 * whose identity arrives in intent extras. Compose state fields feed AttachScreen, whose callbacks
 * write back into them. The flow has two phases. submit creates the record on the server, PUTs
 * each file to its presigned URL and runs AI analysis, then moves step to 1. save then finalizes
 * that record with a date and memo. The touchSeq set by submit links the two phases, and network
 * calls run on plain threads that post state changes back with runOnUiThread.
 */
package kr.briladex.recorder.ui

import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kr.briladex.recorder.data.TokenStore
import kr.briladex.recorder.net.ApiException
import kr.briladex.recorder.net.BriladexApi
import kr.briladex.recorder.net.BriladexApi.TouchFileMeta
import kr.briladex.recorder.ui.screens.AttachScreen
import kr.briladex.recorder.ui.theme.BriladexTheme
import kr.briladex.recorder.upload.S3Uploader

class AttachActivity : AppCompatActivity() {

    /**
     * Callers must use these keys; name, number and contact fall back to empty strings while the
     * three phone values stay null when absent.
     */
    companion object {
        const val EXTRA_NAME = "name"
        const val EXTRA_NUMBER = "number"
        const val EXTRA_CONTACT = "contact"
        const val EXTRA_PHONE1 = "p1"
        const val EXTRA_PHONE2 = "p2"
        const val EXTRA_PHONE3 = "p3"
    }

    /**
     * One chosen document; mime and size stay null when the content resolver cannot supply them.
     */
    data class Picked(val uri: Uri, val name: String, val mime: String?, val size: Long?)

    private var custName = ""
    private var custNumber = ""
    private var custContact = ""
    private var phone1: String? = null
    private var phone2: String? = null
    private var phone3: String? = null

    // 상태
    private val step = mutableStateOf(0)                // 0 작성 / 1 파싱확인
    private val channel = mutableStateOf("KAKAO")
    private val picked = mutableStateListOf<Picked>()
    private val isBusy = mutableStateOf(false)
    private val busyText = mutableStateOf("")
    /**
     * Server id of the record created by submit; zero means nothing exists yet, and save refuses
     * to run.
     */
    private var touchSeq = 0
    private val aiNote = mutableStateOf<String?>(null)
    private val extractedText = mutableStateOf<String?>(null)
    private val eventDate = mutableStateOf("")   // yyyy-MM-dd
    private val eventTime = mutableStateOf("")   // HH:mm
    private val memo = mutableStateOf("")

    // 원본 (UI 비노출) — AI 가 채운 ISO datetime. 사용자가 피커로 명시 변경 안 하면 save 시 원본 보존
    private var aiEventDateIso: String? = null
    /**
     * Set only by the date or time picker callbacks and reset after every submit, so save keeps
     * the AI datetime unless the user touched a picker afterwards.
     */
    private var dateUserPicked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()

        custName = intent.getStringExtra(EXTRA_NAME).orEmpty()
        custNumber = intent.getStringExtra(EXTRA_NUMBER).orEmpty()
        custContact = intent.getStringExtra(EXTRA_CONTACT).orEmpty()
        phone1 = intent.getStringExtra(EXTRA_PHONE1)
        phone2 = intent.getStringExtra(EXTRA_PHONE2)
        phone3 = intent.getStringExtra(EXTRA_PHONE3)

        // Defaults come from the device's local zone, unlike picked dates, which utcMillisToStr
        // formats in UTC.
        eventDate.value = todayStr()
        eventTime.value = nowTimeStr()

        setContent {
            BriladexTheme {
                AttachScreen(
                    customerName = custName.ifBlank { custNumber },
                    customerNumber = custNumber,
                    step = step.value,
                    channel = channel.value,
                    onChannel = { channel.value = it },
                    pickedFiles = picked.map { it.name },
                    onPickFiles = { pickFiles.launch(arrayOf("image/*", "application/pdf")) },
                    isBusy = isBusy.value,
                    busyText = busyText.value,
                    aiNote = aiNote.value,
                    extractedText = extractedText.value,
                    eventDate = eventDate.value,
                    eventTime = eventTime.value,
                    onDatePick = { ms -> eventDate.value = utcMillisToStr(ms); dateUserPicked = true },
                    onTimePick = { h, m -> eventTime.value = "%02d:%02d".format(h, m); dateUserPicked = true },
                    memo = memo.value,
                    onMemo = { memo.value = it },
                    onUpload = { submit() },
                    onSave = { save() },
                    onBack = { finish() }
                )
            }
        }
    }

    /**
     * Each pick replaces the whole selection rather than adding to it, and a cancelled pick yields
     * an empty list, which clears it.
     */
    private val pickFiles = registerForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments()
    ) { uris ->
        picked.clear()
        uris.forEach { picked.add(queryPicked(it)) }
    }

    private fun submit() {
        if (isBusy.value) return
        // Only the MEMO channel may submit with no files; any other channel silently ignores the
        // tap until something is picked.
        if (channel.value != "MEMO" && picked.isEmpty()) return
        isBusy.value = true
        busyText.value = "업로드 중…"
        val store = TokenStore(this)
        // Snapshot taken on the UI thread so the worker sees a fixed list whose indices line up
        // with metas and with the server's upload entries.
        val files = picked.toList()
        val ch = channel.value
        Thread {
            try {
                val metas = files.map { TouchFileMeta(it.name, it.mime, it.size) }
                // 1) presigned 발급
                val created = BriladexApi.withTokenRefresh(store) { token ->
                    BriladexApi.createTouch(token, custContact, phone1, phone2, phone3,
                        custName.ifBlank { null }, ch, metas)
                }
                // 2) S3 업로드 (디스크 없이 바이트 직접 PUT)
                created.uploads.forEachIndexed { i, up ->
                    val input = contentResolver.openInputStream(files[i].uri)
                        ?: throw Exception("파일 읽기 실패: ${files[i].name}")
                    // Upload i is paired with files[i], so this relies on the server returning
                    // uploads in the same order as metas; each file is read fully into memory
                    // before the PUT.
                    val bytes = input.use { it.readBytes() }
                    S3Uploader.putBytesToPresignedUrl(bytes, up.presignedPutUrl)
                }
                // 3) MEMO 동기 완료
                if (files.isEmpty()) {
                    // With no files there is nothing to analyse, so AI fields are cleared and the
                    // screen goes straight to the confirmation step.
                    runOnUiThread {
                        touchSeq = created.touchSeq
                        aiNote.value = null
                        extractedText.value = null
                        aiEventDateIso = null
                        dateUserPicked = false
                        step.value = 1
                        isBusy.value = false
                    }
                    return@Thread
                }
                // 4) 자동 분석 트리거
                runOnUiThread { busyText.value = "AI 분석 중…" }
                // Analysis runs synchronously on this worker thread and only after every PUT has
                // finished.
                val analysis = BriladexApi.withTokenRefresh(store) { token ->
                    BriladexApi.analyzeTouch(token, created.touchSeq)
                }
                runOnUiThread {
                    touchSeq = created.touchSeq
                    aiNote.value = analysis.aiNote
                    extractedText.value = analysis.extractedText
                    aiEventDateIso = analysis.eventDate
                    dateUserPicked = false
                    // The value is sliced by position: characters 0 to 9 become the date and 11 to
                    // 15 the time. A 19-character value sets both, one of 10 to 15 characters sets
                    // only the date, and shorter values leave the defaults.
                    analysis.eventDate?.let { iso ->
                        if (iso.length >= 10) eventDate.value = iso.substring(0, 10)
                        if (iso.length >= 16) eventTime.value = iso.substring(11, 16)
                    }
                    step.value = 1
                    isBusy.value = false
                }
            } catch (e: ApiException) {
                runOnUiThread {
                    isBusy.value = false
                    // A 403 gets a fixed message about customer assignment; other API errors show
                    // the server's detail.
                    toast(if (e.code == 403) "분배받은 고객만 첨부할 수 있습니다." else "오류: ${e.detail}")
                }
            } catch (e: Exception) {
                // Resolver, upload and other failures only clear the busy flag, so step stays
                // where it was and the user can retry.
                runOnUiThread { isBusy.value = false; toast("업로드 실패: ${e.message}") }
            }
        }.start()
    }

    private fun save() {
        // touchSeq of zero means submit has not yet succeeded.
        if (isBusy.value || touchSeq == 0) return
        isBusy.value = true
        busyText.value = "저장 중…"
        val store = TokenStore(this)
        // Picker choice wins, with time 09:05 giving a value ending T09:05:00. Null is sent when
        // the AI supplied a datetime the user did not override. Otherwise the fields are used,
        // with blank parts replaced by the current date or time.
        val eventDateIso = when {
            dateUserPicked -> "${eventDate.value}T${eventTime.value}:00"
            !aiEventDateIso.isNullOrBlank() -> null   // AI 원본 보존
            else -> "${eventDate.value.ifBlank { todayStr() }}T${eventTime.value.ifBlank { nowTimeStr() }}:00"
        }
        // A blank memo is sent as null.
        val memoVal = memo.value.takeIf { it.isNotBlank() }
        Thread {
            try {
                BriladexApi.withTokenRefresh(store) { token ->
                    BriladexApi.finalizeTouch(token, touchSeq, eventDateIso, memoVal)
                }
                runOnUiThread {
                    isBusy.value = false
                    toast("소통이 첨부됐습니다.")
                    // The activity closes only after the finalize call succeeds; on failure it
                    // stays open for another attempt.
                    finish()
                }
            } catch (e: Exception) {
                runOnUiThread { isBusy.value = false; toast("저장 실패: ${e.message}") }
            }
        }.start()
    }

    /**
     * Falls back to the name "file" and a null size when the query throws, returns no cursor or
     * has no row.
     */
    private fun queryPicked(uri: Uri): Picked {
        var name = "file"; var size: Long? = null
        try {
            contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)
                ?.use { c ->
                    if (c.moveToFirst()) {
                        name = c.getString(0) ?: name
                        // SIZE may be null for some providers, so null is kept rather than reading
                        // it as zero.
                        size = if (!c.isNull(1)) c.getLong(1) else null
                    }
                }
        } catch (_: Exception) {}
        return Picked(uri, name, contentResolver.getType(uri), size)
    }

    private fun toast(m: String) = Toast.makeText(this, m, Toast.LENGTH_SHORT).show()
    private fun todayStr() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    private fun nowTimeStr() = SimpleDateFormat("HH:mm", Locale.US).format(Date())
    /**
     * Formats in UTC so a millisecond value at UTC midnight maps to its own calendar day whatever
     * the device zone.
     */
    private fun utcMillisToStr(ms: Long): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(ms))
}
