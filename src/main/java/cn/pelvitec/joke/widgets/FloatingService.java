package cn.pelvitec.joke.widgets;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import cn.pelvitec.joke.R;
import cn.pelvitec.joke.StartActivity;
import cn.pelvitec.joke.data.FlASharePreferenceKeys;
import cn.pelvitec.joke.util.FLASharedPreferences;
import cn.pelvitec.joke.util.Utils;

/**
 * Shows the app icon as a floating window while none of the app's screens is in front. Screens
 * send "cn.pelvitec.joke.floatingopen" when they pause and "cn.pelvitec.joke.floatingclose" when
 * they resume.
 */
public class FloatingService extends Service {

    private ImageView mIcon;
    private float mDownX, mDownY;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("cn.pelvitec.joke.floatingclose".equals(intent.getAction())) {
            FloatingView.close(this);
        } else if (Utils.getBooleanPrefValue(FlASharePreferenceKeys.sKeysOpenFloat,
                FLASharedPreferences.getSingleton(), true)) {
            FloatingView.show(this, getIcon(), 1f);
        }
        return START_NOT_STICKY;
    }

    /**
     * The icon view, made once. It drags the window; a touch that stays within the touch slop is
     * a tap and opens the app.
     */
    private ImageView getIcon() {
        if (mIcon == null) {
            final int slop = ViewConfiguration.get(this).getScaledTouchSlop();
            mIcon = new ImageView(this);
            mIcon.setImageResource(R.drawable.ic_launcher);
            mIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    FloatingView.onTouchEvent(event, v);
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mDownX = event.getRawX();
                        mDownY = event.getRawY();
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            && Math.abs(event.getRawX() - mDownX) < slop
                            && Math.abs(event.getRawY() - mDownY) < slop) {
                        FloatingView.onSingleClick();
                        // The launcher's own intent, so a running app's task comes to the front
                        // as it was instead of getting a new splash on top.
                        Intent open = new Intent(Intent.ACTION_MAIN);
                        open.addCategory(Intent.CATEGORY_LAUNCHER);
                        open.setClass(FloatingService.this, StartActivity.class);
                        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(open);
                    }
                    // Consumes the down, or the view would get no move and up events.
                    return true;
                }
            });
        }
        return mIcon;
    }
}
