/*
 * Holds one composable lambda that draws nothing, kept as a single instance inside an object so
 * every use shares it.
 */
package com.jalsabex.darkbrowser.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object `ComposableSingletons$TabScreenKt` {
	@Suppress("UNCHECKED_CAST")
	internal val emptyContent: Function2<Composer, Int, Unit> =
		composableLambdaInstance(23328375, false) { composer: Composer, changed: Int ->
			// Nothing to draw; skip the group when recomposition allows it
			if ((changed and 11) == 2 && composer.skipping) {
				// When skipping is not allowed, the lambda still just returns, leaving the group
				// empty.
				composer.skipToGroupEnd()
			}
		} as Function2<Composer, Int, Unit>
}
