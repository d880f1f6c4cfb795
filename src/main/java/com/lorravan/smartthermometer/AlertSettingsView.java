/*
 * Dialog content that edits the low and high alert temperatures and keeps a two-thumb seek bar and
 * two text fields in step. Stored limits are whole degrees Celsius under KEY_AlertTmpLow and
 * KEY_AlertTmpHeight. When the unit preference is °F, they are converted to Fahrenheit for display
 * on load and back to Celsius on save. The constructor must inflate and find the views before
 * loadSettings fills them. After that, seek bar moves rewrite the fields, field edits move the
 * seek bar, and OK validates, saves and reports to the ClickCallback given through
 * setClickedCallBack.
 */
package com.lorravan.smartthermometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorravan.model.AppHelper;
import com.lorravan.model.ScreenLayouts;

/**
 * Alert setting view
 *
 */
public class AlertSettingsView extends RelativeLayout implements View.OnClickListener {

    // Unit °C
    private String unit = "°C";
    private EditText lowInput;
    private EditText heightInput;
    /**
     * Seek bar progress counts from the bottom of the range: it is the degree value in °C, or the
     * degrees minus 32 in °F, so both units start at progress 0.
     */
    private SeekBarPressure seekBar;
    private TextView unitLabel;
    private ClickCallback clickCallback;
    /**
     * Used both for unit conversion and to shift °F values onto seek bar progress.
     */
    private final int fahrenheitOffset = 32;

    /**
     * Constructor
     *
     * @param context
     */
    public AlertSettingsView(Context context) {
        super(context);
        initViews();
        loadSettings();
    }

    /**
     * Truncates rather than rounds: 29°C gives 52.2 + 32 = 84.2, shown as 84°F, while the default
     * 35°C gives exactly 95°F.
     */
    private int toFahrenheit(int celsiusTmp) {
        return (int) (celsiusTmp * 1.8f + fahrenheitOffset);
    }

    private void initViews() {
        boolean isDoColor = MainApp.getInstance().getPreferences().getBoolean("KEY_DoColor", false);
        if (isDoColor) {
            LayoutInflater.from(getContext()).inflate(ScreenLayouts.ColorScreen.DialogAlert.getLayoutId(), this);

        } else {
            LayoutInflater.from(getContext()).inflate(ScreenLayouts.PlainScreen.DialogAlert.getLayoutId(), this);

        }

        unitLabel = ((TextView) findViewById(R.id.tview_alert_tmp));
        lowInput = ((EditText) findViewById(R.id.etext_alert_low));
        heightInput = ((EditText) findViewById(R.id.etext_alert_height));
        seekBar = ((SeekBarPressure) findViewById(R.id.view_alert_seekbar));

        findViewById(R.id.okButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);

    }

    /**
     * Bounds are inclusive and follow the unit field set in loadSettings; the °F bounds are the °C
     * ones converted, 0°C = 32°F and 50°C = 122°F.
     */
    private boolean isInRange(double value) {
        if ("°F".equals(unit)) {
            //32 - 122
            return value >= 32.0 && value <= 122.0;

        } else {
            //0 - 50
            return value >= 0.0 && value <= 50.0;

        }

    }

    /**
     * Rounds to the nearest degree, e.g. 84°F gives 28.9, stored as 29°C; 29°C shown as 84°F
     * therefore saves back as 29°C.
     */
    private int toCelsius(int fahrenheitTmp) {
        return Math.round((fahrenheitTmp - fahrenheitOffset) * 5f / 9f);
    }

