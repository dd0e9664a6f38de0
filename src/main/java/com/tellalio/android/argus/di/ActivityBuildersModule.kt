/*
 * Declares an abstract Dagger module that has no bindings or members.
 */
package com.tellalio.android.argus.di

import dagger.Module

@Module
abstract class ActivityBuildersModule {

}
