/*
 * Swing window that edits one UTLF document held in memory. On construction it reads the
 * document's form, then builds one DictPane per top-level object, stacked in a scrolling panel
 * under a caption label, and adds menus for close, save, save-as and undo. Saving gathers the
 * panes' dicts back into the document and writes it to a file. Editing passes through
 * registEditorObject, which ends the active StringPane edit before another starts, and through an
 * undo stack whose size also serves as the modified flag. Closing, by menu or by the window,
 * notifies the owning manager.
 */
package jp.ac.ixteria.db.utlf.gui.general;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Stack;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.UTLFContent;
import jp.ac.ixteria.db.utlf.UTLFException;
import jp.ac.ixteria.db.utlf.UTLFForm;
import jp.ac.ixteria.db.utlf.content.UArray;
import jp.ac.ixteria.db.utlf.content.UObject;
import jp.ac.ixteria.db.utlf.gui.UTLFEditor;
import jp.ac.ixteria.db.utlf.gui.UTLFManager;
import jp.ac.ixteria.edb.EdbFile;
import jp.ac.ixteria.edb.EdbPreferences;
import jp.ac.ixteria.edb.gui.EdbCursor;
import jp.ac.ixteria.edb.gui.EdbGUI;
import jp.ac.ixteria.edb.gui.EdbLabel;
import jp.ac.ixteria.edb.gui.EdbMenu;
import jp.ac.ixteria.edb.gui.EdbPanel;

/**
 * As a MouseListener on itself, a click on the frame ends any text edit in progress.
 */
public final class UTLFGeneralEditor extends JFrame implements UTLFEditor,MouseListener {
	// window size
	static final int WIDTH  = 1024;
	/**
	 * These sizes are passed to EdbGUI.getPreferredBounds to place the frame.
	 */
	static final int HEIGHT = 736;
	// main menu bar
	private JMenuBar mainMenuBar = new JMenuBar();
	// main menu
	protected EdbMenu editorMenu;
	// edit menu
	protected EdbMenu editMenu;
	/**
	 * This item is created disabled and is enabled only while the undo stack holds entries.
	 */
	protected EdbMenu.Item undoMenuItem;
	// UTLF format
	protected UTLFForm form;
	// actual file
	private File utlfFile;		// file
	/**
	 * With the URL constructor, utlfFile stays null, so the first plain save goes through the file
	 * dialog.
	 */
	private URL utlfURL;		// url
	/**
	 * On save this same object has its date, format and content replaced before it is written.
	 */
	private UTLF utlf;
	// owner of this editor
	private UTLFManager manager;

	public static Font TEXT_FONT = new Font("sansSerif",Font.PLAIN,11);

	// dictionary panes
	private ArrayList<DictPane> dictPanes = new ArrayList<>();

	private void redraw() {
	}

	// saved object
	private String originalString;

	// top panel for all dictionaries
	private EdbPanel topPanel;
	private EdbLabel rootLabel;

	// set the window title
	void setEditorTitle(){
		String title = "UTLFエディタ: "+utlfFile;
		// The modified state is read from the undo stack, not from a comparison with the saved
		// text.
		if(utlfEditorIsModified()) title += " (Modified)";
		setTitle(title);
	}

	// construct from a file or a URL
	UTLFGeneralEditor(final UTLFManager mgr,final File file,final UTLF u) {
		super("UTLFエディタ");
		manager = mgr;
		utlfFile = file;
		utlf = u;
		// initialize reads utlf, so it must run after the fields are assigned.
		initialize();
	}
	UTLFGeneralEditor(final UTLFManager mgr,final URL url,final UTLF u) {
		super("UTLFエディタ");
		manager = mgr;
		utlfURL = url;
		utlf = u;
		initialize();
	}
	private void initialize() {
		try {
			// If reading the form fails, form stays null and the panes are built without column
			// definitions, under "Root" labels.
			form = utlf.getForm();
			if(form!=null)form.printSummary(System.out);
		} catch(UTLFException ex) {
			System.err.println(ex);
		}
		makePanel();
	}

