/*
 * Shows one overlay view in a system window and lets the user drag it, with all state in static
 * fields, so at most one view is tracked at a time. show places the view at the last remembered
 * position. onTouchEvent must be fed the view's touch events so it can track the finger and move
 * the window. onSingleClick restores the position saved before a tap, and the view's tag, "open"
 * or "close", tells the update methods whether the view is still attached.
 */
package cn.pelvitec.joke.widgets;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import cn.pelvitec.joke.util.DensityUtil;

public class FloatingView {

    private static float x = 0;
    private static float y = 0;
    /**
     * Set to 0 after ACTION_DOWN, 2 during ACTION_MOVE and 1 after ACTION_UP.
     */
    private static float state = 0;
    /**
     * Offset of the finger inside the view at the last ACTION_DOWN; subtracting it keeps the
     * view's corner at the same distance from the finger while dragging.
     */
    private static float mTouchStartX = 0;
    private static float mTouchStartY = 0;
    private static float mClickTouchStartX = 0;
    private static float mClickTouchStartY = 0;
    private static float mClickX = 0;
    private static float mClickY = 0;

    private static WindowManager wm = null;
    public static WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    public static int TOOL_BAR_HIGH = 0;
    private static View view_obj = null;
    public static boolean initPosition = false;

    public static void show(Context context, View floatingViewObj, float alpha) {

        close(context);

        // The start position is computed once per process; later shows reuse the x and y left by
        // dragging. The math is integer: on a 1080 × 1920 screen, x = 1080 / 16 = 67 and y = 1920
        // / 7 = 274.
        if (!initPosition) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int screenW = dm.widthPixels;
            int screenH = dm.heightPixels;

            x = screenW * 1 / 16;
            y = screenH * 1 / 7;
            initPosition = true;
        }

        Log.d("FloatingService", "show x is " + x + "show y is " + y
                + ",touchx is " + mTouchStartX + ",touch y is " + mTouchStartY);

        view_obj = floatingViewObj;
        view_obj.setTag("open");

        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        params.type = LayoutParams.TYPE_PRIORITY_PHONE;
        params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.RGBA_8888;
        params.alpha = alpha;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        int xyOffset = DensityUtil.getSingleton().dip2px(30);
        Log.d("FloatingService", "show view x is " + x + ",y is " + y);
        // LEFT | TOP gravity makes these offsets from the top-left corner. On the first show the
        // touch offset is 0, so the window sits at x, and at y less the dip2px(30) offset.
        params.x = (int) (x - mTouchStartX);
        params.y = (int) (y - mTouchStartY - xyOffset);
        wm.addView(floatingViewObj, params);
    }

    public static boolean onTouchEvent(MotionEvent event, View view) {

        float tmpx = x;
        float tmpy = y;

        x = event.getRawX();
        y = event.getRawY();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setState(0);
            // Saves the position and offset from before this touch so that onSingleClick can put
            // them back.
            mClickTouchStartX = mTouchStartX;
            mClickTouchStartY = mTouchStartY;
            mClickX = tmpx;
            mClickY = tmpy;

            mTouchStartX = event.getX();
            mTouchStartY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            setState(2);
            updateViewPosition();
            break;
        case MotionEvent.ACTION_UP:
            setState(1);
            break;
        }
        Log.d("FloatingService", "ontouch x is " + x + ",y is " + y);
        return false;
    }

    /**
     * Restores the values saved at the last ACTION_DOWN, so after a tap the next show uses the
     * position from before the tap.
     */
    public static void onSingleClick() {
        mTouchStartX = mClickTouchStartX;
        mTouchStartY = mClickTouchStartY;

        x = mClickX;
        y = mClickY;
    }

    public static void close(Context context) {
        if (view_obj == null) {
            return;
        }

        if (view_obj.isShown()) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(view_obj);
            view_obj.setTag("close");
        }

    }

    private static void updateViewPosition() {
        Object obj = view_obj.getTag();
        // A view tagged "close" is skipped, so drag events after close never update a removed
        // window.
        if (obj != null && (obj instanceof String)) {
            String ifClose = String.valueOf(obj);

            if ("close".equals(ifClose)) {
                return;
            }
        }

        params.x = (int) (x - mTouchStartX);
        int xyOffset = DensityUtil.getSingleton().dip2px(30);
        params.y = (int) (y - mTouchStartY - xyOffset);
        try {
            wm.updateViewLayout(view_obj, params);
        } catch (Exception e) {
            ;
        }

    }

    public static void updateViewAlpha(float alpha) {
        try {
            Object obj = view_obj.getTag();
            if (obj != null && (obj instanceof String)) {
                String ifClose = String.valueOf(obj);

                if ("close".equals(ifClose)) {
                    return;
                }
            }

            params.alpha = alpha;
            wm.updateViewLayout(view_obj, params);
        } catch (Exception e) {
            ;
        }
    }

    public static float getState() {
        return state;
    }

    public static void setState(float state) {
        FloatingView.state = state;
    }

}
