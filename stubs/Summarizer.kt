// Stand-in for the AI summary service, which can't be had here: there is no language model. It
// picks sentences and repeated words out of the transcript itself, in the app's summary format
// (a `한줄요약:` line, then `· 레이블: 값` lines).
package stubs

object Summarizer {
    fun summarize(transcript: String): String {
        val turns = turnsOf(transcript).filter { it.second.isNotBlank() }
        if (turns.isEmpty()) return ""
        fun sentences(ts: List<Pair<String, String>>) =
            ts.flatMap { it.second.split(Regex("""(?<=[.?!])\s+""")) }.map { it.trim() }.filter { it.length >= 2 }
        val customer = sentences(turns.filter { it.first != "나" })
        val staff = sentences(turns.filter { it.first == "나" })
        val all = sentences(turns)
        val head = (customer.firstOrNull { it.length >= 10 } ?: all.maxByOrNull { it.length }).orEmpty()
        val words = turns.flatMap { it.second.split(Regex("""\s+""")) }
            .map { it.trim('.', ',', '?', '!', '~', '"', '\'') }.filter { it.length >= 2 }
            .groupingBy { it }.eachCount().filter { it.value >= 2 }.entries.sortedByDescending { it.value }.take(3).map { it.key }
        return buildList {
            add("한줄요약: $head")
            customer.filter { it != head && it.length >= 8 }.maxByOrNull { it.length }?.let { add("· 고객: $it") }
            staff.lastOrNull()?.let { add("· 안내: $it") }
            if (words.isNotEmpty()) add("· 키워드: ${words.joinToString(", ")}")
            add("· 발화: 상담원 ${turns.count { it.first == "나" }}회, 고객 ${turns.count { it.first != "나" }}회")
        }.joinToString("\n")
    }
}
