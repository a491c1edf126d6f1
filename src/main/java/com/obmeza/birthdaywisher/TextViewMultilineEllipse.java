/*
 * Draws a string as word-wrapped lines, capped at a maximum line count with an ellipsis closing
 * the last kept line. onMeasure breaks the text into mLines for the width it is given and sizes
 * the height from the line count and font spacing. onDraw then paints those cached lines one font
 * spacing apart. setText is the only setter that asks for a new layout, so new ellipsis, max-lines
 * or size values show only after the next measure.
 */
package com.obmeza.birthdaywisher;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows a text wrapped at word boundaries in at most maxLines lines; a text cut there ends its last
 * line with the ellipsis.
 */
public class TextViewMultilineEllipse extends View {

	private TextPaint mPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	private String mText = "";
	private String mEllipsis = "...";
	private int mMaxLines = Integer.MAX_VALUE;
	private ArrayList<String> mLines = new ArrayList<String>();

	public TextViewMultilineEllipse(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setText(String text) {
		mText = text;
		requestLayout();
		invalidate();
	}

	public void setEllipsis(String ellipsis) {
		mEllipsis = ellipsis;
	}

	public void setMaxLines(int maxLines) {
		mMaxLines = maxLines;
	}

	/** The size in scaled pixels, as TextView.setTextSize takes it. */
	public void setTextSize(float size) {
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
				getResources().getDisplayMetrics()));
	}

	public void setTextColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		breakLines(width - getPaddingLeft() - getPaddingRight());
		// The height is the line count times font spacing, rounded up, plus vertical padding; for
		// example 3 lines at 20.5 px spacing give 62 px before padding. resolveSize lets an exact
		// or at-most parent spec override it.
		int height = (int) Math.ceil(mLines.size() * mPaint.getFontSpacing()) + getPaddingTop()
				+ getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	/**
	 * Wraps greedily: each word joins the current line until the joined text measures wider than
	 * width. The first word of a line is never measured, so a word wider than width still gets a
	 * line of its own. Splitting on single spaces turns runs of spaces into empty words.
	 */
	private void breakLines(int width) {
		mLines.clear();
		String line = "";
		for (String word : mText.split(" ")) {
			String longer = line.length() == 0 ? word : line + " " + word;
			if (line.length() > 0 && mPaint.measureText(longer) > width) {
				mLines.add(line);
				line = word;
			} else {
				line = longer;
			}
		}
		mLines.add(line);
		// When more lines than mMaxLines came out, line mMaxLines-1 loses one character at a time
		// until it fits with the ellipsis. It and every later line are then replaced by that
		// trimmed line plus the ellipsis. This expects mMaxLines to be at least 1.
		if (mLines.size() > mMaxLines) {
			// The last shown line takes as much of itself as fits beside the ellipsis.
			String last = mLines.get(mMaxLines - 1);
			while (last.length() > 0 && mPaint.measureText(last + mEllipsis) > width)
				last = last.substring(0, last.length() - 1);
			mLines.subList(mMaxLines - 1, mLines.size()).clear();
			mLines.add(last + mEllipsis);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Ascent is negative, so subtracting it puts the first baseline one ascent below the top
		// padding.
		float y = getPaddingTop() - mPaint.ascent();
		for (String line : mLines) {
			canvas.drawText(line, getPaddingLeft(), y, mPaint);
			y += mPaint.getFontSpacing();
		}
	}
}
