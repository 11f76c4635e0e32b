/*
 * Draws a budget-progress card: a header with a coloured status chip, a phase label with a
 * five-dot timeline, a canvas house sketch with a percentage badge, and a spent-versus-target row.
 * The composable eases the raw spent percentage into a clamped animated value and passes it to a
 * chain of private DrawScope helpers. Each helper derives its own 0..1 progress from a fixed
 * percentage window. The helpers share one layout made of fractions of the canvas size (ground at
 * 92% of the height, eaves at 46%) plus a fixed 18-pixel foundation, and they are called back to
 * front so later parts paint over earlier ones. Status, phase and colour choices read the raw,
 * unclamped percentage, while the drawing and the badge read the animated one.
 */
package com.example.buildcost.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.buildcost.R
import com.example.buildcost.domain.model.CurrencyType
import com.example.buildcost.domain.util.CurrencyFormatter
import com.example.buildcost.theme.BrandEmerald
import com.example.buildcost.theme.StatusDanger
import com.example.buildcost.theme.StatusWarning
import kotlin.math.sin

/**
 * Canvas-drawn house that is built up step by step as the budget gets spent:
 * - from 0%  foundation (complete at 20%)
 * - from 15% walls (complete at 50%)
 * - from 45% roof (complete at 75%), chimney from 55%
 * - from 70% door and windows
 * - from 85% chimney smoke and lit windows
 * - below 98% a dashed blueprint outline
 * Above 100% the status switches to the over-budget colour.
 */
