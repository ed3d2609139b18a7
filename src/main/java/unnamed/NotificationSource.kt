/*
 * Names the push services a notification can come from and packs a set of them into one integer.
 */
package unnamed

import java.util.EnumSet

enum class NotificationSource {
    Firebase, Netcore, OneSignal
}

/**
 * Example: {Firebase, OneSignal} gives 1 or 4 = 5, and an empty set gives 0.
 */
object NotificationSourceUtils {
    /**
     * One bit per source, by declaration order: Firebase 1, Netcore 2, OneSignal 4.
     */
    fun toBitmask(sources: EnumSet<NotificationSource>): Int =
        sources.fold(0) { bitmask, source -> bitmask or (1 shl source.ordinal) }
}
