/*
 * Builds the Retrofit client for RestApi once, on first access to api, with the base URL and Gson
 * conversion, and reuses that instance on every later access.
 */
package pics.phocus.rest

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ServiceGenerator {

    private const val API_BASE_URL =
        pics.phocus.rest.PHOCUS_API_BASE_URL

    private lateinit var builder: Retrofit.Builder
    private lateinit var retrofit: Retrofit

    private fun <S> createService(serviceClass: Class<S>): S {
        builder = Retrofit.Builder()
            .baseUrl(API_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
        retrofit = builder.build()
        return retrofit.create(serviceClass)
    }

    /**
     * Lazy's default mode is synchronized, so concurrent first callers still share one instance.
     */
    val api: RestApi by lazy {
        createService(RestApi::class.java)
    }

}
