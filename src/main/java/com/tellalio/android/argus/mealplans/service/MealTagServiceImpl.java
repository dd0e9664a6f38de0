/*
 * Loads the meal tag list from the metadata URL and returns only the tags whose privateNumber is
 * 0, as MealTag values.
 */
package com.tellalio.android.argus.mealplans.service;

import com.tellalio.android.argus.api.MealPlanApiFactory;
import com.tellalio.android.argus.mealplans.MealTag;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.azb_models.AZBRecipeDatabaseDescription;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

@SuppressWarnings("all")
public class MealTagServiceImpl implements MealTagService {

    @Override
    public Single<List<MealTag>> tags() {
        AZBRecipeDatabaseDescription config = AZB.getMealPlanDatabaseDescription();
        // The built-in URL is used when there is no description or it has no metadata URL.
        String url = config != null && config.metaDataUrl != null ? config.metaDataUrl
                : "https://static.cdn.example/assets/meal-plans/mealplan_json/MealPlanRecipes_metadata_v2.json";
        // The single response is flattened into its tags so the filter and cast apply per tag, and
        // toList collects the survivors. An empty tag list gives an empty list.
        return MealPlanApiFactory.getMealPlanAPi()
                .getTags(url)
                .toObservable()
                .flatMap(tagJson -> Observable.fromIterable(tagJson.tags))
                .filter(tag -> tag.privateNumber == 0)
                .map(tag -> (MealTag) tag)
                .toList();
    }

    public static MealTagService newInstance() {
        return new MealTagServiceImpl();
    }
}
