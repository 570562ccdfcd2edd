/*
 * Bridges the game's channel-agent calls to SevenPlaySDK for login, logout, payment, role
 * reporting and exit, and answers through the inherited trigger methods. Each SDK call is posted
 * with runOnUiThread on the activity from ActivityManager, while the game's JSON is parsed on the
 * calling thread. Login passes only userid, time, sign and msg from the SDK's "info" object to
 * triggerLoginEvent. Payment prices come from dollarMap, which reserveCallback fills from a
 * "dollar_json" message, so that message must arrive before pay is called.
 */
package com.rensarix.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.example.qiwan.sdk.main.entry.SevenPlaySDK;
import com.example.qiwan.sdk.main.login.UserLoginCallback;
import com.example.qiwan.sdk.main.login.UserLoginExit;
import com.example.qiwan.sdk.main.paying.IPayListener;
import com.nirvana.android.ActivityManager;
import com.nirvana.channel.ChannelAgent;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记得及时处理Agent事件，只是调用Agent的Trigger的方法，并在Agent回调对应方法
 */
public class MainAgent extends ChannelAgent {

    private static Boolean is_debug = false;

    /**
     * Writes at info level under the "sdk" tag; only submitExtraData calls it.
     */
    private void logs(String msg) {
        Log.i("sdk", msg);
    }

    /**
     * Maps the integer part of a game price, as a decimal string such as "6", to a dollar amount
     * string; reserveCallback fills it and pay reads it.
     */
    private HashMap<String, String> dollarMap = new HashMap<>();
    /**
     * Holds the amount found by the latest pay call; each call overwrites it, and it is set to
     * null when the price has no entry.
     */
    private String dollar;
    private boolean isLogin = false;
    private JSONObject loginData = null;

    /**
     * 初始化事件
     */
    @Override
    public void initialize() {
        // 通知游戏初始化完成
        triggerInitializedEvent(true);
    }

