/*
 * Error screen opened when a measurement fails or times out. It offers three ways out, each
 * reachable from a button or its label: the instructions at a fixed page, a new MeasureActivity
 * for another try, or the main screen. Every route finishes this screen first, so it never stays
 * on the back stack, and the back key acts like cancel.
 */
package com.lorravan.smartthermometer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorravan.model.ScreenLayouts;

/**
 * 錯誤訊息回報
 */
public class MeasureErrorActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Each button has a matching label; both get the same click handling, and the label is
	 * recolored while its button is pressed.
	 */
	private Button btnInstruction, btnRescan, btnCancel;
	private TextView tviewInstruction, tviewRescan, tviewCancel;

	private void goToInstruction() {
		finish();
		Bundle b = new Bundle();
		// Passes page number 3 to InstructionActivity under "KEY_BUNDLE_InstructionPage".
		b.putInt("KEY_BUNDLE_InstructionPage", 3);
		startActivity(new Intent(this, InstructionActivity.class).putExtras(b));
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void goToRescan() {
		finish();
		// A new MeasureActivity starts a fresh measurement from its own onCreate.
		startActivity(new Intent(this, MeasureActivity.class));
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	protected void goToMain() {
		finish();
		startActivity(new Intent(this, MainActivity.class));
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_measure_error_instr:
		case R.id.tview_measure_error_instr:
			goToInstruction();
			MainApp.getInstance().vibrate();
			break;	
		case R.id.btn_measure_error_rescan:
		case R.id.tview_measure_error_rescan:
			goToRescan();
			MainApp.getInstance().vibrate();
			break;
		case R.id.btn_measure_error_cancel:
		case R.id.tview_measure_error_cancel:
			goToMain();
			MainApp.getInstance().vibrate();
			break;		
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The color preference picks the layout, and both layouts must contain the six ids looked
		// up below.
		Boolean isDoColor = MainApp.getInstance().getPreferences().getBoolean("KEY_DoColor", false);	
		if(isDoColor){
			setContentView(ScreenLayouts.ColorScreen.MeasureError.getLayoutId());
		}else {
			setContentView(ScreenLayouts.PlainScreen.MeasureError.getLayoutId());
		}
		btnInstruction = (Button)findViewById(R.id.btn_measure_error_instr);
		btnRescan = (Button)findViewById(R.id.btn_measure_error_rescan);
		btnCancel = (Button)findViewById(R.id.btn_measure_error_cancel);
		tviewInstruction = (TextView)findViewById(R.id.tview_measure_error_instr);
		tviewRescan = (TextView)findViewById(R.id.tview_measure_error_rescan);
		tviewCancel = (TextView)findViewById(R.id.tview_measure_error_cancel);
		
		btnInstruction.setOnClickListener(this);
		btnRescan.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnInstruction.setOnTouchListener(this);
		btnRescan.setOnTouchListener(this);
		btnCancel.setOnTouchListener(this);
		tviewInstruction.setOnClickListener(this);
		tviewRescan.setOnClickListener(this);
		tviewCancel.setOnClickListener(this);
		setTitleText(getResources().getString(R.string.title_detect_temp));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goToMain();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onResume () {
		super.onResume();
	}
	
	@Override
	protected void onStop () {
		super.onStop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int colorId = R.color.defaultTextColor;
		if (v.isPressed()) {
			colorId=R.color.white;
		}
		switch (v.getId()) {
		case R.id.btn_measure_error_instr :
			tviewInstruction.setTextColor(getResources().getColor(colorId));
			break;
		case R.id.btn_measure_error_rescan :
			tviewRescan.setTextColor(getResources().getColor(colorId));
			break;
		case R.id.btn_measure_error_cancel:
			tviewCancel.setTextColor(getResources().getColor(colorId));
			break;
		}
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
			tviewInstruction.setTextColor(getResources().getColor(R.color.white));
			tviewRescan.setTextColor(getResources().getColor(R.color.white));
			tviewCancel.setTextColor(getResources().getColor(R.color.white));
		}
	
		return false;
	}
}
