/*
 * Shows the upload status list by scanning the local queue JSON files into UploadItemUi rows and
 * then merging them, on a background thread, with the server's recording list, newest first. The
 * public state fields are read by UploadStatusScreen, and its callbacks start network actions.
 * Each action first shows a loading modal, then posts the result back through runOnUiThread. One
 * main-looper Handler runs two loops: a 2-second rescan that repeats only while some row is
 * Uploading, and a 500 ms audio position tick. The single MediaPlayer in player is released before
 * a new one is made, on close, and on onStop.
 */
package kr.briladex.recorder.ui

import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.work.ExistingWorkPolicy
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kr.briladex.recorder.R
import kr.briladex.recorder.data.TokenStore
import kr.briladex.recorder.matching.RecordingMetadata
import kr.briladex.recorder.net.BriladexApi
import kr.briladex.recorder.net.BriladexApi.CallRecordingDetail
import kr.briladex.recorder.net.BriladexApi.MyRecording
import kr.briladex.recorder.ui.screens.AudioPlayerState
import kr.briladex.recorder.ui.screens.ContentModalState
import kr.briladex.recorder.ui.screens.UploadItemUi
import kr.briladex.recorder.ui.screens.UploadStatus
import kr.briladex.recorder.ui.screens.UploadStatusScreen
import kr.briladex.recorder.ui.theme.BriladexTheme
import kr.briladex.recorder.upload.UploadWorker
import org.json.JSONObject

/** 업로드 현황 (Compose UI). 로컬 큐 → 서버 목록(시간순 병합). */
class UploadStatusActivity : AppCompatActivity() {
    /**
     * Compose snapshot list the screen renders. refresh replaces it wholesale twice: first with
     * local rows only, then with the merged rows once the server call returns. Both writes happen
     * on the main thread.
     */
    val items = mutableStateListOf<UploadItemUi>()
    /**
     * A null value means no modal is open. The modal actions set a loading state here and later
     * replace it with the result or an error message.
     */
    val contentModal = mutableStateOf<ContentModalState?>(null)
    /**
     * A null value hides the audio player. While playback runs, audioProgress keeps positionMs
     * current.
     */
    val audioState = mutableStateOf<AudioPlayerState?>(null)
    /**
     * Shared by autoRefresh and audioProgress. Every removeCallbacks call names one runnable, so
     * cancelling one loop leaves the other running.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val autoRefresh = object : Runnable {
        override fun run() {
            refresh()
            // Reschedules itself only while some row is still Uploading. Once the queue shows
            // none, the polling stops until refresh or onResume starts it again.
            if (items.any { it.status == UploadStatus.Uploading })
                handler.postDelayed(this, 2000)
        }
    }

    /**
     * Hides the action bar and renders the Compose screen. The screen gets the live state values
     * plus lambdas that route each user action to the methods below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        // contentModal.value and audioState.value are read inside the composition, so assigning
        // either field recomposes the screen.
        setContent {
            BriladexTheme {
                UploadStatusScreen(
                    items = items,
                    onBack = { finish() },
                    onRetry = { retry(it) },
                    onRefresh = { refresh() },
                    contentModal = contentModal.value,
                    onShowSummary = { showSummary(it) },
                    onShowTranscript = { showContent(it, "통화 내용") { d -> d.transcript } },
                    onPlayAudio = { playAudio(it) },
                    onOpenDetail = { openCallDetail(it) },
                    onSwapSpeakers = { swapSpeakers(it) },
                    onRediarize = { rediarize(it) },
                    onRetranscribe = { retranscribe(it) },
                    onCorrectWord = { seq, f, t, g -> registerCorrection(seq, f, t, g) },
                    onCloseContent = { contentModal.value = null },
                    audioState = audioState.value,
                    onToggleAudio = { togglePlayPause() },
                    onSeekAudio = { seekAudio(it) },
                    onCloseAudio = { closeAudio() },
                )
            }
        }
        // Initial load, so the list is populated before the first resume.
        refresh()
    }

    /**
     * Rescans on every return to the screen and restarts the 2-second poll if any item is still
     * uploading.
     */
    override fun onResume() { super.onResume(); refresh()
        if (items.any { it.status == UploadStatus.Uploading })
            handler.postDelayed(autoRefresh, 2000) }

    /**
     * Stops the rescan loop while the activity is not in the foreground. Only autoRefresh is
     * removed here.
     */
    override fun onPause() { super.onPause(); handler.removeCallbacks(autoRefresh) }

