package jp.ac.ixteria.db.utlf.gui;

import java.io.File;
import java.net.URL;

import jp.ac.ixteria.db.utlf.UTLF;

// Opens editors of UTLF documents for a manager
public interface UTLFHandler {
	UTLFManager getUTLFManager();
	boolean utlfHandlerOpenEditor(File file,UTLF utlf);
	boolean utlfHandlerOpenEditor(URL url,UTLF utlf);
	void utlfHandlerEditorOpened(UTLFEditor ed);
	void utlfHandlerEditorClosed(UTLFEditor ed);
}
