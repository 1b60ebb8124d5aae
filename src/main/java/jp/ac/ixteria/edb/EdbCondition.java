package jp.ac.ixteria.edb;

import java.io.Serializable;

// A condition a tuple meets or not; sent to the EDB server with a query.
public abstract class EdbCondition implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract boolean matches(EdbTuple tuple);
}
