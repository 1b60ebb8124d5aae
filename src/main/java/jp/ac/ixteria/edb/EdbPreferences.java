package jp.ac.ixteria.edb;

// Settings of the EDB tools
public class EdbPreferences {
	// The folder where documents are kept: the system property edb.warehouse, else the working folder.
	public static String getWarehouseDirectory()
	{
		return System.getProperty("edb.warehouse",System.getProperty("user.dir"));
	}
}
