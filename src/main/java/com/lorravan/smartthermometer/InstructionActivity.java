/*
 * Three-page usage guide. Pages 1 and 2 show a photo that alternates every second between two
 * images, driven by one Runnable that reposts itself on a Handler from onCreate until onDestroy;
 * page 3 hides the photo and shows an explanation layout. Previous and next step pageNumber, and
 * stepping below 1 or past 3 leaves the guide. With Intent extras the guide starts at the page
 * they give and leaves to the measure error screen; without them it starts at page 1 and leaves to
 * the about screen. The back key always goes to the about screen.
 */
package com.lorravan.smartthermometer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorravan.model.ScreenLayouts;

public class InstructionActivity extends BaseActivity {
    /**
     * flipState values: TOGGLE_BACK_AND_FORTH means the front image is up and the next tick shows
     * the back one; GO_TO_FRONT means the reverse.
     */
    private static final int TOGGLE_BACK_AND_FORTH = 1;
    private static final int GO_TO_FRONT = 2;

    /**
     * Current page, 1 to 3 while shown; clicks move it one step past either end just before
     * leaving.
     */
    private int pageNumber;
    private int flipState;

    /**
     * Time between photo flips, and before the first one.
     */
    private final int delayMillis = 1000;
    /**
     * Set when the Intent has extras; chooses the measure error screen over about as the exit past
     * either end.
     */
    private boolean hasExtras = false;
    private Handler handler;
    /**
     * Created once by scheduleFlip and reposted after each run; onDestroy removes it and clears
     * the field.
     */
    private Runnable flipRunnable;

    private TextView explainText;
    private ImageView photo;
    private RelativeLayout explainLayout;
    private TextView previousPageTextView;
    private TextView homeTextView;
    private TextView nextPageTextView;
    private Button previousPageButton;
    private Button nextPageButton;
    private Button homeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Boolean _pref_do_color = MainApp.getInstance().getPreferences().getBoolean("KEY_DoColor", false);
        if(_pref_do_color) {
            setContentView(ScreenLayouts.ColorScreen.Instruction.getLayoutId());
        } else {
            setContentView(ScreenLayouts.PlainScreen.Instruction.getLayoutId());
        }

