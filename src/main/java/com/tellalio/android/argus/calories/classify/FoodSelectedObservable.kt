/*
 * Process-wide relay for food selections: onFoodSelected pushes a list into a PublishSubject, and
 * observers subscribed through observeFoodSelected receive only the lists pushed after they
 * subscribe.
 */
package com.tellalio.android.argus.calories.classify

import com.tellalio.android.argus.api.model.FoodSearchData

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object FoodSelectedObservable {

    private val subject = PublishSubject.create<List<FoodSearchData>>()

    fun onFoodSelected(items: List<FoodSearchData>) {
        subject.onNext(items)
    }

    fun observeFoodSelected(): Observable<List<FoodSearchData>> = subject

}
