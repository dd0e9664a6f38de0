package com.tellalio.android.argus.foodDetection

/**
 * Contains parsed result of [FoodDetectionService]
 */

interface FoodDetectionResult
