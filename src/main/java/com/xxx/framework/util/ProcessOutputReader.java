package com.xxx.framework.util;

import com.cm.base.log.Logger;

import java.io.IOException;
import java.io.InputStream;

final class ProcessOutputReader extends Thread {
  final Process process;

  ProcessOutputReader(String name, Process process) {
    super(name);
    this.process = process;
  }

  public void run() {
    InputStream inputStream = this.process.getInputStream();
    try {
      int inputByte;
      do {
        inputByte = inputStream.read();
        Logger.log("WatchdogUtils", "launchWatchdog input byte: " + inputByte);
      } while (inputByte != -1);
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }
}
