/*
 * Draws a FixedCursorEditText onto a bitmap and counts the rectangles Robolectric's shadow canvas
 * records, where one rectangle is the cursor bar.
 */
package app.calculator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;

public class FixedCursorEditTextTest extends Screens {

    private ShadowCanvas drawn(FixedCursorEditText e) {
        // A fresh 400×300 canvas on each call, so the count covers only this one draw.
        Canvas c = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        e.draw(c);
        return shadowOf(c);
    }

    @Test
    public void drawsItsBarOnlyWhileFocusedWithNoSelection() {
        FixedCursorEditText e = new FixedCursorEditText(activity);
        e.setText("12+3");
        activity.setContentView(e);
        // Runs the queued layout before drawing.
        Launch.idle();
        assertEquals(0, drawn(e).getRectPaintHistoryCount());
        e.requestFocus();
        e.setSelection(2);
        assertEquals(1, drawn(e).getRectPaintHistoryCount());
        e.setSelection(1, 3);
        // A selection from 1 to 3 draws no bar.
        assertEquals(0, drawn(e).getRectPaintHistoryCount());
    }

    @Test
    public void barSitsOnTheCentredTextLineOfATallField() {
        FixedCursorEditText e = new FixedCursorEditText(activity);
        e.setText("12+3");
        activity.setContentView(e, new ViewGroup.LayoutParams(400, 300));
        Launch.idle();
        e.requestFocus();
        e.setSelection(2);
        ShadowCanvas.RectPaintHistoryEvent bar = drawn(e).getDrawnRect(0);
        // The field is 300 high, so the bar's midpoint must lie within 10 of 150.
        assertEquals(150f, (bar.top + bar.bottom) / 2, 10f);
    }
}
