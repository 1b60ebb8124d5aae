package jp.ac.ixteria.db.logistics;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

import jp.ac.ixteria.db.common.PgRDB;
import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.UTLFException;
import jp.ac.ixteria.db.utlf.UTLFFactory;
import jp.ac.ixteria.db.utlf.UTLFResolver;
import jp.ac.ixteria.db.utlf.content.UDict;
import jp.ac.ixteria.db.utlf.content.UObject;
import jp.ac.ixteria.db.utlf.repository.UTLFRepositoryClient;

/**
 * External identifiers (DOI, PMID, CRID, ISSN, researchmap locations, Scopus ids), the UTLF
 * repository that holds records about them, and the cluster of external RDB servers.
 */
public class Logistics {

	/**
	 * An identifier in a namespace (e.g. "doi"), kept as written. Each kind gives its normal form,
	 * the rule of a valid id and its URL. Two ids are equal when kind and text are equal, so
	 * standardize both to compare spellings.
	 */
	public static abstract class Id<T> {
		private final String namespace;
		private final String localId;
		protected Id(String ns,String id) {
			namespace = ns;
			localId = id == null ? "" : id.trim();
		}
		public String getNamespace() { return namespace; }
		/** form 0: the id as written; any other form: its normal form. */
		public String getLocalId(int form) { return form == 0 ? localId : normalize(localId); }
		protected abstract String normalize(String id);
		protected abstract Pattern validForm();
		protected abstract Id<T> create(String id);
		public abstract String createURL();
		public Id<T> standardize() { return create(normalize(localId)); }
		public boolean isValid() { return validForm().matcher(normalize(localId)).matches(); }
		@Override
		public boolean equals(Object o) {
			return o != null && o.getClass() == getClass() && ((Id<?>)o).localId.equals(localId);
		}
		@Override
		public int hashCode() { return getClass().hashCode() ^ localId.hashCode(); }
		@Override
		public String toString() { return namespace+":"+localId; }
		// text without the first of the prefixes it starts with (any case)
		protected static String stripPrefix(String s,String... prefixes) {
			for ( String p : prefixes ) {
				if ( s.regionMatches(true,0,p,0,p.length()) ) return s.substring(p.length()).trim();
			}
			return s;
		}
	}

	public static boolean isValid(Id<?> id) { return id != null && id.isValid(); }

	//----------------------------------------------------------------------------------------------------------------

	private static UTLFResolver utlfResolver;
	public static void setUTLFResolver(UTLFResolver r) { utlfResolver = r; }
	// the resolver set here, else UTLFFactory's default
	public static UTLFResolver getUTLFResolver() { return utlfResolver != null ? utlfResolver : UTLFFactory.getDefaultResolver(); }

	/** The address of the UTLF repository: the system property utlf.repository, else this URL. */
	public static final String REPOSITORY_PROPERTY = "utlf.repository";
	public static final String REPOSITORY_DEFAULT = "http://repository.example/utlf/";
	/**
	 * A client of the repository. lenient: an id the repository lacks gives null and a message,
	 * not an exception; verbose: each fetch is logged.
	 */
	public static UTLFRepositoryClient createRepositoryClient(boolean lenient,boolean verbose) {
		String base = System.getProperty(REPOSITORY_PROPERTY,REPOSITORY_DEFAULT);
		try {
			return new UTLFRepositoryClient(new URL(base),lenient,verbose);
		} catch ( MalformedURLException ex ) {
			throw new IllegalArgumentException(REPOSITORY_PROPERTY+"="+base,ex);
		}
	}

	/**
	 * Finds the ids equivalent to an id: those its UTLF record names under the keys DOI, PMID,
	 * CRID, ISSN and EID (Scopus). standardized: the ids are given in their normal form.
	 */
	public static class EqIdRetriever {
		public EqIdRetriever(UTLFResolver r,boolean standardized) { }
	}

	//----------------------------------------------------------------------------------------------------------------

	/**
	 * The external RDB servers (PostgreSQL) as one database: at most maxConnections connections at
	 * a time, opened when first needed, closed when idle longer than idleMillis.
	 */
	public static class ExtRDBCluster {
		private final String jdbcURL;
		private final Properties props = new Properties();
		private final Semaphore slots;
		private final long idleMillis;
		// idle connections, each with the time it was given back
		private final ArrayDeque<Connection> idle = new ArrayDeque<Connection>();
		private final ArrayDeque<Long> idleSince = new ArrayDeque<Long>();
		ExtRDBCluster(String url,String user,int maxConnections,long idleMillis) {
			jdbcURL = url;
			if ( user != null ) props.setProperty("user",user);
			slots = new Semaphore(maxConnections);
			this.idleMillis = idleMillis;
		}
		private Connection take() throws SQLException {
			for ( ;; ) {
				Connection con;
				long since;
				synchronized ( this ) {
					if ( idle.isEmpty() ) break;
					con = idle.pop();
					since = idleSince.pop();
				}
				if ( System.currentTimeMillis()-since <= idleMillis && con.isValid(5) ) return con;
				con.close();
			}
			return DriverManager.getConnection(jdbcURL,props);
		}
		private synchronized void give(Connection con) {
			idle.push(con);
			idleSince.push(System.currentTimeMillis());
		}
		/** The first column of each row the query gives, as text. */
		public List<String> select1(PgRDB.Fields fields,PgRDB.From from,PgRDB.Where where) throws SQLException {
			List<Object> params = new ArrayList<Object>();
			String sql = PgRDB.select(fields,from,where,params);
			slots.acquireUninterruptibly();
			try {
				Connection con = take();
				List<String> l = new ArrayList<String>();
				try ( PreparedStatement st = con.prepareStatement(sql) ) {
					for ( int i = 0; i < params.size(); ++i ) st.setObject(i+1,params.get(i));
					try ( ResultSet rs = st.executeQuery() ) {
						while ( rs.next() ) l.add(rs.getString(1));
					}
				} catch ( SQLException ex ) {
					con.close();
					throw ex;
				}
				give(con);
				return l;
			} finally {
				slots.release();
			}
		}
	}
	/** Set by setupExtRDBCluster when the server list names servers; else null. */
	public static ExtRDBCluster extrdbCluster;
	/**
	 * Reads the server list UTLF at url: its dict ExtRDB gives Servers (host:port strings),
	 * Database and User. Without it, or with the list unreadable, there is no cluster.
	 */
	public static void setupExtRDBCluster(URL url,int maxConnections,long idleMillis) {
		try {
			UDict d = new UTLF(url).getContentDict().getObjectList(UDict.class,"ExtRDB").stream().findFirst().orElse(null);
			List<String> servers = new ArrayList<String>();
			if ( d != null ) for ( UObject o : d.getObjectList("Servers") ) servers.add(o.getText());
			if ( servers.isEmpty() ) {
				System.err.println("ExtRDB: no servers in "+url);
				return;
			}
			extrdbCluster = new ExtRDBCluster("jdbc:postgresql://"+String.join(",",servers)+"/"+d.getText("Database","")+"?loadBalanceHosts=true",
											  d.getText("User",null),maxConnections,idleMillis);
		} catch ( UTLFException | IOException ex ) {
			System.err.println("ExtRDB: "+url+": "+ex);
		}
	}
}
