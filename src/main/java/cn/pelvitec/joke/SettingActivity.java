/*
 * Settings screen that loads three on/off preferences (push, night mode and floating window) into
 * selectable image views, then flips and saves each one when its row or indicator is tapped. It
 * also shows the combined size of three storage directories and runs a cache clear, which reports
 * back through onClearFinish so the size can be recomputed. On creation it starts an update check.
 * The check's result is kept in the isHasNew flag and in a stored JSON string, and a later tap on
 * the update row turns that into a download dialog that starts AppUpgradeService. Views are
 * registered with NightModeChangeController under curPage and released under the same key in
 * onDestroy.
 */
package cn.pelvitec.joke;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelvitec.joke.data.FlASharePreferenceKeys;
import cn.pelvitec.joke.data.ModeView;
import cn.pelvitec.joke.lib.ClearRubbish;
import cn.pelvitec.joke.lib.NightModeChangeController;
import cn.pelvitec.joke.offline.JsonUtils;
import cn.pelvitec.joke.util.FLASharedPreferences;
import cn.pelvitec.joke.util.ManifestUtils;
import cn.pelvitec.joke.util.ToastMaker;
import cn.pelvitec.joke.util.Utils;
import cn.pelvitec.joke.util.image.DiskLruCache;
import cn.pelvitec.joke.util.net.AppUpgradeService;
import cn.pelvitec.joke.util.net.BasicRequestParams;
import cn.pelvitec.joke.util.net.METHOD;
import cn.pelvitec.joke.util.net.RequestCallBackDelegate;
import cn.pelvitec.joke.util.net.RequestHelper;
import cn.pelvitec.joke.util.net.RequestKey;

import com.baidu.mobstat.StatService;

import java.io.File;
import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
public class SettingActivity extends Activity implements View.OnClickListener, RequestCallBackDelegate, ClearRubbish.IClearProcessListener {

    /**
     * Filled by findViews. The row layouts and the back arrow are click targets that onClick tells
     * apart by view id.
     */
    private View mBtnBack, mBtnPush, mBtnClear, mBtnNightMode, mBtnCheckNew, mBtnFloat;
    /**
     * These indicators show on/off through setSelected, not through a checked state, so any code
     * that reads or changes a setting must use isSelected/setSelected.
     */
    private ImageView mCheckBox1, mCheckBox2, mCheckBoxFloat;

    /**
     * Set only by requestSuccess. A tap on the update row uses it to choose between the download
     * dialog and the "already latest" toast.
     */
    private boolean isHasNew = false;
    /**
     * True from checkNew until either request callback sees REQUEST_GET_UPDATE. While it is true,
     * a tap on the update row only shows a "checking" toast. If no callback ever arrives, it stays
     * true.
     */
    private boolean isNewChecking = false;

    /**
     * These are in-memory copies of stored preferences. The initial values are overwritten in
     * init, and every toggle flips the field and saves it so the two stay the same.
     */
    private boolean isOpenPush = true;
    private boolean isNightMode = false;
    private boolean isFloatOpen = true;

    /**
     * Key under which this screen's views are registered with the night mode controller.
     * onDestroy releases them under the same key.
     */
    private ModeView.WO_PAGE curPage = ModeView.WO_PAGE.SETTING;

    /**
     * Assigned in init. onClick and requestSuccess both call saveObj on it, so init must run
     * before either can fire.
     */
    private FLASharedPreferences mPrefs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // findViews must come first because addListeners, init and initNightMode all dereference
        // the view fields it fills.
        findViews();
        addListeners();

