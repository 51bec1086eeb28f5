/*
 * Models a term with a fraction coefficient, optionally times x, and builds its display text.
 */
package com.soltevio.android.algebra

data class Term(
    val id: Int,
    val coefficient: Fraction,
    val variable: Boolean = false
) {
    // e.g. "3", "−2", "x", "3x", "−2x"
    val label: String
        get() = when {
            !variable -> coefficient.toString().replace("-", "−")
            // A coefficient of ±1 shows as bare x or −x.
            coefficient == Fraction.ONE -> "x"
            coefficient == -Fraction.ONE -> "−x"
            else -> "${coefficient.toString().replace("-", "−")}x"
        }
}
