/*
 * Tracks pending list edits as three sets of models to add, update and remove, always under the
 * MEDICINE category. Each add, update or remove call moves a model into one set and takes it out
 * of the others. Because CategoryModel equality is by id and class, each entry stays in at most
 * one set.
 */
package com.tellalio.android.argus.v3logger

abstract class CategoryListModel(
        socialModel : SocialModel = SocialModel(),
        override val shouldBeDisplayed : Boolean = true) : CategoryModel(socialModel = socialModel, category = LogCategoryImpl.MEDICINE) {

    override var socialModel : SocialModel = socialModel
    /**
     * Entries are matched by CategoryModel.equals, so two instances with the same id and class
     * count as one entry.
     */
    val itemsToAdd = HashSet<CategoryModel>()
    val itemsToUpdate = HashSet<CategoryModel>()
    val itemsToRemove = HashSet<CategoryModel>()

    fun addModelListToAdd(models : Collection<CategoryModel>) {
        for (model in models)
            addModelToAdd(model)
    }

    fun addModelToAdd(model : CategoryModel) {
        itemsToAdd.add(model)
        itemsToUpdate.remove(model)
        itemsToRemove.remove(model)
    }

    fun addModelListToUpdate(models : Collection<CategoryModel>) {
        for(model in models)
            addModelToUpdate(model)
    }

    /**
     * A model already queued for adding stays in itemsToAdd, so add followed by update still
     * yields a single add.
     */
    fun addModelToUpdate(model : CategoryModel) {
        if (!itemsToAdd.contains(model)) {
            // HashSet.add keeps an existing equal element, so removing first swaps in the newer
            // instance with its current field values.
            itemsToUpdate.remove(model)
            itemsToUpdate.add(model)
        }
        else {
            itemsToAdd.remove(model)
            itemsToAdd.add(model)
        }
        itemsToRemove.remove(model)
    }

    fun addModelListToRemove(models: Collection<CategoryModel>) {
        for (model in models)
            addModelToRemove(model)
    }

    fun addModelToRemove(model: CategoryModel) {
        itemsToRemove.add(model)
        itemsToUpdate.remove(model)
        itemsToAdd.remove(model)
    }
}
