/*
 * Streams a file as an image/jpeg request body. writeTo copies the file to the OkHttp sink in
 * 2048-byte chunks and posts percentage updates to the main thread through UploadCallbacks.
 */
package pics.phocus.rest

import android.os.Handler
import android.os.Looper

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink

class ProgressRequestBody(
		private val file: File,
		private val listener: UploadCallbacks) : RequestBody()
{
	interface UploadCallbacks
	{
		fun onProgressUpdate(percentage: Int)

		fun onFinish()

		fun onError()
	}

	override fun contentType(): MediaType?
	{
		return MediaType.parse("image/jpeg")
	}

	@Throws(IOException::class)
	override fun writeTo(sink: BufferedSink)
	{
		val fileLength = file.length()
		val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
		val inputStream = FileInputStream(file)
		try
		{
			// Progress is reported on the main thread
			val handler = Handler(Looper.getMainLooper())
			var uploaded: Long = 0
			try
			{
				var read: Int
				while (true)
				{
					read = inputStream.read(buffer)
					// The update is posted after each read but before its bytes are counted. The
					// first post therefore reports 0, and the post made at end of stream reports
					// the full length, 100 for a complete file.
					handler.post(ProgressUpdater(uploaded,
							fileLength))
					if (read < 0)
					{
						break
					}
					uploaded += read.toLong()
					sink.write(buffer, 0, read)
				}
			} catch (e: IOException)
			{
				// The listener hears of the failure before the exception propagates to the caller.
				listener.onError()
				throw e
			}

		} finally
		{
			inputStream.close()
		}
	}

	private inner class ProgressUpdater(
			private val uploaded: Long,
			private val total: Long) : Runnable
	{
		override fun run()
		{
			// Integer percentage, truncated: 3000 of 4096 bytes gives 300000 / 4096 = 73.
			listener.onProgressUpdate((100 * uploaded / total).toInt())
		}
	}

	@Throws(IOException::class)
	override fun contentLength(): Long
	{
		return file.length()
	}

	companion object
	{
		private const val DEFAULT_BUFFER_SIZE = 2048
	}
}
