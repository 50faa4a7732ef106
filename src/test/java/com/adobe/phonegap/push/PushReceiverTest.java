package com.adobe.phonegap.push;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushReceiverTest {
    @Test
    public void passThroughMessageReachesTheJsCallback() {
        final List<String> sent = new ArrayList<>();
        PushReceiver.mCallbackContext = new CallbackContext("push", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                sent.add(result.getStrMessage());
            }
        };
        Intent intent = new Intent("android.mpushservice.action.media.MESSAGE").putExtra("message_string", "{\"id\":1}");
        new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        assertEquals(1, sent.size());
        assertEquals("{\"id\":1}", sent.get(0));
    }
}
