/*
 * Runs the payment flow as one shared instance. getPayListChanel fetches payment channels for an
 * amount, and toPay stores the PlayingParam, then either opens a custom conversion page or posts
 * the order to /pay. In the /pay case it routes the returned JSON by its mode to a native payment
 * activity, a PayWebViewActivity or an external browser. In-app screens launch through one
 * ActivityResultLauncher, registered lazily by onPayResulting, whose callback reports to the
 * listener given to setPlayResultListener. onDestroy clears mParam and payingToOrder and
 * unregisters the launcher.
 */
package com.example.qiwan.sdk.chanel.paying;

import static com.example.qiwan.sdk.chanel.paying.model.Constants.PAY_WEB_VIEW_BACK;
import static com.example.qiwan.sdk.chanel.paying.model.Constants.PAY_WEB_VIEW_RESULT;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.GsonUtils;
import com.example.qiwan.sdk.R;
import com.example.qiwan.sdk.base.bean.play_param.PlayingParam;
import com.example.qiwan.sdk.base.config.Configurator;
import com.example.qiwan.sdk.base.global.SevenWAppGlobals;
import com.example.qiwan.sdk.base.net_work.RestClient;
import com.example.qiwan.sdk.base.net_work.bean.DataConvert;
import com.example.qiwan.sdk.base.net_work.callback.IError;
import com.example.qiwan.sdk.base.net_work.callback.IFailure;
import com.example.qiwan.sdk.base.net_work.callback.ISuccess;
import com.example.qiwan.sdk.base.paying.OnPlayResultListener;
import com.example.qiwan.sdk.base.paying.PayHelperIdeal;
import com.example.qiwan.sdk.base.uitl.ToastView;
import com.example.qiwan.sdk.chanel.common_util.AnalyticsEventUtil;
import com.example.qiwan.sdk.chanel.extra.ByAndroidPayingActivity;
import com.example.qiwan.sdk.chanel.paying.model.PayBeanList;
import com.example.qiwan.sdk.chanel.paying.ui.PayWebViewActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHelper implements PayHelperIdeal<PayBeanList> {

    private static final String PAYING_CONTACT_RESULT_CODE = "PayIngContactResultCode";
    private final String PAYING_CONTACT_INTENT = "PayIngContactIntent";
    private static final String TAG = "PayingViewHolderPayHelper";

    /**
     * Passes the caller-built intent through unchanged and, on return, always yields a non-null
     * intent carrying the result code, so the registered callback can read extras without a null
     * check.
     */
    static class PayIngContact extends ActivityResultContract<Intent, Intent> {

        @Override
        public Intent createIntent(Context context, Intent input) {

            return input;
        }

        @Override
        public Intent parseResult(int resultCode, Intent intent) {
            // An activity that finishes without setting data gives null here; a fresh intent is
            // used instead, so its boolean extras fall back to false and the callback reports a
            // failed payment.
            if (intent == null) {
                Intent result = new Intent();
                result.putExtra(PAYING_CONTACT_RESULT_CODE, resultCode);
                return result;
            }
            intent.putExtra(PAYING_CONTACT_RESULT_CODE, resultCode);
            return intent;
        }

    }

    private ActivityResultLauncher<Intent> mPayResult = null;
    private OnPlayResultListener mPlayResultListener = null;
    private PayHelper() {
    }
    @Override
    public void init(Activity activity) {

    }

    @Override
    public void onDestroy() {
        mParam = null;
        payingToOrder = null;
        // Dropping the launcher means the next payment registers a new callback bound to that
        // payment's context.
        if (mPayResult != null) {
            mPayResult.unregister();
            mPayResult = null;
        }
    }

    @Override
    public void setPlayResultListener(OnPlayResultListener playResultListener) {
        this.mPlayResultListener = playResultListener;
    }

    @Override
    public OnPlayResultListener getPlayResultListener() {
        return mPlayResultListener;
    }

    @Override
    public void getPayListChanel(PlayingParam param, ISuccess<PayBeanList> success, IError error) {
        // A null param returns without calling success or error, so the caller gets no callback at
        // all.
        if (param == null) {
            return;
        }
        RestClient.builder(new DataConvert<>(PayBeanList.class, false))
                .url("/payments")
                .params("money", param.getMoney())
                .success(success)
                .error(error)
                .failure(() -> {
                    // Transport failures go through the same error callback, with code 100 and the
                    // localized network-exception message.
                    if (null != error) {
                        error.onError(100, SevenWAppGlobals.getContext().getString(R.string.str_network_connection_exception));
                    }

                })
                .build().post();
    }

    private PlayingParam mParam = null;
    @Override
    public void toPay(Context context, PlayingParam param) {
        if (param == null) {
            return;
        }
        // Kept for the later steps, which read pay type, id, money and request params from it
        // after the network reply arrives.
        mParam = param;



        // "custom" opens the conversion page directly; every type other than "gopay" and "custom"
        // places an order through /pay.
        if ("gopay".equals(param.getPayType())) {

        } else if ("custom".equals(param.getPayType())) {
            onCustomPay(context);
        } else {
            onPay(context);
        }
    }

    private JSONObject payingToOrder = null;

    private void onPay(Context context) {

        // Success hands the raw body to onParsePay; server errors and transport failures both
        // close the progress dialog and show a toast instead of calling onResult.
        RestClient.builder(new DataConvert<>())
                .url("/pay")
                .params(mParam.toMap())
                .successJsonRaw(response -> {
                    if (response != null) {
                        try {
                            payingToOrder = new JSONObject(response);
                            onParsePay(context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unparseable JSON is reported as a failed payment with the
                            // data-exception message.
                            OnPlayResultListener
                                    playResultListener = getPlayResultListener();
                            if (null != playResultListener) {
                                playResultListener.onResult(false, context.getString(R.string.data_exception));
                            }
                        }

                    }
                }).error((code, msg) -> {
                    OnPlayResultListener
                            playResultListener = getPlayResultListener();
                    if (null != playResultListener) {
                        playResultListener.onShowDialog(false);
                    }
                    ToastView.toastInfo(context, msg);
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        OnPlayResultListener
                                playResultListener = getPlayResultListener();
                        if (null != playResultListener) {
                            playResultListener.onShowDialog(false);
                        }
                        ToastView.toastInfo(context, context.getString(R.string.str_network_connection_exception));
                    }
                })
                .build().post();
    }

    private void onParsePay(Context context) {
        if (payingToOrder == null) {
            return;
        }

        // For "yxpay" the /pay reply itself counts as success: the order goes to analytics and the
        // listener gets onResult(true) without any payment screen opening.
        if ("yxpay".equals(mParam.getPayType())) {
            AnalyticsEventUtil.getInstance().appsFlyerAnalyticsOrder(mParam.getPayId(), mParam.getMoney(),
                    mParam.getPayType(), mParam.getUId());
            OnPlayResultListener
                    playResultListener = getPlayResultListener();
            if (null != playResultListener) {
                playResultListener.onResult(true, SevenWAppGlobals.getContext().getString(R.string.str_pay_success_hint));
            }
            return;
        }



        // Missing keys become empty strings; a mode matching none of the branches below does
        // nothing.
        String mode = payingToOrder.optString("mode", "");
        String url = payingToOrder.optString("url", "");
        String referer = payingToOrder.optString("referer", "");
        if (isAndroidPayMode(mode)) {
            entryAndroidPay(context, payingToOrder.toString());
        } else if ("webview".equals(mode)) {
            // Must run before launch, because it creates mPayResult on first use.
            onPayResulting(context);

            Intent intent = PayWebViewActivity.createIntent(context, referer, mParam.getPayType(), url, false);
            mPayResult.launch(intent);
        } else if ("browser".equals(mode)) {

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // resolveActivity returns null when no installed app can handle the URL; the user then
            // gets a retry hint instead of an ActivityNotFoundException.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                ToastView.toastInfo(SevenWAppGlobals.getContext(), SevenWAppGlobals.getContext().getString(R.string.str_url_error_and_retry_hint));
            }
        }

    }

    /**
     * Sends the pay type and the full order JSON as one Gson-serialized object with keys payType
     * and dataJson; the result comes back through the shared launcher.
     */
    private void entryAndroidPay(Context context, String json) {
        onPayResulting(context);

        Map<String, String> params = new HashMap<>();
        params.put("payType", mParam.getPayType());
        params.put("dataJson", json);
        Intent data = ByAndroidPayingActivity.createIntent(context, GsonUtils.toJson(params));
        mPayResult.launch(data);
    }


    /**
     * Exact, case-sensitive match: "alipay" is true, while "Alipay" or the empty mode from a
     * missing key is false.
     */
    private boolean isAndroidPayMode(String mode) {
        String[] androidPayModes = new String[]{
                "zfypay",
                "alipay",
                "miniprogram"
                ,"pribetra"
        };
        boolean has = false;
        for (String s : androidPayModes) {
            if (s.equals(mode)) {
                has = true;
                break;
            }
        }
        return has;
    }

    private void onCustomPay(Context context) {
        onPayResulting(context);
        if (mPayResult == null) {
            return;
        }

        // The page URL is the configured base for "/conversion?" followed by the param string with
        // square brackets removed; post is never called on this builder, which only collects the
        // params.
        String baseUrl = Configurator.getInstance().urlWrapper("/conversion?");

        String result = RestClient.builder(new DataConvert<String>())
                .url("/conversion.html")
                .params(mParam.toMap())
                .build().params().toString().replace("[", "")
                .replace("]", "");
        String url = baseUrl + result;

        Intent intent = PayWebViewActivity.createIntent(context, "", "custom", url, false);
        mPayResult.launch(intent);
    }

    private void onPayResulting(Context context) {
        // Requires an AppCompatActivity context; any other context makes this cast throw
        // ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) context;
        if (mPayResult == null) {
            // Registers under the fixed key TAG only while no launcher exists; the callback keeps
            // the context from that call, and later launches reuse it until onDestroy.
            mPayResult = activity.getActivityResultRegistry().register(TAG, new PayIngContact(), intent -> {
                boolean payWebViewResult = intent.getBooleanExtra(PAY_WEB_VIEW_RESULT, false);
                boolean payWebViewBack = intent.getBooleanExtra(PAY_WEB_VIEW_BACK, false);
                OnPlayResultListener
                        playResultListener = getPlayResultListener();
                // A back flag reports onVanish with no result and takes precedence over
                // PAY_WEB_VIEW_RESULT.
                if (payWebViewBack) {

                    if (null != playResultListener) {
                        playResultListener.onVanish();
                    }

                    return;
                }

                // Both extras default to false, so an intent without them, such as the empty one
                // from parseResult, yields onResult(false) with the fail hint.
                String payResultHint = payWebViewResult ? context.getString(R.string.str_pay_success_hint) :
                        context.getString(R.string.str_pay_fail_hint);

                if (null != playResultListener) {
                    playResultListener.onResult(payWebViewResult, payResultHint);
                }
            });

        }
    }

    @Override
    public void onPayIngVersion(int payingVersion) {

    }

    @Override
    public void queryHistoryOrder(Activity activity, boolean isLoginActivity) {
    }

    @Override
    public boolean isImmediacyToPay() {
        return false;
    }

    /**
     * The holder class is initialized only on the first getInstance call, which creates the single
     * PayHelper.
     */
    private static final class SingleInstance {
        private static final PayHelper INSTANCE = new PayHelper();
    }

    public static PayHelper getInstance() {
        return SingleInstance.INSTANCE;
    }

}
