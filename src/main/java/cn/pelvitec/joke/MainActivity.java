package cn.pelvitec.joke;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import cn.pelvitec.joke.data.FlASharePreferenceKeys;
import cn.pelvitec.joke.fragment.HotJokeFragment;
import cn.pelvitec.joke.fragment.NewJokeFragment;
import cn.pelvitec.joke.fragment.PicJokeFragment;
import cn.pelvitec.joke.fragment.TextJokeFragment;
import cn.pelvitec.joke.lib.ClearRubbish;
import cn.pelvitec.joke.lib.NightModeChangeController;
import cn.pelvitec.joke.lib.TabSelectBar;
import cn.pelvitec.joke.slidingmenu.LeftMenuFragment;
import cn.pelvitec.joke.util.FLASharedPreferences;
import cn.pelvitec.joke.util.ManifestUtils;
import cn.pelvitec.joke.util.ToastMaker;
import cn.pelvitec.joke.util.net.AppUpgradeService;
import cn.pelvitec.joke.util.net.BasicRequestParams;
import cn.pelvitec.joke.util.net.METHOD;
import cn.pelvitec.joke.util.net.RequestCallBackDelegate;
import cn.pelvitec.joke.util.net.RequestHelper;
import cn.pelvitec.joke.util.net.RequestKey;

import com.baidu.mobstat.StatService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main screen: a top bar, the four tabs with the list of the selected one, and the left menu
 * that the top bar's menu button shows and hides over the list.
 */
public class MainActivity extends FragmentActivity implements LeftMenuFragment.OnLeftMenuClickedListener,
        AdapterView.OnItemSelectedListener, View.OnClickListener, RequestCallBackDelegate,
        ClearRubbish.IClearProcessListener {

    public TabSelectBar tabBar;
    /** The list fragment of the selected tab. */
    public NewJokeFragment mCurrentFragment;
    /** Each tab's fragment, made the first time the tab is selected and then only shown or hidden. */
    private NewJokeFragment[] mFragments = new NewJokeFragment[4];
    private View mLeftMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragments are not restored from a saved state; this screen makes its own each time.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        mLeftMenu = findViewById(R.id.main_left_menu);
        findViewById(R.id.main_menu_button).setOnClickListener(this);
        findViewById(R.id.main_setting_button).setOnClickListener(this);
        findViewById(R.id.main_title).setOnClickListener(this);
        NightModeChangeController.getInstance().addModeView(findViewById(R.id.main_top_bar), "main_top_bar");
        NightModeChangeController.getInstance().addModeView(findViewById(R.id.main_background), "main_background");

        LeftMenuFragment menu = new LeftMenuFragment();
        menu.setOnLeftMenuClickedListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.main_left_menu, menu).commit();

        tabBar = (TabSelectBar) findViewById(R.id.main_tab_bar);
        tabBar.setOnItemSelectedListener(this);
        onItemSelected(null, null, 0, 0);
    }

    /**
     * Hides the shown list and shows the one of the given tab, adding it on its first selection.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurrentFragment != null) {
            ft.hide(mCurrentFragment);
        }
        if (mFragments[position] == null) {
            mFragments[position] = position == 0 ? new NewJokeFragment() : position == 1 ? new HotJokeFragment()
                    : position == 2 ? new PicJokeFragment() : new TextJokeFragment();
            ft.add(R.id.main_content, mFragments[position]);
        } else {
            ft.show(mFragments[position]);
        }
        mCurrentFragment = mFragments[position];
        ft.commit();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_menu_button:
                mLeftMenu.setVisibility(mLeftMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.main_setting_button:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.main_title:
                mCurrentFragment.backToTop();
                break;
        }
    }

    @Override
    public void onNewJokeClick() {
        tabBar.selectOne(0);
        mLeftMenu.setVisibility(View.GONE);
    }

    @Override
    public void onHotJokeClick() {
        tabBar.selectOne(1);
        mLeftMenu.setVisibility(View.GONE);
    }

    @Override
    public void onNightModeClick() {
        boolean day = !NightModeChangeController.sDay;
        FLASharedPreferences.getSingleton().saveObj(FlASharePreferenceKeys.sKeysNightMode, !day);
        // notifyAllViews sets sDay, which the tab bar reads for its colours.
        NightModeChangeController.getInstance().notifyAllViews(this, day);
        tabBar.initNightModeTextColor();
    }

    /**
     * Asks the server for a newer version, as SettingActivity does; the reply comes to
     * requestSuccess or requestFail under key 14.
     */
    @Override
    public void onCheckNewClick() {
        RequestHelper newCheckHelper = new RequestHelper(this, RequestKey.REQUEST_GET_UPDATE, this, true);
        newCheckHelper.reqMethod = METHOD.GET;
        BasicRequestParams params = new BasicRequestParams(this);
        params.put("ver_code", ManifestUtils.getVersionCode(this) + "");
        newCheckHelper.requestWithParam(params);
    }

    @Override
    public void onClearCacheClick() {
        new ClearRubbish().start(this, this);
    }

    @Override
    public void onClearFinish() {
        // Called on ClearRubbish's worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastMaker.showToastShort(MainActivity.this, R.string.clear_cache_over);
            }
        });
    }

    /**
     * Status 0 offers the new version; any other reply means this one is the latest.
     */
    @Override
    public void requestSuccess(int requestKey, JSONObject resultJson) {
        if (requestKey != RequestKey.REQUEST_GET_UPDATE) {
            return;
        }
        if (resultJson == null || resultJson.optInt("status", 1) != 0) {
            ToastMaker.showToastShort(this, R.string.update_is_latest);
            return;
        }
        final String apkUrl = resultJson.optString("apk_url");
        final String ver = resultJson.optString("ver");
        new AlertDialog.Builder(this)
                .setTitle(R.string.update_new_notice)
                .setMessage(getString(R.string.update_find_new) + "\n" + resultJson.optString("des"))
                .setPositiveButton(R.string.update_right_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToastMaker.showToastLong(MainActivity.this, getString(R.string.update_version) +
                                getString(R.string.update_downloading));
                        Intent intent = new Intent(MainActivity.this, AppUpgradeService.class);
                        intent.putExtra("downloadUrl", apkUrl);
                        intent.putExtra("version", ver);
                        startService(intent);
                    }
                })
                .setNegativeButton(R.string.update_not_now, null)
                .show();
    }

    @Override
    public void requestSuccess(int requestKey, JSONArray resultJsonArray) {
    }

    @Override
    public void requestFail(int requestKey, String reason) {
        ToastMaker.showToastShort(this, R.string.net_connection_error);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // The mode may have been switched in SettingActivity, which does not repaint the tab bar.
        tabBar.initNightModeTextColor();
        Intent intent = new Intent("cn.pelvitec.joke.floatingclose");
        intent.putExtra("finish_act", false);
        intent.setPackage(getPackageName());
        startService(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        Intent intent = new Intent("cn.pelvitec.joke.floatingopen");
        intent.setPackage(getPackageName());
        startService(intent);
    }
}
