/*
 * Builds yearly per-kind tallies and HTML reports of articles, patents and prizes held in the EDB.
 * When EdbAudit.outcomesForFinance is set, it also adds, for articles, the Scopus records found
 * through author or affiliation ids that have no EDB counterpart. A caller first calls request to
 * queue one query for the whole period and one per year index, then classify, which runs the
 * retrievers and files each result into s_year_kind by year index and kind; createSummary,
 * printDetail and the sum getters read those sets afterwards. Scopus ids and Scopus records are
 * cached in static synchronized maps shared by all instances and by the worker threads that
 * initialize starts.
 */
import com.elsevier.scival.SciValPublications;
import com.elsevier.scopus.ArticleAbstract;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.ac.ixteria.db.common.IOUtility;
import jp.ac.ixteria.db.common.PgRDB;
import jp.ac.ixteria.db.common.TaskWorkers;
import jp.ac.ixteria.db.common.TextProgress;
import jp.ac.ixteria.db.common.TextUtility;
import jp.ac.ixteria.db.logistics.ISSN;
import jp.ac.ixteria.db.logistics.Logistics;
import jp.ac.ixteria.db.logistics.Scopus;
import jp.ac.ixteria.db.logistics.scopus.ScopusSource;
import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.UTLFException;
import jp.ac.ixteria.db.utlf.content.UDate;
import jp.ac.ixteria.db.utlf.content.UDict;
import jp.ac.ixteria.db.utlf.content.UPath;
import jp.ac.ixteria.edb.EdbColumnCondition;
import jp.ac.ixteria.edb.EdbCondition;
import jp.ac.ixteria.edb.EdbDate;
import jp.ac.ixteria.edb.EdbDate2;
import jp.ac.ixteria.edb.EdbDatum;
import jp.ac.ixteria.edb.EdbDoc;
import jp.ac.ixteria.edb.EdbEID;
import jp.ac.ixteria.edb.EdbEIDHolder;
import jp.ac.ixteria.edb.EdbPrint;
import jp.ac.ixteria.edb.EdbTC;
import jp.ac.ixteria.edb.EdbTableCondition;
import jp.ac.ixteria.edb.EdbTuple;
import jp.ac.ixteria.edb.doc.HTML;
import jp.ac.ixteria.edb.extdb.EdbExtDB_ISSN;
import jp.ac.ixteria.edb.extdb.EdbExtDB_Scopus;
import jp.ac.ixteria.edb.tuple.EdbArticle;
import jp.ac.ixteria.edb.tuple.EdbMagazine;
import jp.ac.ixteria.edb.tuple.EdbOrganization;
import jp.ac.ixteria.edb.tuple.EdbPatent;
import jp.ac.ixteria.edb.tuple.EdbPerson;
import jp.ac.ixteria.edb.tuple.EdbPrize;
import jp.ac.ixteria.edb.works.ExtDBArticleResolver;
import jp.ac.ixteria.edb.works.WorksManager;
import jp.ac.ixteria.edb.works.WorksPage;
import jp.ac.ixteria.edb.works.WorksRetriever;

public abstract class Works extends WorksRetriever {

	/**
	 * Adds only constructors; the eid, name and kname fields read elsewhere in this class come
	 * from WorkKind.
	 */
	public static class Kind extends WorkKind {
		public Kind(int id,String n) { super(id,n); }
		public Kind(int id,String s,String n) { super(id,s,n); }
		public Kind(int id,String s,String n,String kn) { super(id,s,n,kn); }
	}

	//----------------------------------------------------------------------------------------------------------------

	public static void initialize(WorksManager mgr) {
		// The superclass must be initialized first, because manager, edb and the table lists used
		// below are set up through it.
		WorksRetriever.initialize(mgr);
		//
		EdbDate2 p = manager.getPeriod();
		Article wr_article = new Article();
		wr_article.prefetch(p,false);
		Patent wr_patent = new Patent();
		wr_patent.prefetch(p,false);
		Prize wr_prize = new Prize();
		wr_prize.prefetch(p,false);
		{
			// Reports progress on standard error while every article EID is handed to a worker;
			// waitForWorkers blocks until all Scopus id lookups have filled the static caches.
			TextProgress tprog = new TextProgress(System.err,"ScopusArticleIds:",
												  4096,
												  16384,
												  Article.myTbl.l_all.size());
			tprog.begin();
			for ( EdbEID e : Article.myTbl.l_all ) {
				mgr.startWorker(Works::preloadScopusIds,e);
				tprog.incrementAndGet();
			}
			mgr.waitForWorkers();
			tprog.end();
		}
		//
		Thread th = new Thread() {
				public void run() {
					TaskWorkers mgr = new TaskWorkers(64);
					{
						for ( EdbEID e : Article.myTbl.l_all ) {
							mgr.startWorker(eid->{ preloadTuple(eid); },e);
						}
					}
					{
						for ( EdbEID e : Patent.myTbl.l_all ) {
							mgr.startWorker(eid->{ preloadTuple(eid); },e);
						}
					}
					{
						for ( EdbEID e : Prize.myTbl.l_all ) {
							mgr.startWorker(eid->{ preloadTuple(eid); },e);
						}
					}
				}
			};
		th.setDaemon(true);
		th.start();
	}
	/**
	 * Runs on worker threads, so the caches it fills through retrieveScopusIds are synchronized
	 * maps; tuples that are missing or not articles are skipped.
	 */
	private static void preloadScopusIds(EdbEID e) {
		EdbTuple t = edb.getTuple(e);
		if ( t == null ) return;
		if ( t.isArticle() ) {
			retrieveScopusIds(t);
		}
	}
	/**
	 * Prints the tuple with the STANDARD print into an HTML document on the writer that IOUtility
	 * opens for a null argument; an IOException is only logged, so one bad tuple does not stop the
	 * pool.
	 */
	private static void preloadTuple(EdbEID e) {
		EdbTuple t = edb.getTuple(e);
		if ( t == null ) return;
		try ( PrintWriter wr = IOUtility.openPrintWriter(null) ) {
			EdbPrint ep = EdbPrint.getInstance(edb,"STANDARD",EdbDoc.getInstance(edb,"HTML",wr));
			ep.print(ep.createContent(t));
		} catch ( IOException ex ) {
			ex.printStackTrace(System.err);
		}
	}
	private static Map<Scopus.ScopusArticleId,SciValPublications.PublicationInfo> m_scopusId2Publications = Collections.synchronizedMap(new HashMap<Scopus.ScopusArticleId,SciValPublications.PublicationInfo>());

	//----------------------------------------------------------------------------------------------------------------

	protected EIDSet[] s_kind;
	/**
	 * Indexed as [year index][kind index] and [kind index], with kind indices following the order
	 * of kinds; classifyWork fills them and every count and detail list reads them.
	 */
	protected EIDSet[][] s_year_kind;

	Kind[] kinds;
	/**
	 * wr_all queries the whole requested period; wr_year holds one retriever per year index,
	 * queried with that year's slice of the period.
	 */
	Retriever wr_all;
	Retriever[] wr_year;

	/**
	 * The EID sets are sized from kinds, so classifyWork may only use indices below ks.length.
	 */
	Works(TableInfo tbl,Kind[] ks) {
		super(tbl);
		//
		kinds = ks;
		//
		wr_all = new Retriever();
		wr_year = createRetrievers(YEARs);
		s_year_kind = createEIDSets(YEARs,kinds.length);
		s_kind = createEIDSets(kinds.length);
	}

