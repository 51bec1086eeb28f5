/*
 * Holds one lesson's equation as Compose state and replaces it after each drag. Each TermChip
 * reports its dropped centre in root coordinates, and EquationSide adds which side the chip came
 * from. onDrop compares that point with the measured centre of "=" and the bottom of the row to
 * choose divide, move or nothing. Equation's move, simplified, divide, divisor and answer do the
 * algebra; this file picks which to call and shows the result.
 */
package com.soltevio.android.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.soltevio.android.algebra.Term
import com.soltevio.android.algebra.lessons
import com.soltevio.android.ui.theme.CanvasSurface
import com.soltevio.android.ui.theme.SuccessGreen
import kotlin.math.roundToInt

/**
 * The algebra lessons, one at a time. Dragging a term across "=" moves it to the other side with its
 * sign flipped, and like terms then combine; dragging the x term below the right side (or Divide)
 * divides both sides by its coefficient.
 */
@Composable
fun EquationScreen() {
    // Wraps back to 0 after the last lesson through the modulo on Next lesson.
    var lessonIndex by rememberSaveable { mutableIntStateOf(0) }
    val lesson = lessons[lessonIndex]
    // Keyed on lessonIndex, so switching lessons starts again from that lesson's starting
    // equation.
    var equation by remember(lessonIndex) { mutableStateOf(lesson.equation) }
    // Where "=" and the equation's row lie on screen, to tell where a dragged term was dropped.
    var equalsX by remember { mutableFloatStateOf(0f) }
    var rowBottom by remember { mutableFloatStateOf(0f) }

    // Example with "=" centred at x 500 and the row ending at y 300: the x term dropped at (600,
    // 400) divides when there is a divisor; a left term dropped at (600, 250) moves; a left term
    // dropped at (450, 250) stays put.
    val onDrop = { term: Term, fromLeft: Boolean, at: Offset ->
        val divisor = equation.divisor
        if (term.variable && divisor != null && at.y > rowBottom && at.x > equalsX) {
            equation = equation.divide()
        } else if ((at.x > equalsX) == fromLeft) {
            val moved = equation.move(term.id)
            // Moving and combining like terms happen in one state change, so no uncombined
            // equation is ever shown when canSimplify holds.
            equation = if (moved.canSimplify) moved.simplified() else moved
        }
    }

    Column(
        Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        lessonsHeading()
        Text(lesson.title, style = MaterialTheme.typography.titleLarge)
        AnimatedContent(targetState = lesson.hint, label = "hint", content = hintText)
        Row(
            Modifier.fillMaxWidth().padding(vertical = 24.dp)
                .onGloballyPositioned { rowBottom = it.boundsInRoot().bottom },
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            EquationSide(equation.left) { term, at -> onDrop(term, true, at) }
            // The centre of "=", not its edge, is the dividing line, so a chip's centre must pass
            // it for the term to count as crossed.
            Text(
                "=",
                Modifier.padding(horizontal = 20.dp)
                    .onGloballyPositioned { equalsX = it.boundsInRoot().center.x },
                fontSize = 28.sp
            )
            EquationSide(equation.right) { term, at -> onDrop(term, false, at) }
        }
        equation.divisor?.let { divisor ->
            Button(onClick = { equation = equation.divide() }) { Text("Divide by $divisor") }
        }
        // answer is non-null only once the equation is solved; each "-" in its text is shown as −.
        equation.answer?.let { answer ->
            Text("x = ${answer.toString().replace("-", "−")}", color = SuccessGreen, fontSize = 28.sp)
            // From the last of the five lessons, index 4 + 1 mod 5 gives 0, the first lesson.
            Button(onClick = { lessonIndex = (lessonIndex + 1) % lessons.size }, content = nextLessonLabel)
        }
        OutlinedButton(onClick = { equation = lesson.equation }, content = resetLabel)
    }
}

/** One side's terms as chips, joined by "+" before positive terms; an empty side reads 0. */
@Composable
private fun EquationSide(terms: List<Term>, onDrop: (Term, Offset) -> Unit) {
    if (terms.isEmpty()) Text("0", fontSize = 24.sp)
    terms.forEachIndexed { index, term ->
        if (index > 0 && term.coefficient.numerator > 0) Text("+", Modifier.padding(4.dp), fontSize = 24.sp)
        // key(term.id) ties each chip's remembered home and offset to its term, so that after a
        // move or combine this state does not slide onto a neighbouring chip.
        key(term.id) { TermChip(term) { at -> onDrop(term, at) } }
    }
}

/** A draggable term; on release it reports where its centre was dropped and springs back. */
@Composable
private fun TermChip(term: Term, onDrop: (Offset) -> Unit) {
    var home by remember { mutableStateOf(Offset.Zero) }
    var offset by remember { mutableStateOf(Offset.Zero) }
    // onGloballyPositioned comes before offset in the chain, so home records the resting position
    // and the drag does not move it.
    Box(
        Modifier
            .onGloballyPositioned { home = it.boundsInRoot().center }
            .offset { IntOffset(offset.x.roundToInt(), offset.y.roundToInt()) }
            .pointerInput(term) {
                // Keyed on term, so a changed term restarts the detector with the new onDrop.
                // Example: a chip resting at (200, 300) and dragged by (350, 0) reports (550, 300)
                // and then returns to zero offset; a cancelled drag reports nothing.
                detectDragGestures(
                    onDragEnd = { onDrop(home + offset); offset = Offset.Zero },
                    onDragCancel = { offset = Offset.Zero },
                    onDrag = { change, amount -> change.consume(); offset += amount }
                )
            }
            .padding(4.dp)
            .background(CanvasSurface, RoundedCornerShape(12.dp))
            .border(2.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(12.dp))
            .padding(horizontal = 14.dp, vertical = 8.dp)
    ) {
        AnimatedContent(targetState = term.label, label = "term", content = termLabelText)
    }
}
