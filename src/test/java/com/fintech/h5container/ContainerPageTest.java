package com.fintech.h5container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.fintech.h5container.activity.ContainerActivity;
import com.fintech.h5container.api.CustomCallback;
import com.fintech.h5container.api.LoadingCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContainerPageTest {
    /**
     * Records the order of the host's callbacks, which is checked as one string.
     */
    private final List<String> host = new ArrayList<>();

    private InitEntity entity() throws Exception {
        InitEntity entity = new InitEntity();
        entity.title = "Audit";
        // A color resource id; the bar's background must hold the color it resolves to.
        entity.navColor = R.color.nav_color;
        entity.barVisible = true;
        // Handed to the page as the string extra dataInfo.
        entity.dataInfo = new JSONObject("{\"orderId\":\"42\"}");
        entity.loadingCallback = new LoadingCallback() {
            @Override
            public void onPageStarted(LinearLayout layout) {
                host.add("started");
            }

            @Override
            public void onPageFinish() {
                host.add("finished");
            }
        };
        entity.customCallback = new CustomCallback() {
            @Override
            public void closeContainerSDK() {
                host.add("closed");
            }
        };
        return entity;
    }

    @Test
    public void startPageOpensTheStyledContainerLoadsThePageAndReportsToTheHost() throws Exception {
        ActivityController<ContainerActivity> controller = Pages.open(entity());
        ContainerActivity activity = controller.get();
        WebView web = Pages.webView(activity);

        assertEquals(Pages.URL, shadowOf(web).getLastLoadedUrl());
        assertEquals("Audit", activity.mTvTitle.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.nav_color),
                ((ColorDrawable) activity.mTitleBar.getBackground()).getColor());
        assertEquals("{\"orderId\":\"42\"}", activity.getIntent().getStringExtra("dataInfo"));
        // The container appends this suffix to the WebView's own user agent.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" ToCred_Android_yinhang"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The loading view shows while a page loads. On finish it hides and the WebView shows.
        client.onPageStarted(web, Pages.URL, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        client.onPageFinished(web, Pages.URL);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

        // Destroying the container tells the host through closeContainerSDK, after the two load
        // callbacks.
        controller.pause().stop().destroy();
        assertEquals("[started, finished, closed]", host.toString());
    }

    @Test
    public void aFailedPageShowsTheErrorViewAndATapRetriesIt() throws Exception {
        ContainerActivity activity = Pages.open(entity()).get();
        WebView web = Pages.webView(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();
        View error = activity.findViewById(R.id.error);

        client.onPageStarted(web, Pages.URL, null);
        // The error arrives before onPageFinished, and the finish must not undo it.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", Pages.URL);
        client.onPageFinished(web, Pages.URL);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // A failed load neither closes the container nor opens a dialog.
        assertFalse(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        int reloads = shadowOf(web).getReloadInvocations();
        // A tap on the error view reloads exactly once; only the next load without error hides it.
        error.performClick();
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        client.onPageStarted(web, Pages.URL, null);
        client.onPageFinished(web, Pages.URL);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void backKeyFollowsThePagesBackPolicy() throws Exception {
        ContainerActivity activity = Pages.open(entity()).get();
        Pages.Bridge page = new Pages.Bridge(activity);
        WebView web = Pages.webView(activity);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // the page takes one back press itself, then the history decides
        page.exec("YYSNavigationbarPlugin", "setNativeBackControl", "[\"webGoBack\"]");
        // onKeyDown reports the press as handled in every mode below.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("javascript:webGoBack()", shadowOf(web).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        // with physical back given to the page, the container neither leaves nor goes back
        page.exec("YYSNavigationbarPlugin", "mulFunctionPsyBack", "[true]");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(activity.isFinishing());

        // With physical back returned to the container, the press finishes it, even though
        // webGoBack was set earlier.
        page.exec("YYSNavigationbarPlugin", "mulFunctionPsyBack", "[false]");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAHostTitleTheFirstReadablePageTitleClaimsTheBarCut() throws Exception {
        InitEntity entity = entity();
        // With no host title, the page's titles may fill the bar.
        entity.title = null;
        ContainerActivity activity = Pages.open(entity).get();
        WebView web = Pages.webView(activity);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // What the bar shows before any page title is accepted.
        String before = activity.mTvTitle.getText().toString();

        chrome.onReceivedTitle(web, "loans.example.com/x");     // URL-like: not shown, the bar stays free
        // Also left out as URL-like.
        chrome.onReceivedTitle(web, "https-page");
        assertEquals(before, activity.mTvTitle.getText().toString());
        chrome.onReceivedTitle(web, "应收账款转让确认书签署");       // longer than 8: cut, then shown
        assertEquals("应收账款转让确认...", activity.mTvTitle.getText().toString());
        // Once a title has been shown, later titles do not replace it.
        chrome.onReceivedTitle(web, "Later");
        assertEquals("应收账款转让确认...", activity.mTvTitle.getText().toString());
    }
}