    /**
     * Closing audio on stop releases the MediaPlayer and clears the player UI, so nothing keeps
     * playing after the screen is left.
     */
    override fun onStop() { super.onStop(); closeAudio() }
    /**
     * The only MediaPlayer instance. It is null when nothing is loaded or after releasePlayer.
     */
    private var player: MediaPlayer? = null
    /**
     * Copies the player's current position into audioState every 500 ms. The loop ends by itself
     * once the player or the audio state becomes null.
     */
    private val audioProgress = object : Runnable {
        override fun run() {
            val mp = player ?: return
            val cur = audioState.value ?: return
            audioState.value = cur.copy(positionMs = mp.currentPosition)
            handler.postDelayed(this, 500)
        }
    }

    /**
     * App-private queue folder holding one JSON file per recording. listFiles returns null when
     * the folder is absent, which every caller treats as an empty list.
     */
    private fun queueDir(): File = File(filesDir, "queue")

    /** 완료 항목은 7일 후 큐 JSON 자동 삭제. */
    private val retentionMs = 7L * 24 * 60 * 60 * 1000

    /** 큐 JSON 스캔(로컬/대기/실패 표시) + 서버 최신 목록 병합 → 시간순. */
    fun refresh() {
        // Runs before the scan, so expired completed files are deleted rather than shown. The
        // retention is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
        cleanupOldCompleted()
        // Drops any pending poll so the check below decides afresh whether to schedule one.
        handler.removeCallbacks(autoRefresh)
        // Only .json files are read. Files that fail to parse come back as null and are skipped by
        // mapNotNull.
        val local = (queueDir().listFiles()?.filter { it.extension == "json" }?.mapNotNull { parse(it)?.first } ?: emptyList())
        items.clear()
        // Local rows are shown at once, newest first, before the server answers.
        items.addAll(local.sortedByDescending { it.sortEpoch })
        // 업로드 중이면 2초 후 재스캔
        if (items.any { it.status == UploadStatus.Uploading })
            handler.postDelayed(autoRefresh, 2000)

        // 서버 목록 동기화
        val tokenStore = TokenStore(this)
        // Network work must stay off the main thread. Any failure is swallowed, leaving the
        // local-only list in place.
        Thread {
            try {
                // Requests the user's recordings with arguments 0 and 300, going through
                // withTokenRefresh with the shared TokenStore.
                val server = BriladexApi.withTokenRefresh(tokenStore) { BriladexApi.getMyRecordings(it, 0, 300) }
                val serverItems = server.map { toUploadItem(it) }
                // Merges against the local snapshot taken before the thread started, not against
                // the current contents of items.
                val merged = mergeLocalServer(local, serverItems)
                // Replaces the list on the main thread because items is Compose state.
                runOnUiThread { items.clear(); items.addAll(merged) }
            } catch (_: Exception) {}
        }.start()
    }

    /** 완료 항목 중 서버에 이미 있거나(recSeq) recSeq가 없는 것은 로컬 큐 사본을 숨겨 중복 방지.
     *  (완료되지 않은 항목은 남겨 대기 현황 표시) */
    private fun mergeLocalServer(local: List<UploadItemUi>, server: List<UploadItemUi>): List<UploadItemUi> {
        // Every recSeq the server returned, used to spot local copies of recordings that are
        // already registered.
        val seenSeqs = server.mapNotNull { it.recSeq }.toSet()
        // Rows that are not completed are always kept so pending and failed uploads stay visible.
        // A completed row survives only if it has a recSeq the server list lacks. For example, a
        // completed row with recSeq 42 is dropped when the server has 42, and a completed row with
        // no recSeq is always dropped.
        val localFiltered = local.filter { l ->
            l.status != UploadStatus.Completed || (l.recSeq != null && l.recSeq !in seenSeqs)
        }
        // Sorted by sortEpoch, descending. Server rows whose start date did not parse have 0 and
        // end up last.
        return (localFiltered + server).sortedByDescending { it.sortEpoch }
    }

