/*
 * Tests the load test portal client against a local HTTP server that serves a temporary data
 * directory. The first test uploads random bytes, lists them and downloads them intact. It then
 * checks two error paths: a version reply without the expected key, and a wrong token that ends in
 * status 401. The second test places a group file on disk and checks that a file entry with keys
 * beyond those the client reads appears once in its group.
 */
package syteto.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.loadtestportal.LoadTestPortalStandIn;

class ApicaLoadTestPortalNetCmdTest {

    // --- against the portal stand-in: upload, list, download intact; a reply without the expected value and a refused call are errors
    @Test
    void fileUploadedListedAndDownloaded(@TempDir Path dir) throws Exception {
        // The version file holds only "version", so the later version call fails with a message
        // naming "proxySnifferVersion".
        Files.writeString(dir.resolve("proxysniffer.json"), "{\"version\": \"9\"}");
        // Port 0 asks for a free port, read back below, and the server expects the token "t0k".
        HttpServer server = LoadTestPortalStandIn.start(dir.toFile(), 0, "t0k");
        try {
            ApicaLoadTestPortalApiConfig config = new ApicaLoadTestPortalApiConfig();
            config.apiUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
            config.authToken = "t0k";
            ApicaLoadTestPortalNetCmd portal = new ApicaLoadTestPortalNetCmd(config);
            byte[] data = new byte[5000];
            // A seeded Random gives the same 5000 bytes on each run, and the file name contains a
            // space to check that it survives upload and listing.
            new Random(1).nextBytes(data);
            portal.uploadFile("result 1.prxres", data, "first run", new String[] { "a" }, null);
            ApicaLoadTestPortalFile[] files = portal.getFileList();
            assertEquals(1, files.length);
            assertEquals("result 1.prxres", files[0].getFileName());
            assertArrayEquals(data, portal.downloadFile(files[0].getLtpId()));

            IOException e = assertThrows(IOException.class, () -> portal.getMaximumSupportedProxySnifferVersion());
            assertTrue(e.getMessage().contains("proxySnifferVersion"), e.getMessage());
            // The token is changed on the config after the client was built, and the next call
            // fails, so the client sees changes made to this config object.
            config.authToken = "wrong";
            e = assertThrows(IOException.class, () -> portal.getFileList());
            // getHttpResult still holds the status of the last reply after the call has thrown.
            assertEquals(401, portal.getHttpResult().getStatus(), e.getMessage());
        }
        finally {
            server.stop(0);
        }
    }

    // --- a file object with a key beyond the read ones is listed once in its group
    @Test
    void fileOfAGroupIsListedOnce(@TempDir Path dir) throws Exception {
        // One group "G1" holds one file with id 7 and the description "first".
        Files.writeString(dir.resolve("selfservicefilegroups.json"), "{\"Loadtest file groups\": [{\"GroupId\": 1, \"GroupName\": \"G1\", \"SelfServiceFiles\": [{\"Id\": 7, \"File name\": \"a.prxdat\", "
                + "\"Last modified UNIX\": 100, \"File description\": \"first\", \"Tags\": \"\", \"Grouped\": \"true\", \"File groups\": \"no\", \"Url\": \"u\"}]}]}");
        // The server is started without a token here.
        HttpServer server = LoadTestPortalStandIn.start(dir.toFile(), 0, null);
        try {
            ApicaLoadTestPortalApiConfig config = new ApicaLoadTestPortalApiConfig();
            config.apiUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
            // getGroupList maps group names to their files.
            ApicaLoadTestPortalFileWithGroupSupport[] files = new ApicaLoadTestPortalNetCmd(config).getGroupList().get("G1");
            assertEquals(1, files.length);
            assertEquals("first", files[0].fileDescription);
        }
        finally {
            server.stop(0);
        }
    }
}