    /**
     * 登陆事件
     */
    @Override
    public void login(String data) {
        // The stored-user check and the SDK login UI both run on the UI thread, and the game gets
        // the result only through triggerLoginEvent.
        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /**
                 * 判断用户 是否 登录
                 */
                String loginInfo = SevenPlaySDK.userEvent().loginUserInfoStr();
                // Logs only whether login info exists, printing "***" instead of its content so
                // user data stays out of the log.
                Log.i("===loginuser", TextUtils.isEmpty(loginInfo) ? "" : "***");
                // A non-empty stored record means a session already exists, so it is forwarded
                // without showing the SDK login.
                if (loginInfo != null && !TextUtils.isEmpty(loginInfo)) {
                    try {
                        JSONObject object = new JSONObject();
                        // Expects a top-level "info" object; a missing object or field throws
                        // JSONException, which is caught below, and then no login event is sent.
                        JSONObject jsonobject = new JSONObject(loginInfo).getJSONObject("info");

                        // Only these four fields are copied, giving the game an object shaped like
                        // {"userid":…,"time":…,"sign":…,"msg":…} in both login branches.
                        object.put("userid", jsonobject.get("userid"));
                        object.put("time", jsonobject.get("time"));
                        object.put("sign", jsonobject.get("sign"));
                        object.put("msg", jsonobject.get("msg"));
                        /**
                         * 游戏登陆后通知游戏
                         */
                        triggerLoginEvent(object.toString());
                    } catch (Exception e) {
                        // The failure is only printed; this path sends the game neither a login
                        // event nor a failure event.
                        e.printStackTrace();
                    }
                } else {
                    //用户 没有 登录
                    SevenPlaySDK.userEvent().onLogin(ActivityManager.getActivity(), new UserLoginCallback() {
                        /**
                         * 登录成功，得到用户信息
                         * @param info
                         */
                        @Override
                        public void onLoginSuccess(String info) {
                            try {
                                Log.i("===login", TextUtils.isEmpty(info) ? "" : "***");
                                JSONObject object = new JSONObject();
                                // Same extraction as the stored-user branch, applied to the string
                                // the SDK returns after a fresh login.
                                JSONObject jsonobject = new JSONObject(info).getJSONObject("info");
                                object.put("userid", jsonobject.get("userid"));
                                object.put("time", jsonobject.get("time"));
                                object.put("sign", jsonobject.get("sign"));
                                object.put("msg", jsonobject.get("msg"));
                                /**
                                 * 游戏登陆后通知游戏
                                 */
                                triggerLoginEvent(object.toString());
                            } catch (Exception e) {
                                // A malformed login response leaves the game without a login
                                // event.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 登出事件
     */
    @Override
    public void logout(String data) {
        //用户注销
        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //用户注销
                SevenPlaySDK.userEvent().onExitLogin(ActivityManager.getActivity());
                // Notifies the game right after onExitLogin returns; a logout started inside the
                // SDK reaches the game through the listener registered in onCreate.
                triggerLogoutEvent();
            }
        });
    }


    /***
     * @param userInfo   角色与商品信息 JSON
     * @param orderId    订单编号
     * @param productId  商品ID
     * @param price      金额，用于查找对应的美元价格
     */
    @Override
    public void pay(String userInfo, String orderId, String productId, double price) {
        try {
            Log.i("productID", "productID====================="+productId);
            // Each getString and getInt below throws JSONException when its key is missing, so
            // every one of these keys must be present or the outer catch skips the payment.
            JSONObject jsonObject = new JSONObject(userInfo);
            final String ProductDesc = jsonObject.getString("ProductDesc");
            final String ZoneID = jsonObject.getString("ZoneID");
            final String RoleLevel = jsonObject.getString("RoleLevel");
            final String RoleName = jsonObject.getString("RoleName");
            String ZoneName = jsonObject.getString("ZoneName");
            String ProductName = jsonObject.getString("ProductName");
            String GuildName = jsonObject.getString("GuildName");
            String RoleID = jsonObject.getString("RoleID");
            int CreateTime = jsonObject.getInt("CreateTime");
            String VIP = jsonObject.getString("VIP");
            String UserID = jsonObject.getString("UserID");
            int Ratio = jsonObject.getInt("Ratio");
            int Diamond = jsonObject.getInt("Diamond");

            // The cast truncates toward zero, so both 6.0 and 6.99 look up the key "6".
            int price_int = (int) price;
            Log.i("=========pay", price_int+"");
            if (dollarMap != null) {
                // If the key is absent, dollar becomes null; new BigDecimal(null) then throws, and
                // the catch below ends the call with no payment started.
                dollar = dollarMap.get(String.valueOf(price_int));
            }
            BigDecimal priceBig = new BigDecimal(dollar);
            //四舍五入，保留2位小数
            BigDecimal round = priceBig.setScale(2, BigDecimal.ROUND_HALF_UP);
            // Rounds half up to two places, so "0.995" becomes 1.00 and "6" becomes 6.00.
            double roundedPrice = round.doubleValue();
            //格式化为2位小数的字符串
            String money = String.format(Locale.CHINA, "%.2f", roundedPrice);

            // Locale.CHINA formats with a dot separator, and the dot is removed to build the id,
            // so "0.99" gives "com.365_gp.099" and "6.00" gives "com.365_gp.600".
            String payId = "com.365_gp." + money.replace( ".","");
            Log.i("=======",payId+"======"+price);
            // Only the SDK call is posted to the UI thread; any parsing or pricing error has
            // already been caught before anything is scheduled.
            ActivityManager.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //支付，物品ID 就是 productId
                    SevenPlaySDK.onPaying()
                            .onPlayingParam(new IPayListener() {
                                // Both listener bodies are empty, so this class reports no payment
                                // outcome back to the game.
                                @Override
                                public void success() {
                                }

                                @Override
                                public void error() {
                                }
                            })
                            .payId(payId)
                            .info(ProductDesc)
                            .money(money)
                            .level(RoleLevel)  //app内角色等级
                            .roleName(RoleName)   //app内角色名称
                            .roleId(RoleID)   //app内角色id
                            .order(orderId)   //订单编号
                            .server(ZoneID)   //角色所在游戏区服
                            .startPaying(ActivityManager.getActivity());   //支付调起
                }
            });
        } catch (Exception e) {
            // Covers only parsing and price conversion; exceptions thrown later inside the posted
            // Runnable are outside this try.
            e.printStackTrace();
        }
    }

