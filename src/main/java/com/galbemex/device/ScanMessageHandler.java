/*
 * Callback of NetworkScanner's Handler that forwards discovery messages to the scanner. It returns
 * true for every message, so unknown codes also count as handled.
 */
package com.galbemex.device;

import android.os.Handler;
import android.os.Message;

import com.galbemex.data.DeviceRecord;

class ScanMessageHandler implements Handler.Callback {

    final NetworkScanner scanner;

    ScanMessageHandler(NetworkScanner scanner) {
        this.scanner = scanner;
    }

    // 0: 发现一个设备，1: 扫描结束
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                scanner.handleDiscovered((DeviceRecord) msg.obj);
                break;
            case 1:
                scanner.notifyScanFinish(true);
                break;
        }
        return true;
    }
}
