package com.dalverix.android.sap.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;

import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.comm.HttpAuth;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.ProxyData;
import com.dalverix.android.sap.security.KeyChainKeyManager;
import com.dalverix.android.sap.security.TrustStoreCallback;
import com.dalverix.android.sap.security.TrustStoreResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.text.DecimalFormat;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.kobjects.base64.Base64;

@SuppressWarnings("PMD.GodClass")
public final class IOUtils {

   /**
    * Android key store handle. It stays null until the background task started by
    * initializeKeystore has loaded it, and it stays null if loading fails.
    */
   @SuppressWarnings("StaticVariableMayNotBeInitialized") private static KeyStore keyStore;

   public static final String SCHEME_CONTENT = "content";                               //$NON-NLS-1$
   public static final String SCHEME_FILE = "file";                                     //$NON-NLS-1$

   private static final String LOG_TAG = "IOUtils";

   private IOUtils() {
      // don't instantiate
   }

   /**
    * Loads the Android key store on the thread pool and returns before loading has finished.
    * Failures are only logged, so callers cannot tell whether it succeeded.
    */
   @SuppressLint("StaticFieldLeak")
   public static void initializeKeystore() {
      final Void[] noInput = new Void[0];
      new AsyncTask<Void, Void, Void>() {

         @Override
         protected Void doInBackground(Void... params) {
            try {
               keyStore = KeyStore.getInstance("AndroidKeyStore");
               // A key store must be loaded before use. The AndroidKeyStore takes no stream or
               // password, hence null.
               keyStore.load(null);
            } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
               Logger.e(LOG_TAG, "Failed to initialize KeyStoreUtil", e);
            }
            return null;
         }
      }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, noInput);
   }

   /**
    * @return the Android KeyStore
    */
   @SuppressWarnings({"null", "ReturnOfNull"})
   public static KeyStore getKeyStore() {
      // Returns null until initializeKeystore has finished loading successfully.
      return keyStore;
   }

   public static boolean isConnectivityAvailable(final Context context) {
      final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      final NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
      // No active network gives null, which counts as unavailable. A network that is still
      // connecting counts as available.
      return networkInfo != null && networkInfo.isConnectedOrConnecting();
   }

   public static boolean isAirplaneModeOn(final Context context) {
      // If the setting is missing, the default of 0 is used, which means airplane mode is off.
      return (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0);
   }

   public static boolean isWiFiConnected(final Context context) {
      final ConnectivityManager CM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      final Network[] networks = CM.getAllNetworks();

      for (final Network network : networks) {
         final NetworkInfo networkInfo = CM.getNetworkInfo(network);
         // getNetworkInfo can return null for a network that went away after getAllNetworks, so
         // such networks are skipped.
         if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Copy bytes from an <code>InputStream</code> to an <code>OutputStream</code>.
    * <p/>
    * This method uses the {@link IOUtils#copyLarge(InputStream, OutputStream)} method to copy the streams.
    * </p>
    * <p/>
    * Large streams (over 2Gb) will return a bytes copied value of <code>-1</code> after the copy has completed
    * since the correct number of bytes of the return value overflows a java.int. To get size of a copied large stream
    * use the <code>copyLarge(InputStream, OutputStream)</code> method.
    * </p>
    *
    * @param input  the <code>InputStream</code> to read from
    * @param output the <code>OutputStream</code> to write to
    * @return the number of bytes copied, or -1 if > 2Gb (use copyLarge() instead)
    * @throws IOException In case of an I/O problem
    * @see #copyLarge(InputStream, OutputStream)
    */
   public static int copy(final InputStream input, final OutputStream output) throws IOException {
      final long count = IOUtils.copyLarge(input, output);
      // A count above Integer.MAX_VALUE does not fit in an int, so -1 is returned. All bytes have
      // still been copied.
      return (count > Integer.MAX_VALUE) ? -1 : (int) count;
   }

   /**
    * Copy bytes from an <code>InputStream</code> to an <code>OutputStream</code>.
    * <p/>
    * This method buffers the input internally, so there is no need to use a
    * <code>BufferedInputStream</code>.
    *
    * @param input  the <code>InputStream</code> to read from
    * @param output the <code>OutputStream</code> to write to
    * @return the number of bytes copied
    * @throws IOException In case of an I/O problem
    */
   public static long copyLarge(final InputStream input, final OutputStream output)
         throws IOException {
      final byte[] buffer = new byte[4096];
      long size = 0;
      int read = 0;
      read = input.read(buffer);

      // Only -1 ends the loop, so a read of 0 bytes just continues. Neither stream is closed here.
      while (-1 != read) {
         output.write(buffer, 0, read);
         size += read;
         read = input.read(buffer);
      }

      return size;
   }

   /**
    * @param stream the input stream to read
    * @return the bytes read from the input stream
    * @throws IOException if reading of the input stream fails
    */
   public static byte[] streamToBytes(final InputStream stream) throws IOException {
      // Reads in chunks of 1024 bytes.
      return streamToBytes(stream, 1024);
   }

   /**
    * @param stream    the input stream to read
    * @param increment byte length size increment of internal buffer (increment > 0)
    * @return the bytes read from the input stream
    * @throws IOException if reading of the input stream fails
    */
   @SuppressWarnings("PMD.CloseResource")
   public static byte[] streamToBytes(final InputStream stream, final int increment) throws IOException {

      if (stream == null) {

         // A null stream gives null, not an empty array.
         return null;
      }
      if (increment <= 0) {
         throw new IllegalArgumentException("increment is less than or equal to 0");
      }

      ByteArrayOutputStream bos = null;

      try {
         bos = new ByteArrayOutputStream();
         final byte[] bytes = new byte[increment];
         int actualRead = 0;

         // Each read takes at most increment bytes, and the output grows as needed. The increment
         // sets the chunk size, not a limit on the total length.
         while ((actualRead = stream.read(bytes, 0, increment)) != -1) {
            bos.write(bytes, 0, actualRead);
         }

         bos.flush();

         return bos.toByteArray();
      } finally {
         if (bos != null) {
            // the call to close for ByteArrayOutputStream can be omitted, but lint is not smart enough to detect it
            bos.close();
         }
      }
   }

   public static String bytesToBase64(final byte[] bytes) {

      // Null input gives null output.
      if (bytes != null) {
         final StringBuffer resultBuffer = new StringBuffer();
         Base64.encode(bytes, 0, bytes.length, resultBuffer);

         return resultBuffer.toString();
      } else {
         return null;
      }
   }

   public static HttpURLConnection openConnectionProxiedIfNecessary(final URL url, final ProxyData user, final Context context)
         throws IOException {
      HttpURLConnection conn;
      Proxy proxy = null;
      boolean useSystemProxy = false;
      if (user.isUseSystemSettings()) {
         // With system settings, only the first proxy the selector returns is used, and only if it
         // is an HTTP proxy.
         proxy = IOUtils.getCurrentProxySelectorConfig(URI.create(url.toString()));
         useSystemProxy = proxy != null;
      } else {
         final String host = user.getHost();
         final int port = user.getPort();
         // A user proxy needs a non-empty host and a port from 0 to 65535. Otherwise the
         // connection goes direct and the credentials are not sent.
         if (!TextUtils.isEmpty(host) && port >= 0 && port <= 65535) {
            proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
         }
      }

      if (proxy != null) {
         Logger.d(LOG_TAG, "opening connection to " + url + ", using " + (useSystemProxy ? "system " : "user ") + "proxy " + proxy);
         conn = (HttpURLConnection) url.openConnection(proxy);

         final String username = user.getUsername();
         final String password = user.getPassword();
         // The Basic Proxy-Authorization header is added only when a proxy is used and both
         // username and password are non-empty.
         if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            conn.setRequestProperty("Proxy-Authorization", HttpAuth.generateBasicAuth(username, password));
         }

      } else {
         conn = (HttpURLConnection) url.openConnection();
      }
      return conn;
   }

   /**
    * Tries to select the currently configured proxy.
    *
    * @param uri the URI to get a proxy for.
    * @return the configured HTTP proxy, or null if there is none.
    */
   @SuppressWarnings("ConstantConditions")
   private static Proxy getCurrentProxySelectorConfig(final URI uri) {
      // A first entry of type DIRECT or SOCKS yields null, so the caller connects without a proxy.
      final ProxySelector proxySelector = ProxySelector.getDefault();
      final List<Proxy> proxyList = proxySelector.select(uri);
      if (proxyList.size() > 0) {
         final Proxy proxy = proxyList.get(0);
         if (proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress) {
            return proxy;
         }
      }
      return null;
   }

   /**
    * Reads a "host:port" value from the http_proxy secure setting. Returns null when the setting
    * is empty, has no colon, or when the host is empty or the port is out of range.
    */
   private static Proxy getGlobalProxyConfig(Context context) {
      String proxyString = android.provider.Settings.Secure.getString(context.getContentResolver(), "http_proxy");

      if (!TextUtils.isEmpty(proxyString) && proxyString.contains(":")) {

         String host = null;
         int port = -1;

         String[] proxyParts = proxyString.split(":");
         host = proxyParts[0];

         try {
            // A port that cannot be parsed stays -1, which fails the range check below.
            port = Integer.parseInt(proxyParts[1]);
         } catch (NumberFormatException | NullPointerException e) {
            Logger.e(LOG_TAG, "error parsing proxy port", e);
         }

         if (!"".equals(host) && port >= 0 && port <= 65535) {
            return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
         }
      }

      return null;
   }

   /**
    * Installs a TLS context that uses the PKCS12 client key and Android's CA store as the default
    * for HttpsURLConnection in this process. The key is then copied into the Android key store in
    * the background.
    */
   public static void setHttpsTrustAndKeyStore(final byte[] p12, final String password)
         throws IOException, GeneralSecurityException {

      final TrustManager[] trustManagers = IOUtils.buildTrustManager();

      if (trustManagers != null) {
         // Puts the Certificate to use
         final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

         final KeyStore keyStore = IOUtils.buildKeyStore(p12, password);
         kmf.init(keyStore, password.toCharArray());
         final KeyManager[] keyManagers = kmf.getKeyManagers();

         // Initializes the HttpsURLConnection
         final SSLContext sc = SSLContext.getInstance("TLS");
         sc.init(keyManagers, trustManagers, null);
         // Applies only to HttpsURLConnections created after this call.
         HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

         // store the certificate in the Android key store
         IOUtils.storeCertificate(keyStore, password);

      } else {
         Logger.e(LOG_TAG, "unable to set trust and key store for TLS, using default instead");
      }
   }

   /**
    * Set trust mechanism for network connection
    *
    * @param alias alias name of private key
    */
   @SuppressLint("StaticFieldLeak")
   public static void setHttpsTrustAndKeyStore(final String alias, final TrustStoreCallback trustStoreCallback) {
      new AsyncTask<Void, Void, Void>() {

         @Override
         protected Void doInBackground(final Void... params) {

            final TrustStoreResult trustStoreResult = new TrustStoreResult();
            try {

               TrustManager[] trustManagers = IOUtils.buildTrustManager();
               if (trustManagers != null) {
                  final KeyChainKeyManager keyChainKeyManager = KeyChainKeyManager.fromAlias(SAPApplication.getInstance(), alias);
                  final SSLContext sslContext = SSLContext.getInstance("TLS");
                  sslContext.init(new KeyManager[] {keyChainKeyManager}, trustManagers, null);

                  HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
                  trustStoreResult.setSuccess(true);
               } else {
                  Logger.e(LOG_TAG, "unable to set trust and key store for TLS, using default instead");
               }
            } catch (Exception e) {
               Logger.e(LOG_TAG, "Failed to set trust and key store for TLS", e); //$NON-NLS-1$
            }

            return null;
         }

         @Override
         protected void onPostExecute(final Void aVoid) {
            // Runs on the main thread whether or not setup succeeded. Exceptions above are only
            // logged.
            trustStoreCallback.done();
         }
      }.execute();
   }

   /**
    * The trust managers are built from Android's CA store, which holds both system and
    * user-installed CAs.
    */
   private static TrustManager[] buildTrustManager() throws IOException, GeneralSecurityException {
      // Puts the trust Android CAs to use
      final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

      final KeyStore trustStore = buildTrustStore();
      // If the CA store failed to load, trustStore is null, and the factory then falls back to its
      // default trust store.
      trustManagerFactory.init(trustStore);

      return trustManagerFactory.getTrustManagers();
   }

   /**
    * @return Android native credentials storage
    * @throws IOException in case of I/O problems while loading the trust store
    */
   private static KeyStore buildTrustStore() throws IOException {
      KeyStore ks = null;
      try {
         ks = KeyStore.getInstance("AndroidCAStore");
         ks.load(null, null);
      } catch (final CertificateException | NoSuchAlgorithmException | KeyStoreException e) {
         Logger.e(LOG_TAG, "error loading trust store for TLS", e);
      }
      // Returns null when loading fails; the error is only logged. IOException still propagates.
      return ks;
   }

   /**
    * @param p12      PKCS12 certificate file as byte array
    * @param password the password needed to access the P12
    * @return the opened key store
    * @throws IOException              in case of I/O Problems with PKCS12 file
    * @throws GeneralSecurityException in case of security exceptions like {@link UnrecoverableKeyException},
    *                                  {@link KeyStoreException}, etc.
    */
   private static KeyStore buildKeyStore(final byte[] p12, final String password) throws IOException, GeneralSecurityException {
      final KeyStore ks = KeyStore.getInstance("PKCS12");
      try (ByteArrayInputStream bais = new ByteArrayInputStream(p12)) {
         // A wrong password makes load throw, so no half-opened key store is returned.
         ks.load(bais, password.toCharArray());
      }
      return ks;
   }

   /**
    * @param bytes size in bytes
    * @return a human-readable version of the bytes number
    */
   public static String getReadableFileSize(final long bytes) {

      // Zero and negative sizes give "0" with no unit. This also keeps log10 away from
      // non-positive values.
      if (bytes <= 0) {

         return "0";
      }

      final String[] units = {"B", "KB", "MB", "GB", "TB"};
      // The unit index is floor(log base 1024 of bytes). For example, 1536 gives 1.06, which
      // rounds down to 1, and 1536 / 1024 = 1.5 gives "1.5 KB".
      final int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
      // Shows at most one decimal and uses grouping separators in the default locale.
      final DecimalFormat sizeFormat = new DecimalFormat("#,##0.#");
      return sizeFormat.format(bytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
   }

   /**
    * Store client certificate in Android Keychain
    *
    * @param certificateKeystore the key store holding the client certificate and its private key
    * @param password            the password of the private key
    */
   @SuppressLint("StaticFieldLeak")
   public static void storeCertificate(final KeyStore certificateKeystore, final String password) {
      // Copies the first entry of the given key store into the Android key store in the
      // background. The key store from initializeKeystore must already be loaded.
      final Void[] noInput = new Void[0];
      new AsyncTask<Void, Void, Void>() {
         @Override
         protected Void doInBackground(Void... params) {
            try {
               // assume only one certificate in keystore and private key is the same as certificate alias
               final String alias = certificateKeystore.aliases().nextElement();
               // An alias that already holds a key is left unchanged, and the imported flag is not
               // set again.
               if (!getKeyStore().isKeyEntry(alias)) {
                  final PrivateKey privateKey = (PrivateKey) certificateKeystore.getKey(alias, password.toCharArray());
                  final Certificate[] chain = certificateKeystore.getCertificateChain(alias);
                  // Entries in the Android key store are not password protected, so null is
                  // passed.
                  getKeyStore().setKeyEntry(alias, privateKey, null, chain);
                  // mark that a certificate from a keystore has been imported
                  SAPApplication.getInstance().getPersistenceService().setClientAuthenticationFromKeyStore(true);
               }
            } catch (NoSuchAlgorithmException | KeyStoreException | UnrecoverableKeyException e) {
               Logger.e(LOG_TAG, "Failed to store certificate in Android Keychain", e);
            }
            return null;
         }
      }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, noInput);
   }

}
