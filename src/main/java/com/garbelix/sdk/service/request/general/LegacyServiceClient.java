/*
 * Implements ILegacyServiceClient on an HTTPService gateway: each request method fills a header
 * map and an HTTPRequestConfig, sometimes builds a string or multipart body, and calls the gateway
 * with an adapter callback. The adapters turn the gateway's two outcomes, a connection error or a
 * response, into a result map keyed by STATUS_CODE, RAW_RESPONSE and IGX_ERROR, then unpack it
 * into the caller's listener. Many overloads only fill in default timeouts or retry flags and
 * forward to a fuller overload. Downloads are written to a file inside an AsyncTask, and
 * cache-backed GETs run as a CacheRequestTask on NetworkExcutor.
 */
package com.garbelix.sdk.service.request.general;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.helper.HttpReponseCacher;
import com.garbelix.sdk.service.network.NetworkExcutor;
import com.garbelix.sdk.service.network.http.HTTPCall;
import com.garbelix.sdk.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.HTTPInterceptor;
import com.garbelix.sdk.service.network.http.HTTPRetryStrategy;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.request.HTTPRequestBody;
import com.garbelix.sdk.service.network.http.request.HTTPRequestBytesBody;
import com.garbelix.sdk.service.network.http.request.HTTPRequestConfig;
import com.garbelix.sdk.service.network.http.request.HTTPRequestFileBody;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.service.network.http.request.HTTPRequestMultipartBody;
import com.garbelix.sdk.service.network.http.request.HTTPRequestStringBody;
import com.garbelix.sdk.service.network.http.request.HTTPRequestWriteListener;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.network.http.response.HTTPResponseBody;
import com.garbelix.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.garbelix.sdk.service.request.api.GenericSingleLinkImpl;
import com.garbelix.sdk.service.request.api.HTTPService;
import com.garbelix.sdk.service.request.api.HTTPServiceCallback;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.AsyncTask;
import com.garbelix.util.FileHelper;
import com.garbelix.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Besides the gateway and the cacher it keeps no state; each call builds its own headers, config
 * and callback.
 */
public class LegacyServiceClient implements ILegacyServiceClient {

    private final static String TAG = "LegacyServiceClient";
    private static final String CHAR_SET = "UTF-8";
    private static final String BOUNDARY = "-----gpc---sdk";

    /**
     * Keys of the result maps the callbacks build and then read back; a put and its matching get
     * must use the same key, while "ETag", "isSourceUpdate", "headers" and "file" are written as
     * literals.
     */
    private final static String STATUS_CODE = "statuscode";
    private final static String RAW_RESPONSE = "rawresponse";
    private final static String IGX_ERROR = "error";

    /**
     * Read by CacheResponseCallback; only the constructor that takes an HTTPService assigns it.
     */
    public HttpReponseCacher cacher;

    /**
     * Package-private so that CacheRequestTask, in the same package, can call getSync on it; every
     * request method here goes through this gateway.
     */
    HTTPService apiGateway;

    /**
     * 默认的构造器
     */
    public LegacyServiceClient() {
        // The gateway comes from GenericSingleLinkImpl.create with two null arguments; cacher is
        // not assigned by this constructor.
        this.apiGateway = GenericSingleLinkImpl.create(null, null);
    }

    public LegacyServiceClient(HTTPService apiGatewayService) {
        this.apiGateway = apiGatewayService;
        // The cacher wraps the HTTP response cache that ModulesManager's cache module creates,
        // which is what CacheResponseCallback reads.
        this.cacher = new HttpReponseCacher(ModulesManager.cacheModule().createHttpResponsCache());
    }

    /**
     * Builds a multipart/form-data body: one text/plain part per parameter, in the map's iteration
     * order, then at most one file part named fileParameterName with the filename newFileName.
     */
    private HTTPRequestMultipartBody generateHttpRequestMultipartBody(String uploadFilePath, String newFileName, String fileParameterName, HashMap<String, String> parameters, String boundary, final FilePostListener listener){
        HTTPRequestMultipartBody.Build builder =  new HTTPRequestMultipartBody.Build();
        if (parameters != null && parameters.size() > 0) {
            ByteBuffer buffer = null;
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                // The buffer is sized to the value's exact byte count, so array() returns just
                // those bytes; e.g. the value "abc" gives a 3-byte part.
                buffer = ByteBuffer.allocate(entry.getValue().getBytes().length);
                buffer.put(entry.getValue().getBytes());

                HTTPRequestBytesBody requestBody = new HTTPRequestBytesBody(buffer.array());
                List<String> partHeaders = new ArrayList<String>();
                partHeaders.add("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"");
                partHeaders.add("Content-Type: text/plain; charset=" + CHAR_SET);
                partHeaders.add("Content-Transfer-Encoding: 8bit");
                builder.appendBody(requestBody, partHeaders);
            }
        }

        LogUtils.d(TAG, "upload file path:" + uploadFilePath);
        File file = null;
        // A null path or a path to a missing file adds no file part and raises no error, so the
        // request still goes out with only the parameter parts.
        if (uploadFilePath != null) {
            file = new File(uploadFilePath);
            if (file.exists()) {
                HTTPRequestFileBody requestFileBody = new HTTPRequestFileBody(file);
                List<String> partHeaders = new ArrayList<String>();
                partHeaders.add("Content-Disposition: form-data; name=\"" + fileParameterName + "\"" + "; filename=\"" + newFileName + "\"");
                partHeaders.add("Content-Type: application/octet-stream; charset=UTF-8");
                builder.appendBody(requestFileBody, partHeaders);
            }
        }
        // The same boundary string goes into the body builder and into the Content-Type header,
        // which multipart parsing needs to split the parts; with boundary "b1" the header becomes
        // multipart/form-data;boundary=b1.
        HTTPRequestMultipartBody requestMultipartBody = builder.boundary(boundary.getBytes()).build();
        requestMultipartBody.setContentType("multipart/form-data;boundary=" + boundary);

        return requestMultipartBody;
    }

