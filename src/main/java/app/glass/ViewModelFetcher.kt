/*
 * Returns the ViewModel stored under a key, reusing it when it is an instance of the requested
 * class and otherwise creating one through the factory and storing it, all under one lock.
 */
package app.glass

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider.Companion.VIEW_MODEL_KEY
import androidx.lifecycle.ViewModelProvider.Factory
import androidx.lifecycle.ViewModelProvider.OnRequeryFactory
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import kotlin.reflect.KClass

/**
 * When a match is found and the factory is an OnRequeryFactory, the match goes to onRequery first.
 * A missing or wrong-class entry is replaced by a new model built with extras copied from
 * defaultExtras plus VIEW_MODEL_KEY set to the key.
 */
public class ViewModelFetcher(private val store: ViewModelStore, private val factory: Factory, private val defaultExtras: CreationExtras) { private val lock = Any(); @Suppress("UNCHECKED_CAST") public fun <T : ViewModel> getViewModel(modelClass: KClass<T>, key: String = ViewModelKeys.defaultKey(modelClass)): T { synchronized(lock) { val viewModel = store[key]; if (modelClass.isInstance(viewModel)) { val onRequeryFactory = factory; if (onRequeryFactory is OnRequeryFactory) onRequeryFactory.onRequery(viewModel!!); return viewModel as T } else { val extras = MutableCreationExtras(defaultExtras); extras[VIEW_MODEL_KEY] = key; val newViewModel = createViewModel(factory, modelClass, extras); store.put(key, newViewModel); return newViewModel } } } }
