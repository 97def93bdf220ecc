package com.garbelix.aws;

/**
 * Stand-in for the relocated AWS SDK's client exception: a request to the service could not be
 * made or its answer could not be read.
 */
public class AmazonClientException extends RuntimeException {

    public AmazonClientException(String message) {
        super(message);
    }

    public AmazonClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
