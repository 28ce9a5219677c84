/*
 * Holds static TLS state and a chain of helpers that turn an X.509 certificate stream into a key
 * store, then trust managers, then a TLSv1.2 SSLContext. Each helper logs and returns null on the
 * algorithm or load failures it catches, so each step must null-check the previous result. The
 * public entry point LoadSSLContext returns null for every certificate type and leaves the static
 * fields unassigned.
 */
package tw.com.valrolin.tpech.paymentActive.dataclass;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SSLBind {
	private static final String TAG = "@@@@ https";

	public static SSLContext sslContext;

	public static KeyStore keyStore;

	static InputStream input;
	static TrustManager[] trustManagers;
	public static enum CertificateType {
		RegApp, CIDT_CER,CIDT_TEST_CER,websrv01}

	// Certificate loading is disabled; no custom context is ever built.
	public static SSLContext LoadSSLContext(CertificateType certType) {
		return null;
	}

	/**
	 * Parses a single X.509 certificate from the stream; the stream is not closed here, so the
	 * caller owns it.
	 */
	private static Certificate loadCertificate(InputStream in)
			throws CertificateException {
		CertificateFactory certificateFactory = CertificateFactory
				.getInstance("X.509");
		return certificateFactory.generateCertificate(in);
	}

	/**
	 * Builds an in-memory key store of the platform's default type holding one trusted entry under
	 * alias "ca"; KeyStoreException still propagates to the caller.
	 */
	private static KeyStore createKeyStore(Certificate certificate)
			throws KeyStoreException {
		try {
			String keyStoreType = KeyStore.getDefaultType();
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			// Loading with a null stream and password initializes an empty store, which
			// setCertificateEntry requires or it throws KeyStoreException.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", certificate);
			return keyStore;
		} catch (IOException e) {
			Log.d(TAG, "Could not load key store", e);
		} catch (NoSuchAlgorithmException e) {
			Log.d(TAG, "Could not load key store", e);
		} catch (CertificateException e) {
			Log.d(TAG, "Could not load key store", e);
		}
		// Reached only after an IO, algorithm or certificate failure has been logged.
		return null;
	}

	/**
	 * Returns trust managers that take the given key store's entries as their trust anchors in
	 * place of the platform defaults.
	 */
	private static TrustManager[] createTrustManager(KeyStore keyStore)
			throws KeyStoreException {
		try {
			String algorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(algorithm);
			trustManagerFactory.init(keyStore);
			return trustManagerFactory.getTrustManagers();
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG,
					"Failed to get trust manager factory with default algorithm",
					e);
		}
		return null;
	}

	private static SSLContext createSSLContext(TrustManager[] trustManagers)
			throws KeyManagementException {
		try {
			SSLContext context = SSLContext.getInstance("TLSv1.2");
			// Null key managers mean no client certificate is offered, and a null SecureRandom
			// lets the provider choose its default source.
			context.init(null, trustManagers, null);
			return context;
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG,
					"Failed to initialize SSL context with TLS algorithm", e);
		}
		return null;
	}
}
