package com.soltevio.android.algebra

// ── Lessons / curriculum ────────────────────────────────────────────────────
// Each lesson is a titled starting equation together with a hint.

data class Lesson(
    val title: String,
    val equation: Equation,
    val hint: String,
)