@Composable
fun HouseProgressWidget(
    percentageSpent: Double,
    totalSpent: Double,
    targetBudget: Double,
    currency: CurrencyType,
    modifier: Modifier = Modifier
) {
    // Animated percentage, clamped to 0..150% for both drawing and the label
    val animatedPct by animateFloatAsState(
        targetValue = percentageSpent.toFloat().coerceIn(0f, 150f),
        animationSpec = tween(
            durationMillis = 1400,
            easing = FastOutSlowInEasing
        ),
        label = "percentageAnimation"
    )

    // Both endless loops come from one infinite transition, so they share a clock, and they are
    // created regardless of the percentage.
    val infiniteTransition = rememberInfiniteTransition(label = "smokeAndGlow")
    
    // Smokey chimney smoke animation phase (0.0 to 1.0 - continuous)
    val smokePhase by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(2200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "smokePhase"
    )

    // Breathing window glow transparency (pulsing)
    val windowGlow by infiniteTransition.animateFloat(
        initialValue = 0.55f,
        targetValue = 0.95f,
        animationSpec = infiniteRepeatable(
            animation = tween(1800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "windowGlow"
    )

    // Status Color based on budget health
    val statusColor by animateColorAsState(
        targetValue = when {
            // The target colour is chosen from the raw input, so it switches as soon as a
            // threshold is crossed and fades over 600 ms, while the badge number takes 1400 ms to
            // count. The test is strict above 100: 100.0 is still warning and 100.01 is danger.
            percentageSpent > 100 -> StatusDanger
            percentageSpent >= 80 -> StatusWarning
            else -> BrandEmerald
        },
        animationSpec = tween(durationMillis = 600),
        label = "statusColorAnimation"
    )

    // Uses the same thresholds as the colour above, so the chip text and its colour always agree;
    // change both together.
    val statusText = when {
        percentageSpent > 100 -> stringResource(R.string.status_overbudget)
        percentageSpent >= 80 -> stringResource(R.string.status_warning)
        else -> stringResource(R.string.status_on_track)
    }

    // Determine which construction phase we are in based on percentage
    val phaseName = when {
        // These label thresholds differ from the drawing windows. Walls start drawing at 15% but
        // the label changes at 20%, and the label reads completed from 90% while the dashed
        // outline stays until 98%.
        percentageSpent >= 90 -> stringResource(R.string.phase_5_completed)
        percentageSpent >= 70 -> stringResource(R.string.phase_4_finishes)
        percentageSpent >= 45 -> stringResource(R.string.phase_3_roof)
        percentageSpent >= 20 -> stringResource(R.string.phase_2_structure)
        else -> stringResource(R.string.phase_1_foundation)
    }

    // 5 construction phases with dot timeline index (0-4)
    val activePhaseIndex = when {
        // Mirrors the label thresholds. For example, 72% gives index 3, so dots 0 to 3 are filled
        // and dot 3 is widened.
        percentageSpent >= 90 -> 4
        percentageSpent >= 70 -> 3
        percentageSpent >= 45 -> 2
        percentageSpent >= 20 -> 1
        else -> 0
    }

    // The shadow and the Surface use the same 24 dp rounded shape, so the shadow follows the
    // clipped card outline.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(24.dp)
            ),
        shape = RoundedCornerShape(24.dp),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 2.dp
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Header Row: Title and Status Chip
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the title the leftover width, so the status chip keeps its
                // natural size and a long title shrinks first.
                Text(
                    text = stringResource(R.string.house_progress_title),
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 0.3.sp
                    ),
                    color = MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 8.dp)
                )

                // Status chip with custom shape and border
                Row(
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(statusColor.copy(alpha = 0.14f))
                        .border(1.dp, statusColor.copy(alpha = 0.35f), CircleShape)
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // The icon changes only above 100%, so the 80..100 warning range shows the
                    // check icon in the warning colour.
                    Icon(
                        imageVector = if (percentageSpent > 100) Icons.Default.Warning else Icons.Default.CheckCircle,
                        contentDescription = null,
                        tint = statusColor,
                        modifier = Modifier.size(13.dp)
                    )
                    Text(
                        text = statusText,
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontWeight = FontWeight.SemiBold
                        ),
                        color = statusColor
                    )
                }
            }

            Spacer(modifier = Modifier.height(10.dp))

            // Phase name row with 5-dot phase indicator
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f))
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = phaseName,
                    style = MaterialTheme.typography.labelMedium.copy(
                        fontWeight = FontWeight.Bold
                    ),
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.weight(1f)
                )

                // 5-dot phase timeline indicator
                Row(
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    (0..4).forEach { i ->
                        val isActive = i <= activePhaseIndex
                        // Only the current phase dot is 14 dp wide. Earlier dots are filled but 7
                        // dp wide, and later dots use the faded outline colour.
                        Box(
                            modifier = Modifier
                                .size(
                                    width = if (i == activePhaseIndex) 14.dp else 7.dp,
                                    height = 7.dp
                                )
                                .clip(RoundedCornerShape(4.dp))
                                .background(
                                    if (isActive) MaterialTheme.colorScheme.primary
                                    else MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
                                )
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(14.dp))

            // Canvas house with overlay
            Box(
                modifier = Modifier.size(width = 270.dp, height = 215.dp),
                contentAlignment = Alignment.Center
            ) {
                // Canvas Drawing House Structure
                Canvas(
                    modifier = Modifier.size(width = 260.dp, height = 210.dp)
                ) {
                    // These are pixel sizes. The helpers scale most geometry by fractions of them,
                    // but the foundation height, stroke widths, smoke rise and puff radii are raw
                    // pixels and do not scale with screen density.
                    val w = size.width
                    val h = size.height

                    // Order matters because each call paints over the previous ones. Openings land
                    // on the walls and the chimney sits behind the roof. The dashed outline comes
                    // last so it stays visible over the partly built house.
                    drawGround(w, h, animatedPct)
                    drawFoundation(w, h, animatedPct)
                    drawWallsAndStructure(w, h, animatedPct, statusColor)
                    drawRoofAndChimney(w, h, animatedPct, statusColor)
                    drawDoorsAndWindows(w, h, animatedPct, windowGlow)
                    // Smoke is gated here on the animated value. The lit windows inside
                    // drawDoorsAndWindows switch at the same 85% mark.
                    if (animatedPct >= 85f) {
                        drawChimneySmoke(w, h, smokePhase, animatedPct)
                    }
                    drawBlueprintOutline(w, h, animatedPct)
                }

                // Percentage badge in the bottom-right corner of the house area
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 6.dp, bottom = 12.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.94f))
                        .border(
                            width = 1.dp,
                            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f),
                            shape = RoundedCornerShape(14.dp)
                        )
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // String.format follows the device locale, so the decimal separator can be a
                    // comma. The value is the clamped animation, so an input of 180% settles on
                    // 150.0%, while 87.46 shows 87.5%.
                    Text(
                        text = String.format("%.1f", animatedPct) + "%",
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontWeight = FontWeight.ExtraBold,
                            letterSpacing = (-0.5).sp
                        ),
                        color = statusColor
                    )
                    Text(
                        text = stringResource(R.string.spent_so_far),
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontSize = 8.5.sp
                        ),
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }

            }

            Spacer(modifier = Modifier.height(12.dp))

            // Stats Bottom Section
            val showError = percentageSpent > 100
            // The stats row reads the raw values. totalSpent turns danger red only when over
            // budget, and the target amount always keeps the normal text colour.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.65f))
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Total Spent
                Column(horizontalAlignment = Alignment.Start) {
                    Text(
                        text = stringResource(R.string.total_spent),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Text(
                        text = CurrencyFormatter.format(totalSpent, currency, maskAmount = false),
                        style = MaterialTheme.typography.titleSmall.copy(
                            fontWeight = FontWeight.Bold
                        ),
                        color = if (showError) StatusDanger else MaterialTheme.colorScheme.onSurface
                    )
                }

                // Vertical Divider
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .height(28.dp)
                        .background(MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
                )

                // Target Budget
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        text = stringResource(R.string.target_budget),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Text(
                        text = CurrencyFormatter.format(targetBudget, currency, maskAmount = false),
                        style = MaterialTheme.typography.titleSmall.copy(
                            fontWeight = FontWeight.Bold
                        ),
                        color = MaterialTheme.colorScheme.onSurface
                    )
                }
            }
        }
    }
}

