package kr.briladex.recorder.ui.screens

/**
 * Dial handler for MainScreenLambda5; ignores the number it receives and does nothing.
 */
internal object MainScreenLambda5Part1 : (String) -> Unit {
    override fun invoke(it: String) {}
}
