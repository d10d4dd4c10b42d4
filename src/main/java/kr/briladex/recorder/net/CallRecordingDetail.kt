package kr.briladex.recorder.net

/** 통화 녹음의 AI 처리 결과; 결과가 없으면 transcript/summary 가 null. */
data class CallRecordingDetail(
    val transcript: String?,
    val summary: String?,
    val aiStatus: Int = 0,
    /** 시점별 자막. */
    val transcriptTimed: String? = null,
)
