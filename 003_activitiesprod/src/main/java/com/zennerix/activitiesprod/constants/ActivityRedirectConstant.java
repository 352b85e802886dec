/*
 * Shared codes that tag activity link requests and activity script requests, each as a ua string
 * and a model-type number.
 */
package com.zennerix.activitiesprod.constants;

public class ActivityRedirectConstant {


    public static final String ACTIVITY_UA = "3";//活动链接标识ua为3
    public static final String ACTIVITY_JS_UA = "1";//活动js标识ua为1
    public static final int ACTIVITY_MODEL_TYPE = 9;//活动链接跳转标识为9
    public static final int ACTIVITY_JS_MODEL_TYPE = 2;//活动js请求标识为2
    public static final int APP_OS = 1;//此处appos只用于activity的统计，统一为1
}
