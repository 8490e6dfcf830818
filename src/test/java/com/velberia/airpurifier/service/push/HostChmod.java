package com.velberia.airpurifier.service.push;

import android.os.FileUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

/**
 * Robolectric does not pass FileUtils.setPermissions (chmod) on to the host; this shadow does, so
 * the watchdog script that WatchdogUtils extracts can run.
 */
@Implements(value = FileUtils.class, isInAndroidSdk = false)
public class HostChmod {

    @Implementation
    protected static int setPermissions(String path, int mode, int uid, int gid) {
        PosixFilePermission[] bits = PosixFilePermission.values(); // OWNER_READ .. OTHERS_EXECUTE
        Set<PosixFilePermission> perms = EnumSet.noneOf(PosixFilePermission.class);
        for (int i = 0; i < 9; i++) {
            if ((mode & (0400 >> i)) != 0) {
                perms.add(bits[i]);
            }
        }
        try {
            Files.setPosixFilePermissions(Paths.get(path), perms);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
