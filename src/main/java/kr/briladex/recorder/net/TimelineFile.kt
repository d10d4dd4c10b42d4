package kr.briladex.recorder.net

// 타임라인 파일 항목
data class TimelineFile(val fileSeq: Int, val fileName: String?, val mimeType: String?, val url: String?)
