// Stand-in for the Scopus client library's article record (com.elsevier.scopus): the id handler
// and the cover date read from the external RDB, the members Works calls.
package com.elsevier.scopus;

import java.sql.SQLException;
import java.util.List;

import jp.ac.ixteria.db.common.PgRDB;
import jp.ac.ixteria.db.logistics.Logistics;
import jp.ac.ixteria.db.utlf.UTLFException;
import jp.ac.ixteria.db.utlf.content.UDate;

public class Article {
	public static class IdHandler {
		// the eid the tables key on
		public String createId(Logistics.Id<?> id) { return id.getLocalId(1); }
	}
	public static final IdHandler idHandler = new IdHandler();

	// The cover date of the article in the external RDB; null without the cluster, the row or the server.
	public static UDate extrdbGetDate(String eid) {
		if (Logistics.extrdbCluster == null) return null;
		try {
			List<String> l = Logistics.extrdbCluster.select1(new PgRDB.Fields(ArticleAbstract.extrdb_c_date),
				new PgRDB.From(ArticleAbstract.extrdb_t_abstract.getTable()),
				new PgRDB.Where(ArticleAbstract.extrdb_c_eid.eq(eid)));
			if (l.isEmpty() || l.get(0) == null) return null;
			UDate date = new UDate();
			date.setDateYMD(l.get(0));
			return date;
		} catch (SQLException | UTLFException ex) {
			System.err.println("extrdbGetDate " + eid + ": " + ex);
			return null;
		}
	}
}
