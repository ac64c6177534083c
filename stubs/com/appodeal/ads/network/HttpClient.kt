/*
 * Stand-in for the Appodeal SDK's HTTP client. There is no Appodeal server here, so a request
 * fails with that reason.
 */
package com.appodeal.ads.network

import java.io.IOException

sealed interface HttpClient {
    object File : HttpClient

    enum class Method { POST }
}

sealed interface NetworkResponseHandler<T> {
    object ParseToJson : NetworkResponseHandler<NetworkResponse.JsonResult>
}

fun <T> HttpClient.enqueue(
    method: HttpClient.Method,
    urlPath: String,
    body: ByteArray?,
    connectTimeout: Long,
    readTimeout: Long,
    responseHandler: NetworkResponseHandler<T>,
): Result<T> = Result.failure(IOException("No Appodeal server for $urlPath"))
