package jp.ac.ixteria.db.utlf.gui;

// An editor window of one UTLF document
public interface UTLFEditor {
	// true while there are changes to save
	boolean utlfEditorIsModified();
	// tells the manager that the editor closes
	void utlfEditorClose();
	String edbWindowGetTitle();
	void edbWindowSetVisible(boolean v);
}
