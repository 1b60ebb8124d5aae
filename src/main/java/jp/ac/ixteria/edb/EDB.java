package jp.ac.ixteria.edb;

import java.io.FileInputStream;
import java.io.InputStream;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.Normalizer;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import jp.ac.ixteria.db.logistics.Logistics;
import jp.ac.ixteria.db.rmi.impl.RMSSLClientSocketFactory;
import jp.ac.ixteria.db.utlf.UTLFResolver;
import jp.ac.ixteria.edb.tuple.EdbArticle;
import jp.ac.ixteria.edb.tuple.EdbMagazine;
import jp.ac.ixteria.edb.tuple.EdbOrganization;
import jp.ac.ixteria.edb.tuple.EdbPatent;
import jp.ac.ixteria.edb.tuple.EdbPerson;
import jp.ac.ixteria.edb.tuple.EdbPrize;

// A session with the EDB server: signs in, reads tuples and tables, runs table queries.
// The server is found at the address of the system property edb.server (host:port, default
// localhost:1099) over RMI, through SSL when RMSSLClientSocketFactory was initialized.
public class EDB {
	public static final String	SERVER_PROPERTY	= "edb.server";
	public static final EdbEID	EID_MyOrganizationTop	= new EdbEID(100001);

	private EdbServer	server;
	private EdbEID		operator	= EdbEID.NULL;
	private EdbDate		present;
	private boolean		verbose;
	// tuples read between egBegin and egEnd are kept here
	private Map<EdbEID,EdbTuple>	cache;
	private final Map<String,EdbTable>	tables = new ConcurrentHashMap<>();

	public EDB() {
	}

	//----------------------------------------------------------------------------------------------------------------
	// connection

	// host:port of the server
	static String serverAddress()
	{
		return System.getProperty(SERVER_PROPERTY,"localhost:1099");
	}

	// Signs in as no particular user; the server names the operator.
	public boolean connect()
	{
		return signIn(EdbEID.NULL,null);
	}

	public boolean connect(EdbEID user,char[] password)
	{
		return signIn(user,password);
	}

