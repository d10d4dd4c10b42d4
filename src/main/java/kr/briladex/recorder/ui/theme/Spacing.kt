package kr.briladex.recorder.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Spacing steps on a 4 dp grid: 4, 8, 12, 16, 24 and 32 dp.
 */
object Spacing {
    val xs = 4.dp
    val sm = 8.dp
    val md = 12.dp
    val lg = 16.dp
    val xl = 24.dp
    val xxl = 32.dp
}
