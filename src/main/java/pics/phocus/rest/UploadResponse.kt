/*
 * Gson fills this JSON reply, and each field keeps its default, false or empty, when its key is
 * missing.
 */
package pics.phocus.rest

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UploadResponse {

    @SerializedName("success")
    @Expose
    var success = false

    @SerializedName("userId")
    @Expose
    var userId = ""

    @SerializedName("contentType")
    @Expose
    var contentType = ""

    @SerializedName("errorMessage")
    @Expose
    var errorMessage = ""

}