	//----------------------------------------------------------------------------------------------------------------

	abstract boolean isInPeriod(EdbEID eid,EdbDate2 period);
	abstract void requestWorks(Auditor wa,EdbDate2 p,EdbCondition condition,boolean doQuery);
	abstract void requestAll(Auditor wa,EdbDate2 p,boolean doQuery);
	abstract void requestPerson(Auditor wa,EdbDate2 p,EdbPerson person,boolean doQuery);
	abstract void requestOrganization(Auditor wa,EdbDate2 p,EdbOrganization o,boolean doQuery);

	public void request(Auditor wa,EdbDate2 p,EdbTuple tuple) { request(wa,p,tuple,true); }
	/**
	 * Dispatch is by tuple type: null requests everything, a person or an organization narrows the
	 * query, and any other tuple queues nothing.
	 */
	public void request(Auditor wa,EdbDate2 p,EdbTuple tuple,boolean doQuery) {
		if ( tuple == null ) {
			requestAll(wa,p,doQuery);
		} else if ( tuple.isPerson() ) {
			requestPerson(wa,p,(EdbPerson)tuple,doQuery);
		} else if ( tuple.isOrganization() ) {
			requestOrganization(wa,p,(EdbOrganization)tuple,doQuery);
		}
	}

	public void request(EdbDate2 p,EdbTuple tuple) { request(null,p,tuple,true); }
	public void request(EdbDate2 p,EdbTuple tuple,boolean doQuery) { request(null,p,tuple,doQuery); }

	/**
	 * Executes the queries queued by request; classify calls it, so it must come after a request.
	 */
	public void retrieve() {
		wr_all.retrieve();
		for ( int y = 0; y < YEARs; ++y ) wr_year[y].retrieve();
	}

	/**
	 * Gathers ISSNs from the article and from every linked magazine into a set, so an ISSN shared
	 * by both is looked up once. Each ISSN's record in the ISSN external database may list several
	 * Scopus dictionaries, and each one becomes a ScopusSource.
	 */
	private static List<ScopusSource> collectScopusSources(EdbArticle article) {
		List<ScopusSource> l_sources = new ArrayList<ScopusSource>();
		Set<ISSN> s_issns = new HashSet<ISSN>();
		//
		ISSN issn = article.getISSN();
		if ( Logistics.isValid(issn) ) s_issns.add(issn);
		for ( EdbDatum datum : article.iterable("@.magazine") ) {
			if ( !datum.eidIsValid() ) continue;
			EdbMagazine magazine = edb.getTuple(EdbMagazine.class,datum);
			if ( magazine == null ) continue;
			s_issns.addAll(magazine.getISSNSet());
		}
		//
		EdbExtDB_ISSN issnCtxt = new EdbExtDB_ISSN(edb);
		for ( ISSN issnEntry : s_issns ) {
			UTLF u = issnCtxt.getUTLF(issnEntry.getLocalId(1));
			if ( u == null ) continue;
			for ( UDict scopusSource : u.getObjectList(UDict.class,new UPath("Scopus")) ) {
				l_sources.add(new ScopusSource(scopusSource,null));
			}
		}
		//
		return l_sources;
	}

	//----------------------------------------------------------------------------------------------------------------

	abstract void classifyWork(Auditor wa,EdbTuple tuple,int y);

	/**
	 * Each year retriever's result EIDs are loaded and mapped; classifyWork runs only when
	 * doClassify is true, so classify(false) loads tuples without filling the EID sets. The
	 * finance step runs afterwards, once the EDB results are known.
	 */
	public void classify(Auditor wa,boolean doClassify) {
		retrieve();
		for ( int y = 0; y < YEARs; ++y ) {
			List<EdbEID> set = wr_year[y].getResultEIDList();
			for ( EdbEID eid : set ) {
				EdbTuple tuple = edb.getTuple(eid);
				if ( tuple == null ) continue;
				tuple.mapping();
				if ( doClassify ) classifyWork(wa,tuple,y);
			}
		}
		if ( EdbAudit.outcomesForFinance ) classifyForOutcomesForFinance(wa);
	}

	/**
	 * Does nothing here; Article overrides it to build the Scopus supplement.
	 */
	void classifyForOutcomesForFinance(Auditor wa) { }

	public void classify(Auditor wa) { classify(wa,true); }
	public void classify(boolean doClassify) { classify(null,doClassify); }
	public void classify() { classify(null,true); }

	/**
	 * Empty means no classified EDB work and no Scopus supplement id; the supplement part is 0
	 * except for Article in finance mode.
	 */
	boolean isEmpty() { return getSum()+getScopusSupplementSum(null) == 0; }

	/**
	 * Tallies for one summary cell group: all counts EDB works, and the two sets hold supplement
	 * ids by type. Because they are sets, accumulate takes a union, so an id reached from two
	 * kinds is counted once in a total.
	 */
	class WorkCount {
		int all = 0;
		int latin = 0;
		Set<Scopus.ScopusArticleId> sco_set_auid = new HashSet<Scopus.ScopusArticleId>();
		Set<Scopus.ScopusArticleId> sco_set_afid = new HashSet<Scopus.ScopusArticleId>();
		void accumulate(WorkCount wc) {
			all += wc.all;
			latin += wc.latin;
			sco_set_auid.addAll(wc.sco_set_auid);
			sco_set_afid.addAll(wc.sco_set_afid);
		}
		/**
		 * A null or empty type gives AUID plus AFID. The sets come from type-filtered lookups that
		 * answer AUID first, so an id falls in only one of them and is not counted twice.
		 */
		int getScopusSetSize(String type) {
			if ( !TextUtility.textIsValid(type) ) return sco_set_auid.size()+sco_set_afid.size();
			if ( type.equals("AUID") ) return sco_set_auid.size();
			if ( type.equals("AFID") ) return sco_set_afid.size();
			return 0;
		}
	}
	static String[] ScopusSupplementTypes = { "AUID","AFID" };

