/*
 * Renders two Compose splash screens built around a hat drawing. The bitmap helpers paint
 * snowflake, spark and streak sprites once on an Android canvas, and SplashScreen caches them with
 * remember and stamps them once per particle. drawHat draws the hat's orange body and its image
 * from a HatState, which rememberHatPhysics animates with springs. In SplashScreen a frame-loop
 * coroutine advances the sheet front, spawns and moves particles, and writes mutable state that
 * the mask and the particle Canvas read while drawing; when the loop ends it unlocks the hat,
 * shows the version text and then calls onStart. FastSplash instead fills three bars as readiness
 * checks pass within a time budget.
 */
package app.glass

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt
import java.util.Random
import android.graphics.Canvas as AndroidCanvas
import android.graphics.Path as AndroidPath

val SplashOrange = Color(0xFFF16C1A)

/** Мягкое косинусное ускорение для движения шторки. */
private fun cosineEase(value: Float): Float {
    // Maps 0..1 onto 0..1 with zero slope at both ends: 0 gives 0, 0.5 gives 0.5 and 1 gives 1, so
    // the sheet starts and stops gently.
    return (0.5 - cos(value * Math.PI) / 2).toFloat()
}

/** Один кадр: время кадра в наносекундах. */
private suspend fun awaitFrameNanos(): Long = withFrameNanos { it }

/** Снежинка на мягком круглом свечении; large рисует крупный вариант с внутренними веточками. */
fun snowflakeBitmap(
    colors: IntArray = intArrayOf(956301311, 278713599, 16777215),
    color: Int = -1,
    glowColor: Int? = null,
    coreColor: Int? = null,
    large: Boolean = true,
    highlightColor: Int? = null,
    shadowColor: Int? = null
): ImageBitmap {
    // Large sprites are 128 px square and small ones 72 px; every radius and arm length below is a
    // fraction of this side, so the look is the same at either size.
    val side = if (large) 128 else 72
    val bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
    val canvas = AndroidCanvas(bitmap)
    val sideF = side.toFloat()
    val center = sideF / 2.0f
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    // The glow fills 42% of the side, 53.76 px on a 128 px sprite, and the gradient has stops at
    // 0, 0.38 and 1, so colors must hold exactly three entries.
    val glowRadius = sideF * 0.42f
    paint.shader = RadialGradient(center, center, glowRadius, colors, floatArrayOf(0.0f, 0.38f, 1.0f), Shader.TileMode.CLAMP)
    canvas.drawCircle(center, center, glowRadius, paint)
    // 0.39 × 128 gives arms of 49.92 px on the large sprite, and 0.34 × 72 gives 24.48 px on the
    // small one.
    val armLength = sideF * (if (large) 0.39f else 0.34f)
    // Layers are painted back to front: an offset blurred shadow, a widened glow, the main flake,
    // a thin highlight shifted up and left, then the core dot. Each optional layer is drawn only
    // when its color is given.
    if (shadowColor != null) {
        // The shadow is shifted 1.5 px right and 2.2 px down and blurred by 2 px, with strokes 4%
        // wider than the main flake.
        drawSnowflake(large, center, center, canvas, armLength, side, shadowColor, widthScale = 1.04f, offsetX = 1.5f, offsetY = 2.2f, blur = 2.0f)
    }
    if (glowColor != null) {
        // extraWidth 3 fattens every stroke, for example large arms go from 3.4 to 6.4 px, so this
        // copy shows as a rim around the main flake drawn over it.
        drawSnowflake(large, center, center, canvas, armLength, side, glowColor, extraWidth = 3.0f)
    }
    drawSnowflake(large, center, center, canvas, armLength, side, color)
    if (highlightColor != null) {
        // At 0.44 width and shifted 0.7 px up and left, this copy stays inside the main strokes
        // and reads as a bevel highlight.
        drawSnowflake(large, center, center, canvas, armLength, side, highlightColor, widthScale = 0.44f, offsetX = -0.7f, offsetY = -0.7f)
    }
    if (coreColor != null) {
        val corePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        corePaint.color = coreColor
        // The core radius is 0.036 × 128 ≈ 4.6 px on the large sprite and 0.042 × 72 ≈ 3.0 px on
        // the small one.
        canvas.drawCircle(center, center, sideF * (if (large) 0.036f else 0.042f), corePaint)
    }
    return bitmap.asImageBitmap()
}

