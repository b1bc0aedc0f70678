package cn.renrador.pen.model;

/**
 * Stand-in for the smart-pen vendor SDK's record of a pen: b() its name, e() its Bluetooth address.
 */
public class RobotDevice {

    private final String name;
    private final String address;

    public RobotDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String b() {
        return name;
    }

    public String e() {
        return address;
    }
}