	/**
	 * Builds one table row per kind plus a final total row; each row has one cell per year index
	 * and a grey sum cell. Cell counts add the EDB works to the Scopus supplement ids when in
	 * finance mode for articles.
	 */
	EdbDoc.Container createSummary(WorksPage page,WorksPage wpage,Auditor wa) {
		WorkCount count = new WorkCount();
		WorkCount[] year_count = new WorkCount[YEARs];
		for ( int i = 0; i < YEARs; ++i ) year_count[i] = new WorkCount();
		EdbDoc.Container container = new EdbDoc.Container();
		for ( int k = 0; k < kinds.length; ++k ) {
			EdbDoc.Container html_row = EdbDoc.createTableRow(EdbDoc.TextAlign.Right);
			if ( k == 0 ) {
				// Only the first row gets the table-name header, sized with kinds.length+1 so it
				// covers the kind rows and the total row.
				EdbDoc.Container cell = EdbDoc.createCell(kinds.length+1,1,tbl.name,EdbDoc.CellType.Header,EdbDoc.TextAlign.Center);
				html_row.add(cell);
			}
			//
			Kind kind = kinds[k];
			String kn = tbl.name;
			if ( TextUtility.textIsValid(kind.kname) ) kn = kind.kname; else kn = ""+kind.eid;
			html_row.add(EdbDoc.createCell(kn,new EdbDoc.AttributeSpi[]{ EdbDoc.CellType.Header,EdbDoc.TextAlign.Center }));
			//
			WorkCount sum = new WorkCount();
			for ( int y = 0; y < YEARs; ++y ) {
				int year = manager.y2year(y);
				EIDSet eid_set = s_year_kind[y][k];
				int size = eid_set.size();
				// In finance mode for articles the displayed number includes supplement ids of
				// every type, e.g. 3 EDB works plus 2 AUID ids gives 5.
				if ( EdbAudit.outcomesForFinance && this instanceof Article ) {
					size += ((Article)this).getScopusSupplementallyIds(year,kind.eid,null).size();
				}
				EdbDoc.Container cell = EdbDoc.createCell();
				if ( size > 0 ) {
					// The anchor "year.tableEID.kindIndex", e.g. "2020.<table eid>.2", matches the
					// heading id that printDetail writes for the same year and kind.
					cell.add(page.createLinkTo(wpage,year+"."+tbl.getTable().eid()+"."+k,"_blank",new EdbDoc.IntegerText(size)).add(EdbDoc.TextWeight.Bold));
				} else {
					cell.add(new EdbDoc.IntegerText(size).add(EdbDoc.TextWeight.Bold));
				}
				if ( EdbAudit.outcomesForFinance && this instanceof Article ) {
					Set<Scopus.ScopusArticleId> sco_set_auid = ((Article)this).getScopusSupplementallyIds(year,kind.eid,"AUID");
					Set<Scopus.ScopusArticleId> sco_set_afid = ((Article)this).getScopusSupplementallyIds(year,kind.eid,"AFID");
					cell.add(EdbDoc.Text.NewLine,EdbDoc.createBlock(EdbDoc.TextSize.p90).add(new EdbDoc.Text("[EDB: "),new EdbDoc.IntegerText(eid_set.size()),new EdbDoc.Text("]")));
					cell.add(EdbDoc.Text.NewLine,EdbDoc.createBlock(EdbDoc.TextSize.p90).add(new EdbDoc.Text("[AUID: +"),new EdbDoc.IntegerText(sco_set_auid.size()),new EdbDoc.Text("]")));
					cell.add(EdbDoc.Text.NewLine,EdbDoc.createBlock(EdbDoc.TextSize.p90).add(new EdbDoc.Text("[AFID: +"),new EdbDoc.IntegerText(sco_set_afid.size()),new EdbDoc.Text("]")));
					sum.sco_set_auid.addAll(sco_set_auid);
					sum.sco_set_afid.addAll(sco_set_afid);
					year_count[y].sco_set_auid.addAll(sco_set_auid);
					year_count[y].sco_set_afid.addAll(sco_set_afid);
				}
				html_row.add(cell);
				// sum.all and year_count only take EDB counts here; the supplement ids are added
				// through the sets, so the totals below combine both without counting an id twice.
				sum.all += eid_set.size();
				year_count[y].all += eid_set.size();
			}
			{
				EdbDoc.Container cell = EdbDoc.createCell().bgc(WorksPage.LightGRAY);
				// Example: 4 EDB works across the years plus AUID {a,b} and AFID {c} shows 7, with
				// the breakdown lines EDB: 4, AUID: +2, AFID: +1.
				cell.add(new EdbDoc.IntegerText(sum.all+sum.getScopusSetSize(null)).add(EdbDoc.TextWeight.Bold));
				if ( EdbAudit.outcomesForFinance && this instanceof Article ) {
					cell.add(EdbDoc.Text.NewLine,EdbDoc.createBlock(EdbDoc.TextSize.p90).add(new EdbDoc.Text("[EDB: "),new EdbDoc.IntegerText(sum.all),new EdbDoc.Text("]")));
					for ( String type : ScopusSupplementTypes ) {
						cell.add(EdbDoc.Text.NewLine,EdbDoc.createBlock(EdbDoc.TextSize.p90).add(new EdbDoc.Text("["+type+": +"),new EdbDoc.IntegerText(sum.getScopusSetSize(type)),new EdbDoc.Text("]")));
					}
				}
				html_row.add(cell);
			}
			count.accumulate(sum);
			container.add(html_row);
		}
		{
			// The total row sums each year column over all kinds, and its last cell sums
			// everything through count.
			EdbDoc.Container html_row = EdbDoc.createTableRow(EdbDoc.TextAlign.Right).bgc(WorksPage.LightGRAY);
			html_row.add(EdbDoc.createCell("合計",new EdbDoc.AttributeSpi[]{ EdbDoc.CellType.Header,EdbDoc.TextAlign.Center }));
			for ( int y = 0; y < YEARs; ++y ) {
				int year = manager.y2year(y);
				EdbDoc.Container cell = EdbDoc.createCell();
				cell.add(new EdbDoc.IntegerText(year_count[y].all+year_count[y].getScopusSetSize(null)).add(EdbDoc.TextWeight.Bold));
				if ( EdbAudit.outcomesForFinance && this instanceof Article ) {
					cell.add(EdbDoc.Text.NewLine,EdbDoc.createBlock(EdbDoc.TextSize.p90).add(new EdbDoc.Text("[EDB: "),new EdbDoc.IntegerText(year_count[y].all),new EdbDoc.Text("]")));
					for ( String type : ScopusSupplementTypes ) {
						cell.add(EdbDoc.Text.NewLine,EdbDoc.createBlock(EdbDoc.TextSize.p90).add(new EdbDoc.Text("["+type+": +"),new EdbDoc.IntegerText(year_count[y].getScopusSetSize(type)),new EdbDoc.Text("]")));
					}
				}
				html_row.add(cell);
			}
			{
				EdbDoc.Container cell = EdbDoc.createCell().bgc(WorksPage.LightGRAY);
				cell.add(new EdbDoc.IntegerText(count.all+count.getScopusSetSize(null)).add(EdbDoc.TextWeight.Bold));
				if ( EdbAudit.outcomesForFinance && this instanceof Article ) {
					cell.add(EdbDoc.Text.NewLine,EdbDoc.createBlock(EdbDoc.TextSize.p90).add(new EdbDoc.Text("[EDB: "),new EdbDoc.IntegerText(count.all),new EdbDoc.Text("]")));
					for ( String type : ScopusSupplementTypes ) {
						cell.add(EdbDoc.Text.NewLine,EdbDoc.createBlock(EdbDoc.TextSize.p90).add(new EdbDoc.Text("["+type+": +"),new EdbDoc.IntegerText(count.getScopusSetSize(type)),new EdbDoc.Text("]")));
					}
				}
				html_row.add(cell);
			}
			container.add(html_row);
		}
		return container;
	}

	//----------------------------------------------------------------------------------------------------------------

	static class YearlySupplier_Kind
	implements YearlyIntValueSupplier
	{
		/**
		 * Adapts one kind index of a Works to YearlyIntValueSupplier; every method delegates to
		 * the Works getters for that index.
		 */
		Works work; int kind;
		YearlySupplier_Kind(Works w,int k) { work = w; kind = k; }
		public int getYearlyIntValue(int y) { return work.getKindOfYear(y,kind); }
		public int getSum() { return work.getSumKind(kind); }

		public boolean hasScopusSupplement() { return work.hasScopusSupplement(); }
		public int getYearlyIntValue_ScopusSupplement(int y,String type) { return work.getScopusSupplementKindOfYear(y,kind,type); }
		public int getSum_ScopusSupplement(String type) { return work.getScopusSupplementSumOfKind(kind,type); }
	}

