package com.garbelix.aws.auth;

/**
 * Stand-in for the relocated AWS SDK's credentials type: the key id sent with each request.
 */
public interface AWSCredentials {

    String getAWSAccessKeyId();
}
