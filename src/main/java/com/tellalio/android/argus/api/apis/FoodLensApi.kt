package com.tellalio.android.argus.api.apis

/**
 * The food lens library (FoodLens) calls the backend's food recognition itself; the app's Retrofit
 * instance declares none of its calls.
 */
interface FoodLensApi