    /** 서버 MyRecording → UploadItemUi (완료) */
    private fun toUploadItem(r: MyRecording): UploadItemUi {
        // Returns 0 for a missing or unparsable date. The time fields below then show "-" or "",
        // and the row sorts to the bottom.
        val startEp = parseIso(r.callStartDate)
        val endEp = parseIso(r.callEndDate)
        // Takes custName first and falls back to custContact only when custName is null. A
        // non-null blank name gives the placeholder without checking the contact.
        val name = (r.custName ?: r.custContact ?: "").ifBlank { "(번호 미상)" }
        // Unknown or absent call types give an empty label.
        val callTypeText = when (r.callType) { "IN" -> "수신"; "OUT" -> "발신"; "MANUAL" -> "수동"; else -> "" }
        // The server search key holds only the name and contact, lowercased and space-joined.
        // Local rows also include phone1 to phone3.
        val searchTokens = listOf(r.custName ?: "", r.custContact ?: "")
            .filter { it.isNotBlank() }.joinToString(" ").lowercase()
        // The "srv-" prefix keeps server ids apart from local ids, which are queue file names. As
        // a result, retry on a server row finds no file and only refreshes.
        return UploadItemUi(
            id = "srv-${r.seq}",
            displayName = name,
            timeText = if (startEp > 0) fmtTime(startEp) else "-",
            durationText = fmtDuration(r.durationSec.toLong()),
            callTypeText = callTypeText,
            status = UploadStatus.Completed,
            originalFilename = r.orgFileName ?: "",
            renamedFilename = r.renFileName ?: "",
            progress = 0,
            recSeq = r.seq,
            startFullText = if (startEp > 0) fmtFull(startEp) else "",
            endFullText = if (endEp > 0) fmtFull(endEp) else "",
            searchKey = searchTokens,
            sortEpoch = startEp,
        )
    }

    /** ISO 타임스탬프(yyyy-MM-ddTHH:mm:ss.sss…) → epoch ms */
    private fun parseIso(s: String?): Long {
        // Anything shorter than the 19 characters of the date-and-time part counts as missing.
        if (s.isNullOrBlank() || s.length < 19) return 0L
        return try {
            // Characters after the 19th, such as fractional seconds or an offset, are cut off. The
            // rest is read in the device's default time zone. A new formatter is built on each
            // call because SimpleDateFormat is not thread-safe and this runs on the worker thread.
            val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            fmt.parse(s.take(19))?.time ?: 0L
        } catch (_: Exception) { 0L }
    }

    private fun cleanupOldCompleted() {
        val now = System.currentTimeMillis()
        val cutoff = now - retentionMs
        queueDir().listFiles()?.filter { it.extension == "json" }?.forEach { f ->
            try {
                val j = JSONObject(f.readText())
                // Deletes a file only when its status is "completed" and its start is older than
                // now − 604,800,000 ms. A completed file with no callStartEpoch reads as 0 and is
                // therefore deleted. Pending and failed files are never removed here.
                if (j.optString("status") == "completed" && j.optLong("callStartEpoch") < cutoff) f.delete()
            } catch (_: Exception) {}
        }
    }

    /**
     * Returns null for any unreadable or malformed file. The second element of the pair repeats
     * the start epoch.
     */
    private fun parse(f: File): Pair<UploadItemUi, Long>? {
        return try {
            val j = JSONObject(f.readText())
            val startEpoch = j.optLong("callStartEpoch")
            // A missing status counts as "pending". Every status other than completed or failed is
            // shown as Uploading, which also drives the 2-second polling.
            val status = j.optString("status", "pending")
            val uiStatus = when (status) {
                "completed" -> UploadStatus.Completed
                "failed" -> UploadStatus.Failed
                else -> UploadStatus.Uploading
            }
            val custName = j.optString("custName")
            val custContact = j.optString("customerNumber")
            // The display name falls back from name, to customer number, to a fixed placeholder.
            val displayName = custName.ifBlank { custContact.ifBlank { "(번호 미상)" } }
            val callTypeRaw = j.optString("callType", "")
            val callTypeText = when (callTypeRaw) {
                "IN" -> "수신"
                "OUT" -> "발신"
                "MANUAL" -> "수동"
                else -> ""
            }
            val callEndEpoch = j.optLong("callEndEpoch")
            // Blank phone fields are filtered out before joining, so the key has no double spaces.
            val searchTokens = listOf(
                custName, custContact,
                j.optString("phone1"), j.optString("phone2"), j.optString("phone3"),
            ).filter { it.isNotBlank() }.joinToString(" ").lowercase()
            UploadItemUi(
                id = f.name,
                displayName = displayName,
                timeText = fmtTime(startEpoch),
                durationText = fmtDuration(j.optLong("callDurationSec")),
                callTypeText = callTypeText,
                status = uiStatus,
                originalFilename = j.optString("originalFilename"),
                renamedFilename = j.optString("renamedFilename"),
                progress = 0,
                recSeq = j.optInt("recSeq", 0).takeIf { it > 0 },
                startFullText = fmtFull(startEpoch),
                endFullText = if (callEndEpoch > 0) fmtFull(callEndEpoch) else "",
                searchKey = searchTokens,
                sortEpoch = startEpoch,
            ) to startEpoch
        } catch (_: Exception) { null }
    }

