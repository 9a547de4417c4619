// Stand-in for the TextDrawable library (com.amulyakhare.textdrawable), which no registry serves.
// It is not the library's code: it holds only what the app calls.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * A solid round shape in one colour with a short text drawn in its middle, in black or white,
 * whichever reads better on that colour.
 */
public class TextDrawable extends ShapeDrawable {

    public interface IShapeBuilder {
        TextDrawable buildRound(String text, int color);
    }

    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(String text, int color) {
        super(new OvalShape());
        getPaint().setColor(color);
        // No size of its own: it fills the view that shows it.
        setIntrinsicWidth(-1);
        setIntrinsicHeight(-1);
        this.text = text;
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        // The library draws white text unless told otherwise; here dark colours get white, light
        // ones black.
        textPaint.setColor(brightness > 160 ? Color.BLACK : Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static IShapeBuilder builder() {
        return new IShapeBuilder() {
            @Override
            public TextDrawable buildRound(String text, int color) {
                return new TextDrawable(text, color);
            }
        };
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }
}
