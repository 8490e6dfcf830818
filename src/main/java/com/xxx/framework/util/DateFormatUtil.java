package com.xxx.framework.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {
  private static SimpleDateFormat formatter = new SimpleDateFormat();

  public static synchronized String format(Date date, String pattern) {
    formatter.applyPattern(pattern);

    return formatter.format(date);
  }
}
