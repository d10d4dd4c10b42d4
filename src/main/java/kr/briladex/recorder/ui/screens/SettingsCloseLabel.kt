/*
 * Stores a composable with a RowScope receiver, so it can only run inside a Row scope; it shows a
 * Korean close label.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object SettingsCloseLabel {
  @JvmField
  val content: @Composable RowScope.() -> Unit = {
    Text("닫기")
  }
}
