package kr.briladex.recorder.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult

internal object CallDetailScreenLambdas {
    /** 뒤로 버튼 아이콘. */
    val backIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.ArrowBack, contentDescription = "뒤로")
    }
    val swapSpeakersLabel: @Composable RowScope.() -> Unit = { Text("화자 바꾸기") }
    val summaryLabel: @Composable RowScope.() -> Unit = { Text("요약") }
}

// 단어 정정 다이얼로그·말풍선 상태 접근자
internal fun wordCorrectionFrom(state: MutableState<String>): String = state.value
internal fun wordCorrectionTo(state: MutableState<String>): String = state.value
internal fun wordCorrectionGlobal(state: MutableState<Boolean>): Boolean = state.value
internal fun setWordCorrectionFrom(state: MutableState<String>, value: String) { state.value = value }
internal fun setWordCorrectionTo(state: MutableState<String>, value: String) { state.value = value }
internal fun setWordCorrectionGlobal(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun segmentBubbleLayoutResult(state: MutableState<TextLayoutResult?>): TextLayoutResult? = state.value
internal fun setSegmentBubbleLayout(state: MutableState<TextLayoutResult?>, result: TextLayoutResult) { state.value = result }
