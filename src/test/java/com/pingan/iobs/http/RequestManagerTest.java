/*
 * Robolectric tests that drive RequestManager's upload, download and stat calls against a local
 * IobsStorageServer, then check both what the server received and what each listener heard. Each
 * test builds a Configuration for the server's host (or a port freed by deadHost), with a
 * FileRecorder under the temporary folder. It starts an asynchronous call with a Result listener,
 * then await pumps the main looper until a body or an error arrives. Request counts come from
 * server.requests, matched by operation path segment. setUp gives every test a fresh server and
 * re-inits the shared singleton manager; tearDown stops the server.
 */
package com.pingan.iobs.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;

import com.pingan.iobs.NetworkResponse;
import com.pingan.iobs.models.Context;

import localserver.IobsStorageServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestManagerTest {
    /**
     * 4,194,304 + 307,200 = 4,501,504 bytes, large enough that the tests expect the
     * block-and-slice path rather than the single form post used for 1000-byte files.
     */
    private static final int BIG = 4 * 1024 * 1024 + 300 * 1024; // two blocks: 16 + 2 slices
    /**
     * Each test gets a fresh root, deleted afterwards; it holds the source files, the resume
     * records and the download folders.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private IobsStorageServer server;
    /**
     * The singleton is shared by all tests, so it is re-initialised in setUp rather than rebuilt.
     */
    private final RequestManager manager = RequestManager.getInstance();

    /** Collects what the app would hear, as IobsUploader's listener does. */
    static class Result implements RequestListener {
        volatile String body;
        volatile String error;
        volatile double lastProgress;

        @Override public void onSuccess(int code, String res) { body = res; }
        @Override public void onProgress(double total, double current) { lastProgress = current; }
        @Override public void onError(String code, NetworkResponse res) { error = code; }
    }

    @Before
    public void setUp() throws IOException {
        // A new server per test means server.requests and the stored objects start empty.
        server = new IobsStorageServer();
        manager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds "ak:sign:" plus the JSON policy in URL-safe Base64 with no line breaks; token(1)
     * yields a deadline one second after the epoch, which the refusal test uses as long expired.
     */
    static String token(long deadline) {
        String json = "{\"scope\":\"b\",\"deadline\":" + deadline + "}";
        return "ak:sign:" + Base64.encodeToString(json.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    static String token() {
        // Deadline one hour from now, in seconds.
        return token(System.currentTimeMillis() / 1000 + 3600);
    }

    private Configuration config(String... hosts) {
        // Every config for a test points at the same rec folder, so a record left by one upload is
        // found by the next upload in that test, but not by other tests.
        return new Configuration.Builder().zone(new Zone(hosts)).recorder(new FileRecorder(tmp.getRoot() + "/rec/"))
                .setTimeout(5000).useHttps(false).build();
    }

    private File file(String name, int size) throws IOException {
        byte[] data = new byte[size];
        // Seeding with the size makes contents repeatable, so every BIG file holds the same bytes;
        // tmp.newFile throws if the name already exists, so each name is used once per test.
        new Random(size).nextBytes(data);
        File f = tmp.newFile(name);
        Files.write(f.toPath(), data);
        return f;
    }

    private static Result await(Result r) throws InterruptedException {
        // Polls for at most 30 seconds; each pass idles the main looper so callbacks posted there
        // run, then sleeps 5 ms.
        for (long end = System.currentTimeMillis() + 30000; r.body == null && r.error == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A timeout without body or error fails the test here.
        assertTrue("no outcome", r.body != null || r.error != null);
        return r;
    }

    private int count(String op) {
        int n = 0;
        // Substring match on "/op/", so "POST /mkblk/b/k12/513" counts as one mkblk; each request
        // adds at most one.
        for (String r : server.requests) {
            n += r.contains("/" + op + "/") ? 1 : 0;
        }
        return n;
    }

    /** Whether this process still holds f open, as /proc lists it. */
    private static boolean held(File f) throws IOException {
        // Linux-only: each entry in /proc/self/fd is a symlink to an open target, and any path
        // starting with f's path counts; links that can't be read count as not held, and
        // try-with-resources closes the listing.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().startsWith(f.getPath());
                } catch (IOException e) {
                    return false;
                }
            });
        }
    }

    private static String deadHost() throws IOException {
        // Port 0 lets the OS pick a free port, and the socket closes on return, so the tests
        // expect connections to that host to fail.
        try (ServerSocket s = new ServerSocket(0)) {
            return "127.0.0.1:" + s.getLocalPort();
        }
    }

    @Test
    public void bigFileGoesUpInBlocksAndSlicesAndHandsBackTheKey() throws Exception {
        File f = file("big.bin", BIG);
        Result r = await(uploadAndWait(f, "k1", config(server.host())));
        assertNull(r.error);
        assertEquals("k1", new JSONObject(r.body).optString("key"));
        assertArrayEquals(Files.readAllBytes(f.toPath()), server.object("b", "k1"));
        assertEquals(2, count("mkblk"));
        assertEquals(16, count("bput"));
        assertEquals(1, count("mkfile"));
        // The test expects progress to end at exactly 100.0.
        assertEquals(100.0, r.lastProgress, 0);
        assertTrue("the caller's own file stays", f.exists());
        assertFalse("the file is closed", held(f));
    }

    /**
     * Starts uploadFile to bucket "b" with a fresh token and returns the listener at once; callers
     * pass it to await.
     */
    private Result uploadAndWait(File f, String key, Configuration config) {
        Result r = new Result();
        manager.uploadFile("b", key, f.getPath(), token(), config, r);
        return r;
    }

    @Test
    public void failedSliceSwitchesHostAndGivesUpAfterRetryMax() throws Exception {
        File f = file("big.bin", BIG);
        String dead = deadHost();
        // The dead host comes first and the live server second.
        Configuration twoHosts = config(dead, server.host());
        assertNull(await(uploadAndWait(f, "k2", twoHosts)).error);
        // The test expects the dead host to end up as a key in upDomainMap after the upload
        // succeeds through the live one.
        assertTrue(twoHosts.zone.upDomains.upDomainMap.containsKey(dead));
        assertNotNull(server.object("b", "k2"));

        // With only the dead host there is nothing to switch to, so an error is reported and no
        // body.
        Result r = await(uploadAndWait(f, "k3", config(dead)));
        assertNotNull(r.error);
        assertNull(r.body);
    }

    @Test
    public void interruptedUploadGoesOnFromTheResumeRecord() throws Exception {
        File f = file("big.bin", BIG);
        server.failAfter(5); // mkblk + 4 bput of block 1 get through
        assertNotNull(await(uploadAndWait(f, "k4", config(server.host()))).error);
        // -1 lifts the failure for the rest of the test.
        server.failAfter(-1);
        // Clearing makes the counts below cover only the second run.
        server.requests.clear();

        // A new config whose FileRecorder has the same folder finds the record the failed run left
        // under b/k4.
        Result r = await(uploadAndWait(f, "k4", config(server.host())));
        assertNull(r.error);
        assertArrayEquals(Files.readAllBytes(f.toPath()), server.object("b", "k4"));
        assertEquals("only block 2 is opened again", 1, count("mkblk"));
        // 16 - 5 + 1 = 12 bput requests in the second run.
        assertEquals(16 - 5 + 1, count("bput"));
    }

    @Test
    public void fileOverTwoGigabytesGoesOnFromItsRecordAndFailsWhenGoneBeforeTheMerge() throws Exception {
        File f = tmp.newFile("huge.bin");
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            // 2,147,484,648 bytes, which is more than Integer.MAX_VALUE (2,147,483,647), so
            // offsets past the record need long arithmetic.
            raf.setLength((1L << 31) + 1000); // sparse: 512 full blocks, then block 513 at 2 GB
        }
        List<Context> record = new ArrayList<>();
        for (int i = 1; i <= 512; i++) {
            record.add(new Context(i, 0, true)); // sent in an earlier run
        }
        record.add(new Context(513, 0));
        Configuration config = config(server.host());
        // The record is stored under bucket b and key k12 before the upload starts, so the manager
        // resumes at block 513.
        config.recorder.set("b", "k12", FileRecorder.serialize(record).getBytes());
        // Deleting the file once progress reaches 100 leaves the final merge step without its
        // source.
        Result r = new Result() {
            @Override public void onProgress(double total, double current) {
                if (current == 100) {
                    f.delete(); // gone once its slices are sent: the merge can't hash it
                }
            }
        };
        manager.uploadFile("b", "k12", f.getPath(), token(), config, r);
        assertNotNull(await(r).error);
        // Exactly one request reaches the server: the mkblk for block 513.
        assertEquals(Arrays.asList("POST /mkblk/b/k12/513"), server.requests);
        assertFalse("the file is closed", held(f));
    }

    @Test
    public void smallFileGoesUpAsOneFormPost() throws Exception {
        File f = file("small.bin", 1000);
        Result r = await(uploadAndWait(f, "k5", config(server.host())));
        assertEquals("k5", new JSONObject(r.body).optString("key"));
        // A 1000-byte file takes one POST to /upload and no block requests.
        assertEquals(Arrays.asList("POST /upload/b/k5"), server.requests);
        assertArrayEquals(Files.readAllBytes(f.toPath()), server.object("b", "k5"));
    }

    @Test
    public void keyWithSpaceIsStoredAndFoundUnderThatKey() throws Exception {
        File f = file("small.bin", 1000);
        assertNull(await(uploadAndWait(f, "a b.bin", config(server.host()))).error);
        // The space is sent as %20 in the path, yet stat and download below find the object under
        // the raw key.
        assertEquals(Arrays.asList("POST /upload/b/a%20b.bin"), server.requests);

        Result stat = new Result();
        manager.getFileInfo("b", "a b.bin", token(), config(server.host()), stat);
        assertEquals(1000, new JSONObject(await(stat).body).getInt("fsize"));
        File dir = tmp.newFolder("dl");
        Result down = new Result();
        // The null argument sits where the encrypted tests pass their 16-character key, so no
        // decryption is asked for.
        manager.downloadFile("b", "a b.bin", dir + "/", "out.bin", token(), null, config(server.host()), down);
        assertNull(await(down).error);
        assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(dir, "out.bin").toPath()));
    }

    @Test
    public void encryptedUploadIsDecryptedOnDownload() throws Exception {
        File f = file("doc.bin", 5000);
        byte[] plain = Files.readAllBytes(f.toPath());
        Result up = new Result();
        manager.uploadEncryptedFile("b", "k6", f.getPath(), token(), "0123456789abcdef", config(server.host()), up);
        assertNull(await(up).error);
        byte[] stored = server.object("b", "k6");
        // 5000 = 312 × 16 + 8, so the padding adds 8 bytes to reach 5008.
        assertEquals(5008, stored.length); // AES/CBC/PKCS5 pads to whole blocks
        assertFalse(Arrays.equals(plain, Arrays.copyOf(stored, 5000)));
        // The encry_-prefixed copy, written next to the source, must be gone after the upload.
        assertFalse("encrypted copy removed", new File(f.getParent(), "encry_doc.bin").exists());

        File dir = tmp.newFolder("dl");
        Result down = new Result();
        manager.downloadFile("b", "k6", dir + "/", "doc.bin", token(), "0123456789abcdef", config(server.host()), down);
        assertNull(await(down).error);
        assertArrayEquals(plain, Files.readAllBytes(new File(dir, "doc.bin").toPath()));
        // CleanupListenerCallback tells the listener first, then releases the encrypted copy
        for (int i = 0; i < 50 && new File(dir, "encry_doc.bin").exists(); i++) Thread.sleep(100);
        assertFalse("encrypted download removed", new File(dir, "encry_doc.bin").exists());
    }

    @Test
    public void leftoverEncryptedCopyIsNotUploaded() throws Exception {
        File f = file("doc.bin", 5000);
        // A stale 3-byte copy under the name the upload uses; a stored length of 5008 shows its
        // contents were not sent.
        Files.write(new File(f.getParent(), "encry_doc.bin").toPath(), new byte[3]); // from an earlier try
        Result up = new Result();
        manager.uploadEncryptedFile("b", "k10", f.getPath(), token(), "0123456789abcdef", config(server.host()), up);
        assertNull(await(up).error);
        assertEquals(5008, server.object("b", "k10").length);
    }

    @Test
    public void imageIsCompressedBeforeUpload() throws Exception {
        File img = tmp.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(img)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Result r = new Result();
        // Scale 0.5 on a 400 × 200 image should give a width of 200.
        manager.uploadImage("b", "k7", img.getPath(), token(), 0.5f, config(server.host()), r);
        assertEquals("k7", new JSONObject(await(r).body).optString("key"));
        byte[] sent = server.object("b", "k7");
        assertFalse("a scaled copy, not the original", Arrays.equals(Files.readAllBytes(img.toPath()), sent));
        android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the dimensions into o, with no pixels.
        android.graphics.BitmapFactory.decodeByteArray(sent, 0, sent.length, o);
        assertEquals(200, o.outWidth);
        // The scaled copy is written to the app cache dir under a compress_ prefix and must be
        // removed; the original must stay.
        assertFalse("compressed copy removed", new File(RuntimeEnvironment.getApplication().getCacheDir(), "compress_photo.jpg").exists());
        assertTrue(img.exists());
    }

    @Test
    public void undecodableImageReachesOnError() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decode bytes that are no image to null, as Android does
        File notImage = file("notes.jpg", 1000);
        Result r = new Result();
        manager.uploadImage("b", "k11", notImage.getPath(), token(), 0.5f, config(server.host()), r);
        // The exact error string is checked, and the server must see no request.
        assertEquals("图片压缩错误", await(r).error);
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void downloadGoesOnFromPartialFileAndStatAnswers() throws Exception {
        byte[] data = Files.readAllBytes(file("remote.bin", 10000).toPath());
        server.put("b", "k8", data);
        File dir = tmp.newFolder("dl");
        // A .tmp file holding the first 4000 bytes stands for an interrupted download.
        Files.write(new File(dir, "out.bin.tmp").toPath(), Arrays.copyOf(data, 4000));
        Result r = new Result();
        manager.downloadFile("b", "k8", dir + "/", "out.bin", token(), null, config(server.host()), r);
        assertNull(await(r).error);
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "out.bin").toPath()));
        // The download resumes with a range starting at 4000.
        assertEquals("GET /download/b/k8 bytes=4000-", server.requests.get(0));

        Result stat = new Result();
        manager.getFileInfo("b", "k8", token(), config(server.host()), stat);
        assertEquals(10000, new JSONObject(await(stat).body).getInt("fsize"));
    }

    @Test
    public void badTokensAndRefusalsReachOnError() throws Exception {
        File f = file("big.bin", BIG);
        Result malformed = new Result();
        manager.uploadFile("b", "k9", f.getPath(), "not-a-token", config(server.host()), malformed);
        // No await: the malformed token is rejected before uploadFile returns.
        assertNotNull(malformed.error);
        Result undecodable = new Result(); // a lone character is no Base64 ("@@@" would just be skipped)
        manager.uploadFile("b", "k9", f.getPath(), "ak:sign:x", config(server.host()), undecodable);
        assertEquals("invalid upload token", undecodable.error);

        // 401 is not retried on another host: one request, the status leads the message
        Result expired = new Result();
        manager.uploadFile("b", "k9", f.getPath(), token(1), config(server.host()), expired);
        assertTrue(await(expired).error, expired.error.startsWith("401 "));
        // The error text doubles as the assertion message.
        assertEquals(1, server.requests.size());

        Result missing = new Result();
        // The key "nothing" was never stored, and a decryption key is passed, so the error path is
        // the one under test.
        manager.downloadFile("b", "nothing", tmp.getRoot() + "/", "x.bin", token(), "0123456789abcdef", config(server.host()), missing);
        assertNotNull(await(missing).error);
    }
}
