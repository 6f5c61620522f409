/*
 * Turns touch events on a view into swipe, tap and double-tap callbacks: onTouch feeds each event
 * to a GestureDetector built with this object as its listener, and onFling and onSingleTapUp call
 * left, right, up or click, which subclasses override. onTouch counts ACTION_DOWN events itself to
 * detect double taps, and returns true on the ACTION_UP that ends a horizontal swipe.
 */
package com.dorvonor.china.office;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureListener extends GestureDetector.SimpleOnGestureListener implements
		View.OnTouchListener {
	/**
	 * Minimum horizontal travel in pixels for left or right; velocity is the minimum speed in
	 * pixels per second for all three directions, and distance1 the minimum upward travel.
	 */
	private int distance = 300;
	private int velocity = 200;
	private int distance1 = 50;

	private GestureDetector gestureDetector;
	/**
	 * Set by onFling for a horizontal swipe, read and cleared on the next ACTION_UP.
	 */
	private boolean isHandled = false;

	public GestureListener(Context context) {
		gestureDetector = new GestureDetector(context, this);
	}

	public boolean left() {
		return false;
	}

	public boolean right() {
		return false;
	}

	public boolean up() {
		return false;
	}

	public boolean click() {
		return false;
	}

	public boolean doubleclick() {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {

			// A finger moving from x=500 to x=150 travels 350, over the default 300, so left()
			// runs if the horizontal speed exceeds 200.
			if (e1.getX() - e2.getX() > distance
					&& Math.abs(velocityX) > velocity) {
				isHandled = true;
				left();
			}
			if (e2.getX() - e1.getX() > distance
					&& Math.abs(velocityX) > velocity) {
				isHandled = true;
				right();
			}
			if (e1.getY() - e2.getY() > distance1
					&& Math.abs(velocityY) > velocity) {
				up();
			}
		} catch (Exception e) {
			// Failures are logged and the fling is reported as unhandled.
			Log.w("GestureListener", "onFling failed", e);
		}

		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		click();
		return false;
	}

	private int count;
	private long firstClick;
	private long lastClick;

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isHandled = false;

			// A down more than 300 ms after the first tap restarts the count, so taps 250 ms apart
			// call doubleclick while taps 400 ms apart do not.
			if (firstClick != 0) {
				if (System.currentTimeMillis() - firstClick > 300) {
					count = 0;
				}
			}
			count++;
			if (count == 1) {
				firstClick = System.currentTimeMillis();
			} else if (count == 2) {
				lastClick = System.currentTimeMillis();
				if (lastClick - firstClick < 300) {
					System.out.println(">>>>>>>>执行了双击事件");
					doubleclick();
				}
			}

			break;
		case MotionEvent.ACTION_UP:
			// Consuming the up event that ends a swipe keeps the view from treating it as a click.
			if (isHandled) {
				isHandled = false;
				return true;
			}
			break;
		}

		return false;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getVelocity() {
		return velocity;
	}

	public void setVelocity(int velocity) {
		this.velocity = velocity;
	}

	public GestureDetector getGestureDetector() {
		return gestureDetector;
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

}
