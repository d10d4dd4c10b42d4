/*
 * Stores a composable that draws the filled Refresh icon with a Korean accessibility description
 * about refreshing customers.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object RefreshCustomersIcon {
  @JvmField
  val content: @Composable () -> Unit = {
    Icon(Icons.Filled.Refresh, "고객 목록 새로고침")
  }
}
