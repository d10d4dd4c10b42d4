/*
 * Shows one call recording's detail and plays its audio. onCreate reads the intent extras, builds
 * the Compose screen from the state holders below, and starts two loads: loadDetail fetches the
 * transcript and summary, and loadAudio fetches an audio URL that startPlayer prepares. Each
 * network call runs on its own thread and posts its result back through runOnUiThread. While audio
 * plays, tick polls the player every 300 ms to update the position and the highlighted segment.
 * While the server is still processing, sttPoll reloads the detail every 5 seconds, and
 * corrections and speaker swaps reload it after their API call succeeds.
 */
package kr.briladex.recorder.ui

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.Lifecycle
import kr.briladex.recorder.data.TokenStore
import kr.briladex.recorder.net.BriladexApi
import kr.briladex.recorder.ui.screens.CallAudioUi
import kr.briladex.recorder.ui.screens.CallDetailScreen
import kr.briladex.recorder.ui.screens.CallSegment
import kr.briladex.recorder.ui.theme.BriladexTheme

/** 통화 녹음 1건 상세 — 재생/이동, 대화 구간, 단어 교정, 화자 교체. */
class CallDetailActivity : AppCompatActivity() {

    /**
     * Identifies the recording in every API call; it becomes 0 when the extra is missing.
     */
    private var recSeq = 0
    /**
     * These display fields are set once in onCreate and passed unchanged to the screen; a missing
     * extra becomes an empty string.
     */
    private var typeLabel = ""
    private var dateText = ""
    private var contact = ""
    private var custName = ""
    private var durationText = ""

    /**
     * Only a load started with showSpinner = true clears this, so later reloads never bring the
     * spinner back.
     */
    private val loading = mutableStateOf(true)
    private val processing = mutableStateOf(false)
    private val segments = mutableStateOf<List<CallSegment>>(emptyList())
    /**
     * Set only when no timed segments could be parsed, so the screen falls back to the untimed
     * transcript.
     */
    private val plain = mutableStateOf<String?>(null)
    private val summary = mutableStateOf<String?>(null)
    /**
     * -1 means no segment is highlighted, as after playback completes or when the position is
     * before every segment.
     */
    private val currentSeg = mutableStateOf(-1)
    /**
     * Starts in the loading state until the prepared or error listener, or a failed URL fetch,
     * clears it.
     */
    private val audio = mutableStateOf(CallAudioUi(loading = true))

