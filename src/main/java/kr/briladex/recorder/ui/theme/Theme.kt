/*
 * Picks a light or dark Material 3 color scheme, plus matching success, warning and error colors,
 * from ThemeManager's mode or an explicit flag. It provides both to the content tree: the scheme
 * through MaterialTheme and the semantic colors through a composition local. It also paints the
 * system bars with the chosen background color and sets their icon contrast to match. Because the
 * mode is read during composition, changing ThemeManager.mode recomposes the theme with the other
 * palette.
 */
package kr.briladex.recorder.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

private val LightSemantic = BriladexSemanticColors(
    success = SuccessLight,
    onSuccess = Color.White,
    warning = WarningLight,
    onWarning = Color.White,
    error = ErrorLight,
    onError = Color.White
)

private val DarkSemantic = BriladexSemanticColors(
    success = SuccessDark,
    onSuccess = Color(0xFF06210F),
    warning = WarningDark,
    onWarning = Color(0xFF241A05),
    error = ErrorDark,
    onError = Color(0xFF2A0B09)
)

/**
 * The default is LightSemantic, so reading BriladexTheme.semantic outside BriladexTheme gives the
 * light colors. Being static, a new provided value recomposes the whole subtree instead of
 * tracking each reader.
 */
val LocalBriladexSemantic = staticCompositionLocalOf { LightSemantic }

private val LightColors = lightColorScheme(
    primary = BriladexBlue,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFD7E4F7),
    onPrimaryContainer = BriladexBlueDark,

    secondary = BriladexBlueLight,
    onSecondary = Color.White,

    background = NeutralBackground,
    onBackground = NeutralTextStrong,

    surface = NeutralSurface,
    onSurface = NeutralTextStrong,
    surfaceVariant = NeutralBackground,
    onSurfaceVariant = NeutralTextSecondary,

    error = ErrorLight,
    onError = Color.White,

    outline = NeutralBorder,
    outlineVariant = NeutralBorder,
)

private val DarkColors = darkColorScheme(
    primary = BriladexBlueOnDark,
    onPrimary = Color(0xFF04203F),
    primaryContainer = BriladexBlueDark,
    onPrimaryContainer = Color(0xFFD7E4F7),

    secondary = BriladexBlueOnDark,
    onSecondary = Color(0xFF04203F),

    background = DarkBackground,
    onBackground = DarkTextStrong,

    surface = DarkSurface,
    onSurface = DarkTextStrong,
    surfaceVariant = DarkSurface,
    onSurfaceVariant = DarkTextSecondary,

    error = ErrorDark,
    onError = Color(0xFF2A0B09),

    outline = DarkBorder,
    outlineVariant = DarkBorder,
)

@Composable
private fun resolveDarkTheme(): Boolean {
    // Reading the state's value inside a composable subscribes the caller, so assigning
    // ThemeManager.mode triggers recomposition with the new result.
    return when (ThemeManager.mode.value) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
}

object BriladexTheme {
    val semantic: BriladexSemanticColors
        @Composable
        @ReadOnlyComposable
        get() = LocalBriladexSemantic.current
}

@Composable
fun BriladexTheme(
    darkTheme: Boolean = resolveDarkTheme(),
    content: @Composable () -> Unit
) {
    // Both picks use the same flag, so MaterialTheme colors and semantic colors are never a mix of
    // light and dark.
    val colorScheme = if (darkTheme) DarkColors else LightColors
    val semantic = if (darkTheme) DarkSemantic else LightSemantic

    val view = LocalView.current
    // Compose previews run in edit mode, where window changes are skipped.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the bar colors follow each theme
        // switch.
        SideEffect {
            // The cast requires the view's context to be an Activity.
            val window = (view.context as Activity).window
            val bgArgb = colorScheme.background.toArgb()
            @Suppress("DEPRECATION")
            window.statusBarColor = bgArgb
            @Suppress("DEPRECATION")
            window.navigationBarColor = bgArgb
            val controller = WindowCompat.getInsetsController(window, view)
            // A light appearance draws dark icons. For example, the light theme gets dark icons on
            // its light background, and the dark theme gets light ones.
            controller.isAppearanceLightStatusBars = !darkTheme
            controller.isAppearanceLightNavigationBars = !darkTheme
        }
    }

    // The semantic colors are provided outside MaterialTheme, so content inside sees both the
    // scheme and the semantic colors.
    CompositionLocalProvider(LocalBriladexSemantic provides semantic) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = BriladexTypography,
            shapes = BriladexShapes,
            content = content
        )
    }
}
