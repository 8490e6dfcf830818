/*
 * Decides from build fields and system properties whether the device is MIUI or Xiaomi, and which
 * MIUI version name and incremental build it reports. The model, the fingerprint and the
 * version-code flag are read once, when the class loads. isOverlayAllowed builds on these tests
 * and a package lookup, then either queries AppOpsManager through reflection or tests one bit of
 * the app's ApplicationInfo flags.
 */
package com.velberia.airpurifier.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.galbemex.app.AppHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Util class for judge whether current device is miui
 */
public class MiuiDetector {
    public static final String model = Build.MODEL.toLowerCase();
    public static final String fingerprint = Build.FINGERPRINT.toLowerCase();
    /**
     * True only when the property exists and parses as an integer above zero; a missing property
     * falls back to -1.
     */
    public static final boolean hasMiuiVersionCode = SystemProperties.getInt
            ("ro.miui.ui.version.code", -1) > 0;

    public static final boolean isMiui() {
        // Any one signal suffices, so a device that passes isXiaomi counts as MIUI even without
        // MIUI properties.
        return hasMiuiVersionCode || fingerprint.contains("miui") || isXiaomi();
    }

    public static boolean isXiaomi() {
        // A model starting with "mi" also needs a fingerprint containing "xiaomi"; a fingerprint
        // that starts with "xiaomi" is enough on its own.
        return (model.startsWith("mi") && fingerprint.contains("xiaomi")) ||
                (fingerprint.startsWith("xiaomi"));
    }

    public static boolean isMiuiV6() {
        return SystemProperties.get("ro.miui.ui.version.name", "unkonw").equalsIgnoreCase("V6");
    }

    @Deprecated
    public static boolean isMiuiV5OrV6() {
        String version = SystemProperties.get("ro.miui.ui.version.name", "unkonw");
        if (version.equalsIgnoreCase("V5")
                || version.equalsIgnoreCase("V6")) {
            return isIncrementalNewer();
        }
        return false;
    }

    /**
     * MIUI V6 且版本号足够新时，通过AppOp检查
     **/
    @Deprecated
    public static boolean isMiuiV6Legacy() {
        String version = SystemProperties.get("ro.miui.ui.version.name", "unkonw");
        if (version.equalsIgnoreCase("V6")) {
            return isIncrementalNewer();
        }
        return false;
    }

    // 判断添加window和viewTree变化的权限
    // 有些机型需要去设置中手动打开
    // 非 MIUI 设备直接返回 false
    public static boolean isOverlayAllowed() {
        if (!isMiui() && !isMiuiV5OrV6()) {
            return false;
        }
        Context c = AppHolder.getInstance().getContext();
        String packageName = c.getPackageName();
        try {
            PackageInfo pkgInfo = c.getPackageManager().getPackageInfo(packageName, 0);
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            // On V6, when isIncrementalNewer holds, the result comes from checkAppOp, which
            // returns true for any op mode other than MODE_ALLOWED.
            if (isMiuiV6Legacy()) {
                return checkAppOp(c, appInfo.uid, packageName);
            }
            // Otherwise the result is true when the tested flag bit is clear; which bit is tested
            // depends on whether the SDK is KITKAT or later.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return (appInfo.flags & 0x02000000) == 0;
            } else {
                return (appInfo.flags & 0x8000000) == 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 纯数字版本号逐段与 3.3.29 比较（只支持X.X.XX），JLB 开头的版本与 22 比较
    private static boolean isIncrementalNewer() {
        String ver = "3.3.29";
        boolean result =true;
        try {
            String version =  SystemProperties.get("ro.build.version.incremental", "unkonw");
            // An empty value gives false. A missing property returns the default string instead,
            // which has letters and does not start with JLB, so it ends with true.
            if (TextUtils.isEmpty(version)) {
                return false;
            }
            if(!containsLetter(version)) {
                String[] v1 = version.split("\\.");
                String[] v2 = ver.split("\\.");
                int count=0;
                // Only as many segments as the shorter version has are compared, and an equal
                // prefix leaves result true: 3.3.30 gives true at the third segment, 3.2.99 gives
                // false at the second, and 3.3 gives true.
                if(v1.length> v2.length)
                {
                    count=v2.length;
                }
                else{
                    count=v1.length;
                }

                for(int i=0;i<count;i++){
                    // A segment that is not an integer, such as the empty one in "3..29", throws
                    // here, and the catch returns result, which is still true.
                    int i1= Integer.parseInt(v1[i]);
                    int i2= Integer.parseInt(v2[i]);
                    if(i1==i2){
                        continue;
                    }
                    else if(i1> i2){
                        result=true;
                        break;
                    }
                    else{
                        result=false;
                        break;
                    }
                }
                return result;
            }
            else{
                // Lettered versions without the JLB prefix skip every test and return true.
                if(version.startsWith("JLB"))
                {
                    // The text after "JLB" is parsed as a float and compared with 22: JLB22 gives
                    // true and JLB21.5 gives false, while unparsable text reaches the catch and
                    // gives true.
                    String substring = version.substring(3, version.length());
                    Float value=Float.valueOf(substring);
                    if(value<22f)
                    {
                        result=false;
                    }
                    else{
                        result=true;
                    }
                    return result;
                }
            }
        } catch (Exception ex) {

        }
        return result;
    }

    // 返回 true 表示该 op 未被允许
    private static boolean checkAppOp(Context context, int uid, String pkgName) {
        // Context.APP_OPS_SERVICE and AppOpsManager.MODE_ALLOWED are read by reflection at run
        // time; any reflective failure, or a service name that is not a String, yields false.
        try {
            Class c = Class.forName("android.content.Context");
            Field f1 = c.getDeclaredField("APP_OPS_SERVICE");
            f1.setAccessible(true);
            Object service = f1.get(c);
            if (service instanceof String) {
                Object aom = c.getMethod("getSystemService", String.class).invoke(context, (String) service);
                Class aomClass = Class.forName("android.app.AppOpsManager");
                Field f2 = aomClass.getDeclaredField("MODE_ALLOWED");
                f2.setAccessible(true);
                int modeAllow = f2.getInt(aomClass);
                Method m2 = aomClass.getMethod("checkOp", int.class, int.class, String.class);
                int mode = (Integer)m2.invoke(aom, 24, uid, pkgName);
                return (mode != modeAllow);
            }
        } catch (Exception e) {
        }
        return false;
    }

    private static boolean containsLetter(String str){
        if(TextUtils.isEmpty(str)){
            return false;
        }
        for(int i=0;i<str.length();i++){
            // Character.isLetter also accepts non-ASCII letters, and any letter sends the version
            // to the JLB branch.
            if(Character.isLetter(str.charAt(i))){
                return true;
            }
        }
        return  false;
    }
}
