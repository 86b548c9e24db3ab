/*
 * Each backend call is wrapped in a suspend function. String arguments become multipart form
 * parts, the call goes through the shared ServiceGenerator.api, and the Retrofit response is
 * awaited. Any Throwable is turned into null. Callers therefore get either a Response, whose
 * status may still be an error, or null, and cannot tell a network failure from any other
 * exception.
 */
package pics.phocus.rest

import java.io.File

import pics.phocus.BuildConfig

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response

import ru.gildor.coroutines.retrofit.awaitResponse

const val PHOCUS_API_BASE_URL = "https://api.photo-backend.example:1030/"

const val PHOCUS_API_VERSION = "phototouchart_v33"

/**
 * Sends the string as a plain form field; MultipartBody.FORM is the multipart/form-data media
 * type.
 */
fun String.createRequest() = RequestBody.create(MultipartBody.FORM, this)

/**
 * With callbacks, the file at this path is wrapped in ProgressRequestBody; without them it is sent
 * as image/jpeg. The field name defaults to userfile and the remote file name to filename.
 */
fun String.createFileRequest(
    progressCallbacks: ProgressRequestBody.UploadCallbacks?,
    formName: String = "userfile",
    remoteFileName: String = "filename"
) = if (progressCallbacks != null) MultipartBody.Part.createFormData(
    formName,
    remoteFileName,
    ProgressRequestBody(File(this), progressCallbacks)
) else MultipartBody.Part.createFormData(
    formName,
    remoteFileName,
    RequestBody.create(MediaType.parse("image/jpeg"), File(this))
)

suspend fun removeQuery(style: String?, userId: String) =
    try {
        // A null style skips the request and yields null, the same result a failure gives.
        style?.let {
            ServiceGenerator.api.remove(
                userId.createRequest(),
                style.createRequest()
            ).awaitResponse()
        }
    } catch (e: Throwable) {
        null
    }

suspend fun checkQuery(style: String, userId: String) =
    try {
        ServiceGenerator.api.check(
            userId.createRequest(),
            style.createRequest()
        ).awaitResponse()
    } catch (e: Throwable) {
        null
    }

suspend fun uploadQuery(
    filePath: String,
    progressCallbacks: ProgressRequestBody.UploadCallbacks? = null
) =
    try {
        ServiceGenerator.api.upload(filePath.createFileRequest(progressCallbacks)).awaitResponse()
    } catch (e: Throwable) {
        null
    }

suspend fun processQuery(style: String, userId: String) =
    try {
        // The fourth field is true only when the build flavor is pro; every other flavor sends
        // false.
        ServiceGenerator.api.process(
            userId.createRequest(),
            style.createRequest(),
            PHOCUS_API_VERSION.createRequest(),
            ((if (BuildConfig.FLAVOR == "pro") "true" else "false").createRequest())
        ).awaitResponse()
    } catch (e: Throwable) {
        null
    }

suspend fun checkMaskQuery(userId: String) =
    try {
        ServiceGenerator.api.checkMask(
            userId.createRequest()
        ).awaitResponse()
    } catch (e: Throwable) {
        null
    }

suspend fun createMaskQuery(userId: String) =
    try {
        ServiceGenerator.api.createMask(
            userId.createRequest(),
            PHOCUS_API_VERSION.createRequest(),
            ((if (BuildConfig.FLAVOR == "pro") "true" else "false").createRequest())
        ).awaitResponse()
    } catch (e: Throwable) {
        null
    }
