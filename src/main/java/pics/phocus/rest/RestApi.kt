/*
 * Retrofit declarations of the image service's endpoints, each a multipart POST that returns a
 * Call the caller must execute or enqueue. Upload sends the file part. Check, process and remove
 * work per userId and style, and the mask endpoints mirror them with userId alone. Process and
 * createMask both reply with ProcessResponse, and check and checkMask with CheckResponse.
 */
package pics.phocus.rest

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface RestApi
{
    @POST("upload")
    @Multipart
    fun upload(@Part userfile: MultipartBody.Part?): Call<UploadResponse>

    @POST("check")
    @Multipart
    fun check(
            @Part("userId") userId: RequestBody,
            @Part("style") style: RequestBody): Call<CheckResponse>

    @POST("process")
    @Multipart
    fun process(
            @Part("userId") userId: RequestBody,
            @Part("style") style: RequestBody,
            @Part("version") version: RequestBody,
            @Part("isPro") isPro: RequestBody): Call<ProcessResponse>

    @POST("remove")
    @Multipart
    fun remove(
            @Part("userId") userId: RequestBody,
            @Part("style") style: RequestBody): Call<RemoveResponse>

    // This overloads remove by parameter count, but it posts to removeMask and deletes by userId
    // alone.
    @POST("removeMask")
    @Multipart
    fun remove(@Part("userId") userId: RequestBody): Call<RemoveResponse>

    @POST("createMask")
    @Multipart
    fun createMask(
            @Part("userId") userId: RequestBody,
            @Part("version") version: RequestBody,
            @Part("isPro") isPro: RequestBody): Call<ProcessResponse>

    @POST("checkMask")
    @Multipart
    fun checkMask(@Part("userId") userId: RequestBody): Call<CheckResponse>
}
