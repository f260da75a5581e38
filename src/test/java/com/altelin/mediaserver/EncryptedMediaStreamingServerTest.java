/*
 * XOR-encrypts a short plaintext with a repeating three-byte key and writes it to a temporary
 * file. It then starts EncryptedMediaStreamingServer on that file with the key and a secure token,
 * and fetches it over HTTP. A full request must give 200 and the plaintext, an open range from
 * byte 6 must give 206 and the tail, and a wrong token must give 403. The server is stopped after
 * each test.
 */
package com.altelin.mediaserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/** An encrypted media file played through the local server: decrypted, seekable, token-guarded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncryptedMediaStreamingServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private EncryptedMediaStreamingServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void servesTheDecryptedFileAndRangesOnlyWithTheToken() throws Exception {
        byte[] plain = "media bytes of a lecture".getBytes("UTF-8");
        byte[] key = {7, 42, 99};
        byte[] encrypted = new byte[plain.length];
        // Each byte is XORed with key[i % 3]; byte 6, for example, uses key[0] = 7, so a range
        // response must pick the key by file offset.
        for (int i = 0; i < plain.length; i++) encrypted[i] = (byte) (plain[i] ^ key[i % key.length]);
        File file = tmp.newFile("lecture.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(encrypted);
        }

        server = new EncryptedMediaStreamingServer(file.getPath(), key);
        server.setSecure("token");
        server.start();
        // The URL has no path; the token travels in the secure query parameter.
        String base = "http://" + server.getHost() + ":" + server.getServerPort() + "?secure=";

        assertArrayEquals(plain, get(base + "token", null, 200));
        // An open-ended range bytes=6- asks for byte 6 through the last byte.
        assertArrayEquals(Arrays.copyOfRange(plain, 6, plain.length), get(base + "token", "bytes=6-", 206));
        get(base + "other", null, 403);
    }

    private byte[] get(String url, String range, int expectedCode) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) connection.setRequestProperty("Range", range);
        assertEquals(expectedCode, connection.getResponseCode());
        // For error codes getInputStream throws, so nothing is read and null is returned.
        if (expectedCode >= 400) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[1024];
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
