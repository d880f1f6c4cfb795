/*
 * A horizontal slider with two thumbs that marks a range between them and reports it as whole
 * numbers from minValue to maxValue. Thumb positions are kept in pixels (lowX, highX, the thumb
 * centres) and turned into values on each draw. progressLow and progressHigh keep the last values,
 * so onMeasure and the setters can turn them back into pixels. onMeasure must run first, since it
 * sets width and trackWidth that touches and drawing depend on. A touch picks a region with
 * hitTest, moves the pixel positions and invalidates; onDraw then chooses the thumb drawables,
 * draws them and calls the callback, which must already be set.
 */
package com.lorravan.smartthermometer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;

public class SeekBarPressure extends View
{
    private Drawable thumbLeft, thumbRight, progressDrawable, backgroundDrawable;
    /**
     * Thumb width and height in pixels; each thumb is drawn as a thumbSize square, and half of it
     * (integer division) is the margin that keeps thumb centres inside the view.
     */
    private int thumbSize;
    /**
     * Centre x in pixels of the left and right thumb; valid positions run from thumbSize/2 to
     * trackWidth + thumbSize/2.
     */
    private double lowX = 0, highX = 0;
    private int width;
    private int height;
    /**
     * Pixel length a thumb centre can travel: the view width minus one thumb, set in onMeasure.
     */
    private int trackWidth;
    /**
     * Top edge of the thumbs; hit tests accept y only from here to verticalOffset + thumbSize.
     */
    private static int verticalOffset = 0;
    // Region returned by hitTest:
    // 1 - left thumb
    // 2 - right thumb
    // 3 - track left of the middle, 4 - track right of the middle
    private int touchedThumb = 0;
    /**
     * Last values derived in onDraw or passed to the setters; onMeasure turns them back into
     * pixels so a new layout keeps the selection.
     */
    private double progressLow = 0;
    private double progressHigh = 50;
    /**
     * Read from the KEY_DoColor preference; true selects the mipmap resources for track and
     * thumbs, false the drawable ones.
     */
    Boolean colorEnabled = false;

    /**
     * Every pixel-to-value formula scales by maxValue, which setUnit switches between 50 and 90.
     */
    private double minValue = 0, maxValue = 50;

    private SeekCallback seekCallBack;

    /**
     * Drawable states given to a thumb while it is touched and after it is released.
     */
    private static final int[] pressedState = new int[]{android.R.attr.state_pressed, android.R.attr.state_window_focused};
    private static final int[] emptyState = new int[]{};

    public interface SeekCallback
    {
        /**
         * Called with the rounded low and high values after each draw in which they do not cross.
         */
        public void onRangeChanged(int min, int max);
    }

