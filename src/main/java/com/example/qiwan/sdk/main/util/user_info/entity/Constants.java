/*
 * Request and result code constants, plus two string keys whose names refer to a pay web view.
 */
package com.example.qiwan.sdk.main.util.user_info.entity;

public interface Constants {
    int REQUEST_CODE_5 = 55;
    int REQUEST_CODE_4 = 44;
    int RESULT_CODE_4 = 44;
    int RESULT_CODE_5 = 55;


    String PAY_WEB_VIEW_RESULT = "PayWebViewResult";
    String PAY_WEB_VIEW_BACK = "PAY_WEB_VIEW_BACK";

}
