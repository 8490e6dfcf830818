package com.xxx.framework.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.os.FileUtils;
import android.util.Log;

import com.galbemex.R;
import com.cm.base.log.Logger;
import com.velberia.airpurifier.AirPurifierApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class WatchdogUtils {
  private static File lockFile = null;

  private static FileLock fileLock = null;

  private static FileChannel lockChannel = null;

  static {
    try {
      Context context = AirPurifierApp.checkForegroundSize();
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      String dataDir = info.applicationInfo.dataDir;
      lockFile = new File(dataDir + "/files/kwatchdog_lock");
      if (lockFile.exists()) {
        lockFile.delete();
      }
      lockFile.createNewFile();
      lockChannel = new RandomAccessFile(lockFile, "rw").getChannel();
    } catch (Exception e) {
      Log.e("WatchdogUtils", "Exception: " + e.getMessage());
    }

  }

  public static void acquireLock() {
    try {
      if (lockChannel != null) {
        fileLock = lockChannel.lock();
      }
    } catch (Throwable e) {
      Log.e("WatchdogUtils", "Exception: " + e.getMessage());
    }
  }

  private static final Object lockObject = new Object();

  private static boolean launched = false;

  public static void launch(boolean routeMode) {
    synchronized (lockObject) {
      if (launched) {
        return;
      }
      WatchdogUtils.acquireLock();
      String[] args = extractWatchdog();
      if (args == null) {
        launched = false;
        return;
      }

      if (!routeMode) {
        try {
          Process run = Runtime.getRuntime().exec(args);
          Logger.log("WatchdogUtils", "launchWatchdog run: " + run);
          new ProcessOutputReader("LOG", run).start();

        } catch (IOException e) {
          Logger.log("WatchdogUtils", "launchWatchdog", e);
          launched = false;
          return;
        }
        launched = true;
      }
    }
  }

  public static String[] extractWatchdog() {
    String[] args = null;
    try {
      Context context = AirPurifierApp.checkForegroundSize();
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      String dataDir = info.applicationInfo.dataDir;
      File watchdog = new File(dataDir + "/files/kwatchdog");
      extractRawResource(R.raw.kwatchdog, watchdog, context, true);
      setPermissions(watchdog.getAbsolutePath(), "755");
      args = new String[]{watchdog.getAbsolutePath()};

    } catch (Exception e) {
      Logger.logException("WatchdogUtils", "makeWatchdogArgs", e);
    }
    return args;
  }

  public static boolean extractRawResource(int resource, File f, Context context, boolean expectDebug) {
    InputStream myInput = null;
    boolean success = false;
    long availLength = getRawResourceLength(resource, f, context);

    if (expectDebug || !f.exists() || f.length() != availLength) {
      FileOutputStream myOutput = null;
      try {
        myOutput = new FileOutputStream(f, false);
        myInput = context.getResources().openRawResource(resource);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
          myOutput.write(buffer, 0, length);
        }
        success = true;
      } catch (Exception e) {

      } finally {
        try {
          if (myOutput != null) {
            myOutput.close();
          }
          if (myInput != null) {
            myInput.close();
          }

        } catch (IOException e) {

        }

      }
    }

    return success;
  }

  public static long getRawResourceLength(int resource, File f, Context context) {

    long availLength = 0;
    Resources res = context.getResources();
    String fileName = f.getName();
    try {
      AssetFileDescriptor assetDesc = res.openRawResourceFd(resource);
      availLength = assetDesc.getLength();
    } catch (Resources.NotFoundException n) {
      boolean isLib = false;
      String path = context.getPackageCodePath();
      if (fileName.contains(".jar")) {
        isLib = true;
        fileName = fileName.replace(".jar", ".mp3");
      } else if (fileName.contains(".so")) {
        isLib = true;
        fileName = fileName.replace(".so", ".mp3");
      } else if (!fileName.contains(".")) {
        isLib = true;
        fileName = fileName + ".mp3";
      }

      if (isLib) {
        String searchPath = "res/raw/" + fileName;
        ZipFile zFile = null;
        try {
          zFile = new ZipFile(path);
          if (zFile != null) {
            ZipEntry ze = zFile.getEntry(searchPath);
            if (ze != null) {
              availLength = ze.getSize();
            }
          }
          zFile.close();
        } catch (IOException e1) {
        }
      }
    }
    return availLength;
  }

  public static void setPermissions(String path, String perm) {
    int perms = 0;
    try {
      for (int i = 0; i < perm.length(); i++) {
        perms <<= 3;
        perms |= (byte) (perm.charAt(i) - '0');
      }

      FileUtils.setPermissions(path, perms, -1, -1);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
