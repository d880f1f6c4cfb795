/*
 * Reads a USB thermometer through a PL2303 serial driver and reports readings, attach and detach
 * changes, and errors to a single ThermometerListener. start() creates and enumerates the driver,
 * starts a polling thread that waits five seconds and then calls readFromSerial once per second,
 * and starts a second thread that opens the port at 9600 baud after two seconds. readFromSerial
 * builds six-byte frames that follow two 0xFA header bytes and passes each completed frame to
 * parseFrame. parseFrame decodes the sensor id and a BCD temperature from the frame. stop()
 * notifies the listener, ends polling, and releases the driver, so a later start() begins from
 * scratch.
 */
package com.lorravan.smartthermometer.base;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import tw.com.prolific.driver.pl2303.PL2303Driver;

import com.lorravan.smartthermometer.R;
import com.lorravan.smartthermometer.database.TemperatureRecord;

public class Pl2303Device {

    /**
     * The read loop continues only while running is false, so setting running to true is what ends
     * it; the constructor sets it true and run clears it after the start delay.
     */
    public class PollingThread extends HandlerThread {
        private volatile boolean running;

        public PollingThread(){
            super("PollingThread");
            this.running = true;
        }

        public void waitForExit() {

            // Sets running to true every 200 ms until the thread dies. A single write would be
            // lost if it came during the first five-second sleep, because run clears the flag
            // after that sleep; repeating it ends the loop within about one read cycle.
            while(this.isAlive()) {

                this.running = true;

                try {
                  Thread.sleep(200);
                } catch(InterruptedException e) {
                    // on purpose
                }
            }
        }

        @Override
        public void run() {

            try {

                // Reads begin only after start()'s init thread has had its two-second wait and has
                // tried to open the port.
                Thread.sleep(5000);
                this.running = false;

                while(!this.running) {
                    readFromSerial();
                    Thread.sleep(1000);
                }

            } catch(Throwable e) {
                // Any exception from a read or sleep ends the thread, and nothing here starts it
                // again.
                e.printStackTrace();
            }
        }
    }


    private PL2303Driver driver;
    private Context context;
    private ThermometerListener listener;

    /**
     * Ensures each attach or detach is reported once; volatile because stopPolling clears it from
     * the caller's thread while the poller reads it.
     */
    private volatile boolean deviceAttached = false;
    /**
     * Only the first bytesRead entries hold data from the latest driver.read.
     */
    private byte[] readBuffer = new byte[4096];
    /**
     * Filled by parseFrame from frame bytes 0-3 and 4-5 respectively.
     */
    private byte[] sensorIdBytes = new byte[4];
    private byte[] tempBytes = new byte[2];
    private byte[] frameBuffer = new byte[6];
    private int frameIndex = 0;
    /**
     * Parser state kept across reads, so a frame split between two reads is still assembled: 0
     * waits for the first 0xFA, 1 waits for the second, and 2 collects payload bytes into
     * frameBuffer at frameIndex.
     */
    private int frameState = 0;
    private PollingThread pollingThread;
    private volatile boolean pollingRunning;
    private int bytesRead;


    public Pl2303Device(Context context) {
        this.context = context;
    }

