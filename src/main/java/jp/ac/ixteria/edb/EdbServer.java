package jp.ac.ixteria.edb;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

// What EDB asks its server over RMI; the server is bound under NAME in the registry.
public interface EdbServer extends Remote {
	String NAME = "EDB";

	// The operator the session runs as (user is EdbEID.NULL for a session without a user).
	EdbEID signIn(EdbEID user,char[] password) throws RemoteException;

	// null when there is no such entity
	EdbTuple getTuple(EdbEID eid) throws RemoteException;

	// null when there is no such table
	EdbTable getTable(String xn) throws RemoteException;

	// The EIDs of the tuples meeting the condition, in EID order.
	List<EdbEID> search(EdbTableCondition condition) throws RemoteException;
}