	// make the dynamic panel panel
	void makePanel() {
		originalString = "";
		try {
			topPanel = new EdbPanel();
			// y is the first grid index and each object takes two of them. The root label and
			// expand label share one, and the pane takes the next. Two objects fill 0 to 3, with
			// padding at 4.
			int y=0;
			for(UObject uo:utlf.getContent().getObjectAsArray().getObjects()) {
				// Root node
				if(form!=null) {
					if(form.hasCaptionColumn()) {
						String cap = "";
						for(UTLFForm.Column c:form.getCaptionColumns()) {
							// Caption columns are joined in form order with no separator between
							// their texts.
							cap += uo.asDict().getObject(c.getName()).getText();
						}
						rootLabel = new EdbLabel(cap);
					} else {
						rootLabel = new EdbLabel(form.getName());
					}
				} else {
					rootLabel = new EdbLabel("Root");
				}
				rootLabel.setBorder(EdbGUI.etchedBorder);
				rootLabel.setFont(EdbGUI.SMALL_FONT);
				topPanel.add(y,0,rootLabel);
				// Without a form, null is passed as the column list.
				DictPane dp = new DictPane(this, uo.asDict(),
						form!=null?form.getColumns():null);
				dictPanes.add(dp);
				// table label
				topPanel.add(y++,1,dp.getExpandLabel(), GridBagConstraints.WEST);
				topPanel.add(y++,1,dp);
			}
			topPanel.addPadding(y++,ArrayPane.SIZE);
		} catch(UTLFException ex) {
			// The panes do not hold the whole document: the user is told, and a save asks where to
			// write, so the file it was read from is not overwritten with less.
			System.err.println(ex);
			EdbGUI.showNotice(null, "読み込みに失敗しました．\n"+ex);
			utlfFile = null;
		}
		// The scroll pane is added even after a read failure, showing the panes built so far.
		JScrollPane sp = new JScrollPane(topPanel);
		getContentPane().add(sp);
		// set the frame size
		setBounds(EdbGUI.getPreferredBounds(WIDTH, HEIGHT));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// add menus
		addMenus();
		setJMenuBar(mainMenuBar);
		setVisible(true);
		addMouseListener(this);
	}

	public boolean save(File file) {
		try {
			UTLFContent content;
			// A single pane's dict is written directly. Any other count, including zero, is
			// wrapped in a UArray.
			if(dictPanes.size()==1) {
				content = new UTLFContent(dictPanes.get(0).getDict());
			} else {
				UArray ua = new UArray();
				for(DictPane dp:dictPanes) {
					ua.addObject(dp.getDict());
				}
				content = new UTLFContent(ua);
			}
			utlf.setDateNow();
			if(form!=null)utlf.setFormat(form.getFormID());
			utlf.setContent(content);
			utlf.write(EdbFile.openForPrint(file));
			// The title is rebuilt after writing, but the undo stack is kept as it is.
			setEditorTitle();
			return true;
		} catch(UTLFException ex) {
			EdbGUI.showNotice(null, "保存に失敗しました．\n"+ex);
		} catch(FileNotFoundException ex) {
			EdbGUI.showNotice(null, "保存に失敗しました．\n"+ex);
		} catch(IOException ex) {
			EdbGUI.showNotice(null, "保存に失敗しました．\n"+ex);
		}
		// Every failure shows a notice and returns false.
		return false;
	}
	boolean saveProcedure(final boolean as) {
		// save
		if(!as && utlfFile!=null) {
			EdbCursor.setWaitCursor(this);
			boolean st = save(utlfFile);
			EdbCursor.setNormalCursor(this);
			return st;
		}
		JFileChooser chooser = new JFileChooser(EdbPreferences.getWarehouseDirectory());
		// Without a file the dialog offers a default name; utlfFile stays unset until a file is
		// chosen, so after a cancel the next save asks again.
		chooser.setSelectedFile(utlfFile!=null?utlfFile:new File("Untitled."+UTLFManager.UTLF_EXT));
		// For save-as, the dialog opens in the current file's folder instead of the warehouse
		// directory.
		if(as && utlfFile!=null && utlfFile.getParent()!=null) {
			chooser.setCurrentDirectory(new File(utlfFile.getParent()));
		}
		// Cancel returns before utlfFile is touched.
		if(chooser.showSaveDialog(this)==JFileChooser.CANCEL_OPTION) return false;
		utlfFile = chooser.getSelectedFile();
		int i=utlfFile.getName().lastIndexOf('.');
		// The extension is added only when the name has no dot: "data" becomes "data." plus
		// UTLF_EXT, while "data.txt" is kept.
		if(i<0)utlfFile = new File(utlfFile.getPath()+"."+UTLFManager.UTLF_EXT);
		EdbCursor.setWaitCursor(this);
		boolean st = save(utlfFile);
		EdbCursor.setNormalCursor(this);
		return st;
	}

