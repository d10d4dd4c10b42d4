/*
 * Stores a composable lambda that renders a lock icon through CircleIcon.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Background follows the current MaterialTheme primary color, read when the lambda composes.
 */
internal val PermissionsMenuIcon: @Composable (() -> Unit) = {
        CircleIcon(
            icon = Icons.Filled.Lock,
            bg = MaterialTheme.colorScheme.primary,
        )
    }
