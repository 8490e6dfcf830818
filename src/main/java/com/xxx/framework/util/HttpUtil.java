package com.xxx.framework.util;

import com.cm.base.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtil {
  public static String buildUrl(String scheme, String host, Integer port,
                                String path, Object... args) {
    assert args != null && args.length % 2 == 0;

    StringBuilder sb = new StringBuilder();

    //scheme://host:
    sb.append(scheme).append("://").append(host).append(":").append(port).append("/").append(path);

    //query
    if (args != null) {
      for (int i = 0; i < args.length; i += 2) {
        if (i == 0) {
          sb.append("?");
        } else {
          sb.append("&");
        }
        sb.append(encode(args[i])).append("=").append(encode(args[i + 1]));
      }
    }

    return sb.toString();
  }

  private static String encode(Object value) {
    try {
      return URLEncoder.encode(String.valueOf(value), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  public static String get(String url) throws IOException {
    assert url != null && url.trim().length() != 0;

    HttpURLConnection conn = null;
    String ret = null;
    try {
      conn = openConnection(url, "GET");

      conn.setConnectTimeout(3000);

      int respCode = conn.getResponseCode();
      if (respCode != HttpURLConnection.HTTP_OK) {
        Logger.error("HttpUtil", "请求失败 post ret： " + respCode + " url: " + url);
        return ret;
      } else {
        BufferedReader input = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line;
        StringBuilder sb = new StringBuilder();
        while ((line = input.readLine()) != null) {
          sb.append(line).append("\r\n");
        }
        ret = sb.toString();
      }
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
    return ret;
  }

  public static String post(String url, String content) throws IOException {
    assert url != null && url.trim().length() != 0;

    HttpURLConnection conn = null;
    byte[] bytes = content.getBytes();
    try {
      conn = openConnection(url, "POST");

      // 设置是否向HttpURLConnection输出
      conn.setRequestProperty("Content-Length", "" + bytes.length);
      conn.setDoOutput(true);
      conn.setDoInput(true);

      OutputStream outStream = conn.getOutputStream();

      outStream.write(bytes);

      int respCode = conn.getResponseCode();
      if (respCode != HttpURLConnection.HTTP_OK) {
        Logger.error("HttpUtil", "请求失败 post ret： " + respCode + " url: " + url);
        throw new IOException("error http code: " + respCode);
      }

      BufferedReader input = new BufferedReader(new InputStreamReader(conn.getInputStream()));

      String line;
      StringBuilder sb = new StringBuilder();
      while ((line = input.readLine()) != null) {
        sb.append(line).append("\r\n");
      }


      return sb.toString();
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

  public static HttpURLConnection openConnection(String url, String method) throws IOException {
    HttpURLConnection conn;
    URL urlconn = new URL(url);
    conn = (HttpURLConnection) urlconn.openConnection();

    conn.setRequestMethod(method);
    conn.setUseCaches(false);
    //设置此 URLConnection 的 ReadTimeout 参数
    conn.setReadTimeout(20 * 1000);
    //设置此 URLConnection 的 connectTimout 参数
    conn.setConnectTimeout(10 * 1000);

    //设置通用的请求属性
    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    conn.setRequestProperty("Charset", "UTF-8");
    return conn;
  }
}
