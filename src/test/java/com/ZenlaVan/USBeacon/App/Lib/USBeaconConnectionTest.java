/*
 * Exercises USBeaconConnection against a MockWebServer: login query strings, update checks,
 * downloading and unpacking the zipped beacon list, reloading it from disk in a new instance, and
 * saving a fetched image. Results come back as integer codes through the callback given to
 * setServerInfo. The tests collect these codes in a queue and read them in order, and requests are
 * checked by path in the order the server received them.
 */
package com.ZenlaVan.USBeacon.App.Lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class USBeaconConnectionTest {
    private static final String DATA_UUID = "6a1f3c2e-5b7d-4e8f-9a0b-1c2d3e4f5a6b";
    private static final String BEACON_UUID = "a3c87500-8ed3-4bdf-8a39-a01bebede295";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();
    /**
     * A blocking queue lets expect wait for codes posted after a call returns, from whatever
     * thread posts them.
     */
    private final LinkedBlockingQueue<Integer> messages = new LinkedBlockingQueue<>();
    private USBeaconServerInfo info;

    @Before
    public void setUp() throws Exception {
        server.start();
        info = new USBeaconServerInfo();
        // Commands go to this address, with func and the other parameters added as the query
        // string.
        info.serverUrl = server.url("/api/func").toString();
        info.downloadPath = folder.getRoot().getPath();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private USBeaconConnection connection() {
        USBeaconConnection connection = new USBeaconConnection();
        // Connections made here share the same info object and the same queue.
        connection.setServerInfo(info, messages::add);
        return connection;
    }

    private void expect(int... msgs) throws Exception {
        for (int msg : msgs) {
            // Each code must be the next one queued and must arrive within 10 seconds; a timeout
            // polls null and fails the assertion.
            assertEquals(Integer.valueOf(msg), messages.poll(10, TimeUnit.SECONDS));
        }
    }

    private void reply(String xml) {
        // The fields sit inside a result root element, which the XML parsers pass over while
        // matching fields by name.
        server.enqueue(new MockResponse().setBody("<?xml version=\"1.0\"?><result>" + xml + "</result>"));
    }

    private String requested() throws Exception {
        // takeRequest blocks for the next request in arrival order, so every request must be taken
        // for later paths to line up.
        return server.takeRequest().getPath();
    }

    @Test
    public void loginWithEmailAndFacebook() throws Exception {
        USBeaconConnection connection = connection();
        reply("<status>success</status><data_uuid>" + DATA_UUID + "</data_uuid>");
        connection.loginWithEmail("a+b@c.d", "p&w #1");
        expect(USBeaconConnection.MSG_LOGIN_SUCCESSFUL);
        assertEquals(UUID.fromString(DATA_UUID), info.queryUuid);
        // Parameters are form-encoded: + becomes %2B, @ becomes %40, & becomes %26, # becomes %23,
        // and a space becomes +.
        assertEquals("/api/func?func=managerLogin&login_type=normal&account=a%2Bb%40c.d&password=p%26w+%231", requested());

        reply("<status>failed</status>");
        connection.loginWithEmail("a@b.c", "wrong");
        expect(USBeaconConnection.MSG_LOGIN_FAILED);
        // Taken only to consume the failed login's request, so the next path checked is the
        // Facebook one.
        requested();

        // Cleared so the next assertion proves the Facebook login sets the UUID itself.
        info.queryUuid = null;
        reply("<status>success</status><data_uuid>" + DATA_UUID + "</data_uuid>");
        connection.loginWithFB("10001");
        expect(USBeaconConnection.MSG_LOGIN_SUCCESSFUL);
        assertEquals(UUID.fromString(DATA_UUID), info.queryUuid);
        // A Facebook login sends the id as account, with no password parameter.
        assertEquals("/api/func?func=managerLogin&login_type=facebook&account=10001", requested());

        // An HTTP 500 reply also reports a failed login.
        server.enqueue(new MockResponse().setResponseCode(500));
        connection.loginWithFB("10002");
        expect(USBeaconConnection.MSG_LOGIN_FAILED);
    }

    @Test
    public void updateDownloadsAndLoadsBeaconList() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the archive's central directory, so the bytes form a
        // complete zip only after the try block.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("myxml.xml"));
            out.write(("<BeaconList><beacon beaconUuid=\"" + BEACON_UUID + "\" major=\"100\" minor=\"1\"/>"
                    + "<beacon beaconUuid=\"" + BEACON_UUID + "\" major=\"100\" minor=\"2\"/></BeaconList>").getBytes("UTF-8"));
        }
        info.queryUuid = UUID.fromString(DATA_UUID);
        USBeaconConnection connection = connection();
        // No zip address is known before an update check, so the download fails without sending a
        // request; the first recorded request is the check below.
        connection.downloadBeaconListFile();
        expect(USBeaconConnection.MSG_DOWNLOAD_FAILED);

        reply("<status>success</status><zipPath>" + server.url("/list.zip") + "</zipPath>");
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip.toByteArray())));
        connection.checkForUpdates();
        expect(USBeaconConnection.MSG_HAS_UPDATE);
        // The first check sends time_stamp=0.
        assertEquals("/api/func?func=getDataquery&dataquery_uuid=" + DATA_UUID + "&time_stamp=0", requested());
        connection.downloadBeaconListFile();
        // A good download reports the download first and the data update second, and the list
        // keeps the file's order.
        expect(USBeaconConnection.MSG_DOWNLOAD_FINISHED, USBeaconConnection.MSG_DATA_UPDATE_FINISHED);
        assertEquals("/list.zip", requested());
        assertEquals(2, connection.getUSBeaconList().getList().size());
        iBeaconData second = connection.getUSBeaconList().getList().get(1);
        assertEquals(UUID.fromString(BEACON_UUID), second.beaconUuid);
        assertEquals(100, second.major);
        assertEquals(2, second.minor);

        // A new instance with the same server info loads the list saved by the download above,
        // without any request.
        USBeaconConnection restarted = connection();
        restarted.loadLocalBeaconList();
        expect(USBeaconConnection.MSG_LOAD_BEACON_LIST_SUCCESSFULLY);
        assertEquals(2, restarted.getUSBeaconList().getList().size());

        reply("<status>success</status><zipPath>" + server.url("/list.zip") + "</zipPath>");
        // The zip is sent in 64-byte chunks, and the connection drops partway through the body.
        server.enqueue(new MockResponse().setChunkedBody(new Buffer().write(zip.toByteArray()), 64)
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        restarted.checkForUpdates();
        expect(USBeaconConnection.MSG_HAS_UPDATE);
        restarted.downloadBeaconListFile();
        expect(USBeaconConnection.MSG_DOWNLOAD_FAILED);
        // After the interrupted download, the earlier list file still loads from downloadPath with
        // USBeaconList.zip appended.
        assertTrue(restarted.loadBeaconListFile(info.downloadPath + "USBeaconList.zip"));

        // A failed status on the update check reports that there is no update.
        reply("<status>failed</status>");
        restarted.checkForUpdates();
        expect(USBeaconConnection.MSG_HAS_NO_UPDATE);

        info.downloadPath = folder.newFolder("empty").getPath();
        // A new folder holds no saved list, so a fresh instance reports a load failure.
        connection().loadLocalBeaconList();
        expect(USBeaconConnection.MSG_LOAD_BEACON_LIST_FAILED);

        // The path names a directory that does not exist, and the test expects the download to
        // fail rather than create it.
        info.downloadPath = new File(folder.getRoot(), "missing").getPath() + "/";
        reply("<status>success</status><zipPath>" + server.url("/list.zip") + "</zipPath>");
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip.toByteArray())));
        restarted.checkForUpdates();
        expect(USBeaconConnection.MSG_HAS_UPDATE);
        restarted.downloadBeaconListFile();
        expect(USBeaconConnection.MSG_DOWNLOAD_FAILED);
    }

    @Test
    public void fetchWebImageSavesIt() throws Exception {
        // This path is relative to the working directory, so the test must run from the module
        // root.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/global_logo.png"));
        server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
        File saved = new File(folder.getRoot(), "logo.png");
        connection().fetchWebImage(new URL(server.url("/logo.png").toString()), saved.getPath());
        expect(USBeaconConnection.MSG_FETCH_IMAGE_SUCCESSFULLY);
        byte[] written = Files.readAllBytes(saved.toPath());
        // Native graphics mode makes BitmapFactory decode the real PNG, so the width check shows
        // the saved bytes are the served image.
        assertEquals(48, BitmapFactory.decodeByteArray(written, 0, written.length).getWidth());

        server.enqueue(new MockResponse().setResponseCode(404));
        connection().fetchWebImage(new URL(server.url("/none.png").toString()), saved.getPath());
        expect(USBeaconConnection.MSG_FETCH_IMAGE_FAILED);
        // poll without a timeout returns at once; null means the failed fetch posted no further
        // code.
        assertNull(messages.poll());
    }
}
