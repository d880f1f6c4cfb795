/*
 * Scanning screen that shows animated dots while a temperature is being detected, and offers
 * cancel, about, query and settings actions. It inflates a colour or plain layout according to the
 * KEY_DoColor preference, then wires each action's button and its text label to one click handler.
 * Clicks go to the ScanListener as numeric codes followed by a vibration. Touch events on the
 * three icon buttons recolour their labels. startAnimation drives the dots through a
 * CountDownTimer that advances a step counter kept in a field.
 */
package com.lorravan.smartthermometer;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorravan.model.ScreenLayouts;

/**
 * Main view of scanning
 *
 */
public class ScanView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

    /**
     * Set through setScanCallBack. onClick calls it without a check, so it must be set before the
     * view receives clicks.
     */
    private ScanListener scanCallback;

    private TextView cancelTextView;

    private TextView animationText;

    /**
     * Frame index for the dots. It is not reset by startAnimation, so a second call continues from
     * the current frame.
     */
    private int animationStep = 0;

    private Button scanCancelButton;

    private Button aboutButton;

    private Button queryButton;

    private Button settingButton;

    private TextView aboutTextView;

    private TextView queryTextView;

    private TextView settingTextView;

    /**
     * Constructor
     *
     * @param context
     */
    public ScanView(Context context) {
        super(context);
        initViews();
        resetState();

    }

    private void initViews() {
        boolean isDoColor = MainApp.getInstance().getPreferences().getBoolean("KEY_DoColor", false);
        if (isDoColor) {
            LayoutInflater.from(getContext()).inflate(ScreenLayouts.ColorScreen.ScanAnimation.getLayoutId(), this);

        } else {
            LayoutInflater.from(getContext()).inflate(ScreenLayouts.PlainScreen.ScanAnimation.getLayoutId(), this);

        }

        scanCancelButton = ((Button) findViewById(R.id.btn_scan_cancel));
        cancelTextView = (TextView) findViewById(R.id.cancelTextView);

        animationText = ((TextView) findViewById(R.id.tview_animation));
        animationStep = 0;

        //On click
        aboutButton = ((Button) findViewById(R.id.aboutButton));
        queryButton = ((Button) findViewById(R.id.queryButton));
        settingButton = ((Button) findViewById(R.id.settingButton));
        aboutTextView = ((TextView) findViewById(R.id.aboutTextView));
        queryTextView = ((TextView) findViewById(R.id.queryTextView));
        settingTextView = (TextView) findViewById(R.id.settingTextView);

        // Each action's button and label share this handler, so tapping either one sends the same
        // action code.
        scanCancelButton.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        queryButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        aboutTextView.setOnClickListener(this);
        queryTextView.setOnClickListener(this);
        settingTextView.setOnClickListener(this);

        // Only the three icon buttons get touch handling, which recolours their matching labels.
        aboutButton.setOnTouchListener(this);
        queryButton.setOnTouchListener(this);
        settingButton.setOnTouchListener(this);

        //title
        ((TextView) findViewById(R.id.rlayout_scan_animation_title).findViewById(R.id.tview_title)).setText(getResources().getString(R.string.title_detect_temp));

    }

    private void resetState() {

    }

    /**
     * Start the animation
     */
    public void startAnimation() {
        // Runs for 5 seconds and ticks every 500 ms. Steps 0 to 3 show empty, ".", "..", "...".
        // Step 4 falls to default, which clears the text and resets the step to 0, and the +1
        // below makes the next tick show "." again, so the cycle is four frames. Nothing happens
        // on finish, so the last frame stays on screen.
        new CountDownTimer(5 * 1000, 500) {
            @Override
            public void onFinish() {

            }

            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    if (animationText != null) {
                        switch (animationStep) {
                            case 0:
                                animationText.setText("");
                                break;
                            case 1:
                                animationText.setText(".");
                                break;
                            case 2:
                                animationText.setText("..");
                                break;
                            case 3:
                                animationText.setText("...");
                                break;
                            default:
                                animationText.setText("");
                                animationStep = 0;
                                break;
                        }
                    }

                    animationStep += 1;

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }.start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Codes are 4096 for cancel, 4097 for about, 4098 for query and 4099 for settings;
            // each click also vibrates.
            case R.id.btn_scan_cancel:
            case R.id.cancelTextView: // Cancel
                scanCallback.onAction(4096);
                MainApp.getInstance().vibrate();
                break;
            case R.id.aboutButton:
            case R.id.aboutTextView:
                scanCallback.onAction(4097);
                MainApp.getInstance().vibrate();
                break;
            case R.id.queryButton:
            case R.id.queryTextView:
                scanCallback.onAction(4098);
                MainApp.getInstance().vibrate();
                break;
            case R.id.settingButton:
            case R.id.settingTextView: // Settings
                scanCallback.onAction(4099);
                MainApp.getInstance().vibrate();
                break;

            default:
                break;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A label follows its button: white while pressed, the default text colour otherwise.
        int textColor = 0;
        if (v.isPressed()) {
            textColor = getResources().getColor(R.color.white);
        } else {
            textColor = getResources().getColor(R.color.defaultTextColor);
        }
        switch (v.getId()) {
            case R.id.aboutButton:
                aboutTextView.setTextColor(textColor);
                break;
            case R.id.queryButton:
                queryTextView.setTextColor(textColor);
                break;
            case R.id.settingButton:
                settingTextView.setTextColor(textColor);
                break;
            default:
                break;
        }
        // On release, all three labels go back to white, whichever button was touched.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int white = getResources().getColor(R.color.white);
            aboutTextView.setTextColor(white);
            queryTextView.setTextColor(white);
            settingTextView.setTextColor(white);

        }

        // Returning false leaves the event unconsumed, so the button still gets its press state
        // and click.
        return false;
    }


    public void setScanCallBack(ScanListener scanCallback) {
        this.scanCallback = scanCallback;
    }

    /**
     * Receives the action codes sent by onClick.
     */
    public interface ScanListener {
        void onAction(int action);

    }

}
