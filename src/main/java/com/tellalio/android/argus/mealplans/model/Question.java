package com.tellalio.android.argus.mealplans.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One question of the meal plan test, with its picture and the answers to pick from. Answer ids
 * are a letter followed by the answer number ("a1", "a2"), as the scorer reads them.
 */
public class Question implements Serializable {

    public String id;

    public String title;

    public String pictureUrl;

    public List<Answer> answers = new ArrayList<>();

    /**
     * No-arg constructor so the test can be filled from JSON.
     */
    public Question() {
    }

    public static class Answer implements Serializable {

        public String id;

        public String title;

        public Answer() {
        }
    }
}