        flipState = TOGGLE_BACK_AND_FORTH;
        pageNumber = 1;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            hasExtras = true;
            // getInt gives 0 when the key is absent; 0 matches no page in showPage, so the views
            // keep their layout state until next moves to page 1, while previous makes -1 and
            // leaves.
            pageNumber = extras.getInt("KEY_BUNDLE_InstructionPage");
        }
        explainText = (TextView) findViewById(R.id.tview_inst_explain);
        photo = (ImageView) findViewById(R.id.iview_inst_photo);
        explainLayout = (RelativeLayout) findViewById(R.id.rlayout_inst_explain_3);
        previousPageButton = (Button) findViewById(R.id.previousPageButton);
        previousPageTextView = (TextView) findViewById(R.id.previousPageTextView);
        // Every button gets both listeners and every label gets clickListener, so button and label
        // navigate alike.
        previousPageButton.setOnTouchListener(touchListener);
        previousPageButton.setOnClickListener(clickListener);
        previousPageTextView.setOnClickListener(clickListener);

        nextPageButton = (Button) findViewById(R.id.nextPageButton);
        homeTextView = (TextView) findViewById(R.id.homeTextView);
        nextPageButton.setOnTouchListener(touchListener);
        nextPageButton.setOnClickListener(clickListener);
        homeTextView.setOnClickListener(clickListener);

        homeButton = (Button) findViewById(R.id.homeButton);
        nextPageTextView = (TextView) findViewById(R.id.nextPageTextView);
        homeButton.setOnTouchListener(touchListener);
        homeButton.setOnClickListener(clickListener);
        nextPageTextView.setOnClickListener(clickListener);

        setTitleText(getResources().getString(R.string.instruction_how_to_use));

        // Must exist before scheduleFlip, which posts to it without a null check.
        handler = new Handler();
        // Shows the start page before the first flip, which runs delayMillis later.
        showPage(pageNumber);
        scheduleFlip();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending post ends the flip loop, since only a run reposts it.
        if(handler != null && flipRunnable != null) {
            handler.removeCallbacks(flipRunnable);
            flipRunnable = null;
        }
    }

    private void showPage(int page_num) {
        // Each page resets flipState, so the next tick shows that page's back image whatever state
        // the previous page left.
        if (page_num == 1) {
            explainText.setText(getResources().getString(R.string.instruction_page_1));
            photo.setScaleType(ScaleType.FIT_XY);
            photo.setImageResource(R.drawable.guide_1);
            explainLayout.setVisibility(View.GONE);
            flipState = TOGGLE_BACK_AND_FORTH;
        } else if (page_num == 2) {
            explainText.setText(getResources().getString(R.string.instruction_page_2));
            photo.setScaleType(ScaleType.FIT_CENTER);
            photo.setImageResource(R.drawable.guide_3);
            explainLayout.setVisibility(View.GONE);
            flipState = TOGGLE_BACK_AND_FORTH;
        } else if (page_num == 3) {
            explainText.setText(getResources().getString(R.string.instruction_page_3));
            // Resource id 0 clears the photo; flip ticks keep running on this page but change no
            // image.
            photo.setImageResource(0);
            explainLayout.setVisibility(View.VISIBLE);
            flipState = TOGGLE_BACK_AND_FORTH;
        }
    }

    // alternates the guide image of pages 1 and 2, rescheduling itself every delayMillis
    private void scheduleFlip() {
        // The null check makes every run reuse one Runnable, which removeCallbacks in onDestroy
        // can then find.
        if (handler != null && flipRunnable == null) {
            flipRunnable = new Runnable(){
                @Override
                public void run() {
                    // Reads pageNumber at tick time, so after a page change the next tick flips
                    // that page's images; the tick timing is not reset, so that flip can come
                    // sooner than a second.
                    if (flipState == TOGGLE_BACK_AND_FORTH) {
                        flipState = GO_TO_FRONT;
                        if (pageNumber == 1) {
                            photo.setScaleType(ScaleType.FIT_XY);
                            photo.setImageResource(R.drawable.guide_2);
                        } else if (pageNumber == 2) {
                            photo.setScaleType(ScaleType.FIT_CENTER);
                            photo.setImageResource(R.drawable.guide_4);
                        }
                    } else {
                        flipState = TOGGLE_BACK_AND_FORTH;

                        if (pageNumber == 1) {
                            photo.setScaleType(ScaleType.FIT_XY);
                            photo.setImageResource(R.drawable.guide_1);
                        } else if (pageNumber == 2) {
                            photo.setScaleType(ScaleType.FIT_CENTER);
                            photo.setImageResource(R.drawable.guide_3);
                        }
                    }
                    scheduleFlip();
                }
            };
        }
        // Example: posted from onCreate, the first flip runs 1000 ms later and each run posts the
        // next, so pages 1 and 2 change image every 1000 ms, including while the activity is
        // paused.
        handler.postDelayed(flipRunnable, delayMillis);
    }

    private void goHome() {
        // Finishing before starting the next screen keeps the guide off the back stack;
        // goMeasureError and goAbout do the same.
        finish();

        Intent intent = new Intent();
        intent.setClass(InstructionActivity.this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void goMeasureError() {
        finish();

        Intent intent = new Intent();
        intent.setClass(InstructionActivity.this, MeasureErrorActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    protected void goAbout() {
        finish();

        Intent intent = new Intent();
        intent.setClass(InstructionActivity.this, AboutActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.homeButton:
                case R.id.homeTextView: {
                    goHome();
                    MainApp.getInstance().vibrate();
                    break;
                }
                case R.id.previousPageButton:
                case R.id.previousPageTextView: {
                    // Example: on page 1, previous makes pageNumber 0, which is below 1, so the
                    // guide leaves; on page 2 it makes 1 and shows page 1.
                    pageNumber--;
                    if (pageNumber < 1) {
                        if (hasExtras) {
                            goMeasureError();
                        } else {
                            goAbout();
                        }
                    } else {
                        showPage(pageNumber);
                    }
                    MainApp.getInstance().vibrate();
                    break;
                }
                case R.id.nextPageButton:
                case R.id.nextPageTextView: {
                    pageNumber++;
                    // Example: next on page 3 makes 4 and the guide leaves; on page 2 it makes 3
                    // and shows the explanation page.
                    if (pageNumber > 3) {
                        if (hasExtras) {
                            goMeasureError();
                        } else {
                            goAbout();
                        }
                    } else {
                        showPage(pageNumber);
                    }
                    MainApp.getInstance().vibrate();
                    break;
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtn;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Goes to the about screen even when hasExtras is set, unlike stepping past either
                // end.
                goAbout();
                rtn = true;
                break;
            }
            default: {
                rtn = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return rtn;
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int color;
            int white = getResources().getColor(R.color.white);

            // Same feedback as on the about screen: the button's label turns white while the
            // button reads as pressed, otherwise it takes the default text color.
            if (v.isPressed())
                color = getResources().getColor(R.color.white);
            else
                color = getResources().getColor(R.color.defaultTextColor);

            switch (v.getId()) {
                case R.id.homeButton: {
                    homeTextView.setTextColor(color);
                    break;
                }
                case R.id.previousPageButton: {
                    previousPageTextView.setTextColor(color);
                    break;
                }
                case R.id.nextPageButton: {
                    nextPageTextView.setTextColor(color);
                    break;
                }
            }

            // Release resets all three labels to white; returning false lets the click still fire.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                previousPageTextView.setTextColor(white);
                homeTextView.setTextColor(white);
                nextPageTextView.setTextColor(white);
            }
            return false;
        }
    };
}
