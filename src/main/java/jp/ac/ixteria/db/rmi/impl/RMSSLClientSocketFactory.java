/*
 * initialize reads the password, loads the PKCS#12 store, builds the key managers, then builds a
 * trust store from the CA files and a PKIX trust manager that uses the CRLs, and finally publishes
 * one SSLSocketFactory. createSocket uses that factory and throws IOException until initialize has
 * run. Equality by class makes every instance count as the same factory.
 */
package jp.ac.ixteria.db.rmi.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.rmi.server.RMIClientSocketFactory;
import java.security.KeyStore;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.CertPathTrustManagerParameters;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * RMI client sockets over SSL: the client's key from a PKCS#12 file (its password in the first
 * line of a file), the server trusted when its certificate chains to one of the CA certificates
 * and none of the CRLs revokes it. initialize sets this up once for the process; the factory
 * itself carries nothing, so it can travel with a server's stub.
 */
public class RMSSLClientSocketFactory implements RMIClientSocketFactory, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Static, so it is not serialized with the factory; volatile, so a value set by initialize on
	 * one thread is seen by createSocket on another.
	 */
	private static volatile SSLSocketFactory sslSocketFactory;

	public static void initialize(File[] caCerts,File pkcs12,File passwordFile,File[] crls) throws Exception {
		char[] password;
		try ( BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(passwordFile),StandardCharsets.UTF_8)) ) {
			String s = r.readLine();
			// An empty password file gives an empty password; the same characters unlock both the
			// store and its key.
			password = (s == null ? "" : s).toCharArray();
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try ( InputStream in = new FileInputStream(pkcs12) ) {
			keys.load(in,password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys,password);

		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
		// load(null,null) makes an empty store, which is needed before entries can be set; each CA
		// is stored under its file path as alias.
		trust.load(null,null);
		for ( File f : caCerts ) {
			try ( InputStream in = new FileInputStream(f) ) {
				trust.setCertificateEntry(f.getPath(),cf.generateCertificate(in));
			}
		}
		List<X509CRL> l_crls = new ArrayList<>();
		for ( File f : crls ) {
			try ( InputStream in = new FileInputStream(f) ) {
				l_crls.add((X509CRL)cf.generateCRL(in));
			}
		}
		// The empty X509CertSelector puts no constraint on the target certificate; the CRLs reach
		// the validator through a Collection cert store, with revocation checking on.
		PKIXBuilderParameters pkix = new PKIXBuilderParameters(trust,new X509CertSelector());
		pkix.addCertStore(CertStore.getInstance("Collection",new CollectionCertStoreParameters(l_crls)));
		pkix.setRevocationEnabled(true);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		tmf.init(new CertPathTrustManagerParameters(pkix));

		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(),tmf.getTrustManagers(),null);
		sslSocketFactory = ctx.getSocketFactory();
	}

	public static boolean isInitialized() { return sslSocketFactory != null; }

	public Socket createSocket(String host,int port) throws IOException {
		// Read once into a local, so the null check and the use see the same value.
		SSLSocketFactory f = sslSocketFactory;
		if ( f == null ) throw new IOException("RMSSLClientSocketFactory is not initialized");
		return f.createSocket(host,port);
	}

	public boolean equals(Object o) { return o != null && o.getClass() == getClass(); }
	public int hashCode() { return getClass().hashCode(); }
}
