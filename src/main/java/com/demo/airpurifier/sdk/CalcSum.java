package com.demo.airpurifier.sdk;

import android.util.Log;

/**
 * 计算校验码(native 实现)<br/>
 * 下面的java类名不可混淆<br/>
 * 接口名需为: calc_sum
 */
public class CalcSum {
    static {
        // A failed load is only logged. The failure then surfaces in calcSumSafe rather than at
        // class init.
        try {
            System.loadLibrary("network");
        } catch (UnsatisfiedLinkError e) {
            Log.e("CalcSum", "Load libnetwork faild");
            e.printStackTrace();
        }
    }

    /**
     * 计算校验码
     *
     * @param data   数据块
     * @param length 计算校验码的长度
     * @return 校验码, native 库不可用时为 0
     */
    public static short calcSumSafe(byte[] data, int length) {
        // Returns 0 when the native library is missing, and callers cannot tell that from a real
        // checksum of 0.
        short ret = 0;
        try {
            ret = calc_sum(data, length);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * JNI binds this by class and method name, so neither may be renamed.
     */
    private static native short calc_sum(byte[] data, int length);
}
