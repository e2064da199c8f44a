package com.alteto.reportsdk.http;

public interface INetwork {

    NetworkResponse performReuqest(Request<?> request) throws HodoError;
}