    /** 모달 제목에 덧붙일 '번호·시간' 부제 */
    private fun subtitleOf(item: UploadItemUi): String =
        listOf(item.displayName, item.timeText).filter { it.isNotBlank() }.joinToString(" · ")

    // ===== 모달 동작 (recSeq 필요 — 서버 동기화 후 가능) =====

    fun showSummary(item: UploadItemUi) {
        // A row without a recSeq gets an explanatory message immediately, with no network call.
        val seq = item.recSeq
        val subtitle = subtitleOf(item)
        if (seq == null) { contentModal.value = ContentModalState("AI 요약", "서버에 등록되기 전 항목입니다.", false, subtitle = subtitle); return }
        // Shows a spinner first. The worker thread later swaps in the real content.
        contentModal.value = ContentModalState("AI 요약", null, isLoading = true, subtitle = subtitle)
        val tokenStore = TokenStore(this)
        Thread {
            val state = try {
                val s = BriladexApi.withTokenRefresh(tokenStore) { BriladexApi.summarizeRecording(it, seq) }
                // A blank summary is replaced by a fixed notice. Errors show the exception message
                // inside the modal instead of closing it.
                ContentModalState("AI 요약", s.ifBlank { "요약 내용이 없습니다." }, false, subtitle = subtitle)
            } catch (e: Exception) { ContentModalState("AI 요약", "요약 실패: ${e.message}", false, subtitle = subtitle) }
            runOnUiThread { contentModal.value = state }
        }.start()
    }

    /** 제목별 텍스트 콘텐츠를 서버에서 가져와 모달에 표시.
     *  STT 미완료/부재 시 상태별 안내 문구를 띄운다. */
    fun showContent(item: UploadItemUi, title: String, pick: (CallRecordingDetail) -> String?) {
        // The pick function chooses which field of the detail record to show. The transcript
        // callback passes d.transcript.
        val seq = item.recSeq
        val subtitle = subtitleOf(item)
        if (seq == null) { contentModal.value = ContentModalState(title, "서버에 등록되기 전 항목입니다.", false, subtitle = subtitle, showTranscriptToolbar = false); return }
        contentModal.value = ContentModalState(title, null, isLoading = true, subtitle = subtitle)
        val tokenStore = TokenStore(this)
        Thread {
            val state = try {
                val d = BriladexApi.withTokenRefresh(tokenStore) { BriladexApi.getCallRecording(it, seq) }
                // A blank value is treated as absent, so the status-based notice is shown instead
                // of an empty modal.
                val text = pick(d)?.takeIf { it.isNotBlank() }
                // The transcript toolbar is enabled only when there is text to act on. Every
                // fallback and error state below disables it.
                if (text != null) ContentModalState(title, text, false, recSeq = seq, subtitle = subtitle, showTranscriptToolbar = true)
                else ContentModalState(
                    title,
                    transcriptStatusMessage(d.aiStatus),
                    false,
                    recSeq = seq,
                    subtitle = subtitle,
                    showTranscriptToolbar = false,
                )
            } catch (e: Exception) { ContentModalState(title, "불러오기 실패: ${e.message}", false, recSeq = seq, subtitle = subtitle, showTranscriptToolbar = false) }
            runOnUiThread { contentModal.value = state }
        }.start()
    }

