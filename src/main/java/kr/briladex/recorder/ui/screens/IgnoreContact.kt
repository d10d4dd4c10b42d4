package kr.briladex.recorder.ui.screens

/**
 * Contact handler that ignores the contact it receives and does nothing.
 */
internal object IgnoreContact : (MainContact) -> Unit {
    override fun invoke(it: MainContact) {}
}
