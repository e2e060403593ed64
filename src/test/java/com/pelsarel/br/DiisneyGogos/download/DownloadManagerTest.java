/*
 * Tests DownloadManager's static calls against an HttpServer started on a free local port for each
 * test, and against SvmServer for signed downloads. Downloads run asynchronously, so each test
 * waits with SdkTestSupport.await until UnityPlayer.messages holds the expected progress JSON. The
 * local server answers 404 for paths starting with /missing. Otherwise it sends VIDEO in two
 * writes and, on /slow, holds the second write until slowServed is counted down. The app is
 * started before the server, and teardown releases the latch before stopping the server so that a
 * held response can end.
 */
package com.pelsarel.br.DiisneyGogos.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import com.drabeza.kiwi.sdk.SdkTestSupport;
import com.pelsarel.br.DiisneyGogos.AppTestSupport;
import com.pelsarel.br.DiisneyGogos.svm.SVMClient;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import svm.SvmServer;

/**
 * DownloadManager's calls as the game makes them on the started app: plain downloads from a file
 * server of the test's, signed ones through the SVM stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * 25 * 1024 = 25600 bytes, more than the 10240 sent in the first write, so the second write
     * always has 15360 bytes left to send.
     */
    private static final byte[] VIDEO = new byte[25 * 1024];

    static {
        // The fixed seed gives the same bytes on every run, so a failed byte comparison can be
        // repeated.
        new Random(7).nextBytes(VIDEO);
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    /**
     * Holds a /slow response after its first 10240 bytes so that a test can cancel while the
     * download is midway; both the stop test and stopServer count it down.
     */
    private final CountDownLatch slowServed = new CountDownLatch(1);

    @Before
    public void startApp() throws Exception {
        AppTestSupport.startApp();
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().startsWith("/missing")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // The full length is announced before any byte is sent, and successful downloads are
            // expected to report it as sizeInBytes, 25600 here.
            exchange.sendResponseHeaders(200, VIDEO.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(VIDEO, 0, 10240);
                out.flush();
                if (exchange.getRequestURI().getPath().startsWith("/slow")) {
                    // The wait is capped at 10 seconds, so a held response still finishes if
                    // nothing counts the latch down.
                    slowServed.await(10, TimeUnit.SECONDS);
                }
                out.write(VIDEO, 10240, VIDEO.length - 10240);
            } catch (InterruptedException e) {
                // The handler may only throw IOException, so an interrupted wait is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Releases a /slow response still being held before the server stops; counting down a
        // latch already at zero does nothing.
        slowServed.countDown();
        server.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private static void awaitProgress(String url, int progress, int size) throws Exception {
        final String payload = "{\"url\":\"" + url + "\", \"progress\":" + progress + ", \"sizeInBytes\":" + size + "}";
        // Each recorded message is an array whose index 1 is matched against the method name and
        // index 2 against the JSON.
        SdkTestSupport.await("progress " + payload, () -> UnityPlayer.messages.stream().anyMatch(message ->
                message[1].equals("DownloadSubtitleAndVideoProgress") && message[2].equals(payload)));
    }

    @Test
    public void downloadWritesTheFileAndReportsItsProgress() throws Exception {
        File file = new File(folder.getRoot(), "cat.mp4");

        DownloadManager.Download(url("cat.mp4"), file.getPath());

        awaitProgress(url("cat.mp4"), 100, VIDEO.length);
        // The file is awaited on its own rather than assumed to be present once progress 100 has
        // been seen.
        SdkTestSupport.await("the file", file::exists);
        assertArrayEquals(VIDEO, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aFailedDownloadReportsProgressMinusOne() throws Exception {
        DownloadManager.Download(url("missing.mp4"), new File(folder.getRoot(), "missing.mp4").getPath());

        // A failure is expected as progress -1 with a size of 0.
        awaitProgress(url("missing.mp4"), -1, 0);
    }

    @Test
    public void svmDownloadFetchesThroughASignedUrl() throws Exception {
        Files.write(new File(folder.getRoot(), "signed.mp4").toPath(), VIDEO);
        // The second argument sets how long signed URLs stay valid; the expiry test passes 0 so
        // that they are refused.
        SvmServer.start(folder.getRoot(), 60000);
        // The target is in its own subfolder, so the download cannot overwrite the file being
        // served from the folder root.
        File file = new File(folder.newFolder("videos"), "signed.mp4");

        DownloadManager.SVMDownload(SvmServer.fileUrl("signed.mp4"), file.getPath());

        awaitProgress(SvmServer.fileUrl("signed.mp4"), 100, VIDEO.length);
        SdkTestSupport.await("the file", file::exists);
    }

    @Test
    public void anSvmDownloadThatGetsNoSignedUrlReportsProgressMinusOne() throws Exception {
        // serviceUrl is static, so it is set with a null target below.
        Field service = SVMClient.class.getDeclaredField("serviceUrl");
        service.setAccessible(true);
        // the test's server has no signing service: it answers 404
        service.set(null, url("missing"));

        DownloadManager.SVMDownload(url("unsigned.mp4"), new File(folder.getRoot(), "unsigned.mp4").getPath());

        awaitProgress(url("unsigned.mp4"), -1, 0);
    }

    @Test
    public void anExpiredSignedUrlIsRefusedAndDroppedSoTheNextDownloadSignsAgain() throws Exception {
        Files.write(new File(folder.getRoot(), "expired.mp4").toPath(), VIDEO);
        File file = new File(folder.newFolder("videos"), "expired.mp4");
        // With a validity of 0, the signed URL handed out is already expired.
        SvmServer.start(folder.getRoot(), 0);

        DownloadManager.SVMDownload(SvmServer.fileUrl("expired.mp4"), file.getPath());
        awaitProgress(SvmServer.fileUrl("expired.mp4"), -1, 0);

        // A restart with a usable validity then succeeds only if the expired signed URL was
        // dropped and a new one requested.
        SvmServer.start(folder.getRoot(), 60000);
        DownloadManager.SVMDownload(SvmServer.fileUrl("expired.mp4"), file.getPath());
        awaitProgress(SvmServer.fileUrl("expired.mp4"), 100, VIDEO.length);
    }

    @Test
    public void stopAllDownloadsCancelsARunningDownloadBeforeItsFileIsWritten() throws Exception {
        File file = new File(folder.getRoot(), "slow.mp4");
        DownloadManager.Download(url("slow.mp4"), file.getPath());
        // Waits until the download has reported something, so StopAllDownloads reaches it while
        // the server still holds the remaining bytes.
        SdkTestSupport.await("some progress", () -> UnityPlayer.messages.stream().anyMatch(message ->
                message[2].contains(url("slow.mp4"))));

        DownloadManager.StopAllDownloads();
        // Releasing the server only after the stop means the remaining bytes arrive after the
        // cancellation.
        slowServed.countDown();

        // downloadTasks becomes empty once no task remains running.
        SdkTestSupport.await("the cancellation", DownloadManager.downloadTasks::isEmpty);
        assertFalse(file.exists());
        // Neither the target nor a slow.download file beside it may be left behind.
        assertFalse(new File(folder.getRoot(), "slow.download").exists());
    }
}
