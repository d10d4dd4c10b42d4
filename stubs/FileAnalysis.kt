// Stand-in for the AI analysis of a touch's files, which can't be had here: there is no OCR or
// model. It takes text files as they are, notes the other files by name, type and size, and
// takes the event date from a date written in the text, else today.
package stubs

object FileAnalysis {
    fun analyze(t: Touch, files: List<Pair<TouchFile, ByteArray>>) {
        val texts = files.mapNotNull { (f, b) -> utf8Text(b)?.trim()?.let { f.fileName to it } }
        t.extractedText = texts.joinToString("\n\n") { (n, s) -> if (texts.size > 1) "[$n]\n$s" else s }.ifBlank { null }
        val all = texts.joinToString("\n") { it.second }
        val d = Regex("""(20\d\d)[-./]\s?(\d{1,2})[-./]\s?(\d{1,2})(?:\D{1,3}(\d{1,2}):(\d\d))?""").find(all)?.groupValues
        t.eventDate = if (d == null) BackendStub.now()
        else "%s-%02d-%02dT%02d:%s:00".format(d[1], d[2].toInt(), d[3].toInt(), d[4].ifEmpty { "0" }.toInt(), d[5].ifEmpty { "00" })
        val first = all.lines().map { it.trim() }.firstOrNull { it.isNotEmpty() }
        t.aiNote = "${t.channel} 자료 ${files.size}건: " +
            files.joinToString(", ") { (f, b) -> "${f.fileName} (${f.mimeType ?: "형식 미상"}, ${b.size}바이트)" } +
            "\n" + (if (first != null) "내용: ${first.take(80)}" else "텍스트를 추출할 수 없는 파일입니다.")
        t.aiStatus = 2
    }
}
