package com.tellalio.android.argus.mealplans.service;

import com.tellalio.android.argus.mealplans.MealTag;

import java.util.List;

import io.reactivex.Single;

/** The tags recipes can be filtered by. */
public interface MealTagService {
    Single<List<MealTag>> tags();
}
