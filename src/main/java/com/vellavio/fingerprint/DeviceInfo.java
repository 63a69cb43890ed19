package com.vellavio.fingerprint;

/** Device info class.
 *  Describes device attributes plus testInfo.
 */
public class DeviceInfo {
    /** Test info */
    public byte testInfo;

    /** Product id */
    public int productId;

    /** Capabilities */
    public int capabilities;

    /** Flex ID */
    public int flexId;

    /** 6 bytes binary serial number */
    public byte[] serialNumber = new byte[6];

    /** Silicon version */
    public int siliconVersion;

    /** FW version string */
    public String fwVersion;

    /** FW extended version string */
    public String fwExtVersion;

    /** Sensor device id */
    public int sensorDeviceId;
}