    /** 통화 내용: 서버에 재STT를 요청하고 안내 문구를 표시한다. */
    fun retranscribe(seq: Int) {
        // Keeps the subtitle of the modal that is currently open, because this action is started
        // from inside it.
        val subtitle = contentModal.value?.subtitle
        contentModal.value = ContentModalState("통화 내용", null, isLoading = true, recSeq = seq, subtitle = subtitle)
        val tokenStore = TokenStore(this)
        Thread {
            val state = try {
                // The response body is not used. Only success or failure decides the message that
                // follows.
                BriladexApi.withTokenRefresh(tokenStore) { BriladexApi.retranscribe(it, seq) }
                ContentModalState(
                    "통화 내용",
                    "재STT를 요청했습니다. 변환에는 시간이 걸립니다 — 잠시 후 다시 열어 확인해 주세요.",
                    false,
                    recSeq = seq,
                    subtitle = subtitle,
                    showTranscriptToolbar = false,
                )
            } catch (e: Exception) {
                ContentModalState("통화 내용", "재STT 요청 실패: ${e.message}", false, recSeq = seq, subtitle = subtitle, showTranscriptToolbar = false)
            }
            runOnUiThread { contentModal.value = state }
        }.start()
    }

    /** 단어 교정: 서버에 교정 등록 후 반환된 교정된 전문을 모달에 반영한다. */
    fun registerCorrection(seq: Int, from: String, to: String, global: Boolean) {
        // The global flag is passed through to correctWord unchanged.
        val subtitle = contentModal.value?.subtitle
        contentModal.value = ContentModalState("통화 내용", null, isLoading = true, recSeq = seq, subtitle = subtitle)
        val tokenStore = TokenStore(this)
        Thread {
            val state = try {
                val res = BriladexApi.withTokenRefresh(tokenStore) { BriladexApi.correctWord(it, seq, from, to, global) }
                // The corrected transcript returned by the server replaces the modal text. A null
                // transcript becomes a "no content" notice.
                ContentModalState("통화 내용", res.transcript ?: "내용이 없습니다.", false, recSeq = seq, subtitle = subtitle)
            } catch (e: Exception) { ContentModalState("통화 내용", "교정 등록 실패: ${e.message}", false, recSeq = seq, subtitle = subtitle) }
            runOnUiThread { contentModal.value = state }
        }.start()
    }

    /** 다시 불러오기: 서버를 통해 수동 재분리를 트리거하고 갱신된 전문을 모달에 반영한다. */
    fun rediarize(seq: Int) {
        val subtitle = contentModal.value?.subtitle
        contentModal.value = ContentModalState("통화 내용", null, isLoading = true, recSeq = seq, subtitle = subtitle)
        val tokenStore = TokenStore(this)
        Thread {
            val state = try {
                // Same flow as registerCorrection, except that the transcript comes from
                // rediarizeRecording.
                val res = BriladexApi.withTokenRefresh(tokenStore) { BriladexApi.rediarizeRecording(it, seq) }
                ContentModalState("통화 내용", res.transcript ?: "내용이 없습니다.", false, recSeq = seq, subtitle = subtitle)
            } catch (e: Exception) { ContentModalState("통화 내용", "다시 불러오기 실패: ${e.message}", false, recSeq = seq, subtitle = subtitle) }
            runOnUiThread { contentModal.value = state }
        }.start()
    }

    /** 서버에 화자 바꾸기를 요청하고 갱신된 전문을 모달에 반영한다. */
    fun swapSpeakers(seq: Int) {
        val subtitle = contentModal.value?.subtitle
        contentModal.value = ContentModalState("통화 내용", null, isLoading = true, recSeq = seq, subtitle = subtitle)
        val tokenStore = TokenStore(this)
        Thread {
            val state = try {
                // Same flow as rediarizeRecording, except that the transcript comes from
                // swapSpeakers.
                val res = BriladexApi.withTokenRefresh(tokenStore) { BriladexApi.swapSpeakers(it, seq) }
                ContentModalState("통화 내용", res.transcript ?: "내용이 없습니다.", false, recSeq = seq, subtitle = subtitle)
            } catch (e: Exception) { ContentModalState("통화 내용", "화자 바꾸기 실패: ${e.message}", false, recSeq = seq, subtitle = subtitle) }
            runOnUiThread { contentModal.value = state }
        }.start()
    }

