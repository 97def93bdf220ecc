/*
 * Carries out requests for every HTTPService overload, each of which funnels into build. build
 * resolves the URL, stacks the header sources and runs the interceptors. The asynchronous calls
 * then go through enqueue, while getSync goes straight to execute. execute runs the HTTP client,
 * lets every interceptor see the response, then answers the callback directly or through a Handler
 * bound to the Looper of the thread that started the call. The interceptors and the headers
 * builder are shared by all requests of one service.
 */
package com.garbelix.sdk.service.request.api;

import android.os.Handler;
import android.os.Looper;

import com.garbelix.sdk.service.network.NetworkExcutor;
import com.garbelix.sdk.service.network.http.HTTPCall;
import com.garbelix.sdk.service.network.http.HTTPClient;
import com.garbelix.sdk.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.HTTPInterceptor;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.request.HTTPRequestBody;
import com.garbelix.sdk.service.network.http.request.HTTPRequestConfig;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.service.network.http.request.HTTPRequestStringBody;
import com.garbelix.sdk.service.network.http.request.HTTPRequestWriteListener;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds each request (URL resolved by the subclass, headers of the caller, the delegate and the
 * headers builder, then the interceptors), sends it through the HTTP client and answers the callback.
 */
public abstract class BaseHTTPService implements HTTPService {

    /** Supplies the headers every request of a service carries; the caller's own headers win. */
    public interface HeadersBuilder {
        /**
         * Called after the URL is resolved, so request.getUrl() is already absolute.
         */
        Map<String, String> buildHeaders(HTTPRequest request);
    }

    protected final HTTPClient client;
    /**
     * Copy-on-write, so interceptors can be added while worker threads iterate the list; each loop
     * walks a snapshot.
     */
    private final List<HTTPInterceptor> interceptors = new CopyOnWriteArrayList<>();
    private HeadersBuilder headersBuilder;

    protected BaseHTTPService(HTTPClient client) {
        // A null client falls back to a default HTTPClient, so client is never null afterwards.
        this.client = client == null ? new HTTPClient() : client;
    }

    public void setHeadersBuilder(HeadersBuilder headersBuilder) {
        this.headersBuilder = headersBuilder;
    }

    /** The absolute URL that a request for {@code url} goes to. */
    protected abstract String resolveURL(String url);

    /** The callback that gets the outcome; a subclass may look at the answer first. */
    protected HTTPServiceCallback wrapCallback(HTTPServiceCallback callback) {
        return callback;
    }

    @Override
    public void addHTTPInterceptor(HTTPInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    @Override
    public HTTPCall get(String url, HashMap<String, String> parameters, Map<String, String> headers, HTTPRequestHeadersDelegate delegate,
                        HTTPRequestConfig config, HTTPServiceCallback callback) {
        return enqueue(build("GET", url, parameters, headers, null, delegate, null, null, config), callback);
    }

    @Override
    public void getSync(String url, HashMap<String, String> parameters, Map<String, String> headers, HTTPRequestHeadersDelegate delegate,
                        HTTPRequestConfig config, HTTPServiceCallback callback) {
        // Runs on the calling thread with no Handler, so the callback is answered before getSync
        // returns.
        execute(build("GET", url, parameters, headers, null, delegate, null, null, config), wrapCallback(callback), null);
    }

    @Override
    public HTTPCall post(String url, Map<String, String> headers, HashMap<String, String> bodyMap, HTTPRequestHeadersDelegate delegate,
                         HTTPRequestConfig config, HTTPServiceCallback callback) {
        // The map becomes a url-encoded form body, and parameters stay null.
        return post(url, headers, null, new HTTPRequestStringBody(bodyMap), delegate, config, callback);
    }

    @Override
    public HTTPCall post(String url, Map<String, String> headers, HashMap<String, String> parameters, HTTPRequestBody body,
                         HTTPRequestHeadersDelegate delegate, HTTPRequestConfig config, HTTPServiceCallback callback) {
        return enqueue(build("POST", url, parameters, headers, null, delegate, body, null, config), callback);
    }

    @Override
    public HTTPCall post(String url, Map<String, String> headers, HTTPRequestBody body, HTTPRequestHeadersDelegate delegate,
                         HTTPRequestConfig config, HTTPServiceCallback callback) {
        return post(url, headers, null, body, delegate, config, callback);
    }

    @Override
    public HTTPCall post(String url, Map<String, String> headers, HashMap<String, String> moreHeaders, HTTPRequestBody body,
                         HTTPRequestHeadersDelegate delegate, HTTPRequestWriteListener writeListener, HTTPRequestConfig config,
                         HTTPServiceCallback callback) {
        // Only this overload passes moreHeaders and the write listener, and it passes no
        // parameters.
        return enqueue(build("POST", url, null, headers, moreHeaders, delegate, body, writeListener, config), callback);
    }

    private HTTPRequest build(String method, String url, Map<String, String> parameters, Map<String, String> headers,
                              Map<String, String> moreHeaders, HTTPRequestHeadersDelegate delegate, HTTPRequestBody body,
                              HTTPRequestWriteListener writeListener, HTTPRequestConfig config) {
        // The URL is resolved first, so the headers builder and the interceptors see the final
        // address.
        HTTPRequest request = new HTTPRequest(method, resolveURL(url), parameters, null, body, config, writeListener);
        if (headersBuilder != null) {
            // Header sources are added in this order: builder, caller headers, moreHeaders,
            // delegate. Interceptors run last and see them all.
            request.addHeaders(headersBuilder.buildHeaders(request));
        }
        request.addHeaders(headers);
        request.addHeaders(moreHeaders);
        if (delegate != null) {
            request.addHeaders(delegate.getHeaders());
        }
        for (HTTPInterceptor interceptor : interceptors) {
            interceptor.onRequest(request);
        }
        return request;
    }

    private HTTPCall enqueue(final HTTPRequest request, HTTPServiceCallback callback) {
        // The callback is wrapped here, on the caller's thread, once per request.
        final HTTPServiceCallback answer = wrapCallback(callback);
        // The Looper is captured now, while still on the calling thread. A thread without one gets
        // its answer on the network thread instead.
        final Handler handler = Looper.myLooper() == null ? null : new Handler(Looper.myLooper());
        return new HTTPCall(request, NetworkExcutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                execute(request, answer, handler);
            }
        }));
    }

    private void execute(final HTTPRequest request, final HTTPServiceCallback callback, Handler handler) {
        Runnable answer;
        try {
            // Only HTTPException is caught. A response with any status, including 4xx or 5xx,
            // counts as a response.
            final HTTPResponse response = client.execute(request);
            // Interceptors see each response on the worker thread before the callback is answered.
            // They are not told of connection errors.
            for (HTTPInterceptor interceptor : interceptors) {
                interceptor.onResponse(request, response);
            }
            answer = new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(request, response);
                }
            };
        } catch (final HTTPException e) {
            answer = new Runnable() {
                @Override
                public void run() {
                    callback.onConnectionError(request, e);
                }
            };
        }
        // The null check comes after the request, so a call with no callback is still sent and
        // still passes through the interceptors.
        if (callback == null) {
            return;
        }
        // No Handler means getSync or a caller without a Looper, so the answer runs on the current
        // thread.
        if (handler == null) {
            answer.run();
        } else {
            handler.post(answer);
        }
    }
}