	//----------------------------------------------------------------------------------------------------------------

	int getSum() {
		// Adds the sizes of every year-and-kind EID set; an EID is filed once per year index, so
		// this counts classified works.
		int sum = 0;
		for ( int y = 0; y < YEARs; ++y ) {
			for ( int k = 0; k < kinds.length; ++k ) {
				sum += s_year_kind[y][k].size();
			}
		}
		return sum;
	}
	/**
	 * k is a kind index into kinds, not a kind EID.
	 */
	int getSumKind(int k) {
		int sum = 0;
		for ( int y = 0; y < YEARs; ++y ) {
			sum += s_year_kind[y][k].size();
		}
		return sum;
	}
	int getSumOfYear(int y) {
		int sum = 0;
		for ( int k = 0; k < kinds.length; ++k ) {
			sum += s_year_kind[y][k].size();
		}
		return sum;
	}
	int getKindOfYear(int y,int k) { return s_year_kind[y][k].size(); }

	boolean hasScopusSupplement() { return EdbAudit.outcomesForFinance && (this instanceof Article); }

	/**
	 * Takes the union over all years and kinds, so an id stored under several year and kind keys
	 * counts once; type filters to AUID or AFID, and null counts both.
	 */
	int getScopusSupplementSum(String type) {
		if ( EdbAudit.outcomesForFinance && (this instanceof Article) ) {
			Set<Scopus.ScopusArticleId> set = new HashSet<Scopus.ScopusArticleId>();
			for ( int y = 0; y < YEARs; ++y ) {
				int year = manager.y2year(y);
				for ( int k = 0; k < kinds.length; ++k ) {
					set.addAll(((Article)this).getScopusSupplementallyIds(year,kinds[k].eid,type));
				}
			}
			return set.size();
		}
		return 0;
	}
	int getScopusSupplementSumOfKind(int k,String type) {
		if ( EdbAudit.outcomesForFinance && (this instanceof Article) ) {
			Set<Scopus.ScopusArticleId> set = new HashSet<Scopus.ScopusArticleId>();
			for ( int y = 0; y < YEARs; ++y ) {
				int year = manager.y2year(y);
				set.addAll(((Article)this).getScopusSupplementallyIds(year,kinds[k].eid,type));
			}
			return set.size();
		}
		return 0;
	}
	int getScopusSupplementSumOfYear(int y,String type) {
		if ( EdbAudit.outcomesForFinance && (this instanceof Article) ) {
			Set<Scopus.ScopusArticleId> set = new HashSet<Scopus.ScopusArticleId>();
			for ( int k = 0; k < kinds.length; ++k ) {
				set.addAll(((Article)this).getScopusSupplementallyIds(manager.y2year(y),kinds[k].eid,type));
			}
			return set.size();
		}
		return 0;
	}
	/**
	 * y is converted to a calendar year because supplement ids are keyed by year, not by year
	 * index.
	 */
	int getScopusSupplementKindOfYear(int y,int k,String type) {
		if ( EdbAudit.outcomesForFinance && (this instanceof Article) ) {
			return ((Article)this).getScopusSupplementallyIds(manager.y2year(y),kinds[k].eid,type).size();
		}
		return 0;
	}

	//----------------------------------------------------------------------------------------------------------------

	EdbDate getLatestUpdate() { return wr_all.getLatestUpdateDate(); }

	//----------------------------------------------------------------------------------------------------------------

	static class CollectTeacher {
		/**
		 * Shared with CollectTeacherCallback: xns lists the datum fields to match, present is the
		 * date at which titles are checked, and m_teachers collects the result keyed by person
		 * EID.
		 */
		HashMap<EdbEID,EdbPerson> m_teachers = new HashMap<EdbEID,EdbPerson>();
		List<String> xns; EdbDate present;
	}
	static class CollectTeacherInPeriod {
		/**
		 * Same collection context as CollectTeacher, with a period in place of a single date.
		 */
		HashMap<EdbEID,EdbPerson> m_teachers = new HashMap<EdbEID,EdbPerson>();
		List<String> xns; EdbDate2 period;
	}

