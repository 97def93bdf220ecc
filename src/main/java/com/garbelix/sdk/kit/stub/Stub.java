package com.garbelix.sdk.kit.stub;

import app.stub.MainStub;

import android.content.Context;

import com.garbelix.sdk.GPCConfigurationProvider;

/**
 * Lifecycle contract for the stub side: start up with a configuration provider, create with the
 * main module's application and a dynamic context, then release.
 */
public interface Stub {
  /**
   * Start up the whole Stub application.
   *
   * @param configurationProvider configuration provider who come from stub module
   */
  void onStartUp(GPCConfigurationProvider configurationProvider);

  /**
   * Create sdk main logic.
   *
   * @param application the application of main module
   * @param dynamicContext the dynamic context
   */
  void onCreate(MainStub application, Context dynamicContext);

  /** Release */
  void onDestroy();
}
