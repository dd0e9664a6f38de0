/*
 * Defines fixed sets of check-in tags, each pairing a server tag string with a display caption,
 * both read from string resources through StringProvider. The server tag is resolved once, when
 * the enum class is first initialised, while each toString call looks its caption up again, so
 * captions follow the current resources but server tags do not. The nested Meal class adds
 * before-meal and after-meal enums and exposes their server tags as two read-only lists built on
 * first use of its companion. Touching any of these types therefore needs AppContextProvider to
 * return a usable context.
 */
package com.tellalio.android.argus.check_ins

import com.tellalio.android.argus.R
import com.tellalio.android.argus.check_ins.StringProvider.Companion.getString

import java.util.ArrayList
import java.util.Collections

/**
 * serverTag holds the resolved text of a server tag resource and stays fixed for the process once
 * the class is initialised. Every constant overrides toString to return its caption, so code that
 * prints a constant shows that caption, not the constant name.
 */
enum class Tags(val serverTag: String) {

    /**
     * Each constant pairs a server tag resource for serverTag with a caption resource returned by
     * toString, so adding a constant means adding both resources.
     */
    BEFORE_ACTIVITY(getString(R.string.server_tag_before_activity)) {
        // Looked up on every call, so the caption reflects the resources of the configuration
        // current at that moment.
        override fun toString(): String {
            return getString(R.string.tag_caption_before_activity)
        }
    },
    DURING_ACTIVITY(getString(R.string.server_tag_during_activity)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_during_activity)
        }
    },
    AFTER_ACTIVITY(getString(R.string.server_tag_after_activity)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_after_activity)
        }
    },
    /**
     * Renaming this constant changes what name() and valueOf use, while its serverTag stays tied
     * to the resource.
     */
    PROTEIN_SUPPLIMENT(getString(R.string.server_tag_protein_suppliment)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_protein_suppliment)
        }
    },

    ARGUS_GAIN_MUSCLE(getString(R.string.server_tag_argus_gain_muscle)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_argus_gain_muscle)
        }
    },
    OTHER(getString(R.string.server_tag_other)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_other)
        }
    },
    HOME_TEST(getString(R.string.server_tag_home_test)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_home_test)
        }
    },
    LAB_TEST(getString(R.string.server_tag_lab_test)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_lab_test)
        }
    },
    OUT_OF_BED(getString(R.string.server_tag_out_of_bed)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_out_of_bed)
        }
    },
    BEFORE_BED(getString(R.string.server_tag_before_bed)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_before_bed)
        }
    },
    AFTER_BED(getString(R.string.server_tag_after_bed)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_after_bed)
        }
    },
    /**
     * From FRUITS through WINE, both strings come from the food_-prefixed resources instead of the
     * plain server_tag and tag_caption ones.
     */
    FRUITS(getString(R.string.food_server_tag_fruits)) {
        override fun toString(): String {
            return getString(R.string.food_tag_caption_fruits)
        }
    },
    VEGGIES(getString(R.string.food_server_tag_veggies)) {
        override fun toString(): String {
            return getString(R.string.food_tag_caption_veggies)
        }
    },
    GRAINS(getString(R.string.food_server_tag_grains)) {
        override fun toString(): String {
            return getString(R.string.food_tag_caption_grains)
        }
    },
    PROTEIN(getString(R.string.food_server_tag_protein)) {
        override fun toString(): String {
            return getString(R.string.food_tag_caption_protein)
        }
    },
    /**
     * The caption comes from the oils_fats resource, so its id differs from the server tag id.
     */
    OILS(getString(R.string.food_server_tag_oils)) {
        override fun toString(): String {
            return getString(R.string.food_tag_caption_oils_fats)
        }
    },
    DAIRY(getString(R.string.food_server_tag_dairy)) {
        override fun toString(): String {
            return getString(R.string.food_tag_caption_dairy)
        }
    },
    SWEETS(getString(R.string.food_server_tag_sweets)) {
        override fun toString(): String {
            return getString(R.string.food_tag_caption_sweets)
        }
    },
    /**
     * WINE takes both its server tag and its caption from the drinks resources, so its serverTag
     * is the drinks value.
     */
    WINE(getString(R.string.food_server_tag_drinks)) {
        override fun toString(): String {
            return getString(R.string.food_tag_caption_drinks)
        }
    },
    JUST_WOKE_UP(getString(R.string.server_tag_just_woke_up)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_just_woke_up)
        }
    },
    EXERCISING(getString(R.string.server_tag_exercising)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_exercising)
        }
    },
    POST_WORKOUT(getString(R.string.server_tag_post_workout)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_post_workout)
        }
    },
    TIRED(getString(R.string.server_tag_tired)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_tired)
        }
    },
    RESTING(getString(R.string.server_tag_resting)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_resting)
        }
    },
    DURING_NIGHT(getString(R.string.server_tag_during_night)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_during_night)
        }
    },
    HOME(getString(R.string.server_tag_home)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_home)
        }
    },
    WORK(getString(R.string.server_tag_work)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_work)
        }
    },
    TWO_MIN_BEFORE(getString(R.string.server_tag_two_min_before)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_two_min_before)
        }
    },
    TWO_MIN_AFTER(getString(R.string.server_tag_two_min_after)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_two_min_after)
        }
    },
    CAFFEINE(getString(R.string.server_tag_caffeine)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_caffeine)
        }
    },
    ATE_LATE(getString(R.string.server_tag_ate_late)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_ate_late)
        }
    },
    WORKED_OUT(getString(R.string.server_tag_worked_out)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_worked_out)
        }
    },
    STRESSFUL_DAY(getString(R.string.server_tag_stressful_day)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_stressful_day)
        }
    },
    NOT_MY_BED(getString(R.string.server_tag_not_my_bed)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_not_my_bed)
        }
    },
    ALCOHOL(getString(R.string.server_tag_alcohol)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_alcohol)
        }
    },
    TOBACCO(getString(R.string.server_tag_tobacco)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_tobacco)
        }
    },
    /**
     * The semicolon after this last constant ends the entry list so the nested Meal class can
     * follow; any new constant must come before it.
     */
    ELECTRONICS_BEFORE_BED(getString(R.string.server_tag_electronics_before_bed)) {
        override fun toString(): String {
            return getString(R.string.tag_caption_electronics_before_bed)
        }
    };

    /**
     * Meal holds no state of its own; it only groups the two meal enums and the companion that
     * holds their server tag lists.
     */
    class Meal {
        /**
         * Before and After reuse the same four names, yet Meal.Before.LUNCH and Meal.After.LUNCH
         * are distinct values read from different resources.
         */
        enum class Before(val serverTag: String) {
            BREAKFAST(getString(R.string.server_tag_before_breakfast)) {
                override fun toString(): String {
                    return getString(R.string.tag_caption_before_breakfast)
                }
            },
            LUNCH(getString(R.string.server_tag_before_lunch)) {
                override fun toString(): String {
                    return getString(R.string.tag_caption_before_lunch)
                }
            },
            DINNER(getString(R.string.server_tag_before_dinner)) {
                override fun toString(): String {
                    return getString(R.string.tag_caption_before_dinner)
                }
            },
            SNACK(getString(R.string.server_tag_before_snack)) {
                override fun toString(): String {
                    return getString(R.string.tag_caption_before_snack)
                }
            };
        }

        /**
         * Both lists are built once, on first access to this companion, which also initialises
         * Before and After and so resolves all eight server tags at that point.
         */
        companion object {
            /**
             * This works although it is declared above befores, because befores is a getter with
             * no backing field and builds its list when called. The unmodifiable wrapper's
             * ArrayList is kept nowhere else, so the list never changes afterwards.
             */
            val BEFORE_MEAL_SERVER_TAGS = Collections.unmodifiableList(befores)

            /**
             * Builds a fresh list on each read, in Before's declaration order of BREAKFAST, LUNCH,
             * DINNER, SNACK.
             */
            private val befores: List<String>
                get() {
                    val result = ArrayList<String>()
                    for (before in Before.values()) {
                        result.add(before.serverTag)
                    }

                    return result
                }

            /**
             * Mirrors befores for After, and only the initialiser below reads it.
             */
            private val afters: List<String>
                get() {
                    val result = ArrayList<String>()
                    for (after in After.values()) {
                        result.add(after.serverTag)
                    }
                    return result
                }
            /**
             * The order relative to afters is harmless for the same getter reason; it holds four
             * strings, from after breakfast through after snack.
             */
            val AFTER_MEAL_SERVER_TAGS = Collections.unmodifiableList(afters)
        }

        /**
         * After mirrors Before entry for entry, reading the after resources, so adding a meal to
         * only one enum makes the two server tag lists differ in length.
         */
        enum class After(val serverTag: String) {
            BREAKFAST(getString(R.string.server_tag_after_breakfast)) {
                override fun toString(): String {
                    return getString(R.string.tag_caption_after_breakfast)
                }
            },
            LUNCH(getString(R.string.server_tag_after_lunch)) {
                override fun toString(): String {
                    return getString(R.string.tag_caption_after_lunch)
                }
            },
            DINNER(getString(R.string.server_tag_after_dinner)) {
                override fun toString(): String {
                    return getString(R.string.tag_caption_after_dinner)
                }
            },
            SNACK(getString(R.string.server_tag_after_snack)) {
                override fun toString(): String {
                    return getString(R.string.tag_caption_after_snack)
                }
            };
        }
    }
}
