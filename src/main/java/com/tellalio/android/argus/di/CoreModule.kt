/*
 * Declares an empty Dagger module and suppresses warnings that it is unused.
 */
package com.tellalio.android.argus.di

import dagger.Module

@Suppress("unused")
@Module
class CoreModule {

}
