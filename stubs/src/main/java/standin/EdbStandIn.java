// Stand-in for the EDB server, the host that EDB sessions reach over RMI (see below).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.rmi.ssl.SslRMIServerSocketFactory;

import jp.ac.ixteria.db.common.MLText;
import jp.ac.ixteria.db.rmi.impl.RMSSLClientSocketFactory;
import jp.ac.ixteria.edb.EdbColumn;
import jp.ac.ixteria.edb.EdbDate;
import jp.ac.ixteria.edb.EdbDatum;
import jp.ac.ixteria.edb.EdbEID;
import jp.ac.ixteria.edb.EdbServer;
import jp.ac.ixteria.edb.EdbTable;
import jp.ac.ixteria.edb.EdbTableCondition;
import jp.ac.ixteria.edb.EdbTuple;

/**
 * Stands in for the EDB server, the host that EDB sessions reach over RMI. It loads tables and
 * tuples from a data file and answers sign-in (it accepts everyone), a tuple by EID, a table by
 * XN and the EIDs of a table's tuples that meet a query.
 *
 *   java -cp "target/classes:target/lib/*" standin.EdbStandIn DATAFILE PORT [-ssl PKCS12 PASSFILE CACERT]
 *
 * With -ssl it talks RMI over SSL with its key from PKCS12 (password: first line of PASSFILE) and
 * wants clients whose certificate chains to CACERT.
 *
 * The data file is UTF-8, one record per line, fields separated by tabs ('#' starts a comment):
 *   operator  EID                       the operator of sessions signed in without a user
 *   table     EID  XN  NAME             NAME is "Japanese|English"
 *   column    TABLE-XN  XN  NAME  [obsolete]
 *   tuple     EID  TABLE-XN  OWNER-EID  starts a tuple; its data follow:
 *   @.XN      [=EID] [@YYYY[-MM[-DD]]] [TEXT]
 * TEXT is "Japanese|English"; a text without '|' is the same in both languages.
 */
public class EdbStandIn implements EdbServer {
	private final Map<EdbEID,EdbTuple> tuples = new TreeMap<>();
	private final Map<String,EdbTable> tables = new LinkedHashMap<>();
	private EdbEID operator = EdbEID.NULL;
	private Registry registry;

	private static final Pattern DATUM = Pattern.compile("^(?:=(\\d+)\\s*)?(?:@(\\d+(?:-\\d+){0,2})\\s*)?(.*)$");

	public EdbStandIn(File data) throws IOException {
		Map<String,List<EdbColumn>> columns = new LinkedHashMap<>();
		Map<String,String[]> tableDefs = new LinkedHashMap<>();
		EdbTuple tuple = null;
		int n = 0;
		for ( String line : Files.readAllLines(data.toPath(),StandardCharsets.UTF_8) ) {
			++n;
			if ( line.isBlank() || line.startsWith("#") ) continue;
			String[] f = line.split("\t");
			try {
				if ( f[0].startsWith("@.") ) {
					Matcher m = DATUM.matcher(f.length > 1 ? f[1] : "");
					m.matches();
					tuple.add(new EdbDatum(f[0],
										   m.group(1) == null ? EdbEID.NULL : new EdbEID(Integer.parseInt(m.group(1))),
										   m.group(2) == null ? null : new EdbDate(m.group(2)),
										   text(m.group(3))));
				} else if ( f[0].equals("tuple") ) {
					tuple = new EdbTuple(f[2],eid(f[1]),eid(f[3]));
					tuples.put(tuple.eid(),tuple);
				} else if ( f[0].equals("table") ) {
					tableDefs.put(f[2],f);
					columns.put(f[2],new ArrayList<>());
				} else if ( f[0].equals("column") ) {
					columns.get(f[1]).add(new EdbColumn(f[2],text(f[3]),f.length > 4 && f[4].equals("obsolete")));
				} else if ( f[0].equals("operator") ) {
					operator = eid(f[1]);
				} else {
					throw new IOException("unknown record");
				}
			} catch ( RuntimeException | IOException ex ) {
				throw new IOException(data + ":" + n + ": " + ex.getMessage() + ": " + line);
			}
		}
		for ( String[] f : tableDefs.values() ) tables.put(f[2],new EdbTable(eid(f[1]),f[2],text(f[3]),columns.get(f[2])));
	}

	private static EdbEID eid(String s) { return new EdbEID(Integer.parseInt(s.trim())); }

	private static MLText text(String s) {
		int i = s.indexOf('|');
		return i < 0 ? new MLText(s,s) : new MLText(s.substring(0,i),s.substring(i+1));
	}

	public EdbEID signIn(EdbEID user,char[] password) {
		return user != null && user.isValid() ? user : operator;
	}

	public EdbTuple getTuple(EdbEID eid) { return tuples.get(eid); }

	public EdbTable getTable(String xn) { return tables.get(xn); }

	public List<EdbEID> search(EdbTableCondition condition) {
		List<EdbEID> l = new ArrayList<>();
		for ( EdbTuple t : tuples.values() ) {
			if ( condition.matches(t) ) l.add(t.eid());
		}
		return l;
	}

	/**
	 * Serves on the port (plain sockets when the factories are null) until stop.
	 */
	public void start(int port,RMIClientSocketFactory csf,RMIServerSocketFactory ssf) throws IOException {
		if ( System.getProperty("java.rmi.server.hostname") == null ) System.setProperty("java.rmi.server.hostname","localhost");
		registry = csf == null ? LocateRegistry.createRegistry(port) : LocateRegistry.createRegistry(port,csf,ssf);
		registry.rebind(NAME,UnicastRemoteObject.exportObject(this,port,csf,ssf));
	}

	public void stop() throws IOException {
		UnicastRemoteObject.unexportObject(this,true);
		UnicastRemoteObject.unexportObject(registry,true);
	}

	public static void main(String[] args) throws Exception {
		if ( args.length != 2 && !(args.length == 6 && args[2].equals("-ssl")) ) {
			System.err.println("Usage: standin.EdbStandIn DATAFILE PORT [-ssl PKCS12 PASSFILE CACERT]");
			System.exit(1);
		}
		EdbStandIn server = new EdbStandIn(new File(args[0]));
		int port = Integer.parseInt(args[1]);
		if ( args.length == 6 ) {
			char[] password;
			try ( BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(args[4]),StandardCharsets.UTF_8)) ) {
				password = r.readLine().toCharArray();
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try ( InputStream in = new FileInputStream(args[3]) ) { keys.load(in,password); }
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys,password);
			KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
			trust.load(null,null);
			try ( InputStream in = new FileInputStream(args[5]) ) {
				trust.setCertificateEntry("ca",CertificateFactory.getInstance("X.509").generateCertificate(in));
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trust);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(),tmf.getTrustManagers(),null);
			server.start(port,new RMSSLClientSocketFactory(),new SslRMIServerSocketFactory(ctx,null,null,true));
		} else {
			server.start(port,null,null);
		}
		System.err.println("EDB stand-in: " + server.tuples.size() + " tuples from " + args[0] + " on port " + port + (args.length == 6 ? " (SSL)" : ""));
	}
}