    /**
     * Reads the unit and the stored Celsius limits, which default to 29 and 35 when none are
     * saved. It then fills the label, seek bar and fields before attaching any listeners.
     */
    private void loadSettings() {
        String unitSettings = MainApp.getInstance().getPreferences().getString("KEY_Unit", "°C");
        int lowTmp = MainApp.getInstance().getPreferences().getInt("KEY_AlertTmpLow", 29);
        int highTmp = MainApp.getInstance().getPreferences().getInt("KEY_AlertTmpHeight", 35);

        if ("°F".equals(unitSettings)) {
            unit = "°F";

            // Example: stored 29 and 35 become 84 and 95 for display.
            lowTmp = toFahrenheit(lowTmp);
            highTmp = toFahrenheit(highTmp);

        }

        //Update display UI
        unitLabel.setText(unit);
        seekBar.setUnit(unit);
        if ("°F".equals(unit)) {
            // 84°F becomes progress 52 and 95°F becomes 63, so the 32–122 range maps onto progress
            // 0–90.
            seekBar.setProgressLow(lowTmp - fahrenheitOffset);
            seekBar.setProgressHigh(highTmp - fahrenheitOffset);

        } else {
            seekBar.setProgressLow(lowTmp);
            seekBar.setProgressHigh(highTmp);

        }

        //adjust seekbar and editText relation.
        seekBar.setSeekCallBack(new SeekBarPressure.SeekCallback() {
            @Override
            public void onRangeChanged(int currentLow, int currentHight) {
                // Reverses the offset used above, so progress 52 in °F mode shows as 84. Text set
                // here also passes through the text watchers attached below.
                if ("°F".equals(unit)) {
                    lowInput.setText("" + (currentLow + fahrenheitOffset));
                    heightInput.setText("" + (currentHight + fahrenheitOffset));

                } else {
                    lowInput.setText("" + currentLow);
                    heightInput.setText("" + currentHight);

                }

            }
        });

        //Update low value
        lowInput.setText("" + lowTmp);
        // Both initial values are set before the watchers are attached, so neither is pushed back
        // into the seek bar.
        heightInput.setText("" + highTmp);

        //Add watch
        lowInput.addTextChangedListener(new TextWatcher() {
            // Holds the field's text from just before the current edit, captured in
            // beforeTextChanged.
            private String lastStr = "";

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("SSSSS", "afterTextChanged: " + s);
                // Moves the cursor to the end after every change, including text written by the
                // seek bar callback.
                lowInput.setSelection(lowInput.getText().length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("SSSSS", "beforeTextChanged: " + s);
                lastStr = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("SSSSS", "onTextChanged: " + s);
                // An empty field leaves the seek bar unchanged. So does the first character typed
                // into a field that was empty just before, because lastStr is still empty at that
                // point.
                if (s.toString().equals("")) {
                    return;
                }
                if (lastStr.equals(""))
                    return;

                if ("°F".equals(unit)) {
                    //32 - 122
                    if (isInRange(Double.parseDouble(s.toString()))) {
                        // Only values inside the unit's range move the thumb. For example, typing
                        // 90 in °F sets low progress to 58, while 130 is ignored.
                        seekBar.setProgressLow(Double.parseDouble(s.toString()) - fahrenheitOffset);

                    }
                } else {
                    //0 - 50
                    if (isInRange(Double.parseDouble(s.toString()))) {
                        seekBar.setProgressLow(Double.parseDouble(s.toString()));

                    }

                }
            }
        });
        heightInput.addTextChangedListener(new TextWatcher() {
            // Plays the same role as in the low watcher, for the high field.
            private String lastStr = "";

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("SSSSS", "afterTextChanged: " + s);
                heightInput.setSelection(heightInput.getText().length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("SSSSS", "beforeTextChanged: " + s);
                lastStr = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("SSSSS", "onTextChanged: " + s);
                if (s.toString().equals("")) {
                    return;
                }
                // Uses the same skip rules as the low field: nothing moves for an empty field or
                // for an edit that starts from empty.
                if (lastStr.equals(""))
                    return;
                if ("°F".equals(unit)) {
                    //32 - 122
                    if (isInRange(Double.parseDouble(s.toString()))) {
                        // In °F mode, 113 sets high progress to 81; in °C mode, 45 sets it to 45
                        // directly.
                        seekBar.setProgressHigh(Double.parseDouble(s.toString()) - fahrenheitOffset);

                    }

                } else {
                    //0 - 50
                    if (isInRange(Double.parseDouble(s.toString()))) {
                        seekBar.setProgressHigh(Double.parseDouble(s.toString()));

                    }
                }

            }
        });

    }

