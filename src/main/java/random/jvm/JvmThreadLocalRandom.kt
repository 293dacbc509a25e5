/*
 * Sends every draw to the calling thread's ThreadLocalRandom, fetched on each call, so threads
 * sharing one instance never share a generator.
 */
package random.jvm

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import kotlin.random.AbstractPlatformRandom

/**
 * Random implementation backed by [ThreadLocalRandom] of the calling thread.
 */
class JvmThreadLocalRandom : AbstractPlatformRandom() {
    override val impl: Random get() = ThreadLocalRandom.current()

    /**
     * Bounds follow ThreadLocalRandom: from is inclusive, until is exclusive, and an empty range
     * throws IllegalArgumentException.
     */
    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)
    override fun nextLong(until: Long): Long = ThreadLocalRandom.current().nextLong(until)
    override fun nextLong(from: Long, until: Long): Long = ThreadLocalRandom.current().nextLong(from, until)
    override fun nextDouble(until: Double): Double = ThreadLocalRandom.current().nextDouble(until)
}
