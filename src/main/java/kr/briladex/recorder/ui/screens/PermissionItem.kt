package kr.briladex.recorder.ui.screens

/** 권한 설정 화면의 항목. 순서대로 카드가 표시된다. */
enum class PermissionItem {
    Notification, Battery, Overlay, CallScreening, Phone, Storage, CallRecording, SamsungSleep, FullScreenIntent,
}
