/*
 * Draws a refresh icon button that runs the given refresh callback when clicked.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class UploadStatusRefreshButton(
    private val onRefresh: () -> Unit,
) {
    /**
     * This is an operator extension on RowScope, so an instance can be called with call syntax
     * only inside a RowScope block; it is not itself a function type.
     */
    @Composable
    operator fun RowScope.invoke() {
        IconButton(
            onClick = onRefresh,
            content = { Icon(Icons.Filled.Refresh, contentDescription = null) },
        )
    }
}
