/*
 * Checks a server certificate chain in three stages, each of which can reject it with an
 * exception. Only the ECDHE_RSA auth type is accepted. Every default platform trust manager must
 * then accept the chain. Finally the leaf certificate's public key is pinned: an MD5 of its hex
 * form must match one of the configured API_CERTIFICATE_HASHES.
 */
package com.welvodex.incrowd.android.framework.services.api;

import com.welvodex.android.cdac.secure.CryptographyUtils;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class InCrowdKeyManager implements X509TrustManager {

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// A null or empty chain throws IllegalArgumentException rather than CertificateException.
		if (chain == null) {
			throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
		}

		if (!(chain.length > 0)) {
			throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
		}

		if (!(null != authType && authType.equalsIgnoreCase("ECDHE_RSA"))) {
			throw new CertificateException("checkServerTrusted: AuthType is not ECDHE_RSA");
		}

		try {
			TrustManagerFactory tmFactory = TrustManagerFactory.getInstance("X509");
			// A null KeyStore makes the factory use the platform's default trusted certificates.
			tmFactory.init((KeyStore) null);

			for (TrustManager tm : tmFactory.getTrustManagers()) {
				((X509TrustManager) tm).checkServerTrusted(chain, authType);
			}
		} catch (Exception e) {
			// Any failure, including a rejection by one of the trust managers, is wrapped as a
			// CertificateException.
			throw new CertificateException(e);
		}

		PublicKey publicKey = chain[0].getPublicKey();

		// BigInteger with signum 1 reads the encoded key bytes as a positive number, and
		// toString(16) drops leading zeros, so configured hashes must be made from this same form.
		String encoded = new BigInteger(1, publicKey.getEncoded()).toString(16);
		String hashForKey = CryptographyUtils.createMD5ForString(encoded);

		boolean hashIsValid = false;
		// The loop runs through the whole list; a case-insensitive match with any one entry is
		// enough.
		for (String hash : LibraryApp.getGlobals().API_CERTIFICATE_HASHES) {
			if (true == hash.equalsIgnoreCase(hashForKey)) {
				hashIsValid = true;
			}
		}

		if (!hashIsValid) {
			DLog.d("TAG", getClass().getSimpleName() + " checkServerTrusted() INVALID HASH - CHECK YOUR HASH!");
			throw new CertificateException("Failed to validate the certificate(s)...");
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
		// nothing to do here
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}
}
