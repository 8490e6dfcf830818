package com.xxx.framework.signal;

import android.os.Bundle;

import java.io.Serializable;

public class Signal implements Serializable {
  public static final Signal TEST_SIGNAL = new Signal(-1, "Test Singal", null);
  private int code;
  private String name;

  private Bundle extras;

  public Signal(int code, String name, Bundle extras) {
    this.code = code;
    this.name = name;
    this.extras = extras;
  }

  public int getCode() {
    return this.code;
  }

  public Bundle getExtras() {
    return this.extras;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Signal -- [");
    sb.append("code:").append(this.code).append(",");
    sb.append("name:").append(this.name).append(",");
    sb.append("message:").append(this.extras);
    sb.append("]");

    return sb.toString();
  }

  public int hashCode() {
    return this.code;
  }

  public boolean equals(Object obj) {
    if (obj instanceof Signal) {
      Signal s = (Signal) obj;
      return this.code == s.code;
    }
    return false;
  }
}
