/*
 * Drives the QQ web view plug-in through WebViewInterface: openUrl choosing a dialog, embedded
 * view or browser, JavaScript calls routed to the right view, messages from the page's JS
 * interface, and activity foreground and background passed to the page. setUp clears both
 * managers' static sInstance by reflection, starts a fresh activity, runs the lifecycle's
 * onCreate, resets CoreHub and fetches the plug-in from MSDKModules. Results handed to the core
 * land in CoreHub.otherRets, read through lastRet.
 */
package com.tencent.gcloud.msdk.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle;
import com.tencent.gcloud.msdk.core.webview.WebViewInterface;
import com.tencent.gcloud.msdk.embedwebview.*;
import com.tencent.gcloud.msdk.stubs.CoreHub;
import com.tencent.gcloud.msdk.tools.MSDKModules;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class QQWebViewTest {
    /**
     * EMBED is the extraJson that makes openUrl use the embedded view instead of the dialog.
     */
    private static final String EMBED = "{\"isEmbedWebView\":true}", PAGE = "http://127.0.0.1/p.html";
    private ActivityController<Activity> controller;
    private Activity game;
    private WebViewInterface plugin;

    @Before
    public void setUp() throws Exception {
        for (Class<?> c : new Class<?>[] {WebViewManager.class, EmbedWebViewManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("sInstance"); // no view left by another test
            f.setAccessible(true);
            f.set(null, null);
        }
        controller = Robolectric.buildActivity(Activity.class).setup();
        game = controller.get();
        new PluginMSDKLifecycle().onCreate(game, null);
        CoreHub.reset();
        plugin = MSDKModules.getInstance().getChannelInstance(WebViewInterface.class, QQWebView.class.getName());
    }

    /**
     * Opens PAGE with sequence id s1 and observer id 401, and returns the request so a test can
     * see how openUrl rewrote extraJson.
     */
    private MSDKWebViewReqInfo open(String extraJson, boolean isBrowser) {
        MSDKWebViewReqInfo info = new MSDKWebViewReqInfo();
        info.url = PAGE;
        info.extraJson = extraJson;
        info.isBrowser = isBrowser;
        plugin.openUrl(info, "s1", 401);
        return info;
    }

    private static WebView web(View v) {
        // Depth-first: children are searched before the view itself, and the first WebView found,
        // or null, is returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = web(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return v instanceof WebView ? (WebView) v : null;
    }

    private WebView embedded() {
        return web(game.getWindow().getDecorView());
    }

    private static EmbedJsProcessor page(WebView web) {
        // The page's bridge object, as registered on the web view under
        // EmbedWebViewManager.JS_INTERFACE_NAME.
        return (EmbedJsProcessor) shadowOf(web).getJavascriptInterface(EmbedWebViewManager.JS_INTERFACE_NAME);
    }

    private static String loaded(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The last result a module handed to the core: "observer/methodNameID/retCode". */
    private static String lastRet() {
        android.util.Pair<Integer, MSDKRet> last = CoreHub.otherRets.get(CoreHub.otherRets.size() - 1);
        return last.first + "/" + last.second.methodNameID + "/" + last.second.retCode;
    }

    @Test
    public void openUrlPicksTheViewAndKeepsTheIds() throws Exception {
        // An empty extraJson is replaced by JSON carrying the observer and sequence ids; without
        // EMBED the page opens in a dialog.
        JSONObject ids = new JSONObject(open("", false).extraJson);
        assertEquals(401, ids.getInt("MSDK_KEY_OBSERVER_ID"));
        assertEquals("s1", ids.getString("MSDK_KEY_SEQ_ID"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView full = web(dialog.getWindow().getDecorView());
        assertEquals(PAGE, loaded(full));

        open(EMBED, false);
        assertEquals(PAGE, loaded(embedded()));

        // Invalid JSON is left unchanged, and isBrowser sends the URL out as an ACTION_VIEW
        // intent.
        assertEquals("{bad", open("{bad", true).extraJson);
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(PAGE, browser.getDataString());

        ((ViewGroup) ((ViewGroup) full.getParent()).getChildAt(0)).getChildAt(2).performClick(); // tool bar: close
        // Idling runs the close; the dialog is then gone, its web view destroyed, and observer 401
        // gets the close method id with retCode 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(full).wasDestroyCalled());
        assertEquals("401/" + WebViewManager.METHOD_CLOSE + "/0", lastRet());
    }

    @Test
    public void callJsCloseAndShareCallbackReachTheRightView() {
        // Both views are open at once: the embedded one, then a dialog.
        open(EMBED, false);
        open(null, false);
        WebView embed = embedded();
        WebView full = web(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // callJS picks the view by isEmbedWebView in the JSON and loads it as
        // javascript:msdkCall('...'); onShareCallback goes to the embedded view.
        plugin.callJS("{\"isEmbedWebView\":true,\"k\":1}");
        assertEquals("javascript:msdkCall('{\"isEmbedWebView\":true,\"k\":1}')", loaded(embed));
        plugin.callJS("{\"k\":2}");
        assertEquals("javascript:msdkCall('{\"k\":2}')", loaded(full));
        plugin.onShareCallback("{\"retCode\":0}");
        assertEquals("javascript:msdkCall('{\"retCode\":0}')", loaded(embed));

        // close takes the embedded view out of the window and destroys it.
        plugin.close();
        assertNull(embedded());
        assertTrue(shadowOf(embed).wasDestroyCalled());
    }

    @Test
    public void pageMessagesAreServed() throws Exception {
        open(EMBED, false);
        WebView web = embedded();
        // A share with a base64 data URL reports method 414, code 0, to observer 404, and writes
        // the decoded bytes to a thumb file under msdk_webview.
        assertTrue(page(web).processJsMessage("{\"MsdkMethod\":\"shareWebView\",\"channel\":\"System\",\"title\":\"T\","
                + "\"imgData\":\"data:image/png;base64,AQID\"}"));
        assertEquals("404/414/0", lastRet());
        // The first share request's channel, shareType 102, fromType 1 and title are checked
        // against the page's message.
        JSONObject share = new JSONObject(CoreHub.otherRets.get(0).second.extraJson);
        assertEquals("System/102/1/T", share.getString("channel") + "/" + share.getInt("shareType") + "/"
                + share.getInt("fromType") + "/" + share.getString("title"));
        File image = new File(share.getString("imagePath"));
        assertTrue(image.getPath().matches(".*/msdk_webview/thumb\\d+\\.png"));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(image.toPath()));

        // An ITOPMethod key is accepted like MsdkMethod; a message with only desc gives shareType
        // 103 and no imagePath.
        assertTrue(page(web).processJsMessage("{\"ITOPMethod\":\"sendMsgWebView\",\"channel\":\"System\",\"desc\":\"hi\"}"));
        share = new JSONObject(CoreHub.otherRets.get(1).second.extraJson);
        assertEquals("103/hi/false", share.getInt("shareType") + "/" + share.getString("desc") + "/" + share.has("imagePath"));

        // jsCallNative forwards the page's JSON unchanged to observer 401.
        String toGame = "{\"MsdkMethod\":\"jsCallNative\",\"data\":\"x\"}";
        assertTrue(page(web).processJsMessage(toGame));
        assertEquals("401/" + EmbedWebViewManager.METHOD_JS_TO_GAME + "/0", lastRet());
        assertEquals(toGame, CoreHub.otherRets.get(2).second.extraJson);

        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // With Wi-Fi connected, the page's named Callback is invoked with 1.
        assertTrue(page(web).processJsMessage("{\"MsdkMethod\":\"getNetworkType\",\"Callback\":\"onNet\"}"));
        assertEquals("javascript:onNet('1')", loaded(web));

        // Two history entries let goBack and goForward each be called once.
        shadowOf(web).pushEntryToHistory(PAGE);
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/next.html"); // the user followed a link
        assertTrue(page(web).processJsMessage("{\"MsdkMethod\":\"goBack\"}"));
        assertTrue(page(web).processJsMessage("{\"MsdkMethod\":\"goForward\"}"));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, shadowOf(web).getGoForwardInvocations());

        // closeWebView answers its callback with an empty string, then removes the view.
        assertTrue(page(web).processJsMessage("{\"MsdkMethod\":\"closeWebView\",\"Callback\":\"onClose\"}"));
        assertEquals("javascript:onClose('')", loaded(web));
        assertNull(embedded());
    }

    @Test
    public void wrongMessagesAreRefusedOrAnswered() {
        open(EMBED, false);
        EmbedJsProcessor page = page(embedded());
        // Empty input, a message without MsdkMethod and one padded with 3145728 spaces are
        // refused; an unknown method is accepted but loads nothing and reports nothing.
        assertFalse(page.processJsMessage(""));
        assertFalse(page.processJsMessage("{\"method\":\"closeWebView\"}"));
        assertFalse(page.processJsMessage(String.format("{\"MsdkMethod\":\"closeWebView\"}%3145728s", "")));
        assertTrue(page.processJsMessage("{\"MsdkMethod\":\"fly\",\"Callback\":\"cb\"}"));
        assertEquals(PAGE, loaded(embedded()));
        assertTrue(CoreHub.otherRets.isEmpty());

        // An unknown share channel reports method 414 with retCode 15 to observer 401.
        page.processJsMessage("{\"MsdkMethod\":\"shareWebView\",\"channel\":\"Nowhere\"}");
        assertEquals("401/414/15", lastRet());
        // sendMsgWebView to the same channel adds no result, but shows a toast because isToastShow
        // is true.
        page.processJsMessage("{\"MsdkMethod\":\"sendMsgWebView\",\"channel\":\"Nowhere\",\"isToastShow\":true}");
        assertEquals(1, CoreHub.otherRets.size());
        assertEquals("service not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePageHearsForegroundAndBackground() {
        open(EMBED, false);
        WebView web = embedded();
        // Stopping the activity sends OnEnterBackground to the page; restarting it sends
        // OnEnterForeground.
        controller.pause().stop();
        assertEquals("javascript:OnEnterBackground('')", loaded(web));
        controller.restart().start().resume();
        assertEquals("javascript:OnEnterForeground('')", loaded(web));
        // After close, stopping again no longer reaches the page, whose last URL is still the
        // foreground call.
        plugin.close();
        controller.pause().stop();
        assertEquals("javascript:OnEnterForeground('')", loaded(web));
    }
}
