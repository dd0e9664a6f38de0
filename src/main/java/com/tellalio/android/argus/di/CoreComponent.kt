/*
 * Defines a singleton-scoped Dagger component built from four modules, including Android support
 * injection. It declares no provision or injection methods.
 */
package com.tellalio.android.argus.di

import dagger.Component
import dagger.android.support.AndroidSupportInjectionModule

import javax.inject.Singleton

@Singleton
@Component(
    modules = [
        CoreModule::class,
        AndroidSupportInjectionModule::class,
        ActivityBuildersModule::class,
        FragmentBuildersModule::class
    ]
)
interface CoreComponent {

}
