/*
 * Represents exact rational numbers, always stored in lowest terms with a positive denominator.
 * Every operator builds its result through of, which divides by the greatest common divisor and
 * moves any sign onto the numerator. Because of this, equal values compare equal as data classes.
 * The private constructor forces all creation through of.
 */
package com.soltevio.android.algebra

import kotlin.math.abs

// ── Domain ──────────────────────────────────────────────────────────────────
// Why exact fractions: dividing both sides by 3 must leave x = 7/3, not a
// rounded decimal. Floating point would lose that exactness.

@ConsistentCopyVisibility
data class Fraction private constructor(val numerator: Long, val denominator: Long) {
    /**
     * Cross-multiplies, e.g. 1/2 + 1/3 becomes of(3 + 2, 6) = 5/6.
     */
    operator fun plus(other: Fraction) = of(
        numerator * other.denominator + other.numerator * denominator,
        denominator * other.denominator,
    )

    operator fun unaryMinus() = of(-numerator, denominator)

    operator fun minus(other: Fraction) = this + -other

    /**
     * Multiplies by the reciprocal. A zero divisor fails the require with
     * IllegalArgumentException.
     */
    operator fun div(other: Fraction): Fraction {
        require(other.numerator != 0L)
        return of(numerator * other.denominator, denominator * other.numerator)
    }

    fun isZero(): Boolean = numerator == 0L

    override fun toString(): String =
        if (denominator == 1L) numerator.toString() else "$numerator/$denominator"

    companion object {
        val ZERO = of(0)
        val ONE = of(1)

        /**
         * Runs Euclid's algorithm on the absolute values. For example, of(4, -6) finds gcd 2 and
         * sign -1, giving -2/3, and of(0, 5) gives 0/1.
         */
        fun of(numerator: Long, denominator: Long = 1): Fraction {
            require(denominator != 0L)
            var a = abs(numerator)
            var b = abs(denominator)
            while (b != 0L) {
                val t = a % b
                a = b
                b = t
            }
            val gcd = a.coerceAtLeast(1)
            val sign = if (denominator < 0L) -1L else 1L
            return Fraction(sign * numerator / gcd, sign * denominator / gcd)
        }
    }
}