	/**
	 * One detail row has the running number, year, kind name, rendered content, and for articles a
	 * cell of Scopus id links. Row colours alternate on n's parity. A Scopus supplement record
	 * reaches retrieveScopusIds' first branch and shows its own ids.
	 */
	private EdbDoc.Container createDetailOne(WorksPage page,int n,EdbTuple tuple,int year,String kname) {
		EdbDoc.Container container = new EdbDoc.Container();
		//
		EdbEID eid = tuple.eid();
		EdbDoc.Content con = page.createContent(tuple);
		//
		EdbDoc.Container scopusIdsCell = null;
		if ( tuple.isArticle() ) {
			scopusIdsCell = EdbDoc.createCell(EdbDoc.TextAlign.Left);
			for ( Scopus.ScopusArticleId id : retrieveScopusIds(tuple) ) {
				if ( scopusIdsCell.hasContent() ) scopusIdsCell.add(EdbDoc.Text.NewLine);
				scopusIdsCell.add(new EdbDoc.Text(id.getLocalId(1)).linkTo(id.createURL()));
			}
		}
		//
		container.add(EdbDoc.createTableRow(EdbDoc.TextAlign.Top,EdbDoc.TextAlign.Right).
					  bgc(((n%2)==0)?"#e0e0ff":"#e0ffe0").
					  add(EdbDoc.createCell(n+")",new EdbDoc.AttributeSpi[] { EdbDoc.TextSize.p80 }),
						  EdbDoc.createCell(new EdbDoc.IntegerText(year)),
						  EdbDoc.createCell(kname),
						  EdbDoc.createCell(con,new EdbDoc.AttributeSpi[]{EdbDoc.TextAlign.Left}),
						  scopusIdsCell,
						  null,
						  null,
						  eid.isValid()
						  ? EdbDoc.createCell(page.createLinkToEDBBySelector(eid,3),new EdbDoc.AttributeSpi[] { EdbDoc.TextSize.p80 })
						  : EdbDoc.BlankCell));
		//
		return container;
	}
	/**
	 * Rows follow the order of tbl.l_all rather than the set order, then the Scopus supplement
	 * records for the year and kind EID follow, numbered on from the EDB rows starting at 1.
	 */
	private void printDetailList(WorksPage page,EIDSet ca,String name,int year,String kname,int kind) {
		page.htmlPuts("<table border=\"0\" width=\"100%\" cellspacing=\"0\" style=\"font-size:90%\">\n");
		int n = 1;
		List<EdbTuple> l_tuples = new ArrayList<EdbTuple>();
		for ( EdbEID eid : tbl.l_all ) {
			if ( !ca.contains(eid) ) continue;
			l_tuples.add(edb.getTuple(eid));
		}
		if ( EdbAudit.outcomesForFinance && (this instanceof Article) ) {
			for ( Scopus.ScopusArticleId id : ((Article)this).getScopusSupplementallyIds(year,kind,null) ) {
				EdbExtDB_Scopus.Article scopus_article = retrieveScopusArticle(id);
				if ( scopus_article == null ) continue;
				l_tuples.add(scopus_article);
			}
		}
		for ( EdbTuple tuple : l_tuples ) {
			page.print(createDetailOne(page,n,tuple,year,kname));
			++n;
		}
		page.htmlPuts("</table>\n");
	}
	void printDetail(WorksPage page,Auditor wa) {
		for ( int k = 0; k < kinds.length; ++k ) {
			Kind kind = kinds[k];
			String kn = tbl.name;
			// The kind heading id is "table name:kname", falling back to "table name:kind EID"
			// when kname is empty.
			if ( TextUtility.textIsValid(kind.kname) ) kn += ":"+kind.kname; else kn += ":"+kind.eid;
			page.print(EdbDoc.createHeading(3,kind.name,HTML.Attr.v_id(kn)));
			page.htmlPuts("<div class=\"contents\" style=\"border-width:0px;\">\n");
			for ( int y = 0; y < YEARs; ++y ) {
				int year = manager.y2year(y);
				// This id is the target of the link in createSummary for the same year index and
				// kind index.
				page.print(EdbDoc.createHeading(4,manager.year2name(year)+"("+manager.year2name_ja(year)+") / "+kind.name,HTML.Attr.v_id(year+"."+tbl.getTable().eid()+"."+k)));
				page.htmlPuts("<div class=\"contents\" style=\"border-width:0px;\">\n");
				{
					EIDSet set = s_year_kind[y][k];
					// The placeholder is printed only when there are no EDB works and, for
					// articles in finance mode, also no supplement ids; otherwise the list is
					// printed even if only Scopus records fill it.
					if ( set.size() == 0 && (!EdbAudit.outcomesForFinance || !(this instanceof Article) || ((Article)this).getScopusSupplementallyIds(year,kinds[k].eid,null).size() <= 0) ) {
						page.print(new EdbDoc.Text("(なし)"),EdbDoc.RawText.NewLine);
					} else {
						printDetailList(page,set,manager.year2name(year)+"("+manager.year2name_ja(year)+") "+kind.name,year,kind.name,kind.eid);
					}
				}
				page.htmlPuts("</div>\n");
			}
			page.htmlPuts("</div>\n");
		}
	}
	//----------------------------------------------------------------------------------------------------------------
	void requestExec(EdbTableCondition tcon_all,EdbTableCondition[] tcon,boolean doQuery) {
		// With doQuery false no query is queued, so a later retrieve has nothing to run.
		if ( doQuery ) wr_all.request(tcon_all);
		for ( int y = 0; y < YEARs; ++y ) {
			if ( doQuery ) wr_year[y].request(tcon[y]);
		}
	}
	/**
	 * c narrows both the whole-period query and each per-year query; a null year condition means
	 * that year lies outside the period and is left as is.
	 */
	void requestExec(EdbTableCondition tcon_all,EdbTableCondition[] tcon,EdbCondition c,boolean doQuery) {
		if ( c != null ) {
			tcon_all.addCondition(c);
			for ( int y = 0; y < YEARs; ++y ) {
				if ( tcon[y] != null ) tcon[y].addCondition(c);
			}
		}
		requestExec(tcon_all,tcon,doQuery);
	}
	void requestExec(EdbTableCondition tcon_all,EdbTableCondition[] tcon,EdbCondition[] c,boolean doQuery) {
		tcon_all.addConditions(c);
		for ( int y = 0; y < YEARs; ++y ) {
			if ( tcon[y] != null ) tcon[y].addConditions(c);
		}
		requestExec(tcon_all,tcon,doQuery);
	}

	//----------------------------------------------------------------------------------------------------------------

	static class Article extends Works {
		/**
		 * Articles are dated by @.date and grouped by the first valid @.kind EID matching one of
		 * myKinds.
		 */
		static TableInfo myTbl = new TableInfo("著作","article");
		static Kind[] myKinds = {
			new Kind(10442,"著書","著書"),
			new Kind(10443,"論文/審","学術論文 (審査論文)"),
			new Kind(60752,"論文/紀","学術論文 (紀要その他)"),
			new Kind(10444,"レター","学術レター"),
			new Kind(10445,"総・解","総説・解説"),
			new Kind(10446,"国際会議","国際会議"),
			new Kind(20015,"国内講演","国内講演発表"),
			new Kind(60746,"作品等","作品等"),
			new Kind(10447,"その他","その他・研究会"),
			new Kind(60753,"報告書","報告書")
		};
		//
		Article() { super(myTbl,myKinds); }

		public List<String> getPersonXN() { return Arrays.asList("@.author"); }
		public List<String> getOrganizationXN() { return Arrays.asList("@.organization"); }
		public EdbTableCondition baseCondition(EdbDate2 p) { return new EdbTableCondition(myTbl.getTable(),EdbColumnCondition.createCondition(myTbl.getTable(),"@.date",p)); }

		/**
		 * Each year's condition uses the overlap of p with that year's period; a year outside p
		 * gets null, so only overlapping years are queried.
		 */
		void requestWorks(Auditor wa,EdbDate2 p,EdbCondition condition,boolean doQuery) {
			EdbTableCondition tcon_all = baseCondition(p);
			EdbTableCondition[] tcon = new EdbTableCondition[YEARs];
			for ( int y = 0; y < YEARs; ++y ) {
				EdbDate2 pp = manager.y2period(y);
				tcon[y] = p.isOverlap(pp) ? baseCondition(p.intersection(pp)) : null;
			}
			requestExec(tcon_all,tcon,condition,doQuery);
		}
		/**
		 * In finance mode wr_anytime queries the whole table without a date limit, so EDB articles
		 * from any date can mark Scopus ids to ignore.
		 */
		void requestAll(Auditor wa,EdbDate2 p,boolean doQuery) {
			requestWorks(wa,p,null,doQuery);
			if ( EdbAudit.outcomesForFinance ) {
				wr_anytime = new Retriever();
				if ( doQuery ) wr_anytime.request(new EdbTableCondition(myTbl.getTable()));
			}
		}
		/**
		 * The anytime query is limited to the person's authored articles, and the person's own
		 * Scopus author records are collected into the AUID supplement.
		 */
		void requestPerson(Auditor wa,EdbDate2 p,EdbPerson person,boolean doQuery) {
			requestWorks(wa,p,EdbColumnCondition.createCondition(myTbl.getTable(),"@.author",person.eid()),doQuery);
			if ( EdbAudit.outcomesForFinance ) {
				wr_anytime = new Retriever();
				if ( doQuery ) wr_anytime.request(new EdbTableCondition(myTbl.getTable(),EdbColumnCondition.createCondition(myTbl.getTable(),"@.author",person.eid())));
				retrieve_person_scopus_eids(person,p);
			}
		}
		void requestOrganization(Auditor wa,EdbDate2 p,EdbOrganization o,boolean doQuery) {
			requestWorks(wa,p,EdbColumnCondition.createCondition(myTbl.getTable(),"@.organization",o.eid()),doQuery);
		}