	// Signs in with the key store's certificate: its subject's CN, when a number, is the user's
	// EID. A key store that cannot be read (e.g. a wrong password) fails.
	public boolean connect(String pkcs12File,char[] password)
	{
		EdbEID user = EdbEID.NULL;
		try(InputStream in = new FileInputStream(pkcs12File)){
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in,password);
			for(String alias : Collections.list(ks.aliases())){
				Certificate c = ks.getCertificate(alias);
				if(!(c instanceof X509Certificate)) continue;
				for(Rdn rdn : new LdapName(((X509Certificate)c).getSubjectX500Principal().getName()).getRdns()){
					if(rdn.getType().equalsIgnoreCase("CN") && String.valueOf(rdn.getValue()).matches("\\d+"))
						user = new EdbEID(Integer.parseInt(String.valueOf(rdn.getValue())));
				}
				if(user.isValid()) break;
			}
		}
		catch(Exception e){
			System.err.println(e);
			return false;
		}
		return signIn(user,null);
	}

	private boolean signIn(EdbEID user,char[] password)
	{
		String addr = serverAddress();
		int i = addr.lastIndexOf(':');
		try {
			String host = i < 0 ? addr : addr.substring(0,i);
			int port = i < 0 ? Registry.REGISTRY_PORT : Integer.parseInt(addr.substring(i+1));
			Registry reg = LocateRegistry.getRegistry(host,port,
						RMSSLClientSocketFactory.isInitialized() ? new RMSSLClientSocketFactory() : null);
			EdbServer s = (EdbServer)reg.lookup(EdbServer.NAME);
			EdbEID op = s.signIn(user,password);
			if(op == null || !op.isValid()) return false;
			server		= s;
			operator	= op;
			return true;
		}
		catch(Exception e){
			System.err.println("EDB: " + addr + ": " + e);
			return false;
		}
	}

	// The signed-in operator; EdbEID.NULL before connecting.
	public EdbEID operator()
	{
		return operator;
	}

	// Leaves the server: the session works on its own (text operations only).
	public void standalone()
	{
		server		= null;
		operator	= EdbEID.NULL;
		cache		= null;
		tables.clear();
	}

	// Waits for the workers, stops them and leaves the server.
	public void egClose()
	{
		waitForWorkers();
		synchronized(workerLock){
			if(pool != null) pool.shutdown();
			pool = null;
		}
		standalone();
	}

	// Between egBegin and egEnd, a tuple is read from the server once.
	public void egBegin()
	{
		cache = new ConcurrentHashMap<>();
	}

	public void egEnd()
	{
		cache = null;
	}

	//----------------------------------------------------------------------------------------------------------------
	// tuples and tables

	// The tuple as its table's class (EdbArticle, EdbPerson, ...); null when there is no such
	// entity or no server.
	public EdbTuple getTuple(EdbEIDHolder eh)
	{
		if(eh == null) return null;
		EdbEID eid = eh.eid();
		EdbServer s = server;
		if(eid == null || !eid.isValid() || s == null) return null;
		Map<EdbEID,EdbTuple> c = cache;
		EdbTuple t = c == null ? null : c.get(eid);
		if(t != null) return t;
		try {
			t = s.getTuple(eid);
		}
		catch(Exception e){
			System.err.println("EDB: getTuple(" + eid + "): " + e);
			return null;
		}
		if(t == null) return null;
		t = specialize(t);
		t.attach(this);
		if(c != null){
			EdbTuple t0 = c.putIfAbsent(eid,t);
			if(t0 != null) t = t0;
		}
		return t;
	}

	private static EdbTuple specialize(EdbTuple t)
	{
		switch(t.getTableXN()){
		case "article":			return new EdbArticle(t);
		case "patent":			return new EdbPatent(t);
		case "prize":			return new EdbPrize(t);
		case "person":			return new EdbPerson(t);
		case "organization":	return new EdbOrganization(t);
		case "magazine":		return new EdbMagazine(t);
		default:				return t;
		}
	}

	// The tuple when it is of that class, else null.
	public <T extends EdbTuple> T getTuple(Class<T> c,EdbEIDHolder eh)
	{
		EdbTuple t = getTuple(eh);
		return c.isInstance(t) ? c.cast(t) : null;
	}

	public EdbArticle getArticle(EdbEIDHolder eh)
	{
		return getTuple(EdbArticle.class,eh);
	}

	public EdbPerson getPerson(EdbEIDHolder eh)
	{
		return getTuple(EdbPerson.class,eh);
	}

	// A title (e.g. from EdbPerson.getTitle) is a teacher's when its tuple says "true" in @.teacher.
	public boolean titleIsTeacher(EdbEID title)
	{
		EdbTuple t = getTuple(title);
		if(t == null) return false;
		for(EdbDatum d : t.iterable("@.teacher")){
			if("true".equalsIgnoreCase(d.getMLName().get().trim())) return true;
		}
		return false;
	}

	// The table of that XN (e.g. "article"); null when the server has none or is not reached.
	public EdbTable getTable(String xn)
	{
		EdbTable t = tables.get(xn);
		EdbServer s = server;
		if(t != null || s == null) return t;
		try {
			t = s.getTable(xn);
		}
		catch(Exception e){
			System.err.println("EDB: getTable(" + xn + "): " + e);
			return null;
		}
		if(t == null) return null;
		t.edb = this;
		tables.put(xn,t);
		return t;
	}

	// The EIDs of the tuples meeting the query, in EID order; empty when the server fails.
	public List<EdbEID> search(EdbTableCondition condition)
	{
		EdbServer s = server;
		if(s == null) return new ArrayList<>();
		try {
			return new ArrayList<>(s.search(condition));
		}
		catch(Exception e){
			System.err.println("EDB: search(" + condition + "): " + e);
			return new ArrayList<>();
		}
	}

	// A link that opens the tuple in the EDB client.
	public static String createEdbClientURL(EdbTuple t)
	{
		return "edb://" + serverAddress() + "/" + t.eid();
	}

	// A link that shows the tuple in a web browser, on the server's host.
	public static String createWebBrowserURL(EdbTuple t)
	{
		String addr = serverAddress();
		int i = addr.lastIndexOf(':');
		return "http://" + (i < 0 ? addr : addr.substring(0,i)) + "/edb/" + t.getTableXN() + "/" + t.eid();
	}

	//----------------------------------------------------------------------------------------------------------------
	// external records (UTLF documents by id)

	private UTLFResolver	utlfResolver;

	public void setUTLFResolver(UTLFResolver r)
	{
		utlfResolver = r;
	}

	// The resolver set here, else the one of Logistics (or UTLFFactory's default).
	public UTLFResolver getUTLFResolver()
	{
		return utlfResolver != null ? utlfResolver : Logistics.getUTLFResolver();
	}

	//----------------------------------------------------------------------------------------------------------------
	// present

	// The date (as EdbDate.intValue) the session takes as today.
	public void setPresent(int date)
	{
		present = EdbDate.fromInt(date);
	}

	// Now: the clock (the present date above stays for the titles of persons).
	public LocalDateTime getNow()
	{
		return LocalDateTime.now();
	}

	//----------------------------------------------------------------------------------------------------------------
	// workers

	private final Object		workerLock	= new Object();
	private int					workers		= 1;
	private int					queueSize	= 0;
	private int					pending		= 0;
	private ThreadPoolExecutor	pool;

	// The number of worker threads (takes effect for tasks started afterwards).
	public void setWorkers(int n)
	{
		synchronized(workerLock){
			workers = Math.max(1,n);
			if(pool != null) pool.shutdown();
			pool = null;
		}
	}

	// Tasks waiting beyond this run in the thread that starts them; 0: no limit.
	public void setTaskQueueSize(int n)
	{
		synchronized(workerLock){
			queueSize = Math.max(0,n);
			if(pool != null) pool.shutdown();
			pool = null;
		}
	}

	public <T> void startWorker(Consumer<T> task,T arg)
	{
		ThreadPoolExecutor p;
		synchronized(workerLock){
			if(pool == null){
				BlockingQueue<Runnable> q = queueSize > 0 ? new ArrayBlockingQueue<>(queueSize) : new LinkedBlockingQueue<>();
				pool = new ThreadPoolExecutor(workers,workers,60,TimeUnit.SECONDS,q,r -> {
						Thread th = new Thread(r,"EDB-worker");
						th.setDaemon(true);
						return th;
					},new ThreadPoolExecutor.CallerRunsPolicy());
			}
			p = pool;
			pending++;
		}
		p.execute(() -> {
				try {
					task.accept(arg);
				}
				catch(RuntimeException e){
					e.printStackTrace(System.err);
				}
				finally {
					synchronized(workerLock){
						pending--;
						workerLock.notifyAll();
					}
				}
			});
	}

	// Returns when every started task has ended.
	public void waitForWorkers()
	{
		synchronized(workerLock){
			while(pending > 0){
				try {
					workerLock.wait();
				}
				catch(InterruptedException e){
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	//----------------------------------------------------------------------------------------------------------------
	// text

	public void setTextOperationVerbose(boolean v)
	{
		verbose = v;
	}

	private static final Pattern HALFWIDTH_KANA = Pattern.compile("[\\uFF61-\\uFF9F]+");

	// EDB's normal form of a text: half-width katakana become full-width, "。" and "、" become
	// "．" and "，", full-width letters, digits, signs and spaces become ASCII (but "，" and "．"
	// stay), line breaks become spaces, and runs of spaces shrink to one, trimmed.
	public String textConversion(String s)
	{
		if(s == null) return null;
		Matcher m = HALFWIDTH_KANA.matcher(s);
		StringBuffer kana = new StringBuffer();
		while(m.find()) m.appendReplacement(kana,Matcher.quoteReplacement(Normalizer.normalize(m.group(),Normalizer.Form.NFKC)));
		m.appendTail(kana);
		StringBuilder sb = new StringBuilder();
		for(int cp : kana.toString().codePoints().toArray()){
			if(cp == '\r' || cp == '\n' || cp == '\t' || cp == 0x3000) cp = ' ';
			else if(cp == '。') cp = '．';
			else if(cp == '、') cp = '，';
			else if(0xFF01 <= cp && cp <= 0xFF5E && cp != '，' && cp != '．') cp -= 0xFEE0;
			if(cp == ' ' && (sb.length() == 0 || sb.charAt(sb.length()-1) == ' ')) continue;
			sb.appendCodePoint(cp);
		}
		if(sb.length() > 0 && sb.charAt(sb.length()-1) == ' ') sb.setLength(sb.length()-1);
		String r = sb.toString();
		if(verbose && !r.equals(s)) System.err.println("EDB.textConversion: [" + s + "] -> [" + r + "]");
		return r;
	}
}