/** Шесть лучей с веточками; у крупной снежинки ещё шестиугольник в центре. */
fun drawSnowflake(
    large: Boolean,
    centerX: Float,
    centerY: Float,
    canvas: AndroidCanvas,
    armLength: Float,
    side: Int,
    color: Int,
    widthScale: Float = 1.0f,
    extraWidth: Float = 0.0f,
    offsetX: Float = 0.0f,
    offsetY: Float = 0.0f,
    blur: Float = 0.0f
) {
    // Stroke widths are in bitmap pixels. widthScale multiplies the base width and extraWidth is
    // added on top, with branches getting 85% of the extra, so a glow pass with extraWidth 3 gives
    // 6.4 px arms and 5.05 px branches on a large flake.
    val armWidth = (if (large) 3.4f else 3.2f) * widthScale + extraWidth
    val branchWidth = (if (large) 2.5f else 2.4f) * widthScale + 0.85f * extraWidth
    // One paint is reused for every stroke, so its width is set again before each kind of line.
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.color = color
    paint.strokeCap = Paint.Cap.ROUND
    paint.strokeJoin = Paint.Join.ROUND
    paint.style = Paint.Style.STROKE
    paint.strokeWidth = armWidth
    // The blur mask stays on the paint for everything drawn afterwards, including the hexagon and
    // the centre dot.
    if (blur > 0.0f) {
        paint.maskFilter = BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL)
    }
    // The offset moves the whole figure, which is how the shadow and highlight passes are
    // displaced from the main one.
    val x = centerX + offsetX
    val y = centerY + offsetY
    for (arm in 0 until 6) {
        // Arms are 60° apart (π/3 radians), starting along the positive x axis.
        val angle = arm * Math.PI / 3.0
        val cosA = cos(angle).toFloat()
        val sinA = sin(angle).toFloat()
        // The width is reset here because the branch strokes at the end of the previous arm left
        // the paint at branch width.
        paint.strokeWidth = armWidth
        val dx = cosA * armLength
        val dy = sinA * armLength
        canvas.drawLine(x, y, x + dx, y + dy, paint)
        // Outer branches start at 65% of the arm's length and are 30% of it long; with a 49.92 px
        // arm they begin 32.4 px from the centre and are 15 px long.
        val branchX = dx * 0.65f + x
        val branchY = 0.65f * dy + y
        val branchLength = armLength * 0.3f
        paint.strokeWidth = branchWidth
        val sides = intArrayOf(-1, 1)
        for (s in 0 until 2) {
            // The two branches sit ±0.66 rad, about 38°, either side of the arm's direction,
            // forming a V that opens outward.
            val branchAngle = sides[s] * 0.66 + angle
            canvas.drawLine(branchX, branchY, cos(branchAngle).toFloat() * branchLength + branchX, branchY + sin(branchAngle).toFloat() * branchLength, paint)
        }
        // Only large flakes get a second, shorter pair of branches at 37% of the arm, angled ±0.7
        // rad, 22% of the arm long and 20% thinner.
        if (large) {
            val innerX = x + dx * 0.37f
            val innerY = y + dy * 0.37f
            val innerLength = armLength * 0.22f
            paint.strokeWidth = 0.8f * branchWidth
            val innerSides = intArrayOf(-1, 1)
            for (s in 0 until 2) {
                val branchAngle = innerSides[s] * 0.7 + angle
                canvas.drawLine(innerX, innerY, cos(branchAngle).toFloat() * innerLength + innerX, innerY + sin(branchAngle).toFloat() * innerLength, paint)
            }
        }
    }
    if (large) {
        // The hexagon's corners lie on the arm directions at 23% of the arm length, about 11.5 px
        // for a 49.92 px arm, so they join the inner arm segments into a ring.
        val hexRadius = 0.23f * armLength
        val hexagon = AndroidPath()
        for (corner in 0 until 6) {
            val angle = corner * Math.PI / 3.0
            val px = cos(angle).toFloat() * hexRadius + x
            val py = sin(angle).toFloat() * hexRadius + y
            if (corner == 0) {
                hexagon.moveTo(px, py)
            } else {
                hexagon.lineTo(px, py)
            }
        }
        hexagon.close()
        paint.strokeWidth = branchWidth * 0.84f
        canvas.drawPath(hexagon, paint)
    }
    // The centre dot is filled, so the style switch must come after all strokes. Its radius is
    // side × 0.046 × widthScale plus 0.45 × extraWidth, for example 5.89 px on a plain 128 px
    // flake.
    paint.style = Paint.Style.FILL
    canvas.drawCircle(x, y, side * (if (large) 0.046f else 0.065f) * widthScale + 0.45f * extraWidth, paint)
}

/** Маленькая круглая искра 48×48 с необязательным смещённым ореолом и бликом. */
fun sparkBitmap(
    colors: IntArray = intArrayOf(-1, -1996488705, 16777215),
    glowColor: Int? = null,
    coreColor: Int? = null
): ImageBitmap {
    // Sparks are always 48 px square, whatever size they are drawn at; the caller scales them.
    val bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)
    val canvas = AndroidCanvas(bitmap)
    val center = 48 / 2.0f
    // The optional halo is drawn first so it sits beneath the spark. It is offset 1.4 px right and
    // 2 px down with a radius of 18.72 px, and it fades from glowColor at 18% of its radius to
    // zero alpha.
    if (glowColor != null) {
        val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val glowX = 1.4f + center
        val glowY = center + 2.0f
        val glowRadius = center * 0.78f
        glowPaint.shader = RadialGradient(glowX, glowY, glowRadius, intArrayOf(glowColor, 0), floatArrayOf(0.18f, 1.0f), Shader.TileMode.CLAMP)
        canvas.drawCircle(glowX, glowY, glowRadius, glowPaint)
    }
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    // The spark body has a radius of 20.16 px (84% of 24), which leaves a margin inside the bitmap
    // bounds; colors needs three entries for the three stops.
    val radius = center * 0.84f
    paint.shader = RadialGradient(center, center, radius, colors, floatArrayOf(0.0f, 0.38f, 1.0f), Shader.TileMode.CLAMP)
    canvas.drawCircle(center, center, radius, paint)
    if (coreColor != null) {
        val corePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        corePaint.color = coreColor
        // The core sits 0.6 px up and left of centre with a radius of 5.28 px, off-centre like a
        // specular spot.
        val coreCenter = center - 0.6f
        canvas.drawCircle(coreCenter, coreCenter, center * 0.22f, corePaint)
    }
    return bitmap.asImageBitmap()
}

