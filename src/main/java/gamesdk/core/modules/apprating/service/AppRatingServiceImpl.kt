/*
 * Fetches a game's distributor store record and posts or fetches rating feedback, all through one
 * private request helper. Each public method packs its arguments into a string map and gives
 * request a path, a code prefix, an error callback and a data callback. request wraps those in one
 * ServiceClientResponseListener and sends a GET or POST through the serviceClient taken from
 * ModulesManager when the object is built. Only the store lookup prefixes its path with
 * generalUrl; the two feedback paths are passed as they are.
 */
package gamesdk.core.modules.apprating.service

import com.garbelix.sdk.GPCConfiguration
import com.garbelix.sdk.apprating.GPCAppRatingFeedback
import com.garbelix.sdk.apprating.GPCDistributorAppStore
import com.garbelix.sdk.apprating.GPCFeedbackResultListener
import com.garbelix.sdk.apprating.GPCFeedbackWebPageURLResultListener
import com.garbelix.sdk.apprating.service.AppRatingService
import com.garbelix.sdk.apprating.service.GPCAppRatingServiceListener
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.error.utils.GPCExceptionUtils
import com.garbelix.sdk.service.request.client.IServiceClient
import com.garbelix.sdk.service.request.client.ServiceClientResponseListener
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.sdk.utils.modules.matcher.IURLMatcher
import com.garbelix.util.LogUtils
import org.json.JSONObject

/**
 * Reads the distributor's store from the maker's config service (generalUrl) and sends feedback
 * through the API gateway. Every request maps its outcome the same way, under its own code prefix:
 * onFail 3000/4000 give ...02, 5000/5001/6000 ...03, anything else ...01, all with "20"; a
 * business error or a response that does not parse gives ...04 with "10".
 */
class AppRatingServiceImpl(private val generalUrl: IURLMatcher?) : AppRatingService {

    companion object {
        /**
         * Tag for the log line written when a success response cannot be handled.
         */
        const val TAG = "AppRatingService"
    }

    /**
     * Nullable; when it is null, request sends nothing and no callback of the caller ever runs.
     */
    private val serviceClient: IServiceClient? = ModulesManager.serviceFactory().getServiceClient()

    override fun requestDistributorAppStore(
        configuration: GPCConfiguration,
        gameId: String,
        distributorName: String,
        listener: GPCAppRatingServiceListener
    ) {
        val params = hashMapOf("game_id" to gameId, "distributor" to distributorName)
        // Trailing slashes are cut so the join has one slash: a base of "cfg/" or "cfg" gives
        // "cfg/appconf/distributor_app_store", and a null generalUrl or url leaves just
        // "/appconf/distributor_app_store".
        val path = (generalUrl?.url ?: "").trimEnd('/') + "/appconf/distributor_app_store"
        // A missing name, bundle_id or web_url makes getString throw inside onData, which request
        // turns into code 340104; every error reaches the listener with a null store.
        request(false, path, params, "3401", { listener.onResponse(it, null) }) { data ->
            val store = GPCDistributorAppStore(data.getString("name"), data.getString("bundle_id"), data.getString("web_url"))
            listener.onResponse(GPCException.noneException(), store)
        }
    }

    override fun submitFeedback(ssoToken: String, gameId: String, userId: String, feedback: GPCAppRatingFeedback, listener: GPCFeedbackResultListener) {
        val params = hashMapOf(
            "sso_token" to ssoToken, "game_id" to gameId, "user_id" to userId,
            "score" to feedback.score.toString(), "type" to feedback.type, "content" to feedback.content
        )
        // The response data is not read, so any successful response completes the feedback.
        request(true, "/app_rating/feedback", params, "3402", { listener.onComplete(it) }) {
            listener.onComplete(GPCException.noneException())
        }
    }

    override fun requestFeedbackWebPageURL(ssoToken: String, gameId: String, userId: String, listener: GPCFeedbackWebPageURLResultListener) {
        val params = hashMapOf("sso_token" to ssoToken, "game_id" to gameId, "user_id" to userId)
        // Errors report an empty URL rather than null; a data object without url ends in 340304.
        request(false, "/app_rating/feedback_page", params, "3403", { listener.onComplete(it, "") }) { data ->
            listener.onComplete(GPCException.noneException(), data.getString("url"))
        }
    }

    private fun request(
        post: Boolean, path: String, params: HashMap<String, String>, codePrefix: String,
        onError: (GPCException) -> Unit, onData: (JSONObject) -> Unit
    ) {
        val responseListener = object : ServiceClientResponseListener {
            override fun onSuccess(response: JSONObject?) {
                try {
                    // A null response throws here and is caught like a parse failure. A response
                    // without a data object passes an empty JSONObject, which the store and URL
                    // callbacks then reject and the feedback callback accepts.
                    onData(response!!.optJSONObject("data") ?: JSONObject())
                } catch (e: Exception) {
                    LogUtils.e(TAG, "", e)
                    onError(GPCExceptionUtils.instantiatedException(codePrefix + "04", "10", 5001))
                }
            }

            override fun onFail(failCode: Int) {
                val suffix = when (failCode) {
                    3000, 4000 -> "02"
                    5000, 5001, 6000 -> "03"
                    else -> "01"
                }
                // For example, a fail code of 4000 on the store lookup gives code 340102, with
                // 4000 kept as the third argument.
                onError(GPCExceptionUtils.instantiatedException(codePrefix + suffix, "20", failCode))
            }

            override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
                onError(GPCExceptionUtils.instantiatedException(codePrefix + "04", "10", businessErrorCode))
            }
        }
        if (post) {
            serviceClient?.post(path, params, null, responseListener)
        } else {
            serviceClient?.get(path, params, null, responseListener)
        }
    }
}
