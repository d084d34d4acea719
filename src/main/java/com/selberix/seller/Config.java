package com.selberix.seller;

/**
 * Holds app identifiers and keys for third-party login, sharing and payment. The weibo redirect is
 * built from ApiEndpoint.BASE_URL, so changing that host also changes the redirect sent to weibo.
 */
public class Config {

    //微信appid
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    //微信AppSecret
    public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    //微信scope
    public static final String WECHAT_API_USERINFO = "snsapi_userinfo";

    //微博 appkey
    public static final String WEIBO_APPKEY = "YOUR_WEIBO_APPKEY";

    //微博登录的Scope，default、all、user、friendship statuses photo等
    public static final String WEIBO_SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";

    //微博重定向的地址
    public static final String WEIBO_REDIRECT_URL = ApiEndpoint.BASE_URL + "/wap/i/auth_return/weibo";


    //微信transaction
    public static final String WECHAT_API_TRANSACTION_LOGIN = "NIGOL";//login
    public static final String WECHAT_API_TRANSACTION_COMMODITY = "YTIDOMMOC";//发布商品
    public static final String WECHAT_API_TRANSACTION_STORE = "EROTS";//发布店铺

    //QQ appid
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";


    public static final String ALIPAY_PID = "YOUR_ALIPAY_PID";

    public static final String ALIPAY_PRIVATE_KEY = "YOUR_ALIPAY_PRIVATE_KEY";
}