		/**
		 * A kind EID not in kinds is not counted in any set; kinds holds distinct EIDs, so at most
		 * one index matches.
		 */
		void classifyWork(Auditor wa,EdbTuple tuple,int y) {
			int kind = EdbTC.getFirstValidEID(tuple.seek("@.kind")).get();
			for ( int k = 0; k < kinds.length; ++k ) {
				if ( kinds[k].eid == kind ) {
					s_year_kind[y][k].add(tuple.eid());
					s_kind[k].add(tuple.eid());
				}
			}
		}

		boolean isInPeriod(EdbEID eid,EdbDate2 period) {
			EdbArticle article = edb.getArticle(eid);
			if ( article == null ) return false;
			return period.isInner(article.getDate());
		}

		//-----------------------------------------------------------------------------------

		Map<String,Set<Scopus.ScopusArticleId>> m_scopus_yearkind2set = null;
		/**
		 * Set only by requestAll or requestPerson in finance mode; classifyForOutcomesForFinance
		 * falls back to wr_all when it is null, as after an organization request.
		 */
		Retriever wr_anytime;

		/**
		 * The key joins year and kind EID, e.g. "year=2020:kind=10442". m_scopus_yearkind2set must
		 * have been created by classifyScopusSupplement first.
		 */
		void addScopusSupplementallyIds(int year,int kind,Scopus.ScopusArticleId id) {
			String key = "year="+year+":kind="+kind;
			Set<Scopus.ScopusArticleId> set = m_scopus_yearkind2set.get(key);
			if ( set == null ) m_scopus_yearkind2set.put(key,set = new HashSet<Scopus.ScopusArticleId>());
			set.add(id);
		}
		/**
		 * Also needs classifyScopusSupplement to have run. Without a type, the stored set itself
		 * is returned rather than a copy; with "AUID" or "AFID" a new filtered set is built, and a
		 * missing key gives an empty set.
		 */
		Set<Scopus.ScopusArticleId> getScopusSupplementallyIds(int year,int kind,String type) {
			String key = "year="+year+":kind="+kind;
			Set<Scopus.ScopusArticleId> set = m_scopus_yearkind2set.containsKey(key) ? m_scopus_yearkind2set.get(key) : new HashSet<Scopus.ScopusArticleId>();
			if ( TextUtility.textIsValid(type) ) {
				Set<Scopus.ScopusArticleId> set2 = new HashSet<Scopus.ScopusArticleId>();
				for ( Scopus.ScopusArticleId id : set ) {
					if ( type.equals(getScopusSupplementType(id)) ) set2.add(id);
				}
				set = set2;
			}
			return set;
		}
		/**
		 * AUID is checked first, so an id in both sets is reported as AUID; an id in neither gives
		 * the empty string and matches no type filter.
		 */
		String getScopusSupplementType(Scopus.ScopusArticleId scopusid) {
			if ( s_scopus_ids_AUID.contains(scopusid) ) return "AUID"; else
			if ( s_scopus_ids_AFID.contains(scopusid) ) return "AFID"; else
				return "";
		}

		/**
		 * The AUID and AFID sets are synchronized; the ignore set and the anytime set are plain
		 * sets.
		 */
		Set<Scopus.ScopusArticleId> s_scopus_ids_AUID = Collections.synchronizedSet(new HashSet<Scopus.ScopusArticleId>());
		Set<Scopus.ScopusArticleId> s_scopus_ids_AFID = Collections.synchronizedSet(new HashSet<Scopus.ScopusArticleId>());
		Set<Scopus.ScopusArticleId> s_ignore_scopus_ids = new HashSet<Scopus.ScopusArticleId>();
		Set<Scopus.ScopusArticleId> s_scopus_ids_AUID_anytime = new HashSet<Scopus.ScopusArticleId>();

		/**
		 * The anytime set keeps ids from earlier calls, so every id collected so far is re-checked
		 * against this period. A cheap date from the external database skips out-of-period ids
		 * before the Scopus record is loaded, and the record's own date is checked again after.
		 * All ids of a kept record go into the AUID set.
		 */
		void retrieve_person_scopus_eids(EdbPerson p,EdbDate2 period) {
			s_scopus_ids_AUID_anytime.addAll(retrieveScopusArticleIdsViaAUID(p));
			for ( Scopus.ScopusArticleId scopusid : s_scopus_ids_AUID_anytime ) {
				if ( Logistics.extrdbCluster != null ) {
					UDate date = com.elsevier.scopus.Article.extrdbGetDate(com.elsevier.scopus.Article.idHandler.createId(scopusid));
					if ( date != null ) {
						if ( !period.isInner(new EdbDate(date)) ) continue;
					}
				}
				EdbExtDB_Scopus.Article scopus_article = retrieveScopusArticle(scopusid);
				if ( scopus_article == null ) continue;
				if ( scopus_article.hasBeenRetracted() ) continue; // 取り消された論文は著者に含めない
				if ( !period.isInner(scopus_article.getDate()) ) continue;
				s_scopus_ids_AUID.addAll(retrieveScopusIds(scopus_article));
			}
		}

		static Set<Scopus.ScopusArticleId> s_ignore_scopus_ids_all = Collections.synchronizedSet(new HashSet<Scopus.ScopusArticleId>());
		/**
		 * Every Scopus id linked to the EDB articles found, and every id of those Scopus records,
		 * goes into the ignore set. This keeps works already present in the EDB from being counted
		 * again as supplements. The result list is copied before the loop.
		 */
		void classifyForOutcomesForFinance(Auditor wa) {
			Retriever wr = null;
			if ( wr_anytime != null ) { wr_anytime.retrieve(); wr = wr_anytime; } else { wr_all.retrieve(); wr = wr_all; }
			for ( EdbEID eid : new ArrayList<EdbEID>(wr.getResultEIDList()) ) {
				for ( Scopus.ScopusArticleId id : retrieveScopusIds(eid) ) {
					s_ignore_scopus_ids.add(id);
					EdbExtDB_Scopus.Article scopus_article = retrieveScopusArticle(id);
					if ( scopus_article == null ) continue;
					s_ignore_scopus_ids.addAll(retrieveScopusIds(scopus_article));
				}
			}
			//
			s_ignore_scopus_ids_all.addAll(s_ignore_scopus_ids);
			//
			Set<Scopus.ScopusArticleId> s_ids = null;
			if ( s_ids != null ) {
				synchronized (s_ignore_scopus_ids_all) { s_ids.removeAll(s_ignore_scopus_ids_all); }
				for ( Scopus.ScopusArticleId id : s_ids ) {
					EdbExtDB_Scopus.Article scopus_article = retrieveScopusArticle(id);
					if ( scopus_article == null ) continue;
					s_scopus_ids_AFID.addAll(retrieveScopusIds(scopus_article));
				}
			}
			//
			classifyScopusSupplement();
		}
		/**
		 * Rebuilds the year-and-kind map from scratch on each call. Ignored ids are removed first.
		 * Ids are filed under the year whose period holds the Scopus record's date and under the
		 * record's kind EID. Copies are iterated because iterating a synchronized set directly
		 * would need its lock held.
		 */
		void classifyScopusSupplement() {
			m_scopus_yearkind2set = new HashMap<String,Set<Scopus.ScopusArticleId>>();
			s_scopus_ids_AUID.removeAll(s_ignore_scopus_ids);
			for ( int y = 0; y < YEARs; ++y ) {
				EdbDate2 pp = manager.y2period(y);
				int year = manager.y2year(y);
				for ( Scopus.ScopusArticleId id : new ArrayList<Scopus.ScopusArticleId>(s_scopus_ids_AUID) ) {
					EdbExtDB_Scopus.Article scopus_article = retrieveScopusArticle(id);
					if ( scopus_article == null ) continue;
					if ( pp.isInner(scopus_article.getDate()) ) addScopusSupplementallyIds(year,scopus_article.getKind().get(),id);
				}
			}
			// AUID ids are removed from AFID, so an id found both ways counts only once, as AUID.
			s_scopus_ids_AFID.removeAll(s_ignore_scopus_ids);
			s_scopus_ids_AFID.removeAll(s_scopus_ids_AUID);
			for ( int y = 0; y < YEARs; ++y ) {
				EdbDate2 pp = manager.y2period(y);
				int year = manager.y2year(y);
				for ( Scopus.ScopusArticleId id : new ArrayList<Scopus.ScopusArticleId>(s_scopus_ids_AFID) ) {
					EdbExtDB_Scopus.Article scopus_article = retrieveScopusArticle(id);
					if ( scopus_article == null ) continue;
					if ( pp.isInner(scopus_article.getDate()) ) addScopusSupplementallyIds(year,scopus_article.getKind().get(),id);
				}
			}
		}

