package pics.phocus

import pics.phocus.rest.ProgressRequestBody

class ProcessorUploadAndGetUserIdUploadResponse1(private val onUpdateProgress: (Int, String, Int)->Unit, private val progressCoef: Float) : ProgressRequestBody.UploadCallbacks {
    /**
     * Upload fills the first quarter of overall progress: 100% with coef 1.0 gives 25; third
     * argument is always 0.
     */
    override fun onProgressUpdate(percentage: Int) = onUpdateProgress(
        (percentage * 0.25f * progressCoef).toInt(),
        "Uploading picture",
        0)
    /**
     * Finish and error trigger no callback.
     */
    override fun onFinish() {}
    override fun onError() {}
}
