/*
 * Compose graphics types under the short names BackgroundElement uses: ec0 is Brush, gc7 Shape.
 */
package app.glass

typealias ec0 = androidx.compose.ui.graphics.Brush
typealias gc7 = androidx.compose.ui.graphics.Shape
