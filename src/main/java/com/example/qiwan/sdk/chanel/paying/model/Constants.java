/*
 * Shared extra keys and a result code for the payment screens.
 */
package com.example.qiwan.sdk.chanel.paying.model;

public interface Constants {

    String PAY_WEB_VIEW_RESULT = "PayWebViewResult";
    String PAY_WEB_VIEW_BACK = "PAY_WEB_VIEW_BACK";


    int RESULT_CODE_5 = 55;

}
