/*
 * Turns the outcome of a cached GET into one GeneralCacheRequestListener call that carries both
 * the live result and whatever the client's cacher returns for the request's path with its
 * parameters. CacheRequestTask creates it and supplies the client, whose cacher is dereferenced
 * here, and the listener, which may be null.
 */
package com.garbelix.sdk.service.request.general;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.request.api.HTTPServiceCallback;
import com.garbelix.util.LogUtils;

public class CacheResponseCallback implements HTTPServiceCallback
{

  public final CacheRequestTask task;

  public CacheResponseCallback( final CacheRequestTask task )
  {
    this.task = task;
  }

  @Override
  public void onConnectionError( HTTPRequest request, HTTPException t)
  {
    if(task.listener != null){
      // With no connection, the listener gets status 0 and a null body, so the cached string is
      // its only data, alongside the "4000" exception.
      String responseStr = task.client.cacher.readResponseFromCache(request.getPathWithParams());
      LogUtils.d( "LegacyServiceClient", "onConnectionError cache path:" + request.getPathWithParams() );
      LogUtils.d( "LegacyServiceClient", "onConnectionError use cache:" + responseStr );
      task.listener.onGeneralRequestFinished(
        GPCException.exception("4000"), 0, null, responseStr);
    }
  }

  @Override
  public void onResponse( HTTPRequest request, HTTPResponse response )
  {
    String responseStr = task.client.cacher.readResponseFromCache(request.getPathWithParams());
    int code = response.getCode();
    LogUtils.d( "LegacyServiceClient", "onResponse http code:" + code );
    LogUtils.d( "LegacyServiceClient", "onResponse url:" + request.getUrl() );
    LogUtils.d( "LegacyServiceClient", "onResponse cache path:" + request.getPathWithParams() );
    LogUtils.d( "LegacyServiceClient", "onResponse use cache:" + responseStr );
    // Only 200 and 304 count as success; any other code, e.g. 500, reaches the listener as the
    // "6000" exception with that code, a null body and the cached string.
    if ( code == 200 || code == 304 ){
      if(task.listener != null){
        task.listener.onGeneralRequestFinished(
          GPCException.noneException(), response.getCode(), response.getBody().getString(), responseStr);
      }
    } else {
      if(task.listener != null){
        task.listener.onGeneralRequestFinished(
          GPCException.exception( "6000" ), response.getCode(), null, responseStr );
      }
    }
  }
}
