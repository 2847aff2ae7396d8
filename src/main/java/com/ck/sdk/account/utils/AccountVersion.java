package com.ck.sdk.account.utils;

/**
 * Sdk版本号
 */
public class AccountVersion {

    /**
     * sdk版本号：公司Sdk统一使用字段标识
     */
    public static String SDK_VERSION = "V1.1.16";
}
