/*
 * Robolectric tests that drive MenuActivity and its fragments against a local ShopServer. Before
 * each test the server is started and its carts are emptied. Requests run on real background
 * threads, so waitFor repeatedly sleeps and idles the main looper until a condition holds. Helpers
 * log in by writing the userId directly, switch tabs, click views and gather visible text for
 * assertions.
 */
package com.galsarex.youcai;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.galsarex.youcai.comm.MenuActivity;
import com.galsarex.youcai.util.HttpUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import shop.ShopServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    /**
     * The base address of ShopServer, the same host the app's URLs point at.
     */
    static final String SHOP = "http://api.shop.example:9001/";
    MenuActivity activity;

    /**
     * Runs up to 50 rounds, each sleeping 100 ms and then idling the looper, for about five
     * seconds in all. It returns quietly on timeout and leaves the failure to the assertion that
     * follows.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Collects the text of shown, non-empty TextViews, depth first in child order.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    @Before
    public void reset() throws Exception {
        ShopServer.start();
        ShopServer.carts.clear();
    }

    void start(Intent intent) {
        activity = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
    }

    /**
     * Writes userId 1001 straight into preferences, then adds each product to that user's cart
     * through the blocking GET. With no ids it only logs in.
     */
    static void login(String... productIds) {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("userId", "1001").commit();
        for (String id : productIds) {
            HttpUtils.URLGet(SHOP + "category/category.ashx", Map.of("action", "addCartProduct", "client", "1001", "productId", id), "utf-8");
        }
    }

    Fragment fragment(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    View view(String tag) {
        return fragment(tag).getView();
    }

    void tab(int index) {
        ((TabHost) activity.findViewById(R.id.tabMenu)).setCurrentTab(index);
        // Idling runs the tab-change callbacks and any fragment transactions they commit.
        shadowOf(getMainLooper()).idle();
    }

    void click(String tag, int id) {
        view(tag).findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Waits for two cells, the number of items the server's lists produce for each grid these
     * tests use.
     */
    GridView grid(String tag) throws Exception {
        GridView grid = view(tag).findViewById(R.id.gridContent);
        waitFor(() -> grid.getCount() == 2);
        return grid;
    }

    /**
     * Tab 1 is the hot tab; clicking a cell there opens GoodsDetailFragment.
     */
    void openGoods(int position) throws Exception {
        start(null);
        tab(1);
        grid("HotFragment").performItemClick(null, position, 0);
        shadowOf(getMainLooper()).idle();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // The start: prints the texts on screen
    @Test
    public void start() throws Exception {
        start(null);
        grid("IndexFragment");
        System.out.println("Screen: " + texts(activity.getWindow().getDecorView()));
        assertEquals(List.of("首页", "热销", "购物车", "我的"), texts(activity.findViewById(android.R.id.tabs)));
        assertEquals(R.id.tabIndex, fragment("IndexFragment").getId());
        assertEquals(R.id.tabMine, fragment("MineFragment").getId());
    }

    @Test
    public void newerVersionOffersUpdateAndSameShowsNothing() throws Exception {
        start(null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本V1.1，是否需要更新?", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(SHOP + "download/youcai.apk", intent.getDataString());

        ShadowAlertDialog.reset();
        ShopServer.data.addProperty("version", "1.0");
        start(null);
        grid("IndexFragment");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void loggedInStartShowsCartCountOnCartTab() throws Exception {
        // Two products in the cart give the badge "2", attached to tab 2's view.
        login("1", "2");
        start(null);
        waitFor(() -> activity.badgeView.isShown());
        assertEquals("2", activity.badgeView.getText());
        assertSame(((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(2), activity.badgeView.getParent());
    }

    @Test
    public void hotTabListsGoodsOrToastsOnFail() throws Exception {
        start(null);
        tab(1);
        assertEquals(List.of("有机白菜", "3.50", "新鲜番茄", "6.80"), texts(grid("HotFragment")));

        ShopServer.data.remove("findAllOffSaleGoods");
        start(null);
        tab(1);
        waitFor(() -> toast() != null);
        assertEquals("后台出错", toast());
    }

    @Test
    public void goodsDetailShowsGoodsAndBackReturns() throws Exception {
        // The detail view hides the tab bar, and back removes it and shows the hot grid and tabs
        // again.
        openGoods(1);
        assertEquals(List.of("新鲜番茄", "6.80", "加入购物车"), texts(view("GoodsDetailFragment")));
        assertFalse(activity.findViewById(android.R.id.tabs).isShown());

        click("GoodsDetailFragment", R.id.imgBack);
        assertNull(fragment("GoodsDetailFragment"));
        assertTrue(view("HotFragment").isShown());
        assertTrue(activity.findViewById(android.R.id.tabs).isShown());
    }

    @Test
    public void addToCartNeedsLoginThenCountsOnBadge() throws Exception {
        openGoods(0);
        click("GoodsDetailFragment", R.id.btnAddCart);
        assertEquals("请先登录", toast());
        assertTrue(ShopServer.carts.isEmpty());

        login();
        click("GoodsDetailFragment", R.id.btnAddCart);
        waitFor(() -> activity.badgeView.isShown());
        assertEquals("1", activity.badgeView.getText());
    }

    @Test
    public void loginRefusesEmptyAndWrongThenShowsCart() throws Exception {
        // Saving "" as userId counts as logged out, so the cart tab shows LoginFragment.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("userId", new String()).commit();
        start(null);
        tab(2);
        click("LoginFragment", R.id.btnLogin);
        assertEquals("用户名和密码不能为空", toast());

        ((TextView) view("LoginFragment").findViewById(R.id.txtUserName)).setText("test");
        ((TextView) view("LoginFragment").findViewById(R.id.txtPassword)).setText("654321");
        click("LoginFragment", R.id.btnLogin);
        // Replies arrive asynchronously, so the test waits for the specific wrong-credentials
        // toast.
        waitFor(() -> toast().equals("用户名或密码错误"));
        assertEquals("用户名或密码错误", toast());

        ((TextView) view("LoginFragment").findViewById(R.id.txtPassword)).setText("123456");
        click("LoginFragment", R.id.btnLogin);
        // A correct login attaches the badge and brings in CartFragment.
        waitFor(() -> activity.badgeView.getParent() != null);
        assertNotNull(activity.badgeView.getParent());
        assertNotNull(fragment("CartFragment"));
    }

    @Test
    public void cartListsGoodsWithTotalAndReloads() throws Exception {
        // Products 1, 2 and 1 give 白菜 × 2 and 番茄 × 1, so 3.50 × 2 + 6.80 = 13.80. One more product
        // 2 gives 7.00 + 13.60 = 20.60, which must appear once the test leaves the cart tab and
        // comes back.
        login("1", "2", "1");
        start(null);
        tab(2);
        View cart = view("CartFragment");
        waitFor(() -> texts(cart).size() == 3);
        assertEquals(List.of("有机白菜 3.50 × 2", "新鲜番茄 6.80 × 1", "合计: 13.80"), texts(cart));

        login("2");
        tab(0);
        tab(2);
        waitFor(() -> texts(cart).contains("合计: 20.60"));
        assertTrue(texts(cart).contains("合计: 20.60"));
    }

    @Test
    public void helpShowsHelpUrlAndBackShowsMine() throws Exception {
        start(null);
        tab(3);
        click("MineFragment", R.id.btnHelp);
        assertEquals(R.id.tabMine, fragment("HelpFragment").getId());
        WebView web = view("HelpFragment").findViewById(R.id.webContent);
        waitFor(() -> web.getUrl() != null);
        assertEquals(SHOP + "help.html", web.getUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, SHOP, null);
        client.onPageStarted(web, SHOP, null);
        client.onPageFinished(web, SHOP);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));

        click("HelpFragment", R.id.imgBack);
        assertNull(fragment("HelpFragment"));
        assertTrue(view("MineFragment").isShown());
    }

    @Test
    public void logoutRemovesUserAndBadgeOnlyWhenLoggedIn() throws Exception {
        login("1");
        start(null);
        waitFor(() -> activity.badgeView.isShown());
        tab(3);
        click("MineFragment", R.id.btnLogout);
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).contains("userId"));
        assertFalse(activity.badgeView.isShown());

        click("MineFragment", R.id.btnLogout);
        assertEquals("您还未登录", toast());
    }

    @Test
    public void homeShowsEveryAdAndOpensItsLink() throws Exception {
        start(null);
        grid("IndexFragment").performItemClick(null, 1, 0);
        shadowOf(getMainLooper()).idle();
        String link = fragment("RecommendFragment").getArguments().getString("link");
        assertTrue(link.matches(SHOP + "ad/(banner|recommend).html"));
        assertEquals(link, ((WebView) view("RecommendFragment").findViewById(R.id.webContent)).getUrl());
        assertFalse(view("IndexFragment").isShown());

        click("RecommendFragment", R.id.imgBack);
        assertNull(fragment("RecommendFragment"));
        assertTrue(view("IndexFragment").isShown());
    }

    @Test
    public void noticeLinkOpensOverHome() {
        start(new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class).putExtra("noticeLink", SHOP + "notice.html"));
        assertEquals(R.id.tabIndex, fragment("RecommendFragment").getId());
        assertEquals(SHOP + "notice.html", ((WebView) view("RecommendFragment").findViewById(R.id.webContent)).getUrl());
    }

    @Test
    public void backKeyAsksBeforeExit() {
        start(null);
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            assertFalse(activity.isFinishing());
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals("您确定要退出示例商城吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }
}
