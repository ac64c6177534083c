/*
 * Converts between Android and Compose canvases by wrapping a platform Canvas in an AndroidCanvas
 * or reading it back out.
 */
package app.glass

import android.graphics.Canvas
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.Canvas as ComposeCanvas

internal abstract class CanvasBridge {
    companion object {
        fun wrapCanvas(canvas: Canvas): ComposeCanvas = ComposeCanvas(canvas)
        val emptyCanvas = Canvas()

        /**
         * Throws ClassCastException for any Compose canvas that is not an AndroidCanvas.
         */
        fun unwrapCanvas(canvas: ComposeCanvas): Canvas = canvas.nativeCanvas


        /**
         * Drawing goes into the image's backing bitmap.
         */
        fun createCanvas(image: ImageBitmap): ComposeCanvas = ComposeCanvas(Canvas(image.asAndroidBitmap()))

    }
}
