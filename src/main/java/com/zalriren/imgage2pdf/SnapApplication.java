/*
 * Chooses the app's storage folders at startup and tracks the activity that was paused or stopped
 * last. onCreate tries an "Invision" folder at the root of external storage first. If that folder
 * cannot be created, it uses the app's external "shared" folder, and if that yields nothing, the
 * cache folder. The static helpers work without an instance: they check whether the app process is
 * running or in the foreground, dismiss a tracked dialog, and test whether a package can take a
 * text share.
 */
package com.zalriren.imgage2pdf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.MutableLiveData;
import androidx.multidex.MultiDex;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class SnapApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Starts at false. It is public, so other code can observe it or post new values.
     */
    public MutableLiveData<Boolean> isRefresh = new MutableLiveData<>(false);
    /**
     * STORAGE_DIR and APP_STORAGE_DIR stay empty until onCreate runs. After that, both are
     * non-empty and end in "/Invision/".
     */
    public static String STORAGE_DIR = "";
    public static String APP_STORAGE_DIR = "";
    /**
     * A weak reference, so holding it here does not keep the dialog in memory.
     */
    public static WeakReference<Dialog> mDialogWeakReference;
    private Activity mLastForegroundActivity;

    /**
     * Returns true only if a running process has foreground importance and a name equal to the
     * package name. Processes with a ":suffix" name never match. A null process list gives false.
     */
    public static boolean isAppForeground(@NonNull Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();

        if (tasks != null)
            for (ActivityManager.RunningAppProcessInfo appProcess : tasks)
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(context.getApplicationContext().getPackageName()))
                    return true;

        return false;
    }

    /**
     * Same scan as isAppForeground but without the importance check: any process with the package
     * name counts.
     */
    public static boolean isAppRunning(@NonNull Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();

        if (tasks != null)
            for (ActivityManager.RunningAppProcessInfo appProcess : tasks)
                if (appProcess.processName.equals(context.getApplicationContext().getPackageName()))
                    return true;

        return false;
    }

    /**
     * Clears the reference only when the dialog is still showing. A dialog that was already
     * dismissed stays referenced.
     */
    public static void dismissDlg() {
        if (mDialogWeakReference != null && mDialogWeakReference.get() != null &&
                mDialogWeakReference.get().isShowing()) {
            mDialogWeakReference.get().dismiss();
            mDialogWeakReference = null;
        }
    }


    /**
     * Checks whether an activity in that package resolves a text/plain ACTION_SEND intent. A
     * package that is installed but has no such activity gives false.
     */
    public static boolean appInstalledOrNot(Context context, String packageName) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setPackage(packageName);
        sendIntent.setType("text/plain");
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return sendIntent.resolveActivity(context.getPackageManager()) != null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Multidex must be installed here, before onCreate, so classes in secondary dex files can
        // load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The result of mkdirs is ignored. exists() decides the branch, so an already existing
            // folder also counts as success.
            SnapApplication.STORAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Invision/";
            File dir = new File(SnapApplication.STORAGE_DIR);
            dir.mkdirs();
            if (dir.exists()) {
                SnapApplication.APP_STORAGE_DIR = SnapApplication.STORAGE_DIR;
            } else {
                SnapApplication.APP_STORAGE_DIR = getExternalFilesDir("shared") == null ? "" :
                        getExternalFilesDir("shared").getAbsolutePath() + "/Invision/";
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // If an exception is thrown and storage is not scoped, nothing is set here, and the
            // checks below fall back to the cache folder.
            if (ScopedStorageUtilsKt.isScopedStorage()) {
                SnapApplication.STORAGE_DIR= getExternalFilesDir(null) == null ?"":
                        getExternalFilesDir(null).getAbsolutePath() + "/Invision/";
                SnapApplication.APP_STORAGE_DIR= getExternalFilesDir("shared") == null ?"":
                        getExternalFilesDir("shared").getAbsolutePath() + "/Invision/";
            }
        }
        // Final fallback: the cache folder is always available, so neither path stays empty.
        if (TextUtils.isEmpty(SnapApplication.STORAGE_DIR))
            SnapApplication.STORAGE_DIR = getCacheDir().getAbsolutePath() + "/Invision/";

        if (TextUtils.isEmpty(SnapApplication.APP_STORAGE_DIR))
            SnapApplication.APP_STORAGE_DIR = getCacheDir().getAbsolutePath() + "/Invision/";

        // Registers this object so the activity callbacks below receive lifecycle events for every
        // activity.
        registerActivityLifecycleCallbacks(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Ends the process at once if resources are unavailable, instead of running without them.
        if (this.getResources() == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Set on both pause and stop, and cleared when that activity is destroyed.
        mLastForegroundActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mLastForegroundActivity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compares identity, so destroying some other activity leaves the tracked one in place.
        if (mLastForegroundActivity == activity) {
            mLastForegroundActivity = null;
        }
    }

    /**
     * Returns null before any activity has paused, or after the tracked activity has been
     * destroyed.
     */
    public Activity getLastForegroundActivity() {
        return mLastForegroundActivity;
    }
}
