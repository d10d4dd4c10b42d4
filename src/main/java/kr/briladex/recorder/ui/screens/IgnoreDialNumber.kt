package kr.briladex.recorder.ui.screens

/**
 * Dial handler that ignores the number it receives and does nothing.
 */
internal object IgnoreDialNumber : (String) -> Unit {
    override fun invoke(it: String) {}
}
