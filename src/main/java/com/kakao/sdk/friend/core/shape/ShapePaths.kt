/*
 * Turns fixed tables of points into Android Path outlines and caches each finished path by its
 * type number in a SparseArray. Each table holds a start point followed by triples of cubic Bezier
 * points: two control points and an end point. getPath hands out the cached instance itself, so
 * any transform that scalePath applies to it is also seen by later getPath calls for that type.
 * scalePath stretches a path so its bounds match the smaller side of a target box, then shifts it.
 */
package com.kakao.sdk.friend.core.shape

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.SparseArray
import kotlin.math.min

/**
 * 공통 패스 생성
 */
object ShapePaths {
    // 패스 타입 값
    private const val SHAPE_CORNER_384 = 1
    private const val SHAPE_BUBBLE = 2
    private const val SHAPE_RECT = 3
    private const val SHAPE_CORNER_32 = 4

    /**
     * 패스 캐시
     */
    val pathCache = SparseArray<Path>()

    /**
     * 패스 타입에 따른 커스텀 패스 반환
     */
    fun getPath(pathType: Int): Path {
        // A cache hit returns at once; only a miss builds the path.
        return pathCache.get(pathType) ?: run {
            // Any type not listed, such as 0 or a negative number, falls back to the circle table
            // and is then cached under that unlisted key.
            val points = when (pathType) {
                SHAPE_CORNER_32 -> cornerShape32
                SHAPE_CORNER_384 -> cornerShape384
                SHAPE_BUBBLE -> bubbleShape
                SHAPE_RECT -> squareShape
                else -> circleShape
            }

            val path = Path()

            // 시작점 설정
            val firstPoint = points[0]
            path.moveTo(firstPoint.x, firstPoint.y)

            // 베지어 곡선으로 경로 생성
            for (i in 1 until points.size step 3) {
                val control1 = points[i]
                val control2 = points[i + 1]
                val endPoint = points[i + 2]
                path.cubicTo(control1.x, control1.y, control2.x, control2.y, endPoint.x, endPoint.y)
            }

            // BUBBLE 타입인 경우 점 추가
            if (pathType == SHAPE_BUBBLE) {
                // This adds a zero-length subpath at (384, 191.997), a point beyond the bubble
                // curve's largest x of 350.
                val dotPoint = dotShape[0]
                path.moveTo(dotPoint.x, dotPoint.y)
                path.lineTo(dotPoint.x, dotPoint.y)
            }

            // CORNER_32 타입인 경우 (0, 16) 위치에 점 추가
            if (pathType == SHAPE_CORNER_32) {
                // This adds a zero-length subpath at (0, 16), left of the curve's smallest x of
                // about 5.03.
                path.moveTo(0.0f, 16.0f)
                path.lineTo(0.0f, 16.0f)
            }

            // close acts on the current contour, which for the two types above is the added point
            // rather than the curve.
            path.close()
            pathCache.put(pathType, path)
            path
        }
    }

    /**
     * This table uses 32-unit coordinates, the tables below use 384 units, and circleShape uses
     * 540.
     */
    val cornerShape32 = arrayOf(
        PointF(5.0295334f, 29.660559f),
        PointF(7.855174f, 27.023523f),
        PointF(9f, 22.659832f),
        PointF(9f, 16f),
        PointF(9f, 9.340168f),
        PointF(7.855174f, 4.9764776f),
        PointF(5.0295334f, 2.3394415f),
        PointF(7.543037f, 0.6952579f),
        PointF(11.115303f, 0f),
        PointF(16f, 0f),
        PointF(27.884445f, 0f),
        PointF(32f, 4.115556f),
        PointF(32f, 16f),
        PointF(32f, 27.884445f),
        PointF(27.884445f, 32f),
        PointF(16f, 32f),
        PointF(11.115303f, 32f),
        PointF(7.543037f, 31.304743f),
        PointF(5.0295334f, 29.660559f)
    )

