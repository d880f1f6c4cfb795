package me.codeboy.android.aligntextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Will force to justify all text its painted
 */
public class JustifyTextView extends TextView {

    /** Will keep track of on which line we are */
    private int lineY;

    /** Width of view on screen (used for justify algorithm) */
    private int viewWidth;

/**
 * Will justify the line inside the canvas
 */
    private void drawJustifiedLine(Canvas cv, int start, String line, float lineWidth) {
        float x = 0;
        float charWidth = 0;
        boolean hangingIndent = false;
        if (isIndented(start, line)) {
            // indent is replaced by 2 spaces on screen
            String newString = "  ";
            float cw = StaticLayout.getDesiredWidth(newString, getPaint());
            cv.drawText(newString, x, lineY, getPaint());
            x += cw;
            line = line.substring(3); //cut first 3ch
        }

        int lineLength = line.length() - 1;
        // two leading ideographic spaces are drawn unjustified
        if (line.length() > 2 && line.charAt(0) == 12288 && line.charAt(1) == 12288) {
            String newString = line.substring(0, 2);
            hangingIndent = true;
            charWidth = StaticLayout.getDesiredWidth(newString, getPaint());
            cv.drawText(newString, x, lineY, getPaint());
            x += charWidth;
        }

        //justify the line
        float s = (viewWidth - lineWidth) / lineLength;
        for (int i = hangingIndent ? 2 : 0; i < line.length(); i++) {
            String newString = String.valueOf(line.charAt(i));
            charWidth = StaticLayout.getDesiredWidth(newString, getPaint());
            cv.drawText(newString, x, lineY, getPaint());
            x += charWidth + s;
        }
    }

    private boolean isIndented(int start, String line) {
        return line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ';
    }

    private boolean needsJustify(String line) {
        return !(line.length() == 0 || line.charAt(line.length() - 1) == '\n'); // a line ending with a newline is not justified
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public JustifyTextView(Context context) {
        super(context);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas c) {
        TextPaint tp = getPaint();
        tp.setColor(getCurrentTextColor());
        tp.drawableState = getDrawableState();

        viewWidth = this.getMeasuredWidth();
        String lineString = this.getText().toString();
        lineY = 0;
        lineY += getTextSize();

        Layout layout = getLayout();
        if (layout != null) {
            Paint.FontMetrics fm = tp.getFontMetrics();
            int textHeight = (int) (Math.ceil(fm.descent - fm.ascent));
            textHeight = (int) (textHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());

            // Line by line draw
            for (int i = 0; i < layout.getLineCount(); i++) {
                int lineStart = layout.getLineStart(i);
                int lineEnd = layout.getLineEnd(i);
                float lineWidth = StaticLayout.getDesiredWidth(lineString, lineStart, lineEnd, getPaint());

                String line = lineString.substring(lineStart, lineEnd);
                //if no more solid text found just finish
                if (line.equals("")) {
                    break;
                }
                if (i < layout.getLineCount() - 1) {
                    // the last line is not justified
                    if (needsJustify(line)) {
                        drawJustifiedLine(c, lineStart, line, lineWidth);
                    } else {
                        c.drawText(line, 0, lineY, tp);
                    }
                } else {
                    c.drawText(line, 0, lineY, tp);
                }
                lineY += textHeight;
            }
        }
    }

}
