/*
 * Wraps an int entity id as an immutable value that compares, hashes and prints by that int, so
 * ids can key maps and sort in id order.
 */
package jp.ac.ixteria.edb;

import java.io.Serializable;

// The id of an EDB entity; 0 or less is no entity.
public class EdbEID implements EdbEIDHolder, Comparable<EdbEID>, Serializable {
	private static final long serialVersionUID = 1L;

	public static final EdbEID NULL = new EdbEID(0);

	private final int value;

	public EdbEID(int value)
	{
		this.value = value;
	}

	public int get()
	{
		return value;
	}

	public boolean isValid()
	{
		return value > 0;
	}

	public EdbEID eid()
	{
		return this;
	}

	public int compareTo(EdbEID o)
	{
		return Integer.compare(value,o.value);
	}

	public boolean equals(Object o)
	{
		// Equality goes by the int alone, matching hashCode, so two separately built ids for the
		// same entity are interchangeable as map keys.
		return (o instanceof EdbEID) && ((EdbEID)o).value == value;
	}

	public int hashCode()
	{
		return value;
	}

	public String toString()
	{
		return Integer.toString(value);
	}
}
