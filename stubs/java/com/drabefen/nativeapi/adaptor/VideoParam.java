package com.drabefen.nativeapi.adaptor;

/**
 * Stand-in for the native core's video encoder settings: size, rate, colour format (9 NV21,
 * 2 YV12, 6 RGB565) and rotation of the frames sent.
 */
public class VideoParam {
    public int frameRate = 15;
    public int bitrate = 360000;
    public int encoderID = 3;
    public int width = 640;
    public int heigth = 480;
    public int rotationAngle;
    public int videoCsp = 9;
    public int keyFrameInterval = 30;
    public boolean autoAdjust;
    public boolean denoise;
    public boolean showSysTime;
    public boolean vslip;
    public int encoderMode;
}
