/*
 * Application entry point: it hands WorkManager its configuration when asked and initializes the
 * customer cache at startup. The companion keeps an in-memory ring of recent timestamped log
 * lines, and addLog also mirrors each message to Logcat at info level.
 */
package kr.briladex.recorder

import android.app.Application
import android.util.Log
import androidx.work.Configuration
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kr.briladex.recorder.data.CustomerCache

/** 앱 시작점. WorkManager 는 manifest provider 없이 이 설정으로 필요할 때 초기화된다. */
class BriladexApp : Application(), Configuration.Provider {

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setMinimumLoggingLevel(Log.INFO).build()

    override fun onCreate() {
        super.onCreate()
        // CustomerCache keeps this context for findByPhone, which takes no context of its own, so
        // this must run before any lookup.
        CustomerCache.init(this)
    }

    companion object {
        private const val MAX_LOGS = 200
        private val logs = ArrayDeque<String>()

        /** 최근 로그 줄을 시각과 함께 남긴다. */
        fun addLog(msg: String) {
            // A new formatter is built on each call and used outside the lock, so concurrent
            // callers never share a SimpleDateFormat instance.
            val line = SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault()).format(Date()) + " " + msg
            synchronized(logs) {
                logs.addLast(line)
                // The deque holds at most MAX_LOGS lines: adding the 201st line drops the oldest.
                if (logs.size > MAX_LOGS) logs.removeFirst()
            }
            Log.i("Briladex", msg)
        }
    }
}
