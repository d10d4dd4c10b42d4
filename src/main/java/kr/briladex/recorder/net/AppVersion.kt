package kr.briladex.recorder.net

/** 앱 버전 정보 — 업데이트 확인용. */
data class AppVersion(
    val versionCode: Int,
    val versionName: String?,
    val apkUrl: String,
    val notes: String?,
    val mandatory: Boolean,
    /** 다운로드 URL — 없으면 null. */
    val downloadUrl: String? = null,
)
