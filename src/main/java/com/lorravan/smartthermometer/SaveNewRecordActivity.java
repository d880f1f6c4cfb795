/*
 * Saves a measured record under a user name. The record arrives as the "KEY_TemperatureRecord"
 * extra and is shown with the same color rule as the measure screen. OK or the add label stores it
 * for a matching or new user and opens that user's temperature list. An empty name leads instead
 * to the user list, carrying the unsaved record, unless no users exist yet.
 */
package com.lorravan.smartthermometer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorravan.model.ScreenLayouts;
import com.lorravan.smartthermometer.database.TemperatureRecord;
import com.lorravan.smartthermometer.database.User;
import com.lorravan.smartthermometer.database.tables.TemperatureRecordManager;
import com.lorravan.smartthermometer.database.tables.UserManager;

import java.util.List;

public class SaveNewRecordActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	private Button okButton;
	private Button cancelButton;
	private TextView tempTextView;
	private TextView timeTextView;
	private EditText userNameEdit;
	private TextView homeText, addText;

	/**
	 * Unsaved record from the intent; it is set to null once inserted, so goToUserList stops
	 * forwarding it.
	 */
	private TemperatureRecord record;

	protected void goToTempList(final User user) {
		// Leaves only for a non-null user whose id is not -1; otherwise the screen stays as it is.
		if (user != null && user.getId() != -1L) {
			finish();
			Intent intent = new Intent(this, TempListActivity.class);
			intent.putExtra("KEY_User", user);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	/**
	 * Names match with exact, case-sensitive equals on the text as typed, untrimmed, so a name
	 * with a trailing space differs from one without. The first match gets the record. Otherwise
	 * UserManager.find is tried, and if that finds nothing a new user is inserted and its id is
	 * read back for the record.
	 */
	protected void saveUser(final String userName) {
		// reuse an existing user with the same name
		UserManager um = new UserManager(this);
		List<User> userlist = um.getAll();
		for (User u : userlist) {
			if (!userName.equals(u.getUsername())) continue;
			record.setUserId(u.getId());
			TemperatureRecordManager tr = new TemperatureRecordManager(this);
			tr.insert(record);
			record = null;
			goToTempList(u);
			return;
		}
		// otherwise add a new user
		User user = new User();
		user.setUsername(userName);
		List<User> found = um.find(user);
		User u = found.isEmpty() ? null : found.get(0);
		long userId;
		if (u != null) {
			userId = u.getId();
		} else {
			um.insert(user);
			userId = user.getId();
		}
		record.setUserId(userId);
		TemperatureRecordManager tr = new TemperatureRecordManager(this);
		tr.insert(record);
		record = null;
		goToTempList(user);
	}

	protected void goToMain() {
		finish();
		startActivity(new Intent(this, MainActivity.class));
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}

	/**
	 * The record is attached only while it is still unsaved.
	 */
	protected void goToUserList() {
		finish();
		Intent intent = new Intent(this, UserListActivity.class);
		if (record != null) {
			intent.putExtra("KEY_TemperatureRecord", record);
		}
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}

	@Override
	public void onClick(View v) {
		switch( v.getId() ){
		case R.id.homeText:
		case R.id.cancelButton:
			goToMain();
			MainApp.getInstance().vibrate();
			break;
		case R.id.editAdd:
		case R.id.okButton:
			String userName = userNameEdit.getText().toString();
			List<User> userlist = new UserManager(this).getAll();
			// A name made only of spaces counts as empty. With no users yet the field is flagged;
			// otherwise the user list opens so one can be picked.
			if( userName.trim().length() == 0 ) {
				if (userlist.size() == 0) {
					userNameEdit.setError("?");
				} else {
					goToUserList();
				}
			} else {
				saveUser(userName);
			}
			MainApp.getInstance().vibrate();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Boolean isDoColor = MainApp.getInstance().getPreferences().getBoolean("KEY_DoColor", false);
		if (isDoColor) {
			setContentView(ScreenLayouts.ColorScreen.SaveNewRecord.getLayoutId());
		} else {
			setContentView(ScreenLayouts.PlainScreen.SaveNewRecord.getLayoutId());
		}
		Intent intent = super.getIntent();
		// The intent must carry extras, and MeasureActivity puts the record under this key. A null
		// record skips all view setup and goes straight to the user list.
		record = (TemperatureRecord) intent.getExtras().getSerializable("KEY_TemperatureRecord");

		if (record != null) {
			Typeface tf = Typeface.createFromAsset(this.getAssets(), "arlrdbd.ttf");
			timeTextView = (TextView) findViewById(R.id.timeTextView);
			timeTextView.setTypeface(tf);
			timeTextView.setText(TempFormatter.formatDate(record.getTimestamp()));
			tempTextView = (TextView) findViewById(R.id.tempTextView);
			tempTextView.setTypeface(tf);
			tempTextView.setText(TempFormatter.formatTemperature(record.getValue()));
			
			// Same color rule as the measure screen: any alert state other than Normal gets the
			// alert color and a white shadow.
			if (ThermoHelper.getAlertState(record.getValue()) == ThermoHelper.AlertState.Normal) {
				tempTextView.setTextColor(getResources().getColor(R.color.temp_normal));
				tempTextView.setShadowLayer(5, 5, 5, Color.BLACK);
			} else {
				tempTextView.setTextColor(getResources().getColor(R.color.temp_alert));
				tempTextView.setShadowLayer(5, 5, 5, Color.WHITE);
			}

			okButton = (Button) findViewById(R.id.okButton);
			cancelButton = (Button) findViewById(R.id.cancelButton);
			userNameEdit = (EditText) findViewById(R.id.userNameEditText);
			homeText = (TextView)findViewById(R.id.homeText);
			addText = (TextView)findViewById(R.id.editAdd);
			
			okButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			okButton.setOnTouchListener(this);
			cancelButton.setOnTouchListener(this);
			homeText.setOnClickListener(this);
			addText.setOnClickListener(this);
			
			setTitleText(getResources().getString(R.string.title_detect_record));
		} else {
			goToUserList();
		}
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goToUserList();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int colorId = R.color.defaultTextColor;
		if (v.isPressed()) {
			colorId = R.color.white;
		}
		switch (v.getId()) {
		case R.id.cancelButton :
			homeText.setTextColor(getResources().getColor(colorId));
			break;
		case R.id.okButton :
			addText.setTextColor(getResources().getColor(colorId));
			break;
		}
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
			homeText.setTextColor(getResources().getColor(R.color.white));
			addText.setTextColor(getResources().getColor(R.color.white));
		}		
		return false;
	}
}
