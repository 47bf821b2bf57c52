/*
 * Two base URL constants. Each ends with a slash, as Retrofit requires of base URLs.
 */
package com.mirebex.yqcaibaodian.app;

public class ApiConstant {


    /*服务器地址*/
    public static final String BASE_SERVER_URL = "http://m.zhcw.com/";

    public static final String BASE_URL_JDJ = "http://goldcard.golditfin.cn/";
}
