package com.cyverex.pianofull;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

// Draws the scale preview for the White Key Number dialog.
// Keys are drawn in with the current key count.
final class WhiteKeyPreviewView extends View {

	private WhiteKeyNumPreference preference;
	private int screenWidth;
	private int viewHeight;
	private int keyCount;
	private Paint linePaint;
	private Paint fillPaint;

	public WhiteKeyPreviewView(WhiteKeyNumPreference pref, Context context) {
		super(context);

		preference = pref;

		// Set white background
		setBackgroundColor(0xffffffff);

		// Read the screen width and initialize paints
		Display display = ((WindowManager) preference.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Keys are sized from the full screen width, not from the view's own width.
		screenWidth = metrics.widthPixels;

		linePaint = new Paint();
		linePaint.setARGB(255, 0, 0, 0);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(1);

		fillPaint = new Paint();
		fillPaint.setARGB(255, 0, 0, 0);
		fillPaint.setStyle(Paint.Style.FILL);
	}

	// Sets the key count value and redraws
	// the preview.
	public final void setKeyCount(int keys) {
		keyCount = keys;
		invalidate();
	}

	// Draws the preview
	@Override protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Avoid division by zero...
		if (keyCount == 0)
			return;

		// Float division, so the keys fill the width: 480 with 7 keys gives 68.57.
		float keyWidth = (float) screenWidth / keyCount;
		// viewHeight stays 0 until onSizeChanged runs, so a draw before that shows nothing
		// visible.
		float blackKeyHeight = (float) viewHeight / 1.8f;
		float blackKeyWidth = keyWidth / 1.8f / 2;

		for (int i = 0; i < keyCount; i++) {
			// Draw white key boundary line
			canvas.drawLine(i * keyWidth, 0, i * keyWidth, viewHeight, linePaint);
			// Draw black key if any
			int semitone = i % 7;
			// Positions 1, 2, 4, 5 and 6 of each group of seven get a black key on their left
			// edge, as on a keyboard starting at C: C-D, D-E, F-G, G-A and A-B.
			if (semitone == 1 || semitone == 2 || semitone == 4
					|| semitone == 5 || semitone == 6) {
				canvas.drawRect(i * keyWidth - blackKeyWidth, 0, i * keyWidth
						+ blackKeyWidth, blackKeyHeight, fillPaint);
			}
		}

	}

	// Invokes the default handler and
	// saves the view height
	@Override protected final void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		viewHeight = h;
	}

}
