package kr.briladex.recorder.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object MainScreenLambda1 {
  /**
   * The RowScope receiver lets this label sit inside a button's row.
   */
  @JvmField
  val lambda_1: @Composable RowScope.() -> Unit = {
    Text("닫기")
  }
}
