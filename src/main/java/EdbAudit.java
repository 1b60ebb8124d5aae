/*
 * Command-line driver that connects to EDB, fixes the audit period and writes an HTML audit report
 * into a given directory. main parses the options and picks one of three ways to connect: a
 * PKCS#12 file, a user EID with a typed password, or the default connection. It then creates the
 * single EdbAudit instance, applies an optional UTLF config and year overrides, and calls execute.
 * execute sets up page output and the UTLF resolver chain, runs the article, patent and prize
 * auditors, and writes an index page linking to each auditor's main page. Settings live in static
 * fields that main fills before execute reads them.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.ac.ixteria.db.common.ChronoUtility;
import jp.ac.ixteria.db.common.TextUtility;
import jp.ac.ixteria.db.logistics.Logistics;
import jp.ac.ixteria.db.media.Media;
import jp.ac.ixteria.db.rmi.impl.RMSSLClientSocketFactory;
import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.UTLFFactory;
import jp.ac.ixteria.db.utlf.UTLFResolver;
import jp.ac.ixteria.db.utlf.content.UDict;
import jp.ac.ixteria.db.utlf.content.UPath;
import jp.ac.ixteria.db.utlf.content.UString;
import jp.ac.ixteria.db.utlf.repository.UTLFRepositoryClient;
import jp.ac.ixteria.db.utlf.repository.UTLFRepositoryResolver;
import jp.ac.ixteria.edb.EDB;
import jp.ac.ixteria.edb.EdbDate;
import jp.ac.ixteria.edb.EdbDoc;
import jp.ac.ixteria.edb.EdbEID;
import jp.ac.ixteria.edb.EdbEIDHolder;
import jp.ac.ixteria.edb.EdbFile;
import jp.ac.ixteria.edb.doc.HTML;
import jp.ac.ixteria.edb.works.ArticleMetricResolver;
import jp.ac.ixteria.edb.works.WorksManager;
import jp.ac.ixteria.edb.works.WorksPage;

/**
 * WorksManager subclass whose single instance, auditMgr, is handed to Works.initialize and to each
 * auditor's constructor in execute.
 */
public class EdbAudit extends WorksManager {
    private static final double EdbAudit_VERSION = 1.000;
    private static EDB	   edb;
    private static String[] usage = {
	"Usage: EdbAudit -version",
	"Usage: EdbAudit [-top EID] [-conf config] [-user eid] directory"
    };

    /**
     * Prints every usage line to standard error and exits with the given status; main uses status
     * 1 for every connection, config and directory failure.
     */
    private static void usage_and_exit(int state) {
	for(int i=0;i<usage.length;i++) System.err.println(usage[i]);
	System.exit(state);
    }

    /**
     * Each edb_connect overload replaces the static edb with a fresh EDB and reports failure on
     * standard error; this one logs in from a PKCS#12 file with its decryption password.
     */
    private static boolean edb_connect(String pkcs12file,char[] pas) {
	edb = new EDB();
	if(! edb.connect(pkcs12file,pas)){
	    System.err.println("Cannot connect to EDB");
	    return false;
	}
	return true;
    }
    /**
     * Uses EDB's no-argument connect, the fallback when neither -pkcs12 nor a valid -user is
     * given.
     */
    private static boolean edb_connect() {
	edb = new EDB();
	if(! edb.connect()){
	    System.err.println("Cannot connect to EDB");
	    return false;
	}
	return true;
    }
    /**
     * Connects as the given user EID with its password; main then also checks that the operator is
     * that user.
     */
    private static boolean edb_connect(EdbEID uid,char[] pas) {
	edb = new EDB();
	if(! edb.connect(uid,pas)){
	    System.err.println("Cannot connect to EDB");
	    return false;
	}
	return true;
    }

    private static File storeDir = null;
    static URL config = null;
    static StringBuilder css_content = new StringBuilder();
    static StringBuilder javascript_content = new StringBuilder();
    /**
     * EIDs to leave out of the audit; isOmitted answers by plain set membership on the holder's
     * EID.
     */
    static HashSet<EdbEID> s_omit = new HashSet<>();
    boolean isOmitted(int eid) { return isOmitted(new EdbEID(eid)); }
    @Override
    public boolean isOmitted(EdbEIDHolder eh){ return s_omit.contains(eh.eid()); }
    static List<EdbEID> layer1_listing_order = new ArrayList<>();
    /**
     * Target.StartYear and Target.Years override the year fields, keeping their current values
     * when absent, and every JavaScript string is appended in order to javascript_content, which
     * execute later hands to WorksPage. Any exception is printed and yields false, which main
     * turns into exit status 1.
     */
    private boolean load_utlf_config(URL url) {
	System.err.println("Config file: " + url);
	try{
	    UDict dict = new UTLF(url).getContentDict();
	    TARGET_YEAR_S = (int)dict.getInteger(new UPath("Target","StartYear"),TARGET_YEAR_S);
	    TARGET_YEARs = (int)dict.getInteger(new UPath("Target","Years"),TARGET_YEARs);
	    for(UString us : dict.getObjectList(UString.class,"JavaScript"))
		javascript_content.append(us.getText());
	}catch(Exception ex){
	    System.err.println(ex);
	    return false;
	}
	return true;
    }

