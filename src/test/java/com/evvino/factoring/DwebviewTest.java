package com.evvino.factoring;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvino.factoring.dwebview.DwebviewActivity;
import com.evvino.factoring.dwebview.PhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The DSBridge page SydaVel opens, as the page calls it (the app object's start is MainActivityTest's). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DwebviewTest {
    private static final String HEADER = "{\"host\":\"http://127.0.0.1:9/h5\",\"hash\":\"/home\"}";
    private final Application app = RuntimeEnvironment.getApplication();

    private static WebView web(Activity page) {
        return page.findViewById(R.id.dwebview);
    }

    private DwebviewActivity open() {
        Intent intent = new Intent(app, DwebviewActivity.class).putExtra("header", HEADER);
        return Robolectric.buildActivity(DwebviewActivity.class, intent).setup().get();
    }

    @Test
    public void aPageThatFailsToLoadClosesAsAnError() {
        DwebviewActivity page = open();
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://127.0.0.1:9/h5"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
        shadowOf(web(page)).getWebViewClient().onReceivedError(web(page), request, error);
        assertTrue(page.isFinishing());
        assertEquals(10, shadowOf(page).getResultCode());
    }

    @Test
    public void aLinkToAnotherHostOpensOutsideTheBridgePage() {
        DwebviewActivity page = open();
        WebView web = web(page);
        String bridgePage = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "https://pay.example.com/checkout"));
        assertEquals(bridgePage, shadowOf(web).getLastLoadedUrl());
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://pay.example.com/checkout", outside.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:9/h5/next"));
        assertEquals("http://127.0.0.1:9/h5/next", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void pageCallsAnswerThroughTheCompletionHandler() throws Exception {
        WebView web = web(open());
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("{\"code\":0}", Js.call(web, "base.getNetworkStatus", "{\"data\":{},\"_dscbstub\":\"dscb0\"}"));
        assertEquals("window.dscb0&&window.dscb0(\"Wi-Fi\");delete window.dscb0;", Js.lastScript(web));
        shadowOf(net).setActiveNetworkInfo(null);
        Js.call(web, "base.getNetworkStatus", "{\"data\":{},\"_dscbstub\":\"dscb1\"}");
        assertEquals("window.dscb1&&window.dscb1(\"无网络\");delete window.dscb1;", Js.lastScript(web));

        Js.call(web, "base.getDeviceInfo", "{\"data\":{},\"_dscbstub\":\"dscb2\"}");
        assertTrue(Js.lastScript(web).contains("\"model\":\"" + Build.MODEL + "\""));

        assertEquals("{\"code\":-1,\"data\":\"\"}", Js.call(web, "base.noSuchMethod", "{\"data\":{}}"));
    }

    /** The device's geocoder: names the place of a fix by its coordinates. */
    @Implements(Geocoder.class)
    public static class ShanghaiGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, String.format(Locale.ROOT, "上海市 %.2f,%.2f", latitude, longitude));
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ShanghaiGeocoder.class)
    public void locationAndFaceDetectAskForPermissionAndTellThePageOnGrant() throws Exception {
        DwebviewActivity page = open();
        WebView web = web(page);
        Js.call(web, "base.getLocation", "{\"data\":{},\"_dscbstub\":\"dscb0\"}");
        assertEquals(17, shadowOf(page).getLastRequestedPermission().requestCode);
        page.onRequestPermissionsResult(17, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PERMISSION_GRANTED});
        assertTrue(Js.lastScript(web).contains("\"method\":\"locationPermission\""));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Js.call(web, "base.getLocation", "{\"data\":{},\"_dscbstub\":\"dscb1\"}");
        assertEquals("window.dscb1&&window.dscb1({\"address\":\"上海市 31.23,121.47\"});delete window.dscb1;", Js.lastScript(web));

        Js.call(web, "base.faceDetect", "{\"data\":{},\"_dscbstub\":\"dscb2\"}");
        assertEquals(100, shadowOf(page).getLastRequestedPermission().requestCode);
        page.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PERMISSION_GRANTED});
        assertTrue(Js.lastScript(web).contains("\"method\":\"faceDetectPermission\""));
    }

    @Test
    public void photoNamespaceTakesAPhotoForMaskPhotoCallback() throws Exception {
        DwebviewActivity page = open();
        Js.call(web(page), "photo.takePhoto", "{\"data\":null,\"_dscbstub\":\"dscb0\"}");
        ShadowActivity.IntentForResult photo = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(32, photo.requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PhotoActivity camera = Robolectric.buildActivity(PhotoActivity.class, photo.intent).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertTrue(camera.isFinishing());

        shadowOf(page).receiveResult(photo.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        String script = Js.lastScript(web(page));
        assertTrue(script, script.contains("\"method\":\"maskPhotoCallback\""));
        assertTrue(script, script.contains("{\\\"base64\\\":\\\"\\\\\\/9j") && script.contains(".jpg\\\"}]"));
    }
}
