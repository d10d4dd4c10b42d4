/*
 * Shows one customer's call timeline, using the name, number, contact key and up to three guide
 * phone values taken from the launching intent. onCreate stores those extras and binds the Compose
 * screen to a snapshot list and a loading flag. onResume calls load each time, which fetches on a
 * background thread and posts the results back on the UI thread. The attach action forwards every
 * extra to AttachActivity, and tapping an item opens CallDetailActivity with formatted type, date
 * and duration.
 */
package kr.briladex.recorder.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import kr.briladex.recorder.data.TokenStore
import kr.briladex.recorder.net.BriladexApi
import kr.briladex.recorder.net.TimelineItem
import kr.briladex.recorder.ui.screens.TimelineScreen
import kr.briladex.recorder.ui.theme.BriladexTheme

/**
 * "통화/상담" 화면. 고객 이름·번호를 헤더에 보여주고, 타임라인 영역에는
 * 해당 고객의 통화 기록들을 표시한다.
 *
 * 헤더에서 "파일첨부" 로 AttachActivity 를 연다.
 */
class TimelineActivity : AppCompatActivity() {

    /**
     * openAttach puts the stored values back under these same keys, so the receiving screen reads
     * what this one received.
     */
    companion object {
        const val EXTRA_NAME = "name"
        const val EXTRA_NUMBER = "number"
        const val EXTRA_CONTACT = "contact"

        // 가이드 값 — AttachActivity 로 그대로 전달한다.
        const val EXTRA_PHONE1 = "p1"
        const val EXTRA_PHONE2 = "p2"
        const val EXTRA_PHONE3 = "p3"
    }

    private var custName = ""
    private var custNumber = ""
    private var custContact = ""
    /**
     * Only phone1 decides hasGuide: null or blank turns the guide off. The fields stay nullable so
     * a missing extra is forwarded as null.
     */
    private var phone1: String? = null
    private var phone2: String? = null
    private var phone3: String? = null

    /**
     * Compose state shared with the background loader. It is only changed inside runOnUiThread
     * blocks, so updates reach the UI from the main thread.
     */
    private val items = mutableStateListOf<TimelineItem>()
    /**
     * Starts true and is set false after the first load finishes, whether it succeeds or fails.
     * Nothing sets it back to true, so later reloads on resume do not show it again.
     */
    private val loading = mutableStateOf(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        custName = intent.getStringExtra(EXTRA_NAME) ?: ""
        custNumber = intent.getStringExtra(EXTRA_NUMBER) ?: ""
        custContact = intent.getStringExtra(EXTRA_CONTACT) ?: ""
        phone1 = intent.getStringExtra(EXTRA_PHONE1)
        phone2 = intent.getStringExtra(EXTRA_PHONE2)
        phone3 = intent.getStringExtra(EXTRA_PHONE3)

        setContent {
            BriladexTheme {
                // A blank name falls back to the number. openCallDetail uses the same rule.
                val heading = if (custName.isBlank()) custNumber else custName
                TimelineScreen(
                    headerName = heading,
                    headerPhone = custNumber,
                    items = items,
                    loading = loading.value,
                    onBack = { finish() },
                    onAttach = { openAttach() },
                    hasGuide = !(phone1.isNullOrBlank()),
                    onItemClick = { item -> openCallDetail(item) },
                )
            }
        }
        // load() 은 onResume() 에서 호출 — 화면에 돌아올 때마다 최신 타임라인을 받도록 한다.
    }

    override fun onResume() {
        super.onResume()
        load()
    }

    /**
     * Each call starts a new thread. On any exception the current items are kept and only the
     * loading flag is cleared.
     */
    private fun load() {
        val tokenStore = TokenStore(this)
        Thread {
            try {
                val list = BriladexApi.withTokenRefresh(tokenStore) { token ->
                    BriladexApi.getCustomerTimeline(token, custContact)
                }
                runOnUiThread {
                    // Clearing before adding replaces the list, so repeated resumes do not
                    // duplicate entries.
                    items.clear()
                    items.addAll(list)
                    loading.value = false
                }
            } catch (e: Exception) {
                runOnUiThread {
                    loading.value = false
                }
            }
        }.start()
    }

    private fun openAttach() {
        startActivity(
            Intent(this, AttachActivity::class.java)
                .putExtra(EXTRA_NAME, custName)
                .putExtra(EXTRA_NUMBER, custNumber)
                .putExtra(EXTRA_CONTACT, custContact)
                .putExtra(EXTRA_PHONE1, phone1)
                .putExtra(EXTRA_PHONE2, phone2)
                .putExtra(EXTRA_PHONE3, phone3)
        )
    }

    private fun openCallDetail(item: TimelineItem) {
        // 통화 구분·일시·고객명·통화시간을 CallDetailActivity 에 extra 로 전달.
        //  고객명은 custName(비어 있으면 번호), 통화시간은 "m:ss" 형식.
        startActivity(
            Intent(this, CallDetailActivity::class.java)
                .putExtra(CallDetailActivity.EXTRA_SEQ, item.seq)
                .putExtra(CallDetailActivity.EXTRA_TYPE, callTypeLabel(item.callType))
                .putExtra(CallDetailActivity.EXTRA_DATE, fmtDate(item.time))
                .putExtra(CallDetailActivity.EXTRA_CONTACT, custNumber)
                .putExtra(CallDetailActivity.EXTRA_NAME,
                          if (custName.isBlank()) custNumber else custName)
                .putExtra(CallDetailActivity.EXTRA_DURATION, fmtDuration(item.durationSec))
        )
    }

    /**
     * Null or any value other than "OUT" or "IN" gets the generic label.
     */
    private fun callTypeLabel(t: String?): String = when (t) {
        "OUT" -> "발신통화"
        "IN"  -> "수신통화"
        else  -> "통화"
    }

    /**
     * Null gives "-". Blank input or input shorter than 10 characters is returned as it is.
     * "YYYY-MM-DDThh:mm:ss" becomes "YYYY.MM.DD hh:mm", and input shorter than 16 characters keeps
     * only the date.
     */
    private fun fmtDate(iso: String?): String {
        if (iso.isNullOrBlank() || iso.length < 10) return iso ?: "-"
        val d = iso.substring(0, 10).replace("-", ".")
        val t = if (iso.length >= 16) iso.substring(11, 16) else ""
        return if (t.isNotEmpty()) "$d $t" else d
    }

    /**
     * Null, zero or negative gives an empty string. For example 125 gives m=2 and s=5, so "2:05".
     * Minutes are not capped, so 3600 gives "60:00".
     */
    private fun fmtDuration(sec: Int?): String {
        if (sec == null || sec <= 0) return ""
        val m = sec / 60
        val s = sec % 60
        return "%d:%02d".format(m, s)
    }
}
