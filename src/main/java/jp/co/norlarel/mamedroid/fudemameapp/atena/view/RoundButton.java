/*
 * Draws its own background behind a centred bold TextView label, and shows a translucent blue
 * overlay while a finger is held on it. onLayout records the current size in bounds and a
 * one-pixel inset in innerBounds; the inset's height sets the corner radius in onDraw according to
 * style. onTouchEvent updates the pressed flag, then lets the base class handle the event, so
 * setOnClickListener works as on any view.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

// Button with a round, rectangular or rounded-rectangle background
class RoundButton extends RelativeLayout {
    int fillColor = Color.LTGRAY;
    /**
     * Translucent overlay drawn over the fill while pressed.
     */
    int overlayColor = Color.argb(100, 100, 150, 255);
    /**
     * Inset between bounds and innerBounds; only the inner height is used, to set corner radii.
     */
    int borderWidth = 1;
    TextView label;

    Paint backgroundPaint; // fill colour
    Paint pressedPaint; // overlay colour while pressed
    boolean pressed = false;
    enum ButtonStyle { Style_Round, Style_Rect, Style_RoundRect}
    ButtonStyle style = ButtonStyle.Style_Round;
    RectF bounds;
    RectF innerBounds;

    public RoundButton(Context context) {
        super(context);
        // Layout containers skip onDraw by default; this call makes the custom background draw.
        setWillNotDraw(false);

        label = new TextView(context);
        this.addView(label);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setGravity(Gravity.CENTER);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(fillColor);

        Paint strokePaint = new Paint();

        pressedPaint = new Paint();
        pressedPaint.setColor(overlayColor);

        bounds = new RectF(0, 0, 0, 0);
        innerBounds = new RectF(0, 0, 0, 0);
    }

    public void setLabel(String labelString) {
        label.setText(labelString);
    }

    public void setLabelColor(int color) {
        label.setTextColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(style == ButtonStyle.Style_Rect)
        {
            canvas.drawRect(bounds, backgroundPaint);
            if (pressed) {
                canvas.drawRect(bounds, pressedPaint);
            }
        }
        else if(style == ButtonStyle.Style_Round)
        {
            // A radius of half the inner height gives fully rounded ends. With a 60-pixel-high
            // button the inner height is 58, so the radius is 29 here, while the rounded-rectangle
            // case below uses 14.5.
            canvas.drawRoundRect(bounds, innerBounds.height() / 2, innerBounds.height() / 2, backgroundPaint);
            if (pressed) {
                canvas.drawRoundRect(bounds, innerBounds.height() / 2, innerBounds.height() / 2, pressedPaint);
            }
        }
        else
        {
            canvas.drawRoundRect(bounds, innerBounds.height() / 4, innerBounds.height() / 4, backgroundPaint);
            if (pressed) {
                canvas.drawRoundRect(bounds, innerBounds.height() / 4, innerBounds.height() / 4, pressedPaint);
            }
        }

        // Children such as the label are drawn after onDraw returns, so they appear over the
        // background.
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = right - left;
        bounds.bottom = bottom - top;

        innerBounds.left = bounds.left + borderWidth;
        innerBounds.top = bounds.top + borderWidth;
        innerBounds.right = bounds.right - borderWidth;
        innerBounds.bottom = bounds.bottom - borderWidth;

        // The label is stretched to the full button size before children are laid out, so its
        // centre gravity centres the text on the button.
        RelativeLayout.LayoutParams lpar = (RelativeLayout.LayoutParams) label.getLayoutParams();
        lpar.width = (int)bounds.width();
        lpar.height = (int)bounds.height();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Touch coordinates are shifted into the parent's coordinates so they compare with getLeft
        // through getBottom in hitTest.
        Point point = new Point((int) event.getX() + this.getLeft(), (int) event.getY() + this.getTop());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressedState(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging off the button clears the overlay, and dragging back sets it again.
                setPressedState(hitTest(point));
                break;
            case MotionEvent.ACTION_UP:
                setPressedState(false);
                break;
        }

        // The base handling still runs, and it delivers the click to the listener.
        return super.onTouchEvent(event);
    }

    public void setFillColor(int color) {
        this.fillColor = color;
        this.backgroundPaint.setColor(fillColor);
    }

    /**
     * No redraw is requested; the style shows at the next draw.
     */
    public void setStyle(ButtonStyle style) {
        this.style = style;
    }

    public boolean hitTest(Point point) {
        // The bounds are inclusive and in the parent's coordinates.
        return (this.getLeft() <= point.x) && (point.x <= this.getRight()) && (this.getTop() <= point.y) && (point.y <= this.getBottom());
    }

    public void setPressedState(boolean bPressed) {
        // Redraws only when the state actually changes, so repeated move events do not trigger
        // redraws.
        if (pressed != bPressed) {
            pressed = bPressed;
            invalidate();
        }
    }

    public void setCornerScale(float v) {
    }
}
