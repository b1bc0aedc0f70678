/*
 * Converts Bluetooth broadcasts into type 0 PeripheralEvent values. A device link being made or
 * dropped gives a connected or disconnected event, keyed by the device address and titled with a
 * readable device kind and the device name. The adapter being off or turning off gives an event
 * with empty key and title, which PeripheralReceiver uses to clear all Bluetooth entries.
 * describeDevice maps the device class to that readable kind and is public and static.
 */
package com.quaralia.app.receiver.event.handler;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quaralia.app.receiver.event.PeripheralEvent;
import com.quaralia.core.util.common.Logger2;

public class BluetoothHandler implements EventHandler {

    @Nullable
    @Override
    public PeripheralEvent handle(@NonNull Context context, @NonNull Intent intent) {
        String action = intent.getAction();

        if (action != null)
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    // 0 is the fallback when EXTRA_STATE is missing. It equals none of the adapter
                    // state constants, so such a broadcast ends in null.
                    int state=intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state){
                        case BluetoothAdapter.STATE_OFF:
                            Logger2.e("蓝牙已经关闭");
                            // Both off states build the same event, so the second one finds no
                            // type 0 entries left and changes nothing.
                            return new PeripheralEvent(0, "", "", false);
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Logger2.e("蓝牙正在关闭");
                            return new PeripheralEvent(0, "", "", false);
                        case BluetoothAdapter.STATE_ON:
                            Logger2.e("蓝牙已经打开");
                            // Turning on is only logged, because devices are reported one by one
                            // when their links connect.
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Logger2.e("蓝牙正在打开");
                            break;
                        default:
                            break;
                    }
                    // Leaves the outer switch too and reaches the final return null.
                    break;
                }
                case BluetoothDevice.ACTION_ACL_CONNECTED: {
                    // The key is the hardware address. The later disconnect builds an equal event
                    // only if describeDevice and getName give the same text, since the title is
                    // part of equality.
                    BluetoothDevice d=intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    String dname=describeDevice(d);
                    String key=d.getAddress();
                    // getName can be null when the name is not known; string concatenation then
                    // puts the word null into the title.
                    String tip=d.getName();
                    Logger2.e("蓝牙设备已连接"+dname);
                    // Example: a hands-free device named Buds gives the title 蓝牙设备：蓝牙耳机(Buds).
                    return new PeripheralEvent(0, key, "蓝牙设备：" + dname + "(" + tip + ")", true);
                }
                case BluetoothDevice.ACTION_ACL_DISCONNECTED: {
                    BluetoothDevice d=intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    String dname=describeDevice(d);
                    String key=d.getAddress();
                    String tip=d.getName();
                    Logger2.e("蓝牙设备已连接"+dname);
                    // Built exactly as on connect but with connected false, so it equals the
                    // stored event and dispatch removes it.
                    return new PeripheralEvent(0, key, "蓝牙设备：" + dname + "(" + tip + ")",
                            false);
                }
            }
        // Other actions yield null, so PeripheralReceiver offers the intent to the next handler.
        return null;
    }

    /**
     * Returns a label for the device's class, or the unknown-device default when d is null or the
     * class is not in the table.
     */
    public static String describeDevice(BluetoothDevice d)
    {
        // Default label, kept when d is null or no case matches.
        String robo="未知蓝牙设备";
        if(d != null)
        {
            // 能识别的设备表并不全面，没有识别出来的都显示未知
            switch (d.getBluetoothClass().getDeviceClass()) {
                // computer device
                case BluetoothClass.Device.COMPUTER_UNCATEGORIZED:
                    // Computer classes. Each case only assigns a label and breaks, so nothing
                    // falls through to the next case.
                    robo = "未知的电脑设备";
                    break;
                case BluetoothClass.Device.COMPUTER_DESKTOP:
                    robo = "电脑桌面";
                    break;
                case BluetoothClass.Device.COMPUTER_SERVER:
                    robo = "电脑服务";
                    break;
                case BluetoothClass.Device.COMPUTER_LAPTOP:
                    robo = "便携式电脑";
                    break;
                case BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA:
                    robo = "手提电脑或Pad";
                    break;
                case BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA:
                    robo = "微型电脑";
                    break;
                case BluetoothClass.Device.COMPUTER_WEARABLE:
                    robo = "可穿戴的电脑";
                    break;
                // phone
                case BluetoothClass.Device.PHONE_UNCATEGORIZED:
                    // Phone classes. getDeviceClass returns major and minor bits together, so
                    // these constants cannot collide with those of other groups.
                    robo = "未知手机";
                    break;
                case BluetoothClass.Device.PHONE_CELLULAR:
                    robo = "手机";
                    break;
                case BluetoothClass.Device.PHONE_CORDLESS:
                    robo = "无线设备";
                    break;
                case BluetoothClass.Device.PHONE_SMART:
                    robo = "智能手机";
                    break;
                case BluetoothClass.Device.PHONE_MODEM_OR_GATEWAY:
                    robo = "手机调节器";
                    break;
                case BluetoothClass.Device.PHONE_ISDN:
                    robo = "手机服务数据网";
                    break;
                // audio and video
                case BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED:
                    // Audio and video classes; VCR and camcorder get the same label.
                    robo = "未知的";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
                    robo = "可穿戴耳机";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
                    robo = "蓝牙耳机";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE:
                    robo = "麦克风";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER:
                    robo = "扬声器";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
                    robo = "头戴式受话器";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO:
                    robo = "便携式音频设备";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
                    robo = "车载设备";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX:
                    robo = "BOX";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO:
                    robo = "高保真音频设备";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_VCR:
                    robo = "录像机";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA:
                    robo = "照相机录像机";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER:
                    robo = "录像机";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR:
                    robo = "可穿戴设备";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER:
                    robo = "显示器和扬声器";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING:
                    robo = "conferencing";
                    break;
                case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY:
                    robo = "游戏";
                    break;
                // WEARABLE
                case BluetoothClass.Device.WEARABLE_UNCATEGORIZED:
                    // Wearable classes, from an unspecified wearable up to glasses.
                    robo = "未知的可穿戴设备";
                    break;
                case BluetoothClass.Device.WEARABLE_WRIST_WATCH:
                    robo = "手腕监听设备";
                    break;
                case BluetoothClass.Device.WEARABLE_PAGER:
                    robo = "客串点寻呼机";
                    break;
                case BluetoothClass.Device.WEARABLE_JACKET:
                    robo = "可穿戴上衣";
                    break;
                case BluetoothClass.Device.WEARABLE_HELMET:
                    robo = "可穿戴头盔";
                    break;
                case BluetoothClass.Device.WEARABLE_GLASSES:
                    robo = "可穿戴眼睛";
                    break;
                // TOY
                case BluetoothClass.Device.TOY_UNCATEGORIZED:
                    // Toy classes; TOY_GAME has the same label as the audio-video gaming toy.
                    robo = "玩具未知设备";
                    break;
                case BluetoothClass.Device.TOY_ROBOT:
                    robo = "玩具遥控器";
                    break;
                case BluetoothClass.Device.TOY_VEHICLE:
                    robo = "vehicle";
                    break;
                case BluetoothClass.Device.TOY_DOLL_ACTION_FIGURE:
                    robo = "玩具doll_action_figure";
                    break;
                case BluetoothClass.Device.TOY_CONTROLLER:
                    robo = "可穿戴设备";
                    break;
                case BluetoothClass.Device.TOY_GAME:
                    robo = "游戏";
                    break;
                // HEALTH
                case BluetoothClass.Device.HEALTH_UNCATEGORIZED:
                    // Health classes for measuring and display devices.
                    robo = "未知健康状态设备";
                    break;
                case BluetoothClass.Device.HEALTH_BLOOD_PRESSURE:
                    robo = "健康状态-血压";
                    break;
                case BluetoothClass.Device.HEALTH_THERMOMETER:
                    robo = "健康状态体温计";
                    break;
                case BluetoothClass.Device.HEALTH_WEIGHING:
                    robo = "健康状态体重";
                    break;
                case BluetoothClass.Device.HEALTH_GLUCOSE:
                    robo = "健康状态葡萄糖";
                    break;
                case BluetoothClass.Device.HEALTH_PULSE_OXIMETER:
                    robo = "健康状态脉搏血氧计";
                    break;
                case BluetoothClass.Device.HEALTH_PULSE_RATE:
                    robo = "健康状态脉搏速来";
                    break;
                case BluetoothClass.Device.HEALTH_DATA_DISPLAY:
                    robo = "健康状态数据";
                    break;

                // Classes not listed, such as imaging or networking devices, keep the unknown
                // default.
                default:
                    break;
            }
        }

        return robo ;
    }

}
