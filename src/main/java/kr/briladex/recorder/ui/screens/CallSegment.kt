/*
 * One span of call time in milliseconds, carrying its text and an isMe flag.
 */
package kr.briladex.recorder.ui.screens

data class CallSegment(
    val startMs: Int,
    val endMs: Int,
    val isMe: Boolean,
    val text: String,
)
