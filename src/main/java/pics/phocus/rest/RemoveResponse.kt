/*
 * Gson model of a remove reply, carrying the server's deleteCount.
 */
package pics.phocus.rest

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RemoveResponse
{
    @SerializedName("deleteCount")
    @Expose
    var deleteCount = 0
}
