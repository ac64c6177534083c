/*
 * ModifierChainKt's flattening keeps a chain's order: outer elements come before inner ones.
 */
package app.glass

import androidx.compose.runtime.collection.mutableVectorOf
import androidx.compose.ui.Modifier
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Builds the chain a, b, c with then and checks that flattenModifier returns the elements in that
 * same order.
 */
class ModifierChainTest {
    /**
     * A bare element carrying a name, so flattened elements can be told apart.
     */
    private class Named(val name: String) : Modifier.Element

    @Test
    fun flattensOuterBeforeInner() {
        val chain = Modifier.then(Named("a")).then(Named("b")).then(Named("c"))
        val flat = flattenModifier(chain, mutableVectorOf(), mutableVectorOf())
        assertEquals(listOf("a", "b", "c"), flat.asMutableList().map { (it as Named).name })
    }
}
