/*
 * A HodoError subtype that keeps the NetworkResponse it was built from.
 */
package com.alteto.reportsdk.http;

public class ClientError extends HodoError {

    public ClientError(NetworkResponse response) {
        super(response);
    }
}
