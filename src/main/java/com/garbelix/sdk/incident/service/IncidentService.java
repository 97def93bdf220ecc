/*
 * Single operation: save one incident and pass the outcome to the listener.
 */
package com.garbelix.sdk.incident.service;

import com.garbelix.sdk.incident.GPCIncident;
import com.garbelix.sdk.incident.GPCIncidentCollector;

public interface IncidentService {
    void saveIncident(GPCIncident incident, GPCIncidentCollector.IncidentListener listener);
}