	// メニュー
	public void addMenus() {
		mainMenuBar.setFont(EdbGUI.MENU_FONT);
		// initialize and add editor menu
		editorMenu = new EdbMenu("UTLFエディタ",EdbGUI.MENUBAR_FONT);
		editorMenu.add(new EdbMenu.Item("閉じる",EdbMenu.getShortcutKeyStroke(KeyEvent.VK_W), new ActionListener(){
			public void actionPerformed(final ActionEvent ae) {
				closeEditor();
			}
		}, true));
		editorMenu.add(new EdbMenu.Item("保存",EdbMenu.getShortcutKeyStroke(KeyEvent.VK_S), new ActionListener(){
			public void actionPerformed(final ActionEvent ae) {
				saveProcedure(false);
			}
		}, true));
		// This uses the same key as save, with the extra flag set.
		editorMenu.add(new EdbMenu.Item("別名で保存...",EdbMenu.getShortcutKeyStroke(KeyEvent.VK_S,true), new ActionListener(){
			public void actionPerformed(final ActionEvent ae) {
				saveProcedure(true);
			}
		}, true));
		mainMenuBar.add(editorMenu);
		// initialize and add edit menu
		editMenu = new EdbMenu("編集",EdbGUI.MENUBAR_FONT);
		editMenu.add(undoMenuItem = new EdbMenu.Item("Undo",EdbMenu.getShortcutKeyStroke(KeyEvent.VK_Z), new ActionListener(){
			public void actionPerformed(final ActionEvent ae) {
				editorUndo();
			}
		}, false));
		mainMenuBar.add(editMenu);
	}