/**
 * Draws the same soil line, grass line and tufts at every percentage, as the base layer under the
 * house.
 */
private fun DrawScope.drawGround(w: Float, h: Float, pct: Float) {
    // The 0.92 ground fraction is repeated in every helper and must stay equal across them, or the
    // foundation, walls and door will float or sink.
    val groundY = h * 0.92f
    val grassColor = Color(0xFF2E7D32)
    val soilColor = Color(0xFF5D4037)

    // The soil is 8 px below the grass line and drawn first, so the grass line sits on top of it.
    drawLine(
        color = soilColor.copy(alpha = 0.6f),
        start = Offset(0f, groundY + 8f),
        end = Offset(w, groundY + 8f),
        strokeWidth = 4f
    )
    drawLine(
        color = grassColor.copy(alpha = 0.75f),
        start = Offset(0f, groundY),
        end = Offset(w, groundY),
        strokeWidth = 3f
    )

    // Grass tufts along the ground line
    for (i in 0..12) {
        // There are 13 tufts spaced 7.8% of the width apart, from 4% to 97.6% of the width. Each
        // leans 3 px left and rises 6 px.
        val gx = w * (0.04f + i * 0.078f)
        drawLine(
            color = grassColor,
            start = Offset(gx, groundY),
            end = Offset(gx - 3f, groundY - 6f),
            strokeWidth = 1.8f
        )
    }
}

/**
 * Draws a concrete slab on the ground line that widens from the centre as the first 20% of the
 * budget is spent.
 */
private fun DrawScope.drawFoundation(w: Float, h: Float, pct: Float) {
    val groundY = h * 0.92f
    val fLeft = w * 0.16f
    val fRight = w * 0.84f
    val fWidth = fRight - fLeft
    val fHeight = 18f
    val fTop = groundY - fHeight

    // At 10%, progress is 0.5, and it reaches 1 at 20%. At 0% the helper returns without drawing
    // anything.
    val foundationProgress = (pct / 20.0f).coerceIn(0f, 1f)
    if (foundationProgress <= 0f) return

    // Slab grows outward from the center
    val currentFWidth = fWidth * foundationProgress
    // Centring example: on a 260-pixel canvas, fLeft is 41.6 and fWidth is 176.8. At progress 0.5
    // the slab is 88.4 wide and starts at 85.8.
    val currentFLeft = fLeft + (fWidth - currentFWidth) / 2f

    val fGradient = Brush.verticalGradient(
        colors = listOf(Color(0xFF94A3B8), Color(0xFF64748B)),
        startY = fTop,
        endY = groundY
    )

    drawRoundRect(
        brush = fGradient,
        topLeft = Offset(currentFLeft, fTop),
        size = Size(currentFWidth, fHeight),
        cornerRadius = CornerRadius(3f)
    )

    drawRoundRect(
        color = Color(0xFF475569),
        topLeft = Offset(currentFLeft, fTop),
        size = Size(currentFWidth, fHeight),
        cornerRadius = CornerRadius(3f),
        style = Stroke(width = 2f)
    )

    // Joints, only where the slab is already visible
    if (foundationProgress > 0.4f) {
        // The joints sit at fixed points, 20%, 40%, 60% and 80% across the full slab. They are not
        // scaled with the growing width.
        val rebarCount = 4
        for (i in 1..rebarCount) {
            val rx = fLeft + (i / (rebarCount + 1f)) * fWidth
            // A joint is drawn only if it falls inside the visible span. At progress 0.5 the span
            // covers 25%..75% of the slab, so only the 40% and 60% joints appear.
            if (rx >= currentFLeft && rx <= currentFLeft + currentFWidth) {
                drawLine(
                    color = Color(0xFF334155).copy(alpha = 0.5f),
                    start = Offset(rx, fTop + 2f),
                    end = Offset(rx, groundY - 2f),
                    strokeWidth = 1.5f
                )
            }
        }
    }
}

