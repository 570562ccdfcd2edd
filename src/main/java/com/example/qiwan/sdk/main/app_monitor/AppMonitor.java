/*
 * Hooks the SDK into every activity of the host application through one lifecycle callback that
 * initialize registers. On creation, each activity is forced to sensor landscape, passed to
 * PayHelper.init and used to request the game API URL, with main-thread retries until the
 * configurator is ready. On resume, an emulator check runs, config and history orders are queried
 * for a logged-in user, and the floating window is shown. Pause, stop and destroy all hide the
 * window.
 */
package com.example.qiwan.sdk.main.app_monitor;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.example.qiwan.sdk.base.bean.UserInfo;
import com.example.qiwan.sdk.chanel.paying.PayHelper;
import com.example.qiwan.sdk.main.entry.SevenPlaySDK;
import com.example.qiwan.sdk.main.floating.SevenPlayXF;
import com.example.qiwan.sdk.main.init.GameSdkServiceDelegate;
import com.example.qiwan.sdk.main.util.HttpImpl;

public class AppMonitor {

    private static final String TAG = "AppMonitor";
    /**
     * Guards initialize so the callbacks are registered only once; a second registration would run
     * every hook twice per event.
     */
    private boolean isInit = false;
    /**
     * Main-looper handler used for the delayed retries in requestGameApiUrl.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private static final class SingleHolder {
        private static final AppMonitor INSTANCE = new AppMonitor();
    }

    private AppMonitor() {
    }

    public static AppMonitor get() {
        return SingleHolder.INSTANCE;
    }

    public void initialize() {
        if (isInit) return;
        isInit = true;
        registerLifecycle();
    }

    private void registerLifecycle() {
        SevenPlaySDK.getContext().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                Log.d(TAG, "onActivityCreated: " + activity.getClass().getSimpleName());
                // Applies to every activity in the process, including ones the SDK opens itself.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                PayHelper.getInstance().init(activity);
                requestGameApiUrl(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d(TAG, "onActivityStarted: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d(TAG, "onActivityResumed: " + activity.getClass().getSimpleName());
                HttpImpl.getInstance().isEmulator();
                querySevenPlayConfig(activity);
                onShowFloating(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d(TAG, "onActivityPaused: " + activity.getClass().getSimpleName());
                // Hiding runs on pause, stop and destroy, so one activity leaving the screen
                // triggers it several times; the next resume shows the window again.
                onHideFloating(activity);

            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.d(TAG, "onActivityStopped: " + activity.getClass().getSimpleName());
                onHideFloating(activity);

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d(TAG, "onActivityDestroyed: " + activity.getClass().getSimpleName());
                onHideFloating(activity);
            }
        });
    }

    private void querySevenPlayConfig(Activity activity) {
        String simpleName = activity.getClass().getSimpleName();
        // Skipped entirely for a logged-out user; otherwise the login-screen flag is true only
        // when the simple class name is exactly "UserLoginActivity".
        if (UserInfo.isLoginOut()) return;
        GameSdkServiceDelegate.sevenPlayConfig(activity);
        PayHelper.getInstance().queryHistoryOrder(activity, simpleName.equals("UserLoginActivity"));
    }

    private void requestGameApiUrl(Activity activity) {
        // Retries every 555 ms with no limit until isReady returns true, each time using the
        // current top activity rather than the created one, so the request goes to whichever
        // activity is in front by then.
        if (SevenPlaySDK.getConfigurator().isReady()) {
            GameSdkServiceDelegate.getGameApi(activity);
        } else {
            // retry once the configurator is ready
            mHandler.postDelayed(() -> {
                requestGameApiUrl(ActivityUtils.getTopActivity());
            }, 555L);
        }
    }

    private void onHideFloating(Activity activity) {
        SevenPlayXF.getInstance().onDestroy(activity);
    }

    // 展示悬浮
    private void onShowFloating(Activity activity) {
        String logInUser = SevenPlaySDK.userEvent().loginUserInfoStr();
        // the login info itself is not written to the log
        Log.d(TAG, "onShowFloating: logInUser11= " + (logInUser != null && !logInUser.isEmpty() ? "***" : ""));
        SevenPlayXF.getInstance().onCreate();
        SevenPlayXF.getInstance().hintUserInfo();


        SevenPlaySDK.updateEvent().showDialog();
    }


}
