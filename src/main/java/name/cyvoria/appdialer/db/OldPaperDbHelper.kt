package name.cyvoria.appdialer.db

import io.paperdb.Paper
import name.cyvoria.appdialer.search.Seed
import name.cyvoria.appdialer.search.Stats

/**
 * Reads the history and stats an older install kept in its own Paper book, "old". Both are empty
 * when there is none.
 */
object OldPaperDbHelper {
    private const val BOOK = "old"

    fun readHistory(): List<Seed> = Paper.book(BOOK).read("history", emptyList<Seed>())

    fun readStats(): Map<Int, Stats> = Paper.book(BOOK).read("stats", emptyMap<Int, Stats>())
}
