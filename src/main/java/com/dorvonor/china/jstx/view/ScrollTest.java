/*
 * Draws one line of centred black text and, when that text contains "正在", animates a trail of dots
 * after it. The XML constructor reads android:text and starts a java.util.Timer. After a 1 s delay
 * the timer thread steps the shared counter x every 200 ms and posts an empty message, and the
 * handler answers with invalidate, so onDraw repaints with x dots. onDetachedFromWindow cancels
 * the timer and drops queued messages, while onAttachedToWindow restarts the timer only for
 * instances built by that constructor. Two static helpers convert between dip and pixels using the
 * screen density.
 */
package com.dorvonor.china.jstx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class ScrollTest extends View {

    /**
     * Attribute lookups use the Android namespace, so the text comes from android:text in the
     * layout.
     */
    private final String NAMESPACE = "http://schemas.android.com/apk/res/android";
    String text;
    /**
     * Created on the constructing thread, normally the main thread, so handleMessage and its
     * invalidate run there; the timer thread only sends messages.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            invalidate();
        }
    };
    /**
     * Number of dots to draw; written on the timer thread and read in onDraw.
     */
    int x;
    private Context context;
    private Timer timer;
    /**
     * Set only by the XML constructor, so views built through the other constructors never get a
     * timer, even after they are attached.
     */
    private boolean timerWanted;

    public ScrollTest(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 获取自定义属性
        System.out.println("excute in scrolltest");
        text = attrs.getAttributeValue(NAMESPACE, "text");

        // 定时改变省略号的个数并重绘
        this.context = context;
        timerWanted = true;
        startTimer();
    }

    private void startTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {

                // x runs 1, 2, 3, 4, 0 and repeats, so one full cycle of dots takes five ticks,
                // one second at the 200 ms period.
                x++;
                if (x > 4) {
                    x = 0;

                }
                handler.sendEmptyMessage(0);
            }
        }, 1000, 200);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The XML constructor has already started a timer, so on the first attach timer is
        // non-null and nothing happens. After a detach has cancelled and nulled it, this creates a
        // new Timer, since a cancelled one cannot be scheduled again.
        if (timerWanted && timer == null) {
            startTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Clearing queued messages keeps a tick posted just before cancel from invalidating the
        // detached view.
        handler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    public ScrollTest(Context context) {
        super(context);
        this.context = context;
    }

    public ScrollTest(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);


        String textTemp = this.text;
        String familyName = "宋体";
        Typeface font = Typeface.create(familyName, Typeface.BOLD);
        // Only text containing "正在" gets the dots; any other text is drawn unchanged.
        if (text.contains("正在")) {
            // 在文字后追加动态的省略号
            for (int i = 0; i < x; i++) {
                textTemp = textTemp + ".";
            }
            int width = getWidth();
            int height = getHeight();
            Paint paint = new Paint();
            paint.setTypeface(font);
            paint.setFlags(paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(ScrollTest.convertDIP2PX(context, 14));
            paint.setColor(Color.BLACK);
            int size = textTemp.length();
            // The x offset treats every character as one text size wide: half the width minus half
            // the length (integer division) times the size. With width 400, 6 characters and
            // density 2 (size 28 px), the offset is 400/2 - 3*28 = 116. Because the length
            // includes the dots, the line shifts left by one size every two dots. The baseline
            // sits 11 px below the vertical centre.
            canvas.drawText(textTemp, (width / 2 - size / 2 * ScrollTest.convertDIP2PX(context, 14)), (height / 2 + 11), paint);
        } else {
            int width = getWidth();
            int height = getHeight();
            Paint paint = new Paint();
            paint.setTypeface(font);
            paint.setFlags(paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(ScrollTest.convertDIP2PX(context, 14));
            paint.setColor(Color.BLACK);
            int size = text.length();
            canvas.drawText(text, (width / 2 - size / 2 * ScrollTest.convertDIP2PX(context, 14)), (height / 2 + 11), paint);
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        // invalidate makes the new text show on the next draw without waiting for a timer tick.
        invalidate();
    }

    /** 
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素) 
     */
    public static int convertDIP2PX(Context context, int dipValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The cast truncates toward zero, so adding ±0.5 first rounds half away from zero. 15 dip
        // at density 1.5 is 22.5 + 0.5 = 23; -3 dip gives -4.5 - 0.5 = -5.
        return (int) (dipValue * scale + (dipValue >= 0 ? 0.5f : -0.5f));
    }

    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dip 
     */
    public static int convertPX2DIP(Context context, int pxValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction: 21 px at density 1.5 is 14.0, and adding 0.5 still
        // truncates to 14.
        return (int) (pxValue / scale + (pxValue >= 0 ? 0.5f : -0.5f));
    }
}
