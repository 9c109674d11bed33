package app.calculator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;

public class FixedCursorEditTextTest extends Screens {

    private int bars(FixedCursorEditText e) {
        Canvas c = new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
        e.draw(c);
        return shadowOf(c).getRectPaintHistoryCount();
    }

    @Test
    public void drawsItsBarOnlyWhileFocusedWithNoSelection() {
        FixedCursorEditText e = new FixedCursorEditText(activity);
        e.setText("12+3");
        activity.setContentView(e);
        Launch.idle();
        assertEquals(0, bars(e));
        e.requestFocus();
        e.setSelection(2);
        assertEquals(1, bars(e));
        e.setSelection(1, 3);
        assertEquals(0, bars(e));
    }
}
