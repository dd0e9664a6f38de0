package com.tellalio.android.argus.utils.framework

/**
 * Any view, which exposes a state which must be cleaned
 * up once the view ceases to exist.
 * (Kinda implementation of the RAII idiom).
 */
interface DisposableView : DisposableComponent
