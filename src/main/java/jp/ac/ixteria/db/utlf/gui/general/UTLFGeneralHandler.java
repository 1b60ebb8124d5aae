/*
 * Connects a UTLFManager to UTLFGeneralEditor windows: each open call builds an editor from a file
 * or URL and registers it with the manager, and opened and closed events pass straight through to
 * the manager. Instances come only from newUTLFHandler, which first sets up the static EDB.
 */
package jp.ac.ixteria.db.utlf.gui.general;

import java.io.File;
import java.net.URL;

import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.gui.UTLFEditor;
import jp.ac.ixteria.db.utlf.gui.UTLFHandler;
import jp.ac.ixteria.db.utlf.gui.UTLFManager;
import jp.ac.ixteria.edb.EDB;

public final class UTLFGeneralHandler implements UTLFHandler {
	UTLFManager manager;
	static EDB edb;		// default EDB!
	public UTLFManager getUTLFManager() {
		return manager;
	}
	/**
	 * Private, so newUTLFHandler is the only way to get an instance, and the EDB setup always
	 * comes first.
	 */
	private UTLFGeneralHandler(final UTLFManager mgr) {
		this.manager = mgr;
	}
	public boolean utlfHandlerOpenEditor(final File file,final UTLF utlf) {
		UTLFGeneralEditor ge = new UTLFGeneralEditor(manager,file,utlf);
		manager.utlfManagerEditorOpened(ge);
		// ge is never null here, so this always returns true.
		return ge!=null;
	}
	/**
	 * Works like the file variant, except that the editor has no file until its first save asks
	 * for one.
	 */
	public boolean utlfHandlerOpenEditor(final URL url,final UTLF utlf) {
		UTLFGeneralEditor ge = new UTLFGeneralEditor(manager,url,utlf);
		manager.utlfManagerEditorOpened(ge);
		return ge!=null;
	}
	public void utlfHandlerEditorOpened(UTLFEditor ed) {
		manager.utlfManagerEditorOpened(ed);
	}
	public void utlfHandlerEditorClosed(UTLFEditor ed) {
		manager.utlfManagerEditorClosed(ed);
	}

	/**
	 * Each call replaces the shared static edb with a new standalone instance.
	 */
	public static UTLFHandler newUTLFHandler(UTLFManager mgr) {
		edb = new EDB();
		edb.standalone();
		return new UTLFGeneralHandler(mgr);
	}
}
