/*
 * Runs DownloadManager and FileUtil against a loopback HttpServer serving two fixed random bodies,
 * a 404 for other paths, a connection that drops mid-body and slow streams under /slow. Tests
 * check HEAD-based existence, single downloads to a file or to bytes with progress, and batch
 * downloads delivered in input order. They also check that UI_EXECUTOR posts to the main looper
 * and that failures and cancellation give null or a failure callback. Batch results are waited for
 * with await, which keeps idling Robolectric's main looper so tasks posted there run.
 */
package com.dralevo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dralevo.streamdownload.FileUtil;
import com.dralevo.streamdownload.InputParameter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private static final int SLOW_CHUNKS = 500; // 1 KB every 20 ms: 10 s for the whole body
    /**
     * Filled in setUp from seeded Random instances, so every run serves the same bytes.
     */
    private final byte[] bytesA = new byte[20000];
    private final byte[] bytesB = new byte[3000];
    /**
     * Counts slow responses whose writing stopped early because the client closed the connection;
     * the cancellation test waits for two.
     */
    private final AtomicInteger slowAborted = new AtomicInteger();
    private HttpServer server;
    private String base;
    private File dir;

    @Before
    public void setUp() throws IOException {
        new Random(1).nextBytes(bytesA);
        new Random(2).nextBytes(bytesB);
        // Port 0 lets the system pick a free port, read back below for base; the cached pool lets
        // slow responses run beside other requests.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // Only the exact paths /files/a.bin and /files/b.bin have bodies, and any path
            // starting with /slow is a slow stream.
            byte[] body = path.equals("/files/a.bin") ? bytesA : path.equals("/files/b.bin") ? bytesB : null;
            boolean slow = path.startsWith("/slow");
            if (path.equals("/drop.bin")) {
                // The connection drops after half of the announced body.
                ex.sendResponseHeaders(200, 2048);
                ex.getResponseBody().write(new byte[1024]);
                ex.getResponseBody().flush();
                // Throwing out of the handler ends the exchange with only 1024 of the 2048
                // announced bytes sent.
                throw new IOException("dropped");
            } else if (body == null && !slow) {
                // Length -1 sends no body.
                ex.sendResponseHeaders(404, -1);
            } else if (ex.getRequestMethod().equals("HEAD")) {
                // HEAD on an existing or slow path answers 200 with no body.
                ex.sendResponseHeaders(200, -1);
            } else if (!slow) {
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            } else {
                // Announces 500 × 1024 = 512000 bytes, then flushes each 1 KB chunk so the client
                // sees progress.
                ex.sendResponseHeaders(200, SLOW_CHUNKS * 1024L);
                try (OutputStream out = ex.getResponseBody()) {
                    for (int i = 0; i < SLOW_CHUNKS; i++, Thread.sleep(20)) {
                        out.write(new byte[1024]);
                        out.flush();
                    }
                } catch (IOException | InterruptedException e) {
                    // The write fails once the client has gone, which is how a cancelled download
                    // shows up here.
                    slowAborted.incrementAndGet();
                }
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private InputParameter param(String relativeUrl) {
        // The local path mirrors the relative URL: "files/a.bin" is saved to
        // <cache>/dl/files/a.bin.
        return new InputParameter.Builder(base, relativeUrl, new File(dir, relativeUrl).getPath()).build();
    }

    /**
     * Polls for up to 20 s, idling the main looper between checks; the last idle runs anything
     * posted after the final check, and then the condition must hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Records what a batch listener hears; calls from pool threads. */
    private static class Batch implements MultipleDownloadListener {
        final List<String> failed = new CopyOnWriteArrayList<>();
        final Map<Integer, Float> progress = new ConcurrentHashMap<>();
        volatile List<File> files;
        volatile List<byte[]> bytes;
        public void onCompleteFileList(List<File> fileList) { files = fileList; }
        public void onCompleteBytesList(List<byte[]> bytesList) { bytes = bytesList; }
        public void onProgress(int index, float p, long doneKb, long totalKb) { progress.put(index, p); }
        public void onFailed(String errMsg) { failed.add(String.valueOf(errMsg)); }
    }

    @Test
    public void headChecksAnswerExistingMissingAndRefused() throws Exception {
        int closedPort;
        // Binds a free port and closes it, so a request to that port is expected to be refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        List<Boolean> heard = new CopyOnWriteArrayList<>();
        assertTrue(DownloadManager.checkFileExistOnServerByWorkerThread(base + "files/a.bin", heard::add));
        assertFalse(DownloadManager.checkFileExistOnServerByWorkerThread(base + "files/none.bin", heard::add));
        assertFalse(DownloadManager.checkFileExistOnServerByWorkerThread("http://127.0.0.1:" + closedPort + "/a", heard::add));
        // Each check both returns its answer and passes it to the callback.
        assertEquals(List.of(true, false, false), heard);

        Map<Integer, Boolean> each = new ConcurrentHashMap<>();
        List<List<Boolean>> lists = new CopyOnWriteArrayList<>();
        DownloadManager.getInstance().checkMultipleFilesExistOnServer(new MultipleExistListener() {
            public void onReturnExistList(List<Boolean> existList) { lists.add(existList); }
            public void onReturnExist(int index, boolean result) { each.put(index, result); }
        }, base + "files/b.bin", base + "files/none.bin", base + "files/a.bin");
        await(() -> !lists.isEmpty());
        // The list follows argument order (b, none, a), and each index is also reported on its
        // own.
        assertEquals(List.of(true, false, true), lists.get(0));
        assertEquals(Map.of(0, true, 1, false, 2, true), each);
    }

    @Test
    public void downloadsToFilesAndBytesInInputOrderWithProgress() throws Exception {
        List<Float> progress = new CopyOnWriteArrayList<>();
        List<Object> done = new CopyOnWriteArrayList<>();
        DownloadListener one = new DownloadListener() {
            public void onCompleteFile(File file) { done.add(file); }
            public void onCompleteBytes(byte[] fileBytes) { done.add(fileBytes); }
            public void onProgress(float p, long doneKb, long totalKb) { progress.add(p); }
            public void onFailed(String errMsg) { done.add("failed " + errMsg); }
        };
        File file = DownloadManager.downloadFileByWorkerThread(param("files/a.bin"), one);
        assertArrayEquals(bytesA, Files.readAllBytes(file.toPath()));
        assertEquals(List.of(file), done);
        // Progress ends at exactly 100 and rises strictly with each call.
        assertEquals(100f, progress.get(progress.size() - 1), 0.001f);
        for (int i = 1; i < progress.size(); i++) assertTrue(progress.get(i) > progress.get(i - 1));
        assertArrayEquals(bytesB, DownloadManager.downloadFileIntoBytesByWorkerThread(param("files/b.bin"), one));
        assertArrayEquals(bytesB, (byte[]) done.get(1));

        Batch files = new Batch();
        Batch bytes = new Batch();
        // b is listed before the larger a, and files.get(0) is b: results are placed by input
        // index.
        DownloadManager.getInstance().downloadMultipleFiles(files, param("files/b.bin"), param("files/a.bin"));
        DownloadManager.getInstance().downloadMultipleFilesIntoBytes(bytes, param("files/a.bin"), param("files/b.bin"));
        await(() -> files.files != null && bytes.bytes != null);
        assertArrayEquals(bytesB, Files.readAllBytes(files.files.get(0).toPath()));
        assertArrayEquals(bytesA, Files.readAllBytes(files.files.get(1).toPath()));
        assertArrayEquals(bytesA, bytes.bytes.get(0));
        assertArrayEquals(bytesB, bytes.bytes.get(1));
        assertEquals(Map.of(0, 100f, 1, 100f), files.progress);

        List<Boolean> onMain = new CopyOnWriteArrayList<>();
        // Posted from a thread that is not the main one, the task still runs on the main looper
        // once await idles it.
        Thread worker = new Thread(() -> DownloadManager.UI_EXECUTOR.execute(() -> onMain.add(Looper.myLooper() == Looper.getMainLooper())));
        worker.start();
        worker.join();
        await(() -> !onMain.isEmpty());
        assertEquals(List.of(true), onMain);

        File written = FileUtil.writeFile(new File(dir, "w.bin").getPath(), new ByteArrayInputStream(bytesB));
        assertArrayEquals(bytesB, Files.readAllBytes(written.toPath()));
        // A null input stream gives null.
        assertNull(FileUtil.writeFile(new File(dir, "n.bin").getPath(), null));
    }

    @Test
    public void shortBatchFailsAndCancelStopsRunningDownloads() throws Exception {
        Batch shortBatch = new Batch();
        // none.bin answers 404, so the batch reports a failure and never delivers its list of
        // bytes.
        DownloadManager.getInstance().downloadMultipleFilesIntoBytes(shortBatch, param("files/none.bin"), param("files/b.bin"));
        await(() -> !shortBatch.failed.isEmpty());
        assertNull(shortBatch.bytes);

        // A connection that drops mid-body fails the download instead of giving what came so far.
        assertNull(DownloadManager.downloadFileByWorkerThread(param("drop.bin"), null));
        assertNull(DownloadManager.downloadFileIntoBytesByWorkerThread(param("drop.bin"), null));
        assertNull(FileUtil.writeFile(new File(dir, "d.bin").getPath(), new InputStream() {
            public int read() throws IOException { throw new IOException("dropped"); }
        }));

        Batch slow = new Batch();
        long start = System.currentTimeMillis();
        DownloadManager.getInstance().downloadMultipleFiles(slow, param("slow1.bin"), param("slow2.bin"));
        // Waits until both streams have reported progress, so both are running when cancelled.
        await(() -> slow.progress.size() == 2);
        // Downloads are named by their relative URLs, in any order.
        DownloadManager.getInstance().cancelDownloads(false, "slow2.bin", "slow1.bin");
        await(() -> slowAborted.get() == 2 && slow.failed.contains("Download was interrupted"));
        // 500 × 20 / 2 = 5000 ms, half of a full stream, so cancellation must cut the streams
        // short rather than let them finish.
        assertTrue(System.currentTimeMillis() - start < SLOW_CHUNKS * 20 / 2);
        assertNull(slow.files);
    }
}
