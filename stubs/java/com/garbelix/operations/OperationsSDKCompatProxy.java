package com.garbelix.operations;

/**
 * Stand-in for the maker's Operations SDK: what the game tells the SDK about itself.
 */
public interface OperationsSDKCompatProxy {

    String getGameId();
}
