package kr.briladex.recorder.net

/** 액세스/리프레시 토큰 쌍. */
data class AuthTokens(
    val accessToken: String,
    val refreshToken: String,
)