    /**
     * Called from readFromSerial on the polling thread. Attach and detach frames are matched first
     * by their leading bytes; every other frame must carry sensor id 17,0,0,0, or it is reported
     * as a sensor id error.
     */
    private void parseFrame(byte[] frameBytes) {
        try {

            System.arraycopy(frameBytes, 0, this.sensorIdBytes, 0, 4);
            System.arraycopy(frameBytes, 4, this.tempBytes, 0, 2);

            if ((frameBytes[0] == 105) && (frameBytes[1] == 0)) {

                // Device attached!
                if (!deviceAttached) {
                    deviceAttached = true;
                    if (this.listener != null) {
                        this.listener.onConnectionChanged(true, "Device attached!");
                    }
                }

            } else if ((frameBytes[0] == 106) && (frameBytes[1] == 0) && frameBytes[2] == 0) {

                // Device detached!
                if (deviceAttached) {
                    deviceAttached = false;
                    if (this.listener != null) {
                        this.listener.onConnectionChanged(false, "Device detached!");
                    }
                }

            } else {

                // Compare sensor id.
                if (sensorIdBytes[0] == 17 &&
                        sensorIdBytes[1] == 0 &&
                        sensorIdBytes[2] == 0 &&
                        sensorIdBytes[3] == 0) {

                    // This is the sensor we want

                    String s = String.format("%02x%02x", tempBytes[0], tempBytes[1]);
                    // The temperature bytes are BCD: printing each as two hex digits and parsing
                    // the result as decimal turns 0x23,0x45 into 2345. A nibble above 9 makes
                    // parseInt throw, and the catch below drops the frame.
                    int value = Integer.parseInt(s);

                    // For 2345, deci is 23 and integer is 45; the raw values 88, 99 and 77 (deci
                    // 0) are sent to the listener as the three error messages instead of as
                    // readings.
                    int deci = value / 100;
                    int integer = value - (deci * 100);

                    if ((deci == 0) && integer == 88) {
                        if (listener != null)
                            listener.onError(context.getString(R.string.err_msg_lower_than_0));

                    } else if ((deci == 0) && integer == 99) {
                        if (listener != null)
                            listener.onError(context.getString(R.string.err_msg_higher_than_50));

                    } else if ((deci == 0) && integer == 77) {
                        if (listener != null)
                            listener.onError(context.getString(R.string.err_msg_exceed_0_50));

                    } else {
                        TemperatureRecord temp = new TemperatureRecord();
                        temp.setTimestamp(System.currentTimeMillis());
                        // The record stores the undivided number, for example 2345.
                        temp.setValue(value);

                        // signal new measurement
                        if (this.listener != null) {
                            this.listener.onMeasurement(temp);
                        }
                    }
                } else {

                    if (this.listener != null) {
                        this.listener.onError(String.format("Sensor id error! sensor id = %x - %x %x %x",
                                sensorIdBytes[0],
                                sensorIdBytes[1],
                                sensorIdBytes[2],
                                sensorIdBytes[3]));
                    }
                }
            }

        } catch (Exception e) {
            // Catching here keeps the polling loop running after a malformed frame.
            e.printStackTrace();
        }
    }

