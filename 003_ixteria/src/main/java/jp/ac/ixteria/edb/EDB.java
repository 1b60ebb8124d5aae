package jp.ac.ixteria.edb;

// EDB session (filled in by the EDB issue)
public class EDB {
	public EDB() {
	}
}
