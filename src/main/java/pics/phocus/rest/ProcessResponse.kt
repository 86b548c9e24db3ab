/*
 * Gson model of the process reply; success stays false and errorMessage empty when the server
 * omits them.
 */
package pics.phocus.rest

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProcessResponse
{
    @SerializedName("sourceCached")
    @Expose
    var isSourceCached = false

    @SerializedName("success")
    @Expose
    var success = false

    @SerializedName("errorMessage")
    @Expose
    var errorMessage = ""
}
