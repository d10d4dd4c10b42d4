/*
 * Lists theme choices with display labels. fromOrdinal maps out-of-range ordinals, such as 5 or
 * -1, to LIGHT.
 */
package kr.briladex.recorder.ui.theme

enum class ThemeMode(val label: String) {
    SYSTEM("시스템 설정"),
    LIGHT("일반 모드"),
    DARK("다크 모드");

    companion object {
        val DEFAULT = LIGHT

        fun fromOrdinal(ordinal: Int): ThemeMode =
            entries.getOrElse(ordinal) { DEFAULT }
    }
}