    private static EdbEID userEID = EdbEID.NULL;
    static String gridName;
    static boolean outcomesForFinance = false;
    private static Set<File> pkiCACerts = new HashSet<>();
    private static Set<File> pkiCRLURLs = new HashSet<>();
    private static String pkcs12file = null;
    private static String pkcs12pass = null;
    private static boolean rmiSSL = false;
    static EdbEID topEID;
    static ArticleMetricResolver.ArticleMetricResolver_Scopus articleMetricResolver_scopus;
    static EdbAudit auditMgr;
    public static void main(String[] args) throws Exception {
	// Re-wraps both streams as auto-flushing UTF-8 so the Japanese report text and the prompts
	// print intact.
	System.setOut(new PrintStream(System.out, true, "UTF-8"));
	System.setErr(new PrintStream(System.err, true, "UTF-8"));

	if(args.length >= 1 && args[0].equals("-version")) {
	    System.out.println(Double.toString(EdbAudit_VERSION));
	    System.exit(0);
	}
	// The reference date defaults to year delta +1, month 3, day 31; the -reference-* options
	// override these, and they are copied onto auditMgr once it exists.
	int Reference_YearDelta = 1;
	int Reference_Month = 3;
	int Reference_Day = 31;
	int yearFrom = 0;
	int yearTo = 0;
	boolean fiscal = false;
	topEID = EDB.EID_MyOrganizationTop;
	// An option takes the next argument only when one exists, so a trailing -top with no value
	// falls through to the last branch and becomes the store directory; any unrecognised word
	// likewise sets storeDir, and the last one wins.
	for(int i=0;i<args.length;i++){
	    if(args[i].equals("-top")&&i+1<args.length)
		topEID = new EdbEID(TextUtility.textToInteger(args[++i]));
	    else if(args[i].equals("-conf")&&i+1<args.length)
		config = new URL(args[++i]);
	    else if(args[i].equals("-user")&&i+1<args.length)
		userEID = new EdbEID(TextUtility.textToInteger(args[++i]));
	    else if(args[i].equals("-grid")&&i+1<args.length)
		gridName=args[++i];
	    else if("-pki-ca-crt".equals(args[i])&&i+1<args.length)
		pkiCACerts.add(new File(args[++i]));
	    else if("-pki-crl-url".equals(args[i])&&i+1<args.length)
		pkiCRLURLs.add(new File(args[++i]));
	    else if(args[i].equals("-pkcs12")&&i+1<args.length)
		pkcs12file=args[++i];
	    else if(args[i].equals("-pass")&&i+1<args.length)
		pkcs12pass=args[++i];
	    else if(args[i].equals("-rmi-ssl"))
		rmiSSL = true;
	    else if(args[i].equals("-reference-year-delta")&&i+1<args.length)
		Reference_YearDelta=TextUtility.textToInteger(args[++i]);
	    else if(args[i].equals("-reference-month")&&i+1<args.length)
		Reference_Month=TextUtility.textToInteger(args[++i]);
	    else if(args[i].equals("-reference-day")&&i+1<args.length)
		Reference_Day=TextUtility.textToInteger(args[++i]);
	    else if(args[i].equals("-rtf"));
	    else if(args[i].equals("-outcomes-for-finance"))
		outcomesForFinance = true;
	    else if(args[i].equals("-year-from")&&i+1<args.length)
		yearFrom = TextUtility.textToInteger(args[++i]);
	    else if(args[i].equals("-year-to")&&i+1<args.length)
		yearTo = TextUtility.textToInteger(args[++i]);
	    else if("-use-fiscal-year".equals(args[i]))
		fiscal = true;
	    else if("-use-civil-year".equals(args[i]))
		fiscal = false;
	    else
		storeDir = new File(args[i]);
	}
	System.err.println("ReferenceDate: +" + Reference_YearDelta + "/" + Reference_Month + "/" + Reference_Day);
	// The SSL client socket factory is set up only when CA certificates, a PKCS#12 file, a -pass
	// value and CRL entries are all given; -pass names a file, passed here as a File and read
	// below for its first line.
	if(pkiCACerts.size() > 0 &&
	   TextUtility.textIsValid(pkcs12file) &&
	   TextUtility.textIsValid(pkcs12pass) &&
	   pkiCRLURLs.size() > 0)
	    RMSSLClientSocketFactory.initialize(pkiCACerts.toArray(new File[0]),
	    					new File(pkcs12file),
	    					new File(pkcs12pass),
	    					pkiCRLURLs.toArray(new File[0]));
	if(TextUtility.textIsValid(gridName)) Media.setupDefaultGrid(gridName);
	// The PKCS#12 password comes from the first line of the -pass file, or else from a line typed
	// on standard input; a null line (end of input) or a failed connect exits with status 1.
	if(pkcs12file != null) {
	    String s = null;
	    if(TextUtility.textIsValid(pkcs12pass)){
		BufferedReader sin = new BufferedReader(new InputStreamReader(EdbFile.openForRead(new File(pkcs12pass))));
		s = sin.readLine();
		sin.close();
	    }
	    if(s == null){
		BufferedReader sin = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		System.err.print("pkcs12 decryption password: ");
		s = sin.readLine();
	    }
	    if(s == null || ! edb_connect(pkcs12file,s.toCharArray())){ usage_and_exit(1); }
	} else if(userEID.isValid()) {
	    BufferedReader sin = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
	    System.err.print(userEID + "'s password: ");
	    String s = sin.readLine();
	    if(s == null || ! edb_connect(userEID,s.toCharArray())){ usage_and_exit(1); }
	    // Logging in is not enough: the session's operator must be the requested user, otherwise
	    // the program exits.
	    if(! edb.operator().equals(userEID)){ usage_and_exit(1); }
	} else {
	    if(! edb_connect()){ usage_and_exit(1); }
	}
	auditMgr = new EdbAudit(edb);
	auditMgr.Reference_YearDelta = Reference_YearDelta;
	auditMgr.Reference_Month = Reference_Month;
	auditMgr.Reference_Day = Reference_Day;
	// Order matters here: the config file may set the start year and year count, and -year-from
	// and -year-to then override them. Example: -year-from 2010 -year-to 2015 gives TARGET_YEAR_S
	// 2010 and TARGET_YEARs 6; with -year-from alone, the count keeps its config or default value.
	if(config != null && ! auditMgr.load_utlf_config(config)) usage_and_exit(1);
	if(yearFrom != 0) {
	    TARGET_YEAR_S = yearFrom;
	    if(yearTo != 0)
		TARGET_YEARs = yearTo - yearFrom + 1;
	}
	System.err.println("Using " + (fiscal?"FISCAL":"CIVIL") + " Year");
	// The term is wider than the target years by Auditor.SimilarityAdjacentYears before the start
	// and by twice that after the end; with the defaults 2004 and 9, the target years run from
	// 2004 to 2012.
	auditMgr.setTerm(TARGET_YEAR_S - Auditor.SimilarityAdjacentYears,
			 TARGET_YEAR_S + TARGET_YEARs - 1 + Auditor.SimilarityAdjacentYears * 2,
			 fiscal);
	// The directory is checked only after connecting and loading the config, so a missing
	// directory argument still costs a login.
	if (storeDir == null) 		usage_and_exit(1);
	if (! storeDir.exists()){
	    System.err.println("Directory (" + storeDir + ") is not exist.");
	    usage_and_exit(1);
	}
	auditMgr.setTopDir(storeDir);
	edb.setWorkers(64);
	edb.setTaskQueueSize(1024);
	// execute runs synchronously, so egClose and System.exit follow only after all output is done.
	auditMgr.execute(topEID);
	edb.egClose();
	System.exit(0);
    }