    /**
     * Appends parts to the caller's builder instead of returning a body, so the caller sets the
     * boundary and content type afterwards; text values are UTF-8 encoded and carry only a
     * Content-Disposition header.
     */
    private void generateMultiRequestBody(HashMap<String, String> parameters, HashMap<String, File> files, HTTPRequestMultipartBody.Build builder) {
        if (parameters != null && parameters.size() > 0) {
            ByteBuffer buffer = null;
            for (String key : parameters.keySet()) {
                try {
                    buffer = ByteBuffer.allocate(parameters.get(key).getBytes("UTF-8").length);
                    buffer.put(parameters.get(key).getBytes("UTF-8"));

                    HTTPRequestBytesBody requestBody = new HTTPRequestBytesBody(buffer.array());
                    List<String> partHeaders = new ArrayList<String>();
                    partHeaders.add("Content-Disposition: form-data; name=\"" + key + "\"");
                    builder.appendBody(requestBody, partHeaders);
                } catch (UnsupportedEncodingException e) {
                    LogUtils.e(TAG, "", e);
                }
            }
        }

        // Each map key becomes the form field name and File.getName() supplies the filename, e.g.
        // key "avatar" with /tmp/a.png gives name="avatar"; filename="a.png".
        if (files != null && files.size() > 0) {
            for (String fileKey : files.keySet()) {
                LogUtils.d(TAG, "upload file path:" + fileKey);
                HTTPRequestFileBody requestFileBody = new HTTPRequestFileBody(files.get(fileKey));
                List<String> partHeaders = new ArrayList<String>();
                partHeaders.add("Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + files.get(fileKey).getName() + "\"");
                partHeaders.add("Content-Type: multipart/form-data");
                builder.appendBody(requestFileBody, partHeaders);
            }
        }
    }

    /**
     * Sends a GET whose body DownloadCallback writes to path and fileName; the read timeout of
     * 60000 and the disabled caching apply only to downloads.
     */
    @Override
    public HTTPCall downloadFileRequest(String url, final HashMap<String, String> parameters, final String fileName, final String path, HTTPRequestHeadersDelegate delegate,
                                        final DownloadRequestListener listener) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Connection", "Keep-Alive");

