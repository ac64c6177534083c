/*
 * The two lifecycle-library helpers ViewModelFetcher needs that the library keeps internal: the
 * default store key of a ViewModel class, and creating a model through a factory with extras.
 */
package app.glass

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

object ViewModelKeys {
    /** The key ViewModelProvider uses when none is given: its prefix plus the class's qualified name. */
    fun defaultKey(modelClass: KClass<*>): String {
        val name = requireNotNull(modelClass.qualifiedName) { "Local and anonymous classes can not be ViewModels" }
        return "androidx.lifecycle.ViewModelProvider.DefaultKey:$name"
    }
}

/** Asks the factory for a new model of the class, passing the extras. */
fun <T : ViewModel> createViewModel(factory: ViewModelProvider.Factory, modelClass: KClass<T>, extras: CreationExtras): T =
    factory.create(modelClass.java, extras)
