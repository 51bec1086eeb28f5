package com.soltevio.android.algebra

// ── Equation ────────────────────────────────────────────────────────────────
// An equation is the left terms = right terms. MOVING a term = dragging it to
// the other side with its sign flipped — that is the balancing operation you
// are teaching. Same-type terms also add up on their own when they meet.

data class Equation(
    val left: List<Term>,
    val right: List<Term>,
) {
    /** Move a term to the other side: its sign flips (+3 → -3, -4 → +4). */
    fun move(id: Int): Equation {
        // An id found on neither side leaves the equation unchanged.
        val term = (left + right).firstOrNull { it.id == id } ?: return this
        val flipped = term.copy(coefficient = -term.coefficient)
        return if (left.any { it.id == id }) {
            // came from the left → arrives on the right
            copy(left = left.filterNot { it.id == id }, right = right + flipped)
        } else {
            copy(left = left + flipped, right = right.filterNot { it.id == id })
        }
    }

    /** Combine same-type terms on each side (x + 2x → 3x, 5 + 3 → 8). */
    fun simplified(): Equation = Equation(combine(left), combine(right))

    /**
     * True when combining would change a side, e.g. x + 3 − 3 = 7 becomes x = 7.
     */
    val canSimplify: Boolean get() = simplified() != this

    /**
     * When the whole equation boils down to c·x = d (a single variable term
     * against a single number), the Divide button can isolate x. Returns the
     * divisor c; null when there is nothing clean to divide by.
     */
    val divisor: Fraction?
        get() {
            val s = simplified()
            // Like terms must be combined before a divisor is offered.
            if (s != this) return null
            if (left.size > 1 || right.size > 1) return null
            val v = (left + right).singleOrNull { it.variable } ?: return null
            // Zero cannot be divided by, and a coefficient of 1 means x is already isolated.
            if (v.coefficient.isZero() || v.coefficient == Fraction.ONE) return null
            return v.coefficient
        }

    /** Divide both sides by the divisor; unchanged when there is none. */
    fun divide(): Equation {
        val by = divisor ?: return this
        return Equation(
            left.map { it.copy(coefficient = it.coefficient / by) },
            right.map { it.copy(coefficient = it.coefficient / by) },
        )
    }

    val answer: Fraction?
        get() {
            val varTerm = when {
                left.size == 1 && left[0].variable && right.none { it.variable } -> left[0]
                right.size == 1 && right[0].variable && left.none { it.variable } -> right[0]
                else -> return null
            }
            if (varTerm.coefficient != Fraction.ONE) return null // step 2 not done yet
            val numberSide = if (left.contains(varTerm)) right else left
            if (numberSide.size > 1) return null // still need to combine numbers
            // An empty number side reads as zero: after moving and combining, x + 3 = 3 leaves the
            // right side empty, giving x = 0.
            return numberSide.firstOrNull()?.coefficient ?: Fraction.ZERO
        }

    companion object {
        // Sums the terms of each type, drops zero sums and keeps the original order.
        private fun combine(side: List<Term>): List<Term> =
            side.groupBy { it.variable }
                .mapNotNull { (_, group) ->
                    val sum = group.fold(Fraction.ZERO) { acc, t -> acc + t.coefficient }
                    // The sum keeps the id of the first term in its group, so the sort places it
                    // where that term stood: 3 + x + 2x gives 3 + 3x.
                    if (sum.isZero()) null else group.first().copy(coefficient = sum)
                }
                .sortedBy { term -> side.indexOfFirst { it.id == term.id } }
    }
}
