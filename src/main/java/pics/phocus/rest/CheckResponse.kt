/*
 * Gson model of the server's reply to a check request; each field maps to its JSON key and keeps
 * its default when that key is absent.
 */
package pics.phocus.rest

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CheckResponse
{
    @SerializedName("inDatabase")
    @Expose
    var isInDatabase = false

    @SerializedName("processed")
    @Expose
    var isProcessed = false

    @SerializedName("queueNumber")
    @Expose
    var queueNumber = 0

    @SerializedName("sourceCached")
    @Expose
    var isSourceCached = false
}
