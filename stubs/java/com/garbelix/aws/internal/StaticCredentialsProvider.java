package com.garbelix.aws.internal;

import com.garbelix.aws.auth.AWSCredentials;

/**
 * Stand-in for the relocated AWS SDK's provider that always hands out the same credentials.
 */
public class StaticCredentialsProvider {

    private final AWSCredentials credentials;

    public StaticCredentialsProvider(AWSCredentials credentials) {
        this.credentials = credentials;
    }

    public AWSCredentials getCredentials() {
        return credentials;
    }
}
