/*
 * A settings screen where each option row flips its check box and writes the choice at once into
 * the preferences kept by MainApp: a language index, the temperature unit, and the report, alert
 * and color flags. onCreate picks the color or plain layout and finds the views. onResume reloads
 * every check box from the preferences and attaches the row listeners, so the screen always shows
 * the stored values. Language and color changes call restartActivity after saving, and turning
 * alerts on opens an alert settings dialog held in a single field. The home button, the title and
 * the back key all leave by finishing and starting MainActivity.
 */
package com.lorravan.smartthermometer;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorravan.model.ScreenLayouts;

import java.util.Locale;

public class SettingActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener
{
	private Button homeButton;
	private TextView settingTextView;
	/**
	 * The check boxes only show state; onResume makes them non-clickable, so taps land on the
	 * RelativeLayout rows around them.
	 */
	private CheckBox langTradChineseCheckBox, langSimpleChineseCheckBox, langEngCheckBox, langJpCheckBox, langKoCheckBox;
	private CheckBox unitCelsiusCheckBox, unitFahrenheitCheckBox;
	private CheckBox doReportCheckBox, doAlertCheckBox, doColorCheckBox;
	private RelativeLayout langTradChineseRL, langSimpleChineseRL, langEngRL, langJpRL, langKoRL;
	private RelativeLayout unitCelsiusRL, unitFahrenheitRL;
	private RelativeLayout doReportRL, doAlertRL, doColorRL;
	/**
	 * Holds at most one alert settings dialog; dismissDialog closes it and clears the field.
	 */
	private Dialog dialog;	
	@Override
	public void onClick(View v)
	{
		// A new editor is made on each click, and every branch commits synchronously before
		// vibrating or restarting. Ids that match no case fall to default and write nothing.
		SharedPreferences.Editor editor = MainApp.getInstance().getPreferences().edit();
		switch (v.getId()) 
		{
		case R.id.unitCelsiusRL:
			unitCelsiusCheckBox.setChecked(true);
			unitFahrenheitCheckBox.setChecked(false);
			// The boxes are set directly rather than flipped, so tapping the unit already chosen
			// just writes the same value again.
			editor.putString("KEY_Unit", "\u00b0C");
			editor.commit();
			MainApp.getInstance().vibrate();
			break;
		case R.id.unitFahrenheitRL:
			unitCelsiusCheckBox.setChecked(false);
			unitFahrenheitCheckBox.setChecked(true);
			// The same literal that SeekBarPressure.setUnit tests for its 0 to 90 range.
			editor.putString("KEY_Unit", "\u00b0F");
			editor.commit();
			MainApp.getInstance().vibrate();
			break;
		case R.id.langTradChineseRL:
			langTradChineseCheckBox.setChecked(true);
			langSimpleChineseCheckBox.setChecked(false);
			langEngCheckBox.setChecked(false);
			langJpCheckBox.setChecked(false);
			langKoCheckBox.setChecked(false);
			// Language indexes 0..4 must follow the order of ThermoHelper.supportedLocales,
			// because onResume maps the system locale to an index into that array.
			editor.putInt("KEY_Lang", 0);
			editor.commit();
			MainApp.getInstance().vibrate();
			// The commit runs before restartActivity, so the new index is already stored when the
			// restart happens.
			super.restartActivity();
			break;
		case R.id.langSimpleChineseRL:
			langTradChineseCheckBox.setChecked(false);
			langSimpleChineseCheckBox.setChecked(true);
			langEngCheckBox.setChecked(false);
			langJpCheckBox.setChecked(false);
			langKoCheckBox.setChecked(false);
			editor.putInt("KEY_Lang", 1);
			editor.commit();
			MainApp.getInstance().vibrate();
			super.restartActivity();
			break;
		case R.id.langEngRL:
			langTradChineseCheckBox.setChecked(false);
			langSimpleChineseCheckBox.setChecked(false);
			langEngCheckBox.setChecked(true);
			langJpCheckBox.setChecked(false);
			langKoCheckBox.setChecked(false);
			editor.putInt("KEY_Lang", 2);
			editor.commit();
			MainApp.getInstance().vibrate();
			super.restartActivity();
			break;
		case R.id.langJpRL:
			langTradChineseCheckBox.setChecked(false);
			langSimpleChineseCheckBox.setChecked(false);
			langEngCheckBox.setChecked(false);
			langJpCheckBox.setChecked(true);
			langKoCheckBox.setChecked(false);
			editor.putInt("KEY_Lang", 3);
			editor.commit();
			MainApp.getInstance().vibrate();
			super.restartActivity();
			break;
		case R.id.langKoRL:
			langTradChineseCheckBox.setChecked(false);
			langSimpleChineseCheckBox.setChecked(false);
			langEngCheckBox.setChecked(false);
			langJpCheckBox.setChecked(false);
			langKoCheckBox.setChecked(true);
			editor.putInt("KEY_Lang", 4);
			editor.commit();
			MainApp.getInstance().vibrate();
			super.restartActivity();
		break;
		case R.id.doReportRL:
			// Flip rows read the box, then show and store the opposite. checked is declared here
			// and reused by the next two cases, which share the switch scope.
			boolean checked = doReportCheckBox.isChecked();
			doReportCheckBox.setChecked(!checked);
			editor.putBoolean("KEY_DoReport", !checked);
			editor.commit();
			MainApp.getInstance().vibrate();
			break;
		case R.id.doAlertRL:
			checked = doAlertCheckBox.isChecked();
			doAlertCheckBox.setChecked(!checked);
			editor.putBoolean("KEY_DoAlert", !checked);
			editor.commit();
			MainApp.getInstance().vibrate();	
			// The dialog opens only when alerts are switched on, not when they are switched off.
			if (!checked)
			{
				showAlertSettingsDialog();	
			}
			break;
		case R.id.doColorRL:
			checked = doColorCheckBox.isChecked();
			doColorCheckBox.setChecked(!checked);
			editor.putBoolean("KEY_DoColor", !checked);
			editor.commit();
			MainApp.getInstance().vibrate();
			// The flag is read in onCreate and by the SeekBarPressure constructor, so it only
			// affects screens and sliders created after the change.
			super.restartActivity();
			break;
		// Both the home button and the title text lead back to the main screen.
		case R.id.homeButton:
		case R.id.settingTextView:
			goToMain();
			MainApp.getInstance().vibrate();
			break;
		default:
			break;
		};
		// The fade transition is requested after every click, whether or not a screen was started
		// or finished.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out );
	}
	private void goToMain()
	{				
		// This screen is finished before MainActivity starts, so it does not stay beneath it.
		finish();
		Intent intent = new Intent(SettingActivity.this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out );
	}

