package jp.ac.ixteria.edb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.ac.ixteria.db.common.MLText;

// A table of EDB: its EID, XN (e.g. "article"), name and columns in order.
public class EdbTable implements Iterable<EdbColumn>, Serializable {
	private static final long serialVersionUID = 1L;

	private final EdbEID			eid;
	private final String			xn;
	private final MLText			name;
	private final List<EdbColumn>	columns;
	transient EDB					edb;

	public EdbTable(EdbEID eid,String xn,MLText name,List<EdbColumn> columns)
	{
		this.eid		= eid;
		this.xn			= xn;
		this.name		= name;
		this.columns	= new ArrayList<>(columns);
	}

	public EdbEID eid()				{ return eid; }
	public String getXN()			{ return xn; }
	public MLText getMLName()		{ return name; }
	// The session the table was read through; null for a table built by hand.
	public EDB getEDB()				{ return edb; }

	public Iterator<EdbColumn> iterator()
	{
		return columns.iterator();
	}
}
