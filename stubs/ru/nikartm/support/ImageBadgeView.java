// Stand-in for ru.nikartm.support.ImageBadgeView (library io.github.nikartm:image-support), not
// served here: an image view that draws a count badge in a small circle at its top right corner.
package ru.nikartm.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageBadgeView extends AppCompatImageView {
    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG), text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int badgeValue;

    public ImageBadgeView(Context context) {
        this(context, null);
    }

    public ImageBadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The badge colour, text colour and font are fixed here. The library can also take them,
        // and the badge value, from XML attributes, which this stub passes to the superclass
        // without reading.
        circle.setColor(Color.rgb(229, 57, 53));
        text.setColor(Color.WHITE);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public int getBadgeValue() {
        return badgeValue;
    }

    /** The count to show; 0 or less hides the badge, above 99 shows "99+". */
    public void setBadgeValue(int badgeValue) {
        this.badgeValue = badgeValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeValue <= 0) return;
        String label = badgeValue > 99 ? "99+" : String.valueOf(badgeValue);
        float radius = Math.max(Math.min(getWidth(), getHeight()) / 4f, 8 * getResources().getDisplayMetrics().density);
        text.setTextSize(radius * (label.length() > 2 ? 0.8f : 1.1f));
        float cx = getWidth() - radius, cy = radius;
        canvas.drawCircle(cx, cy, radius, circle);
        canvas.drawText(label, cx, cy - (text.descent() + text.ascent()) / 2, text);
    }
}
