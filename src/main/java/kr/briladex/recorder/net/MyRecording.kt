package kr.briladex.recorder.net

// 내 녹취 항목
data class MyRecording(val seq: Int, val custName: String?, val custContact: String?, val callType: String?, val callStartDate: String?, val callEndDate: String?, val durationSec: Int, val orgFileName: String?, val renFileName: String?, val aiStatus: Int)
