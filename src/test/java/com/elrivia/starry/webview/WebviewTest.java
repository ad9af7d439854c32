/*
 * Tests the in-app browser and its JavaScript bridge registered under the name nativeApp, under
 * Robolectric. setUp opens the page from a search screen, builds WebviewActivity from the started
 * intent and takes the bridge object from the shadow WebView. The tests then cover the toolbar
 * menu, back handling and the certificate-error dialog. They also cover the bridge's pay,
 * login-status and member calls, which pages get the bridge, and the login round trip that ends by
 * loading a redirect page.
 */
package com.elrivia.starry.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.view.Menu;
import com.elrivia.starry.ActivityManager;
import com.elrivia.starry.R;
import com.elrivia.starry.TestSupport;
import com.elrivia.starry.account.login.MobileLoginActivity;
import com.elrivia.starry.common.base.Constant;
import com.elrivia.starry.mine.MemberKit;
import com.elrivia.starry.search.search.SearchActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 26: the in-app browser and its "nativeApp" JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebviewTest {
    /**
     * A page of the app's test server; bridgeOnlyForPagesOfTheAppsServer shows the bridge is
     * attached only to pages like this one.
     */
    static final String PAGE = "http://localhost:8114/page/ad1";
    WebviewActivity web;
    WebView view;
    DoctorJSMethod js;

    /** Opens the page the way the app's links do: ActivityManager.openUrl from the current screen. */
    @Before
    public void setUp() throws Exception {
        // An empty edit still loads the paid-data fixture unchanged.
        MemberKit.paidData(db -> { });
        TestSupport.logout();
        // openUrl starts the browser from the current screen, so a host screen must be up first;
        // the intent is then read from that host's shadow.
        Activity host = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ActivityManager.INSTANCE.openUrl(PAGE);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(PAGE, open.getStringExtra(Constant.WEBVIEW_URL_EXTRA));
        web = Robolectric.buildActivity(WebviewActivity.class, open).setup().get();
        view = web.findViewById(R.id.webview_content);
        // The cast fails if anything other than the app's bridge is registered under that name.
        js = (DoctorJSMethod) shadowOf(view).getJavascriptInterface("nativeApp");
    }

    @Test
    public void loadsUrlWithMenuBackAndSslDialog() {
        // The page is already loaded by the time the activity is created.
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
        TestSupport.settle();
        // Menu item 1 holds a submenu, where id 2 reloads the page and id 3 opens it outside the
        // app.
        Menu options = ((Toolbar) web.findViewById(R.id.dr_toolbar)).getMenu().findItem(1).getSubMenu();
        options.performIdentifierAction(2, 0);
        assertEquals(1, shadowOf(view).getReloadInvocations());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        // Registers a package that handles VIEW for the page url, so the intent the menu action
        // starts can resolve to an app.
        shadowOf(web.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)), browser);
        options.performIdentifierAction(3, 0);
        Intent external = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(PAGE, external.getDataString());

        // back walks the page history first
        shadowOf(view).setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());

        // certificate error: the page is never loaded; the user stays or leaves
        boolean[] answer = new boolean[2];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = true;
            }

            @Override
            public void cancel() {
                answer[1] = true;
            }
        };
        SslError error = new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, PAGE);
        shadowOf(view).getWebViewClient().onReceivedSslError(view, handler, error);
        ((AlertDialog) MemberKit.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertFalse(answer[0]);
        assertTrue(answer[1]);
        assertFalse(web.isFinishing());
        // Reset so the second dialog's cancel is seen on its own.
        answer[1] = false;
        shadowOf(view).getWebViewClient().onReceivedSslError(view, handler, error);
        ((AlertDialog) MemberKit.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.settle();
        assertTrue(answer[1]);
        assertTrue(web.isFinishing());
    }

    @Test
    public void bridgePayCallsReportUnpaidAndMemberOnlyWhenActivated() {
        // The pay result comes back to the page as a javascript url loaded into the view, with
        // false meaning unpaid; it arrives later, hence waitFor.
        js.requestAlipay("alipay-order-info");
        TestSupport.waitFor(() -> "javascript:jsApp.reportPaymentResult&&jsApp.reportPaymentResult(false)"
                .equals(shadowOf(view).getLastLoadedUrl()));
        js.requestWechatpay("{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}");
        // With no matching pay app installed, this call only shows a toast.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        // Logged out gives status 0 and an empty JSON object; after login the status is 1 and the
        // member JSON holds the number, type and name.
        assertEquals(0, js.getLoginStatus());
        assertEquals("{}", js.getCurrentMember());
        MemberKit.login("20170001", 1);
        assertEquals(1, js.getLoginStatus());
        String member = js.getCurrentMember();
        assertTrue(member, member.contains("\"memberno\":\"20170001\"") && member.contains("\"membertype\":1")
                && member.contains("\"membername\":\"张三\""));
    }

    @Test
    public void bridgeOnlyForPagesOfTheAppsServer() {
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A foreign url is not overridden, so the view loads it itself, and the bridge is removed
        // for it; loading the app's page adds the bridge back.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://example.org/pay"));
        assertNull(shadowOf(view).getJavascriptInterface("nativeApp"));
        client.shouldOverrideUrlLoading(view, PAGE);
        assertTrue(shadowOf(view).getJavascriptInterface("nativeApp") instanceof DoctorJSMethod);

        // An activity opened straight on a foreign url loads it but never gets the bridge.
        Intent other = new Intent(web, WebviewActivity.class).putExtra(Constant.WEBVIEW_URL_EXTRA, "http://example.org/");
        WebView otherView = Robolectric.buildActivity(WebviewActivity.class, other).setup().get().findViewById(R.id.webview_content);
        assertEquals("http://example.org/", shadowOf(otherView).getLastLoadedUrl());
        assertNull(shadowOf(otherView).getJavascriptInterface("nativeApp"));
    }

    @Test
    public void showLoginOpensLoginAndLoadsRedirectOnReturn() {
        String redirect = "http://localhost:8114/page/ad2";
        // Starts the login screen for a result with request code 1, keeping the redirect for when
        // the answer comes back.
        js.showLogin(redirect);
        ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(MobileLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);

        Activity login = Robolectric.buildActivity(MobileLoginActivity.class, started.intent).setup().get();
        ((EditText) login.findViewById(R.id.account_mobile_edit)).setText("13900139000");
        login.findViewById(R.id.account_code_btn).performClick();
        // The test server issues the code, so the test waits until one is recorded for that number
        // before typing it in.
        TestSupport.waitFor(() -> TestSupport.server().lastCode("13900139000") != null);
        ((EditText) login.findViewById(R.id.account_code_edit)).setText(TestSupport.server().lastCode("13900139000"));
        login.findViewById(R.id.account_login_btn).performClick();
        // Login finishes the activity once it succeeds; its result code and intent are then handed
        // back to the browser.
        TestSupport.waitFor(login::isFinishing);

        shadowOf(web).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // On that result the browser loads the redirect passed to showLogin.
        assertEquals(redirect, shadowOf(view).getLastLoadedUrl());
    }
}
