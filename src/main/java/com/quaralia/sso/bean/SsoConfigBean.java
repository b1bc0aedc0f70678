/*
 * Fields read by SsoApi and RxSsoApi to build token and user-info requests.
 */
package com.quaralia.sso.bean;

/**
 * 单点登录配置：OAuth REST 地址与客户端凭据
 */
public class SsoConfigBean {
    public String oauthresturl;
    public String oauthclientid;
    public String oauthclientsecret;
    public String oauthscope;
}
