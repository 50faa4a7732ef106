package com.fenrenix.push.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fenrenix.push.core.PushExecutor;
import com.fenrenix.push.core.PushStatus;
import com.fenrenix.push.service.pb.Msg;
import com.fenrenix.push.service.pb.Pb;
import com.fenrenix.push.util.LogUtils;
import com.fenrenix.push.util.PushHelper2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The push service's core: the long connection (ConnectWorker reads it, PingQueueWorker pings it)
 * and the hand-over of each received push to the apps as a SHOW or MESSAGE broadcast.
 */
public class ServiceCore {
    static final String TAG = "PAPush.ServiceCore";
    private static ServiceCore instance;

    final Context context;
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Commands for PingQueueWorker; the queue is unbounded, so offer never blocks.
     */
    final BlockingQueue<String> commandQueue = new LinkedBlockingQueue<String>();
    final Connection connection = new Connection();
    /**
     * Read outside the lock, hence volatile; changed only under the ServiceCore lock.
     */
    volatile boolean running;
    /**
     * The ping worker starts once per process, while the connect worker is launched again by each
     * start after a stop.
     */
    private boolean pingWorkerStarted;
    private final CommandListener packageChangeHandler;

    private ServiceCore(Context context) {
        this.context = context.getApplicationContext();
        this.packageChangeHandler = new PackageChangeHandler(this, this.context);
    }

    public static synchronized ServiceCore getInstance(Context context) {
        if (instance == null) instance = new ServiceCore(context);
        return instance;
    }

    /** Every command keeps the connection running; "service-ping" also pings now and re-arms the alarm. */
    public void handleIntent(Intent intent) {
        // start runs before the command check, so any intent, even a null one, brings the
        // connection up.
        start();
        String cmd = intent == null ? null : intent.getStringExtra("service-cmd");
        if ("service-ping".equals(cmd)) {
            commandQueue.offer(cmd);
            PushHelper2.schedulePing(context, PushService.PING_INTERVAL_MILLIS);
        }
    }

    private synchronized void start() {
        if (running) return;
        running = true;
        // Daemon threads never keep the process alive on their own.
        daemon(new ConnectWorker(this), "mpush-connect");
        if (!pingWorkerStarted) {
            pingWorkerStarted = true;
            daemon(new PingQueueWorker(this, context), "mpush-ping");
        }
        // Skipped when no sibling package list is known yet.
        if (PushHelper2.notificationPackages != null) {
            PushExecutor.execute(new PackageWakeTask(this, PushHelper2.notificationPackages, null));
        }
    }

    synchronized void stop() {
        running = false;
        connection.close();
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    /** Sends a received push to every app with the SDK; each app keeps those with its own app id. */
    void deliver(Msg msg) {
        Intent intent;
        if (msg.tp == Pb.MsgType.MESSAGE_VALUE) {
            intent = new Intent("android.mpushservice.action.media.MESSAGE").putExtra("message_string", msg.d);
        } else {
            intent = new Intent("android.mpushservice.action.notification.SHOW").putExtra("push_show_msg", msg.d);
        }
        List<String> packages = PushHelper2.notificationPackages;
        // With no package list the push goes to this app alone; a new list is built, so the shared
        // list is never changed.
        if (packages == null || packages.isEmpty()) {
            packages = new ArrayList<String>();
            packages.add(context.getPackageName());
        }
        for (String pkg : packages) {
            // Each package gets its own copy of the intent, so setPackage on one does not change
            // the others.
            packageChangeHandler.handleIntent(new Intent(intent).setPackage(pkg));
        }
    }

    /** The TCP link to the host:port that the gateway's sync-connect answered. */
    final class Connection {
        private Socket socket;
        private DataInputStream in;
        private OutputStream out;

        void attach(PushStatus status) throws IOException {
            // Drops any earlier socket first; the connect runs outside the lock, so its 15 second
            // timeout does not hold up write or close.
            close();
            Socket s = new Socket();
            // status.message is the host and status.code the port.
            s.connect(new InetSocketAddress(status.message, status.code), 15000);
            synchronized (this) {
                socket = s;
                in = new DataInputStream(s.getInputStream());
                out = s.getOutputStream();
            }
            // The first ping goes out right after connecting.
            ping();
        }

        /** Reads one frame: a Msg is acknowledged and delivered; a Ping answers ours. */
        void read() throws IOException {
            DataInputStream input;
            synchronized (this) {
                // The stream is taken under the lock but read without it, so a blocked read never
                // holds up write or close; closing the socket ends the read with an IOException.
                input = in;
            }
            if (input == null) throw new IOException("not attached");
            // Frame: a 4-byte big-endian length, then that many bytes; readFully blocks until all
            // arrive or throws EOFException.
            byte[] frame = new byte[input.readInt()];
            input.readFully(frame);
            // Only frames whose first byte is 0 are parsed as a Msg; all others, empty ones
            // included, are read and ignored.
            if (frame.length > 0 && frame[0] == 0) {
                Pb.Msg m = PushHelper2.parseMessage(frame, Pb.Msg.class);
                if (m != null) {
                    // deliver runs only after the ack was written; a failed write throws and the
                    // message is not delivered.
                    write(Pb.Ack.newBuilder().setId(m.getId()).build());
                    deliver(PushHelper2.toMsg(m));
                }
            }
        }

        void ping() throws IOException {
            write(Pb.Ping.newBuilder().setDid(PushHelper2.getDeviceId(context))
                    .setApp(PushHelper2.getAppId(context)).setCt(System.currentTimeMillis()).build());
        }

        /**
         * Synchronized on the connection, so ping and ack frames from different threads never
         * interleave.
         */
        private synchronized void write(Object packet) throws IOException {
            if (out == null) throw new IOException("not attached");
            out.write(PushHelper2.prefixLength(PushHelper2.encodePacket(packet)));
            out.flush();
        }

        synchronized void close() {
            try {
                if (socket != null) socket.close();
            } catch (IOException e) {
                LogUtils.error(TAG, e.toString());
            }
            // Fields are cleared even when closing fails, so later writes see "not attached".
            socket = null;
            in = null;
            out = null;
        }
    }
}
