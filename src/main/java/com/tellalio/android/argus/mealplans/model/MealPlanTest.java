package com.tellalio.android.argus.mealplans.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The meal plan test: its questions in order, and for each plan id the answer patterns
 * ("q1:a2,q3:a1") that lead to it.
 */
public class MealPlanTest {

    public List<Question> questions = new ArrayList<>();

    public Map<String, List<String>> scoring = new HashMap<>();

    /**
     * No-arg constructor so the test can be filled from JSON.
     */
    public MealPlanTest() {
    }
}
