package kr.briladex.recorder.net

/**
 * One timeline entry; files is non-null and may be empty, while most other fields are nullable and
 * may be absent.
 */
data class TimelineItem(
    val type: String,
    val seq: Int,
    val time: String?,
    val callType: String?,
    val durationSec: Int?,            // 통화시간(초)
    val summary: String?,             // 요약
    val aiStatus: Int,
    val channel: String?,
    val aiNote: String?,              // AI 분석 요약
    val extractedText: String?,       // 추출된 텍스트
    val memo: String?,                // 사용자 메모
    val files: List<TimelineFile>
)