    private var player: MediaPlayer? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every 300 ms and stops by returning without a repost once player is null.
     * Pause, completion and onStop stop it by removing its callbacks.
     */
    private val tick = object : Runnable {
        override fun run() {
            val p = player ?: return
            val pos = try { p.currentPosition } catch (e: Exception) { 0 }
            audio.value = audio.value.copy(isPlaying = p.isPlaying, positionMs = pos)
            currentSeg.value = segIndexAt(pos)
            handler.postDelayed(this, 300)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        recSeq = intent.getIntExtra(EXTRA_SEQ, 0)
        typeLabel = intent.getStringExtra(EXTRA_TYPE) ?: ""
        dateText = intent.getStringExtra(EXTRA_DATE) ?: ""
        contact = intent.getStringExtra(EXTRA_CONTACT) ?: ""
        custName = intent.getStringExtra(EXTRA_NAME) ?: ""
        durationText = intent.getStringExtra(EXTRA_DURATION) ?: ""

        setContent {
            BriladexTheme {
                CallDetailScreen(
                    typeLabel = typeLabel, dateText = dateText, contact = contact, custName = custName,
                    durationText = durationText, loading = loading.value, processing = processing.value,
                    segments = segments.value, plainTranscript = plain.value ?: "", currentSegment = currentSeg.value,
                    summary = summary.value ?: "", audio = audio.value,
                    onPlayPause = { togglePlay() }, onSeek = { seekTo(it) },
                    onSeekSegment = { seekSegment(it) }, onRegisterCorrection = { f, t, g -> registerCorrection(f, t, g) },
                    onSwapSpeakers = { swapSpeakers() },
                    onBack = { finish() },
                )
            }
        }
        // Only this first load shows the spinner; polls and reloads pass false.
        loadDetail(showSpinner = true)
        loadAudio()
    }

    override fun onStop() {
        super.onStop()
        // Both loops stop here. After releasePlayer, player is null, so the play, seek and tick
        // handlers return immediately until onRestart loads the audio again.
        handler.removeCallbacks(tick)
        handler.removeCallbacks(sttPoll)
        releasePlayer()
        audio.value = audio.value.copy(isPlaying = false)
    }

    override fun onRestart() {
        super.onRestart()
        // What onStop stopped starts again: the detail (and its poll, while processing) and the player.
        loadDetail(showSpinner = false)
        loadAudio()
    }

    /**
     * Reloads the detail without the spinner. loadDetail removes any pending copy before it posts
     * another, so at most one poll waits at a time.
     */
    private val sttPoll = Runnable { loadDetail(false) }

    private fun loadDetail(showSpinner: Boolean) {
        val store = TokenStore(this)
        Thread {
            try {
                // Runs on the worker thread; parsing happens here too, and only plain values are
                // passed to the UI thread.
                val detail = BriladexApi.withTokenRefresh(store) { BriladexApi.getCallRecording(it, recSeq) }
                val segs = parseTimed(detail.transcriptTimed)
                runOnUiThread {
                    segments.value = segs
                    // With segments, plain is cleared so the screen shows the timed view. With
                    // none, the raw transcript, possibly null, is used instead.
                    plain.value = if (segs.isEmpty()) detail.transcript else null
                    summary.value = detail.summary
                    // 아직 처리 중이면 5초 뒤 다시 조회
                    val stillProcessing = detail.aiStatus == 1 ||
                        (segs.isEmpty() && detail.transcript.isNullOrBlank())
                    processing.value = stillProcessing
                    if (showSpinner) loading.value = false
                    // Drops a queued poll, so overlapping loads, such as a poll and a reload after
                    // a correction, leave at most one pending.
                    handler.removeCallbacks(sttPoll)
                    // A reply that lands after onStop queues no poll; onRestart polls again.
                    if (stillProcessing && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) handler.postDelayed(sttPoll, 5000)
                }
            } catch (e: Exception) {
                // On failure, no retry poll is scheduled. The spinner is cleared and the error shown.
                runOnUiThread { if (showSpinner) loading.value = false; toast("상세 불러오기 실패: ${e.message}") }
            }
        }.start()
    }

    private fun loadAudio() {
        val store = TokenStore(this)
        Thread {
            try {
                val url = BriladexApi.withTokenRefresh(store) { BriladexApi.getRecordingAudioUrl(it, recSeq) }
                // A URL that comes back after onStop makes no player; onRestart loads it again.
                runOnUiThread { if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) startPlayer(url) }
            } catch (e: Exception) {
                runOnUiThread {
                    // Only the audio state shows the error; the detail and transcript keep working
                    // without a player.
                    audio.value = audio.value.copy(loading = false, error = "음성 불러오기 실패: ${e.message}")
                }
            }
        }.start()
    }

    private fun swapSpeakers() {
        val store = TokenStore(this)
        Thread {
            try {
                // The response is not used; the reload below fetches the transcript with the new
                // speaker labels.
                BriladexApi.withTokenRefresh(store) { BriladexApi.swapSpeakers(it, recSeq) }
                runOnUiThread {
                    toast("화자를 교체했습니다.")
                    loadDetail(showSpinner = false)
                }
            } catch (e: Exception) {
                runOnUiThread { toast("화자 교체 실패: ${e.message}") }
            }
        }.start()
    }

    private fun registerCorrection(from: String, to: String, global: Boolean) {
        val store = TokenStore(this)
        Thread {
            try {
                // The global flag is passed through unchanged to the API.
                BriladexApi.withTokenRefresh(store) { BriladexApi.correctWord(it, recSeq, from, to, global) }
                runOnUiThread {
                    toast("교정을 등록했습니다.")
                    loadDetail(showSpinner = false)
                }
            } catch (e: Exception) {
                runOnUiThread { toast("교정 등록 실패: ${e.message}") }
            }
        }.start()
    }