/** Короткий штрих 64×14 с градиентом от прозрачного к цвету. */
fun streakBitmap(middleColor: Int, endColor: Int): ImageBitmap {
    // A 64 × 14 px strip; the caller rotates and stretches it along the sheet direction.
    val bitmap = Bitmap.createBitmap(64, 14, Bitmap.Config.ARGB_8888)
    val canvas = AndroidCanvas(bitmap)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.strokeCap = Paint.Cap.ROUND
    paint.strokeWidth = 6.5f
    val midY = 14 / 2.0f
    val width = 64f
    // The gradient runs from x 4 to x 60 and passes through middleColor at 56%, ending at endColor
    // on the right.
    paint.shader = LinearGradient(4.0f, midY, width - 4.0f, midY, intArrayOf(16777215, middleColor, endColor), floatArrayOf(0.0f, 0.56f, 1.0f), Shader.TileMode.CLAMP)
    // A 6.5 px round cap adds 3.25 px at each end, so the drawn line spans about x 1.75 to 62.25
    // and fits the 64 px width; the 6.5 px thickness fits the 14 px height.
    canvas.drawLine(5.0f, midY, width - 5.0f, midY, paint)
    return bitmap.asImageBitmap()
}

/**
 * Рисует шляпу в координатах исходного рисунка высотой 1158.
 * drawBody — оранжевая подложка с мягкой тенью внутри контура, drawImage — сама картинка шляпы.
 */
fun DrawScope.drawHat(
    bodyPath: Path,
    hatImage: ImageBitmap?,
    hat: HatState = HatState(),
    drawBody: Boolean = true,
    drawImage: Boolean = true
) {
    // All body geometry uses a design space 1158 units high, and unit converts it to pixels; for
    // example, a 96 px tall canvas gives unit ≈ 0.0829.
    val unit = size.height / 1158.0f
    if (drawBody) {
        // Scaling once around the origin lets bodyPath and the shadow use design coordinates
        // directly.
        scale(unit, unit, Offset.Zero) {
            drawPath(
                bodyPath,
                Brush.linearGradient(listOf(Color(0xFFF77F2E), Color(0xFFE05A12)), start = Offset.Zero, end = Offset(0.0f, 1158.0f))
            )
            // The inner shadow is drawn only when an image exists, and clipPath keeps it inside
            // the body outline.
            if (hatImage != null) {
                clipPath(bodyPath) {
                    // The shadow is a 165-unit circle stretched into an ellipse about (505, 298).
                    // At hat.shadow 1 the spread is 1, giving semi-axes of 247.5 by 102.3 units,
                    // tilted by 12° plus 35% of the hat's tilt, with a centre alpha of 0.48 ×
                    // shadow.
                    val pivot = Offset(505.0f, 298.0f)
                    val spread = hat.shadow * 0.15f + 0.85f
                    val angle = hat.tilt * 0.35f + 12.0f
                    rotate(angle, pivot) {
                        scale(1.5f * spread, spread * 0.62f, pivot) {
                            drawCircle(
                                Brush.radialGradient(
                                    listOf(
                                        Color.Black.copy(alpha = hat.shadow * 0.48f),
                                        Color.Black.copy(alpha = hat.shadow * 0.2f),
                                        Color.Transparent
                                    ),
                                    center = pivot,
                                    radius = 165.0f
                                ),
                                radius = 165.0f,
                                center = pivot
                            )
                        }
                    }
                }
            }
        }
    }
    if (drawImage && hatImage != null) {
        // The image rectangle is computed in pixels, outside the scaled block, and rounded for
        // drawImage. With unit ≈ 0.0829 (96 px high), imageWidth ≈ 69.42 and imageHeight ≈ 69.27,
        // which gives left 21, top −4, width 63 and height 44.
        val imageWidth = 837.33f * unit
        val imageHeight = 835.58f * unit
        val left = round(57.18f * unit + 0.2389f * imageWidth).toInt()
        val top = round(unit * 164.05f - 0.2507f * imageHeight).toInt()
        // coerceAtLeast(1) keeps the destination size at least one pixel when the canvas is tiny.
        val width = round(imageWidth * 0.9017f).toInt().coerceAtLeast(1)
        val height = round(imageHeight * 0.6374f).toInt().coerceAtLeast(1)
        // A hat at alpha 0.001 or below is skipped entirely, along with its transforms.
        if (!(hat.alpha <= 0.001f)) {
            val heightF = height.toFloat()
            // Tilt and squash pivot about a point a third of the way across and 70% down the
            // image, so the hat rocks and flattens around its lower part.
            val pivot = Offset(left + width * 0.33f, top + 0.7f * heightF)
            // drop is a fraction of the image height; for example, −0.34 × 44 ≈ −15 px lifts the
            // hat above its resting place.
            val dropPx = hat.drop * heightF
            // The translation is outermost, so the drop moves the already rotated and scaled image
            // without shifting the pivot relative to it.
            translate(0.0f, dropPx) {
                rotate(hat.tilt, pivot) {
                    scale(hat.scaleX, hat.scaleY, pivot) {
                        drawImage(
                            hatImage,
                            dstOffset = IntOffset(left, top),
                            dstSize = IntSize(width, height),
                            alpha = hat.alpha,
                            filterQuality = FilterQuality.High
                        )
                    }
                }
            }
        }
    }
}

/**
 * Splash-экран: шторка проявляет шляпу, за фронтом шторки разлетаются снежинки,
 * затем шляпа опускается на место и внизу появляется версия.
 */
