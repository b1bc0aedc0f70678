package cn.sharesdk.sina.weibo;

/**
 * Stand-in for the SinaWeibo share platform of the social-share vendor SDK (not to be had here): its name.
 */
public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