	JPopupMenu popupMenu;
	/**
	 * Any open edit is ended first. Callers then add entries through popupAdd and popupSeparator,
	 * and call popupShow.
	 */
	void popupMake(MouseEvent e) {
		registEditorObject(null);
		popupMenu = new JPopupMenu();
		popupMenu.addPopupMenuListener(new PopupMenuListener(){
			public void popupMenuCanceled(PopupMenuEvent e) {
				// Clearing the field when the menu closes or is cancelled makes isPopupShown false
				// again.
				popupMenu = null;
			}
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				popupMenu = null;
			}
		});
	}
	void popupAdd(JMenu m) {
		popupMenu.add(m);
	}
	void popupAdd(JMenuItem m) {
		popupMenu.add(m);
	}
	void popupSeparator() {
		// An empty menu gets no separator, so the menu never begins with one.
		if(popupMenu.getComponentCount()>0)
			popupMenu.add(new JSeparator());
	}
	void popupShow(MouseEvent e) {
		// An empty menu is never shown and is dropped at once.
		if(popupMenu.getComponentCount()>0)
			popupMenu.show(e.getComponent(), e.getX()+8, e.getY());
		else popupMenu = null;
	}
	boolean isPopupShown() {
		return popupMenu!=null;
	}
	boolean isSimpleButton1Click(MouseEvent e) {
		// Clicks made while a popup is open, or that would open one, are not counted as simple
		// clicks.
		return e.getButton()==MouseEvent.BUTTON1 && !isPopupShown() && !e.isPopupTrigger() && e.getClickCount()==1;
	}
	boolean isSimpleButton1DoubleClick(MouseEvent e) {
		return e.getButton()==MouseEvent.BUTTON1 && !isPopupShown() && !e.isPopupTrigger() && e.getClickCount()==2;
	}

	public String edbWindowGetTitle() {
		return this.getTitle();
	}
	public void edbWindowSetVisible(boolean v) {
		this.setVisible(v);
	}

	void browserRedraw(boolean all) {
	}

	// for mouse click
	@Override
	public void mouseClicked(MouseEvent e) {
		// A click on the frame itself ends the current edit, and focus goes back to the frame.
		registEditorObject(null);
	}
	@Override
	public void mousePressed(MouseEvent e) {}
	@Override
	public void mouseReleased(MouseEvent e) {}
	@Override
	public void mouseEntered(MouseEvent e) {}
	@Override
	public void mouseExited(MouseEvent e) {}

	// update
	void editorInnovate() {
		// Called after an edit ends with a change and after an undo.
		redraw();
	}
	public void closeEditor() {
		// The manager is told before the frame is disposed.
		utlfEditorClose();
		this.dispose();
	}

	// regist editorial object
	StringPane editorObject = null;
	public void registEditorObject(StringPane eo) {
		// Registering the pane that is already active does nothing, so its edit is not restarted.
		if(editorObject==eo)return;
		if(editorObject!=null) {
			// A true result from endEdit triggers a refresh.
			if(editorObject.endEdit()) {
				editorInnovate();
			}
			editorObject = null;
		}
		// If startEdit refuses, or null is passed, no pane stays active and the frame takes focus.
		if(eo!=null && eo.startEdit()) {
			editorObject = eo;
		} else this.requestFocus();
	}

	// closing window
	@Override
	public void processWindowEvent(WindowEvent ev) {
		switch(ev.getID()){
		case WindowEvent.WINDOW_CLOSING:
			// The manager is notified, and then super applies DISPOSE_ON_CLOSE.
			utlfEditorClose();
			break;
		default:
		}
		super.processWindowEvent(ev);
	}


	void printHTML() {
		// At present this only ends the current edit.
		registEditorObject(null);
	}

	private class UndoContext {
		/**
		 * Each entry pairs the object that can restore a change with the value it needs for that.
		 */
		UndoContext(UndoInf target,Object value) {
			this.target = target;
			this.value = value;
		}
		UndoInf target;
		Object value;
	}
	interface UndoInf {
		/**
		 * The result is ignored by editorUndo.
		 */
		boolean undo(Object value);
	}
	Stack<UndoContext> undoStack = new Stack<>();
	public boolean utlfEditorIsModified() {
		return undoStack.size()>0;
	}
	void editorUndoPush(final UndoInf target,final Object value) {
		// Pushing always leaves the undo item enabled.
		undoStack.push(new UndoContext(target,value));
		undoMenuItem.setEnabled(!undoStack.empty());
	}
	void editorUndo() {
		// The open pane's edit is finished before the stack is popped.
		registEditorObject(null);
		if(!undoStack.empty()) {
			UndoContext uc = undoStack.pop();
			if(uc!=null) {
				uc.target.undo(uc.value);
				editorInnovate();
			}
		}
		// The item is disabled once the last entry is undone.
		undoMenuItem.setEnabled(!undoStack.empty());
	}
	public void utlfEditorClose() {
		manager.utlfManagerEditorClosed(this);
	}

}
