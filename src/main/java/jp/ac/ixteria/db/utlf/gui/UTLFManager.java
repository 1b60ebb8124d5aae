package jp.ac.ixteria.db.utlf.gui;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.UTLFException;
import jp.ac.ixteria.db.utlf.gui.general.UTLFGeneralHandler;
import jp.ac.ixteria.edb.EdbPreferences;
import jp.ac.ixteria.edb.gui.EdbGUI;

// Keeps the open editors; the program ends when the last one closes
public class UTLFManager {
	public static final String UTLF_EXT = "utlf";
	private ArrayList<UTLFEditor> editors = new ArrayList<>();
	private UTLFHandler handler;

	public UTLFManager() {
		handler = UTLFGeneralHandler.newUTLFHandler(this);
	}

	public void utlfManagerEditorOpened(UTLFEditor ed) {
		if(!editors.contains(ed)) editors.add(ed);
	}
	public void utlfManagerEditorClosed(UTLFEditor ed) {
		editors.remove(ed);
		if(editors.isEmpty()) System.exit(0);
	}

	// Reads file as a UTLF document with content and opens an editor; otherwise a notice
	public boolean open(File file) {
		file = file.getAbsoluteFile();
		UTLF utlf;
		try(Reader r = new InputStreamReader(new FileInputStream(file),StandardCharsets.UTF_8)) {
			utlf = new UTLF(r);
			utlf.getContent();
		} catch(IOException|UTLFException ex) {
			System.err.println(file+": "+ex);
			EdbGUI.showNotice(null,file+" はUTLFとして読めません．\n"+ex);
			return false;
		}
		return handler.utlfHandlerOpenEditor(file,utlf);
	}
	// A file chooser for one UTLF file
	public boolean choose() {
		JFileChooser chooser = new JFileChooser(EdbPreferences.getWarehouseDirectory());
		chooser.setFileFilter(new FileNameExtensionFilter("UTLF (*."+UTLF_EXT+")",UTLF_EXT));
		if(chooser.showOpenDialog(null)!=JFileChooser.APPROVE_OPTION) return false;
		return open(chooser.getSelectedFile());
	}

	// UTLFManager [FILE...]: an editor for each file; none: a file chooser
	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			UTLFManager manager = new UTLFManager();
			if(args.length==0) manager.choose();
			for(String a : args) manager.open(new File(a));
			if(manager.editors.isEmpty()) System.exit(1);
		});
	}
}