private fun DrawScope.drawWallsAndStructure(w: Float, h: Float, pct: Float, statusColor: Color) {
    // Walls begin at 15%, overlapping the end of the foundation window, so the two grow together
    // between 15% and 20%.
    if (pct < 15f) return

    val groundY = h * 0.92f
    val fHeight = 18f
    // Walls stand on top of the slab, so this 18 must match fHeight in drawFoundation.
    val wallBottom = groundY - fHeight

    val roofBaseY = h * 0.46f
    // On a 210-pixel-high canvas, wallBottom is 175.2 and the eaves are at 96.6, giving a full
    // wall height of 78.6.
    val fullWallHeight = wallBottom - roofBaseY
    val wallLeft = w * 0.20f
    val wallRight = w * 0.80f
    val wallWidth = wallRight - wallLeft

    // The wall window is 15..50%. At 32.5% progress is 0.5, so the wall rises upward from the slab
    // to half height.
    val wallProgress = ((pct - 15f) / 35f).coerceIn(0f, 1f)
    val currentWallHeight = fullWallHeight * wallProgress
    val currentWallTop = wallBottom - currentWallHeight

    val wallGradient = Brush.verticalGradient(
        colors = listOf(Color(0xFFE2E8F0), Color(0xFFCBD5E1)),
        startY = currentWallTop,
        endY = wallBottom
    )

    drawRect(
        brush = wallGradient,
        topLeft = Offset(wallLeft, currentWallTop),
        size = Size(wallWidth, currentWallHeight)
    )

    // Brick rows with staggered vertical joints, only on the built part
    val brickRowsTotal = 10
    // Truncation draws only completed courses. At progress 0.55 that is 5 of the 10 rows, each
    // line marking the top of a finished course.
    val visibleRows = (brickRowsTotal * wallProgress).toInt()
    val rowH = fullWallHeight / brickRowsTotal.toFloat()

    for (row in 0 until visibleRows) {
        val rowY = wallBottom - (row + 1) * rowH
        drawLine(
            color = Color(0xFF94A3B8).copy(alpha = 0.55f),
            start = Offset(wallLeft, rowY),
            end = Offset(wallRight, rowY),
            strokeWidth = 1.2f
        )
        val bricksPerRow = 6
        // Odd rows shift their joints by half a brick (one twelfth of the wall width) to give a
        // running bond.
        val staggerOffset = if (row % 2 == 0) 0f else wallWidth / bricksPerRow / 2f
        // Seven positions are tried per row. On odd rows the shift pushes the last one past
        // wallRight, and the range check drops it. Each joint runs down from the row line through
        // the course below it.
        for (col in 0..bricksPerRow) {
            val colX = wallLeft + staggerOffset + col * (wallWidth / bricksPerRow)
            if (colX in wallLeft..wallRight) {
                drawLine(
                    color = Color(0xFF94A3B8).copy(alpha = 0.45f),
                    start = Offset(colX, rowY),
                    end = Offset(colX, rowY + rowH),
                    strokeWidth = 1.2f
                )
            }
        }
    }

    // Pillars on both wall edges
    val pillarW = 10f
    // The gradient spans only the current wall height, so it stretches as the walls rise.
    val pillarGradient = Brush.verticalGradient(
        colors = listOf(Color(0xFF94A3B8), Color(0xFF64748B)),
        startY = currentWallTop,
        endY = wallBottom
    )
    drawRect(
        brush = pillarGradient,
        topLeft = Offset(wallLeft, currentWallTop),
        size = Size(pillarW, currentWallHeight)
    )
    drawRect(
        brush = pillarGradient,
        topLeft = Offset(wallRight - pillarW, currentWallTop),
        size = Size(pillarW, currentWallHeight)
    )

    // Dark edge lines are drawn last so they outline the pillars along the current wall height.
    drawLine(
        color = Color(0xFF475569),
        start = Offset(wallLeft, wallBottom),
        end = Offset(wallLeft, currentWallTop),
        strokeWidth = 2.5f
    )
    drawLine(
        color = Color(0xFF475569),
        start = Offset(wallRight, wallBottom),
        end = Offset(wallRight, currentWallTop),
        strokeWidth = 2.5f
    )
}

