package ranges

/**
 * Represents a range of values (see [IntProgression]). Numbers are discrete and have a total order.
 *
 */
public class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {
    val start: Int get() = first

    val endInclusive: Int get() = last

    override fun equals(other: Any?): Boolean {
        if (other is IntRange) {
            // Every empty range equals every other empty range, whatever its bounds.
            return if (isEmpty() && other.isEmpty()) true else start == other.start && endInclusive == other.endInclusive
        }
        return false
    }

    override fun hashCode(): Int {
        // All empty ranges share -1 to stay consistent with equals, e.g. 1..0 and 5..2.
        return if (isEmpty()) -1 else 31 * start + endInclusive
    }

    override fun isEmpty(): Boolean = start > endInclusive

    override fun toString(): String = "$start..$endInclusive"

    companion object {
        /** An empty range of values of type Int. */
        public val EMPTY: IntRange = IntRange(1, 0)
    }
}