    //Hide keyboard
    private void hideKeyboard() {
        // Hides the soft keyboard for this view's window; every OK path and the Cancel path call
        // it.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);

        }

    }

    @Override
    public void onClick(View v) {
        // isOk turns true only when low <= high and both values pass their range checks.
        boolean isLowOk = true, isHighOk = true, isOk = false;
        // Parsed from the fields as shown, so in °F mode they hold Fahrenheit until converted just
        // before saving.
        int alertTmpLow, alertTmpHeight;

        switch (v.getId()) {
            case R.id.okButton: // Save settings
                String showTmpLow = lowInput.getText().toString();
                String showTmpHeight = heightInput.getText().toString();
                // An empty field stops here with the generic error and nothing is saved.
                if (showTmpLow.equals("") || showTmpHeight.equals("")) {
                    AppHelper.showToast(getResources().getString(R.string.err_data));
                    hideKeyboard();
                    return;

                }

                alertTmpLow = Integer.parseInt(showTmpLow);
                alertTmpHeight = Integer.parseInt(showTmpHeight);

                // Values are only saved when low does not exceed high
                if (alertTmpLow <= alertTmpHeight) {
                    if (!showTmpLow.equals("")) {
                        // Low and high are committed separately. A valid high is still stored when
                        // low fails its range check, and a valid low stays stored when high fails.
                        SharedPreferences.Editor editor = MainApp.getInstance().getPreferences().edit();
                        if ("°F".equals(unit)) {
                            if (isInRange(Double.parseDouble(showTmpLow))) {
                                // Stored in Celsius, rounded as described at toCelsius.
                                alertTmpLow = toCelsius(alertTmpLow);
                                // Example: 84°F is stored as 29, so reopening the dialog shows 84
                                // again.
                                editor.putInt("KEY_AlertTmpLow", alertTmpLow);
                                editor.commit();

                            } else {
                                AppHelper.showToast(getResources().getString(R.string.err_msg_exceed_32_122));
                                // The cleared field is then ignored by its watcher, and a later OK
                                // rejects it as missing data.
                                lowInput.setText("");
                                isLowOk = false;
                            }

                        } else {
                            if (isInRange(Double.parseDouble(showTmpLow))) {
                                // In °C mode the typed degree is saved unchanged.
                                editor.putInt("KEY_AlertTmpLow", alertTmpLow);
                                editor.commit();

                            } else {
                                AppHelper.showToast(getResources().getString(R.string.err_msg_exceed_0_50));
                                lowInput.setText("");
                                isLowOk = false;
                            }

                        }

                    } else {
                        if ("°F".equals(unit)) {
                            AppHelper.showToast(getResources().getString(R.string.err_msg_exceed_32_122));

                        } else {
                            AppHelper.showToast(getResources().getString(R.string.err_msg_exceed_0_50));

                        }

                    }
                    if (!showTmpHeight.equals("")) {
                        SharedPreferences.Editor editor = MainApp.getInstance().getPreferences().edit();
                        if ("°F".equals(unit)) {
                            if (isInRange(Double.parseDouble(showTmpHeight))) {
                                alertTmpHeight = toCelsius(alertTmpHeight);
                                editor.putInt("KEY_AlertTmpHeight", alertTmpHeight);
                                editor.commit();

                            } else {
                                AppHelper.showToast(getResources().getString(R.string.err_msg_exceed_32_122));
                                heightInput.setText("");
                                isHighOk = false;
                            }

                        } else {
                            if (isInRange(Double.parseDouble(showTmpHeight))) {
                                editor.putInt("KEY_AlertTmpHeight", alertTmpHeight);
                                editor.commit();

                            } else {
                                AppHelper.showToast(getResources().getString(R.string.err_msg_exceed_0_50));
                                heightInput.setText("");
                                isHighOk = false;
                            }

                        }
                        // isOk is only assigned here, so it stays false unless low <= high and
                        // both range checks passed.
                        isOk = isLowOk && isHighOk;

                    } else {
                        if ("°F".equals(unit)) {
                            AppHelper.showToast(getResources().getString(R.string.err_msg_exceed_32_122));

                        } else {
                            AppHelper.showToast(getResources().getString(R.string.err_msg_exceed_0_50));

                        }
                    }
                }

                // Examples in °C: low 30 and high 40 saves both and confirms. Low 40 and high 30
                // saves nothing and shows the generic error. Low -5 and high 40 saves only 40,
                // clears the low field and shows the 0–50 message.
                if (isOk) {
                    clickCallback.onConfirm();
                } else {
                    // Reached when low > high or when a range check failed; which message shows
                    // depends only on the order of low and high.
                    if (alertTmpLow > alertTmpHeight) {
                        AppHelper.showToast(getResources().getString(R.string.err_data));
                    } else {
                        if ("°F".equals(unit)) {
                            AppHelper.showToast(getResources().getString(R.string.err_msg_exceed_32_122));
                        } else if ("°C".equals(unit)) {
                            AppHelper.showToast(getResources().getString(R.string.err_msg_exceed_0_50));
                        } else {
                            AppHelper.showToast(getResources().getString(R.string.err_data));
                        }
                    }

                }

                hideKeyboard();

                break;
            case R.id.cancelButton: // Cancel
                hideKeyboard();
                // Cancel hides the keyboard and notifies the callback without saving anything.
                clickCallback.onCancel();
                break;
            default:
                break;
        }

    }

    /**
     * Must be called before either button is tapped, because onClick calls the callback without a
     * null check.
     */
    public void setClickedCallBack(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;

    }

    /**
     * Implemented by the host: onConfirm follows a successful save, and onCancel follows the
     * Cancel button.
     */
    public interface ClickCallback {
        void onConfirm();

        void onCancel();

    }

}
