/*
 * Plain data holder for one discovered device. Its fields are public and set directly, and
 * setMacAddress stores the MAC as the device ID.
 */
package discovery;

/**
 * A device found on the network: its ID (the MAC address), its IP address, its model name and the
 * mode it was found in.
 */
public class DeviceInfo {
	public String deviceId;
	public String deviceAddress;
	public String modelName;
	public int mode;

	public DeviceInfo() {
	}

	public void setMacAddress(String macAddress) {
		this.deviceId = macAddress;
	}
}
