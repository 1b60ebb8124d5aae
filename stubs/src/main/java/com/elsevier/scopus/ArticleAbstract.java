// Stand-in for the Scopus client library's article abstract record (com.elsevier.scopus): only the
// descriptors of its tables and columns in the external RDB that Works names.
package com.elsevier.scopus;

import jp.ac.ixteria.db.common.PgRDB;

public class ArticleAbstract {
	public static class TableDef {
		final String name;
		TableDef(String name) { this.name = name; }
		public PgRDB.Table getTable() { return new PgRDB.Table(name); }
	}
	public static final TableDef extrdb_t_abstract = new TableDef("scopus_abstract");
	public static final TableDef extrdb_t_area = new TableDef("scopus_area");
	public static final PgRDB.Column extrdb_c_eid = new PgRDB.Column("eid");
	public static final PgRDB.Column extrdb_c_date = new PgRDB.Column("cover_date");
	public static final PgRDB.Column extrdb_c_year = new PgRDB.Column("year");
	public static final PgRDB.Column extrdb_c_fyear = new PgRDB.Column("fyear");
	public static final PgRDB.Column extrdb_c_ours = new PgRDB.Column("ours");
	public static final PgRDB.Column extrdb_c_subject = new PgRDB.Column("subject");
}
