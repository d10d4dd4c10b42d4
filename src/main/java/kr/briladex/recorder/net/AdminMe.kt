package kr.briladex.recorder.net

/** 로그인한 계정 정보. */
data class AdminMe(
    val adminId: String,
    val name: String,
)
