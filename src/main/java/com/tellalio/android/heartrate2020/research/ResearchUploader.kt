/*
 * Posts raw measurement bytes to the research endpoint named by type, without blocking the caller.
 * Through its callbacks it then hands the caller either the URL from the JSON reply or an error.
 */
package com.tellalio.android.heartrate2020.research

import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Sends a measurement's raw signal container to the research store; the server answers the URL
 * it is kept under.
 */
class ResearchUploader(retrofit: Retrofit) {

    interface ResearchApi {
        /**
         * type fills the {type} path segment, so TYPE_IHR3 posts to v2/research/ihr3.
         */
        @POST("v2/research/{type}")
        fun upload(@Path("type") type: String, @Body data: RequestBody): Call<ResponseBody>
    }

    companion object {
        const val TYPE_IHR3 = "ihr3"
        const val TYPE_IHR3PARTIAL = "ihr3partial"
    }

    private val api = retrofit.create(ResearchApi::class.java)

    /** Uploads in the background; [onSuccess] gets the stored data's URL. */
    fun queueForUpload(type: String, data: ByteArray, onSuccess: (String) -> Unit, onError: (Throwable) -> Unit) {
        val body = data.toRequestBody("application/octet-stream".toMediaType())
        api.upload(type, body).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val text = response.body()?.string()
                // For a non-2xx status Retrofit gives a null body(), so both cases end here and
                // report the status code.
                if (!response.isSuccessful || text == null) {
                    onError(RuntimeException("Research upload failed: HTTP ${response.code()}"))
                    return
                }
                // The reply must be a JSON object holding a string url; non-JSON text, another
                // JSON shape or a missing url throws here and goes to onError instead of
                // onSuccess.
                val url = try {
                    JsonParser.parseString(text).asJsonObject.get("url").asString
                } catch (e: Exception) {
                    onError(e)
                    return
                }
                onSuccess(url)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) = onError(t)
        })
    }
}
