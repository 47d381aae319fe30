/*
 * Runs the shop's main screen: a TabHost with four tabs whose containers are filled with
 * fragments, some at start and others when a tab is first selected. The cart tab switches between
 * a login fragment and a cart fragment, depending on whether a userId is stored in the userInfo
 * preferences. The same check decides whether the cart count is fetched at start. Two background
 * threads call endpoints taken from the application object and pass their JSON replies to
 * Handlers. On the main thread, those Handlers set the cart tab's badge or show an update dialog.
 * init must run before loadMenu, since it builds the TabHost and preference helper that everything
 * else uses.
 */
package com.galsarex.youcai.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TabHost;

import cn.sharesdk.framework.ShareSDK;

import com.jauker.widget.BadgeView;
import com.galsarex.youcai.R;
import com.galsarex.youcai.cart.CartFragment;
import com.galsarex.youcai.hot.HotFragment;
import com.galsarex.youcai.index.IndexFragment;
import com.galsarex.youcai.login.LoginFragment;
import com.galsarex.youcai.mine.MineFragment;
import com.galsarex.youcai.recommend.RecommendFragment;
import com.galsarex.youcai.util.HttpUtils;
import com.galsarex.youcai.util.SharedPreferenceHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MenuActivity extends Activity {
    GestureDetector detector;
    TabHost tabMenu;
    MyAPP myAPP;
    /**
     * Created in init and attached to the cart tab's indicator only once a count reply succeeds;
     * clearBadgeView resets it.
     */
    public BadgeView badgeView;
    /**
     * Reads the userInfo preference file; an empty userId is treated everywhere in this class as
     * logged out.
     */
    SharedPreferenceHelper sharedPreferenceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        ShareSDK.initSDK(this);

        // init must come first: it calls tabMenu.setup(), which TabHost requires before the addTab
        // calls in loadMenu, and it creates the sharedPreferenceHelper read on the next lines.
        init();
        loadMenu();

        // The count request sends this userId as its client parameter, so it is only made when one
        // is stored.
        if (!sharedPreferenceHelper.getPreference("userId").equals("")) {
            showCartGoodCount();
        }

        checkVersion();
        // Runs after loadMenu, so any notice fragment is added after the index fragment in the
        // same container.
        showNotice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adds the tabs in a fixed order (index, hot, cart, mine), so the cart tab sits at position 2,
     * which the badge handler depends on. Only the index and mine fragments are added here; hot
     * and cart wait for the tab listener.
     */
    private void loadMenu()
    {
        TabHost.TabSpec tabIndex = tabMenu.newTabSpec("tabIndex");
        tabIndex.setIndicator("首页");
        tabIndex.setContent(R.id.tabIndex);
        tabMenu.addTab(tabIndex);

        TabHost.TabSpec tabHot = tabMenu.newTabSpec("tabHot");
        tabHot.setIndicator("热销");
        tabHot.setContent(R.id.tabHot);
        tabMenu.addTab(tabHot);

        TabHost.TabSpec tabCart = tabMenu.newTabSpec("tabCart");
        tabCart.setIndicator("购物车");
        tabCart.setContent(R.id.tabCart);
        tabMenu.addTab(tabCart);

        TabHost.TabSpec tabMine = tabMenu.newTabSpec("tabMine");
        tabMine.setIndicator("我的");
        tabMine.setContent(R.id.tabMine);
        tabMenu.addTab(tabMine);

        loadIndex();
        loadMine();
    }

    private void loadIndex(){
        android.app.FragmentManager fm = getFragmentManager();
        android.app.FragmentTransaction ft = fm.beginTransaction();
        IndexFragment indexFragment = new IndexFragment();
        // The tag is how later code finds this fragment again instead of adding another.
        ft.add(R.id.tabIndex, indexFragment, "IndexFragment");
        ft.commit();
    }

    private void loadMine(){
        android.app.FragmentManager fm = getFragmentManager();
        android.app.FragmentTransaction ft = fm.beginTransaction();
        MineFragment mineFragment = new MineFragment();
        // The tabMine branch of the tab listener checks this tag, so this early add keeps it from
        // adding a duplicate.
        ft.add(R.id.tabMine, mineFragment, "MineFragment");
        ft.commit();
    }

    private void init() {
        badgeView = new BadgeView(this);
        try {
            sharedPreferenceHelper = new SharedPreferenceHelper(this, "userInfo");
        } catch (Exception ex) {

        }

        myAPP = (MyAPP) getApplication();
        tabMenu = (TabHost) findViewById(R.id.tabMenu);
        tabMenu.setup();
        // Builds each tab's fragment on demand; the tag checks make repeated selections of hot and
        // mine do nothing.
        tabMenu.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                switch (s) {
                    case "tabHot":
                        if(getFragmentManager().findFragmentByTag("HotFragment") == null) {
                            android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                            HotFragment hotFragment = new HotFragment();
                            ft.add(R.id.tabHot, hotFragment, "HotFragment");
                            ft.commit();
                        }
                        break;
                    case "tabCart":
                        // Logged out: the login fragment is added only once, and its src argument
                        // tells it where it was opened from. Any cart fragment left from an
                        // earlier session is removed in the same transaction, so the two never
                        // share the container.
                        if(sharedPreferenceHelper.getPreference("userId").equals("")) {
                            // Not logged in: show the login page in place of the cart
                            android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                            LoginFragment loginFragment = (LoginFragment) getFragmentManager().findFragmentByTag("LoginFragment");
                            if (loginFragment == null) {
                                loginFragment = new LoginFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("src", "MenuActivity");
                                loginFragment.setArguments(bundle);
                                ft.add(R.id.tabCart, loginFragment, "LoginFragment");
                            }
                            CartFragment cartFragment = (CartFragment)getFragmentManager().findFragmentByTag("CartFragment");
                            if(cartFragment != null){
                                ft.remove(cartFragment);
                            }
                            ft.commit();
                        } else {
                            // Logged in: a leftover login fragment is removed first, then loadCart
                            // either adds the cart or refreshes it.
                            LoginFragment loginFragment = (LoginFragment)getFragmentManager().findFragmentByTag("LoginFragment");
                            if(loginFragment != null) {
                                android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                                ft.remove(loginFragment);
                                ft.commit();
                            }
                            loadCart();
                        }
                        break;
                    case "tabMine":
                        if(getFragmentManager().findFragmentByTag("MineFragment") == null) {
                            android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
                            MineFragment mineFragment = new MineFragment();
                            ft.add(R.id.tabMine, mineFragment, "MineFragment");
                            ft.commit();
                        }
                        break;
                    // The index fragment was already added in loadMenu, so nothing is needed here.
                    case "tabIndex":
                        break;
                }
            }
        });

    }

    /**
     * On the first call, adds a CartFragment under its tag and removes any login fragment in the
     * same transaction. On later calls, reuses the existing fragment and asks it to reload through
     * findCartGoods instead of adding another.
     */
    public void loadCart(){
        LoginFragment loginFragment = (LoginFragment)getFragmentManager().findFragmentByTag("LoginFragment");
        android.app.FragmentTransaction ft;
        CartFragment cartFragment = (CartFragment)getFragmentManager().findFragmentByTag("CartFragment");
        if(cartFragment == null) {
            ft = getFragmentManager().beginTransaction();
            cartFragment = new CartFragment();
            if (loginFragment != null) {
                ft.remove(loginFragment);
            }
            ft.add(R.id.tabCart, cartFragment, "CartFragment");
            ft.commit();
        } else {
            cartFragment.findCartGoods();
        }
    }

    /**
     * 查询购物车商品数量
     */
    Handler handler_FindCartGoodsCount = new Handler() {
        // Runs on the main thread, so it may touch views. A reply like
        // {"result":"success","productCount":3} sets the cart badge to 3; any other result, or
        // text that fails to parse, leaves the badge as it was.
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String resultStr = bundle.getString("resultStr");

            try {
                JSONObject jsonObject = new JSONObject(resultStr);
                if (jsonObject.getString("result").equals("success")) {
                    int goodsCount = jsonObject.getInt("productCount");
                    // Badge goes on the cart tab (index 2)
                    badgeView.setTargetView(tabMenu.getTabWidget().getChildTabViewAt(2));
                    badgeView.setBadgeCount(goodsCount);
                }
            } catch (Exception ex) {

            }
        }
    };

    /**
     * Network access is kept off the main thread. The raw reply text is handed to
     * handler_FindCartGoodsCount in a Bundle under resultStr.
     */
    public void showCartGoodCount() {
        Thread thread_FindCartGoodsCount = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> paras = new HashMap<String, String>();
                paras.put("action", "findCartProductCount");
                paras.put("client", sharedPreferenceHelper.getPreference("userId"));
                // The count query goes to the category endpoint with action findCartProductCount.
                String resultStr = HttpUtils.URLGet(myAPP.getUrl_Category(), paras, "utf-8");

                Bundle bundle = new Bundle();
                bundle.putString("resultStr", resultStr);
                Message msg = new Message();
                msg.setData(bundle);
                handler_FindCartGoodsCount.sendMessage(msg);
            }
        });
        thread_FindCartGoodsCount.start();
    }

    /**
     * Sets the count to zero rather than detaching the badge from the tab.
     */
    public void clearBadgeView() {
        badgeView.setBadgeCount(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    /**
     * Receives the newer version and download link from checkVersion and asks whether to update.
     * The positive button opens the link with an ACTION_VIEW intent; the negative button only
     * closes the dialog.
     */
    Handler handler_ShowUpdate = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            float version = Float.parseFloat(bundle.getString("newVersion"));
            final String url = bundle.getString("url");

            AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
            builder.setTitle("系统提示");
            // Formats the version with one decimal place, so a reply of 2 is shown as V2.0.
            builder.setMessage(String.format("发现新版本V%.1f，是否需要更新?", version));
            builder.setNegativeButton("暂不更新", null);
            builder.setPositiveButton("立刻更新", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                }
            });
            builder.create().show();
        }
    };

    /**
     * Compares the installed versionName with the server's result field as floats, for example 1.1
     * against 1.2. Only when the server's value is larger does it post to handler_ShowUpdate. A
     * failure to read the package, reach the server or parse a number is caught, and no dialog
     * appears.
     */
    private void checkVersion() {
        PackageManager packageManager = getPackageManager();

        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // Declared final so the background Runnable can read it.
            final String currentVersion = packInfo.versionName;

            Thread thread_FindUpdateInfo = new Thread(new Runnable() {
                @Override
                public void run() {
                    String path = myAPP.getUrl_Update();
                    try {
                        Map<String, String> paras = new HashMap<String, String>();
                        paras.put("action", "findAndroidVersion");
                        String result = HttpUtils.URLGet(path, paras, "utf-8");
                        JSONObject obj = new JSONObject(result);
                        final String newVersion = obj.getString("result");
                        String url = obj.getString("url");

                        Bundle bundle = new Bundle();
                        bundle.putString("newVersion", newVersion);
                        bundle.putString("url", url);
                        Message msg = new Message();
                        msg.setData(bundle);

                        if (Float.parseFloat(currentVersion) < Float.parseFloat(newVersion)) {
                            handler_ShowUpdate.sendMessage(msg);
                        }

                    } catch (Exception e) {

                    }
                }
            });
            thread_FindUpdateInfo.start();
        } catch (Exception ex) {

        }
    }

    /**
     * A first back press shows a confirmation dialog instead of leaving, and only its positive
     * button calls finish. Held-key repeats, whose repeat count is above zero, do not open more
     * dialogs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("您确定要退出示例商城吗?");
            builder.setNegativeButton("暂不退出", null);
            builder.setPositiveButton("确定退出", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            builder.create().show();
        }
        // Returns true for every back key, repeats included, so the default back handling never
        // closes the activity; other keys go to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * When the launching intent carries a non-empty noticeLink extra, a RecommendFragment is added
     * to the index tab's container with that link as its link argument; without the extra, nothing
     * changes.
     */
    public void showNotice() {
        Intent intent = getIntent();
        try {
            String noticeLink = intent.getStringExtra("noticeLink");
            if(noticeLink != null && !noticeLink.equals("")) {
                android.app.FragmentManager fm = getFragmentManager();
                android.app.FragmentTransaction ft = fm.beginTransaction();
                RecommendFragment recommendFragment = new RecommendFragment();
                Bundle bundle = new Bundle();
                bundle.putString("link", noticeLink);
                recommendFragment.setArguments(bundle);
                ft.add(R.id.tabIndex, recommendFragment, "RecommendFragment");
                ft.commit();
            }
        } catch(Exception ex) {

        }
    }
}
