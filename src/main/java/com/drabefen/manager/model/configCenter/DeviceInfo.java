/*
 * Describes the running device from android.os.Build and DeviceUtils; it is sent inside
 * ConfigRequest and read field by field through reflection by DevicePropertyProvider. Five
 * hardware fields are always set to the literal "unknown", which DevicePropertyProvider reports as
 * no value. Because those lookups match field names, renaming a public field changes which
 * property names resolve.
 */
package com.drabefen.manager.model.configCenter;

import android.os.Build;

import com.drabefen.log.Logger2;
import com.drabefen.manager.application.BaseApplication;
import com.drabefen.manager.util.DeviceUtils;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    /**
     * Declared explicitly so serialization uses this id rather than one computed from the class.
     */
    public static final long serialVersionUID = 0L;

    public String deviceId;

    public String brand;

    public String manufacturer;

    public String deviceModel;

    public String deviceName;

    public String os;

    public String osVersion;
    public String cpuModel;
    public String gpuModel;
    public String memoryModel;
    public String soundCardModel;
    public String videoCardModel;
    public String camaraModel;

    public DeviceInfo() {
        // If any call in this block throws, the exception is logged and every field after it stays
        // null.
        try {
            deviceId = DeviceUtils.getDeviceId(BaseApplication.getContext());
            brand = Build.BRAND;
            manufacturer = Build.MANUFACTURER;
            deviceModel = Build.MODEL;
            // deviceName reuses Build.MODEL, so it equals deviceModel whenever the constructor
            // completes.
            deviceName = Build.MODEL;
            os = DeviceUtils.getOsName();
            osVersion = Build.VERSION.RELEASE;
            // cpuModel holds Build.BOARD.
            cpuModel = Build.BOARD;
            gpuModel = "unknown";
            memoryModel = "unknown";
            soundCardModel = "unknown";
            videoCardModel = "unknown";
            camaraModel = "unknown";
        } catch (Exception e) {
            Logger2.logException("DeviceInfo", e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceInfo)) {
            return false;
        }
        DeviceInfo deviceInfo = (DeviceInfo) obj;
        // Requires every field of this instance to be non-null, which holds only when the
        // constructor finished without an exception.
        return deviceId.equals(deviceInfo.deviceId)
                && brand.equals(deviceInfo.brand)
                && manufacturer.equals(deviceInfo.manufacturer)
                && deviceModel.equals(deviceInfo.deviceModel)
                && deviceName.equals(deviceInfo.deviceName)
                && os.equals(deviceInfo.os)
                && osVersion.equals(deviceInfo.osVersion)
                && cpuModel.equals(deviceInfo.cpuModel)
                && gpuModel.equals(deviceInfo.gpuModel)
                && memoryModel.equals(deviceInfo.memoryModel)
                && soundCardModel.equals(deviceInfo.soundCardModel)
                && videoCardModel.equals(deviceInfo.videoCardModel)
                && camaraModel.equals(deviceInfo.camaraModel);
    }

    @Override
    public int hashCode() {
        // A plain sum of all thirteen field hashes, consistent with equals because both use the
        // same fields; it has the same non-null requirement.
        return deviceId.hashCode()
                + brand.hashCode()
                + manufacturer.hashCode()
                + deviceModel.hashCode()
                + deviceName.hashCode()
                + os.hashCode()
                + osVersion.hashCode()
                + cpuModel.hashCode()
                + gpuModel.hashCode()
                + memoryModel.hashCode()
                + soundCardModel.hashCode()
                + videoCardModel.hashCode()
                + camaraModel.hashCode();
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", brand='" + brand + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", os='" + os + '\'' +
                ", cpuModel='" + cpuModel + '\'' +
                ", soundCardModel='" + soundCardModel + '\'' +
                ", videoCardModel='" + videoCardModel + '\'' +
                ", memoryModel='" + memoryModel + '\'' +
                ", camaraModel='" + camaraModel + '\'' +
                ", gpuModel='" + gpuModel + '\'' +
                '}';
    }
}
