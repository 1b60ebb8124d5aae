package jp.ac.ixteria.db.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Builds SELECT statements for PostgreSQL from tables, columns and conditions. Values are never
 * written into the SQL text: each becomes a ? and goes, in order, to the parameter list.
 */
public class PgRDB {
	/** A part of a statement. */
	public static abstract class Node {
		abstract void sql(StringBuilder sb,List<Object> params);
	}
	// a value given as a parameter
	static class Value extends Node {
		final Object value;
		Value(Object v) { value = v; }
		void sql(StringBuilder sb,List<Object> params) { sb.append('?'); params.add(value); }
	}
	// the parts in order: strings are SQL text, nodes write themselves
	static void sql(StringBuilder sb,List<Object> params,Object... parts) {
		for ( Object p : parts ) {
			if ( p instanceof Node ) ((Node)p).sql(sb,params); else sb.append(p);
		}
	}

	public static class Table extends Node {
		final String name, alias;
		public Table(String name) { this(name,null); }
		Table(String name,String alias) { this.name = name; this.alias = alias; }
		public Table as(String alias) { return new Table(name,alias); }
		String ref() { return alias != null ? alias : name; }
		void sql(StringBuilder sb,List<Object> params) { sb.append(alias != null ? name+" AS "+alias : name); }
	}

	/** A condition of a WHERE clause. */
	public static class Condition extends Node {
		private final Object[] parts;
		Condition(Object... parts) { this.parts = parts; }
		public Condition(Exists exists) { this("EXISTS (",exists,")"); }
		void sql(StringBuilder sb,List<Object> params) { PgRDB.sql(sb,params,parts); }
	}

	/** A column, by itself or of a table; as a condition, a boolean column. */
	public static class Column extends Condition {
		final String name;
		final Table table;
		public Column(String name) { this(name,null); }
		Column(String name,Table table) { this.name = name; this.table = table; }
		public Column of(Table t) { return new Column(name,t); }
		void sql(StringBuilder sb,List<Object> params) { sb.append(table != null ? table.ref()+"."+name : name); }
		public Condition eq(Column c) { return new Condition(this," = ",c); }
		public Condition eq(Object value) { return new Condition(this," = ",new Value(value)); }
		public Condition between(int from,int to) { return new Condition(this," BETWEEN ",new Value(from)," AND ",new Value(to)); }
		public Condition in(Collection<String> values) {
			List<Object> parts = new ArrayList<Object>();
			parts.add(this);
			parts.add(" IN (");
			for ( String v : values ) {
				if ( parts.size() > 2 ) parts.add(",");
				parts.add(new Value(v));
			}
			parts.add(")");
			// IN () is not SQL: no values, no row
			return values.isEmpty() ? new Condition("FALSE") : new Condition(parts.toArray());
		}
	}

	/** The conditions, all of which must hold. */
	public static class Where extends Node {
		final List<Condition> conditions = new ArrayList<Condition>();
		public Where(Condition... cs) { conditions.addAll(Arrays.asList(cs)); }
		public Where append(Condition c) { conditions.add(c); return this; }
		void sql(StringBuilder sb,List<Object> params) {
			for ( int i = 0; i < conditions.size(); ++i ) {
				sb.append(i == 0 ? " WHERE " : " AND ");
				conditions.get(i).sql(sb,params);
			}
		}
	}

	public static class Fields extends Node {
		final Column[] columns;
		public Fields(Column... cs) { columns = cs; }
		void sql(StringBuilder sb,List<Object> params) { join(sb,params,columns); }
	}

	public static class From extends Node {
		final Table[] tables;
		public From(Table... ts) { tables = ts; }
		void sql(StringBuilder sb,List<Object> params) { sb.append(" FROM "); join(sb,params,tables); }
	}

	/** A subquery that holds when it gives a row. */
	public static class Exists extends Node {
		final From from;
		final Where where;
		public Exists(From from,Where where) { this.from = from; this.where = where; }
		void sql(StringBuilder sb,List<Object> params) { PgRDB.sql(sb,params,"SELECT 1",from,where); }
	}

	static void join(StringBuilder sb,List<Object> params,Node[] nodes) {
		for ( int i = 0; i < nodes.length; ++i ) {
			if ( i > 0 ) sb.append(", ");
			nodes[i].sql(sb,params);
		}
	}

	/** The SELECT statement; its values are added to params. */
	public static String select(Fields fields,From from,Where where,List<Object> params) {
		StringBuilder sb = new StringBuilder();
		sql(sb,params,"SELECT ",fields,from,where);
		return sb.toString();
	}
}