private fun DrawScope.drawRoofAndChimney(w: Float, h: Float, pct: Float, statusColor: Color) {
    // The roof begins at 45%, while the walls are still rising until 50%.
    if (pct < 45f) return

    val roofPeakX = w / 2f
    val roofPeakY = h * 0.12f
    val roofLeftX = w * 0.13f
    val roofRightX = w * 0.87f
    val roofBaseY = h * 0.46f

    // The roof window is 45..75%. At 60% progress is 0.5.
    val roofProgress = ((pct - 45f) / 30f).coerceIn(0f, 1f)

    // The chimney is drawn before the roof fill, so the roof covers the chimney's base and it
    // appears to rise out of the slope.
    if (pct >= 55f) {
        val chimneyLeft = w * 0.68f
        val chimneyRight = w * 0.77f
        val chimTopY = h * 0.06f
        // Chimney starts on the right roof slope, as high as it stands at the chimney's right edge
        val chimRoofBaseY = roofBaseY - (roofBaseY - roofPeakY) * roofProgress * (roofRightX - chimneyRight) / (roofRightX - roofPeakX)
        // The chimney window is 55..80%. At 67.5% the chimney shows half its height, growing
        // upward from its base.
        val chimProgress = ((pct - 55f) / 25f).coerceIn(0f, 1f)
        val chimHeightAbs = chimRoofBaseY - chimTopY
        val currentChimH = chimHeightAbs * chimProgress
        val currentChimTop = chimRoofBaseY - currentChimH

        val chimGradient = Brush.verticalGradient(
            colors = listOf(Color(0xFFB91C1C), Color(0xFF7F1D1D)),
            startY = currentChimTop,
            endY = chimRoofBaseY
        )
        drawRect(
            brush = chimGradient,
            topLeft = Offset(chimneyLeft, currentChimTop),
            size = Size(chimneyRight - chimneyLeft, currentChimH)
        )

        // The cap appears once chimney progress reaches 0.8, at 75%. It is 3 px wider on each side
        // and sits just above the current top.
        if (chimProgress >= 0.8f) {
            drawRoundRect(
                color = Color(0xFF475569),
                topLeft = Offset(chimneyLeft - 3f, currentChimTop - 4f),
                size = Size(chimneyRight - chimneyLeft + 6f, 6f),
                cornerRadius = CornerRadius(2f)
            )
        }
    }

    // Roof triangle whose peak rises with roofProgress
    val roofPath = Path().apply {
        moveTo(roofLeftX, roofBaseY)
        // The base corners stay fixed and only the peak rises. At progress 0.5 the peak is halfway
        // between the eaves and the full peak height.
        val currentPeakY = roofBaseY - (roofBaseY - roofPeakY) * roofProgress

        lineTo(roofPeakX, currentPeakY)
        lineTo(roofRightX, roofBaseY)
        close()
    }

    // The gradient spans the full roof height whatever the progress, so a partial roof shows only
    // the lower, darker part of the colours.
    val roofGradient = Brush.verticalGradient(
        colors = listOf(Color(0xFFEA580C), Color(0xFF9A3412)),
        startY = roofPeakY,
        endY = roofBaseY
    )
    drawPath(path = roofPath, brush = roofGradient)

    // Tile lines following the full roof outline
    if (roofProgress > 0.5f) {
        // Once progress passes 0.5 (above 60%), five tile lines are drawn at 1/6 to 5/6 of the
        // full roof height.
        val tilePaths = 5
        for (i in 1..tilePaths) {
            val tY = roofPeakY + (i / (tilePaths + 1f)) * (roofBaseY - roofPeakY)
            if (tY >= roofPeakY) {
                // spanRatio is the relative depth below the peak. For i = 3, tY is halfway down,
                // so the line starts halfway along each full slope.
                val spanRatio = (tY - roofPeakY) / (roofBaseY - roofPeakY)
                val lX = roofPeakX - (roofPeakX - roofLeftX) * spanRatio
                val rX = roofPeakX + (roofRightX - roofPeakX) * spanRatio
                drawLine(
                    color = Color.White.copy(alpha = 0.30f),
                    start = Offset(lX, tY),
                    end = Offset(rX, tY),
                    strokeWidth = 1.5f
                )
            }
        }
    }

    // The outline is stroked after the fill and tiles, so it covers the ends of the tile lines.
    drawPath(
        path = roofPath,
        color = Color(0xFF7C2D12),
        style = Stroke(width = 3.5f, cap = StrokeCap.Round, join = StrokeJoin.Round)
    )
}

