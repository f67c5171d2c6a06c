// Stand-in for the gprinter SDK's PortParameters (the library is not available here): the settings of
// a printer port (type, IP address and port number, Bluetooth address, USB device name).
package com.gprinter.io;

public class PortParameters {

	/** Port type 4 is Bluetooth (PortConfigurationActivity); 0 means not set. */
	private int portType = 0;
	private String ipAddr = "";
	/** 9100 is the usual raw printing port of network printers. */
	private int portNumber = 9100;
	private String bluetoothAddr = "";
	private String usbDeviceName = "";

	public int getPortType() {
		return portType;
	}

	public void setPortType(int portType) {
		this.portType = portType;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public String getBluetoothAddr() {
		return bluetoothAddr;
	}

	public void setBluetoothAddr(String bluetoothAddr) {
		this.bluetoothAddr = bluetoothAddr;
	}

	public String getUsbDeviceName() {
		return usbDeviceName;
	}
}
