/*
 * Declares the callback-based HTTP operations of the older client: GET in several timeout, retry
 * and ETag forms, form and multipart POSTs, file uploads with progress, file downloads, JSON
 * POSTs, and a GET that also hands back a cached body. Every request method except
 * getRequestWithCache returns an HTTPCall for the request it starts. Results reach the caller only
 * through the listener argument. Most methods take an HTTPRequestHeadersDelegate next to the URL
 * and maps.
 */
package com.garbelix.sdk.service.request.general;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.network.http.HTTPCall;
import com.garbelix.sdk.service.network.http.HTTPInterceptor;
import com.garbelix.sdk.service.network.http.HTTPRetryStrategy;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;

import java.io.File;
import java.util.HashMap;

/**
 * The older request interface: each call reports a GPCException (none on success) with the status
 * code and the body to its listener.
 */
public interface ILegacyServiceClient {

    /**
     * Used by the plainer GET and POST overloads. statusCode is a boxed Integer, so unlike the int
     * of GeneralCacheRequestListener it may be null and must be checked before unboxing.
     */
    interface GeneralRequestListener {
        void onGeneralRequestFinished(GPCException exception, Integer statusCode, String responseString);
    }

    /**
     * Chosen by the getRequest overloads that take it: the listener gets the response headers with
     * the body, in place of a status code.
     */
    interface HeadersRequestListener {
        void onHeadersRequestFinished(GPCException exception, HTTPResponseLowerCaseHeaders headers, String responseString);
    }

    /**
     * Answers the two getRequest overloads that send an ETag. Besides the body, it gets an eTag
     * and the isSourceUpdate flag.
     */
    interface GetRequestWithETagListener {
        void onFinished(GPCException exception, boolean isSourceUpdate, String eTag, String responseString);
    }

    /**
     * Gets the whole HTTPResponse instead of a status code and a string. Only one postRequest
     * overload reports through it.
     */
    interface PostRequestListener {
        void onFinished(GPCException exception, HTTPResponse response);
    }

    interface DownloadRequestListener {
        void onDownloadRequestFinished(GPCException exception, String responseString, File file);
    }

    /**
     * Used by postFile only. Of its two failure callbacks, onRemoteServiceFailure also carries the
     * HTTPResponse, while onConnectionError carries only the exception.
     */
    interface FilePostListener {
        void onStart();

        void onProgress(long currentByte, long totalByte);

        void onSuccess(HTTPResponse response);

        void onConnectionError(GPCException exception);

        void onRemoteServiceFailure(GPCException exception, HTTPResponse response);
    }

    /**
     * Answers getRequestWithCache, passing cachedResponseString next to the fresh responseString.
     */
    interface GeneralCacheRequestListener {
        void onGeneralRequestFinished(GPCException exception, int statusCode, String responseString, String cachedResponseString);
    }

    HTTPCall downloadFileRequest(String url, HashMap<String, String> parameters, String fileName, String path,
                                 HTTPRequestHeadersDelegate delegate, DownloadRequestListener listener);

    HTTPCall getRequest(String url, HashMap<String, String> parameters, String eTag, GetRequestWithETagListener listener);

    HTTPCall getRequest(String url, HashMap<String, String> parameters, String lastETag, HTTPRequestHeadersDelegate delegate,
                        GetRequestWithETagListener listener);

    /**
     * The fullest GET overload, with separate connect and read timeouts and an explicit
     * HTTPRetryStrategy. The shorter overloads drop the strategy or replace it with the
     * shouldRetry flag.
     */
    HTTPCall getRequest(String url, HashMap<String, String> parameters, int connectTimeOut, int readTimeOut,
                        HTTPRetryStrategy retryStrategy, HTTPRequestHeadersDelegate delegate, GeneralRequestListener requestListener);

    HTTPCall getRequest(String url, HashMap<String, String> parameters, int connectTimeOut, int readTimeOut,
                        HTTPRequestHeadersDelegate delegate, GeneralRequestListener requestListener);

    HTTPCall getRequest(String url, HashMap<String, String> parameters, int connectTimeOut, int readTimeOut, boolean shouldRetry,
                        HTTPRequestHeadersDelegate delegate, GeneralRequestListener requestListener);

    HTTPCall getRequest(String url, HashMap<String, String> parameters, HTTPRequestHeadersDelegate headersDelegate,
                        GeneralRequestListener requestListener);

    HTTPCall getRequest(String url, HashMap<String, String> parameters, HTTPRequestHeadersDelegate headersDelegate,
                        HeadersRequestListener headersRequestListener);

    HTTPCall getRequest(String url, HashMap<String, String> parameters, int timeOut, HTTPRequestHeadersDelegate delegate,
                        HeadersRequestListener headersRequestListener);

    HTTPCall getRequestWithourRetry(String url, HashMap<String, String> parameters, int timeOut, HTTPRequestHeadersDelegate delegate,
                                    HeadersRequestListener headersRequestListener);

    /**
     * Returns void, unlike the other request methods, so the caller gets no HTTPCall for this
     * request.
     */
    void getRequestWithCache(String url, HashMap<String, String> parameters, int connectTimeOut, int readTimeOut,
                             HTTPRetryStrategy retryStrategy, HTTPRequestHeadersDelegate delegate, GeneralCacheRequestListener listener);

    HTTPCall postRequest(String url, HashMap<String, String> bodyMap, int timeOut, HTTPRequestHeadersDelegate delegate,
                         PostRequestListener postRequestListener);

    HTTPCall postRequest(String url, HashMap<String, String> parameters, HashMap<String, String> bodyMap, int connectTimeOut,
                         int readtimeOut, HTTPRequestHeadersDelegate delegate, GeneralRequestListener requestListener);

    HTTPCall postRequest(String url, HashMap<String, String> bodyMap, int connectTimeOut, int readTimeOut,
                         HTTPRequestHeadersDelegate delegate, GeneralRequestListener requestListener);

    HTTPCall postRequest(String url, HashMap<String, String> bodyMap, HTTPRequestHeadersDelegate delegate,
                         GeneralRequestListener requestListener);

    HTTPCall postRequest(String url, HashMap<String, String> bodyMap, HashMap<String, File> files, int timeOut,
                         HTTPRequestHeadersDelegate delegate, GeneralRequestListener requestListener);

    /**
     * Unlike postFileRequest, takes an explicit headers map besides the delegate, and reports
     * through FilePostListener with progress and the full HTTPResponse.
     */
    HTTPCall postFile(String url, String filePath, String newFileName, String fileParameterName, HashMap<String, String> headers,
                      HashMap<String, String> bodyMap, HTTPRequestHeadersDelegate delegate, FilePostListener listener);

    HTTPCall postFileRequest(String url, String pathname, String newFileName, String fileParameterName,
                             HashMap<String, String> bodyMap, HTTPRequestHeadersDelegate delegate, GeneralRequestListener requestListener);

    /**
     * Takes no HTTPRequestHeadersDelegate and no map. The second overload adds only a connect
     * timeout.
     */
    HTTPCall postJSONRequest(String url, String jsonStr, GeneralRequestListener requestListener);

    HTTPCall postJSONRequest(String url, String jsonStr, int connectTimeOut, GeneralRequestListener requestListener);

    void addHTTPInterceptor(HTTPInterceptor interceptor);
}
