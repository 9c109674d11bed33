/*
 * Text field that hides the platform's own caret and paints a solid bar instead. onDraw takes the
 * caret's line and horizontal offset from the text layout and fills a rectangle in the text color.
 * Selection and focus changes call invalidate so the bar is redrawn to match, and it appears only
 * while the field is focused with an empty selection.
 */
package app.calculator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.widget.EditText;

/**
 * An EditText that hides the system cursor and draws its own steady bar at the
 * caret position while focused and nothing is selected.
 */
public class FixedCursorEditText extends EditText {

    /**
     * Painted in the text color, which setTextColor keeps in step.
     */
    private final Paint bar = new Paint();

    public FixedCursorEditText(Context c) {
        super(c);
        // Hides the built-in caret so that only the painted bar shows.
        setCursorVisible(false);
        bar.setColor(getCurrentTextColor());
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        bar.setColor(color);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        invalidate();               // redraw the bar at the new caret position
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Layout l = getLayout();
        int s = getSelectionStart();
        // No bar is drawn before a layout exists, without focus, or while a range is selected.
        if (l == null || !isFocused() || s < 0 || s != getSelectionEnd()) return;
        int line = l.getLineForOffset(s);
        // Layout coordinates exclude padding, so the compound padding and the total top padding
        // (which includes the gravity offset) shift the bar into view coordinates.
        float x = l.getPrimaryHorizontal(s) + getCompoundPaddingLeft();
        float top = l.getLineTop(line) + getTotalPaddingTop();
        float bottom = l.getLineBottom(line) + getTotalPaddingTop();
        // bar width: 2dp, at least 2px
        float w = Math.max(2f, 2f * getResources().getDisplayMetrics().density);
        canvas.drawRect(x, top, x + w, bottom, bar);
    }
}