@Composable
fun SplashScreen(
    versionName: String,
    versionCode: String,
    modifier: Modifier = Modifier,
    skipIntro: Boolean = false,
    onStart: () -> Unit = {}
) {
    // sheetAngle sets the sweep direction 78° from straight up, giving dirX ≈ 0.978 and dirY ≈
    // −0.208, so the front moves right and slightly upward on screen.
    val colors = glassColors()
    val sheetAngle = Math.toRadians(78.0)
    val dirX = sin(sheetAngle).toFloat()
    val dirY = (-cos(sheetAngle)).toFloat()
    // travel is the 152 × 148 dp box projected onto that direction, 152·sin + 148·cos ≈ 179.45 dp,
    // so sheet positions 0 and 1 touch opposite corners of the box.
    val travel = (abs(152.0f * sin(sheetAngle)) + abs(148.0f * cos(sheetAngle))).toFloat()
    // Sheet positions use that 0..1 scale. 2.0 lies well past the far corner, so a skipped intro
    // shows everything, and −0.2 lies before the near corner, so everything starts hidden.
    var sheetPos by remember { mutableFloatStateOf(if (skipIntro) 2.0f else -0.2f) }
    // With skipIntro these flags start true, which puts the screen straight into its final state;
    // the effect below then returns at once, so onStart is not called from it.
    var introUnlocked by remember { mutableStateOf(skipIntro) }
    var brightSettled by remember { mutableStateOf(skipIntro) }
    var textVisible by remember { mutableStateOf(skipIntro) }
    var particleTime by remember { mutableFloatStateOf(0.0f) }
    // A plain list, not a state list: the frame loop mutates it in place, and the particle Canvas
    // redraws because it reads particleTime, which changes every frame.
    val particles = remember { ArrayList<Particle>() }
    LaunchedEffect(skipIntro) {
        if (skipIntro) return@LaunchedEffect
        // Положение точки вдоль направления шторки, 0..1 по диагонали области 152×148.
        fun progressAt(x: Float, y: Float): Float {
            // The box centre (76, 74) maps to 0.5. Corner (0, 148) projects to −89.7 dp, and
            // dividing by 179.45 and adding 0.5 gives 0.
            return ((x - 76.0f) * dirX + (y - 74.0f) * dirY) / travel + 0.5f
        }
        // Spawn points form a triangular lattice: points 6√3 ≈ 10.39 dp apart within a row, rows 9
        // dp apart, and alternate rows shifted by half a step.
        val xStep = (sqrt(3.0) * 6.0f).toFloat()
        val gaps = ArrayList<DotPoint>()
        val rowStep = 9.0f
        var row = -1
        var rowY = -6.0f
        while (rowY < 154.0f) {
            // Rows span x from −150 to about 162 and y from −6 to 147 in box coordinates, reaching
            // past the box on both sides. Because row starts at −1, the first row is a shifted
            // one.
            var xExact = (if ((row and 1) != 0) xStep / 2 else 0.0f) - 150.0f
            while (xExact < 152.0f + xStep) {
                gaps.add(DotPoint(xExact, rowY, progressAt(xExact, rowY)))
                xExact += xStep
            }
            row++
            rowY += rowStep
        }
        // Sorting by progress lets the loop consume points with a single advancing index as the
        // front passes them.
        if (gaps.size > 1) {
            gaps.sortWith(compareBy { it.progress })
        }
        val random = Random()
        // −1 marks that no frame has been seen yet, so the first frame has a delta of zero.
        var lastFrame = -1L
        var index = 0
        var time = 0.0f
        while (isActive) {
            val frameTime = awaitFrameNanos()
            if (lastFrame < 0L) {
                lastFrame = frameTime
            }
            // The delta is capped at 33 ms so a stalled frame does not make the sheet jump or the
            // particles leap; intro time is the sum of these capped deltas, not wall time.
            val frameMs = min(33.0f, (frameTime - lastFrame) / 1E06f)
            time += frameMs
            // Setting brightSettled at 1512 ms makes hatActive true, which starts the hat
            // animation while the sheet is still moving.
            if (!brightSettled && time >= 1512.0f) {
                brightSettled = true
            }
            val timeSeconds = frameMs / 1000.0f
            // The front goes from −1.05 at 0 ms through 0.25 at 1050 ms to 1.55 at 2100 ms, and
            // the mask edge trails it by 0.32, so the sheet starts and ends fully outside the box.
            val sheetFront = cosineEase(min(1.0f, time / 2100.0f)) * 2.6f + -1.05f
            sheetPos = sheetFront - 0.32f
            // flashBoost ramps spawning from 25% of its rate at the start to full strength at 300
            // ms.
            val flashBoost = min(1.0f, time / 400.0f + 0.25f)
            // Точки, через которые прошёл фронт шторки, порождают снежинки.
            while (index < gaps.size && gaps[index].progress <= sheetFront + 0.03f) {
                val gap = gaps[index]
                index++
                if (random.nextFloat() < (if (gap.x < 0.0f) 0.32f else 0.55f) * flashBoost && particles.size < 260) {
                    // Speed is 48 to 168 dp per second along the sweep, with a vertical jitter of
                    // ±17 dp/s and a constant 8 dp/s upward bias.
                    val distance = random.nextFloat() * 120.0f + 48.0f
                    // Each particle gets a random birth moment inside the current frame. Its start
                    // is advanced by that much motion and its birth time is set back to match, so
                    // particles from one frame do not move in lockstep.
                    val spawnTime = random.nextFloat() * frameMs
                    val moveX = dirX * distance
                    val moveY = dirY * distance + (random.nextFloat() - 0.5f) * 34.0f - 8.0f
                    // Lattice coordinates plus (150, 36) give the position in the 452 × 220 dp
                    // particle canvas, which is centred on the 152 × 148 dp box. The remaining
                    // arguments, in order, are random values of 3.3 to 6.3 and 0 to 1.05, the two
                    // velocity components, ±2.5, the backdated birth time, 380 to 800, and a 28%
                    // flag.
                    particles.add(
                        Particle(
                            gap.x + 150.0f + moveX * spawnTime / 1000.0f,
                            gap.y + 36.0f + moveY * spawnTime / 1000.0f,
                            (random.nextFloat() * 0.5f + 0.55f) * 6.0f,
                            random.nextFloat() * 1.05f,
                            moveX,
                            moveY,
                            (random.nextFloat() - 0.5f) * 5.0f,
                            time - spawnTime,
                            random.nextFloat() * 420.0f + 380.0f,
                            random.nextFloat() < 0.28f
                        )
                    )
                }
            }
            // Отжившие частицы заменяются последней, чтобы не сдвигать список.
            var particleIndex = particles.size - 1
            // Iterating from the end makes swap-removal sound: the element moved into a freed slot
            // comes from a higher index that was already updated this frame, so nothing is skipped
            // or updated twice.
            while (particleIndex >= 0) {
                val particle = particles[particleIndex]
                // A particle dies once its age reaches its lifetime; for example, one born at 500
                // ms with 400 ms of life is removed at 900 ms.
                if ((time - particle.bornAt) / particle.lifeMs >= 1.0f) {
                    particles[particleIndex] = particles[particles.size - 1]
                    particles.removeAt(particles.size - 1)
                    particleIndex--
                    continue
                }
                // Velocities grow each frame, horizontal by 0.6 × dt and vertical by 0.2 × dt with
                // dt in seconds, so particles speed up; at 16 ms frames, vx grows by about 1% per
                // frame.
                particle.vx = particle.vx * (0.6f * timeSeconds + 1.0f)
                particle.vy = particle.vy * (1.0f + 0.2f * timeSeconds)
                // The curl is a vertical sway of up to 18 dp/s. It is added only to this frame's
                // movement, not stored in vy, and the bornAt term gives each particle its own
                // phase.
                val curl = sin(0.0075f * time + particle.bornAt * 0.021f) * 18.0f
                particle.x = particle.x + particle.vx * timeSeconds
                particle.y = particle.y + (particle.vy + curl) * timeSeconds
                particle.rotation = particle.rotation + particle.spin * timeSeconds
                particleIndex--
            }
            // Writing particleTime is what makes the particle Canvas redraw for this frame.
            particleTime = time
            lastFrame = frameTime
            // The loop ends once the sweep is complete, all points are consumed and all particles
            // have died, or unconditionally after 3200 ms of intro time.
            if (time >= 2100.0f && index >= gaps.size && particles.isEmpty() || time > 3200.0f) break
        }
        // Unlocking removes the mask and the particle layer and shows the version text; onStart
        // follows 1050 ms later, which gives the text animations time to run.
        particles.clear()
        introUnlocked = true
        textVisible = true
        delay(1050L)
        onStart()
    }
    Box(modifier = modifier.fillMaxSize().glassBackground()) {
        val shadowPath = remember {
            // The body outline, in the same 1158-unit design space that drawHat scales, parsed
            // once and kept across recompositions.
            PathParser().parsePathString("M260.72,556.29L57.18,964.69A24.002,24.002 0 0 0 77.27,999.19L365.55,999.63A23.386,23.386 0 0 0 388.7,984.34A429.292,429.292 0 0 0 305.71,549.73A23.84,23.84 0 0 0 260.72,556.29ZM455.1,172.35A542.329,542.329 0 0 0 417.97,696.5L560.8,982.6A26.963,26.963 0 0 0 594.43,999.19L878.35,998.32A25.277,25.277 0 0 0 894.51,967.31L491.35,164.05A22.988,22.988 0 0 0 455.1,172.35Z").toPath()
        }
        val context = LocalContext.current
        // Decoded once and kept for as long as the screen stays in composition.
        val hatImage = remember {
            BitmapFactory.decodeResource(context.resources, R.drawable.splash_hat).asImageBitmap()
        }
        // The hat animation starts 1512 ms into the intro or when the intro unlocks, whichever
        // comes first. It never starts on a skipped intro, where rememberHatPhysics returns the
        // resting state.
        val hatActive = !skipIntro && (introUnlocked || brightSettled)
        val hatPhysics = rememberHatPhysics(hatActive, skipIntro, 0L, false)
        // The orange body is drawn inside this box, so the sheet mask reveals it. The hat image is
        // drawn by the second Canvas, outside the mask, and appears through its own alpha.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .size(152.dp, 148.dp)
                .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
                .drawWithContent {
                    // Offscreen compositing gives the DstIn rectangle its own layer, so it erases
                    // only this box's content and not the background behind it.
                    drawContent()
                    if (!introUnlocked) {
                        // Шторка: до фронта содержимое видно, после него — прозрачно.
                        val pxPerDp = density
                        val centerY = 148.0f * pxPerDp / 2.0f
                        val maskColors = listOf(Color.Black, Color.Transparent)
                        // The mask goes from opaque at sheetPos − 0.07 to clear at sheetPos +
                        // 0.07, a soft band of 0.14 × 179.45 ≈ 25 dp. DstIn multiplies the
                        // content's alpha by the brush's, so positions already swept stay visible
                        // and positions ahead of the band are erased.
                        val fadeStart = sheetPos - 0.07f
                        val centerX = 152.0f * pxPerDp / 2.0f
                        // edgePoint converts a sheet position to pixels on the line through the
                        // box centre along the sweep: 0.5 is the centre and one unit is travel dp,
                        // so position 0 lies 89.7 dp back from the centre.
                        fun edgePoint(position: Float): Offset {
                            val shift = (position - 0.5f) * travel * pxPerDp
                            return Offset(centerX + dirX * shift, centerY + shift * dirY)
                        }
                        drawRect(
                            brush = Brush.linearGradient(maskColors, edgePoint(fadeStart), edgePoint(sheetPos + 0.07f)),
                            blendMode = BlendMode.DstIn
                        )
                    }
                }
        ) {
            // Both hat canvases use the same 79.05 × 96 dp size and centre, so the body and the
            // image line up.
            Canvas(modifier = Modifier.align(Alignment.Center).size(79.05f.dp, 96.dp)) {
                drawHat(shadowPath, hatImage, hatPhysics, drawBody = true, drawImage = false)
            }
        }
        Canvas(modifier = Modifier.align(Alignment.Center).size(79.05f.dp, 96.dp)) {
            drawHat(shadowPath, hatImage, hatPhysics, drawBody = false, drawImage = true)
        }
        // The sprites and the particle Canvas exist only during the intro and leave composition
        // once it unlocks.
        if (!introUnlocked) {
            val isDark = colors.isDark
            // Each sprite is built once per theme and rebuilt only when isDark changes; each
            // particle's accent flag picks the normal or the accent sprite.
            val flake = remember(isDark) {
                if (isDark) {
                    snowflakeBitmap(intArrayOf(922746879, 245159167, 16777215), -1, coreColor = -1, large = true)
                } else {
                    snowflakeBitmap(intArrayOf(579583211, 146331896, 16777215), -12681258, coreColor = -1, large = true, highlightColor = -168297473, shadowColor = 975719546)
                }
            }
            val flakeAccent = remember(isDark) {
                if (isDark) {
                    snowflakeBitmap(intArrayOf(847956223, 208318187, 16777215), -4267009, coreColor = -1, large = true, highlightColor = -167772161)
                } else {
                    snowflakeBitmap(intArrayOf(678997736, 179754742, 16777215), -1, coreColor = -421991169, large = true, shadowColor = 1311988364)
                }
            }
            val spark = remember(isDark) {
                if (isDark) sparkBitmap(intArrayOf(-1, -1931940097, 16777215))
                else sparkBitmap(intArrayOf(-1, -1463624200, 12770808), glowColor = 1077568662)
            }
            val sparkAccent = remember(isDark) {
                if (isDark) {
                    sparkBitmap(intArrayOf(-4267009, 2055257850, 8437498), coreColor = -1)
                } else {
                    sparkBitmap(intArrayOf(-11825952, -2103654414, 10274802), 641031567, -285212673)
                }
            }
            val streak = remember(isDark) {
                if (isDark) streakBitmap(-1796934657, -218103809) else streakBitmap(-1384205077, -167772161)
            }
            val streakAccent = remember(isDark) {
                if (isDark) streakBitmap(-1801662209, -218103809) else streakBitmap(-1387952936, -261380370)
            }
            // The sweep direction in degrees, about −12° for dirX 0.978 and dirY −0.208, used to
            // align streaks with the motion.
            val streakAngle = remember(dirX, dirY) {
                Math.toDegrees(atan2(dirY.toDouble(), dirX.toDouble())).toFloat()
            }
            // requiredSize lets this 452 × 220 dp canvas extend past the parent's constraints,
            // centred so that lattice coordinates plus (150, 36) land in place. Particle positions
            // are in dp and are multiplied by density when drawn.
            Canvas(modifier = Modifier.align(Alignment.Center).requiredSize(452.dp, 220.dp)) {
                val time = particleTime
                val pxPerDp = density
                val count = particles.size
                for (i in 0 until count) {
                    val particle = particles[i]
                    // life is age over lifetime, clamped to 0..1. Alpha ramps in over the first
                    // 15%, then falls with 1 − life, peaking at 0.94 × 0.85 ≈ 0.80 at life 0.15;
                    // life 0.5 gives 0.47.
                    val life = ((time - particle.bornAt) / particle.lifeMs).coerceIn(0.0f, 1.0f)
                    val alpha = ((if (life < 0.15f) life / 0.15f else 1.0f) * (1.0f - life) * 0.94f).coerceIn(0.0f, 1.0f)
                    // Particles whose alpha is below 0.015 are skipped, which saves a drawImage
                    // call for each.
                    if (alpha < 0.015f) continue
                    // Particles shrink to 75% of their size by the end of their life.
                    val drawSize = particle.size * (1.0f - life * 0.25f) * pxPerDp
                    val x = particle.x * pxPerDp
                    val y = particle.y * pxPerDp
                    val flakeImage: ImageBitmap? = if (particle.accent) flakeAccent else flake
                    val sparkImage: ImageBitmap? = if (particle.accent) sparkAccent else spark
                    // Size picks the sprite: above 4.4 a rotated flake, above 3.1 an unrotated
                    // spark, otherwise a streak. A size-6 flake at birth on a density-2 screen has
                    // a drawSize of 12 and a side of 57 px, centred by subtracting 28.
                    if (particle.size > 4.4f && flakeImage != null) {
                        val side = (drawSize * 4.8f).toInt().coerceAtLeast(2)
                        val half = side shr 1
                        // Rotation is kept in radians and converted to degrees for rotate.
                        val degrees = particle.rotation * 57.29578f
                        rotate(degrees, Offset(x, y)) {
                            drawImage(
                                flakeImage,
                                dstOffset = IntOffset(x.roundToInt() - half, y.roundToInt() - half),
                                dstSize = IntSize(side, side),
                                alpha = alpha,
                                filterQuality = FilterQuality.High
                            )
                        }
                    } else if (particle.size > 3.1f && sparkImage != null) {
                        val side = (drawSize * 3.3f).toInt().coerceAtLeast(2)
                        val half = side shr 1
                        drawImage(
                            sparkImage,
                            dstOffset = IntOffset(x.roundToInt() - half, y.roundToInt() - half),
                            dstSize = IntSize(side, side),
                            alpha = alpha,
                            filterQuality = FilterQuality.Medium
                        )
                    } else {
                        val streakImage: ImageBitmap? = if (particle.accent) streakAccent else streak
                        if (streakImage != null) {
                            // Streaks are 2.55 × drawSize long and 0.72 × drawSize thick, at least
                            // 4 by 2 px, and rotated to the sweep angle about the particle's
                            // centre.
                            val length = (2.55f * drawSize).toInt().coerceAtLeast(4)
                            val thickness = (drawSize * 0.72f).toInt().coerceAtLeast(2)
                            rotate(streakAngle, Offset(x, y)) {
                                val left = x.roundToInt() - (length shr 1)
                                drawImage(
                                    streakImage,
                                    dstOffset = IntOffset(left, y.roundToInt() - (thickness shr 1)),
                                    dstSize = IntSize(length, thickness),
                                    alpha = alpha,
                                    filterQuality = FilterQuality.Low
                                )
                            }
                        }
                    }
                }
            }
        }
        // The accent line under the version grows from zero width over 520 ms as soon as
        // textVisible turns true.
        val versionFade by animateFloatAsState(
            if (textVisible) 1.0f else 0.0f,
            tween(520, easing = CubicBezierEasing(0.22f, 0.8f, 0.2f, 1.0f)),
            label = "verLine"
        )
        // tween(480, 460) means 480 ms long after a 460 ms delay, so the text fades in once the
        // line has mostly grown.
        val contentFade by animateFloatAsState(
            if (textVisible) 1.0f else 0.0f,
            tween(480, 460),
            label = "verText"
        )
        // After the same delay, the text rises 12 dp into place: translationY goes from 12 dp at 0
        // to nothing at 1.
        val versionOffsetExact by animateFloatAsState(
            if (textVisible) 1.0f else 0.0f,
            tween(560, 460, CubicBezierEasing(0.2f, 0.8f, 0.2f, 1.0f)),
            label = "verRise"
        )
        Column(
            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(bottom = 30.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .size(30.dp, 2.dp)
                    .graphicsLayer { scaleX = versionFade }
                    .background(colors.accent, RoundedCornerShape(2.dp))
            )
            Row(
                modifier = Modifier
                    .graphicsLayer {
                        // Even when fully faded in, the text stays at 78% opacity.
                        alpha = contentFade * 0.78f
                        translationY = (1.0f - versionOffsetExact) * 12.0f * density
                    }
                    .offset(1.dp, (-2).dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                GlassText("Ver", 12, FontWeight.Medium, colors.text, letterSpacing = 0.3.sp)
                Box(modifier = Modifier.width(5.dp))
                GlassText(versionName, 12, FontWeight.Normal, colors.text, letterSpacing = 0.3.sp)
                // With an empty versionCode, only the Ver part is shown, without the separator or
                // the Build label.
                if (versionCode.isNotEmpty()) {
                    // Non-breaking spaces around the middle dot keep the spacing around it exactly
                    // as written.
                    GlassText("\u00a0\u00a0\u00b7\u00a0\u00a0", 12, FontWeight.Normal, colors.text, letterSpacing = 0.0.sp)
                    GlassText("Build", 12, FontWeight.Medium, colors.text, letterSpacing = 0.3.sp)
                    Box(modifier = Modifier.width(5.dp))
                    GlassText(versionCode, 12, FontWeight.Normal, colors.text, letterSpacing = 0.3.sp)
                }
            }
        }
    }
}

