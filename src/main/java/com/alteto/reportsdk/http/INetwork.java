/*
 * Turns a Request into a NetworkResponse and reports failure as a HodoError.
 */
package com.alteto.reportsdk.http;

public interface INetwork {

    NetworkResponse performRequest(Request<?> request) throws HodoError;
}
