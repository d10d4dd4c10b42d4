/*
 * Stores the access and refresh tokens in private "auth" preferences. A missing token reads as an
 * empty string, which MainActivity treats as logged out, and clear wipes both tokens at once.
 */
package kr.briladex.recorder.data

import android.content.Context

/** 로그인 토큰 저장소 (SharedPreferences). */
class TokenStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("auth", Context.MODE_PRIVATE)

    fun getAccessToken(): String = prefs.getString("access_token", "").orEmpty()

    fun getRefreshToken(): String = prefs.getString("refresh_token", "").orEmpty()

    fun saveTokens(access: String, refresh: String) {
        prefs.edit().putString("access_token", access).putString("refresh_token", refresh).apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }
}