        init();
        initNightMode();
    }

    /**
     * If a key has never been saved, the defaults apply: push on, night mode off, floating window
     * on.
     */
    private void init() {
        mPrefs = FLASharedPreferences.getSingleton();
        isOpenPush = Utils.getBooleanPrefValue(FlASharePreferenceKeys.sKeysPush, mPrefs, true);
        isNightMode = Utils.getBooleanPrefValue(FlASharePreferenceKeys.sKeysNightMode, mPrefs, false);
        // Unlike the other two indicators, this one is only ever selected here. When push is off,
        // it keeps whatever selected state the layout gave it.
        if (isOpenPush) {
            mCheckBox1.setSelected(true);
        }
        mCheckBox2.setSelected(isNightMode);

        isFloatOpen = Utils.getBooleanPrefValue(FlASharePreferenceKeys.sKeysOpenFloat, mPrefs, true);
        mCheckBoxFloat.setSelected(isFloatOpen);

        initRubbishSize();
        // Runs on every creation, so each visit to the screen sends a new update request.
        checkNew();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //百度统计sdk
        StatService.onResume(this);
        // Sent with finish_act set to true on every resume. onPause sends the matching
        // floatingopen intent.
        Intent intent_stop = new Intent("cn.pelvitec.joke.floatingclose");
        intent_stop.putExtra("finish_act", true);
        // startService rejects implicit intents on recent Android releases, so the action intent
        // is pinned to this app's package.
        intent_stop.setPackage(getPackageName());
        this.startService(intent_stop);
    }

    /**
     * 计算并显示缓存大小
     */
    private void initRubbishSize() {
        // The three directories summed are the parent of the app cache dir, the parent of the
        // "http" disk cache dir, and the offline JSON dir.
        File cacheDir_http = DiskLruCache.getDiskCacheDir(this, "http");
        String dirPath_data = this.getCacheDir().getParentFile().getAbsolutePath();
        String dirPath_http = cacheDir_http.getParentFile().getAbsolutePath();
        String dirPath_json = JsonUtils.getDirPath(this);

        File dir_data = new File(dirPath_data);
        File dir_http = new File(dirPath_http);
        File dir_json = new File(dirPath_json);

        long totalSize = getDirSize(dir_data) + getDirSize(dir_http) + getDirSize(dir_json);
        TextView rubbishSizeTv = (TextView) findViewById(R.id.tv_item_3_2);
        // The byte count is converted to megabytes as a float, then rounded half-up to two places.
        // For example, 1,500,000 bytes gives 1.4305… and displays as "1.43M", and 5,505,024 bytes
        // gives exactly 5.25.
        float total = (totalSize / (1024f * 1024f));
        BigDecimal b = new BigDecimal(total);
        double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        String content = "0M";
        // Any total that rounds to zero, which is anything under about 5 KB, shows "0M".
        if (f1 != 0) {
            // The double is printed as-is, so trailing zeros are dropped: 5.50 shows as "5.5M".
            content = "" + f1 + "M";
        }
        rubbishSizeTv.setText(content);
    }

    /**
     * 取得目录下所有文件大小
     */
    private long getDirSize(File dir) {
        // Sums sizes recursively. A missing path counts as 0, a plain file counts as its own
        // length, and a directory whose listFiles returns null or is empty adds nothing.
        long result = 0;
        if (dir.exists()) {
            if (dir.isFile()) {
                result = dir.length();
            } else {
                File[] fileList = dir.listFiles();
                if (fileList != null && fileList.length != 0) {
                    for (File file : fileList) {
                        if (file.isDirectory()) {
                            result += getDirSize(file);
                        } else {
                            result += file.length();
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * The layout_setting_item_N rows are tap targets, and the iv_item_N_2 images are their on/off
     * indicators.
     */
    private void findViews() {
        mBtnBack = findViewById(R.id.iv_back);
        mBtnPush = findViewById(R.id.layout_setting_item_1);
        mBtnNightMode = findViewById(R.id.layout_setting_item_2);
        mBtnFloat = findViewById(R.id.layout_setting_item_5);
        mBtnClear = findViewById(R.id.layout_setting_item_3);
        mBtnCheckNew = findViewById(R.id.layout_setting_item_4);

        mCheckBox1 = (ImageView) findViewById(R.id.iv_item_1_2);
        mCheckBox2 = (ImageView) findViewById(R.id.iv_item_2_2);
        mCheckBoxFloat = (ImageView) findViewById(R.id.iv_item_5_2);
    }

    /**
     * Each view is registered under its id name and the page key curPage. The indicators and
     * tv_item_4_2 are not registered.
     */
    void initNightMode() {
        NightModeChangeController.getInstance().addModeView(mBtnBack, "iv_back", curPage);
        NightModeChangeController.getInstance().addModeView(findViewById(R.id.layout_top_bar),"layout_top_bar", curPage);
        NightModeChangeController.getInstance().addModeView(findViewById(R.id.tv_setting_title), "tv_setting_title",curPage);
        NightModeChangeController.getInstance().addModeView(findViewById(R.id.layout_setting_item_1), "layout_setting_item_1",curPage);
        NightModeChangeController.getInstance().addModeView(findViewById(R.id.layout_setting_item_2), "layout_setting_item_2",curPage);
        NightModeChangeController.getInstance().addModeView(findViewById(R.id.layout_setting_item_3), "layout_setting_item_3",curPage);
        NightModeChangeController.getInstance().addModeView(findViewById(R.id.layout_setting_item_4), "layout_setting_item_4", curPage);
        NightModeChangeController.getInstance().addModeView(findViewById(R.id.layout_setting_item_5), "layout_setting_item_5",curPage);
        NightModeChangeController.getInstance().addModeView(findViewById(R.id.tv_item_1_1), "tv_item_1_1",curPage);
        NightModeChangeController.getInstance().addModeView(findViewById(R.id.tv_item_2_1), "tv_item_2_1",curPage);
        NightModeChangeController.getInstance().addModeView(findViewById(R.id.tv_item_3_1), "tv_item_3_1",curPage);
        NightModeChangeController.getInstance().addModeView(findViewById(R.id.tv_item_4_1), "tv_item_4_1", curPage);
        NightModeChangeController.getInstance().addModeView(findViewById(R.id.tv_item_3_2), "tv_item_3_2",curPage);
        NightModeChangeController.getInstance().addModeView(findViewById(R.id.tv_item_5_1), "tv_item_5_1",curPage);
        NightModeChangeController.getInstance().addModeView(findViewById(R.id.layout_as_background), "layout_as_background",curPage);
    }

    /**
     * Applies one of two fixed sets of backgrounds and text colours, chosen by isNightMode, to the
     * same views initNightMode registers. Both branches must cover the same list of views.
     */
    void makeChanges() {
        if(!isNightMode) {//正常模式
            ((RelativeLayout)findViewById(R.id.layout_top_bar)).setBackgroundResource(R.drawable.top_bg);
            ((TextView) findViewById(R.id.tv_setting_title)).setTextColor(this.getResources().getColor(R.color.day_top_normal));
            ((RelativeLayout)findViewById(R.id.layout_setting_item_1)).setBackgroundResource(R.drawable.setting_box_bg);
            ((RelativeLayout)findViewById(R.id.layout_setting_item_2)).setBackgroundResource(R.drawable.setting_box_bg);
            ((RelativeLayout)findViewById(R.id.layout_setting_item_3)).setBackgroundResource(R.drawable.setting_box_bg);
            ((RelativeLayout)findViewById(R.id.layout_setting_item_4)).setBackgroundResource(R.drawable.setting_box_bg);
            ((RelativeLayout)findViewById(R.id.layout_setting_item_5)).setBackgroundResource(R.drawable.setting_box_bg);
            ((TextView) findViewById(R.id.tv_item_1_1)).setTextColor(this.getResources().getColor(R.color.day_text));
            ((TextView) findViewById(R.id.tv_item_2_1)).setTextColor(this.getResources().getColor(R.color.day_text));
            ((TextView) findViewById(R.id.tv_item_3_1)).setTextColor(this.getResources().getColor(R.color.day_text));
            ((TextView) findViewById(R.id.tv_item_4_1)).setTextColor(this.getResources().getColor(R.color.day_text));
            ((TextView) findViewById(R.id.tv_item_3_2)).setTextColor(this.getResources().getColor(R.color.day_text));
            ((TextView) findViewById(R.id.tv_item_5_1)).setTextColor(this.getResources().getColor(R.color.day_text));
            ((RelativeLayout)findViewById(R.id.layout_as_background)).setBackgroundResource(R.color.theme_color);
        } else {//夜间模式
            ((RelativeLayout)findViewById(R.id.layout_top_bar)).setBackgroundResource(R.drawable.top_bg_dark);
            ((TextView) findViewById(R.id.tv_setting_title)).setTextColor(this.getResources().getColor(R.color.night_text));
            ((RelativeLayout)findViewById(R.id.layout_setting_item_1)).setBackgroundResource(R.drawable.setting_box_bg_night);
            ((RelativeLayout)findViewById(R.id.layout_setting_item_2)).setBackgroundResource(R.drawable.setting_box_bg_night);
            ((RelativeLayout)findViewById(R.id.layout_setting_item_3)).setBackgroundResource(R.drawable.setting_box_bg_night);
            ((RelativeLayout)findViewById(R.id.layout_setting_item_4)).setBackgroundResource(R.drawable.setting_box_bg_night);
            ((RelativeLayout)findViewById(R.id.layout_setting_item_5)).setBackgroundResource(R.drawable.setting_box_bg_night);
            ((TextView) findViewById(R.id.tv_item_5_1)).setTextColor(this.getResources().getColor(R.color.night_text));
            ((TextView) findViewById(R.id.tv_item_1_1)).setTextColor(this.getResources().getColor(R.color.night_text));
            ((TextView) findViewById(R.id.tv_item_2_1)).setTextColor(this.getResources().getColor(R.color.night_text));
            ((TextView) findViewById(R.id.tv_item_3_1)).setTextColor(this.getResources().getColor(R.color.night_text));
            ((TextView) findViewById(R.id.tv_item_4_1)).setTextColor(this.getResources().getColor(R.color.night_text));
            ((TextView) findViewById(R.id.tv_item_3_2)).setTextColor(this.getResources().getColor(R.color.night_text));
            ((RelativeLayout)findViewById(R.id.layout_as_background)).setBackgroundResource(R.color.theme_color_dark);
        }
    }

    /**
     * Both the row and its indicator image get this listener, and onClick puts their two ids in
     * the same case, so tapping either one toggles the setting.
     */
    private void addListeners() {
        mBtnBack.setOnClickListener(this);
        mBtnPush.setOnClickListener(this);
        mBtnNightMode.setOnClickListener(this);
        mBtnClear.setOnClickListener(this);
        mBtnCheckNew.setOnClickListener(this);
        mCheckBox1.setOnClickListener(this);
        mCheckBox2.setOnClickListener(this);
        mBtnFloat.setOnClickListener(this);
        mCheckBoxFloat.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_item_1_2:
            case R.id.layout_setting_item_1:
                // Order matters: flip the field, save it, then show it, so the preference and the
                // indicator always reflect the same value.
                isOpenPush = !isOpenPush;
                mPrefs.saveObj(FlASharePreferenceKeys.sKeysPush, isOpenPush);
                mCheckBox1.setSelected(isOpenPush);
                break;
            case R.id.iv_item_5_2:
            case R.id.layout_setting_item_5:
                isFloatOpen = !isFloatOpen;
                mPrefs.saveObj(FlASharePreferenceKeys.sKeysOpenFloat, isFloatOpen);
                mCheckBoxFloat.setSelected(isFloatOpen);
                break;
            case R.id.iv_item_2_2:
            case R.id.layout_setting_item_2:
                isNightMode = !isNightMode;
                mPrefs.saveObj(FlASharePreferenceKeys.sKeysNightMode, isNightMode);//保存模式到sp
                mCheckBox2.setSelected(isNightMode);
                // The controller receives the negation of the new value. After switching to night
                // mode, for example, it receives false.
                NightModeChangeController.getInstance().notifyAllViews(this, !isNightMode);
                break;
            case R.id.layout_setting_item_3:
                showClearDialog();
                break;
            case R.id.layout_setting_item_4:
                // A tap while the startup check is still pending gets a toast and nothing else.
                if (isNewChecking) {
                    ToastMaker.showToastShort(this, R.string.new_checking);
                } else {
                    if (isHasNew) {//有新版提示
                        // Reads the JSON saved by requestSuccess when status was 0. An empty
                        // string, which is saved when status was 1, skips the dialog without any
                        // message. optString yields "" for any missing key.
                        String jsonText = Utils.getStringPrefValue(FlASharePreferenceKeys.sKeysCheckNew, FLASharedPreferences.getSingleton());
                        if (!TextUtils.isEmpty(jsonText)) {
                            try {
                                JSONObject resultJson = new JSONObject(jsonText);
                                String newVersion = resultJson.optString("ver");
                                String filePath = resultJson.optString("apk_url");
                                String des = resultJson.optString("des");
                                showNewDialog(des, filePath, newVersion);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // This toast also appears after a failed check, because requestFail leaves
                        // isHasNew false.
                        showMsg("您已经是最新版本了");
                    }
                }
                break;
        }
    }

    /**
     * The confirm button starts ClearRubbish with this activity as both the context and the
     * progress listener. Cancel only dismisses the dialog.
     */
    protected void showClearDialog() {
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
        alertdialog.setMessage(getString(R.string.ready_to_clear_cache));
        alertdialog.setTitle(getString(R.string.clear_cache));
        alertdialog.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ToastMaker.showToastShort(SettingActivity.this, R.string.clear_cache_start);
                new ClearRubbish().start(SettingActivity.this, SettingActivity.this);
            }
        });
        alertdialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertdialog.create().show();
    }

    /**
     * 检查新版本
     */
    private void checkNew() {
        // The flag is raised before the request is sent so that taps arriving during the request
        // see it. The installed version code goes out as the string parameter ver_code on a GET
        // request.
        isNewChecking = true;
        // REQUEST_GET_UPDATE is the request key that both callbacks test to recognise this
        // check.
        RequestHelper newCheckHelper = new RequestHelper(this, RequestKey.REQUEST_GET_UPDATE, this, true);
        newCheckHelper.reqMethod = METHOD.GET;
        BasicRequestParams params = new BasicRequestParams(this);

        int version = ManifestUtils.getVersionCode(this);
        params.put("ver_code", version + "");
        newCheckHelper.requestWithParam(params);
    }

    @Override
    public void requestFail(int requestKey, String reason) {
        if (requestKey == RequestKey.REQUEST_GET_UPDATE) {
            isNewChecking = false;
        }
    }

    @Override
    public void requestSuccess(int requestKey, JSONObject resultJson) {
        if (requestKey == RequestKey.REQUEST_GET_UPDATE) {
            isNewChecking = false;
            if (resultJson != null) {
                // A response without status counts as 1, meaning no update. Any status other than
                // 0 or 1 leaves isHasNew and the stored string as they were.
                int status = 1; //默认status=1,不处理
                if (resultJson.has("status")) {
                    status = resultJson.optInt("status");
                }
                if (status == 1) {//不处理
                    isHasNew = false;
                    // Saving an empty string overwrites a result stored earlier, so a stale update
                    // offer is not shown.
                    mPrefs.saveObj(FlASharePreferenceKeys.sKeysCheckNew, "");
                } else if (status == 0) {//提示新版本
                    isHasNew = true;
                    // The whole response is stored, and the update row later reads ver, apk_url
                    // and des from it.
                    mPrefs.saveObj(FlASharePreferenceKeys.sKeysCheckNew, resultJson.toString());
                }

                if (isHasNew) {
                    // Posted to the UI thread so that the view change works whichever thread
                    // delivers the callback. Nothing in this class hides tv_item_4_2 again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.tv_item_4_2).setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void requestSuccess(int requestKey, JSONArray resultJsonArray) {

    }

    /**
     * The toast is wrapped in runOnUiThread so that showMsg can be called from any thread.
     */
    private void showMsg(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastMaker.showToastShort(SettingActivity.this, text);
            }
        });
    }

    /**
     * The message is the update_find_new string, a newline, then des. apkPath and ver are passed
     * to AppUpgradeService as the extras downloadUrl and version exactly as they came, even if
     * empty.
     */
    private void showNewDialog(String content, final String apkPath, final String ver) {
        //显示新版本信息
        String msg = getString(R.string.update_find_new);
        msg = msg + "\n" + content;

        AlertDialog.Builder dialog = new AlertDialog.Builder(SettingActivity.this);
        dialog.setTitle(getString(R.string.update_new_notice))
                .setMessage(msg)
                .setPositiveButton(getString(R.string.update_right_now),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ToastMaker.showToastLong(SettingActivity.this, getString(R.string.update_version) +
                                        getString(R.string.update_downloading));
                                Intent intent = new Intent(SettingActivity.this, AppUpgradeService.class);
                                intent.putExtra("downloadUrl", apkPath);
                                intent.putExtra("version", ver);
                                startService(intent);
                            }
                        })
                .setNegativeButton(getString(R.string.update_not_now),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
        dialog.create().show();
    }

    @Override
    public void onClearFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastMaker.showToastShort(SettingActivity.this, R.string.clear_cache_over);
                initRubbishSize();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must use the same curPage key as initNightMode, or the registered views stay held by the
        // singleton controller.
        NightModeChangeController.getInstance().releasePageView(curPage);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sent on every pause, pinned to this package the same way as the floatingclose intent in
        // onResume.
        Intent intent_start = new Intent("cn.pelvitec.joke.floatingopen");
        intent_start.setPackage(getPackageName());
        this.startService(intent_start);
    }

}
