package com.bairuitech.anychat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AnyChat video-call SDK (a native RTC client and its server, not served). No
 * media is captured or sent. Connect checks that the video server's address takes a TCP
 * connection; login and room entry succeed; the rooms and the other side of the call (the agent)
 * live in this process: {@link #remoteEnter}, {@link #remoteLeave} and {@link #remoteText} play
 * the agent, and {@link #sentTexts} keeps what the local user sent. Events come on the main
 * thread, as the SDK delivers them.
 */
public class AnyChatCoreSDK {
    private static final Map<Integer, Integer> options = new HashMap<>();
    private static final Map<String, List<Integer>> rooms = new HashMap<>();
    private static final List<String> sent = new ArrayList<>();
    private static AnyChatCoreSDK instance;
    private static int nextUserId = 1000;

    public static final CameraHelper mCameraHelper = new CameraHelper();
    public final SensorHelper mSensorHelper = new SensorHelper();

    private final Handler main = new Handler(Looper.getMainLooper());
    private AnyChatBaseEvent baseEvent;
    private AnyChatTextMsgEvent textEvent;
    private int userId = -1;
    private String room;

    public static synchronized AnyChatCoreSDK getInstance(Context context) {
        if (instance == null) {
            instance = new AnyChatCoreSDK();
        }
        return instance;
    }

    public static synchronized void SetSDKOptionInt(int option, int value) {
        options.put(option, value);
    }

    public static synchronized int GetSDKOptionInt(int option) {
        Integer value = options.get(option);
        return value == null ? 0 : value;
    }

    public void InitSDK(int osVersion, int flags) {
    }

    public void SetBaseEvent(AnyChatBaseEvent event) {
        baseEvent = event;
    }

    public void SetTextMessageEvent(AnyChatTextMsgEvent event) {
        textEvent = event;
    }

    public void removeEvent(Object event) {
        if (baseEvent == event) {
            baseEvent = null;
        }
        if (textEvent == event) {
            textEvent = null;
        }
    }

    public int Connect(final String host, final int port) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(host, port), 5000);
                    ok = true;
                } catch (IOException | RuntimeException e) {
                    ok = false;
                }
                final boolean connected = ok;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (baseEvent != null) baseEvent.OnAnyChatConnectMessage(connected);
                    }
                });
            }
        }).start();
        return 0;
    }

    public int Login(String user, String password) {
        synchronized (AnyChatCoreSDK.class) {
            userId = nextUserId++;
        }
        final int id = userId;
        post(new Runnable() {
            @Override
            public void run() {
                if (baseEvent != null) baseEvent.OnAnyChatLoginMessage(id, 0);
            }
        });
        return 0;
    }

    public int EnterRoomEx(String roomName, String password) {
        room = roomName;
        synchronized (AnyChatCoreSDK.class) {
            members(roomName).add(userId);
        }
        final int roomId = roomName.hashCode() & 0x7fffffff;
        post(new Runnable() {
            @Override
            public void run() {
                if (baseEvent != null) baseEvent.OnAnyChatEnterRoomMessage(roomId, 0);
            }
        });
        return 0;
    }

    /** The other users in the room this client is in. */
    public int[] GetRoomOnlineUsers(int roomId) {
        synchronized (AnyChatCoreSDK.class) {
            List<Integer> others = new ArrayList<>(room == null ? new ArrayList<Integer>() : members(room));
            others.remove(Integer.valueOf(userId));
            int[] ids = new int[others.size()];
            for (int i = 0; i < ids.length; i++) ids[i] = others.get(i);
            return ids;
        }
    }

    public int LeaveRoom(int roomId) {
        synchronized (AnyChatCoreSDK.class) {
            if (room != null) members(room).remove(Integer.valueOf(userId));
        }
        room = null;
        return 0;
    }

    public int Logout() {
        userId = -1;
        return 0;
    }

    public void Release() {
        // This only drops pending events; rooms, login and the single instance stay. AnyChat's
        // Release frees the whole client.
        main.removeCallbacksAndMessages(null);
    }

    public int UserCameraControl(int userId, int open) {
        return 0;
    }

    public int UserSpeakControl(int userId, int open) {
        return 0;
    }

    public int UserInfoControl(int userId, int type, int value, int param, String text) {
        return 0;
    }

    public String[] EnumVideoCapture() {
        // No device is listed in this stub, while the SDK returns a name for each video capture
        // device.
        return new String[0];
    }

    public void SelectVideoCapture(String name) {
    }

    /** No media flows, so every statistic (packet loss included) reads 0. */
    public int QueryUserStateInt(int userId, int infoName) {
        return 0;
    }

    public int SendTextMessage(int toUserId, int secret, String message) {
        synchronized (AnyChatCoreSDK.class) {
            sent.add(message);
        }
        return 0;
    }

    public int GetSDKMainVersion() {
        // Versions read 0 in this stub, unlike the SDK, which reports its real version numbers.
        return 0;
    }

    public int GetSDKSubVersion() {
        return 0;
    }

    public String GetSDKBuildTime() {
        return "stand-in";
    }

    private void post(Runnable event) {
        main.post(event);
    }

    private static List<Integer> members(String roomName) {
        List<Integer> list = rooms.get(roomName);
        if (list == null) {
            list = new ArrayList<>();
            rooms.put(roomName, list);
        }
        return list;
    }

    // ---- the other side of the call ----

    /** The agent joins the room; a client already in it hears of it. */
    public static synchronized void remoteEnter(String roomName, final int agentId) {
        members(roomName).add(agentId);
        final AnyChatCoreSDK client = instance;
        if (client != null && roomName.equals(client.room)) {
            client.post(new Runnable() {
                @Override
                public void run() {
                    if (client.baseEvent != null) client.baseEvent.OnAnyChatUserAtRoomMessage(agentId, true);
                }
            });
        }
    }

    /** The agent leaves the room. */
    public static synchronized void remoteLeave(String roomName, final int agentId) {
        members(roomName).remove(Integer.valueOf(agentId));
        final AnyChatCoreSDK client = instance;
        if (client != null && roomName.equals(client.room)) {
            client.post(new Runnable() {
                @Override
                public void run() {
                    if (client.baseEvent != null) client.baseEvent.OnAnyChatUserAtRoomMessage(agentId, false);
                }
            });
        }
    }

    /** The agent sends the local user a text message. */
    public static synchronized void remoteText(final int agentId, final String message) {
        final AnyChatCoreSDK client = instance;
        if (client != null) {
            client.post(new Runnable() {
                @Override
                public void run() {
                    if (client.textEvent != null) client.textEvent.OnAnyChatTextMessage(agentId, client.userId, false, message);
                }
            });
        }
    }

    /** The text messages the local user sent, oldest first. */
    public static synchronized List<String> sentTexts() {
        return new ArrayList<>(sent);
    }

    /** Empties the rooms and the sent messages. */
    public static synchronized void reset() {
        rooms.clear();
        sent.clear();
        instance = null;
    }

    public static class CameraHelper implements SurfaceHolder.Callback {
        private int current;

        public void SetContext(Context context) {
        }

        public int GetCameraNumber() {
            // Always 2 in this stub, whatever cameras the device has. The SDK counts the device's
            // cameras.
            return 2;
        }

        public void SelectVideoCapture(int index) {
            current = index;
        }

        public void SwitchCamera() {
            current = 1 - current;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }

    public static class SensorHelper {
        public void InitSensor(Context context) {
        }
    }
}
