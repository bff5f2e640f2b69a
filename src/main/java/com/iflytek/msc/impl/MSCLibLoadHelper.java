/*
 * Builds the path of a native MSC library inside the app's private files directory and passes it
 * to MSC.loadLibrary. The directory is fixed when the helper is constructed, and initLibrary then
 * picks one file name from the CPU features that CpuFeature reports.
 */
package com.iflytek.msc.impl;

import android.content.Context;

import com.iflytek.msc.MSC;
import com.iflytek.recinbox.sdk.utils.CpuFeature;

public class MSCLibLoadHelper {
    private static final String TAG = "Record_MSCLibLoadHelper";

    public static final String SO_FILE = "libmsc.so";
    public static final String SO_FILE_64 = "libmsc_64.so";
    public static final String SO_FILE_V7A = "libmsc_v7a.so";
    public static final String SO_FILE_V7A_NEON = "libmsc_v7a_neon.so";

    private static final String ASSET_NAME = "libmsc";
    private static final String DATA_PATH = "/iflytekMsc/";

    private Context mCtx;
    private String mLibPath;

    public MSCLibLoadHelper(Context context) {
        mCtx = context.getApplicationContext();
        // The directory ends in a slash so file names can be appended directly, giving
        // <filesDir>/iflytekMsc/libmsc.so.
        mLibPath = context.getFilesDir().getAbsolutePath() + DATA_PATH;
    }

    public void initLibrary() {
        String so = mLibPath + SO_FILE;
        String so_64 = mLibPath + SO_FILE_64;
        String so_v7a = mLibPath + SO_FILE_V7A;
        String so_v7a_neon = mLibPath + SO_FILE_V7A_NEON;
        // ARMv7 is tested first, so it wins if both checks are true; with neither, the plain
        // libmsc.so is loaded.
        if (CpuFeature.isArmV7()) {
            so = so_v7a;
        } else if (CpuFeature.isArm64()) {
            so = so_64;
        }
        MSC.loadLibrary(so);
    }
}