	private void showAlertSettingsDialog()
	{		
		// Built on the UI thread. Any dialog still held is dismissed first, so the field never
		// loses a visible dialog. It cannot be cancelled, so only the view's confirm and cancel
		// callbacks close it, and both just dismiss and vibrate.
		super.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				dismissDialog();
				AlertSettingsView alertSettingsView = new AlertSettingsView(SettingActivity.this);
				dialog = new Dialog(SettingActivity.this, R.style.CutomDialog);		
				dialog.setCancelable(false);
				dialog.setContentView(alertSettingsView);
				alertSettingsView.setClickedCallBack(new AlertSettingsView.ClickCallback()
				{					
					@Override
					public void onConfirm()
					{
						dismissDialog();
						MainApp.getInstance().vibrate();
					}
					
					@Override
					public void onCancel()
					{
						dismissDialog();
						MainApp.getInstance().vibrate();				
					}
				});
				// A failure while showing is printed and does not propagate.
				try
				{
					dialog.show();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}	
	/**
	 * Does nothing when no dialog is held; clearing the field makes later calls do nothing too.
	 */
	private void dismissDialog()
	{		
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// While the home button is pressed the title turns white, otherwise the default text
		// color; ACTION_UP always sets white again.
		int textColor = v.isPressed() ? getResources().getColor(R.color.white):getResources().getColor(R.color.defaultTextColor);
		switch (v.getId()) 
		{
			case R.id.homeButton:
			settingTextView.setTextColor(textColor);
			break;

		default:
			break;
		}
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			int color = getResources().getColor(R.color.white);
			settingTextView.setTextColor(color);			
		}
		// Returning false lets the button handle the touch itself, so onClick still fires.
		return false;
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back leaves the same way as the home button and consumes the key; other keys get the
		// default handling.
		switch(keyCode)
		{		
		case KeyEvent.KEYCODE_BACK:
			goToMain();
			return true;	
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);	
		// The same KEY_DoColor flag picks the color or plain layout, so a change shows only when
		// the activity is created again.
		Boolean colorEnabled = MainApp.getInstance().getPreferences().getBoolean("KEY_DoColor", false);

        	if (colorEnabled) {
            		setContentView( ScreenLayouts.ColorScreen.Setting.getLayoutId() );
        	} else {
            		setContentView( ScreenLayouts.PlainScreen.Setting.getLayoutId() );
        	}

		homeButton = (Button) findViewById(R.id.homeButton);
		homeButton.setOnClickListener(this);
		homeButton.setOnTouchListener(this);
		settingTextView = (TextView) findViewById(R.id.settingTextView);
		settingTextView.setOnClickListener(this);
		
		langTradChineseCheckBox = (CheckBox) findViewById(R.id.langTradChineseCheckBox);
		langSimpleChineseCheckBox = (CheckBox) findViewById(R.id.langSimpleChineseCheckBox);
		langEngCheckBox = (CheckBox) findViewById(R.id.langEngCheckBox);		
		langJpCheckBox = (CheckBox) findViewById(R.id.langJpCheckBox);
		langKoCheckBox = (CheckBox) findViewById(R.id.langKoCheckBox);
		unitCelsiusCheckBox = (CheckBox) findViewById(R.id.unitCelsiusCheckBox);
		unitFahrenheitCheckBox = (CheckBox) findViewById(R.id.unitFahrenheitCheckBox);	
		doReportCheckBox = (CheckBox) findViewById(R.id.doReportCheckBox);
		doAlertCheckBox = (CheckBox) findViewById(R.id.doAlertCheckBox);
		doColorCheckBox = (CheckBox) findViewById(R.id.doColorCheckBox);
		langTradChineseRL = (RelativeLayout) findViewById(R.id.langTradChineseRL);
		langSimpleChineseRL = (RelativeLayout) findViewById(R.id.langSimpleChineseRL);
		langEngRL = (RelativeLayout) findViewById(R.id.langEngRL);
		langJpRL = (RelativeLayout) findViewById(R.id.langJpRL);		
		langKoRL = (RelativeLayout) findViewById(R.id.langKoRL);
		unitCelsiusRL = (RelativeLayout) findViewById(R.id.unitCelsiusRL);
		unitFahrenheitRL = (RelativeLayout) findViewById(R.id.unitFahrenheitRL);	
		doReportRL = (RelativeLayout) findViewById(R.id.doReportRL);	
		doAlertRL = (RelativeLayout) findViewById(R.id.doAlertRL);
		doColorRL = (RelativeLayout) findViewById(R.id.doColorRL);
		
		ScrollView sView = (ScrollView) findViewById(R.id.scrollView);
		sView.setVerticalScrollBarEnabled(true);
		
		// Set up title
		setTitleText(getResources().getString(R.string.setting));
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();	
		// -1 means no language has been saved yet.
		int lang = MainApp.getInstance().getPreferences().getInt("KEY_Lang", -1);
		// No saved language: pick the supported locale matching the system default
		if(lang == -1){
			Locale currentLocal=Locale.getDefault();
			String local=currentLocal.toString();
			// The whole locale string must match: a default whose toString equals that of
			// supportedLocales[2] gives index 2. Matching only the language part does not count.
			for(int i=0; i<ThermoHelper.supportedLocales.length; i++){
				if(ThermoHelper.supportedLocales[i].toString().equals(local)){
					lang = i;
					break;
				}
			}
		}
		// With no saved value and no match, index 0 is shown checked.
		lang =  lang == -1 ? 0 : lang;
		
		langTradChineseCheckBox.setChecked(false);
		langSimpleChineseCheckBox.setChecked(false);
		langEngCheckBox.setChecked(false);
		langJpCheckBox.setChecked(false);
		langKoCheckBox.setChecked(false);
		
		// A stored index outside 0 to 4 leaves all five language boxes unchecked.
		if(lang == 0)
			langTradChineseCheckBox.setChecked(true);
		else if(lang == 1)
			langSimpleChineseCheckBox.setChecked(true);
		else if(lang == 2)
			langEngCheckBox.setChecked(true);
		else if(lang == 3)
			langJpCheckBox.setChecked(true);
		else if(lang == 4)
			langKoCheckBox.setChecked(true);

		String strUnit = MainApp.getInstance().getPreferences().getString("KEY_Unit", "\u00b0C"); 		 
		// Only the exact Celsius string, which is also the default, checks Celsius; any other
		// stored string shows Fahrenheit.
		if ("\u00b0C".equals(strUnit))
		{
			unitCelsiusCheckBox.setChecked(true);
			unitFahrenheitCheckBox.setChecked(false);
		}
		else
		{
			unitCelsiusCheckBox.setChecked(false);
			unitFahrenheitCheckBox.setChecked(true);
		}				
			
		Boolean doReport = MainApp.getInstance().getPreferences().getBoolean("KEY_DoReport", false);			
		doReportCheckBox.setChecked(doReport);
		
		Boolean doAlert = MainApp.getInstance().getPreferences().getBoolean("KEY_DoAlert", false);
		doAlertCheckBox.setChecked(doAlert);

		Boolean colorEnabled = MainApp.getInstance().getPreferences().getBoolean("KEY_DoColor", false);
		doColorCheckBox.setChecked(colorEnabled);
		
		// With direct clicks off, the boxes change only through the row handlers in onClick, which
		// also write the preference.
		langTradChineseCheckBox.setClickable(false);
		langSimpleChineseCheckBox.setClickable(false);
		langEngCheckBox.setClickable(false);
		langJpCheckBox.setClickable(false);
		langKoCheckBox.setClickable(false);
		unitCelsiusCheckBox.setClickable(false);
		unitFahrenheitCheckBox.setClickable(false);		
		doReportCheckBox.setClickable(false);
		doAlertCheckBox.setClickable(false);
		doColorCheckBox.setClickable(false);
		
		// Listeners are attached on each resume; setting one again replaces the old one, so they
		// do not stack.
		langTradChineseRL.setOnClickListener(this);
		langSimpleChineseRL.setOnClickListener(this);
		langEngRL.setOnClickListener(this);
		langJpRL.setOnClickListener(this);
		langKoRL.setOnClickListener(this);
		unitCelsiusRL.setOnClickListener(this);
		unitFahrenheitRL.setOnClickListener(this);	
		doReportRL.setOnClickListener(this);
		doAlertRL.setOnClickListener(this);
		doColorRL.setOnClickListener(this);
	}
}
