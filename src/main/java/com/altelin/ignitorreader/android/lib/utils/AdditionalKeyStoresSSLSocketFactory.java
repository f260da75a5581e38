/*
 * Builds an HTTP-client socket factory whose TLS context trusts a server if either the platform's
 * default trust store or one caller-supplied KeyStore accepts its certificate chain. The
 * constructor wraps the given store in an AdditionalKeyStoresTrustManager and initialises the TLS
 * SSLContext with it. Both createSocket overrides then take their sockets from that context. The
 * trust manager gathers every X509TrustManager from a factory built on the system store, then from
 * one factory per extra KeyStore, and tries them in that order on each server chain. The layered
 * createSocket also runs the parent's hostname verifier before returning the socket.
 */
package com.altelin.ignitorreader.android.lib.utils;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class AdditionalKeyStoresSSLSocketFactory extends SSLSocketFactory {
    /**
     * Created during field initialisation, so it exists before the constructor body calls init.
     * getInstance can throw NoSuchAlgorithmException, which is why the constructor declares it.
     */
    protected SSLContext sslContext = SSLContext.getInstance("TLS");

    public AdditionalKeyStoresSSLSocketFactory(KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        // The parent gets only nulls; the sockets returned by the two overrides below come from
        // sslContext instead.
        super(null, null, null, null, null, null);
        // Null key managers and a null random source leave those to the platform defaults, so only
        // the trust decision is replaced.
        sslContext.init(null, new TrustManager[]{new AdditionalKeyStoresTrustManager(keyStore)}, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected plain socket; autoClose decides whether closing the
        // TLS socket also closes the underlying one.
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // Runs after the socket is created. A verifier that rejects the host throws here, so the
        // caller never receives that socket.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket from the custom context; no hostname check is made on this
        // path.
        return sslContext.getSocketFactory().createSocket();
    }

    /**
     * Accepts a server chain when any gathered delegate accepts it, and reports the combined
     * accepted issuers of all delegates.
     */
    public static class AdditionalKeyStoresTrustManager implements X509TrustManager {

        /**
         * Delegates in checking order: the system factory's managers first, then those of each
         * additional store in argument order. Filled only by the constructor.
         */
        protected ArrayList<X509TrustManager> x509TrustManagers = new ArrayList<X509TrustManager>();


        /**
         * With no arguments, the list holds only the system defaults.
         */
        protected AdditionalKeyStoresTrustManager(KeyStore... additionalkeyStores) {
            final ArrayList<TrustManagerFactory> factories = new ArrayList<TrustManagerFactory>();
            try {

                TrustManagerFactory original = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates.
                original.init((KeyStore) null);
                factories.add(original);
                for (KeyStore keyStore : additionalkeyStores) {
                    TrustManagerFactory additionalCerts = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    // Each extra store gets its own factory, so its certificates form a separate
                    // set of anchors instead of being merged into the system set.
                    additionalCerts.init(keyStore);
                    factories.add(additionalCerts);
                }
            } catch (Exception e) {
                // Any failure to create or initialise a factory surfaces as an unchecked
                // exception, thrown from this constructor and so from the outer factory's
                // constructor as well.
                throw new RuntimeException(e);
            }


            for (TrustManagerFactory tmf : factories)
                for (TrustManager tm : tmf.getTrustManagers()) {
                    // Factories may also return trust managers that are not X509; those are
                    // skipped.
                    if (tm instanceof X509TrustManager) {
                        x509TrustManagers.add((X509TrustManager) tm);
                    }
                }

            // Guarantees the get(0) in checkClientTrusted has an element and that
            // checkServerTrusted has at least one delegate to try.
            if (x509TrustManagers.size() == 0) {
                throw new RuntimeException("Couldn't find any X509TrustManagers");

            }

        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Client chains go only to the first delegate in the list, and a rejection there is
            // final.
            x509TrustManagers.get(0).checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            // Returns at the first delegate that accepts. For example, a chain signed by a CA
            // present only in the extra KeyStore fails the system manager with a
            // CertificateException, then passes the second manager, and the method returns
            // normally.
            for (X509TrustManager x509tm : x509TrustManagers) {
                try {
                    x509tm.checkServerTrusted(chain,authType);
                    return;
                }
                catch (CertificateException ignore){
                    // A rejection moves on to the next delegate. The empty catch below also falls
                    // through to the next delegate, for any other exception.
                    continue;
                }
                catch (Exception ignore){

                }
            }
            // Reached only when no delegate accepted. The exception carries no message or cause
            // from the individual rejections.
            throw new CertificateException();
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Concatenates each delegate's issuers in list order. A CA present in several stores
            // appears once per store.
            ArrayList<X509Certificate> issuers = new ArrayList<X509Certificate>();
            for (X509TrustManager tm : x509TrustManagers) {
                issuers.addAll(Arrays.asList(tm.getAcceptedIssuers()));
            }

            return issuers.toArray(new X509Certificate[issuers.size()]);
        }
    }
}
