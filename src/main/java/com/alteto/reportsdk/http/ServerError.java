/*
 * A HodoError subtype that keeps the NetworkResponse it was built from.
 */
package com.alteto.reportsdk.http;

public class ServerError extends HodoError {

    public ServerError(NetworkResponse response) {
        super(response);
    }
}