    fun retry(item: UploadItemUi) {
        // item.id is a queue file name for local rows. For server rows no such file exists, so the
        // method only refreshes.
        val f = File(queueDir(), item.id)
        if (f.exists()) {
            try {
                val json = JSONObject(f.readText())
                // The status is rewritten to pending before enqueueing, so the refresh below shows
                // the row as Uploading and starts the 2-second poll. toString(2) writes indented
                // JSON.
                json.put("status", "pending")
                f.writeText(json.toString(2))
                // JSON에서 메타데이터 재구성하여 Worker 즉시 재시작
                val meta = RecordingMetadata(
                    callStartEpoch = json.optLong("callStartEpoch"),
                    callEndEpoch = json.optLong("callEndEpoch"),
                    callDurationSec = json.optLong("callDurationSec"),
                    adminId = json.optString("adminId"),
                    customerNumber = json.optString("customerNumber"),
                    originalFilename = json.optString("originalFilename"),
                    renamedFilename = json.optString("renamedFilename"),
                    originalPath = json.optString("originalPath"),
                    callType = json.optString("callType", "OUT"),
                    custName = json.optString("custName").takeIf { it.isNotBlank() },
                    phone1 = json.optString("phone1").takeIf { it.isNotBlank() },
                    phone2 = json.optString("phone2").takeIf { it.isNotBlank() },
                    phone3 = json.optString("phone3").takeIf { it.isNotBlank() },
                )
                // Rebuilds RecordingMetadata from the stored JSON. A missing callType defaults to
                // "OUT", and blank optional fields become null. The work is enqueued with
                // ExistingWorkPolicy.REPLACE.
                UploadWorker.enqueue(this, meta, f.absolutePath, ExistingWorkPolicy.REPLACE)
            } catch (_: Exception) { /* 재시도 실패 무시 */ }
        }
        // Runs even if the retry threw, so the list always reflects the file's current state.
        refresh()
    }

    /** 통화 기록 항목 탭 → 통화 상세 화면(CallDetailActivity). */
    fun openCallDetail(item: UploadItemUi) {
        val seq = item.recSeq
        // Only rows registered on the server can open the detail screen.
        if (seq == null) { Toast.makeText(this, "서버에 등록되기 전 항목입니다.", Toast.LENGTH_SHORT).show(); return }
        // Maps the display label back to a detail title. Manual and unknown types fall back to the
        // generic label.
        val type = when (item.callTypeText) { "발신" -> "발신통화"; "수신" -> "수신통화"; else -> "통화" }
        // A full text such as "yyyy-MM-dd HH:mm:ss" is cut to its first 16 characters and its
        // dashes become dots, giving "yyyy.MM.dd HH:mm". The fallback timeText "MM-dd HH:mm" has
        // only 11 characters and passes through unchanged, as does "-".
        val dateText = item.startFullText.ifBlank { item.timeText }
            .let { if (it.length >= 16) it.substring(0, 16).replace("-", ".") else it }
        startActivity(
            Intent(this, CallDetailActivity::class.java)
                .putExtra(CallDetailActivity.EXTRA_SEQ, seq)
                .putExtra(CallDetailActivity.EXTRA_TYPE, type)
                .putExtra(CallDetailActivity.EXTRA_DATE, dateText)
                .putExtra(CallDetailActivity.EXTRA_CONTACT, item.displayName)
                .putExtra(CallDetailActivity.EXTRA_NAME, item.displayName)
                .putExtra(CallDetailActivity.EXTRA_DURATION, item.durationText)
        )
    }

    fun playAudio(item: UploadItemUi) {
        val seq = item.recSeq
        val subtitle = subtitleOf(item)
        // Title comes from a string resource and is kept across the loading, error and playing
        // states.
        val title = getString(R.string.upload_audio_player_title)
        // Shows the error inside the player UI rather than in a toast, and creates no player.
        if (seq == null) { audioState.value = AudioPlayerState(title, subtitle, isLoading = false, error = "서버에 등록되기 전 항목입니다."); return }
        // Any previous player is released before a new URL is fetched, and startPlayer releases one
        // that an overlapping load made, so only one player exists at a time.
        releasePlayer()
        audioState.value = AudioPlayerState(title, subtitle, isLoading = true)
        val tokenStore = TokenStore(this)
        Thread {
            try {
                // The audio URL is fetched off the main thread. The MediaPlayer itself is built on
                // the UI thread.
                val url = BriladexApi.withTokenRefresh(tokenStore) { BriladexApi.getRecordingAudioUrl(it, seq) }
                runOnUiThread { startPlayer(url) }
            } catch (e: Exception) {
                runOnUiThread {
                    audioState.value = AudioPlayerState(title, subtitle, isLoading = false, error = "음성 불러오기 실패: ${e.message}")
                }
            }
        }.start()
    }

