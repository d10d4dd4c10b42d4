package kr.briladex.recorder.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kr.briladex.recorder.ui.components.AppWordmark

object MainScreenLambda10 {
  /**
   * A bare Modifier leaves sizing and placement to AppWordmark itself.
   */
  @JvmField
  val lambda_5: @Composable () -> Unit = {
    AppWordmark(Modifier, true)
  }
}
