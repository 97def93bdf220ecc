/*
 * Turns the service client's three outcomes into one onFinish call carrying a GPCException.
 * Business errors, transport failures and success each build a different exception.
 */
package app.sdk.feature.ingame.report

import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.error.utils.GPCExceptionUtils
import com.garbelix.sdk.ingamereporting.listener.GPCInGameReportingListener
import com.garbelix.sdk.service.request.client.ServiceClientResponseListener
import com.garbelix.sdk.service.request.client.SimpleServiceClient

import org.json.JSONObject

class ReportResponseListener(private val listener: GPCInGameReportingListener) : ServiceClientResponseListener {

    /**
     * Server-side rejections use code "370104" with category "10" and include the server's error
     * code. The response body is ignored.
     */
    override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
        val exception =
            GPCExceptionUtils.instantiatedException("370104", "10", businessErrorCode)
        listener.onFinish(exception)
    }

    /**
     * The default is "370101". Timeout and connection failures become "370102", while HTTP status,
     * missing envelope and JSON failures become "370103". All of these use category "20".
     */
    override fun onFail(failCode: Int) {
        var exception =
            GPCExceptionUtils.instantiatedException("370101", "20", failCode)

        // map specific transport failure codes to their own error codes
        when (failCode) {
            SimpleServiceClient.FAIL_TIMEOUT, SimpleServiceClient.FAIL_CONNECTION -> {
                exception = GPCExceptionUtils.instantiatedException("370102", "20", failCode)
            }
            SimpleServiceClient.FAIL_HTTP_STATUS, SimpleServiceClient.FAIL_NO_ENVELOPE, SimpleServiceClient.FAIL_JSON -> {
                exception = GPCExceptionUtils.instantiatedException("370103", "20", failCode)
            }
        }
        listener.onFinish(exception)
    }

    /**
     * Success passes a none-exception rather than null, so the listener always receives an object.
     */
    override fun onSuccess(response: JSONObject?) {
        val exception = GPCException.noneException()
        listener.onFinish(exception)
    }
}