/**
 * Физика появления шляпы: проявление, падение с отскоком и выравнивание наклона.
 * При fastForward сразу возвращается состояние покоя.
 */
@Composable
fun rememberHatPhysics(
    enabled: Boolean,
    fastForward: Boolean = false,
    startDelayMs: Long = 0L,
    offsetRight: Boolean = false
): HatState {
    // With fastForward, the resting state is returned at once and no animations are created.
    if (fastForward) return HatState()
    // hatSlide is passed first into HatState and also scales the shadow value; it rises from 0 to
    // 1 in 120 ms.
    val hatSlide = remember { Animatable(0.0f) }
    // The drop starts at −0.34 (−0.3 with offsetRight) and the spin at −13 (−12 with offsetRight);
    // both spring back to 0.
    val hatDrop = remember { Animatable(if (offsetRight) -0.3f else -0.34f) }
    val hatSpin = remember { Animatable(if (offsetRight) -12.0f else -13.0f) }
    // started keeps the animation from replaying if enabled turns false and then true again, since
    // the effect restarts whenever enabled changes.
    var started by remember { mutableStateOf(false) }
    LaunchedEffect(enabled) {
        if (!enabled || started) return@LaunchedEffect
        started = true
        if (startDelayMs > 0L) {
            delay(startDelayMs)
        }
        // Stiffer springs with offsetRight make the hat settle faster; the medium-bouncy damping
        // lets both values overshoot zero before they settle.
        val dropStiffness = if (offsetRight) 210.0f else 155.0f
        val spinStiffness = if (offsetRight) 185.0f else 140.0f
        // The three animations run concurrently as children of the effect, so they are cancelled
        // together if the composable leaves composition.
        launch {
            hatSlide.animateTo(1.0f, tween(120, easing = CubicBezierEasing(0.2f, 0.8f, 0.2f, 1.0f)))
        }
        launch {
            hatDrop.animateTo(0.0f, spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = dropStiffness))
        }
        launch {
            hatSpin.animateTo(0.0f, spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = spinStiffness))
        }
    }
    // Перелёт ниже нуля сплющивает шляпу, пока она выше — тень слабее.
    val squash = hatDrop.value.coerceAtLeast(0.0f)
    // drop is capped at 0.01, so an overshoot past rest shows as squash instead of moving the hat
    // lower. An overshoot to 0.05 gives a drop of 0.01, a squash of 0.05 and scale factors of
    // 1.0575 and 0.9275.
    val drop = hatDrop.value.coerceAtMost(0.01f)
    // The shadow value is hatSlide reduced by up to 78% while the hat is lifted: the starting drop
    // of −0.34 leaves 1 − 0.81 × 0.78 ≈ 0.37 of hatSlide, and at rest it equals hatSlide.
    val shadow = hatSlide.value * (1.0f - ((-hatDrop.value).coerceAtLeast(0.0f) / 0.42f).coerceIn(0.0f, 1.0f) * 0.78f)
    // Values are passed positionally: hatSlide, the capped drop, hatSpin, a widening factor and a
    // flattening factor from squash, and the shadow value.
    return HatState(hatSlide.value, drop, hatSpin.value, 1.15f * squash + 1.0f, 1.0f - squash * 1.45f, shadow)
}

