package kr.briladex.recorder.net

// 마지막 녹취 1건
// 마지막 접점 정보는 선택 항목
data class LatestRecording(val seq: Int, val custName: String?, val callType: String?, val callStartDate: String?, val durationSec: Int, val summary: String?, val latestTouchChannel: String? = null, val latestTouchDate: String? = null, val latestTouchNote: String? = null)
