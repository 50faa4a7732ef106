/*
 * Tests the H5 container's Cordova plugins by calling their actions through a Pages.Bridge on a
 * ContainerActivity opened with Pages.open. Each test checks two things: the reply text the bridge
 * hands back, and the activity's visible state, such as title views, window flags, orientation or
 * finishing. Replies are matched on a status prefix followed by page.lastId, the id of the most
 * recent call, and later asynchronous replies are read with page.replies(). Permissions are either
 * granted on the shadow application before a call or answered by hand through
 * onRequestPermissionsResult, so the order of granting and calling decides which path a plugin
 * takes.
 */
package com.fintech.h5container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.WindowManager;

import com.fintech.h5container.activity.ContainerActivity;

import org.apache.cordova.engine.SystemWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** The container's plugins, called from the page through Cordova's bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContainerPluginsTest {
    /**
     * Kept so the fore/background check can drive the activity through pause, stop, start and
     * resume.
     */
    private ActivityController<ContainerActivity> controller;
    private ContainerActivity activity;
    /**
     * Bridge bound to this test's activity; every plugin call and reply in a test goes through it.
     */
    private Pages.Bridge page;

    @Before
    public void open() throws Exception {
        // The dataInfo set here is the JSON that getDataInfo is later expected to hand back
        // unchanged.
        InitEntity entity = new InitEntity();
        entity.dataInfo = new org.json.JSONObject("{\"orderId\":\"42\"}");
        controller = Pages.open(entity);
        activity = controller.get();
        page = new Pages.Bridge(activity);
    }

    @Test
    public void navigationAndBasicMessagePluginsAnswerThePage() throws Exception {
        // remote pages the app may navigate to (config.xml allow-navigation) reach the bridge as well
        assertTrue(((SystemWebView) Pages.webView(activity)).getCordovaWebView().getPluginManager()
                .shouldAllowBridgeAccess("https://h5.example.com/audit/index.html"));
        page.exec("YYSNavigationbarPlugin", "setNaviBarTitle", "[\"Hello\"]");
        assertEquals("Hello", activity.mTvTitle.getText().toString());
        page.exec("YYSNavigationbarPlugin", "setNaviBarColor", "[\"#FFFFFF\"]");
        // Opaque white is 0xFFFFFFFF, so the six-digit colour string is expected to come out with
        // full alpha.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) activity.mTitleBar.getBackground()).getColor());
        // handled style actions are not reported to the page as unknown
        assertFalse(page.exec("YYSNavigationbarPlugin", "setRightNaviBarButtonStyle", "[{\"title\":\"Help\"}]").contains("F07"));
        assertEquals("Help", activity.mTvRight.getText().toString());
        // An action the plugin does not handle gets a reply holding "F07 " followed by this call's
        // id, unlike the handled style action just above.
        assertTrue(page.exec("YYSNavigationbarPlugin", "noSuchAction", "[]").contains("F07 " + page.lastId));

        assertTrue(page.exec("YYSBasicMessagePlugin", "getDataInfo", "[]").contains("{\"orderId\":\"42\"}"));
        // a phone-state prompt that is cancelled answers with no results: the page is told it has no authority
        page.exec("YYSBasicMessagePlugin", "searchSomeMessage", "[[\"all\"]]");
        // Empty permission and result arrays stand for a cancelled prompt. The request code is
        // read from the shadow's last request so the result is routed back to the prompt that
        // searchSomeMessage raised.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        String denied = page.replies();
        // The denial arrives later as a reply tied to the same call id and carrying code 1.
        assertTrue(denied, denied.contains("F09 " + page.lastId) && denied.contains("\"code\":1"));
        // With READ_PHONE_STATE already granted, the second call answers at once, and its
        // immediate return value is what gets checked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String info = page.exec("YYSBasicMessagePlugin", "searchSomeMessage", "[[\"all\"]]");
        assertTrue(info, info.contains("\"deviceSystemName\":\"Android\"") && info.contains("com.evvino.factoring"));
        String version = page.exec("YYSBasicMessagePlugin", "getSDKVersion", "[]");
        assertTrue(version, version.contains("sdkVersion:1.1.8"));
        // copyTeamCode is expected to put the teamCode value on the system clipboard as the first
        // item of the primary clip.
        page.exec("YYSBasicMessagePlugin", "executeH5InfoAction", "[{\"action\":\"copyTeamCode\",\"teamCode\":\"T-7\"}]");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("T-7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        page.exec("YYSBasicMessagePlugin", "executeH5InfoAction", "[{\"action\":\"landscapeTransform\"}]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        page.exec("YYSBasicMessagePlugin", "setSecure", "[true]");
        // Only the FLAG_SECURE bit is masked out of the window flags, so other flags do not affect
        // the check.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        // Runs last because it leaves the activity finishing.
        page.exec("YYSNavigationbarPlugin", "closeAllPage", "[]");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationPluginsAnswerWithTheDevicesFix() throws Exception {
        // Both location permissions are granted and GPS is enabled on the shadow LocationManager
        // before any location action runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // Once the permissions are held, getPermission replies "S01 " with this call's id.
        assertTrue(page.exec("YYSGeoLocationPlugin", "getPermission", "[]").contains("S01 " + page.lastId));
        // The reply is expected to keep the latitude 31.5 from the input object.
        String position = page.exec("YYSGeoLocationPlugin", "transferPosition", "[{\"latitude\":31.5,\"longitude\":121.25}]");
        assertTrue(position, position.contains("\"latitude\":31.5"));

        // No fix is known yet; the reply is only checked after simulateLocation delivers one.
        page.exec("YYSBasicMessagePlugin", "executeH5InfoAction", "[{\"action\":\"get_location_gps_data\"}]");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(114.0);
        shadowOf(manager).simulateLocation(fix);
        // The fix of 22.5 and 114.0 is expected as JSON with longitude written as 114, with no
        // fraction.
        assertTrue(page.replies().contains("{\"latitude\":22.5,\"longitude\":114}"));
    }

    @Test
    public void cameraCommonAndExitPluginsAnswerThePage() throws Exception {
        // A real 40 by 30 PNG in the cache directory, so the picked URI points at an image that
        // can be decoded.
        File picture = new File(activity.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the album asks for storage; granting it is enough to pick, though camera is not granted
        page.exec("YYSCameraPlugin", "fetchAlbumPicture", "[\"300\"]");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Grants exactly what the plugin asked for, then reports two grants back under the same
        // request code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Nothing has been replied yet; the answer only comes after the picked image is returned.
        assertEquals("", page.replies());
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Feeds the file URI back to the pick intent as a successful result.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        String album = "";
        // The album reply arrives asynchronously, so replies are polled every 100 ms for at most
        // 50 rounds (about 5 s), appending text until base64Img shows up.
        for (int i = 0; i < 50 && !album.contains("base64Img"); i++) {
            Thread.sleep(100);
            album += page.replies();
        }
        assertTrue(album, album.contains("S01 " + page.lastId) && album.contains("base64Img"));

        // the page may delete the plugin's own files, not the album's picture
        File temp = new File(activity.getFilesDir(), "1temp.jpg");
        assertTrue(temp.createNewFile());
        page.exec("YYSCameraPlugin", "deleteFile", "[\"" + temp.getAbsolutePath() + "\"]");
        assertFalse(temp.exists());
        page.exec("YYSCameraPlugin", "deleteFile", "[\"" + picture.getAbsolutePath() + "\"]");
        assertTrue(picture.exists());

        // fore/background events go to the kept callback, which the first reply must not close
        assertFalse(page.exec("YYSCommonPlugin", "foreBackground", "[]").contains(page.lastId));
        String events = page.lastId;
        // Going to the background and coming back each push an S11 reply on the saved callback,
        // "sback" first and "sfore" after.
        controller.pause().stop();
        assertTrue(page.replies().contains("S11 " + events + " sback"));
        controller.start().resume();
        assertTrue(page.replies().contains("S11 " + events + " sfore"));

        // the host gave no face-recognition callback: the page hears that face recognition failed
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String face = page.exec("YYSCameraPlugin", "faceRecognition", "[]");
        assertTrue(face, face.contains(page.lastId) && face.contains("\"code\":2"));

        // exit replies "S01 ", the id and " n0", and finishes the activity.
        assertTrue(page.exec("YYSExitPlugin", "exit", "[]").contains("S01 " + page.lastId + " n0"));
        assertTrue(activity.isFinishing());
    }
}