    private fun startPlayer(url: String) {
        // A load that overlapped an earlier one replaces its player.
        releasePlayer()
        val mp = MediaPlayer()
        try {
            mp.setDataSource(url)
            // The duration is known only after the asynchronous prepare completes, which also ends
            // the loading state.
            mp.setOnPreparedListener { p -> audio.value = audio.value.copy(loading = false, durationMs = p.duration) }
            // Stops the tick and clears the highlight. isPlaying is set here because the tick no
            // longer runs to report it.
            mp.setOnCompletionListener {
                handler.removeCallbacks(tick)
                audio.value = audio.value.copy(isPlaying = false)
                currentSeg.value = -1
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            mp.setOnErrorListener { _, _, _ ->
                audio.value = audio.value.copy(loading = false, error = "재생 중 오류가 발생했습니다.")
                true
            }
            mp.prepareAsync()
            // Assigned only once prepareAsync has been reached without an exception; otherwise
            // player stays null from releasePlayer.
            player = mp
        } catch (e: Exception) {
            mp.release()
            audio.value = audio.value.copy(loading = false, error = "재생 실패: ${e.message}")
        }
    }

    private fun togglePlay() {
        val p = player ?: return
        if (p.isPlaying) {
            p.pause(); handler.removeCallbacks(tick)
            audio.value = audio.value.copy(isPlaying = false)
        } else {
            p.start()
            audio.value = audio.value.copy(isPlaying = true)
            // Removing before posting keeps a single tick loop running even if one was already
            // queued.
            handler.removeCallbacks(tick); handler.post(tick)
        }
    }

    /**
     * The state is updated at once instead of waiting for the next tick, so a seek while paused
     * still moves the bar and the highlight.
     */
    private fun seekTo(ms: Int) {
        val p = player ?: return
        p.seekTo(ms)
        audio.value = audio.value.copy(positionMs = ms)
        currentSeg.value = segIndexAt(ms)
    }

    /**
     * Tapping a segment always leaves playback running from that segment's start.
     */
    private fun seekSegment(startMs: Int) {
        val p = player ?: return
        p.seekTo(startMs)
        if (!p.isPlaying) { p.start(); handler.removeCallbacks(tick); handler.post(tick) }
        audio.value = audio.value.copy(isPlaying = true, positionMs = startMs)
        currentSeg.value = segIndexAt(startMs)
    }

    private fun releasePlayer() {
        // stop can throw in some player states. The exception is swallowed so release still runs.
        player?.let { try { it.stop() } catch (e: Exception) {} ; it.release() }
        player = null
    }

    /**
     * Returns the segment containing ms, or else the last segment in list order that starts at or
     * before ms. With segments [0,1000) and [2000,3000): 500 gives 0, 1500 (a gap) keeps 0, 2500
     * gives 1, and no match gives -1.
     */
    private fun segIndexAt(ms: Int): Int {
        var idx = -1
        segments.value.forEachIndexed { i, s ->
            if (ms >= s.startMs && ms < s.endMs) return i
            if (ms >= s.startMs) idx = i
        }
        return idx
    }

    /**
     * Each line is "start|end|speaker|text". With limit = 4, the text may itself contain "|". For
     * example, "1200|3400|나|hello" gives start 1200, end 3400, a true flag because the speaker
     * field equals "나", and text "hello".
     */
    private fun parseTimed(timed: String?): List<CallSegment> {
        if (timed.isNullOrBlank()) return emptyList()
        return timed.split("\n").mapNotNull { line ->
            val p = line.split("|", limit = 4)
            // Lines with fewer than four fields, or with non-integer times, are dropped silently
            // instead of failing the whole transcript.
            if (p.size < 4) return@mapNotNull null
            val s = p[0].trim().toIntOrNull() ?: return@mapNotNull null
            val e = p[1].trim().toIntOrNull() ?: return@mapNotNull null
            CallSegment(s, e, p[2].trim() == "나", p[3].trim())
        }
    }

    private fun toast(m: String) = Toast.makeText(this, m, Toast.LENGTH_SHORT).show()

    /**
     * The intent that starts this activity must use these keys; any extra it leaves out falls back
     * to 0 or an empty string.
     */
    companion object {
        const val EXTRA_SEQ = "seq"
        const val EXTRA_TYPE = "type"
        const val EXTRA_DATE = "date"
        const val EXTRA_CONTACT = "contact"
        const val EXTRA_NAME = "name"
        const val EXTRA_DURATION = "duration"
    }
}
