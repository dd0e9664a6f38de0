package com.tellalio.android.foodlenslibrary.fragment

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.tellalio.android.argus.api.model.APIObjectUtils
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.foodlenslibrary.adapter.RecognizedFood
import com.tellalio.android.foodlenslibrary.adapter.ResultListBaseItem
import com.tellalio.android.foodlenslibrary.adapter.ResultListFoodItem
import com.tellalio.android.foodlenslibrary.adapter.ResultListSelectedFoodItem
import com.tellalio.android.foodlenslibrary.adapter.SelectedFood
import com.tellalio.android.foodlenslibrary.api.Resource
import com.tellalio.android.foodlenslibrary.model.FoodSegment
import com.tellalio.android.foodlenslibrary.model.SegmentResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException

/**
 * State of the result screen: the photo's segments, the segment being looked at, and the foods
 * picked for the log.
 */
class ResultViewModel : ViewModel() {
    /** Without a value until the photo is recognised. */
    val segments = MutableLiveData<List<FoodSegment>>()
    val selectedSegment = MutableLiveData<FoodSegment?>()
    val selectedFoods = MutableLiveData<List<SelectedFood>>(emptyList())

    /** Where the backend keeps the photo, once it has recognised it. */
    private var photoHref: String? = null

    /**
     * Sends the photo to the backend's food recognition (POST v2/photos?foodrecognition=true, as the
     * user whose token authorized the library) and makes a segment of each food group it answers
     * with, side by side across the photo.
     */
    fun recognizePhoto(photo: File, server: String, accessToken: String): LiveData<Resource<Boolean?>> {
        val result = MutableLiveData<Resource<Boolean?>>(Resource.loading())
        Thread {
            try {
                val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("image", photo.name, photo.asRequestBody("image/jpeg".toMediaType())).build()
                val request = Request.Builder().url(server + "v2/photos?foodrecognition=true")
                        .header("Authorization", "OAuth $accessToken").post(body).build()
                val answer = OkHttpClient().newCall(request).execute().use {
                    if (!it.isSuccessful) throw IOException("Food recognition failed: HTTP ${it.code}")
                    ObjectMapper().readTree(it.body!!.string())
                }
                photoHref = answer.path("href").asText()
                val groups = answer.path("results")
                segments.postValue(groups.mapIndexed { i, group ->
                    FoodSegment(group.path("group").asText(), i.toFloat() / groups.size(), 0f,
                            (i + 1f) / groups.size(), 1f, group.path("items").map { foodItem(it) })
                })
                result.postValue(Resource.success(true))
            } catch (e: IOException) {
                result.postValue(Resource.error(e.message.orEmpty(), false))
            }
        }.start()
        return result
    }

    private fun foodItem(food: JsonNode): SegmentResponse.FoodItem {
        val servingSizes = food.path("servingSizes").map { servingSize(it) }
        return SegmentResponse.FoodItem(food.path("name").asText(), food.path("nutrition").path("calories").asDouble(),
                servingSizes = servingSizes, servingSize = food.get("servingSize")?.let { servingSize(it) },
                id = food.path("id").asText(), nutrition = food.path("nutrition").fields().asSequence().associate { it.key to it.value.asDouble() })
    }

    private fun servingSize(json: JsonNode) =
            SegmentResponse.FoodItem.ServingSize(json.path("unit").asText(), json.path("servingWeight").asDouble())

    /**
     * Makes the food check-in of the photo, stored on the phone and uploaded by the app's check-in
     * sync, and returns it as "Food_Checkin" JSON: each picked food is a food log of the meal
     * pointing at the check-in by its status, and the nutrition is the logs' sum.
     */
    fun save(context: Context, meal: String): String {
        val checkIn = CheckIn("food", null)
        photoHref?.let { checkIn.setProperty("photos", APIObjectUtils.createPhotoJsonObject(Uri.parse(it)) as Any) }
        CheckinSyncServiceAPI.insertCheckin(context, checkIn)
        val nutrition = HashMap<String, Double>()
        val foodLogs = selectedFoods.value.orEmpty().map { selected ->
            val food = selected.underlyingFoodLog
            val grams = (food.servingSize?.servingWeight ?: 1.0) * food.numberOfServings
            food.nutrition.forEach { (key, value) -> nutrition[key] = (nutrition[key] ?: 0.0) + value * grams }
            mapOf("id" to food.id, "name" to food.name, "type" to "food", "nutrition" to food.nutrition,
                    "servingSizes" to food.servingSizes, "servingSize" to food.servingSize,
                    "numberOfServings" to food.numberOfServings, "meal" to meal,
                    "remoteid" to APIObjectUtils.generateNewRemoteId(), "status" to checkIn.remoteId)
        }
        return ObjectMapper().writeValueAsString(mapOf("remoteid" to checkIn.remoteId, "timestamp" to checkIn.timeStamp,
                "timezone" to checkIn.getProperty("timezone"), "type" to "food",
                "photos" to listOfNotNull(photoHref?.let { mapOf("href" to it) }),
                "food_logs" to foodLogs, "nutrition" to nutrition))
    }

    /**
     * The rows for the list: the picked foods first, then the foods recognised in the segment.
     */
    fun listItems(segment: FoodSegment?): List<ResultListBaseItem> =
            selectedFoods.value.orEmpty().map { ResultListSelectedFoodItem(it) } +
                    segment?.foodItems.orEmpty().map { ResultListFoodItem(RecognizedFood(it, segment)) }

    /**
     * The edited serving applies to the picked food of the row; a recognised food is picked with it.
     */
    fun servingSizeEdited(serving: SegmentResponse.FoodItem.ServingSize, numberOfServings: Double, item: ResultListBaseItem) {
        when (item) {
            is ResultListSelectedFoodItem -> selectedFoods.value = selectedFoods.value.orEmpty().map {
                if (it === item.item) it.copy(underlyingFoodLog = it.underlyingFoodLog.copy(servingSize = serving, numberOfServings = numberOfServings)) else it
            }
            is ResultListFoodItem -> selectedFoods.value = selectedFoods.value.orEmpty() +
                    SelectedFood(item.item.foodItem.copy(servingSize = serving, numberOfServings = numberOfServings), item.item.segment)
        }
    }

    fun deleteSegment(segment: FoodSegment) {
        segments.value = segments.value.orEmpty().filter { it.id != segment.id }
        selectedFoods.value = selectedFoods.value.orEmpty().filter { it.segment?.id != segment.id }
        if (selectedSegment.value?.id == segment.id) {
            selectedSegment.value = null
        }
    }

    /**
     * The backend recognises the whole photo at once ([recognizePhoto]); a segment it found no foods
     * in stays unrecognised, and the result says so.
     */
    fun recognizeSegment(segment: FoodSegment): LiveData<Resource<Boolean?>> =
            MutableLiveData(if (segment.hasCategories) Resource.success(true) else Resource.error("No foods recognised in this part of the photo", false))
}
