package com.alteto.reportsdk.http;

/**
 * 连接不上服务器
 */
public class NoConnctionError extends HodoError {
}
