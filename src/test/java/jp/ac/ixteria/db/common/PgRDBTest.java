/*
 * Builds a select with PgRDB's query classes over ArticleAbstract's table and column constants,
 * including a BETWEEN and an EXISTS subquery, and checks both the SQL text and the parameter list.
 * Each literal becomes a ? and is appended to params in the order it appears in the SQL: 2020,
 * 2022, then "1700".
 */
package jp.ac.ixteria.db.common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.elsevier.scopus.ArticleAbstract;

class PgRDBTest {
	@Test
	void valuesBecomeParameters() {
		// the query of Works.retrieveMyOrganizationScopusIds
		PgRDB.Table t1 = ArticleAbstract.extrdb_t_abstract.getTable().as("t1");
		PgRDB.Table t2 = ArticleAbstract.extrdb_t_area.getTable().as("t2");
		// Comparing two columns adds no parameter; each column is qualified by its table alias.
		PgRDB.Where sw = new PgRDB.Where(ArticleAbstract.extrdb_c_eid.of(t1).eq(ArticleAbstract.extrdb_c_eid.of(t2)));
		sw.append(ArticleAbstract.extrdb_c_subject.in(Set.of("1700")));
		List<Object> params = new ArrayList<Object>();
		String sql = PgRDB.select(new PgRDB.Fields(ArticleAbstract.extrdb_c_eid), new PgRDB.From(t1),
			new PgRDB.Where(ArticleAbstract.extrdb_c_ours, ArticleAbstract.extrdb_c_year.between(2020, 2022),
				new PgRDB.Condition(new PgRDB.Exists(new PgRDB.From(t2), sw))), params);
		assertEquals("SELECT eid FROM scopus_abstract AS t1 WHERE ours AND year BETWEEN ? AND ?"
			+ " AND EXISTS (SELECT 1 FROM scopus_area AS t2 WHERE t1.eid = t2.eid AND subject IN (?))", sql);
		assertEquals(List.of(2020, 2022, "1700"), params);
	}
}
