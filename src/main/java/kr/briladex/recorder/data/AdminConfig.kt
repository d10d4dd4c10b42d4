/*
 * Persists the logged-in agent's ID in private "admin_config" preferences. A missing value reads
 * as an empty string, and writes are applied asynchronously.
 */
package kr.briladex.recorder.data

import android.content.Context

/** 로그인한 상담원 설정 (SharedPreferences). */
class AdminConfig(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("admin_config", Context.MODE_PRIVATE)

    var adminId: String
        get() = prefs.getString("admin_id", "").orEmpty()
        set(value) { prefs.edit().putString("admin_id", value).apply() }
}
