/*
 * Downloads the update package on a worker thread into storageDir under apkName, replacing any old
 * file. It reports through the manager's handler: message 1 for progress, 2 when done in the
 * foreground, 3 when done in the background, and -1 on an I/O error. The manager's downloading
 * flag is true for the whole run and is cleared in finally, which is what lets startDownload
 * refuse a second thread. The cancelled flag is checked after each written chunk and ends the loop
 * without sending any message.
 */
package com.velberia.airpurifier.stats;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadRunnable implements Runnable
{
    final UpdateManager owner;

    DownloadRunnable(UpdateManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            owner.downloading = true;

            URL url = new URL(owner.downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            // Can be -1 when the server sends no length; progress is then left as it was.
            int length = conn.getContentLength();
            is = conn.getInputStream();

            File file = new File(owner.storageDir);
            if (!file.exists()) {
                file.mkdir();
            }
            String apkFile = String.format(owner.apkName);
            File ApkFile = new File(owner.storageDir + "/" + apkFile);
            if (ApkFile.exists()) {
                ApkFile.delete();
            }
            fos = new FileOutputStream(ApkFile);
            int count = 0;
            byte buf[] = new byte[1024];

            do {
                int numread = is.read(buf);
                count += numread;
                if (!owner.background) {
                    if (length > 0)
                        owner.progress = (int) (((float) count / length) * 100);
                    owner.handler.sendEmptyMessage(1);
                }
                // read returns -1 at end of stream, so this is the normal finish.
                if (numread <= 0) {
                    if (!owner.background)
                        owner.handler.sendEmptyMessage(2);
                    else
                        owner.handler.sendEmptyMessage(3);
                    break;
                }
                fos.write(buf, 0, numread);
            } while (!owner.cancelled);
            fos.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            owner.handler.sendEmptyMessage(-1);
        }
        finally {
            closeQuietly(fos);
            closeQuietly(is);
            if (conn != null)
                conn.disconnect();
            owner.downloading = false;
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
