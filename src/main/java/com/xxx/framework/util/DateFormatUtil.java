package com.xxx.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {
  private static SimpleDateFormat formatter = new SimpleDateFormat();

  public static synchronized String format(Date date, String pattern) {
    formatter.applyPattern(pattern);

    return formatter.format(date);
  }

  /** Reads text written in pattern; text that does not fit it is an IllegalArgumentException. */
  public static synchronized Date parse(String text, String pattern) {
    formatter.applyPattern(pattern);
    try {
      return formatter.parse(text);
    } catch (ParseException e) {
      throw new IllegalArgumentException(text, e);
    }
  }
}
