/*
 * About screen showing the app version and three ways out: home, instructions and a web page. Each
 * way out has a button and a text label; both take clicks, while touches on the button recolor its
 * label as press feedback. Home and instructions finish this screen before starting the next one
 * with a fade, whereas the web page opens in a browser and leaves this screen on the stack. The
 * back key goes home the same way.
 */
package com.lorravan.smartthermometer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorravan.model.ScreenLayouts;

public class AboutActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener{

    /**
     * Labels beside the buttons; they take clicks too and are recolored by onTouch.
     */
    private TextView instructionTextView;
    private TextView homeTextView;
    private TextView websiteTextView;
    private TextView versionTextView;
    private Button instructionButton;
    private Button homeButton;
    private Button websiteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved boolean picks the colored or plain layout; a missing key gives the plain one.
        Boolean _pref_do_color = MainApp.getInstance().getPreferences().getBoolean("KEY_DoColor", false);
        if(_pref_do_color) {
            setContentView(ScreenLayouts.ColorScreen.About.getLayoutId());
        } else {
            setContentView(ScreenLayouts.PlainScreen.About.getLayoutId());
        }

        homeTextView = (TextView)findViewById(R.id.homeTextView);
        homeButton = (Button)findViewById(R.id.homeButton);
        homeButton.setOnClickListener(this);
        homeTextView.setOnClickListener(this);
        // Only the button gets the touch listener, so pressing the label itself does not recolor
        // it.
        homeButton.setOnTouchListener(this);

        instructionTextView = (TextView)findViewById(R.id.instructionTextView);
        instructionButton = (Button)findViewById(R.id.instructionButton);
        instructionButton.setOnClickListener(this);
        instructionTextView.setOnClickListener(this);
        instructionButton.setOnTouchListener(this);

        websiteTextView = (TextView)findViewById(R.id.websiteTextView);
        websiteButton = (Button)findViewById(R.id.websiteButton);
        websiteButton.setOnClickListener(this);
        websiteTextView.setOnClickListener(this);
        websiteButton.setOnTouchListener(this);

        versionTextView = (TextView)findViewById(R.id.versionTextView);
        versionTextView.setText(MainApp.getInstance().getVersionName());

        setTitleText(getResources().getString(R.string.about));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void openHome() {
        // Finishing first keeps this screen off the back stack, so back from the home screen does
        // not return to it.
        this.finish();

        Intent intent = new Intent();
        intent.setClass(AboutActivity.this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void openInstruction() {
        this.finish();

        Intent intent = new Intent();
        intent.setClass(AboutActivity.this, InstructionActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void openWebsite(){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.thermo-maker.example/index.php"));
        // Unlike the other targets this screen is not finished, so backing out of the browser
        // comes back here.
        startActivity(browserIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        // Button and label of each target share a case, so either one starts the same navigation
        // and vibration.
        switch(v.getId()){
            case R.id.homeTextView:
            case R.id.homeButton: {
                openHome();
                MainApp.getInstance().vibrate();
                break;
            }
            case R.id.instructionTextView:
            case R.id.instructionButton: {
                openInstruction();
                MainApp.getInstance().vibrate();
                break;
            }
            case R.id.websiteTextView:
            case R.id.websiteButton:{
                openWebsite();
                MainApp.getInstance().vibrate();
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtn;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                openHome();
                // Returning true stops the default back handling, so home is opened instead of
                // this screen merely closing.
                rtn = true;
                break;
            }
            default:
                rtn = super.onKeyDown(keyCode, event);
                break;
        }
        return rtn;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int color;
        int white = getResources().getColor(R.color.white);

        // isPressed is read as the view holds it when this listener runs, which is before the view
        // handles the event itself; pressed gives white, otherwise the default text color.
        if(v.isPressed())
            color = getResources().getColor(R.color.white);
        else
            color = getResources().getColor(R.color.defaultTextColor);

        switch(v.getId()){
            case R.id.homeButton:{
                homeTextView.setTextColor(color);
                break;
            }
            case R.id.instructionButton:{
                instructionTextView.setTextColor(color);
                break;
            }
            case R.id.websiteButton:{
                websiteTextView.setTextColor(color);
                break;
            }
        }

        // On release all three labels return to white, whichever button was touched.
        if (event.getAction() == MotionEvent.ACTION_UP){
            instructionTextView.setTextColor(white);
            homeTextView.setTextColor(white);
            websiteTextView.setTextColor(white);
        }
        // Returning false leaves the event to the button, so its click still fires.
        return false;
    }
}
