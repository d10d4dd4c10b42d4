package kr.briladex.recorder.ui.screens

/**
 * Dial handler for MainScreenLambda4; ignores the number it receives and does nothing.
 */
internal object MainScreenLambda4Part1 : (String) -> Unit {
    override fun invoke(it: String) {}
}
