package kr.briladex.recorder.net

/** 통화 녹음 업로드 메타데이터. */
data class CallRecordingBody(
    val vcCallType: String,
    val vcS3Key: String,
    val tTranscript: String?,
    val vcAudioUrl: String?,
    val vcCustName: String?,
    val vcCustContact: String?,
    val vcCustContact1: String?,
    val vcCustContact2: String?,
    val vcCustContact3: String?,
    val dtCallStartDate: String?,
    val dtCallEndDate: String?,
    val iDurationSec: Long,
    val vcOrgFileName: String?,
    val vcRenFileName: String?,
    val vcDeviceModel: String,
    val vcAndroidVer: String,
    val vcAppVersion: String,
)
