/*
 * Carries a touch's analysis result; every field except the integer aiStatus may be null.
 */
package kr.briladex.recorder.net

data class TouchAnalysis(
    val eventDate: String?,   // 추출된 날짜
    val aiNote: String?,
    val extractedText: String?,
    val aiStatus: Int
)
