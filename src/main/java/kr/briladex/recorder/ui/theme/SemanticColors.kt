package kr.briladex.recorder.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** 상태 색 — 각 색 위의 글자는 on* 색을 쓴다. */
@Immutable
data class BriladexSemanticColors(
    val success: Color,
    val onSuccess: Color,
    val warning: Color,
    val onWarning: Color,
    val error: Color,
    val onError: Color,
) {
    /** 위험·로그아웃 같은 파괴적 동작의 색. */
    val danger: Color get() = error
}
