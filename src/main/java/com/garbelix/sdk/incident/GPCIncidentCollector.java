package com.garbelix.sdk.incident;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;

/**
 * Saves incidents on the backend (reached through InstanceStub.getIncidentCollector()).
 */
public class GPCIncidentCollector {

    public interface IncidentListener {
        /**
         * @param status the backend's status of the saved incident
         * @param id     the incident's id on the backend
         */
        void onFinished(GPCException ex, boolean success, String status, String id);
    }

    public void saveIncident(GPCIncident incident, IncidentListener listener) {
        MiscFactory.getIncidentService(ModulesManager.getContext()).saveIncident(incident, listener);
    }
}
