/*
 * Sends game and purchase analytics events to both AppsFlyer and Firebase Analytics from one
 * lazily created instance. Each event method builds an AppsFlyer value map and a Firebase Bundle,
 * writes the event name to Logcat, and sends to AppsFlyer with the context from
 * SevenWAppGlobals.getContext(). It then sends to Firebase only if the Firebase handle exists.
 * Some methods use a fixed event name, while roleEvent, receiveLevelPackageEvent,
 * platformPackageEvent and appsFlyerAnalyticsOrder build it from their arguments. The two level
 * methods drop any level outside their lists. Callers must go through getInstance, since the
 * constructor is private.
 */
package com.example.qiwan.sdk.chanel.common_util;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.example.qiwan.sdk.base.global.SevenWAppGlobals;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEventUtil {

    /**
     * Currency code attached to both purchase events sent by appsFlyerAnalyticsOrder.
     */
    private static final String USD="USD";
/**
 * Prefix for per-order event names; appsFlyerAnalyticsOrder appends the recharge type, an
 * underscore and the price.
 */
private static final String RECHARGE="recharge_";
    /**
     * Prefix joined to the package string in platformPackageEvent, so each distinct package value
     * produces its own event name.
     */
    private static final String PLATFORM_PACKAGES = "platform_package_";
    /**
     * Prefix joined to the level number in roleEvent; for example, level 130 gives role_level_130.
     */
    private static final String ROLE = "role_level_";
    private static final String RECHARGE_GIFT_CARD = "recharge_gift_card";//充值普通礼包卡
    private static final String RECHARGE_COUPLE_GIFT_CARD = "recharge_couple_gift_card";//充值情侣礼包卡
    private static final String RECHARGE_STAR_PRIVILEGE_CARD = "recharge_star_privilege_card";//充值星月特权卡
    private static final String RECHARGE_DAIJINJUAN = "recharge_daijinjuan";//充值代金券
    private static final String RECHARGE_TX_GIFT_CARD = "recharge_tx_gift_card";//	充值TX礼包卡
    private static final String RECHARGE_ZHUANSHI_LUNPANG = "recharge_zhuanshi_lunpang";//充值钻石轮盘
    private static final String RECHARGE_LOVE_BOX = "recharge_love_box";//充值爱心礼箱
    private static final String RECHARGE_ZHUANSHI = "recharge_zhuanshi";//充值钻石

    /**
     * Key under which platformPackageEvent stores the raw package string, in both the AppsFlyer
     * map and the Firebase Bundle.
     */
    private static final String PLATFORM_PACKAGE = "platform_package";

    private static final String SUCCESS_TASK_EVENT = "success_task_event";//成就事件
    private static final String JOIN_TRIBE = "join_tribe";//加入部落
    private static final String CLICK_FLOAT_BALL = "click_float_ball";//点击了浮球

    private static final String CHANGE_AVATAR = "change_avatar";//上传头像
    private static final String BUY_0_YUAN_PURCHASE_ACTIVITY = "bug_0_yuan_purchase_activity";//点击了0元购活动事件
    private static final String CREATE_ROLE = "create_role";//创建角色事件

    private static final String CREATE_XIAN_MENG = "create_xianmeng";//申请创建仙盟事件

    /**
     * Firebase handle fetched once in the constructor; every event method checks it for null
     * before sending to Firebase, while AppsFlyer is called either way.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    private static final String ROLE_130 = "130_role";
    /**
     * Key for the level value in the AppsFlyer map of receiveLevelPackageEvent.
     */
    private static final String LEVEL_PACKAGE = "level_package";
    private static final String LEVEL_PACKAGE_30 = "level_package_30";
    private static final String LEVEL_PACKAGE_50 = "level_package_50";
    private static final String LEVEL_PACKAGE_70 = "level_package_70";
    private static final String LEVEL_PACKAGE_90 = "level_package_90";
    private static final String LEVEL_PACKAGE_120 = "level_package_120";
    private static final String LEVEL_PACKAGE_150 = "level_package_150";
    private static final String LEVEL_PACKAGE_170 = "level_package_170";
    private static final String LEVEL_PACKAGE_200 = "level_package_200";
    private static final String LEVEL_PACKAGE_220 = "level_package_220";
    private static final String LEVEL_PACKAGE_250 = "level_package_250";
    private static final String LEVEL_PACKAGE_270 = "level_package_270";
    private static final String LEVEL_PACKAGE_300 = "level_package_300";
    private static final String ROLE_30 = "30_role";
    private static final String ROLE_50 = "50_role";
    private static final String ROLE_70 = "70_role";
    private static final String ROLE_90 = "90_role";
    private static final String ROLE_120 = "120_role";
    private static final String ROLE_150 = "150_role";
    private static final String ROLE_170 = "170_role";
    private static final String ROLE_200 = "200_role";
    private static final String ROLE_220 = "220_role";
    private static final String ROLE_250 = "250_role";
    private static final String ROLE_270 = "270_role";
    private static final String ROLE_300 = "300_role";

    /**
     * Runs once, when the holder class is first loaded, so SevenWAppGlobals.getContext() must
     * already have a context to give by the first getInstance call.
     */
    private AnalyticsEventUtil() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(SevenWAppGlobals.getContext());
        }

    }

    /*-----------------------------单例 内部或外部都无法 new 出实例对象-----------------------------*/
    private static final class SInstanceHolder {
        /**
         * The JVM initialises this holder class on first access, and does so thread-safely, so the
         * instance is created lazily and only once without explicit locking.
         */
        static final AnalyticsEventUtil sInstance = new AnalyticsEventUtil();
    }

    public static AnalyticsEventUtil getInstance() {
        return SInstanceHolder.sInstance;
    }

    /*-----------------------------单例 内部或外部都无法 new 出实例对象-----------------------------*/

    /*-----------------------------    "first_into_game",  //第一次进入游戏-----------------------------*/

    public void firstIntoGameEvent() {
        // AppsFlyer gets an af_success flag in a map, while Firebase gets a plain success boolean
        // in a Bundle; the same event name goes to both.
        Map<String, Object> eventValues = new HashMap<>();
        String eventName = "first_into_game";
        eventValues.put("af_success", true);
        Log.d("成功了嘛", "success=" + "first_into_game");
        // AppsFlyer is sent first and always; the Firebase send below is skipped silently if the
        // Firebase handle is null.
        AppsFlyerLib.getInstance().logEvent(SevenWAppGlobals.getContext(), eventName, eventValues);

        Bundle firebaseEntryParams = new Bundle();
        firebaseEntryParams.putBoolean("success", true);
        if (mFirebaseAnalytics != null) {
            Log.d("成功了嘛", "successfirebase=" + eventName);
            mFirebaseAnalytics.logEvent(eventName, firebaseEntryParams);
        }
    }

    /*-----------------------------     "first_into_game",  //第一次进入游戏-----------------------------*/

    /*-----------------------------    "create_role",  //第一次创建角色-----------------------------*/

    public void createRoleEvent() {
        // Same two-SDK pattern as firstIntoGameEvent, with the name taken from CREATE_ROLE;
        // nothing here stops repeat calls, so each call sends another event.
        Map<String, Object> eventValues = new HashMap<>();
        String eventName = CREATE_ROLE;
        eventValues.put("af_success", true);
        Log.d("成功了嘛", "success=" + CREATE_ROLE);
        AppsFlyerLib.getInstance().logEvent(SevenWAppGlobals.getContext(), eventName, eventValues);

        Bundle firebaseEntryParams = new Bundle();
        firebaseEntryParams.putBoolean("success", true);
        if (mFirebaseAnalytics != null) {
            Log.d("成功了嘛", "successfirebase=" + eventName);
            mFirebaseAnalytics.logEvent(eventName, firebaseEntryParams);
        }
    }

    /*-----------------------------   "create_role",  //第一次创建角色-----------------------------*/

    /*-----------------------------角色达到指定等级时采集事件 role_level_{等级}
     * 仅在等级为 130、206、234、261、277、297、314、328 时上报
     *-----------------------------角色达到多少级采集事件-----------------------------*/
    public void roleEvent(int level) {
        // Only the eight levels in the switch produce an event, and every other level returns
        // before any SDK call; for example, 131 sends nothing, while 130 sends role_level_130.
        Map<String, Object> eventValues = new HashMap<>();

        String eventName = null;

        String value = String.valueOf(level);
        // The level goes out as a string, under af_level for AppsFlyer and under level for
        // Firebase.
        eventValues.put("af_level", value);

        switch (level) {
            case 130:
            case 206:
            case 234:
            case 261:
            case 277:
            case 297:
            case 314:
            case 328:
                eventName = ROLE + level;
                break;
        }
        // eventName is still null for unlisted levels, which is the signal to skip reporting.
        if (eventName == null) {
            return;
        }


        Log.d("成功了嘛", "success=" + eventName);
        AppsFlyerLib.getInstance().logEvent(SevenWAppGlobals.getContext(), eventName, eventValues);

        Bundle firebaseEntryParams = new Bundle();
        firebaseEntryParams.putString("level", value);
        if (mFirebaseAnalytics != null) {
            Log.d("成功了嘛", "successfirebase=" + eventName);
            mFirebaseAnalytics.logEvent(eventName, firebaseEntryParams);
        }
    }

    /*-----------------------------角色达到多少级采集事件 end-----------------------------*/

    //加入部落 join_tribe
    public void joinTribeEvent() {
        // Same fixed-name pattern, using JOIN_TRIBE; each call sends one event to AppsFlyer and,
        // when the handle exists, one to Firebase.
        Map<String, Object> eventValues = new HashMap<>();
        String eventName = JOIN_TRIBE;
        eventValues.put("af_success", true);
        Log.d("成功了嘛", "success=" + JOIN_TRIBE);
        AppsFlyerLib.getInstance().logEvent(SevenWAppGlobals.getContext(), eventName, eventValues);

        Bundle firebaseEntryParams = new Bundle();
        firebaseEntryParams.putBoolean("success", true);
        if (mFirebaseAnalytics != null) {
            Log.d("成功了嘛", "successfirebase=" + eventName);
            mFirebaseAnalytics.logEvent(eventName, firebaseEntryParams);
        }
    }

    //任务完成事件 success_task_event
    public void successTaskEvent() {
        // Fixed-name event that carries only a success flag; no task detail is attached to either
        // SDK.
        Map<String, Object> eventValues = new HashMap<>();
        String eventName = SUCCESS_TASK_EVENT;
        eventValues.put("af_success", true);
        Log.d("成功了嘛", "success=" + SUCCESS_TASK_EVENT);
        AppsFlyerLib.getInstance().logEvent(SevenWAppGlobals.getContext(), eventName, eventValues);

        Bundle firebaseEntryParams = new Bundle();
        firebaseEntryParams.putBoolean("success", true);
        if (mFirebaseAnalytics != null) {
            Log.d("成功了嘛", "successfirebase=" + eventName);
            mFirebaseAnalytics.logEvent(eventName, firebaseEntryParams);
        }
    }

    //点击浮球事件 click_float_ball
    public void clickFloatBallEvent() {
        // Fixed-name event built the same way, using CLICK_FLOAT_BALL.
        Map<String, Object> eventValues = new HashMap<>();
        String eventName = CLICK_FLOAT_BALL;
        eventValues.put("af_success", true);
        Log.d("成功了嘛", "success=" + CLICK_FLOAT_BALL);
        AppsFlyerLib.getInstance().logEvent(SevenWAppGlobals.getContext(), eventName, eventValues);

        Bundle firebaseEntryParams = new Bundle();
        firebaseEntryParams.putBoolean("success", true);
        if (mFirebaseAnalytics != null) {
            Log.d("成功了嘛", "successfirebase=" + eventName);
            mFirebaseAnalytics.logEvent(eventName, firebaseEntryParams);
        }
    }

    //change_avatar 上传了自定义头像
    public void changeAvatarEvent() {
        // Fixed-name event built the same way, using CHANGE_AVATAR.
        Map<String, Object> eventValues = new HashMap<>();
        String eventName = CHANGE_AVATAR;
        eventValues.put("af_success", true);
        Log.d("成功了嘛", "success=" + CHANGE_AVATAR);
        AppsFlyerLib.getInstance().logEvent(SevenWAppGlobals.getContext(), eventName, eventValues);

        Bundle firebaseEntryParams = new Bundle();
        firebaseEntryParams.putBoolean("success", true);
        if (mFirebaseAnalytics != null) {
            Log.d("成功了嘛", "successfirebase=" + eventName);
            mFirebaseAnalytics.logEvent(eventName, firebaseEntryParams);
        }
    }

    /*点了0元购活动的时候触发
    bug_0_yuan_purchase_activity*/
    public void buy0YuanPurchaseActivityEvent() {
        // Both SDKs receive the literal value of BUY_0_YUAN_PURCHASE_ACTIVITY, so reports must
        // search for that exact string.
        Map<String, Object> eventValues = new HashMap<>();
        String eventName = BUY_0_YUAN_PURCHASE_ACTIVITY;
        eventValues.put("af_success", true);
        Log.d("成功了嘛", "success=" + BUY_0_YUAN_PURCHASE_ACTIVITY);
        AppsFlyerLib.getInstance().logEvent(SevenWAppGlobals.getContext(), eventName, eventValues);

        Bundle firebaseEntryParams = new Bundle();
        firebaseEntryParams.putBoolean("success", true);
        if (mFirebaseAnalytics != null) {
            Log.d("成功了嘛", "successfirebase=" + eventName);
            mFirebaseAnalytics.logEvent(eventName, firebaseEntryParams);
        }
    }

    /* 弹出赞赏弹窗
    click_pay_dialog */
    public void clickPayDialogPurchaseActivityEvent(String num) {
        // num is added only to the AppsFlyer map, under value; the Firebase Bundle carries just
        // the success flag, and this method writes no Firebase line to Logcat.
        Map<String, Object> eventValues = new HashMap<>();
        String eventName = "click_pay_dialog";
        eventValues.put("af_success", true);
        eventValues.put("value", num);
        Log.d("成功了嘛", "success=" + "click_pay_dialog");
        AppsFlyerLib.getInstance().logEvent(SevenWAppGlobals.getContext(), eventName, eventValues);

        Bundle firebaseEntryParams = new Bundle();
        firebaseEntryParams.putBoolean("success", true);
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(eventName, firebaseEntryParams);
        }
    }

    /*
        * 平台包名事件 platform_package_{包名}
        * */
    public void platformPackageEvent(String platformPackage) {
        // The map entry is filled before the checks below, but it is dropped when they return
        // early, so null or empty input sends nothing to either SDK.
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put(PLATFORM_PACKAGE, platformPackage);
        if (platformPackage == null) {
            return;
        }
        if (TextUtils.isEmpty(platformPackage)) {
            return;
        }
        // The event name embeds the package; for example, abc becomes platform_package_abc.
        String eventName = PLATFORM_PACKAGES + platformPackage;
        // Logcat shows only the prefix here, not the full event name that is sent.
        Log.d("成功了嘛", "success=" + PLATFORM_PACKAGES);
        AppsFlyerLib.getInstance().logEvent(SevenWAppGlobals.getContext(), eventName, eventValues);

        Bundle firebaseEntryParams = new Bundle();
        firebaseEntryParams.putString(PLATFORM_PACKAGE, platformPackage);
        if (mFirebaseAnalytics != null) {
            Log.d("成功了嘛", "successfirebase=" + PLATFORM_PACKAGES);
            mFirebaseAnalytics.logEvent(eventName, firebaseEntryParams);
        }
    }

    /**
     * 创建仙盟事件 create_xianmeng
     */
    public void createXianMengEvent() {
        // Fixed-name event built the same way, using CREATE_XIAN_MENG.
        Map<String, Object> eventValues = new HashMap<>();
        String eventName = CREATE_XIAN_MENG;
        eventValues.put("af_success", true);
        Log.d("成功了嘛", "success=" + CREATE_XIAN_MENG);
        AppsFlyerLib.getInstance().logEvent(SevenWAppGlobals.getContext(), eventName, eventValues);

        Bundle firebaseEntryParams = new Bundle();
        firebaseEntryParams.putBoolean("success", true);
        if (mFirebaseAnalytics != null) {
            Log.d("成功了嘛", "successfirebase=" + eventName);
            mFirebaseAnalytics.logEvent(eventName, firebaseEntryParams);
        }
    }


    public void receiveLevelPackageEvent(int level) {
        // Twelve fixed levels, from 30 to 300, map to their level_package_N names; any other level
        // returns early without sending. For example, 60 sends nothing and 70 sends
        // level_package_70.
        Map<String, Object> eventValues = new HashMap<>();

        String eventName = null;

        String value = String.valueOf(level);
        // Only AppsFlyer receives the level value, under level_package; the Firebase Bundle below
        // carries only a success flag.
        eventValues.put(LEVEL_PACKAGE, value);

        switch (level) {
            case 30:
                eventName = LEVEL_PACKAGE_30;
                break;
            case 50:
                eventName = LEVEL_PACKAGE_50;
                break;
            case 70:
                eventName = LEVEL_PACKAGE_70;
                break;
            case 90:
                eventName = LEVEL_PACKAGE_90;
                break;
            case 120:
                eventName = LEVEL_PACKAGE_120;
                break;
            case 150:
                eventName = LEVEL_PACKAGE_150;
                break;
            case 170:
                eventName = LEVEL_PACKAGE_170;
                break;
            case 200:
                eventName = LEVEL_PACKAGE_200;
                break;
            case 220:
                eventName = LEVEL_PACKAGE_220;
                break;
            case 250:
                eventName = LEVEL_PACKAGE_250;
                break;
            case 270:
                eventName = LEVEL_PACKAGE_270;
                break;
            case 300:
                eventName = LEVEL_PACKAGE_300;
                break;
        }
        if (eventName == null) {
            return;
        }

        Log.d("成功了嘛", "success=" + eventName);
        AppsFlyerLib.getInstance().logEvent(SevenWAppGlobals.getContext(), eventName, eventValues);

        Bundle firebaseEntryParams = new Bundle();
        firebaseEntryParams.putBoolean("success", true);
        if (mFirebaseAnalytics != null) {
            Log.d("成功了嘛", "successfirebase=" + eventName);
            mFirebaseAnalytics.logEvent(eventName, firebaseEntryParams);
        }

    }

    /**
     * Reports one order as two events in each SDK: a per-order event named from the type and
     * price, and the standard purchase event (af_purchase for AppsFlyer,
     * FirebaseAnalytics.Event.PURCHASE for Firebase). Both events in an SDK share the same
     * parameters.
     */
    public void appsFlyerAnalyticsOrder(String rechargeType,String price,String contentType,String contentId) {
        HashMap<String, Object> purchaseEventValue = new HashMap<>();
        // price is passed through as a string, and the currency is always labelled USD, so the
        // amount is reported as dollars.
        purchaseEventValue.put("af_revenue", price);
        purchaseEventValue.put("af_content_type", contentType);
        purchaseEventValue.put("af_content_id", contentId);
        purchaseEventValue.put("af_currency", USD);
        // For example, type gift and price 4.99 give recharge_gift_4.99, so each distinct type and
        // price pair becomes its own event name.
        String purchaseEvent = RECHARGE + rechargeType + "_" + price;
        Log.d("成功了嘛", "success=" + purchaseEvent);
        AppsFlyerLib.getInstance().logEvent(SevenWAppGlobals.getContext(), purchaseEvent, purchaseEventValue);
        AppsFlyerLib.getInstance().logEvent(SevenWAppGlobals.getContext(), "af_purchase", purchaseEventValue);


        Bundle firebaseEntryParams = new Bundle();
        // Firebase gets the price under the plain key value, along with the content type and
        // currency; contentId is not added to this Bundle.
        firebaseEntryParams.putString("value", price);
        firebaseEntryParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        firebaseEntryParams.putString(FirebaseAnalytics.Param.CURRENCY, USD);
        if (mFirebaseAnalytics != null) {
            Log.d("成功了嘛", "successfirebase=" + purchaseEvent);
            mFirebaseAnalytics.logEvent(purchaseEvent, firebaseEntryParams);
            // The same Bundle object is sent for both Firebase events.
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, firebaseEntryParams);
        }

    }

}
