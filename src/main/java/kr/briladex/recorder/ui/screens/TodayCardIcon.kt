/*
 * Stores a composable lambda that renders a date-range icon through CircleIcon.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Uses the same primary background as PermissionsMenuIcon, so the two icons match.
 */
internal val TodayCardIcon: @Composable (() -> Unit) = {
        CircleIcon(
            icon = Icons.Filled.DateRange,
            bg = MaterialTheme.colorScheme.primary,
        )
    }
