// Stand-in for the obrenor RA client's local certificate store (com.obrenor.raapi.implement.ClientForAndroid, not served):
// a process-wide in-memory store with a user PIN (default "0Mozilla"), one RSA key made by GenCSR, and the X.509
// certificates imported for it; signing is SHA1withRSA with that key.
package com.obrenor.raapi.implement;

import android.os.Handler;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClientForAndroid {
	private static String sUserPin = "0Mozilla";
	private static String sAdminPin = "";
	private static KeyPair sKey;
	private static final Map<String, X509Certificate> sCerts = new LinkedHashMap<String, X509Certificate>();

	Handler handler;
	long interval = 1000;
	Object target;

	static void access$3900(ClientForAndroid client, Object target) {
		if (target instanceof Runnable) ((Runnable) target).run();
	}

	public int VerifyUserPIN(String device, String pin, int type) {
		return sUserPin.equals(pin) ? 0 : -1;
	}

	public int ChangeUserPIN(String device, String oldPin, String newPin) {
		if (!sUserPin.equals(oldPin)) return -1;
		sUserPin = newPin;
		return 0;
	}

	public int CSetAdminPIN(String device, String pin, int type) {
		sAdminPin = pin;
		return 0;
	}

	public int CInitUserPIN(String adminPin, String userPin) {
		if (!sAdminPin.equals(adminPin)) return -1;
		sUserPin = userPin;
		return 0;
	}

	public String[] FilterCert(String issuer, String sn, String subject, int start, int count) {
		List<String> ids = new ArrayList<String>();
		for (Map.Entry<String, X509Certificate> e : sCerts.entrySet()) {
			if ((sn.length() == 0 || sn.equalsIgnoreCase(serial(e.getValue())))
					&& (subject.length() == 0 || e.getValue().getSubjectX500Principal().getName().contains(subject))) ids.add(e.getKey());
		}
		int from = Math.min(start, ids.size());
		return ids.subList(from, Math.min(ids.size(), from + count)).toArray(new String[0]);
	}

	public String GetCertSerialNumber(String id) {
		X509Certificate c = sCerts.get(id);
		return c == null ? null : serial(c);
	}

	public String GetCertSubject(String id) {
		X509Certificate c = sCerts.get(id);
		return c == null ? null : c.getSubjectX500Principal().getName();
	}

	/** A new key pair; the request is the subject line and the public key, Base64, PEM-wrapped. */
	public String GenCSR(String device, String name, String email, String org, String unit, int bits, String alg) {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance(alg);
			g.initialize(bits);
			sKey = g.generateKeyPair();
			String body = "CN=" + name + ",E=" + email + "\n" + Base64.encodeToString(sKey.getPublic().getEncoded(), Base64.NO_WRAP);
			return "-----BEGIN CERTIFICATE REQUEST-----\r\n" + Base64.encodeToString(body.getBytes("UTF-8"), Base64.DEFAULT)
					+ "-----END CERTIFICATE REQUEST-----\r\n";
		} catch (Exception e) {
			return null;
		}
	}

	public int ImportCert(String device, String certB64) {
		try {
			X509Certificate c = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(Base64.decode(certB64, Base64.DEFAULT)));
			sCerts.put(String.valueOf(sCerts.size() + 1), c);
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	public String SignMessageBYTE(byte[] data, String certId, String hash, int type) {
		if (sKey == null || !sCerts.containsKey(certId)) return null;
		try {
			Signature s = Signature.getInstance(hash + "withRSA");
			s.initSign(sKey.getPrivate());
			s.update(data);
			return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	private static String serial(X509Certificate c) {
		return c.getSerialNumber().toString(16).toUpperCase();
	}
}
