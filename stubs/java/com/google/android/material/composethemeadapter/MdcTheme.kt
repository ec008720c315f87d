/*
 * Stand-in for MdcTheme of the Material Components compose theme adapter (not served by the
 * registry): a MaterialTheme whose colours are read from the current context's theme.
 */
package com.google.android.material.composethemeadapter

import android.util.TypedValue
import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.google.android.material.R

@Composable
fun MdcTheme(content: @Composable () -> Unit) {
    val context = LocalContext.current
    val colors = remember(context.theme) {
        val defaults = lightColors()
        fun color(attr: Int, default: Color): Color {
            val value = TypedValue()
            val found = context.theme.resolveAttribute(attr, value, true) &&
                value.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT
            return if (found) Color(value.data) else default
        }
        // Only these eight colours come from the theme, always into a light palette; the library's
        // MdcTheme also takes typography and shapes from the theme and honours dark themes.
        lightColors(
            primary = color(androidx.appcompat.R.attr.colorPrimary, defaults.primary),
            primaryVariant = color(R.attr.colorPrimaryVariant, defaults.primaryVariant),
            secondary = color(R.attr.colorSecondary, defaults.secondary),
            onPrimary = color(R.attr.colorOnPrimary, defaults.onPrimary),
            onSecondary = color(R.attr.colorOnSecondary, defaults.onSecondary),
            surface = color(R.attr.colorSurface, defaults.surface),
            onSurface = color(R.attr.colorOnSurface, defaults.onSurface),
            error = color(androidx.appcompat.R.attr.colorError, defaults.error)
        )
    }
    MaterialTheme(colors = colors, content = content)
}
