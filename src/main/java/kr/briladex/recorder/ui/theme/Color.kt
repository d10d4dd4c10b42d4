package kr.briladex.recorder.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Brand blue in four shades. BriladexBlueOnDark is the palest one.
 */
val BriladexBlue = Color(0xFF1F5AAE)
val BriladexBlueDark = Color(0xFF0E3670)
val BriladexBlueLight = Color(0xFF3A72C4)
val BriladexBlueOnDark = Color(0xFF9EC3F5)

val NeutralBackground = Color(0xFFF4F6F9)
val NeutralSurface = Color(0xFFFFFFFF)
val NeutralTextStrong = Color(0xFF191F28)
val NeutralTextSecondary = Color(0xFF5B6470)
val NeutralBorder = Color(0xFFDCE1E7)

val DarkBackground = Color(0xFF111318)
val DarkSurface = Color(0xFF1B1E24)
val DarkTextStrong = Color(0xFFECEFF3)
val DarkTextSecondary = Color(0xFFA6AEB9)
val DarkBorder = Color(0xFF353A43)

/**
 * Each state color has a Light and a Dark value. The Dark ones are the lighter tints, paired with
 * DarkBackground and DarkSurface.
 */
val SuccessLight = Color(0xFF1E7B3E)
val SuccessDark = Color(0xFF72D08F)
val WarningLight = Color(0xFF9C5A00)
val WarningDark = Color(0xFFF2C266)
val ErrorLight = Color(0xFFC62828)
val ErrorDark = Color(0xFFF4998F)
