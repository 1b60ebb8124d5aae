package jp.ac.ixteria.edb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// One record of an EDB table: its EID, the table's XN, its owner and its data by column XN, in
// the order they were added.
public class EdbTuple implements EdbEIDHolder, Serializable {
	private static final long serialVersionUID = 1L;

	private final EdbEID						eid;
	private final String						tableXN;
	private final EdbEID						owner;
	private final Map<String,List<EdbDatum>>	data;
	private transient EDB						edb;

	public EdbTuple(String tableXN,EdbEID eid,EdbEID owner)
	{
		this.tableXN	= tableXN;
		this.eid		= eid;
		this.owner		= owner==null ? EdbEID.NULL : owner;
		this.data		= new LinkedHashMap<>();
	}

	// The same tuple seen as a subclass (the data are shared).
	protected EdbTuple(EdbTuple t)
	{
		tableXN	= t.tableXN;
		eid		= t.eid;
		owner	= t.owner;
		data	= t.data;
		edb		= t.edb;
	}

	public void add(EdbDatum datum)
	{
		data.computeIfAbsent(datum.getXN(),k -> new ArrayList<>()).add(datum);
	}

	// Ties the tuple and its data to the session they were read through.
	void attach(EDB edb)
	{
		this.edb = edb;
		for(List<EdbDatum> l : data.values())
			for(EdbDatum d : l) d.edb = edb;
	}

	public EdbEID eid()				{ return eid; }
	public EdbEIDHolder owner()		{ return owner; }
	public String getTableXN()		{ return tableXN; }
	public EDB getEDB()				{ return edb; }

	public boolean isArticle()		{ return "article".equals(tableXN); }
	public boolean isPerson()		{ return "person".equals(tableXN); }
	public boolean isOrganization()	{ return "organization".equals(tableXN); }

	// The data of a column; empty when the tuple has none.
	public Iterable<EdbDatum> iterable(String xn)
	{
		List<EdbDatum> l = data.get(xn);
		return l==null ? Collections.emptyList() : Collections.unmodifiableList(l);
	}

	// The column, or null when the tuple has no data in it.
	public EdbTC seek(String xn)
	{
		List<EdbDatum> l = data.get(xn);
		return l==null ? null : new EdbTC(xn,Collections.unmodifiableList(l));
	}

	public EdbTC seek(EdbColumn column)
	{
		return seek(column.getXN());
	}

	// Resolves the names of the entities the tuple refers to, so its references read as text.
	public void mapping()
	{
		for(List<EdbDatum> l : data.values())
			for(EdbDatum d : l)
				if(d.eidIsValid()) d.getMLName();
	}

	// Hands every datum, column by column, to the listener until it returns false; true when
	// all were handed.
	public boolean walk(TCDCallbackListener<?> listener)
	{
		for(List<EdbDatum> l : data.values())
			for(EdbDatum d : l)
				if(!listener.callback(d)) return false;
		return true;
	}

	public String toString()
	{
		return tableXN + ":" + eid;
	}

	// Receives the data of a tuple (see walk) with a context of its own.
	public static abstract class TCDCallbackListener<T> {
		private final T context;

		public TCDCallbackListener(T context)
		{
			this.context = context;
		}

		public T getContext()
		{
			return context;
		}

		// false stops the walk
		public abstract boolean callback(EdbDatum datum);
	}
}