private fun DrawScope.drawDoorsAndWindows(w: Float, h: Float, pct: Float, glowAlpha: Float) {
    if (pct < 70f) return

    // The openings window is 70..90%. At 80% progress is 0.5.
    val dwProgress = ((pct - 70f) / 20f).coerceIn(0f, 1f)
    val groundY = h * 0.92f
    val fHeight = 18f
    val wallBottom = groundY - fHeight

    val doorWidth = w * 0.18f
    // Only the height scales with progress, and the top is measured up from wallBottom, so the
    // centred door grows upward from the slab.
    val doorHeight = h * 0.24f * dwProgress
    val doorLeft = (w - doorWidth) / 2f
    val doorTop = wallBottom - doorHeight

    val doorGradient = Brush.verticalGradient(
        colors = listOf(Color(0xFF78350F), Color(0xFF451A03)),
        startY = doorTop,
        endY = wallBottom
    )
    drawRoundRect(
        brush = doorGradient,
        topLeft = Offset(doorLeft, doorTop),
        size = Size(doorWidth, doorHeight),
        cornerRadius = CornerRadius(4f)
    )
    drawRoundRect(
        color = Color(0xFF271005),
        topLeft = Offset(doorLeft, doorTop),
        size = Size(doorWidth, doorHeight),
        cornerRadius = CornerRadius(4f),
        style = Stroke(width = 2f)
    )

    // Door knob
    if (dwProgress > 0.7f) {
        drawCircle(
            color = Color(0xFFFBBF24),
            radius = 2.5f,
            center = Offset(doorLeft + doorWidth * 0.8f, doorTop + doorHeight * 0.55f)
        )
    }

    // The top-left corners are fixed, so the square windows grow toward the lower right. At full
    // progress each is 15% of the canvas width.
    val winSize = w * 0.15f * dwProgress
    val winTop = h * 0.53f
    val winLeft1 = w * 0.25f
    val winLeft2 = w * 0.60f

    // Windows glow with the pulsing alpha once lit
    val lightOn = pct >= 85f
    // Above 85% the windows take the pulsing glow alpha (0.55..0.95). Below that they are a fixed,
    // unlit blue at 0.75 alpha.
    val windowLitColor = Color(0xFFFEF08A)
    val windowUnlitColor = Color(0xFF60A5FA)
    val currentWindowColor = if (lightOn) {
        windowLitColor.copy(alpha = glowAlpha)
    } else {
        windowUnlitColor.copy(alpha = 0.75f)
    }
    val windowStroke = Color(0xFF334155)

    listOf(winLeft1, winLeft2).forEach { lx ->
        drawRoundRect(
            color = currentWindowColor,
            topLeft = Offset(lx, winTop),
            size = Size(winSize, winSize),
            cornerRadius = CornerRadius(3f)
        )
        drawRoundRect(
            color = windowStroke,
            topLeft = Offset(lx, winTop),
            size = Size(winSize, winSize),
            cornerRadius = CornerRadius(3f),
            style = Stroke(width = 2f)
        )

        // The cross bars show above progress 0.6 (above 82%) and split each window into four
        // panes.
        if (dwProgress > 0.6f) {
            drawLine(
                color = windowStroke,
                start = Offset(lx + winSize / 2f, winTop),
                end = Offset(lx + winSize / 2f, winTop + winSize),
                strokeWidth = 1.5f
            )
            drawLine(
                color = windowStroke,
                start = Offset(lx, winTop + winSize / 2f),
                end = Offset(lx + winSize, winTop + winSize / 2f),
                strokeWidth = 1.5f
            )
        }
    }

    // Round attic window
    if (dwProgress > 0.8f) {
        // The attic window appears above progress 0.8 (above 86%). It is centred at 32% of the
        // height, inside the roof, and is drawn after it.
        val circleWinCenter = Offset(w / 2f, h * 0.32f)
        val circleWinRadius = w * 0.05f
        drawCircle(color = currentWindowColor, radius = circleWinRadius, center = circleWinCenter)
        drawCircle(color = windowStroke, radius = circleWinRadius, center = circleWinCenter, style = Stroke(width = 2f))
        drawLine(
            color = windowStroke,
            start = Offset(circleWinCenter.x - circleWinRadius, circleWinCenter.y),
            end = Offset(circleWinCenter.x + circleWinRadius, circleWinCenter.y),
            strokeWidth = 1.2f
        )
        drawLine(
            color = windowStroke,
            start = Offset(circleWinCenter.x, circleWinCenter.y - circleWinRadius),
            end = Offset(circleWinCenter.x, circleWinCenter.y + circleWinRadius),
            strokeWidth = 1.2f
        )
    }
}

