package com.galbemex.device;

/**
 * 设备绑定、解绑操作的结果回调
 */
public interface BindListener {
    /**
     * 操作成功时调用此函数
     */
    void onSuccess();

    /**
     * 操作失败时调用此函数
     * @param code 错误码
     * @param msg 对应错误码的文本信息
     */
    void onError(int code, String msg);
}
