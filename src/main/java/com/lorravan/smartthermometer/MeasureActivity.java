/*
 * Runs one temperature reading and shows its result. On start and on each rescan it picks one of
 * two paths: a simulated reading when MainApp.deviceConnected is true, or a request to the
 * Pl2303Device otherwise. Both paths show a full-screen scan dialog and end either in
 * onMeasurement or in the measurement-error screen. currentRecord is the shared state: it is null
 * while waiting and set by onMeasurement, and the timeout task, the save action and the simulated
 * path read it to choose between showing a result and giving up. A repeating Timer guards the
 * device path, and the dismiss helpers clear dialogs so each kind is shown by at most one
 * instance.
 */
package com.lorravan.smartthermometer;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorravan.model.AppHelper;
import com.lorravan.model.ScreenLayouts;
import com.lorravan.smartthermometer.base.Pl2303Device;
import com.lorravan.smartthermometer.base.ThermometerListener;
import com.lorravan.smartthermometer.database.TemperatureRecord;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MeasureActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, ThermometerListener {

	private TextView timeTextView;
	private TextView tempTextView;
	private TextView tempAlertTextView;
	private ImageView reportIcon;
	private Button homeButton;
	private Button rescanButton;
	private Button recordButton;
	private TextView homeText;
	private TextView rescanText;
	private TextView recordText;
	/**
	 * Null until a reading arrives; the record action, the timeout task and the simulated path all
	 * test it for null to mean "no result yet".
	 */
	private TemperatureRecord currentRecord;

	private Dialog confirmDialog;
	private Dialog scanDialog;
	/**
	 * Timeout timer created by startTimer; it is kept so that cancelTimer, onDestroy and
	 * onMeasurement can stop it before it sends the user to the error screen.
	 */
	private Timer timer;

	/**
	 * Main-thread handler made in onCreate; onMeasurement uses it to post its delayed cleanup,
	 * because that callback may arrive on the driver's thread.
	 */
	private Handler handler;

	/**
	 * show confirm dialog, onConfirm runs when OK is pressed
	 */
	private void showConfirmDialog(final int msg, final Runnable onConfirm) {
		super.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				dismissConfirmDialog();
				dismissScanDialog();
				View view = LayoutInflater.from(MeasureActivity.this).inflate(
						R.layout.dialog_confirm, null);
				// The color preference swaps in the alternate layout, so both layouts must contain
				// msgTextView, okButton and cancelButton.
				Boolean isDoColor = MainApp.getInstance().getPreferences().getBoolean("KEY_DoColor", false);
				if (isDoColor) {
					view = LayoutInflater.from(MeasureActivity.this).inflate(
							R.layout.dialog_confirm_b, null);
				}

				confirmDialog = new Dialog(MeasureActivity.this, R.style.CutomDialog);
				confirmDialog.setCancelable(false);
				confirmDialog.setContentView(view);

				TextView tv = (TextView) view.findViewById(R.id.msgTextView);
				tv.setText(msg);

				Button ok = (Button) view.findViewById(R.id.okButton);
				ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissConfirmDialog();
						onConfirm.run();
						MainApp.getInstance().vibrate();
					}
				});

				Button cancel = (Button) view.findViewById(R.id.cancelButton);
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissConfirmDialog();
						goToMain();
						MainApp.getInstance().vibrate();
					}
				});

				try {
					confirmDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Needs currentRecord already set, because the date shown comes from its timestamp; saving
	 * becomes possible only once a result is shown.
	 */
	private void showResult(int value, String localText) {
		updateDisplay(localText, TempFormatter.formatDate(currentRecord.getTimestamp()), value);
		enableRecord();
	}

	/**
	 * value is the reading in hundredths of a degree and chooses the color scheme; tempValue is
	 * the text that was already formatted from it.
	 */
	private void updateDisplay(String tempValue, String date, int value) {

		tempTextView.setVisibility(View.VISIBLE);
		tempTextView.setText(tempValue);
		timeTextView.setText(date);

		// ThermoHelper decides the alert state; any state other than Normal gets the alert color,
		// a white shadow and the white icon.
		if (ThermoHelper.getAlertState(value) == ThermoHelper.AlertState.Normal) {
			tempTextView.setTextColor(getResources().getColor(R.color.temp_normal));
			tempTextView.setShadowLayer(5, 5, 5, Color.BLACK);
			reportIcon.setImageResource(R.drawable.ic_scan_red);
		} else {
			tempTextView.setTextColor(getResources().getColor(R.color.temp_alert));
			tempTextView.setShadowLayer(5, 5, 5, Color.WHITE);
			reportIcon.setImageResource(R.drawable.ic_scan_white);
		}
		
		// audio alert when the temperature is below 34.40 or above 42.20 degrees (unit 0.01)
		Boolean isAudio = MainApp.getInstance().getPreferences().getBoolean("KEY_DoReport", false);
		// With spoken reports off, the alert text is left as it was and is not cleared. Example:
		// 3439 shows the alert, 3440 and 4220 do not, and 4221 does.
		if (isAudio) {
			if ((value < 3440) || (value > 4220)) {
				tempAlertTextView.setText(getString(R.string.measure_temp_audio_alert));
			} else {
				tempAlertTextView.setText("");
			}
		}
	}

	/**
	 * Builds an asset name from the displayed text. Example: "37.50°C" becomes "37_50°C", then
	 * "audio/zh/37_50°C", then "audio/zh/37_50c.mp3". Text that ends in neither °C nor °F plays
	 * nothing.
	 */
	private void playAudio(String localText) {
		Boolean isAudio = MainApp.getInstance().getPreferences().getBoolean("KEY_DoReport", false);
		if (isAudio) {
			String audioFile = audioPath(localText.replace(".", "_"));
			if (audioFile.endsWith("°C")) {
				audioFile = audioFile.replace("°C", "c.mp3");
			} else if (audioFile.endsWith("°F")) {
				audioFile = audioFile.replace("°F", "f.mp3");
			} else {
				return;
			}
			MainActivity.getInstance().playAudio(audioFile);
		}
	}

	private String audioPath(String fileName) {
		String path = "audio/zh/";
		// Language settings 2, 3 and 4 select their own folders; 0, 1 and any other value fall
		// back to "audio/zh/".
		int lang = MainApp.getInstance().getPreferences().getInt("KEY_Lang", 0);
		if (lang == 2)
			path = "audio/en/";
		else if (lang == 3)
			path = "audio/ja/";
		else if (lang == 4)
			path = "audio/ko/";
		return path + fileName;
	}

	/**
	 * Recording is turned off until a result is shown. Together with the null check in
	 * goToSaveRecord, this keeps an empty record from being saved.
	 */
	private void disableRecord() {
		recordButton.setClickable(false);
		recordButton.setAlpha(0.3f);
	}

	private void enableRecord() {
		recordButton.setClickable(true);
		recordButton.setAlpha(1);
	}

	/**
	 * Device path. The timeout timer starts at once, and sendKeepAlive follows 200 ms later. If
	 * there is no connection at that point, the timer just started is cancelled and a confirm
	 * dialog offers a retry whose OK calls startMeasure again.
	 */
	private void startMeasure() {
		resetDisplay();
		showScanDialog();

		// --- send keepAlive after 200 milliseconds
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Pl2303Device connection = MainApp.getInstance().getConnection();
				if (connection == null) {
					cancelTimer();
					showConfirmDialog(R.string.err_device_not_ready, new Runnable() {

						@Override
						public void run() {
							startMeasure();
						}
					});
					return;
				}
				connection.sendKeepAlive();
			}
		}, 200);

		// --- create schedule to time out
		startTimer();
	}

	/**
	 * Any earlier timer is cancelled first so only one timeout runs at a time. The task first runs
	 * after MainApp.connectTimeout ms and then repeats at that interval on the timer's daemon
	 * thread. Each run closes the scan dialog and, while currentRecord is still null, opens the
	 * error screen.
	 */
	private void startTimer() {
		cancelTimer();

		timer = new Timer(true);
		TimerTask task = new TimerTask() {
			public void run() {
				dismissScanDialog();
				if (currentRecord == null) {
					goToMeasureError();
				}
			}
		};
		timer.schedule(task, MainApp.connectTimeout, MainApp.connectTimeout);
	}

	/**
	 * Nulling the field makes repeated calls harmless and tells startTimer that no timer is
	 * active.
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * Clearing the field lets showConfirmDialog and showScanDialog call this unconditionally.
	 */
	private void dismissConfirmDialog() {
		if (confirmDialog != null) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
	}

	// Also called from the timer and the driver's threads, so the check and the clearing go together.
	private synchronized void dismissScanDialog() {
		if (scanDialog != null) {
			scanDialog.dismiss();
			scanDialog = null;
		}
	}

	/**
	 * Alternates the simulated outcome: after a simulated reading it is false, so the next run
	 * takes the failure branch, which sets it back to true.
	 */
	boolean autoScan = true;

	/**
	 * Simulated path, used when MainApp.deviceConnected is true. After 3 s it either makes a
	 * reading (about nine times in ten while autoScan is true) or stops the timer and, with no
	 * result yet, opens the error screen. The value is 3800 + 600 × (r − 0.5) with r in [0, 1),
	 * which gives 3500 to 4099; for example, r = 0.75 gives 3950. No timeout timer is started on
	 * this path.
	 */
	private void startAutoMeasure() {
		resetDisplay();
		showScanDialog();

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (autoScan && Math.random() > 0.1) {
					// simulated measurement around 38 degrees
					TemperatureRecord record = new TemperatureRecord();
					record.setTimestamp(System.currentTimeMillis());
					double t = 3800 + 600d * (new Random(System.currentTimeMillis()).nextDouble() - 0.5d);
					record.setValue((int) t);
					// ---------- show result
					onMeasurement(record);
					autoScan = false;
				} else {
					autoScan = true;
					cancelTimer();
					if (currentRecord == null) {
						goToMeasureError();
					}
				}
			}
		}, 3000);
	}

	/**
	 * Clearing currentRecord makes the timeout task and goToSaveRecord treat the screen as having
	 * no result.
	 */
	private void resetDisplay() {
		currentRecord = null;
		tempTextView.setText("");
		timeTextView.setText("");
	}

	@Override
	public void onClick(View v) {
		// Each button and its label share one action, and rescan picks its path by the same rule
		// as onCreate.
		switch (v.getId()) {
		case R.id.homeButton:
		case R.id.homeText:
			goToMain();
			MainApp.getInstance().vibrate();
			break;
		case R.id.rescanButton:
		case R.id.rescanText:
			if (MainApp.deviceConnected) {
				startAutoMeasure();
			} else {
				startMeasure();
			}
			MainApp.getInstance().vibrate();
			break;
		case R.id.recordButton:
		case R.id.recordText:
			goToSaveRecord();
			MainApp.getInstance().vibrate();
			break;
		}
	}

	/**
	 * Each navigation helper finishes this screen before starting the next one, so the measure
	 * screen does not stay on the back stack.
	 */
	private void goToAbout() {
		finish();
		startActivity(new Intent(this, AboutActivity.class));
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void goToUserList() {
		finish();
		startActivity(new Intent(this, UserListActivity.class));
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void goToSettings() {
		finish();
		startActivity(new Intent(this, SettingActivity.class));
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}

	private void goToMeasureError() {
		finish();
		startActivity(new Intent(this, MeasureErrorActivity.class));
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}

	/**
	 * The color preference picks the layout, and both layouts must provide every view id looked up
	 * below. The activity registers itself as listener only when a connection exists. The record
	 * button starts disabled until showResult enables it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Boolean isDoColor = MainApp.getInstance().getPreferences().getBoolean("KEY_DoColor", false);
		if (isDoColor) {
			setContentView(ScreenLayouts.ColorScreen.Measure.getLayoutId());
		} else {
			setContentView(ScreenLayouts.PlainScreen.Measure.getLayoutId());
		}
		handler = new Handler();
		Typeface typeface = Typeface.createFromAsset(getAssets(), "arlrdbd.ttf");
		timeTextView = (TextView) findViewById(R.id.timeTextView);
		timeTextView.setTypeface(typeface);
		tempAlertTextView = (TextView) findViewById(R.id.tempAlertTextView);
		tempAlertTextView.setTypeface(typeface);
		tempTextView = (TextView) findViewById(R.id.tempTextView);
		tempTextView.setTypeface(typeface);
		reportIcon = ((ImageView) findViewById(R.id.iview_report_icon));

		homeButton = (Button) findViewById(R.id.homeButton);
		rescanButton = (Button) findViewById(R.id.rescanButton);
		recordButton = (Button) findViewById(R.id.recordButton);
		homeText = (TextView) findViewById(R.id.homeText);
		rescanText = (TextView) findViewById(R.id.rescanText);
		recordText = (TextView) findViewById(R.id.recordText);

		homeButton.setOnClickListener(this);
		rescanButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		homeButton.setOnTouchListener(this);
		rescanButton.setOnTouchListener(this);
		recordButton.setOnTouchListener(this);
		homeText.setOnClickListener(this);
		rescanText.setOnClickListener(this);
		recordText.setOnClickListener(this);

		setTitleText(getResources().getString(R.string.title_detect_temp));

		Pl2303Device connection = MainApp.getInstance().getConnection();
		if (connection != null) {
			connection.setListener(this);
		}
		currentRecord = null;
		disableRecord();
		if (MainApp.deviceConnected) {
			startAutoMeasure();
		} else {
			startMeasure();
		}
	}

	/**
	 * Stops the timeout in the same way as cancelTimer, so no further timeout runs are scheduled
	 * after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goToMain();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Clearing both dialog fields here means a later showScanDialog builds a fresh dialog instead
	 * of reshowing a dismissed one.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		dismissConfirmDialog();
		dismissScanDialog();
	}

	/**
	 * Reuses an existing scan dialog. Otherwise it builds a cancelable full-screen dialog around a
	 * ScanView whose action codes 4096 to 4099 open main, about, user list and settings. The
	 * bottom buttons and labels become visible 500 ms after the dialog shows.
	 */
	private void showScanDialog() {
		dismissConfirmDialog();
		if (scanDialog == null) {
			ScanView scanView = new ScanView(this);
			scanView.setScanCallBack(new ScanView.ScanListener() {

				@Override
				public void onAction(int index) {
					switch (index) {
					case 4096:
						goToMain();
						break;
					case 4097:
						goToAbout();
						break;
					case 4098:
						goToUserList();
						break;
					case 4099:
						goToSettings();
						break;
					}
				}
			});
			scanDialog = new Dialog(this, R.style.FullscreenTheme);
			scanDialog.setCancelable(true);
			scanDialog.setContentView(scanView);

			scanDialog.show();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						homeButton.setVisibility(View.VISIBLE);
						rescanButton.setVisibility(View.VISIBLE);
						recordButton.setVisibility(View.VISIBLE);
						homeText.setVisibility(View.VISIBLE);
						rescanText.setVisibility(View.VISIBLE);
						recordText.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						AppHelper.log("ProgressDialog-Exception: " + e.toString());
					}
				}
			}, 500);
			scanView.startAnimation();
		} else {
			scanDialog.show();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int colorId = R.color.defaultTextColor;
		if (v.isPressed()) {
			colorId = R.color.white;
		}
		switch (v.getId()) {
		case R.id.homeButton:
			homeText.setTextColor(getResources().getColor(colorId));
			break;
		case R.id.rescanButton:
			rescanText.setTextColor(getResources().getColor(colorId));
			break;
		case R.id.recordButton:
			recordText.setTextColor(getResources().getColor(colorId));
			break;
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			homeText.setTextColor(getResources().getColor(R.color.white));
			rescanText.setTextColor(getResources().getColor(R.color.white));
			recordText.setTextColor(getResources().getColor(R.color.white));
		}

		return false;
	}

	@Override
	public void onMeasurement(final TemperatureRecord temperatureRecord) {
		AppHelper.log("dataReceived: " + temperatureRecord.getValue());
		int value = ThermoHelper.identity(temperatureRecord.getValue()); // compensate the raw value
		temperatureRecord.setValue(value);
		AppHelper.log("dataReceived and ompensate: " + temperatureRecord.getValue());
		dismissConfirmDialog();
		dismissScanDialog();
		currentRecord = temperatureRecord;
		final int alert = value;
		final String localText = TempFormatter.formatTemperature(value).trim();
		playAudio(localText);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showResult(alert, localText);
			}
		});
		
		// One second later the scan dialog is closed again and the repeating timeout is stopped,
		// so it no longer fires for this result.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dismissScanDialog();
				cancelTimer();
			}
		}, 1000);
	}

	@Override
	public void onConnectionChanged(final boolean connected, final String msg) {

		super.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.d(">>>", (connected ? "Connected:" : "Disconnected") + msg);
			}
		});
	}

	@Override
	public void onError(final String msg) {
		goToMeasureError();
		// The driver reports from its own thread, which has no looper to show a toast on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MeasureActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The record goes as a Serializable extra under "KEY_TemperatureRecord", the key
	 * SaveNewRecordActivity reads. Nothing happens while there is no result.
	 */
	protected void goToSaveRecord() {
		if (currentRecord != null) {
			finish();
			Intent intent = new Intent(this, SaveNewRecordActivity.class);
			intent.putExtra("KEY_TemperatureRecord", currentRecord);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	protected void goToMain() {
		finish();
		startActivity(new Intent(this, MainActivity.class));
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}
}