    private void writeToSerial(byte[] txBytes){

        // Rejects null or empty input before the driver is touched.
        if (txBytes == null || txBytes.length == 0) {
            return;
        }

        try {
            Log.d("Pl2303Device", "Enter writeDataToSerial");

            // With no driver or no connection, the bytes are dropped without any report; a
            // negative write result is only logged.
            if (driver != null && driver.isConnected()) {
                int ret = driver.write(txBytes, txBytes.length);
                if (ret < 0) {
                    Log.d("Pl2303Device", "setup: fail to controlTransfer: " + ret);
                    return;
                }
                Log.d("Pl2303Device", "Leave writeDataToSerial");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the driver once and enumerates if it is not already connected, and skips everything
     * while deviceAttached is true. On failure the driver is kept, so the next call retries
     * enumeration on it.
     */
    private void initDevice() {

        Log.d("Pl2303Device", "initDevice");
        if (deviceAttached) {
            Log.d("Pl2303Device", "initDevice device already connected, skip init");
            return;
        }

        if (driver == null) {
            UsbManager mUsbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
            driver = new PL2303Driver(mUsbManager, this.context, "com.komate.fitness.pl2303.USB_PERMISSION");
        }

        if (!driver.isConnected()) {

            if (!driver.enumerate()) {
                if (this.listener != null) {
                    this.listener.onError("Device not found!");
                }
                return;
            } else {
                Log.d("Pl2303Device", "onResume:enumerate succeeded!");
            }

        }

        return;
    }

    private void startPolling() {

        if (pollingThread == null) {
            pollingThread = new PollingThread();
        }

        // pollingRunning stops a second start() call from starting the same thread object again.
        if(!pollingRunning) {
            pollingThread.start();
            pollingRunning = pollingThread.isAlive();
        }
    }

    private void stopPolling() {

        if (pollingRunning && pollingThread != null) {
            // Cleared now, so a start right after this one polls and inits anew while the old
            // thread exits in the background.
            final PollingThread stoppingThread = pollingThread;
            pollingThread = null;
            pollingRunning = false;
            // Cleared so that the first attach frame after the next start() is reported again.
            deviceAttached = false;
            new Thread() {
                public void run() {
                    try {
                        // Waiting runs on a separate thread so stop() does not block on the
                        // poller's sleeps.
                        stoppingThread.waitForExit();
                    } catch(Throwable e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    private void requestReading() {

        writeToSerial(new byte[]{});
        return;
    }

    private void onDeviceDetached() {

        writeToSerial(new byte[]{});

        if (this.listener != null) {
            // Reported even if parseFrame never saw an attach frame.
            this.listener.onConnectionChanged(false,"Device detached!");
        }

        return;
    }

    private void readFromSerial() {

        if (driver != null && driver.isConnected()) {

            bytesRead = driver.read(readBuffer);
            // A negative count is logged and the bytes are skipped; a count of zero leaves the
            // parser state unchanged.
            if (bytesRead < 0) {
                Log.d("Pl2303Device", "Fail to bulkTransfer(read data)");

            } else if (bytesRead > 0) {

                for (int i = 0; i < bytesRead; i++) {

                    if (frameState == 0) {
                        // Certain header byte
                        if (readBuffer[i] == (byte) 0xFA) {
                            frameState = 1;
                        } else {
                            frameState = 0;
                        }
                    } else if (frameState == 1) {
                        // Another header byte
                        if (readBuffer[i] == (byte) 0xFA) {
                            frameState = 2;
                        } else {
                            // The byte that broke the header is not checked again as a possible
                            // first header byte.
                            frameState = 0;
                        }
                    } else if (frameState == 2) {
                        // Receive frame payloads
                        frameBuffer[frameIndex] = readBuffer[i];
                        frameIndex++;
                        // Example: FA FA 11 00 00 00 23 45 yields the frame 11 00 00 00 23 45.
                        // frameBuffer is reused, and parseFrame copies out what it needs before
                        // the next frame overwrites it.
                        if (frameIndex == frameBuffer.length) {
                            parseFrame(frameBuffer);
                            frameIndex = 0;
                            frameState = 0;
                        }
                    }
                }
            }
        }
        return;

    }




    // This thread has no looper, so the toast is shown on the main one.
    private void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void start() {

        // initDevice must run first because it creates the driver that both the polling and init
        // threads use.
        initDevice();
        startPolling();

        // request reading after a delay
        HandlerThread initThread = new HandlerThread("Pl2303 init thread") {

            @Override
            public void run() {

                try {

                    Thread.sleep(2000);

                    // If enumeration did not connect the driver, the thread ends without opening
                    // the port.
                    if (!driver.isConnected()) {
                        return;
                    }

                    // On failure, a missing permission and an unsupported chip each show a toast,
                    // while the listener always receives the permission message.
                    if (!driver.InitByBaudRate(PL2303Driver.BaudRate.B9600, 700)) {
                        if (!driver.PL2303Device_IsHasPermission()) {
                            Log.d("PL2303Device", "cannot open, maybe no permission");
                            showToast("cannot open, maybe no permission");
                        }
                        if (driver.PL2303Device_IsHasPermission() && !driver.PL2303Device_IsSupportChip()) {
                            Log.d("PL2303Device", "cannot open, maybe this chip has no support, please use PL2303HXD / RA / EA chip.");
                            showToast("cannot open, maybe this chip has no support, please use PL2303HXD / RA / EA chip.");
                        }

                        if (listener != null) {
                            listener.onError("cannot open, maybe no permission");
                        }
                        return;
                    }

                    requestReading();

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        initThread.start();
    }


    public void setListener(ThermometerListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is notified before polling stops. The driver is ended and set to null so that
     * the next start() creates a fresh one through initDevice.
     */
    public void stop() {

        onDeviceDetached();
        stopPolling();

        if (driver != null) {
            driver.end();
            driver = null;
        }
    }

    public boolean isConnected() {
        // Returns false once stop() has discarded the driver.
        return this.driver != null ? this.driver.isConnected() : false;
    }

    public void sendKeepAlive() {
        this.writeToSerial(new byte[] {});
    }
}
