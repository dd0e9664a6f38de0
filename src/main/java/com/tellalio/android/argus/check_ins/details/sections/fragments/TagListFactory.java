/*
 * Lazily created singleton that builds, once in its private constructor, a map from a check-in
 * type key such as "glucose", "heartrate" or "sleepreport" to the ordered list of TagElement
 * options for that type. Each add*Tags method creates fresh TagElement objects through small
 * create*Tag helpers, which pair a Tags value with an icon name, and then stores the list under
 * one key. The food list is stored under both "food" and "consumedcalories". Callers get one list
 * by key or all lists flattened, and the static renderTags separately formats tag strings as a
 * hashtag line.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.Tags;
import com.tellalio.android.argus.utils.AppContextProvider;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagListFactory {
    /**
     * Created on the first getInstance call and then reused, so every caller shares the same map
     * and the same TagElement objects.
     */
    private static TagListFactory mInstance;

    /**
     * Keys are lowercase type names and each value is the list built for that type; "food" and
     * "consumedcalories" point to one shared list object.
     */
    private Map<String, ArrayList<TagElement>> typeToTagsList;

    /**
     * The first call builds every list, and createCustomTag inside that build reads a string
     * resource through AppContextProvider.getContext(), so that context must be obtainable before
     * the first call.
     */
    public static TagListFactory getInstance() {
        if (mInstance == null) {
            mInstance = new TagListFactory();
        }

        return mInstance;
    }

    /**
     * Each add method writes its own key, so call order does not change the map. Each list holds
     * its own new TagElement objects, so selecting the before-breakfast tag in the glucose list
     * leaves the one in the medicine list untouched.
     */
    private TagListFactory() {
        typeToTagsList = new HashMap<>();
        addFoodTags();
        addHeartRateTags();
        addSleepTimeTags();
        addStatusUpdateTags();
        addBodyWeightTags();
        addGlucoseTags();
        addMedicineTags();
        addBloodPressureTags();
        addA1cTags();
        addWorkoutTags();
        addKetonesTags();
    }

    /**
     * Stored under "activity": six meal-relative tags, the before, during and after activity tags,
     * then protein supplement, gain muscle and other, for 12 entries.
     */
    private void addWorkoutTags() {
        ArrayList<TagElement> tags = new ArrayList<TagElement>();
        tags.add(createBeforeBreakfastTag());
        tags.add(createAfterBreakfastTag());
        tags.add(createBeforeLunchTag());
        tags.add(createAfterLunchTag());
        tags.add(createBeforeDinnerTag());
        tags.add(createAfterDinnerTag());
        tags.add(createBeforeActivityTag());
        tags.add(createDuringActivityTag());
        tags.add(createAfterActivityTag());
        tags.add(createProteinSupplementTag());
        tags.add(createArgusGainMuscleTag());
        tags.add(createOtherTag());
        typeToTagsList.put("activity", tags);
    }

    /**
     * Four entries: home test, lab test, a Tags.OTHER tag with icon "argus-L-tags", and the
     * disabled custom tag.
     */
    private void addA1cTags() {
        ArrayList<TagElement> tags = new ArrayList<TagElement>();
        tags.add(createHomeTestTag());
        tags.add(createLabTestTag());
        tags.add(createCustomUserOtherTag());
        tags.add(createCustomTag());
        typeToTagsList.put("a1c", tags);
    }

    /**
     * Fifteen entries: out of bed, six meal tags, before and after bed, before and after snack,
     * three activity-phase tags, and other. The medicine, glucose and ketones lists use this same
     * sequence but hold separate objects.
     */
    private void addBloodPressureTags() {
        ArrayList<TagElement> tags = new ArrayList<TagElement>();
        tags.add(createOutOfBedTag());
        tags.add(createBeforeBreakfastTag());
        tags.add(createAfterBreakfastTag());
        tags.add(createBeforeLunchTag());
        tags.add(createAfterLunchTag());
        tags.add(createBeforeDinnerTag());
        tags.add(createAfterDinnerTag());
        tags.add(createBeforeBedTag());
        tags.add(createAfterBedTag());
        tags.add(createBeforeSnackTag());
        tags.add(createAfterSnackTag());
        tags.add(createBeforeActivityTag());
        tags.add(createDuringActivityTag());
        tags.add(createAfterActivityTag());
        tags.add(createOtherTag());
        typeToTagsList.put("bloodpressure", tags);
    }

    /**
     * Same 15-tag sequence as blood pressure, stored under "medicine".
     */
    private void addMedicineTags() {
        ArrayList<TagElement> tags = new ArrayList<TagElement>();
        tags.add(createOutOfBedTag());
        tags.add(createBeforeBreakfastTag());
        tags.add(createAfterBreakfastTag());
        tags.add(createBeforeLunchTag());
        tags.add(createAfterLunchTag());
        tags.add(createBeforeDinnerTag());
        tags.add(createAfterDinnerTag());
        tags.add(createBeforeBedTag());
        tags.add(createAfterBedTag());
        tags.add(createBeforeSnackTag());
        tags.add(createAfterSnackTag());
        tags.add(createBeforeActivityTag());
        tags.add(createDuringActivityTag());
        tags.add(createAfterActivityTag());
        tags.add(createOtherTag());
        typeToTagsList.put("medicine", tags);
    }

    /**
     * Same 15-tag sequence as blood pressure, stored under "glucose".
     */
    private void addGlucoseTags() {
        ArrayList<TagElement> tags = new ArrayList<TagElement>();
        tags.add(createOutOfBedTag());
        tags.add(createBeforeBreakfastTag());
        tags.add(createAfterBreakfastTag());
        tags.add(createBeforeLunchTag());
        tags.add(createAfterLunchTag());
        tags.add(createBeforeDinnerTag());
        tags.add(createAfterDinnerTag());
        tags.add(createBeforeBedTag());
        tags.add(createAfterBedTag());
        tags.add(createBeforeSnackTag());
        tags.add(createAfterSnackTag());
        tags.add(createBeforeActivityTag());
        tags.add(createDuringActivityTag());
        tags.add(createAfterActivityTag());
        tags.add(createOtherTag());
        typeToTagsList.put("glucose", tags);
    }

    /**
     * Returns the stored list itself rather than a copy, so changes to it or to its TagElements
     * persist for later callers. An unknown or differently cased key such as "Glucose" yields
     * null, because HashMap lookups are exact.
     */
    public ArrayList<TagElement> getTagsByType(String type) {
        return this.typeToTagsList.get(type);
    }

    /**
     * Concatenates the lists in HashMap iteration order, which is unspecified. The food list
     * appears twice because two keys reference it, and tags shared by several types, such as
     * before bed, appear once per list.
     */
    public List<TagElement> getTags() {
        List<TagElement> tags = new ArrayList<>();
        for (ArrayList<TagElement> list: typeToTagsList.values()) {
            tags.addAll(list);
        }
        return tags;
    }

    /**
     * Sixteen entries: the blood-pressure sequence with the during-night tag inserted between
     * before bed and after bed.
     */
    private void addFoodTags()
    {
        ArrayList<TagElement> tags = new ArrayList<TagElement>();
        tags.add(createOutOfBedTag());
        tags.add(createBeforeBreakfastTag());
        tags.add(createAfterBreakfastTag());
        tags.add(createBeforeLunchTag());
        tags.add(createAfterLunchTag());
        tags.add(createBeforeDinnerTag());
        tags.add(createAfterDinnerTag());
        tags.add(createBeforeBedTag());
        tags.add(createDuringNightTag());
        tags.add(createAfterBedTag());
        tags.add(createBeforeSnackTag());
        tags.add(createAfterSnackTag());
        tags.add(createBeforeActivityTag());
        tags.add(createDuringActivityTag());
        tags.add(createAfterActivityTag());
        tags.add(createOtherTag());
        typeToTagsList.put("food", tags);
        // Same list object under a second key, so any change made through either key is visible
        // through the other.
        typeToTagsList.put("consumedcalories", tags);
    }

    /**
     * Eleven entries, ending with the disabled custom tag.
     */
    private void addHeartRateTags()
    {
        ArrayList<TagElement> tags = new ArrayList<TagElement>();
        tags.add(createRestingTag());
        tags.add(createExercisingTag());
        tags.add(createJustWokeUpTag());
        tags.add(createBeforeBedTag());
        tags.add(createPostWorkoutTag());
        tags.add(createTiredTag());
        tags.add(createHomeTag());
        tags.add(createWorkTag());
        tags.add(createTwoMinBeforeTag());
        tags.add(createTwoMinAfterTag());
        tags.add(createCustomTag());
        typeToTagsList.put("heartrate", tags);
    }

    /**
     * Nine sleep-context tags followed by the disabled custom tag.
     */
    private void addSleepTimeTags()
    {
        ArrayList<TagElement> tags = new ArrayList<TagElement>();
        tags.add(createCaffeineTag());
        tags.add(createAteLateTag());
        tags.add(createWorkedOutTag());
        tags.add(createStressfulDayTag());
        tags.add(createNotMyBedTag());
        tags.add(createAlcoholTag());
        tags.add(createTobaccoTag());
        tags.add(createElectronicsBeforeBedTag());
        tags.add(createCustomTag());

        this.typeToTagsList.put("sleepreport", tags);
    }

    /**
     * The same eleven tags as the heart-rate list, in a different order, stored under "weight".
     */
    private void addBodyWeightTags()
    {
        ArrayList<TagElement> tags = new ArrayList<TagElement>();
        tags.add(createJustWokeUpTag());
        tags.add(createBeforeBedTag());
        tags.add(createExercisingTag());
        tags.add(createPostWorkoutTag());
        tags.add(createTiredTag());
        tags.add(createRestingTag());
        tags.add(createHomeTag());
        tags.add(createWorkTag());
        tags.add(createTwoMinBeforeTag());
        tags.add(createTwoMinAfterTag());
        tags.add(createCustomTag());
        this.typeToTagsList.put("weight", tags);
    }

    /**
     * Same 15-tag sequence as blood pressure, stored under "ketones".
     */
    private void addKetonesTags()
    {
        ArrayList<TagElement> tags = new ArrayList<TagElement>();
        tags.add(createOutOfBedTag());
        tags.add(createBeforeBreakfastTag());
        tags.add(createAfterBreakfastTag());
        tags.add(createBeforeLunchTag());
        tags.add(createAfterLunchTag());
        tags.add(createBeforeDinnerTag());
        tags.add(createAfterDinnerTag());
        tags.add(createBeforeBedTag());
        tags.add(createAfterBedTag());
        tags.add(createBeforeSnackTag());
        tags.add(createAfterSnackTag());
        tags.add(createBeforeActivityTag());
        tags.add(createDuringActivityTag());
        tags.add(createAfterActivityTag());
        tags.add(createOtherTag());
        typeToTagsList.put("ketones", tags);
    }

    private TagElement createArgusGainMuscleTag() {
        return new TagElement(Tags.ARGUS_GAIN_MUSCLE, "gain-muscle");
    }

    private TagElement createProteinSupplementTag() {
        return new TagElement(Tags.PROTEIN_SUPPLIMENT, "dinner");
    }

    private TagElement createBeforeBreakfastTag() {
        return new TagElement(Tags.Meal.Before.BREAKFAST, "before_breakfast");
    }

    private TagElement createWineTag() {
        return new TagElement(Tags.WINE, "wine");
    }

    private TagElement createSweetsTag() {
        return new TagElement(Tags.SWEETS,"sweets");
    }

    private TagElement createDairyTag() {
        return new TagElement(Tags.DAIRY,"dairy");
    }

    private TagElement createOilsTag() {
        return new TagElement(Tags.OILS, "oils");
    }

    private TagElement createProteinTag() {
        return new TagElement(Tags.PROTEIN,"protein");
    }

    private TagElement createGrainsTag() {
        return new TagElement(Tags.GRAINS,"grains");
    }

    private TagElement createVeggiesTag() {
        return new TagElement(Tags.VEGGIES, "veggies");
    }

    private TagElement createFruitsTag() {
        return new TagElement(Tags.FRUITS, "fruits");
    }

    private TagElement createWorkTag() {
        return new TagElement(Tags.WORK, "Work");
    }

    /**
     * Same Tags.OTHER text and server tag as createOtherTag, but with a different icon name.
     */
    private TagElement createCustomUserOtherTag() {
        return new TagElement(Tags.OTHER, "argus-L-tags");
    }

    private TagElement createLabTestTag() {
        return new TagElement(Tags.LAB_TEST, "probes");
    }

    /**
     * Uses the same "Home" icon name as createHomeTag, while its text and server tag come from
     * Tags.HOME_TEST.
     */
    private TagElement createHomeTestTag() {
        return new TagElement(Tags.HOME_TEST, "Home");
    }

    private TagElement createAfterSnackTag() {
        return new TagElement(Tags.Meal.After.SNACK, "after_snack");
    }

    private TagElement createBeforeSnackTag() {
        return new TagElement(Tags.Meal.Before.SNACK, "before_snack");
    }

    private TagElement createAfterDinnerTag() {
        return new TagElement(Tags.Meal.After.DINNER, "after_dinner");
    }

    private TagElement createAfterLunchTag() {
        return new TagElement(Tags.Meal.After.LUNCH, "after_lunch");
    }

    private TagElement createOtherTag() {
        return new TagElement(Tags.OTHER, "other");
    }

    private TagElement createDuringActivityTag() {
        return new TagElement(Tags.DURING_ACTIVITY, "during_activity");
    }

    private TagElement createAfterBreakfastTag() {
        return new TagElement(Tags.Meal.After.BREAKFAST, "after_breakfast");
    }

    private TagElement createTwoMinBeforeTag() {
        return new TagElement(Tags.TWO_MIN_BEFORE, "two_min_before");
    }

    private TagElement createHomeTag() {
        return new TagElement(Tags.HOME, "Home");
    }

    private TagElement createTiredTag() {
        return new TagElement(Tags.TIRED, "Tired");
    }

    private TagElement createJustWokeUpTag() {
        return new TagElement(Tags.JUST_WOKE_UP, "just_woke_up");
    }

    private TagElement createElectronicsBeforeBedTag() {
        return new TagElement(Tags.ELECTRONICS_BEFORE_BED, "electronics_before_bed");
    }

    private TagElement createTobaccoTag() {
        return new TagElement(Tags.TOBACCO, "Tobacco");
    }

    private TagElement createAlcoholTag() {
        return new TagElement(Tags.ALCOHOL, "Alcohol");
    }

    private TagElement createNotMyBedTag() {
        return new TagElement(Tags.NOT_MY_BED, "not_my_bed");
    }

    private TagElement createStressfulDayTag() {
        return new TagElement(Tags.STRESSFUL_DAY, "stressful_day");
    }

    private TagElement createWorkedOutTag() {
        return new TagElement(Tags.WORKED_OUT, "worked_out");
    }

    private TagElement createAteLateTag() {
        return new TagElement(Tags.ATE_LATE, "ate_late");
    }

    private TagElement createCaffeineTag() {
        return new TagElement(Tags.CAFFEINE, "caffeine");
    }

    private TagElement createTwoMinAfterTag() {
        return new TagElement(Tags.TWO_MIN_AFTER, "two_min_after");
    }

    private TagElement createRestingTag() {
        return new TagElement(Tags.RESTING, "Resting");
    }

    /**
     * Shares the "Resting" icon name with createRestingTag, while its text and server tag come
     * from Tags.DURING_NIGHT.
     */
    private TagElement createDuringNightTag() {
        return new TagElement(Tags.DURING_NIGHT, "Resting");
    }

    private TagElement createPostWorkoutTag() {
        return new TagElement(Tags.POST_WORKOUT, "post_workout");
    }

    private TagElement createExercisingTag() {
        return new TagElement(Tags.EXERCISING, "ihr_exercise");
    }

    private TagElement createAfterActivityTag() {
        return new TagElement(Tags.AFTER_ACTIVITY, "after_activity");
    }

    private TagElement createBeforeActivityTag() {
        return new TagElement(Tags.BEFORE_ACTIVITY, "before_activity");
    }

    private TagElement createAfterBedTag() {
        return new TagElement(Tags.AFTER_BED, "after_bed");
    }

    private TagElement createBeforeBedTag() {
        return new TagElement(Tags.BEFORE_BED, "before_bed");
    }

    private TagElement createBeforeDinnerTag() {
        return new TagElement(Tags.Meal.Before.DINNER, "before_dinner");
    }

    private TagElement createBeforeLunchTag() {
        return new TagElement(Tags.Meal.Before.LUNCH, "before_lunch");
    }

    private TagElement createOutOfBedTag() {
        return new TagElement(Tags.OUT_OF_BED, "out_of_bed");
    }

    /**
     * The status type offers only the custom tag.
     */
    private void addStatusUpdateTags() {
        ArrayList<TagElement> tags = new ArrayList<TagElement>();
        tags.add(createCustomTag());
        typeToTagsList.put("status", tags);
    }

    /**
     * Unlike the Tags-based helpers, the text comes from the custom_tag string resource, and the
     * icon and server tag are both "other". The four-argument constructor leaves the tag
     * selectable but disabled.
     */
    private TagElement createCustomTag() {
        return new TagElement(AppContextProvider.getContext().getString(R.string.custom_tag), "other", "other", false);
    }

    /**
     * Maps each string to "#" + s + ", ", concatenates the results in order, then cuts the last
     * two characters, e.g. ["a", "b"] becomes "#a, #b, " and then "#a, #b". For an empty list,
     * reduce yields an empty Maybe, so blockingGet returns null instead of a string.
     */
    public static String renderTags(List<String> tags)
    {
        return Observable.fromIterable(tags)
                .map(s -> "#" + s + ", ")
                .reduce((joined, next) -> joined + next)
                .map(s -> s.substring(0, s.length() - 2))
                .blockingGet();
    }
}