    /**
     * Exit needs no SDK call here, so the game is told at once.
     */
    @Override
    public void onExit() {
        //触发退出游戏事件
        triggerExitEvent();

    }


    /**
     * The three report methods send their type to the SDK as a string: "1" for role creation, "2"
     * for role login, "3" for level up.
     */
    @Override

    public void reportCreateRole(String userInfo) {
        //创角上报
        submitExtraData("1", userInfo);
    }

    @Override
    public void reportLoginRole(String userInfo) {
        //角色登录游戏
        submitExtraData("2", userInfo);
    }

    @Override
    public void reportLevelUp(String userInfo) {
        //角色升级
        submitExtraData("3", userInfo);
    }

    @Override
    public void reserveCallback(String data) {
        // Lets the superclass handle the message before it is parsed here.
        super.reserveCallback(data);
        // Logs the raw message, including any dollar table it carries.
        Log.i("========", data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            // getString throws when "y_type" is absent; messages of any other type are ignored.
            String y_type = jsonObject.getString("y_type");
            if (y_type.equals("dollar_json")) {
                String jsons = jsonObject.getString("data");
                // The table arrives as a JSON string inside "data", so it is parsed a second time,
                // for example {"6":"0.99"}.
                JSONObject jso = new JSONObject(jsons);
                Iterator<String> it = jso.keys();
                while (it.hasNext()) {
                    String key = it.next();         //获得key
                    String value = jso.getString(key);  //获得value
                    // Entries are added or overwritten but never cleared, so a later table merges
                    // into an earlier one; each key must match a truncated price from pay.
                    dollarMap.put(key, value);      //存入map中
                }
            }
        } catch (JSONException e) {
            // On a malformed message, dollarMap keeps any entries already put before the error.
            e.printStackTrace();
        }
    }

    /**
     * 上报角色，可根据 type 判断游戏调用了哪个上报接口
     *
     * @param type     上报类型：1 创角，2 登录，3 升级
     * @param userInfo 角色信息
     */
    private void submitExtraData(final String type, final String userInfo) {
        // As in pay, every listed key, roleCapability included, must exist or the report is
        // skipped; only level, role id, name, zone id, zone name and type reach the SDK.
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            String RoleID = jsonObject.getString("RoleID");
            final String RoleLevel = jsonObject.getString("RoleLevel");
            String RoleName = jsonObject.getString("RoleName");
            final String ZoneID = jsonObject.getString("ZoneID");
            String ZoneName = jsonObject.getString("ZoneName");
            String VIP = jsonObject.getString("VIP");
            int CreateTime = jsonObject.getInt("CreateTime");
            String GuildName = jsonObject.getString("GuildName");
            String UserID = jsonObject.getString("UserID");
            int Diamond = jsonObject.getInt("Diamond");
            String roleCapability = jsonObject.getString("roleCapability");  //角色战力

            // The builder chain runs on the UI thread after this method has returned.
            ActivityManager.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SevenPlaySDK.onGameRole().onUpLoadRole()
                            .setLevel(RoleLevel)    //角色等级，app内等级
                            .setGid(RoleID)        //角色ID
                            .setName(RoleName)     //角色名称
                            .setServer(ZoneID)     //角色所在游戏区服
                            .setArea(ZoneName)     //角色所在游戏区名称
                            .setState(type)             //上报类型
                            .submitting(ActivityManager.getActivity());     //角色信息上传
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not parsing failed and logs the full userInfo, so this line does not
        // show whether the report was sent.
        logs("type : " + type + " userInfo : " + userInfo);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers the SDK logout listener so that logouts started on the SDK side also reach the
        // game.
        super.onCreate(savedInstanceState);
        /**
         * 注册登录退出监听
         */
        SevenPlaySDK.userEvent().setUserLoginExit(new UserLoginExit() {
            // The SDK calls this when a logout completes on its side.
            @Override
            public void onLoginExit() {
                //注销成功
                triggerLogoutEvent();    //通知游戏登出
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // This and the lifecycle and input callbacks below only forward to ChannelAgent.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns the superclass's answer on whether the key event was handled.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onRestart() {
        super.onRestart();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
