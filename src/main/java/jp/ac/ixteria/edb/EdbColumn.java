/*
 * Describes one table column and travels with tables over serialization. It holds the column's XN
 * key, its multilingual name and an obsolete flag, and all three are fixed at construction.
 */
package jp.ac.ixteria.edb;

import java.io.Serializable;

import jp.ac.ixteria.db.common.MLText;

// A column of a table, named by its XN (e.g. "@.title").
public class EdbColumn implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String	xn;
	private final MLText	name;
	private final boolean	obsoleted;

	public EdbColumn(String xn,MLText name,boolean obsoleted)
	{
		this.xn			= xn;
		this.name		= name;
		this.obsoleted	= obsoleted;
	}

	public String getXN()			{ return xn; }
	public MLText getMLName()		{ return name; }
	public boolean isObsoleted()	{ return obsoleted; }
}
