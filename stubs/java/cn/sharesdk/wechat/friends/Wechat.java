package cn.sharesdk.wechat.friends;

/**
 * Stand-in for the Wechat share platform of the social-share vendor SDK (not to be had here): its name.
 */
public class Wechat {

    public static final String NAME = "Wechat";
}
