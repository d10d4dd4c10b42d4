package kr.briladex.recorder.ui.screens

/**
 * Dial handler for MainScreenLambda6; ignores the number it receives and does nothing.
 */
internal object MainScreenLambda6Part1 : (String) -> Unit {
    override fun invoke(it: String) {}
}
