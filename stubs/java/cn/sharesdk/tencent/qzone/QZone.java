package cn.sharesdk.tencent.qzone;

/**
 * Stand-in for the QZone share platform of the social-share vendor SDK (not to be had here): its name.
 */
public class QZone {

    public static final String NAME = "QZone";
}
