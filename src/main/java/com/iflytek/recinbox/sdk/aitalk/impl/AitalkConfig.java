/*
 * Prepares the offline recognizer on the device. It picks the engine library build for the CPU,
 * makes sure the language resource and libraries exist in the app's files directory under
 * aitalk5/, and loads the Aitalk5 and VAD libraries. When the resource file is missing, it copies
 * a zip archive from the given path or from assets, unpacks it there and deletes the archive.
 * getResPath and getResVer expose the resource file path and its version number.
 */
package com.iflytek.recinbox.sdk.aitalk.impl;

import android.content.Context;

import com.iflytek.base.aitalk.Aitalk5;
import com.iflytek.recinbox.sdk.log.Logging;
import com.iflytek.recinbox.sdk.utils.CpuFeature;
import com.iflytek.recinbox.sdk.utils.FileUtils;
import com.iflytek.recinbox.sdk.utils.ZipUtils;
import com.iflytek.vad.JniVad;

import java.io.File;

public class AitalkConfig {
	
	private static final String TAG = "Record_AitalkCfg";
	
	 // 识别需要的资源文件: 场景文件，语言模型资源
    public static final String SCENE_WFST = "sms.irf";
    public static final String CN_RES_FILE="libaitalk5_res_cnsms_v4.so";
    
    private static final int CN_RES_VER=1022;
    
    

	/**
	 * jni lib 文件，按CPU类型分为四种
	 */
	public static final String SO_FILE_OLD = "libaitalk5_rb_v2.so";// 通用
	public static final String SO_FILE_64 = "libaitalk5_rb_v2_64.so"; // arm64
	public static final String SO_FILE_V7A_NEON = "libaitalk5_rb_v2_v7a_neon.so";
	public static final String SO_FILE_V7A = "libaitalk5_rb_v2_v7a.so";

	private static final String ASSET_NAME = "libaitalk5_v3.zip";

	// vad lib library
	private static final String SO_VAD = "libvad_1003.so";
	private static final String SO_VAD_ARMV7 = "libvad_armv7_1003.so";
	private static final String SO_VAD_64 = "libvad_64.so";

	private String mLibPath = null;// 资源路径

	private static final String DATA_PATH = "/aitalk5/";

	private String mSrcPath = null;

	private Context mCtx;

	/**
	 * Keeps the application context rather than the one passed in, so an Activity given here is
	 * not retained.
	 */
	public AitalkConfig(Context ctx) {
		mCtx = ctx.getApplicationContext();
		// 库文件位于应用 files 目录下的 aitalk5/
		mLibPath = ctx.getFilesDir().getAbsolutePath() + DATA_PATH;
    }
	
	/**
	 * 加载静态库前的初始化工作，比如拷贝model到app中
	 * @param path 资源压缩包的路径，不存在时从assets拷贝
	 */
	public void initLibrary(String path) {
		// The stored path is used only when the resource file is missing; otherwise the libraries
		// are loaded directly.
		mSrcPath = path;
		initLibrary();
	}
	
	// 资源不存在时先拷贝并解压，然后加载so
    private void initLibrary(){
	    //要被加载的so lib 文件
	    String so=mLibPath+SO_FILE_OLD;
	    String so_64=mLibPath+SO_FILE_64;
	    String so_v7a=mLibPath+SO_FILE_V7A;
	    String so_v7a_neon=mLibPath+SO_FILE_V7A_NEON;

	    String vadSo = mLibPath+SO_VAD;
	    String vadSoV7 = mLibPath+SO_VAD_ARMV7;
	    String vasSo64=mLibPath+SO_VAD_64;
	    String res=mLibPath+CN_RES_FILE;

	    // ARMv7 gets the NEON or plain v7a build, ARM64 gets the 64-bit build, and any other CPU
	    // keeps the generic library.
	    if(CpuFeature.isArmV7()){
			if(CpuFeature.isNeon()){
				so=so_v7a_neon;
			}else{
				so=so_v7a;
			}
	    }else if(CpuFeature.isArm64()){
	    	so=so_64;
	    }
	    // The presence of the resource file alone is taken to mean the archive was already
	    // unpacked.
	    if(FileUtils.isFileExists(res)){
	    	Aitalk5.loadLibrary(so);
	    	JniVad.loadLibrary();
	    	return;
	    }
	    
	    File path=new File(mLibPath);
	    path.mkdirs();
	    String desFile=mLibPath+ASSET_NAME;
	    boolean ret=false;
	    File f = new File(mSrcPath);
        // Copies from the caller's file when it exists; otherwise copies the asset with the same
        // archive name.
        if (null != f && f.exists()) {
            ret = FileUtils.copyFile(desFile, mSrcPath);
        } else {
            ret = FileUtils.copyAssetFile(mCtx, desFile, ASSET_NAME);
        }
	    Logging.i(TAG, "copyAssetFile ret:" + ret + " file:" + desFile);
	    // Unpacking happens only after a successful copy, but the libraries are loaded below even
	    // if the copy or the unzip failed.
	    if(ret)
	    {
	    	ret=ZipUtils.unzipFile(desFile, mLibPath);
	    	Logging.i(TAG, "ZipUtils ret:"+ret);
	    	// The copied archive is deleted after unzipping, whatever unzip returned.
	    	FileUtils.deleteFileFromPath(desFile);
	    }
	    Aitalk5.loadLibrary(so);
    	JniVad.loadLibrary();
    }    
    
    public String getResPath(){
    	return mLibPath+CN_RES_FILE;
    }
    
    public int getResVer(){
    	return CN_RES_VER;
    }
    
    /**
     * Returns the library directory itself, ending in a slash from DATA_PATH, rather than a file
     * path.
     */
    public String getVadResPath(){
    	return mLibPath;
    }
}
