package com.alsaro;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that can tell how tall a text would be when wrapped at a given width.
 */
public class AutoTextView extends TextView {

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Height in px of text wrapped at width (less this view's padding) with the given size. */
	public int getTextHeight(String text, TextPaint paint, int width, float textSize) {
		TextPaint p = new TextPaint(paint);
		p.setTextSize(textSize);
		int w = Math.max(0, width - getCompoundPaddingLeft() - getCompoundPaddingRight());
		StaticLayout layout = new StaticLayout(text, p, w, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), false);
		return layout.getHeight();
	}
}
