// Stand-in for the Bluetooth receipt printer device and its gprinter port (the library and the
// device are not available here): it opens on a Bluetooth port with a valid address, reports
// whether it is open, and keeps every byte it is sent so that a run can read the receipt.
package com.gprinter.io;

import android.bluetooth.BluetoothAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class PrinterPort {
	/** Port type of a Bluetooth printer, as PortConfigurationActivity sets it. */
	private static final int BLUETOOTH = 4;

	private PortParameters mParam = null;
	private boolean mOpen = false;
	private boolean mError = false;
	private ByteArrayOutputStream mSent = new ByteArrayOutputStream();

	/** Opens the port; true when a Bluetooth type with a valid address is given and no error is set. */
	public boolean open(PortParameters param) {
		close();
		// Only Bluetooth opens, unlike the SDK, which also opens USB and network ports;
		// checkBluetoothAddress checks the format only, so nothing connects.
		if (mError || param.getPortType() != BLUETOOTH
				|| !BluetoothAdapter.checkBluetoothAddress(param.getBluetoothAddr()))
			return false;
		mParam = param;
		mOpen = true;
		return true;
	}

	public boolean isOpen() {
		return mOpen;
	}

	/** The parameters the port was opened with, or null while closed. */
	public PortParameters getPortParameters() {
		return mParam;
	}

	/** Sends bytes to the printer; throws when the port is closed or an error is set. */
	public void write(byte[] data) throws IOException {
		if (!mOpen)
			throw new IOException("port is not open");
		if (mError)
			throw new IOException("printer does not answer");
		mSent.write(data);
	}

	public void close() {
		mOpen = false;
		mParam = null;
	}

	/** Makes the device fail: while set, open() returns false and write() throws. */
	public void setError(boolean error) {
		mError = error;
	}

	/** Everything sent since creation, decoded as the printer does (GBK). */
	public String getSentText() {
		return new String(mSent.toByteArray(), Charset.forName("GBK"));
	}
}
