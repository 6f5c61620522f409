/*
 * A touch-drawing view over a bitmap. Each touch records the finger position and requests a
 * redraw. onDraw then runs HandWriting, which paints onto a working bitmap either a pending text
 * string or a line from the previous point to the current one. After clear, drawing goes to a
 * fresh copy of the original until setImageBitmap resets it. getImageBitmap returns a snapshot
 * taken on the last draw.
 */
package com.dorvonor.china.jstx.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class HandWrite extends View {

	private int _xDelta;
	private int _yDelta;

	private Paint paint = null;
	private Bitmap originalBitmap = null; // 原始图
	private Bitmap new1Bitmap = null; // 画板
	private Bitmap new2Bitmap = null;
	private Bitmap getBitmap = null;
	private float clickX = 0; // 后点
	private float clickY = 0;
	private float startX = 0; // 前点
	private float startY = 0;
	private boolean isMove = true; // true 为移动
	private boolean isClear = false; // 是否清除

	private int color = Color.RED;
	private float strokeWidth = 2;
	private float strokeText = 20;
	private String Bitmapstr = "";

	private ArrayList<Bitmap> chBitmap = new ArrayList<Bitmap>();

	public HandWrite(Context context, Bitmap mBitmap, AttributeSet attr) {
		super(context, attr);
		// Copied as a mutable ARGB_8888 bitmap because a Canvas can only draw into a mutable one.
		originalBitmap = Bitmap.createBitmap(mBitmap).copy(Bitmap.Config.ARGB_8888, true);
		new1Bitmap = Bitmap.createBitmap(originalBitmap);
	}

	public void clear() {
		isClear = true;
		new2Bitmap = Bitmap.createBitmap(originalBitmap);
		invalidate();
	}

	public void setstyle(float width) {
		strokeWidth = width;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(HandWriting(new1Bitmap), 0, 0, null);
		// Snapshot read by getImageBitmap; after the first call the start point already equals the
		// touch point, so the line this second call draws has zero length.
		getBitmap = Bitmap.createBitmap(HandWriting(new1Bitmap));
	}

	@SuppressLint("WrongCall")
	public Bitmap HandWriting(Bitmap mB) {

		Canvas canvas;
		if (isClear) {
			canvas = new Canvas(new2Bitmap);
		} else {
			canvas = new Canvas(mB);
		}

		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);// 空心。实线
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);

		// Pending text from setString is drawn once at its offset, then cleared and the size reset
		// to 20, so the next pass draws lines again.
		if (!Bitmapstr.equals("")) {

			Paint textPaint = new Paint(Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

			textPaint.setTextSize(strokeText);
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			textPaint.setColor(color);
			canvas.drawText(Bitmapstr, _xDelta, _yDelta, textPaint);

			Bitmapstr = "";
			strokeText = 20;

		} else {

			// isMove is false right after ACTION_DOWN, so a new touch only moves the start point;
			// e.g. down at (10,10) then a move to (15,12) draws the segment from (10,10) to
			// (15,12).
			if (isMove)
				canvas.drawLine(startX, startY, clickX, clickY, paint);
		}
		startX = clickX;
		startY = clickY;
		if (isClear) {
			mB = new2Bitmap;
		} else {
			chBitmap.clear();
			chBitmap.add(mB);
		}
		return mB;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Returning true for down and move keeps later move events coming to this view; other
		// actions get the default handling.
		boolean result = true;

		clickX = event.getX();
		clickY = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isMove = false;
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			isMove = true;
			invalidate();
		} else {
			result = super.onTouchEvent(event);
		}

		return result;
	}

	public void setImageBitmap(Bitmap Bitmap) {
		originalBitmap = Bitmap.createBitmap(Bitmap);
		new1Bitmap = originalBitmap.copy(android.graphics.Bitmap.Config.ARGB_8888, true);
		isClear = false;
		invalidate();
	}

	public Bitmap getImageBitmap() {
		return getBitmap == null ? originalBitmap : getBitmap;
	}

	public void setString(String str, int xDelta, int yDelta) {
		Bitmapstr = str;
		_xDelta = xDelta;
		_yDelta = yDelta;
	}

	public void setcolor(int ncolor) {
		color = ncolor;
	}

	public void setTextSize(float ntextsize) {
		strokeText = ntextsize;
	}

}
