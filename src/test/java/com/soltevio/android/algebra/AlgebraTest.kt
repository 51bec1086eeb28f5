/*
 * Tests the exact-fraction algebra model: Fraction reduction and arithmetic, Equation's move,
 * simplified, divisor, divide and answer, Term labels, and full solutions of two entries in
 * lessons. The helpers f, x and n build a fraction, a variable term and a constant term; move
 * later finds terms by their id. Each test builds equations directly and compares whole Equation
 * values, so the order of terms on each side matters as much as their values.
 */
package com.soltevio.android.algebra

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class AlgebraTest {
    private fun f(n: Long, d: Long = 1) = Fraction.of(n, d)
    private fun x(id: Int, c: Long) = Term(id, f(c), variable = true)
    private fun n(id: Int, c: Long) = Term(id, f(c))

    @Test
    fun fractionsReduceKeepTheSignAboveAndRefuseZeroDivisors() {
        // 4/-6 reduces by 2 to 2/-3, and the sign is then carried on the numerator.
        assertEquals("-2/3", f(4, -6).toString())
        assertEquals(Fraction.ZERO, f(0, 5))
        assertEquals(f(5, 6), f(1, 2) + f(1, 3))
        assertEquals(f(3, 4), f(1, 2) / f(2, 3))
        assertThrows(IllegalArgumentException::class.java) { f(1) / Fraction.ZERO }
        assertThrows(IllegalArgumentException::class.java) { f(1, 0) }
    }

    @Test
    fun moveFlipsSignAndSideAndAnUnknownIdChangesNothing() {
        val equation = Equation(listOf(x(1, 1), n(2, 3)), listOf(n(3, 7)))
        // Moving id 2 (+3) off the left appends it to the end of the right side as −3; moving id 3
        // (+7) the other way appends −7 on the left and leaves the right side empty.
        assertEquals(Equation(listOf(x(1, 1)), listOf(n(3, 7), n(2, -3))), equation.move(2))
        assertEquals(Equation(listOf(x(1, 1), n(2, 3), n(3, -7)), emptyList()), equation.move(3))
        assertEquals(equation, equation.move(9))
    }

    @Test
    fun simplifiedSumsLikeTermsDropsZerosAndKeepsOrder() {
        val equation = Equation(listOf(n(1, 3), x(2, 1), x(3, 2)), listOf(n(4, 7), n(5, -7)))
        // The x terms 1 and 2 merge into 3x under the first one's id 2 and position, and 7 and −7
        // cancel to zero, so they are dropped and the right side ends empty.
        assertEquals(Equation(listOf(n(1, 3), x(2, 3)), emptyList()), equation.simplified())
    }

    @Test
    fun divisorIsOfferedOnlyForACombinedEquationWhoseCoefficientIsNotOne() {
        // No divisor is offered while either side still has two terms, or when the coefficient of
        // x is already 1.
        assertNull(Equation(listOf(x(1, 2), n(2, 3)), listOf(n(3, 11))).divisor)
        assertNull(Equation(listOf(x(1, 2)), listOf(n(3, 8), n(4, 1))).divisor)
        assertNull(Equation(listOf(x(1, 1)), listOf(n(3, 8))).divisor)
        val equation = Equation(listOf(x(1, 2)), listOf(n(3, 7)))
        assertEquals(f(2), equation.divisor)
        // Dividing 2x = 7 by 2 gives x = 7/2, and the right term keeps its id 3.
        assertEquals(Equation(listOf(x(1, 1)), listOf(Term(3, f(7, 2)))), equation.divide())
    }

    @Test
    fun answerNeedsXAloneOnEitherSideAndAnEmptySideIsZero() {
        assertEquals(f(4), Equation(listOf(x(1, 1)), listOf(n(2, 4))).answer)
        assertEquals(f(-3), Equation(listOf(n(2, -3)), listOf(x(1, 1))).answer)
        assertEquals(Fraction.ZERO, Equation(listOf(x(1, 1)), emptyList()).answer)
        assertNull(Equation(listOf(x(1, 2)), listOf(n(2, 4))).answer)
        assertNull(Equation(listOf(x(1, 1)), listOf(n(2, 4), n(3, 1))).answer)
    }

    @Test
    fun labels() {
        // The label minus sign is the Unicode minus, unlike the hyphen in Fraction.toString, and a
        // coefficient of ±1 prints as a bare x.
        assertEquals(listOf("x", "−x", "3x", "−2", "7/2"), listOf(x(1, 1), x(1, -1), x(1, 3), n(1, -2), Term(1, f(7, 2))).map { it.label })
    }

    @Test
    fun lessonsFourAndFiveSolveToTheirAnswers() {
        fun Equation.step(id: Int) = move(id).let { if (it.canSimplify) it.simplified() else it }
        // lessons is zero-based, so index 3 is lesson four: terms 3 and then 2 are moved before
        // dividing.
        assertEquals(f(4), lessons[3].equation.step(3).step(2).divide().answer)
        assertEquals(f(7, 2), lessons[4].equation.step(2).divide().answer)
    }
}
