/*
 * Keeps the outcome of recent connect attempts in memory: server, protocol, success, how long the
 * attempt took and, for a failure, why. Newest first, at most 50.
 */
package app.glass

object ConnectionStats {
    data class Attempt(val server: String, val protocol: String, val ok: Boolean, val ms: Long, val reason: String)

    private val attempts = ArrayDeque<Attempt>()

    @Synchronized
    fun record(server: String, protocol: String, ok: Boolean, ms: Long, reason: String) {
        attempts.addFirst(Attempt(server, protocol, ok, ms, reason))
        while (attempts.size > 50) attempts.removeLast()
    }

    @Synchronized
    fun recent(): List<Attempt> = attempts.toList()
}
