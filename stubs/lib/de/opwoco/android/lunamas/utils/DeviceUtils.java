/*
 * Stand-in for the device helper of the maker's library "lunamas"
 * (de.opwoco.android.lunamas.utils.DeviceUtils), which no registry serves. Written from its
 * caller WebModuleFragment.
 */
package de.opwoco.android.lunamas.utils;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Device identity.
 */
public class DeviceUtils {

    /**
     * @param seed the per-installation seed (LunamasConfig.getDeviceIdSeed())
     * @return a stable id derived from the seed (a name-based UUID)
     */
    public static String getDeviceId(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8"))).toString();
    }
}
