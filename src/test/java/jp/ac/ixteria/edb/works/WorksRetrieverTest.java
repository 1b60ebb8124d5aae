/*
 * Runs WorksRetriever against an EdbStandIn server on stubs/edb/data.tsv. A WorksManager over 2021
 * to 2023 is registered with WorksRetriever.initialize before any retriever is built. An Articles
 * retriever prefetches one year of articles, and a bare Retriever runs a query with an added
 * author condition. A tuple is then rendered through WorksPage.createContent, and finally stops
 * the server and clears EDB.SERVER_PROPERTY.
 */
package jp.ac.ixteria.edb.works;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import jp.ac.ixteria.edb.EDB;
import jp.ac.ixteria.edb.EdbColumnCondition;
import jp.ac.ixteria.edb.EdbDate2;
import jp.ac.ixteria.edb.EdbDoc;
import jp.ac.ixteria.edb.EdbEID;
import jp.ac.ixteria.edb.EdbEIDHolder;
import jp.ac.ixteria.edb.EdbTableCondition;
import standin.EdbStandIn;

class WorksRetrieverTest {
	/**
	 * The smallest retriever: one table, and a base condition that keeps rows whose @.date lies in
	 * the period p.
	 */
	static class Articles extends WorksRetriever {
		static TableInfo myTbl = new TableInfo("著作","article");
		Articles() { super(myTbl); }
		public EdbTableCondition baseCondition(EdbDate2 p) {
			return new EdbTableCondition(myTbl.getTable(),EdbColumnCondition.createCondition(myTbl.getTable(),"@.date",p));
		}
	}
	static List<EdbEID> eids(int... ns) {
		List<EdbEID> l = new ArrayList<EdbEID>();
		for ( int n : ns ) l.add(new EdbEID(n));
		return l;
	}

	@Test
	void retrieversGiveTheEIDsOfEDBsQuery() throws Exception {
		int port;
		try ( ServerSocket s = new ServerSocket(0) ) { port = s.getLocalPort(); }
		EdbStandIn server = new EdbStandIn(new File("stubs/edb/data.tsv"));
		server.start(port,null,null);
		try {
			System.setProperty(EDB.SERVER_PROPERTY,"localhost:"+port);
			EDB edb = new EDB();
			assertTrue(edb.connect());
			WorksManager m = new WorksManager(edb) { public boolean isOmitted(EdbEIDHolder eh) { return false; } };
			m.setTerm(2021,2023,false);
			WorksRetriever.initialize(m);
			Articles a = new Articles();
			// YEARs is 3 for 2021 to 2023, the term of the manager given to initialize.
			assertEquals(3,a.YEARs);

			// Index 1 is 2022; prefetch fills l_all with the matching EIDs, here in ascending
			// order.
			a.prefetch(m.y2period(1),false);
			assertEquals(eids(500003,500004,500005,500006,500011,500012,500017,500018,500019,500022),a.tbl.l_all);

			WorksRetriever.Retriever r = new WorksRetriever.Retriever();
			EdbTableCondition tc = a.baseCondition(m.y2period(1));
			// The author condition narrows the 2022 articles to the three by 300001.
			tc.addCondition(EdbColumnCondition.createCondition(a.getTable(),"@.author",new EdbEID(300001)));
			r.request(tc);
			r.retrieve();
			assertEquals(eids(500004,500017,500018),r.getResultEIDList());
			// A null request leaves an empty result list rather than the previous one.
			r.request(null);
			assertTrue(r.getResultEIDList().isEmpty());

			// a tuple as the pages show it
			EdbDoc doc = EdbDoc.getInstance(edb,"HTML");
			doc.print(new WorksPage(edb,"x").createContent(edb.getTuple(new EdbEID(500001))));
			String html = doc.getString();
			assertTrue(html.startsWith("<span style=\"font-weight:bold;\">深層学習による画像認識の高速化</span>"),html);
			assertTrue(html.contains("<br/>著者: <span>山田 太郎</span>"),html);
			assertFalse(html.contains("旧分類"),html);
		} finally {
			server.stop();
			System.clearProperty(EDB.SERVER_PROPERTY);
		}
	}
}
