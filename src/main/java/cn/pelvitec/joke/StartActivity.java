/*
 * Splash screen that starts the floating-window service with a close request, shows a Baidu splash
 * ad and then opens MainActivity. Each ad callback calls jump with a minimum display time counted
 * from onCreate: 3000 ms if the ad was presented, 2000 ms if it was dismissed or failed. The
 * jumped flag makes only the first callback schedule the move.
 */
package cn.pelvitec.joke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;


import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.baidu.mobstat.StatService;

public class StartActivity extends Activity {

    /**
     * Set in onCreate. jump measures elapsed time against it.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Becomes true as soon as a jump is started or scheduled, so later ad callbacks cannot start
     * MainActivity a second time.
     */
    private boolean jumped = false;
    /** Holds the delayed jump, which onDestroy drops when the splash is closed before it. */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        Log.d("joke_launcher", "startActivit onCreate");
        startTime = System.currentTimeMillis();
        jumped = false;
        //通知浮窗服务关闭浮窗
        Intent intent_close = new Intent("cn.pelvitec.joke.floatingclose");
        // Unlike SettingActivity, this sends finish_act false and also adds init_alarm true.
        intent_close.putExtra("finish_act", false);
        intent_close.putExtra("init_alarm", true);
        intent_close.setPackage(getPackageName());
        this.startService(intent_close);

        RelativeLayout adsParent = (RelativeLayout) this.findViewById(R.id.ad_layout);
        new SplashAd(this, adsParent, new SplashAdListener() {

            @Override
            public void onAdDismissed() {
                Log.i("StartActivity", "onAdDismissed");
                jump(2000);
            }

            @Override
            public void onAdFailed(String reason) {
                Log.i("StartActivity", "onAdFailed");
                jump(2000);
            }

            @Override
            public void onAdPresent() {
                Log.i("StartActivity", "onAdPresent");
                jump(3000);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        //百度统计sdk
        StatService.onPause(this);
        Intent intent = new Intent("cn.pelvitec.joke.floatingopen");
        intent.setPackage(getPackageName());
        this.startService(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed jump so MainActivity is not started after the splash has already
        // been closed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //百度统计sdk
        StatService.onResume(this);
    }

    /**
     * If elapsed time already exceeds curtime, MainActivity opens at once. Otherwise the move is
     * delayed by the remainder. For example, a callback 1200 ms after onCreate with curtime 3000
     * waits 1800 ms.
     */
    private void jump(long curtime) {
        if (!jumped) {
            endTime = System.currentTimeMillis();
            if((endTime - startTime) > curtime){//该跳了
                jumped = true;
                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                long delaytime = curtime - (endTime - startTime);
                delaytime = Math.abs(delaytime);
                // Set before the delayed post, so a second callback, such as onAdDismissed
                // following onAdPresent, is ignored while the first jump is still waiting.
                jumped = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(StartActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, delaytime);
            }
        }
    }

}
