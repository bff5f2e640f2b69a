/*
 * Keeps a process-wide list of registered package names and turns them, or the installed apps that
 * request a given permission, into user-visible labels through PackageManager. addPackageName
 * fills the shared static list, and getAllPackageName later maps each entry to its label through
 * getApkLabel, dropping packages that can't be found. getApkIcon does the same lookup for the
 * icon. fileterApk scans the installed packages and ignores the list.
 */
package com.iflytek.recinbox.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PackageUtils {

    private static final String TAG = "PackageUtils";

    /**
     * Duplicates aren't filtered, so a package added twice yields its label twice; iteration runs
     * over a snapshot, so adds made during getAllPackageName don't throw
     * ConcurrentModificationException.
     */
    private static CopyOnWriteArrayList<String> mPackageNameList = new CopyOnWriteArrayList<String>();

    public static void addPackageName(final String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            mPackageNameList.add(packageName);
        }
    }

    /**
     * Returns null only for a null context; otherwise returns a list, possibly empty, with one
     * label per registered name that still resolves.
     */
    public static List<String> getAllPackageName(final Context context) {
        if (null == context) {
            return null;
        }
        List<String> packageNameList = new ArrayList<String>();

        for (String packageName : mPackageNameList) {
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }
            String nameString = getApkLabel(context, packageName);
            if (!TextUtils.isEmpty(nameString)) {
                packageNameList.add(nameString);
            }

        }

        return packageNameList;
    }

    public static String getApkLabel(final Context context,
            final String packageName) {
        if (null == context || TextUtils.isEmpty(packageName)) {
            return null;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            // GET_UNINSTALLED_PACKAGES also matches apps that were uninstalled with their data
            // kept; a package that isn't found at all makes the method return null.
            ApplicationInfo info = packageManager.getApplicationInfo(
                    packageName, PackageManager.GET_UNINSTALLED_PACKAGES);

            return info.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Drawable getApkIcon(final Context context,
            final String packageName) {
        if (null == context || TextUtils.isEmpty(packageName)) {
            return null;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(
                    packageName, PackageManager.GET_UNINSTALLED_PACKAGES);

            return info.loadIcon(packageManager);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 功能：筛选出所有含有 permissonName 权限的非系统应用
     */
    public static List<String> fileterApk(final Context context,
            final String permissonName) {

        // An empty permission name gives null, while any other failure, a null context included,
        // is swallowed by the catch below and yields the labels gathered so far.
        if (TextUtils.isEmpty(permissonName)) {
            return null;
        }

        List<String> resultList = new ArrayList<String>();
        try {
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packageInfos = packageManager
                    .getInstalledPackages(0);
            for (PackageInfo info : packageInfos) {
                if (null != info) {
                    // Apps with FLAG_SYSTEM set are skipped, so only user-installed apps are
                    // reported.
                    if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                        continue;
                    }

                    // The first listing used flags 0, which leaves requestedPermissions unset, so
                    // each package is fetched again with GET_PERMISSIONS.
                    PackageInfo packInfo = packageManager.getPackageInfo(
                            info.packageName, PackageManager.GET_PERMISSIONS);
                    String[] permissonList = packInfo.requestedPermissions;
                    if (null != permissonList && permissonList.length > 0) {
                        for (String permisson : permissonList) {
                            if (TextUtils.isEmpty(permisson)) {
                                continue;
                            }

                            // Matching ignores case, and the label is added once for every
                            // matching entry in the requested permissions.
                            if (permissonName.equalsIgnoreCase(permisson)) {
                                resultList.add(info.applicationInfo.loadLabel(
                                        packageManager).toString());
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return resultList;
    }
}