    EdbAudit(EDB edb) {
	super(edb);
    }
    /**
     * The default target is nine years from 2004; main and load_utlf_config may overwrite both
     * before execute reads them.
     */
    static private int  TARGET_YEAR_S = 2004;
    static int  TARGET_YEARs = 9;
    static boolean	debug = false;
    static UTLFResolver	     utlfResolver;
    static Logistics.EqIdRetriever eqIdRetriever;

    /**
     * Setup order matters: WorksPage is pointed at storeDir and switched to delayed writing before
     * any page is created, and the one UTLF resolver is installed in Logistics, UTLFFactory and
     * edb before the auditors run.
     */
    void execute(EdbEID topEID) {
	WorksPage.initialize(storeDir.toString());
	WorksPage.setGlobalUSSOutputMask(0);
	WorksPage.setDelayWrite(true); // 出力に遅延を許可
	WorksPage.setStyleSheet(new File("css/common.css"));
	WorksPage.makeJavaScript(javascript_content);

	UTLFRepositoryClient repository = Logistics.createRepositoryClient(true,false);
	utlfResolver = new UTLFRepositoryResolver(repository,1);
	Logistics.setUTLFResolver(utlfResolver);

	eqIdRetriever = new Logistics.EqIdRetriever(utlfResolver,true);
	utlfResolver.setCacheCapacity( 0x40000 );
	UTLFFactory.setDefaultResolver(utlfResolver);
	edb.setUTLFResolver(utlfResolver);
	// A malformed cluster URL is only printed, and execution carries on without the external
	// database cluster setup.
	try {
	    Logistics.setupExtRDBCluster(new URL("http://config.example/config/servers.utlf"),
					 32,600000L);
	}catch(MalformedURLException ex){ System.err.println(ex); }
	articleMetricResolver_scopus = new ArticleMetricResolver.ArticleMetricResolver_Scopus(edb);
	
	edb.setTextOperationVerbose(false);
	System.err.println("Target: " + TARGET_YEAR_S + " - " + (TARGET_YEAR_S + TARGET_YEARs - 1));
	// egBegin opens the section that egEnd closes at the end of execute; all auditing happens
	// between them.
	edb.egBegin();
	// The present date is set to May 1 of the year after the last target year; for example, 2004 +
	// 9 gives May 1, 2013.
	edb.setPresent(new EdbDate(TARGET_YEAR_S+TARGET_YEARs,5,1).intValue());
	Works.initialize(this);

        // Each auditor builds its own pages in makePage; its mainPage and caption are then used
        // for the index links below.
        Auditor_article	   	allWorks_article = new Auditor_article(this);
        allWorks_article.makePage();
        Auditor_patent	   	allWorks_patent = new Auditor_patent(this);
	allWorks_patent.makePage();
        Auditor_prize	   	allWorks_prize = new Auditor_prize(this);
	allWorks_prize.makePage();

	WorksPage page = new WorksPage(edb,"index");
	page.omitHeader(true);
	page.omitFooter(true);
	String title = "登録情報検査";
	if(! page.open(title,WorksPage.F_HTML)) usage_and_exit(1);

        EdbDoc.Container	container = new EdbDoc.Container(EdbDoc.CT.Division,
								 HTML.Attr.v_id("container"));
	container.add(createHTMLHeader(page,title));
	page.clearEOI();
	// The period block passes getPeriod() as both arguments of createPeriodContent.
	container.add(new EdbDoc.Container(EdbDoc.CT.Division,
					   HTML.Attr.Class_contents).add(
					       new EdbDoc.Text("対象期間: "),
					       createPeriodContent(getPeriod(),getPeriod())
					       )
		      );

	container.add(EdbDoc.createHeading(2,"検査結果"));
	EdbDoc.Container table = EdbDoc.createTable(HTML.Attr.Width_p100,
						    EdbDoc.TextSize.p80);
	EdbDoc.Container list = EdbDoc.createListing(EdbDoc.ListingType.Unordered);
        // One list item per auditor, each linking to that auditor's main page in a new window; the
        // list sits inside a full-width table with 80% text.
        for(Auditor aw : new Auditor[]{
               allWorks_article,allWorks_patent,allWorks_prize}){
	    list.add(EdbDoc.createListItem().add(
			 new EdbDoc.Text("【"),
			 page.createLinkTo(aw.mainPage, null, "_blank", aw.caption),
			 new EdbDoc.Text("】情報の検査結果")));
	}
	container.add(table.add(list).enclosedBy(EdbDoc.CT.Division,HTML.Attr.Class_contents));

	// Because writes are delayed, waitWriters and waitForWorkers must finish before the footer
	// timestamp is taken and the index is printed and closed.
	WorksPage.waitWriters();
	edb.waitForWorkers();
	container.add(createHTMLFooter(page));
	page.print(container);
	page.close();
	edb.egEnd();
    }

    /**
     * The header is a division with id header holding the title as a level-1 heading.
     */
    @Override
    public EdbDoc.Content createHTMLHeader(WorksPage page,String title) {
	return new EdbDoc.Container(EdbDoc.CT.Division,
				    HTML.Attr.v_id("header")).add(
						EdbDoc.createHeading(1,title));
    }
    /**
     * The footer stamps the report with edb.getNow() formatted as date-time text, in italics.
     */
    @Override
    public EdbDoc.Content createHTMLFooter(WorksPage page) {
	return new EdbDoc.Container(EdbDoc.CT.Division,
				    HTML.Attr.v_id("footer")).add(
					new EdbDoc.Text("--- Created by "),
					new EdbDoc.Text("サンプル大学 調査室").add(EdbDoc.TextShape.Italic,EdbDoc.TextWeight.Bold),
					new EdbDoc.Text(" at "),
					new EdbDoc.Text(ChronoUtility.toDateTimeText(edb.getNow())).add(EdbDoc.TextShape.Italic),
					new EdbDoc.Text(" ---")
				    );
    }

}