/**
 * Быстрый экран подготовки: шляпа и три полоски готовности.
 * Каждая полоска ждёт своего условия, но не дольше общего лимита в 1400 мс от старта.
 */
@Composable
fun FastSplash(onFinished: () -> Unit) {
    val colors = glassColors()
    val dotsProgress = remember { Animatable(0.0f) }
    LaunchedEffect(Unit) {
        // requestedAt anchors both the 1400 ms readiness budget and the 850 ms minimum duration.
        val requestedAt = System.currentTimeMillis()
        val easing = CubicBezierEasing(0.3f, 0.7f, 0.2f, 1.0f)
        // The stages are checked in order; the first is always ready, and the other two poll
        // SyncManager.
        val readiness = listOf<() -> Boolean>(
            { true },
            { SyncManager.isReady() },
            { SyncManager.isActive() }
        )
        // For each stage, the bar starts a 400 ms fill toward index + 1 while the condition is
        // polled every 16 ms. When the condition holds or the remaining budget runs out, the fill
        // is cut short and finished in 260 ms.
        for (index in 0 until 3) {
            val discoveryJob = launch {
                dotsProgress.animateTo(index + 1.0f, tween(durationMillis = 400, easing = easing))
            }
            // Once 1400 ms have passed, the remaining budget is 0 and withTimeoutOrNull returns at
            // once, so later stages only finish their fill without waiting.
            val remaining = max(0L, 1400L - (System.currentTimeMillis() - requestedAt))
            withTimeoutOrNull(remaining) {
                while (!readiness[index]()) {
                    delay(16L)
                }
            }
            // Cancelling the slow fill before starting the 260 ms one keeps two animations from
            // driving dotsProgress at once.
            discoveryJob.cancel()
            dotsProgress.animateTo(index + 1.0f, tween(260, easing = easing))
        }
        // The screen lasts at least 850 ms from the start and always ends with a pause of at least
        // 140 ms. If all stages pass at once, the three 260 ms fills take about 780 ms and the
        // pause is 140 ms.
        delay(max(140L, 850L - (System.currentTimeMillis() - requestedAt)))
        onFinished()
    }
    Box(modifier = Modifier.fillMaxSize().glassBackground()) {
        val shadowPath = remember {
            PathParser().parsePathString("M260.72,556.29L57.18,964.69A24.002,24.002 0 0 0 77.27,999.19L365.55,999.63A23.386,23.386 0 0 0 388.7,984.34A429.292,429.292 0 0 0 305.71,549.73A23.84,23.84 0 0 0 260.72,556.29ZM455.1,172.35A542.329,542.329 0 0 0 417.97,696.5L560.8,982.6A26.963,26.963 0 0 0 594.43,999.19L878.35,998.32A25.277,25.277 0 0 0 894.51,967.31L491.35,164.05A22.988,22.988 0 0 0 455.1,172.35Z").toPath()
        }
        val context = LocalContext.current
        val hatImage = remember {
            BitmapFactory.decodeResource(context.resources, R.drawable.splash_hat).asImageBitmap()
        }
        // A 160 ms delay and the stiffer offsetRight springs make the hat settle quickly here.
        val hatPhysics = rememberHatPhysics(enabled = true, fastForward = false, startDelayMs = 160L, offsetRight = true)
        Canvas(modifier = Modifier.align(Alignment.Center).size(79.05f.dp, 96.dp)) {
            // Draws the body and the image together, with no sheet mask.
            drawHat(shadowPath, hatImage, hatPhysics)
        }
        // Three bars share the 66 dp row with 3 dp gaps, making each bar 20 dp wide, placed 69 dp
        // below the centre.
        Row(
            modifier = Modifier.align(Alignment.Center).offset(y = 69.dp).width(66.dp),
            horizontalArrangement = Arrangement.spacedBy(3.dp)
        ) {
            for (index in 1 until 4) {
                Box(
                    modifier = Modifier
                        .weight(1.0f)
                        .height(2.dp)
                        .clip(RoundedCornerShape(1.dp))
                        .background(colors.text.copy(alpha = 0.16f))
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .graphicsLayer {
                                // Each bar fills from its left edge by the part of dotsProgress
                                // within its own unit: at progress 1.5, bar 1 is full, bar 2 is
                                // half full and bar 3 is empty.
                                scaleX = (dotsProgress.value - (index - 1)).coerceIn(0.0f, 1.0f)
                                transformOrigin = TransformOrigin(0.0f, 0.5f)
                            }
                            .background(colors.accent)
                    )
                }
            }
        }
    }
}
