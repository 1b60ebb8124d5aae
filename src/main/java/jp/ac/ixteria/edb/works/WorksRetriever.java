package jp.ac.ixteria.edb.works;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jp.ac.ixteria.db.logistics.Logistics;
import jp.ac.ixteria.db.logistics.Scopus;
import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.UTLFException;
import jp.ac.ixteria.db.utlf.content.UString;

import jp.ac.ixteria.edb.EDB;
import jp.ac.ixteria.edb.EdbDate;
import jp.ac.ixteria.edb.EdbDate2;
import jp.ac.ixteria.edb.EdbDatum;
import jp.ac.ixteria.edb.EdbEID;
import jp.ac.ixteria.edb.EdbTable;
import jp.ac.ixteria.edb.EdbTableCondition;
import jp.ac.ixteria.edb.EdbTuple;
import jp.ac.ixteria.edb.tuple.EdbPerson;

/**
 * The works of one table, retrieved from EDB by the manager's term: YEARs years from the first
 * year of the term.
 */
public abstract class WorksRetriever {
	public static EDB edb;
	protected static WorksManager manager;

	public static void initialize(WorksManager mgr) {
		manager = mgr;
		edb = mgr.getEDB();
	}

	/**
	 * A table by its XN, with the EIDs prefetch found in it (l_all).
	 */
	public static class TableInfo {
		public final String name;
		public final String xn;
		public List<EdbEID> l_all = new ArrayList<EdbEID>();
		private EdbTable table;
		public TableInfo(String name,String xn) { this.name = name; this.xn = xn; }
		public synchronized EdbTable getTable() {
			if ( table == null ) table = edb.getTable(xn);
			return table;
		}
	}

	public static class EIDSet extends LinkedHashSet<EdbEID> {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * A query on EDB: request sets it, retrieve runs it once; a null query finds nothing.
	 */
	public static class Retriever {
		private EdbTableCondition condition;
		private List<EdbEID> result;
		public synchronized void request(EdbTableCondition tc) { condition = tc; result = null; }
		public synchronized void retrieve() {
			if ( result == null ) result = condition == null ? new ArrayList<EdbEID>() : edb.search(condition);
		}
		public synchronized List<EdbEID> getResultEIDList() {
			retrieve();
			return result;
		}
		/**
		 * The latest date in the data of the tuples found (EDB keeps no other update date); null
		 * when there is none.
		 */
		public EdbDate getLatestUpdateDate() {
			EdbDate[] latest = { null };
			for ( EdbEID eid : getResultEIDList() ) {
				EdbTuple t = edb.getTuple(eid);
				if ( t == null ) continue;
				t.walk(new EdbTuple.TCDCallbackListener<EdbDate[]>(latest) {
					public boolean callback(EdbDatum d) {
						EdbDate date = d.getDate();
						EdbDate[] l = getContext();
						if ( date != null && date.isUsable() && (l[0] == null || date.intValue() > l[0].intValue()) ) l[0] = date;
						return true;
					}
				});
			}
			return latest[0];
		}
	}

	/**
	 * A kind of work: its EID, name, and short name for the tables (kname; null: the EID stands).
	 */
	public static class WorkKind {
		public final int eid;
		public final String sname;
		public final String name;
		public final String kname;
		public WorkKind(int eid,String n) { this(eid,null,n,null); }
		public WorkKind(int eid,String s,String n) { this(eid,s,n,s); }
		public WorkKind(int eid,String s,String n,String kn) { this.eid = eid; sname = s; name = n; kname = kn; }
		public String getName() { return name; }
	}

	public TableInfo tbl;
	protected int YEARs;

	protected WorksRetriever(TableInfo tbl) {
		this.tbl = tbl;
		YEARs = manager.getYears();
	}

	public EdbTable getTable() { return tbl.getTable(); }

	/**
	 * The query of the table's works in the period.
	 */
	public abstract EdbTableCondition baseCondition(EdbDate2 p);

	/**
	 * Fills tbl.l_all with the EIDs of the works in the period; with preload, reads their tuples.
	 */
	public void prefetch(EdbDate2 p,boolean preload) {
		Retriever r = new Retriever();
		r.request(baseCondition(p));
		tbl.l_all = r.getResultEIDList();
		if ( preload ) for ( EdbEID eid : tbl.l_all ) edb.getTuple(eid);
	}

	/**
	 * The Scopus ids of the articles of the person's Scopus author ids (its @.scopus data): the
	 * "EID" entries of the author records the UTLF resolver gives.
	 */
	protected static Set<Scopus.ScopusArticleId> retrieveScopusArticleIdsViaAUID(EdbPerson person) {
		Set<Scopus.ScopusArticleId> set = new HashSet<Scopus.ScopusArticleId>();
		for ( EdbDatum datum : person.iterable("@.scopus") ) {
			try {
				UTLF u = Logistics.getUTLFResolver().resolve(new Scopus.ScopusAuthorId(datum.getUsableEnglish()));
				if ( u == null ) continue;
				for ( UString us : u.getContentDict().getObjectList(UString.class,"EID") ) set.add(new Scopus.ScopusArticleId(us.getText()));
			} catch ( UTLFException | IOException ex ) {
				System.err.println(ex);
			}
		}
		return set;
	}

	protected Retriever[] createRetrievers(int n) {
		Retriever[] rs = new Retriever[n];
		for ( int i = 0; i < n; ++i ) rs[i] = new Retriever();
		return rs;
	}
	protected EIDSet[] createEIDSets(int n) {
		EIDSet[] ss = new EIDSet[n];
		for ( int i = 0; i < n; ++i ) ss[i] = new EIDSet();
		return ss;
	}
	protected EIDSet[][] createEIDSets(int y,int k) {
		EIDSet[][] ss = new EIDSet[y][];
		for ( int i = 0; i < y; ++i ) ss[i] = createEIDSets(k);
		return ss;
	}
}
