package com.velberia.airpurifier.service.daemon;

/**
 * Callbacks for the daemon start; onError carries only a text description.
 */
public interface DaemonListener {
    /**
     * 守护进程启动成功
     */
    void onStart();

    /**
     * 守护进程 异常通知
     *
     * @param errMsg 错误描述
     */
    void onError(final String errMsg);
}
