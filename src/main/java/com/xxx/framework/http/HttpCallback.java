package com.xxx.framework.http;

public interface HttpCallback {
  void onSuccess(String resp);

  void onError(int respCode, String error);
}