		/**
		 * Selects Scopus EIDs of abstracts flagged by the extrdb_c_ours column, with a calendar or
		 * fiscal year between the bounds, that have at least one subject-area row; s_subjects,
		 * when not null, limits those rows to the given subjects. On an SQL error it logs and
		 * returns whatever was collected, possibly nothing. Blank ids are dropped.
		 */
		Set<Scopus.ScopusArticleId> retrieveMyOrganizationScopusIds(int year_from,int year_to,boolean fiscal,Set<String> s_subjects) {
			Set<Scopus.ScopusArticleId> set = new HashSet<Scopus.ScopusArticleId>();
			try {
				PgRDB.Table t_abstract = ArticleAbstract.extrdb_t_abstract.getTable().as("t1");
				PgRDB.Table t_area = ArticleAbstract.extrdb_t_area.getTable().as("t2");
				PgRDB.Column c_abstract_eid = ArticleAbstract.extrdb_c_eid.of(t_abstract);
				PgRDB.Column c_area_eid = ArticleAbstract.extrdb_c_eid.of(t_area);
				PgRDB.Where subject_where = new PgRDB.Where(c_abstract_eid.eq(c_area_eid));
				if ( s_subjects != null ) subject_where.append(ArticleAbstract.extrdb_c_subject.in(s_subjects));
				for ( String id : Logistics.extrdbCluster.select1(
					new PgRDB.Fields(ArticleAbstract.extrdb_c_eid),
					new PgRDB.From(t_abstract),
					new PgRDB.Where(
						ArticleAbstract.extrdb_c_ours,
						fiscal ? ArticleAbstract.extrdb_c_fyear.between(year_from,year_to) : ArticleAbstract.extrdb_c_year.between(year_from,year_to),
						new PgRDB.Condition(new PgRDB.Exists(new PgRDB.From(t_area),subject_where))) ) ) {
					if ( TextUtility.textIsValid(id) ) set.add(new Scopus.ScopusArticleId(id));
				}
			} catch ( SQLException ex ) {
				ex.printStackTrace(System.err);
			}
			return set;
		}
	}
	static ExtDBArticleResolver.Scopus scopus_resolver = new ExtDBArticleResolver.Scopus();
	/**
	 * EDB article EID to its Scopus ids, and Scopus id to its loaded record; both are shared
	 * across threads and instances.
	 */
	static Map<EdbEID,Set<Scopus.ScopusArticleId>> m_edbid2scopusid = Collections.synchronizedMap(new HashMap<EdbEID,Set<Scopus.ScopusArticleId>>());
	static Map<Scopus.ScopusArticleId,EdbExtDB_Scopus.Article> m_scopusid2article = Collections.synchronizedMap(new HashMap<Scopus.ScopusArticleId,EdbExtDB_Scopus.Article>());

	/**
	 * A Scopus record answers with its own ids without caching. An invalid EID or a missing
	 * article gives an empty set, and the empty result is not cached, so it is looked up again
	 * next time. Otherwise the ordered set of ids from all linked Scopus records is cached under
	 * the EID.
	 */
	static Set<Scopus.ScopusArticleId> retrieveScopusIds(EdbEIDHolder eh) {
		Set<Scopus.ScopusArticleId> s_scopusIds = new LinkedHashSet<Scopus.ScopusArticleId>();
		if ( eh instanceof EdbExtDB_Scopus.Article ) {
			s_scopusIds.addAll(((EdbExtDB_Scopus.Article)eh).getScopusArticleIds());
			return s_scopusIds;
		}
		EdbEID eid = eh.eid();
		if ( !eid.isValid() ) return s_scopusIds;
		if ( m_edbid2scopusid.containsKey(eid) ) return m_edbid2scopusid.get(eid);
		EdbArticle article = edb.getTuple(EdbArticle.class,eid);
		if ( article == null ) return s_scopusIds;
		for ( EdbExtDB_Scopus.Article scopus_article : article.getScopusArticles() ) {
			s_scopusIds.addAll(scopus_article.getScopusArticleIds());
			// only the first id is cached for this article
			for ( Scopus.ScopusArticleId id : scopus_article.getScopusArticleIds() ) {
				m_scopusid2article.put(id,scopus_article);
				break;
			}
		}
		m_edbid2scopusid.put(eid,s_scopusIds);
		return s_scopusIds;
	}

	/**
	 * Resolves the Scopus details record through EdbAudit.utlfResolver and imports it, keeping the
	 * first article it yields. Errors are printed, not thrown. The result is cached even when
	 * null, so a failed id is not fetched again.
	 */
	static EdbExtDB_Scopus.Article retrieveScopusArticle(Scopus.ScopusArticleId scopusid) {
		if ( m_scopusid2article.containsKey(scopusid) ) return m_scopusid2article.get(scopusid);
		EdbExtDB_Scopus.Article scopus_article = null;
		if ( scopus_article == null ) {
			Logistics.Id details = EdbExtDB_Scopus.createId_DetailsEID(scopusid);
			UTLF ua = null;
			try {
				ua = EdbAudit.utlfResolver.resolve(details);
			} catch ( UTLFException | IOException ex ) {
				System.err.println(ex);
			}
			if ( ua == null ) {
				System.err.println(details+" is not found.");
			} else {
				try {
					scopus_article = new EdbExtDB_Scopus(edb).importArticleFromDetails(ua,null);
					if ( scopus_article != null ) {
						for ( EdbExtDB_Scopus.Article art : scopus_article.getScopusArticles() ) {
							scopus_article = art;
							break;
						}
					}
				} catch ( UTLFException ex ) {
					System.err.println(ex);
				}
			}
		}
		if ( scopus_article != null ) {
			Set<Scopus.ScopusArticleId> s_ids = scopus_article.getScopusArticleIds();
			// A loaded record whose ids do not include the requested one is only reported; it is
			// still cached and returned under that id.
			if ( !s_ids.contains(scopusid) ) {
				System.err.print("retrieveScopusArticle: scopusid are different "+scopusid+" : ");
				for ( Scopus.ScopusArticleId id : s_ids ) System.err.print("["+id+"]");
				System.err.println();
			}
		}
		m_scopusid2article.put(scopusid,scopus_article);
		return scopus_article;
	}

