/*
 * Stores a composable that draws AppWordmark with a default Modifier and a true flag.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kr.briladex.recorder.ui.components.AppWordmark

object MainScreenTitle {
  @JvmField
  val content: @Composable () -> Unit = {
    AppWordmark(Modifier, true)
  }
}
