package app.stub;

import com.garbelix.sdk.GPCConfigurationProvider;

/**
 * The risk-management part of the stub lifecycle; MainStub runs it last.
 */
public class RiskStub extends BaseStub {

    @Override
    public void onStartUp(GPCConfigurationProvider configurationProvider) {

    }
}