	static class Patent extends Works {
		/**
		 * Patents are dated by @.apply.date; a person request matches @.inventor only.
		 */
		static TableInfo myTbl = new TableInfo("特許","patent");
		static Kind[] myKinds = {
			new Kind(10463,"特許","特許","特許"),
			new Kind(10464,"実用新案","実用新案","実用新案"),
			new Kind(373934,"意匠","意匠","意匠")
		};
		Patent() { super(myTbl,myKinds); }
		public List<String> getPersonXN() { return Arrays.asList("@.inventor","@.applicant"); }
		public List<String> getOrganizationXN() { return Arrays.asList("@.organization"); }
		public EdbTableCondition baseCondition(EdbDate2 p) { return new EdbTableCondition(myTbl.getTable(),EdbColumnCondition.createCondition(myTbl.getTable(),"@.apply.date",p)); }
		/**
		 * Per-year conditions are built as for Article: the overlap of p with each year's period,
		 * or null when they do not overlap.
		 */
		void requestWorks(Auditor wa,EdbDate2 p,EdbCondition condition,boolean doQuery) {
			EdbTableCondition tcon_all = baseCondition(p);
			EdbTableCondition[] tcon = new EdbTableCondition[YEARs];
			for ( int y = 0; y < YEARs; ++y ) {
				EdbDate2 pp = manager.y2period(y);
				tcon[y] = p.isOverlap(pp) ? baseCondition(p.intersection(pp)) : null;
			}
			requestExec(tcon_all,tcon,condition,doQuery);
		}
		void requestAll(Auditor wa,EdbDate2 p,boolean doQuery) {
			requestWorks(wa,p,null,doQuery);
		}
		void requestPerson(Auditor wa,EdbDate2 p,EdbPerson person,boolean doQuery) {
			requestWorks(wa,p,EdbColumnCondition.createCondition(myTbl.getTable(),"@.inventor",person.eid()),doQuery);
		}
		void requestOrganization(Auditor wa,EdbDate2 p,EdbOrganization o,boolean doQuery) {
			requestWorks(wa,p,EdbColumnCondition.createCondition(myTbl.getTable(),"@.organization",o.eid()),doQuery);
		}
		/**
		 * Same kind matching as Article: a @.kind EID not in myKinds leaves the patent uncounted.
		 */
		void classifyWork(Auditor wa,EdbTuple tuple,int y) {
			int kind = EdbTC.getFirstValidEID(tuple.seek("@.kind")).get();
			for ( int k = 0; k < kinds.length; ++k ) {
				if ( kinds[k].eid == kind ) {
					s_year_kind[y][k].add(tuple.eid());
					s_kind[k].add(tuple.eid());
				}
			}
		}
		boolean isInPeriod(EdbEID eid,EdbDate2 period) {
			EdbPatent patent = edb.getTuple(EdbPatent.class,eid);
			if ( patent == null ) return false;
			return period.isInner(patent.getApplyDate());
		}
	}
	static class Prize extends Works {
		/**
		 * The kind order is education, research, social contribution; classifyWork relies on these
		 * as indices 0, 1 and 2.
		 */
		static TableInfo myTbl = new TableInfo("賞","prize");
		static Kind[] myKinds = {
			new Kind(EID_CATEGORY_Education,"賞(教育)","賞(教育)","教育"),
			new Kind(EID_CATEGORY_Research,"賞(研究)","賞(研究)","研究"),
			new Kind(EID_CATEGORY_SocialContribution,"賞(社会)","賞(社会貢献)","社会貢献"),
		};
		Prize() { super(myTbl,myKinds); }
		public List<String> getPersonXN() { return Arrays.asList("@.awardee"); }
		public List<String> getOrganizationXN() { return Arrays.asList("@.organization"); }
		public EdbTableCondition baseCondition(EdbDate2 p) { return new EdbTableCondition(myTbl.getTable(),EdbColumnCondition.createCondition(myTbl.getTable(),"@.date",p)); }
		void requestWorks(Auditor wa,EdbDate2 p,EdbCondition condition,boolean doQuery) {
			EdbTableCondition tcon_all = baseCondition(p);
			EdbTableCondition[] tcon = new EdbTableCondition[YEARs];
			for ( int y = 0; y < YEARs; ++y ) {
				EdbDate2 pp = manager.y2period(y);
				tcon[y] = p.isOverlap(pp) ? baseCondition(p.intersection(pp)) : null;
			}
			requestExec(tcon_all,tcon,condition,doQuery);
		}
		void requestAll(Auditor wa,EdbDate2 p,boolean doQuery) {
			requestWorks(wa,p,null,doQuery);
		}
		void requestPerson(Auditor wa,EdbDate2 p,EdbPerson person,boolean doQuery) {
			requestWorks(wa,p,EdbColumnCondition.createCondition(myTbl.getTable(),"@.awardee",person.eid()),doQuery);
		}
		void requestOrganization(Auditor wa,EdbDate2 p,EdbOrganization o,boolean doQuery) {
			requestWorks(wa,p,EdbColumnCondition.createCondition(myTbl.getTable(),"@.organization",o.eid()),doQuery);
		}
		/**
		 * Unlike the other classes, every prize is counted: a category outside the three listed,
		 * such as EID_CATEGORY_Management, falls to index 1, the research column.
		 */
		void classifyWork(Auditor wa,EdbTuple tuple,int y) {
			int kind = 0;
			switch ( EdbTC.getFirstValidEID(tuple.seek("@.category")).get() ) {
			case EID_CATEGORY_Education: kind = 0; break;
			case EID_CATEGORY_Research: kind = 1; break;
			case EID_CATEGORY_SocialContribution: kind = 2; break;
			default: kind = 1; break;
			}
			s_year_kind[y][kind].add(tuple.eid());
			s_kind[kind].add(tuple.eid());
		}
		boolean isInPeriod(EdbEID eid,EdbDate2 period) {
			EdbPrize prize = edb.getTuple(EdbPrize.class,eid);
			if ( prize == null ) return false;
			return period.isInner(prize.getDate());
		}
	}

	static WorksPage.FMT fmt_truss = new WorksPage.FMT(WorksPage.F_WP,WorksPage.F_USS,WorksPage.F_XLSX);

	/**
	 * Category EIDs compared with the first valid @.category of a prize; only the first three
	 * appear in classifyWork's switch.
	 */
	static final int EID_CATEGORY_Education = 147935;
	static final int EID_CATEGORY_Research = 147936;
	static final int EID_CATEGORY_SocialContribution = 147937;
	static final int EID_CATEGORY_Management = 147940;
	static final int EID_CATEGORY_Support = 147941;
	static final int EID_CATEGORY_Diagnosis = 147942;

	//----------------------------------------------------------------------------------------------------------------

	interface YearlyIntValueSupplier {
		/**
		 * y is a year index, not a calendar year. type is "AUID" or "AFID", and null or empty
		 * means both.
		 */
		int getYearlyIntValue(int y);
		int getSum();

		boolean hasScopusSupplement();
		int getYearlyIntValue_ScopusSupplement(int y,String type);
		int getSum_ScopusSupplement(String type);
	}
}