/**
 * Animates three smoke puffs above the chimney, driven only by the looping phase.
 */
private fun DrawScope.drawChimneySmoke(w: Float, h: Float, smokePhase: Float, pct: Float) {
    val chimneyLeftX = w * 0.725f
    val chimneyTopY = h * 0.05f
    val maxSmokeHeight = 26f
    val smokeColor = Color(0xFFCBD5E1)

    // Three staggered puffs rising, drifting sideways and fading out
    for (i in 0..2) {
        // The puffs are offset a third of a cycle apart and wrap with modulo. At smokePhase 0.8
        // their phases are 0.8, 0.13 and 0.46.
        val offsetPhase = (smokePhase + i * 0.33f) % 1f
        // Each puff rises up to 26 px above the chimney top over one cycle.
        val currentY = chimneyTopY - maxSmokeHeight * offsetPhase
        // A full sine period per cycle sways each puff up to 6 px to either side, returning to
        // centre when it wraps.
        val horizontalDrift = sin((offsetPhase * 2 * Math.PI).toFloat()) * 6f
        val currentX = chimneyLeftX + horizontalDrift
        // The radius grows from 3.5 to 8.5 while the opacity falls from 0.6 to 0. A puff is
        // invisible at the moment it wraps, which hides its jump back to the chimney.
        val puffRadius = 3.5f + offsetPhase * 5f
        val puffOpacity = (1f - offsetPhase) * 0.6f

        drawCircle(
            color = smokeColor.copy(alpha = puffOpacity),
            radius = puffRadius,
            center = Offset(currentX, currentY)
        )
    }
}

private fun DrawScope.drawBlueprintOutline(w: Float, h: Float, pct: Float) {
    // The outline stays until 98%, after every part of the house has finished growing at 90%.
    if (pct >= 98f) return

    val roofPeakX = w / 2f
    val roofPeakY = h * 0.12f
    val roofLeftX = w * 0.13f
    val roofRightX = w * 0.87f
    val roofBaseY = h * 0.46f

    val wallLeftX = w * 0.20f
    val wallRightX = w * 0.80f
    // This matches wallBottom in the other helpers, so the outline's base sits on the slab.
    val foundationY = h * 0.92f - 18f

    val blueprintColor = Color(0xFF0284C7).copy(alpha = 0.28f)
    // The dash pattern is 6 px on and 6 px off.
    val dashEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 6f))

    // Dashed silhouette of the finished house
    val blueprintPath = Path().apply {
        // The path follows the left wall up, out to the eave overhang, over the peak, back in and
        // down the right wall, giving the finished silhouette.
        moveTo(wallLeftX, foundationY)
        lineTo(wallLeftX, roofBaseY)
        lineTo(roofLeftX, roofBaseY)
        lineTo(roofPeakX, roofPeakY)
        lineTo(roofRightX, roofBaseY)
        lineTo(wallRightX, roofBaseY)
        lineTo(wallRightX, foundationY)
        close()
    }

    drawPath(
        path = blueprintPath,
        color = blueprintColor,
        style = Stroke(width = 1.5f, pathEffect = dashEffect)
    )
}
