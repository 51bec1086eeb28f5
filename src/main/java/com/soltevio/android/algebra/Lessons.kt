/*
 * Defines the fixed list of lessons, each a starting Equation with a hint describing the moves
 * that solve it. In lesson one, x + 3 = 7, moving +3 gives x = 7 − 3, which simplifies to x = 4,
 * and answer then reports 4.
 */
package com.soltevio.android.algebra

/**
 * In lesson four, 3x + 2 = x + 10, moving both terms and combining reaches 2x = 8, and dividing by
 * 2 gives x = 4. Lesson five does not divide evenly: 2x + 1 = 8 combines to 2x = 7, and divisor 2
 * leaves x = 7/2 as an exact Fraction.
 */
val lessons = listOf(
    Lesson(
        "A little balance",
        Equation(
            left = listOf(Term(1, Fraction.ONE, variable = true), Term(2, Fraction.of(3))),
            right = listOf(Term(3, Fraction.of(7))),
        ),
        "Drag +3 to the right. It becomes −3 because we subtract 3 from both sides.",
    ),
    Lesson(
        "The missing piece",
        Equation(
            left = listOf(Term(1, Fraction.ONE, variable = true), Term(2, Fraction.of(-4))),
            right = listOf(Term(3, Fraction.of(5))),
        ),
        "Move −4 to the right. Adding 4 to both sides turns it into +4.",
    ),
    Lesson(
        "Double trouble",
        Equation(
            left = listOf(Term(1, Fraction.of(2), variable = true), Term(2, Fraction.of(3))),
            right = listOf(Term(3, Fraction.of(11))),
        ),
        "Move +3. The numbers combine automatically; then drag the 2 below the right side.",
    ),
    Lesson(
        "Meet in the middle",
        Equation(
            left = listOf(Term(1, Fraction.of(3), variable = true), Term(2, Fraction.of(2))),
            right = listOf(Term(3, Fraction.ONE, variable = true), Term(4, Fraction.of(10))),
        ),
        "Bring the x on the right to the left, and +2 to the right. Like terms combine automatically.",
    ),
    Lesson(
        "A fraction of the fun",
        Equation(
            left = listOf(Term(1, Fraction.of(2), variable = true), Term(2, Fraction.of(1))),
            right = listOf(Term(3, Fraction.of(8))),
        ),
        "Move +1. The numbers combine automatically; then drag the 2 below the right side. Fractions are welcome!",
    ),
)
