/*
 * String callback that discards the text it receives and does nothing.
 */
package kr.briladex.recorder.ui.screens

private object SpeakerTextIgnore : (String) -> Unit {
    override fun invoke(text: String) {
        // no-op
    }
}
