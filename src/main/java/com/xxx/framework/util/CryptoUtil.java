package com.xxx.framework.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
  public static String encryptToBase64(String content) {
    byte[] encryptedBytes = encryptBytes(content);
    return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
  }

  public static String decryptBase64(String base64Str) {
    byte[] decodedBytes = Base64.decode(base64Str.getBytes(), Base64.DEFAULT);
    return decryptToString(decodedBytes);
  }

  public static byte[] encryptBytes(String content) {
    byte[] encryptedBytes = null;
    StringBuffer sb = new StringBuffer(content);
    int len = content.getBytes().length;
    //补全长度
    if (len % 16 != 0) {
      for (int i = 0; i < 16 - len % 16; i++) {
        sb.append("\u0000");
      }
    }
    byte[] raw = truncateTo16Bytes("YOUR_AES_KEY_PLACEHOLDER_32CHARS".getBytes());

    SecretKeySpec sKeySpec = new SecretKeySpec(raw, "AES");
    try {
      Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
      IvParameterSpec iv = new IvParameterSpec("0123456789ABCDEF".getBytes());

      cipher.init(Cipher.ENCRYPT_MODE, sKeySpec, iv);
      encryptedBytes = cipher.doFinal(sb.toString().getBytes());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return encryptedBytes;
  }

  public static String decryptToString(byte[] encryptedBytes) {
    String result = null;
    try {
      byte[] raw = truncateTo16Bytes("YOUR_AES_KEY_PLACEHOLDER_32CHARS".getBytes());
      SecretKeySpec sKeySpec = new SecretKeySpec(raw, "AES");
      Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
      IvParameterSpec iv = new IvParameterSpec("0123456789ABCDEF".getBytes());
      cipher.init(Cipher.DECRYPT_MODE, sKeySpec, iv);
      byte[] decrypted = cipher.doFinal(encryptedBytes);
      result = new String(decrypted).trim();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public static String toHexString(byte[] b) {
    String result = "";
    for (int i = 0; i < b.length; i++) {
      String hex = Integer.toHexString(b[i] & 0xFF);
      if (hex.length() == 1) {
        result += "0" + hex;
      } else {
        result += hex;
      }
    }
    return result.toUpperCase();
  }

  private static byte[] truncateTo16Bytes(byte[] b) {
    byte[] result = new byte[16];
    for (int i = 0; i < 16; i++) {
      result[i] = b[i];
    }
    return result;
  }
}
