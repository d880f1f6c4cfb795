/*
 * Stand-in for the PL2303 USB-serial driver library, which no registry serves; the thermometer
 * itself is a device and is not rebuilt. The serial line is the file whose path is the attached
 * UsbDevice's name (a device path on Android): reads return the bytes that were appended to it
 * since the last read, and writes are appended to it.
 */
package tw.com.prolific.driver.pl2303;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.io.RandomAccessFile;

public class PL2303Driver {

    /** Line rates. */
    public enum BaudRate {
        B9600
    }

    private static final int PROLIFIC_VENDOR_ID = 0x067B;

    private final UsbManager usbManager;
    private UsbDevice device;
    private RandomAccessFile line;
    private long readPosition;

    /**
     * The permission action is the one the app asks USB permission with; the stand-in only uses
     * devices the app already holds permission for.
     */
    public PL2303Driver(UsbManager usbManager, Context context, String permissionAction) {
        this.usbManager = usbManager;
    }

    /** Finds an attached device that the app holds permission for. */
    public boolean enumerate() {
        for (UsbDevice candidate : usbManager.getDeviceList().values()) {
            if (usbManager.hasPermission(candidate)) {
                device = candidate;
                return true;
            }
        }
        return false;
    }

    /** A device was found and not ended. */
    public boolean isConnected() {
        return device != null;
    }

    /** Opens the serial line; false when it can't be opened. */
    public boolean InitByBaudRate(BaudRate rate, int timeoutMs) {
        if (device == null || !PL2303Device_IsHasPermission()) {
            return false;
        }
        try {
            line = new RandomAccessFile(device.getDeviceName(), "rw");
            readPosition = 0;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The app holds USB permission for the device. */
    public boolean PL2303Device_IsHasPermission() {
        return device != null && usbManager.hasPermission(device);
    }

    /** The chip is a Prolific one. */
    public boolean PL2303Device_IsSupportChip() {
        return device != null && device.getVendorId() == PROLIFIC_VENDOR_ID;
    }

    /** Copies the bytes that arrived since the last read; their count, or -1 on failure. */
    public synchronized int read(byte[] buffer) {
        if (line == null) {
            return -1;
        }
        try {
            line.seek(readPosition);
            int count = Math.max(line.read(buffer), 0);
            readPosition += count;
            return count;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Writes length bytes of data; the count written, or -1 on failure. */
    public synchronized int write(byte[] data, int length) {
        if (line == null) {
            return -1;
        }
        try {
            line.seek(line.length());
            line.write(data, 0, length);
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Closes the line and forgets the device. */
    public synchronized void end() {
        try {
            if (line != null) {
                line.close();
            }
        } catch (IOException e) {
            // already closed
        }
        line = null;
        device = null;
    }
}
