package com.altelin.ignitor;

import android.content.Context;

import com.altelin.android.lib.pojos.ConfigEntry;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import server.AppServer;

/** Starts the server stand-in over HTTPS on a free port, trusts its certificate and points the app's server and time server settings at this machine. */
public final class StandInServer {

    static AppServer start(Context context, File dir) throws Exception {
        AppServer server = new AppServer(dir);
        int port = server.start(0, true);
        trust(server);
        for (String[] row : new String[][] {{"server_ip", "127.0.0.1"}, {"server_port", "" + port},
                {"download_server_port", "" + port}, {"is_https", "true"}, {"is_download_https", "true"}, {"time_server", "127.0.0.1"}})
            ConfigEntry.updateConfig(context, new ConfigEntry(row[0], row[1], row[0], null));
        return server;
    }

    /** Adds a user after an organisation record with this id, so the user gets the next id, one of the test's own. */
    static JsonObject addUser(AppServer server, int organisationId, Map<String, String> fields) {
        JsonObject organisation = new JsonObject();
        organisation.addProperty("id", organisationId);
        organisation.addProperty("group", "institution");
        server.put("users", organisation);
        return server.addUser(fields);
    }

    /** Trusts the running stand-in's own certificate for the app's HTTPS connections. */
    public static void trust(AppServer server) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(server.keystore())) {
            store.load(in, AppServer.KEYSTORE_PASSWORD.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }
}
