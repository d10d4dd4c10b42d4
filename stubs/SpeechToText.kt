// Stand-in for the speech-to-text and speaker-separation service, which can't be had here: it
// does not listen to audio. It "hears" a recording's known text (the seed's `heard` lines, or an
// upload whose bytes are UTF-8 text), finishes after a few reads of the recording, and applies
// the admin's global word corrections. Bytes that are not text (real audio) make it fail (3).
package stubs

object SpeechToText {
    /** Reads of `GET call-recordings/{seq}` until a started transcription is done. */
    var readsToFinish = 2

    fun start(r: Recording, audio: ByteArray?) {
        if (audio != null) hear(audio, r.callType)?.let { r.heard = it }
        r.aiStatus = 1
        r.readsLeft = readsToFinish
    }

    /** Called on every read of the recording: counts down, then publishes the transcript or fails. */
    fun poll(r: Recording, corrections: Map<String, String>) {
        if (r.aiStatus != 1 || --r.readsLeft > 0) return
        var timed = r.heard ?: run { r.aiStatus = 3; return }
        corrections.forEach { (from, to) -> timed = replaceWord(timed, from, to) }
        setTimed(r, timed)
        r.summary = Summarizer.summarize(timed)
        r.aiStatus = 2
    }

    /**
     * Text bytes as timed lines: `start|end|speaker|text` lines stay as they are; any other line is
     * one utterance of 1.2 s + 60 ms a character, turns alternating, the first speaker by direction.
     */
    fun hear(bytes: ByteArray, callType: String): String? {
        val text = utf8Text(bytes) ?: return null
        var t = 0
        var me = callType != "OUT"
        return text.lines().map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n") { line ->
            if (Regex("""^\d+\|\d+\|[^|]*\|.*""").matches(line)) line
            else {
                val d = 1200 + 60 * line.length
                "$t|${t + d}|${if (me) "나" else "고객"}|$line".also { t += d + 300; me = !me }
            }
        }.ifEmpty { null }
    }

    /**
     * Speaker separation again: keeps the turns and labels the first speaker by the call's
     * direction (the staff answers an incoming call, the customer an outgoing one).
     */
    fun rediarize(r: Recording) {
        val timed = r.transcriptTimed ?: return
        val first = turnsOf(timed).firstOrNull()?.first ?: return
        if (first != (if (r.callType == "OUT") "고객" else "나")) setTimed(r, swapSpeakers(timed))
    }
}