    private fun startPlayer(url: String) {
        // If the player UI was closed while the URL was loading, audioState is null and no player
        // is started.
        val cur = audioState.value ?: return
        releasePlayer()
        val mp = MediaPlayer()
        try {
            // Media usage with speech content type. setDataSource below may throw, and that case
            // is handled by the catch.
            mp.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build(),
            )
            mp.setDataSource(url)
            // Playback starts only once asynchronous preparation finishes. Only then is the real
            // duration known and the progress ticks begin.
            mp.setOnPreparedListener {
                it.start()
                audioState.value = audioState.value?.copy(
                    isLoading = false,
                    isPlaying = true,
                    durationMs = it.duration,
                    positionMs = 0,
                )
                // The runnable is removed before being posted so only one progress loop runs at a
                // time.
                handler.removeCallbacks(audioProgress)
                handler.post(audioProgress)
            }
            mp.setOnCompletionListener {
                handler.removeCallbacks(audioProgress)
                // Sets the position to the full duration so the seek bar rests at the end.
                audioState.value = audioState.value?.copy(isPlaying = false, positionMs = it.duration)
            }
            mp.setOnErrorListener { _, _, _ ->
                handler.removeCallbacks(audioProgress)
                audioState.value = audioState.value?.copy(
                    isLoading = false,
                    error = "재생 중 오류가 발생했습니다.",
                )
                // Returning true marks the error as handled, which tells MediaPlayer not to call
                // the completion listener as well.
                true
            }
            mp.prepareAsync()
            // Assigned only after setup succeeds. If setup throws, player stays null, since
            // releasePlayer already cleared it.
            player = mp
        } catch (e: Exception) {
            // The partly configured instance is released here because it was never stored in
            // player.
            mp.release()
            audioState.value = cur.copy(error = "재생 실패: ${e.message}", isLoading = false)
        }
    }

    fun togglePlayPause() {
        // Does nothing while no player exists, for example during URL loading or after an error
        // before setup.
        val mp = player ?: return
        if (mp.isPlaying) {
            mp.pause()
            // Pausing also stops the tick loop so the position stays frozen.
            handler.removeCallbacks(audioProgress)
            audioState.value = audioState.value?.copy(isPlaying = false)
        } else {
            mp.start()
            audioState.value = audioState.value?.copy(isPlaying = true)
            // The runnable is removed before being posted so a resume never starts a second tick
            // loop.
            handler.removeCallbacks(audioProgress)
            handler.post(audioProgress)
        }
    }

    fun seekAudio(ms: Int) {
        val mp = player ?: return
        mp.seekTo(ms)
        // Updates the shown position at once instead of waiting for the next 500 ms tick.
        audioState.value = audioState.value?.copy(positionMs = ms)
    }

    fun closeAudio() {
        releasePlayer()
        // Setting the state to null hides the player and makes any in-flight startPlayer return
        // early.
        audioState.value = null
    }

    private fun releasePlayer() {
        // Stops the tick loop before releasing, so audioProgress never reads a released player.
        handler.removeCallbacks(audioProgress)
        player?.apply {
            // stop can throw when the player was never prepared. That is ignored so release still
            // runs.
            try { stop() } catch (_: Exception) {}
            release()
        }
        player = null
    }

    /** "yyyy-MM-dd HH:mm:ss" 풀 날짜+시간 */
    private fun fmtFull(epoch: Long): String {
        // Epochs of zero or less give "-".
        if (epoch <= 0) return "-"
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(epoch))
    }

    private fun fmtTime(epoch: Long): String {
        if (epoch <= 0) return "-"
        // Short month-day and hour-minute form used in list rows and modal subtitles.
        return SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(epoch))
    }
    private fun fmtDuration(sec: Long): String {
        // Converts whole seconds into minutes and remaining seconds. For example, 125 becomes m =
        // 2, s = 5, shown as "2분 5초". Zero or negative values give "-".
        if (sec <= 0) return "-"; val m = sec / 60; val s = sec % 60; return "${m}분 ${s}초"
    }

    /** aiStatus 코드별 안내 문구 */
    private fun transcriptStatusMessage(aiStatus: Int): String = when (aiStatus) {
        // Codes 1 and 3 each have their own notice. Every other code, including 0, gets the
        // generic no-content message.
        1 -> "STT 처리 중입니다. 변환에는 시간이 걸립니다 — 잠시 후 다시 열어 확인해 주세요."
        3 -> "STT에 실패했습니다. 아래 'STT 다시 시도'를 눌러 재변환하세요."
        else -> "통화 내용이 없습니다. 'STT 다시 시도'로 변환할 수 있습니다."
    }
}
