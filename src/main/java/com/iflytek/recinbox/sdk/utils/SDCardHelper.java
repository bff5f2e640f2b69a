/*
 * Reports the state, paths and free space of external storage. checkSDCardStatus and
 * getAvailableSpace query the primary storage or a given path directly. detectSecondStorage finds
 * a second volume by calling hidden StorageManager methods through reflection and stores it in a
 * static field. getSecondStorageDirectory returns the SECONDARY_STORAGE environment variable when
 * it is set and that field otherwise, which stays null until detection finds a volume.
 */
package com.iflytek.recinbox.sdk.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Log;

import com.iflytek.recinbox.sdk.log.Logging;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 实现对sdcard的各种操作
 */
public class SDCardHelper {

    /**
     * 日志标志
     */
    private static final String TAG = "Record_SDCardHelper";

    /**
     * Written only by detectSecondStorage, and keeps its old value when a later detection finds
     * nothing.
     */
    private static String mSecondStoragePath = null;

    /**
     * 功能：检测当前sd卡的状态，是否可用
     * 
     * @return true 可用 false 不可用
     */
    public static boolean checkSDCardStatus() {
        String sdcardStatus = null;
        try {
            sdcardStatus = Environment.getExternalStorageState();
        }
        catch (Exception e) {

            Logging.d(TAG, "", e);
        }

        // A failed state query leaves the status null, which counts as not mounted.
        return Environment.MEDIA_MOUNTED.equals(sdcardStatus);
    }

    @SuppressWarnings("deprecation")
    public static String getExternalStorageDirectory(){
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getSecondStorageDirectory(){
        String path = System.getenv("SECONDARY_STORAGE");
        if(null == path){
            return mSecondStoragePath;
        }
        
        return path;
    }
    
    @SuppressWarnings("deprecation")
    public static long getAvailableSpace(final String rootPath) {

        /**
         * 返回块大小
         */
        int blockSize = 0;

        /**
         * 可用的块数
         */
        int availableBlocks = 0;

        try {
            StatFs stat = new StatFs(rootPath);

            blockSize = stat.getBlockSize();

            availableBlocks = stat.getAvailableBlocks();

            Logging.d(TAG, rootPath + " blockSize=" + blockSize + " availableBlocks=" + availableBlocks);
        }
        catch (Exception e) {
            blockSize = 0;

            Logging.d(TAG, "getAvailableSpace", e);
        }
        // The 4L makes the product long and holds four blocks in reserve: 4096-byte blocks with
        // 1000 available give 4096 * 996 = 4079616 bytes, while fewer than four blocks or a failed
        // StatFs give 0.
        long ret = blockSize * (availableBlocks - 4L);
        if(ret < 0){
            ret = 0;
        }
        
        return ret;
    }
    
    
    /**
     * <p>检测第二存储位置</p>
     */
    public static void detectSecondStorage(Context ctx) throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException{
        String mainSD = getExternalStorageDirectory();
        StorageManager sm = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
        // getVolumePaths is looked up by name at run time, so if it is missing this method throws
        // to the caller, while the private check below returns false instead.
        Method method = sm.getClass().getMethod("getVolumePaths");
        String[] pathList = (String[]) method.invoke(sm);
        if (null != pathList) {
            // The first mounted volume whose path differs from the primary storage path is kept.
            for (String tmp : pathList) {
                boolean ret = checkSDCardStatus(sm, tmp);
                if ( ret && !tmp.equals(mainSD)) {
                    mSecondStoragePath = tmp;
                    break;
                }
            }
        }
        Logging.d(TAG, "detectSecondStorage:" + mSecondStoragePath);
    }
    
    private static boolean checkSDCardStatus(StorageManager sm, String path) {
        if (path == null) {
            return false;
        }
        try {
            Method method = sm.getClass().getMethod("getVolumeState", String.class);

            String state = (String)method.invoke(sm, path);
            return Environment.MEDIA_MOUNTED.equals(state);
        }
        catch (Exception e) {
            Log.d(TAG, "", e);
            return false;
        }
    }
}
