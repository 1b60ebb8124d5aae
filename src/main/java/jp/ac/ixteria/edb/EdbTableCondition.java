/*
 * Holds a query on one table as a list of conditions joined by AND. matches first checks that the
 * tuple's table XN equals this table's, then asks each condition in the order added, stopping at
 * the first that fails.
 */
package jp.ac.ixteria.edb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// A query on one table: the tuples of the table that meet every condition.
public class EdbTableCondition implements Serializable {
	private static final long serialVersionUID = 1L;

	private final EdbTable				table;
	private final List<EdbCondition>	conditions = new ArrayList<>();

	public EdbTableCondition(EdbTable table)
	{
		this.table = table;
	}

	public EdbTableCondition(EdbTable table,EdbCondition condition)
	{
		this(table);
		addCondition(condition);
	}

	public EdbTable getTable()
	{
		return table;
	}

	// A null condition adds nothing.
	public void addCondition(EdbCondition condition)
	{
		if(condition != null) conditions.add(condition);
	}

	public void addConditions(EdbCondition[] cs)
	{
		if(cs == null) return;
		for(EdbCondition c : cs) addCondition(c);
	}

	public boolean matches(EdbTuple tuple)
	{
		if(!table.getXN().equals(tuple.getTableXN())) return false;
		for(EdbCondition c : conditions){
			if(!c.matches(tuple)) return false;
		}
		// With no conditions added, every tuple of the table matches.
		return true;
	}

	public String toString()
	{
		return table.getXN() + " where " + conditions;
	}
}