    /**
     * Rounds half away from zero through BigDecimal, e.g. 91.5 gives 92 and -2.5 gives -3, then
     * takes the int value.
     */
    private int roundValue(double val)
    {
        BigDecimal bg = new BigDecimal(val);
        return bg.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * The preference is read first because it decides which resource family is loaded; both thumbs
     * start unpressed.
     */
    public SeekBarPressure(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        loadColorPref();
        if (colorEnabled)
        {
            progressDrawable = getResources().getDrawable(R.mipmap.seekbarpressure_bg_progress, null);
            backgroundDrawable = getResources().getDrawable(R.mipmap.seekbarpressure_bg_normal, null);
            thumbLeft = getResources().getDrawable(R.mipmap.seekbarpressure_thumb_l, null);
            thumbRight = getResources().getDrawable(R.mipmap.seekbarpressure_thumb_r, null);
        } else
        {
            progressDrawable = getResources().getDrawable(R.drawable.seekbarpressure_bg_progress, null);
            backgroundDrawable = getResources().getDrawable(R.drawable.seekbarpressure_bg_normal, null);
            thumbLeft = getResources().getDrawable(R.drawable.seekbarpressure_thumb_l, null);
            thumbRight = getResources().getDrawable(R.drawable.seekbarpressure_thumb_r, null);
        }
        thumbLeft.setState(emptyState);
        thumbRight.setState(emptyState);
        thumbSize = getResources().getDimensionPixelSize(R.dimen.seekbar_thumb_wh);
    }

    public SeekBarPressure(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
        loadColorPref();
    }

    public SeekBarPressure(Context context)
    {
        this(context, null);
        loadColorPref();
    }

    private void loadColorPref()
    {
        colorEnabled = MainApp.getInstance().getPreferences().getBoolean("KEY_DoColor", false);
    }

    // Redraw
    private void redraw()
    {
        invalidate();
    }

    /**
     * Hit test to find which handle is touched
     */
    public int hitTest(MotionEvent ev)
    {
        // The checks run in order, so where the thumbs overlap a touch on them returns 1. Regions
        // 3 and 4 split the rest of the band at the midpoint between the thumb centres. 0 is any
        // other point in the band within the view width, and 5 is everything else.
        if (ev.getY() >= verticalOffset &&
            ev.getY() <= thumbSize + verticalOffset &&
            ev.getX() >= (lowX - thumbSize / 2) &&
            ev.getX() <= (lowX + thumbSize / 2))
        {
            return 1;
        }
        if (ev.getY() >= verticalOffset &&
            ev.getY() <= thumbSize + verticalOffset &&
            ev.getX() >= (highX - (thumbSize / 2)) &&
            ev.getX() <= (highX + (thumbSize / 2)))
        {
            return 2;
        }
        if (ev.getY() >= verticalOffset &&
            ev.getY() <= thumbSize + verticalOffset &&
            (ev.getX() >= 0 && ev.getX() < (lowX - (thumbSize / 2))
                || ev.getX() > (lowX + (thumbSize / 2)) && ev.getX() <= (highX + lowX) / 2))
        {
            return 3;
        }
        if (ev.getY() >= verticalOffset &&
            ev.getY() <= thumbSize + verticalOffset &&
            (ev.getX() > (highX + lowX) / 2 && ev.getX() < (highX - (thumbSize / 2))
                || ev.getX() > (highX + (thumbSize / 2)) && ev.getX() <= width))
        {
            return 4;
        }
        if (ev.getX() >= 0 && ev.getX() <= width && ev.getY() >= verticalOffset && ev.getY() <= thumbSize + verticalOffset)
        {
            return 0;
        }
        return 5;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        double lowCalc, highCalc;
        // Turns pixel centres back into values: with thumbSize 40, trackWidth 460 and maxValue 50,
        // lowX 112 gives round((112 - 20) * 50 / 460) = 10.
        lowCalc = roundValue((((lowX - (thumbSize / 2) ) * maxValue) / trackWidth));
        highCalc = roundValue((((highX - (thumbSize / 2) ) * maxValue) / trackWidth));
        // When the rounded values cross, nothing is drawn and the callback is not called for this
        // frame.
        if (lowCalc > highCalc)
        {
            // DONT DO ANYTHING WHEN THIS HAPPEN. High value is less than low value
        } else
        {
            // The highlighted segment runs from the left to the right thumb centre over the full
            // view height.
            backgroundDrawable.setBounds((int) lowX, 0, (int) highX, height);
            backgroundDrawable.draw(canvas);
            // The thumbs are loaded anew below, so the pressed state that a touch set is carried
            // over.
            int[] leftState = thumbLeft.getState(), rightState = thumbRight.getState();
            // Taken together, the two tests come down to highCalc == maxValue: the alternate right
            // drawable is used whenever the right thumb is at the top, including when both thumbs
            // are there.
            if ((highCalc == maxValue && lowCalc != maxValue) || (highCalc == lowCalc && maxValue == lowCalc))
            {
                // Highest value equals to maximum value
                if (colorEnabled)
                {
                    thumbRight = getResources().getDrawable(R.mipmap.seekbarpressure_thumb_ar, null);
                } else
                {
                    thumbRight = getResources().getDrawable(R.drawable.seekbarpressure_thumb_ar, null);
                }
            } else
            {
                if (colorEnabled)
                {
                    thumbRight = getResources().getDrawable(R.mipmap.seekbarpressure_thumb_r, null);
                } else
                {
                    thumbRight = getResources().getDrawable(R.drawable.seekbarpressure_thumb_r, null);
                }
            }
            // Likewise this comes down to lowCalc == minValue, choosing the alternate left
            // drawable whenever the left thumb is at the bottom.
            if ((lowCalc == minValue && highCalc != minValue) || (lowCalc == highCalc && minValue == highCalc))
            {
                // Lowest value equals to minimum value
                if (colorEnabled)
                {
                    thumbLeft = getResources().getDrawable(R.mipmap.seekbarpressure_thumb_al, null);
                } else
                {
                    thumbLeft = getResources().getDrawable(R.drawable.seekbarpressure_thumb_al, null);
                }
            } else
            {
                if (colorEnabled)
                {
                    thumbLeft = getResources().getDrawable(R.mipmap.seekbarpressure_thumb_l, null);
                } else
                {
                    thumbLeft = getResources().getDrawable(R.drawable.seekbarpressure_thumb_l, null);
                }
            }
            thumbLeft.setState(leftState);
            thumbRight.setState(rightState);
            // Each thumb is a thumbSize square centred on its x position, with its top at
            // verticalOffset.
            thumbLeft.setBounds((int) (lowX - (thumbSize / 2)), verticalOffset, (int) (lowX + (thumbSize / 2)), thumbSize + (verticalOffset));
            thumbLeft.draw(canvas);

            thumbRight.setBounds((int) (highX - (thumbSize / 2)), verticalOffset, (int) (highX + (thumbSize / 2)), thumbSize + (verticalOffset));
            thumbRight.draw(canvas);

            Log.d("SSSSS", "Low: " + lowCalc + ", Heigh: " + highCalc + ", OFL: " + lowX + ", OFH: " + highX);
            // Storing the drawn values lets onMeasure restore the same selection. The callback
            // fires on every such draw, even when the values did not change.
            progressLow = lowCalc;
            progressHigh = highCalc;
            seekCallBack.onRangeChanged((int)lowCalc, (int)highCalc);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int mHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int mWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        width = mWidth;
        // offset
        lowX = (thumbSize / 2);
        // track
        highX = (mWidth - thumbSize / 2);
        // width of view - width of thumb
        trackWidth = (mWidth - thumbSize);

        // Example with width 500 and thumbSize 40: lowX starts at 20, highX at 480 and trackWidth
        // at 460. A stored progressLow of 10 with maxValue 50 moves lowX to round(10 / 50 * 460) +
        // 20 = 112. Values at the range ends skip the conversion and keep the end positions.
        if (progressLow != minValue)
        {
            lowX = roundValue((progressLow / maxValue * trackWidth) ) + (thumbSize / 2);
        }
        if (progressHigh != maxValue)
        {
            highX = roundValue((progressHigh / maxValue * trackWidth) ) + (thumbSize / 2);
        }
        height = mHeight;
        // The view takes exactly the sizes in the measure specs, whatever their mode.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            // The region is chosen once per gesture, and MOVE events reuse it. Only a gesture that
            // starts on a thumb (1 or 2) drags. A touch on the track (3 or 4) moves the thumb on
            // that side of the midpoint to the touch x once.
            touchedThumb = hitTest(ev);
            if (touchedThumb == 1)
            {
                thumbLeft.setState(pressedState);
            } else if (touchedThumb == 2)
            {
                thumbRight.setState(pressedState);
            } else if (touchedThumb == 3)
            {
                thumbLeft.setState(pressedState);
                thumbRight.setState(emptyState);
                // The jump is clamped to the travel range, thumbSize/2 to trackWidth +
                // thumbSize/2.
                if (ev.getX() < 0 || ev.getX() <= thumbSize / 2)
                {
                    lowX = (thumbSize / 2);
                } else if (ev.getX() > width - (thumbSize / 2))
                {
                    lowX = trackWidth + (thumbSize / 2);
                } else
                {
                    lowX = roundValue(ev.getX());
                }
            } else if (touchedThumb == 4)
            {
                thumbRight.setState(pressedState);
                thumbLeft.setState(emptyState);
                // Only the right end is clamped here, since region 4 starts right of the midpoint.
                if (ev.getX() >= (width - (thumbSize / 2)))
                {
                    highX = trackWidth + (thumbSize / 2);
                } else
                {
                    highX = roundValue(ev.getX());
                }
            }
            redraw();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) // DRAG
        {
            if (touchedThumb == 1)
            {
                // The left thumb is clamped at the left end. Past the right edge, both thumbs meet
                // at the right end. Otherwise it follows the finger and pushes the right thumb
                // ahead when it would pass it, e.g. lowX 300 against highX 280 sets highX to 300.
                if (ev.getX() < 0 || ev.getX() <= (thumbSize / 2))
                {
                    lowX = (thumbSize / 2);
                } else
                {
                    if (ev.getX() >= width - (thumbSize / 2))
                    {
                        lowX = trackWidth + (thumbSize / 2);
                        highX = lowX;
                    } else
                    {
                        lowX = roundValue(ev.getX());
                        if ((highX - lowX) <= 0)
                        {
                            if (lowX <= trackWidth + (thumbSize / 2))
                            {
                                highX = lowX;
                            } else
                            {
                                highX = trackWidth + (thumbSize / 2);
                            }
                        }
                    }
                }
            } else if (touchedThumb == 2)
            {
                // Mirrors the left thumb: past the left edge both thumbs collapse to the left end,
                // past the right edge it stops there, and otherwise it pulls the left thumb back
                // when it would cross it.
                if (ev.getX() < (thumbSize / 2))
                {
                    highX = (thumbSize / 2);
                    lowX = (thumbSize / 2);
                } else
                {
                    if (ev.getX() > (width - (thumbSize / 2)))
                    {
                        highX = (thumbSize / 2) + trackWidth;
                    } else
                    {
                        highX = roundValue(ev.getX());
                        // Normalise
                        if ((highX - lowX) <= 0)
                        {
                            if (highX >= (thumbSize / 2))
                            {
                                lowX = highX;
                            } else
                            {
                                lowX = (thumbSize / 2);
                            }
                        }
                    }
                }
            }
            redraw();
        } else if (ev.getAction() == MotionEvent.ACTION_UP)
        {
            // IDLE
            thumbLeft.setState(emptyState);
            thumbRight.setState(emptyState);
        }
        // Returning true for every event keeps the MOVE and UP events of the gesture coming to
        // this view.
        return true;
    }

    public void setProgressHigh(double progressHigh)
    {
        // Uses the trackWidth from the last measure. Before the first measure trackWidth is 0, so
        // the centre lands at thumbSize/2 until onMeasure recomputes it from the stored value.
        // Passing the current value does nothing.
        if (this.progressHigh != progressHigh)
        {
            this.progressHigh = progressHigh;

            highX = roundValue((progressHigh / maxValue * trackWidth) ) + (thumbSize / 2);

            redraw();
        }
    }

    /**
     * Same conversion for the left thumb: 25 of 50 on a 460-pixel track with thumbSize 40 gives
     * lowX round(0.5 * 460) + 20 = 250.
     */
    public void setProgressLow(double progressLow)
    {
        if (progressLow != this.progressLow)
        {
            this.progressLow = progressLow;
            lowX = roundValue((progressLow / maxValue * trackWidth) ) + (thumbSize / 2);
            redraw();
        }
    }

    public void setSeekCallBack(SeekCallback cb)
    {
        this.seekCallBack = cb;
    }

    public void setUnit(String unit)
    {
        // Only the range bounds change, not the pixel positions, so the next draw reads the same
        // thumb spots on the new scale: a mid-track thumb reads 25 with maxValue 50 and 45 with
        // 90. Any other string, null included, selects the 0 to 50 range.
        if ("\u00b0F".equals(unit))
        {
            minValue = 0;
            maxValue = 90;
        } else
        {
            minValue = 0;
            maxValue = 50;
        }
    }
}