    val cornerShape384 = arrayOf(
        PointF(383.816f, 206.345f),
        PointF(270.335f, 215.99f),
        PointF(215.891f, 271.217f),
        PointF(206.341f, 383.816f),
        PointF(201.668f, 383.939f),
        PointF(196.888f, 383.999f),
        PointF(192.0f, 383.999f),
        PointF(50.667f, 383.999f),
        PointF(0.0f, 333.332f),
        PointF(0.0f, 191.999f),
        PointF(0f, 55.999f),
        PointF(50.6667f, -0.001f),
        PointF(192.0f, -0.001f),
        PointF(333.333f, -0.001f),
        PointF(384.0f, 50.6657f),
        PointF(384.0f, 191.999f),
        PointF(384.0f, 196.889f),
        PointF(383.939f, 201.67f),
        PointF(383.816f, 206.344f)
    )

    val bubbleShape = arrayOf(
        PointF(189.123f, 0f),
        PointF(221.469f, 38.9616f),
        PointF(273.006f, 58.1043f),
        PointF(347.337f, 61.0344f),
        PointF(330.268f, 94.6682f),
        PointF(322.234f, 138.05f),
        PointF(322.234f, 191.997f),
        PointF(322.234f, 250.41f),
        PointF(330.997f, 296.041f),
        PointF(350f, 330.369f),
        PointF(320.604f, 368.401f),
        PointF(270.148f, 384.001f),
        PointF(191.806f, 384.001f),
        PointF(50.616f, 384.001f),
        PointF(0f, 333.333f),
        PointF(0f, 191.998f),
        PointF(0f, 56.86f),
        PointF(49.9738f, 0.71f),
        PointF(189.123f, 0.001f)
    )

    val dotShape = arrayOf(
        PointF(384.0f, 191.997f)
    )

    /**
     * This table has 16 points, so it draws 5 curves, starting and ending near (194.686, 0).
     */
    val squareShape = arrayOf(
        PointF(194.686f, 0f),
        PointF(333.976f, 0.642036f),
        PointF(384.0f, 51.5603f),
        PointF(384.0f, 191.997f),
        PointF(384.0f, 333.333f),
        PointF(333.333f, 384.0f),
        PointF(192.0f, 384.0f),
        PointF(50.667f, 384.0f),
        PointF(0.0f, 333.333f),
        PointF(0.0f, 191.997f),
        PointF(0f, 134.912f),
        PointF(8.92644f, 91.921f),
        PointF(29.7373f, 61.25f),
        PointF(107.69f, 59.2053f),
        PointF(161.362f, 40.0991f),
        PointF(194.686f, -0.0002f)
    )

    val circleShape = arrayOf(
        PointF(270.0f, 540.0f),
        PointF(71.251f, 540.0f),
        PointF(0.0f, 468.754f),
        PointF(0.0f, 270.0f),
        PointF(0.0f, 71.2511f),
        PointF(71.2511f, 0.0f),
        PointF(270.0f, 0.0f),
        PointF(468.754f, 0.0f),
        PointF(540.0f, 71.2511f),
        PointF(540.0f, 270.0f),
        PointF(540.0f, 468.754f),
        PointF(468.754f, 540.0f),
        PointF(270.0f, 540.0f)
    )

    // 패스를 width, height 중 작은 값에 맞게 스케일한 뒤 offset만큼 이동
    fun scalePath(path: Path, width: Float, height: Float, offset: Float) {
        // Scaling is about the origin and does not move the bounds to 0,0 first, so any bounds
        // offset is scaled along with the shape.
        val bounds = RectF()
        val matrix = Matrix()
        val shapeScale = min(width, height)

        path.computeBounds(bounds, true)
        // Multiplying by 100 and then dividing by 100 leaves the ratio unchanged apart from float
        // rounding. For example, the circle's 540 by 540 bounds in a 100 by 80 box give 80 / 540,
        // about 0.148, on both axes. Each axis is scaled separately, so a path that is not square
        // is stretched into a shapeScale square. A path with zero-width or zero-height bounds
        // gives an infinite or NaN scale.
        val adjustedScaleX = 100 * (shapeScale / bounds.width()) / 100
        val adjustedScaleY = 100 * (shapeScale / bounds.height()) / 100

        matrix.setScale(adjustedScaleX, adjustedScaleY)
        // offset만큼 이동
        matrix.postTranslate(offset, offset)

        path.transform(matrix)
    }
}
