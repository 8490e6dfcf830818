package com.xxx.framework.http;

public enum HttpMethod {
  POST, GET
}