        HTTPRequestConfig requestConfig = new HTTPRequestConfig.Builder()
                .readTimeOut(60000)
                .doOutput(false)
                .doInput(true)
                .useCaches(false)
                .build();
        return this.apiGateway.get(url, parameters, headers, delegate, requestConfig, new DownloadCallback(fileName, path, listener));
    }

    /**
     * Same conditional GET as the five-argument form, with no headers delegate.
     */
    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> parameters, String eTag, final GetRequestWithETagListener listener) {
        return getRequest(url, parameters, eTag, null, listener);
    }

    /**
     * Conditional GET: the listener gets the body and isSourceUpdate true only on 200, no body and
     * no error on 304, and the "6000" exception for any other code, together with the response's
     * ETag so the caller can send it next time.
     */
    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> parameters, String lastETag, HTTPRequestHeadersDelegate delegate, final GetRequestWithETagListener listener) {
        Map<String, String> headers = new HashMap<String, String>();
        // A null lastETag is sent as an empty If-None-Match value instead of leaving the header
        // out.
        headers.put("If-None-Match", (lastETag == null) ? "" : lastETag);


        HTTPRequestConfig requestConfig = new HTTPRequestConfig.Builder()
                .connectTimeOut(15000)
                .readTimeOut(15000)
                .build();

        HTTPServiceCallback callback = new HTTPServiceCallback() {
            @Override
            public void onConnectionError(HTTPRequest request, HTTPException t) {
                // With no response there is no ETag, so the listener receives null for it along
                // with the "4000" exception.
                HashMap<String, Object> result = new HashMap<String, Object>();
                result.put(RAW_RESPONSE, null);
                result.put("ETag", null);
                result.put("isSourceUpdate", false);
                result.put(IGX_ERROR, GPCException.exception("4000"));

                this.notifyListener(result);
            }

            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                HashMap<String, Object> result = new HashMap<String, Object>();
                HTTPResponseLowerCaseHeaders lowerCaseHeaders = new HTTPResponseLowerCaseHeaders(response.getHeaders());

                // The ETag is read before the status is checked, so a 304 or an error response
                // still passes its ETag through.
                String ETag = lowerCaseHeaders.getHeaderWithLowerCaseKey("ETag");
                LogUtils.i(TAG, "ETag:" + ETag);
                result.put("ETag", ETag);

                int code = response.getCode();
                if (code == 200) {
                    result.put(RAW_RESPONSE, response.getBody().getString());
                    result.put("isSourceUpdate", true);
                    result.put(IGX_ERROR, GPCException.noneException());
                } else if (code == 304) {
                    result.put(RAW_RESPONSE, null);
                    result.put("isSourceUpdate", false);
                    result.put(IGX_ERROR, GPCException.noneException());
                } else {
                    result.put(RAW_RESPONSE, null);
                    result.put("isSourceUpdate", false);
                    result.put(IGX_ERROR, GPCException.exception("6000"));
                }
                this.notifyListener(result);
            }

            // Unpacks the map; isSourceUpdate is unboxed to boolean, which works because both
            // callbacks above always put it.
            public void notifyListener(HashMap<String, Object> result) {
                GPCException error = (GPCException) result.get(IGX_ERROR);
                String eTag = (String) result.get("ETag");
                boolean isSourceUpdate = (boolean) result.get("isSourceUpdate");
                String responseStr = (String) result.get(RAW_RESPONSE);
                if (null != listener) {
                    listener.onFinished(error, isSourceUpdate, eTag, responseStr);
                }
            }
        };
        return this.apiGateway.get(url, parameters, headers, delegate, requestConfig, callback);
    }

    /**
     * Posts bodyMap with no extra headers and hands the raw HTTPResponse to the listener; every
     * response, whatever its status, comes with noneException, so the listener must check the code
     * itself.
     */
    @Override
    public HTTPCall postRequest(final String url, final HashMap<String, String> bodyMap, final int timeOut, final HTTPRequestHeadersDelegate delegate, final PostRequestListener postRequestListener) {
        final HashMap<String, String> header = new HashMap<String, String>();

        HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();
        // A timeOut of zero or less sets no read timeout and keeps the builder's default; no
        // connect timeout is set in this method.
        if (timeOut > 0) {
            LogUtils.d(TAG, "getRequest timeOut:" + timeOut);
            builder.readTimeOut(timeOut);
        }
        HTTPRequestConfig httpRequestConfig = builder.doOutput(true).doInput(true).build();

        HTTPServiceCallback callback = new HTTPServiceCallback() {
            @Override
            public void onConnectionError(HTTPRequest request, HTTPException t) {
                GPCException error = GPCException.exception("4000");
                postRequestListener.onFinished(error, null);
            }

            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                GPCException error = GPCException.noneException();
                postRequestListener.onFinished(error, response);
            }
        };

        return this.apiGateway.post(url, header, bodyMap, delegate, httpRequestConfig, callback);
    }


    /**
     * Shared by the HeadersRequestListener GETs: only status 200 is a success, and then the
     * listener gets the body and the response headers; any other outcome yields a null body and
     * null headers.
     */
    private HTTPCall getRequest(final String url, final HashMap<String, String> parameters, final int timeOut, final boolean retry, final HTTPRequestHeadersDelegate delegate, final HeadersRequestListener headersRequestListener) {
        final Map<String, String> header = new HashMap<String, String>();
        HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();

        if (timeOut > 0) {
            LogUtils.d(TAG, "getRequest timeOut:" + timeOut);
            builder.readTimeOut(timeOut);
        }

        // retry goes straight into the config; getRequestWithourRetry passes false and the
        // five-argument getRequest passes true.
        builder.shouldRetry(retry);

        HTTPRequestConfig httpRequestConfig = builder.build();

        HTTPServiceCallback callback = new HTTPServiceCallback() {
            @Override
            public void onConnectionError(HTTPRequest request, HTTPException t) {
                HashMap<String, Object> result = new HashMap<String, Object>();
                result.put(STATUS_CODE, 0);
                result.put(RAW_RESPONSE, null);
                result.put("headers", null);
                result.put(IGX_ERROR, GPCException.exception("4000"));
                this.notifyListener(result);
            }

            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                HashMap<String, Object> result = new HashMap<String, Object>();
                int code = response.getCode();
                // Unlike Callback, a 304 here is a failure: status 0, no body, no headers and the
                // "6000" exception.
                if (code == 200) {
                    result.put(STATUS_CODE, code);
                    result.put(RAW_RESPONSE, response.getBody().getString());
                    result.put("headers", new HTTPResponseLowerCaseHeaders(response.getHeaders()));
                    result.put(IGX_ERROR, GPCException.noneException());
                } else {
                    result.put(STATUS_CODE, 0);
                    result.put(RAW_RESPONSE, null);
                    result.put("headers", null);
                    result.put(IGX_ERROR, GPCException.exception("6000"));
                }
                this.notifyListener(result);
            }

            // The listener gets the error, headers and body, but no status code.
            public void notifyListener(HashMap<String, Object> result) {
                GPCException error = (GPCException) result.get(IGX_ERROR);

                String responseStr = null;
                if (result.get(RAW_RESPONSE) != null) {
                    responseStr = (String) result.get(RAW_RESPONSE);
                }

                HTTPResponseLowerCaseHeaders headers = null;
                if (result.get("headers") != null) {
                    headers = (HTTPResponseLowerCaseHeaders) result.get("headers");
                }

                if (null != headersRequestListener) {
                    headersRequestListener.onHeadersRequestFinished(error, headers, responseStr);
                }
            }
        };
        return this.apiGateway.get(url, parameters, header, delegate, httpRequestConfig, callback);
    }

    /**
     * Same GET as the timeout form of getRequest, but with retry turned off in the config.
     */
    @Override
    public HTTPCall getRequestWithourRetry(String url, HashMap<String, String> parameters, int timeOut, HTTPRequestHeadersDelegate delegate, HeadersRequestListener headersRequestListener) {
        return getRequest(url, parameters, timeOut, false, delegate, headersRequestListener);
    }


    /**
     * Abstract base whose two callbacks do nothing with the outcome beyond reading the status
     * code, so a subclass overrides whichever outcome it needs.
     */
    public abstract class CacheCallback implements HTTPServiceCallback {
        @Override
        public void onResponse(HTTPRequest request, HTTPResponse response) {
            response.getCode();
        }

        @Override
        public void onConnectionError(HTTPRequest request, HTTPException t) {

        }
    }

    /**
     * Uploads one file plus form fields as multipart, reporting start, progress, connection
     * errors, success and non-success responses through separate FilePostListener methods instead
     * of a result map.
     */
    @Override
    public HTTPCall postFile(String url, String filePath, String newFileName, final String fileParameterName, HashMap<String, String> headers, final HashMap<String, String> bodyMap, HTTPRequestHeadersDelegate delegate, final FilePostListener listener) {
        // A fresh random UUID per upload serves as the boundary, so the separator differs on every
        // call.
        String boundary = UUID.randomUUID().toString();
        Map<String, String> headersToPost = new HashMap<>();
        headersToPost.put("Connection", "Keep-Alive");
        // flag_ignore_apigateway_digest is sent with its own name as its value; the multi-file
        // postRequest sends the same header.
        headersToPost.put("flag_ignore_apigateway_digest", "flag_ignore_apigateway_digest");

        HTTPRequestConfig requestConfig = new HTTPRequestConfig.Builder()
                .readTimeOut(60000)
                .doOutput(true)
                .doInput(true)
                .useCaches(false)
                .build();

        final HTTPRequestMultipartBody requestMultipartBody = generateHttpRequestMultipartBody(filePath, newFileName, fileParameterName, bodyMap, boundary, listener);

        // Forwards the gateway's write start and progress calls straight to the FilePostListener,
        // with the same byte counts.
        HTTPRequestWriteListener writeListener = new HTTPRequestWriteListener() {
            @Override
            public void onProgress(long bytesTransferred, long totalByteCount) {
                listener.onProgress(bytesTransferred, totalByteCount);
            }

            @Override
            public void onStart() {
                listener.onStart();
            }
        };

        return this.apiGateway.post(url, headersToPost, headers, requestMultipartBody, delegate, writeListener, requestConfig, new HTTPServiceCallback() {
            @Override
            public void onConnectionError(HTTPRequest request, HTTPException t) {
                // A connection error becomes "4000" with an underlying exception whose code is the
                // HTTP error's code turned into a string; e.g. an error code of 7 gives an
                // underlying code of "7".
                GPCException error = GPCException.exception("4000").underlyingException(GPCException.exception("" + t.getError().getCode()));

                listener.onConnectionError(error);
            }

            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                // isSuccess decides here, not a fixed code list; on failure the status becomes the
                // underlying code, so 500 gives "6000" wrapping "500", and the response is handed
                // over as well.
                if (response.isSuccess()) {
                    listener.onSuccess(response);
                } else {
                    GPCException error = GPCException.exception("6000").underlyingException(GPCException.exception("" + response.getCode()));
                    listener.onRemoteServiceFailure(error, response);
                }
            }
        });
    }

    /**
     * Same multipart layout as postFile, but the outcome goes through Callback, so 200 and 304
     * count as success and the listener gets the status code and the body string.
     */
    @Override
    public HTTPCall postFileRequest(String url, String pathname, String newFileName, final String fileParameterName, final HashMap<String, String> bodyMap, HTTPRequestHeadersDelegate delegate, final GeneralRequestListener requestListener) {
        final String boundary = UUID.randomUUID().toString();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Connection", "Keep-Alive");

        HTTPRequestConfig requestConfig = new HTTPRequestConfig.Builder()
                .readTimeOut(60000)
                .doOutput(true)
                .doInput(true)
                .useCaches(false)
                .build();

        // Nothing here reports progress, so null goes where postFile passes its listener.
        HTTPRequestMultipartBody multipartBody = this.generateHttpRequestMultipartBody(pathname, newFileName, fileParameterName, bodyMap, boundary, null);

        return this.apiGateway.post(url, headers, multipartBody, delegate, requestConfig, new Callback() {

            @Override
            public void process(HashMap<String, Object> result) {
                int code = (int) result.get(STATUS_CODE);
                GPCException error = (GPCException) result.get(IGX_ERROR);

                String responseStr = null;
                if (result.get(RAW_RESPONSE) != null) {
                    responseStr = (String) result.get(RAW_RESPONSE);
                }

                if (requestListener != null) {
                    requestListener.onGeneralRequestFinished(error, code, responseStr);
                }
            }

        });
    }

    /**
     * Uses 15000 as the connect timeout; the read timeout is fixed at 15000 in the overload this
     * calls.
     */
    @Override
    public HTTPCall postJSONRequest(final String url, String jsonStr, final GeneralRequestListener requestListener) {
        return postJSONRequest(url, jsonStr, 15000, requestListener);
    }

    /**
     * Plain GET with no extra headers whose retry behaviour comes from retryStrategy; both
     * timeouts are set as given, with no check for zero or negative values.
     */
    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> parameters, int connectTimeOut, int readTimeOut, HTTPRetryStrategy retryStrategy, HTTPRequestHeadersDelegate delegate, final GeneralRequestListener requestListener) {
        Map<String, String> headers = new HashMap<String, String>();

        HTTPRequestConfig requestConfig = new HTTPRequestConfig.Builder()
                .retryStrategy(retryStrategy)
                .connectTimeOut(connectTimeOut)
                .readTimeOut(readTimeOut)
                .build();

        return this.apiGateway.get(url, parameters, headers, delegate, requestConfig, new Callback() {
            @Override
            public void process(HashMap<String, Object> result) {
                int code = (int) result.get(STATUS_CODE);
                GPCException error = (GPCException) result.get(IGX_ERROR);

                String responseStr = null;
                if (result.get(RAW_RESPONSE) != null) {
                    responseStr = (String) result.get(RAW_RESPONSE);
                }

                if (requestListener != null) {
                    requestListener.onGeneralRequestFinished(error, code, responseStr);
                }
            }
        });
    }

    /**
     * Same GET with shouldRetry defaulting to true.
     */
    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> parameters, int connectTimeOut, int readTimeOut, HTTPRequestHeadersDelegate delegate, GeneralRequestListener requestListener) {
        return getRequest(url, parameters, connectTimeOut, readTimeOut, true, delegate, requestListener);
    }

    /**
     * Like the retryStrategy form, but retry is a plain on or off flag in the config.
     */
    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> parameters, int connectTimeOut, int readTimeOut, boolean shouldRetry, HTTPRequestHeadersDelegate delegate, final GeneralRequestListener requestListener) {
        Map<String, String> headers = new HashMap<String, String>();

        HTTPRequestConfig requestConfig = new HTTPRequestConfig.Builder()
                .shouldRetry(shouldRetry)
                .connectTimeOut(connectTimeOut)
                .readTimeOut(readTimeOut)
                .build();

        return this.apiGateway.get(url, parameters, headers, delegate, requestConfig, new Callback() {
            @Override
            public void process(HashMap<String, Object> result) {
                int code = (int) result.get(STATUS_CODE);
                GPCException error = (GPCException) result.get(IGX_ERROR);

                String responseStr = null;
                if (result.get(RAW_RESPONSE) != null) {
                    responseStr = (String) result.get(RAW_RESPONSE);
                }

                if (requestListener != null) {
                    requestListener.onGeneralRequestFinished(error, code, responseStr);
                }
            }
        });
    }

    /**
     * Posts jsonStr as an application/json string body; connectTimeOut comes from the caller, but
     * the read timeout is always 15000.
     */
    @Override
    public HTTPCall postJSONRequest(final String url, String jsonStr, int connectTimeOut, final GeneralRequestListener requestListener) {
        HashMap<String, String> headers = new HashMap<String, String>();

        HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();
        builder.readTimeOut(15000).connectTimeOut(connectTimeOut);
        HTTPRequestConfig httpRequestConfig = builder.doOutput(true).doInput(true).useCaches(false).build();

        HTTPRequestBody requestBody = new HTTPRequestStringBody(jsonStr);
        requestBody.setContentType("application/json");

        // The headers delegate slot is always null for JSON posts.
        return this.apiGateway.post(url, headers, requestBody, null, httpRequestConfig, new Callback() {

            @Override
            public void process(HashMap<String, Object> result) {
                int code = (int) result.get(STATUS_CODE);
                GPCException error = (GPCException) result.get(IGX_ERROR);

                String responseStr = null;
                if (result.get(RAW_RESPONSE) != null) {
                    responseStr = (String) result.get(RAW_RESPONSE);
                }

                if (requestListener != null) {
                    requestListener.onGeneralRequestFinished(error, code, responseStr);
                }
            }
        });
    }

    /**
     * Defaults both timeouts to 15000 and retry to true, through the six-argument getRequest.
     */
    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> parameters, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener requestListener) {
        return getRequest(url, parameters, 15000, 15000, headersDelegate, requestListener);
    }

    /**
     * Defaults the read timeout to 15000 and retry to true.
     */
    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> parameters, HTTPRequestHeadersDelegate headersDelegate, HeadersRequestListener headersRequestListener) {
        return getRequest(url, parameters, 15000, headersDelegate, headersRequestListener);
    }

    /**
     * Defaults the read timeout to 15000 for the form POST that reports headers.
     */
    public HTTPCall postRequest(String url, HashMap<String, String> bodyMap, HTTPRequestHeadersDelegate delegate, HeadersRequestListener headersRequestListener) {
        return postRequest(url, bodyMap, 15000, delegate, headersRequestListener);
    }

    /**
     * Form POST of bodyMap whose result handling matches the private getRequest: only 200 is a
     * success and yields the body plus the headers wrapped in HTTPResponseLowerCaseHeaders; every
     * other code gives status 0, nulls and "6000".
     */
    public HTTPCall postRequest(final String url, final HashMap<String, String> bodyMap, final int timeOut, final HTTPRequestHeadersDelegate delegate, final HeadersRequestListener headersRequestListener) {
        final HashMap<String, String> headers = new HashMap<String, String>();
        HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();

        // A zero or negative timeOut leaves the read timeout unset; no connect timeout is set at
        // all here.
        if (timeOut > 0) {
            LogUtils.d(TAG, "getRequest timeOut:" + timeOut);
            builder.readTimeOut(timeOut);
        }

        HTTPRequestConfig requestConfig = builder.doOutput(true).doInput(true).build();
        return this.apiGateway.post(url, headers, bodyMap, delegate, requestConfig, new HTTPServiceCallback() {
            @Override
            public void onConnectionError(HTTPRequest request, HTTPException t) {
                HashMap<String, Object> result = new HashMap<String, Object>();
                result.put(STATUS_CODE, 0);
                result.put(RAW_RESPONSE, null);
                result.put("headers", null);
                result.put(IGX_ERROR, GPCException.exception("4000"));
                this.notifyListener(result);
            }

            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                HashMap<String, Object> result = new HashMap<String, Object>();
                int code = response.getCode();
                // Same 200-only rule as the private getRequest's callback, so a 304 here is
                // reported as a failure.
                if (code == 200) {
                    result.put(STATUS_CODE, code);
                    result.put(RAW_RESPONSE, response.getBody().getString());
                    result.put("headers", new HTTPResponseLowerCaseHeaders(response.getHeaders()));
                    result.put(IGX_ERROR, GPCException.noneException());
                } else {
                    result.put(STATUS_CODE, 0);
                    result.put(RAW_RESPONSE, null);
                    result.put("headers", null);
                    result.put(IGX_ERROR, GPCException.exception("6000"));
                }
                this.notifyListener(result);
            }

            public void notifyListener(HashMap<String, Object> result) {
                GPCException error = (GPCException) result.get(IGX_ERROR);

                String responseStr = null;
                if (result.get(RAW_RESPONSE) != null) {
                    responseStr = (String) result.get(RAW_RESPONSE);
                }

                HTTPResponseLowerCaseHeaders headers = null;
                if (result.get("headers") != null) {
                    headers = (HTTPResponseLowerCaseHeaders) result.get("headers");
                }

                if (null != headersRequestListener) {
                    headersRequestListener.onHeadersRequestFinished(error, headers, responseStr);
                }
            }
        });
    }

    /**
     * Defaults retry to true for the GET that returns headers.
     */
    @Override
    public HTTPCall getRequest(String url, HashMap<String, String> parameters, int timeOut, HTTPRequestHeadersDelegate delegate, HeadersRequestListener headersRequestListener) {
        return getRequest(url, parameters, timeOut, true, delegate, headersRequestListener);
    }

    /**
     * Most complete form POST: parameters and bodyMap go to the gateway separately, bodyMap as an
     * HTTPRequestStringBody, and the outcome goes through Callback with its 200 or 304 success
     * rule.
     */
    @Override
    public HTTPCall postRequest(String url, HashMap<String, String> parameters, HashMap<String, String> bodyMap, int connectTimeOut, int readtimeOut, HTTPRequestHeadersDelegate delegate, final GeneralRequestListener requestListener) {
        Map<String, String> headers = new HashMap<String, String>();

        HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();
        // Only a positive readtimeOut is applied, while connectTimeOut is passed to the builder
        // whatever its value.
        if (readtimeOut > 0) {
            LogUtils.d(TAG, "getRequest timeOut:" + readtimeOut);
            builder.readTimeOut(readtimeOut);
        }
        HTTPRequestConfig requestConfig = builder.connectTimeOut(connectTimeOut).doOutput(true).doInput(true).build();
        // bodyMap goes through the HTTPRequestStringBody constructor that takes a map; its
        // encoding is decided by that class.
        HTTPRequestBody httpRequestBody = new HTTPRequestStringBody(bodyMap);
        return this.apiGateway.post(url, headers, parameters, httpRequestBody, delegate, requestConfig, new Callback() {

            @Override
            public void process(HashMap<String, Object> result) {
                int code = (int) result.get(STATUS_CODE);
                GPCException error = (GPCException) result.get(IGX_ERROR);

                String responseStr = null;
                if (result.get(RAW_RESPONSE) != null) {
                    responseStr = (String) result.get(RAW_RESPONSE);
                }

                if (requestListener != null) {
                    requestListener.onGeneralRequestFinished(error, code, responseStr);
                }
            }
        });
    }

    /**
     * Passes null parameters, so bodyMap is the only data sent.
     */
    @Override
    public HTTPCall postRequest(String url, HashMap<String, String> bodyMap, int connectTimeOut, int readTimeOut, HTTPRequestHeadersDelegate delegate, GeneralRequestListener requestListener) {
        return postRequest(url, null, bodyMap, connectTimeOut, readTimeOut, delegate, requestListener);
    }

    /**
     * Defaults both timeouts to 15000.
     */
    @Override
    public HTTPCall postRequest(String url, HashMap<String, String> bodyMap, HTTPRequestHeadersDelegate delegate, GeneralRequestListener requestListener) {
        return postRequest(url, bodyMap, 15000, 15000, delegate, requestListener);
    }

    /**
     * Multipart POST of several files and fields with the fixed BOUNDARY; the outcome goes through
     * Callback, so a 304 also counts as success.
     */
    @Override
    public HTTPCall postRequest(final String url, final HashMap<String, String> bodyMap, final HashMap<String, File> files, final int timeOut, final HTTPRequestHeadersDelegate delegate, final GeneralRequestListener requestListener) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Connection", "keep-alive");
        headers.put("Cache-Control", "no-cache");
        headers.put("flag_ignore_apigateway_digest", "flag_ignore_apigateway_digest");
        HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();
        if (timeOut > 0) {
            LogUtils.d(TAG, "getRequest timeOut:" + timeOut);
            builder.readTimeOut(timeOut);
        }
        HTTPRequestConfig requestConfig = builder.doOutput(true).doInput(true).useCaches(false).build();

        HTTPRequestMultipartBody.Build buider = new HTTPRequestMultipartBody.Build();
        generateMultiRequestBody(bodyMap, files, buider);

        // Unlike postFile's random UUID, this boundary is the same on every call; the body builder
        // and the Content-Type both use it, giving multipart/form-data;boundary=-----gpc---sdk.
        HTTPRequestMultipartBody requestBody = buider.boundary(BOUNDARY.getBytes()).build();
        requestBody.setContentType("multipart/form-data;boundary=" + BOUNDARY);

        return this.apiGateway.post(url, headers, requestBody, delegate, requestConfig, new Callback() {

            @Override
            public void process(HashMap<String, Object> result) {
                int code = (int) result.get(STATUS_CODE);
                GPCException error = (GPCException) result.get(IGX_ERROR);
                String responseStr = null;
                if (result.get(RAW_RESPONSE) != null) {
                    responseStr = (String) result.get(RAW_RESPONSE);
                }

                if (requestListener != null) {
                    requestListener.onGeneralRequestFinished(error, code, responseStr);
                }
            }
        });
    }

    /**
     * Adapter that most general overloads use: it flattens either outcome into a map and passes it
     * to process. Connection errors give status 0, a null body and "4000"; 200 and 304 give the
     * code, the body text or "" when there is no body, and no error; any other code keeps its code
     * with a null body and "6000".
     */
    public abstract static class Callback implements HTTPServiceCallback {
        @Override
        public void onConnectionError(HTTPRequest request, HTTPException httpException) {
            HashMap<String, Object> result = new HashMap<String, Object>();
            result.put(STATUS_CODE, 0);
            result.put(RAW_RESPONSE, null);
            result.put(IGX_ERROR, GPCException.exception("4000"));
            this.process(result);
        }

        @Override
        public void onResponse(HTTPRequest request, HTTPResponse response) {
            HashMap<String, Object> result = new HashMap<String, Object>();
            int code = response.getCode();
            if (code == 200 || code == 304) {
                result.put(STATUS_CODE, code);
                HTTPResponseBody body = response.getBody();
                // A 304 normally carries no body, and this check turns a missing body into an
                // empty string instead of null.
                result.put(RAW_RESPONSE, body != null ? body.getString() : "");
                result.put(IGX_ERROR, GPCException.noneException());
            } else {
                // Unlike the headers callbacks, a failing code is kept as the status, so a
                // listener can tell 404 from 500; the body is null.
                result.put(STATUS_CODE, code);
                result.put(RAW_RESPONSE, null);
                result.put(IGX_ERROR, GPCException.exception("6000"));
            }
            this.process(result);
        }

        /**
         * Receives the map built above; implementations read STATUS_CODE with an int cast, which
         * works because both paths always put it.
         */
        public abstract void process(HashMap<String, Object> result);
    }

    /**
     * Handles the response of downloadFileRequest: the body is written to filePath and fileName
     * inside an AsyncTask, and the listener then gets the error, a message string and the written
     * File, or null.
     */
    public class DownloadCallback implements HTTPServiceCallback {

        public String fileName;
        public String filePath;
        public DownloadRequestListener listener;

        public DownloadCallback(String fileName, String path, final DownloadRequestListener listener) {
            this.fileName = fileName;
            this.filePath = path;
            this.listener = listener;
        }

        @Override
        public void onConnectionError(HTTPRequest request, HTTPException t) {
            HashMap<String, Object> result = new HashMap<String, Object>();
            result.put("file", null);
            // The throwable's message becomes the response string, so the listener sees why the
            // connection failed; no file is returned.
            result.put(RAW_RESPONSE, t.getThrowable().getMessage());
            result.put(IGX_ERROR, GPCException.exception("4000"));
            this.notifyFinished(result);
        }

        @Override
        public void onResponse(HTTPRequest request, final HTTPResponse response) {
            // The file is written in doInBackground and the listener is called from onPostExecute,
            // so notification only comes once writing has ended.
            new AsyncTask<Void, Void, HashMap<String, Object>>() {
                @Override
                public HashMap<String, Object> doInBackground(Void... voids) {
                    return DownloadCallback.this.saveDownloadedFile(response);
                }

                @Override
                public void onPostExecute(HashMap<String, Object> stringObjectHashMap) {
                    super.onPostExecute(stringObjectHashMap);
                    DownloadCallback.this.notifyFinished(stringObjectHashMap);
                }
            }.execute();
        }

        /**
         * Decides by the body's content type alone; the status code is never checked, so any
         * octet-stream or gzip body is saved as the file.
         */
        private HashMap<String, Object> saveDownloadedFile(HTTPResponse response) {
            HashMap<String, Object> result = new HashMap<String, Object>();

            String contentTypeNetworkResponse = response.getBody().getContentType();
            // The match is exact: a value such as "application/octet-stream; charset=UTF-8" or a
            // null content type fails both equals checks and takes the else branch, which reports
            // "4000".
            if ("application/octet-stream".equals(contentTypeNetworkResponse)
                    || "application/gzip".equals(contentTypeNetworkResponse)) {
                InputStream inputStream = response.getBody().byteStream();
                // A null stream or a failed write leaves file null yet reports noneException, so
                // the listener must test the File for null; RAW_RESPONSE then holds the reason.
                if (inputStream == null) {
                    result.put("file", null);
                    result.put(RAW_RESPONSE, "inputStream is null");
                    result.put(IGX_ERROR, GPCException.noneException());
                } else {
                    LogUtils.d(TAG, "download file path:" + filePath + fileName);
                    File file = FileHelper.writeSDFromInput(filePath, fileName, inputStream);
                    if (file == null) {
                        result.put("file", null);
                        result.put(RAW_RESPONSE, "download file failed");
                        result.put(IGX_ERROR, GPCException.noneException());
                    } else {
                        result.put("file", file);
                        result.put(RAW_RESPONSE, "success");
                        result.put(IGX_ERROR, GPCException.noneException());
                    }
                }

                // The stream is closed after either outcome; if closing throws, the result is
                // replaced with no file and "4000", even when the file had been written.
                try {
                    response.getBody().closeStream();
                } catch (IOException e) {
                    LogUtils.e(TAG, "inputStream occured: " + e.getMessage());
                    result.put("file", null);
                    result.put(RAW_RESPONSE, e.getMessage());
                    result.put(IGX_ERROR, GPCException.exception("4000"));
                }

            } else {
                result.put("file", null);
                result.put(RAW_RESPONSE, "download file failed,ContentType:text/html");
                result.put(IGX_ERROR, GPCException.exception("4000"));
            }
            return result;
        }

        /**
         * Unpacks the map into the listener's three arguments; absent or null entries stay null,
         * and a null listener is skipped.
         */
        private void notifyFinished(HashMap<String, Object> result) {
            GPCException error = (GPCException) result.get(IGX_ERROR);

            String responseStr = null;
            if (result.get(RAW_RESPONSE) != null) {
                responseStr = (String) result.get(RAW_RESPONSE);
            }

            File file = null;
            if (result.get("file") != null) {
                file = (File) result.get("file");
            }

            if (null != listener) {
                listener.onDownloadRequestFinished(error, responseStr, file);
            }
        }
    }

    /**
     * Cache-backed GET: instead of calling the gateway here it queues a CacheRequestTask on
     * NetworkExcutor, whose run() calls getSync with a CacheResponseCallback; nothing is returned,
     * so the caller gets no HTTPCall.
     */
    @Override
    public void getRequestWithCache(final String url, final HashMap<String, String> parameters, final int connectTimeOut, final int readTimeOut,
                                    final HTTPRetryStrategy retryStrategy,
                                    final HTTPRequestHeadersDelegate delegate,
                                    final GeneralCacheRequestListener listener) {
        final HashMap<String, String> headers = new HashMap<String, String>();
        HTTPRequestConfig requestConfig = new HTTPRequestConfig.Builder()
                .retryStrategy(retryStrategy)
                .connectTimeOut(connectTimeOut)
                .readTimeOut(readTimeOut)
                .build();
        // The task carries this client so the callback can reach cacher, which only the
        // HTTPService constructor sets.
        NetworkExcutor.instance().execute(new CacheRequestTask(this, url, parameters, headers, delegate, requestConfig, listener));
    }


    /**
     * Forwards the interceptor to the gateway that every request method here uses.
     */
    @Override
    public void addHTTPInterceptor(HTTPInterceptor interceptor) {
        this.apiGateway.addHTTPInterceptor(interceptor);
    }
}
