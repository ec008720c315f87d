/*
 * Draws the pager's row of dots. pageCount and selectedPage are bridged from LiveData into Compose
 * state bound to the activity's lifecycle. One circle is drawn per page; the selected one is
 * coloured and flagged as selected for accessibility.
 */
package com.meltarix.portal.android.inapppurchase.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * One dot per product page under the pager; the selected page's dot is drawn in the primary
 * colour.
 */
@Composable
fun pagerIndicatorContent(activity: InAppPurchaseActivity) {
    val pageCount = activity.viewModel.pageCount.observeAsState(activity)
    val selectedPage = activity.viewModel.selectedPage.observeAsState(activity)
    Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.Center) {
        // Until pageCount has a value, the bridge yields 0 and no dots appear. Indexes are
        // 0-based: with 3 pages and selection 1, the middle dot is primary-coloured. An unset
        // selection reads 0 and marks the first dot.
        repeat(pageCount.value) { page ->
            val isSelected = page == selectedPage.value
            Box(
                Modifier.padding(4.dp).size(8.dp)
                    .background(if (isSelected) MaterialTheme.colors.primary else MaterialTheme.colors.onSurface.copy(alpha = 0.3f), CircleShape)
                    .semantics { selected = isSelected }
            )
        }
    }
}

@Composable
private fun LiveData<Int>.observeAsState(owner: LifecycleOwner): State<Int> {
    // remember keeps one state object across recompositions; it starts from the current value, or
    // 0 if there is none.
    val state = remember { mutableIntStateOf(value ?: 0) }
    // Keyed on the LiveData and the owner, so a change to either re-subscribes. The observer is
    // removed when the composable leaves.
    DisposableEffect(this, owner) {
        val observer = Observer<Int> { state.intValue = it }
        observe(owner, observer)
        onDispose { removeObserver(observer) }
    }
    return state
}
