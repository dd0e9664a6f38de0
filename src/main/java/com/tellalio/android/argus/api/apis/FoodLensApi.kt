package com.tellalio.android.argus.api.apis

/**
 * The food recognition service's calls go through its own library; the app's Retrofit instance
 * declares none of them yet.
 */
interface FoodLensApi
