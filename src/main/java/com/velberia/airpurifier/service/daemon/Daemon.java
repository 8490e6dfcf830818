/*
 * Holds one DaemonThread reference and, when the object is finalized, interrupts that thread and
 * clears the field.
 */
package com.velberia.airpurifier.service.daemon;

/**
 * 运行守护进程
 * 
 */
public class Daemon {
    private DaemonThread daemonThread;


    @Override
    protected void finalize() throws Throwable {
        stopThread();
        super.finalize();
    }

    /**
     * The null check makes a second call do nothing, because the first call clears the field.
     */
    private void stopThread() {
        if (daemonThread != null) {
            // 中断这个monitor 线程
            daemonThread.interrupt();
            // 帮助GC
            daemonThread = null;
        }
    }
}
