package cn.sharesdk.tencent.qq;

/**
 * Stand-in for the QQ share platform of the social-share vendor SDK (not to be had here): its name.
 */
public class QQ {

    public static final String NAME = "QQ";
}
