/*
 * Drives the UTLF general editor through Swing the way a user would. A Manager subclass opens a
 * file and captures the editor it creates. Clicks, typing and popup choices are then dispatched on
 * the event thread, and the tests check the resulting labels, string values, undo state and saved
 * files. serve() skips every test when there is no display, and points the HTTP proxy properties
 * at a WebStandIn server on stubs/web so that the form a document names is fetched from there. A
 * test must open a document before using the helpers, since they read the editor field that
 * Manager sets; dispose() closes all windows after each test.
 */
package jp.ac.ixteria.db.utlf.gui.general;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.gui.UTLFEditor;
import jp.ac.ixteria.db.utlf.gui.UTLFManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.WebStandIn;

// The editor as a user drives it (needs a display: xvfb-run), with the web stand-in serving the form
class UTLFGeneralEditorTest {
	/**
	 * Started once for the class; its port becomes the HTTP proxy port, so URL fetches made by the
	 * editor reach it.
	 */
	static HttpServer web;
	@TempDir Path dir;
	/**
	 * Set by Manager when an editor opens, and the starting point of every component search in the
	 * helpers, so it is null until open() has run.
	 */
	UTLFGeneralEditor editor;

	// the program's manager; it remembers the editor it opens
	class Manager extends UTLFManager {
		/**
		 * Runs when the manager opens an editor; the cast requires the opened editor to be a
		 * UTLFGeneralEditor.
		 */
		public void utlfManagerEditorOpened(UTLFEditor ed) {
			super.utlfManagerEditorOpened(ed);
			editor = (UTLFGeneralEditor)ed;
		}
	}

	@BeforeAll
	static void serve() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		// MouseEvent is loaded before any window shows: its class initializer, run on the event
		// thread by mouse(), can deadlock with the toolkit thread handling a pointer crossing.
		MouseEvent.getMouseModifiersText(0);
		// Port 0 lets the system pick a free port, which is read back for the proxy setting.
		web = WebStandIn.start(Paths.get("stubs/web"), 0);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + web.getAddress().getPort());
	}
	@AfterAll
	static void stop() { if(web!=null) web.stop(0); }
	@AfterEach
	void dispose() throws Exception {
		// Disposes on the event thread; otherwise popups, dialogs and editors left by one test
		// would still be found by showing() in the next.
		edt(() -> { for(Window w : Window.getWindows()) w.dispose(); return null; });
	}

	/**
	 * Runs c on the event thread and blocks the test thread for its result, so components are only
	 * touched from Swing's thread; an exception in c is rethrown wrapped by get, and a hang fails
	 * with a TimeoutException after 30 seconds.
	 */
	static <T> T edt(Callable<T> c) throws Exception {
		FutureTask<T> f = new FutureTask<>(c);
		SwingUtilities.invokeLater(f);
		return f.get(30, TimeUnit.SECONDS);
	}
	// polls c on the event thread until it gives something
	static <T> T waitFor(Callable<T> c) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// Each pass asks the event thread once and then sleeps 50 ms, so there are at most about
		// 600 tries in the 30 seconds.
		for(T t; System.currentTimeMillis() < end; Thread.sleep(50)) {
			if((t = edt(c)) != null) return t;
		}
		// fail throws, so this return only satisfies the generic return type.
		return fail("timed out");
	}
	/**
	 * Depth-first, c first and then children in order, so callers' get(0) means the first match in
	 * this order.
	 */
	static <T> List<T> all(Class<T> k, Component c) {
		List<T> l = new ArrayList<>();
		if(k.isInstance(c)) l.add(k.cast(c));
		if(c instanceof Container) for(Component co : ((Container)c).getComponents()) l.addAll(all(k, co));
		return l;
	}
	/**
	 * Returns the first showing match in any window; a non-null text is compared with the menu
	 * item text through a JMenuItem cast, so text is only passed when k is a menu item type.
	 */
	static <T> T showing(Class<T> k, String text) {
		for(Window w : Window.getWindows()) for(T t : all(k, w)) {
			if(((Component)t).isShowing() && (text == null || text.equals(((JMenuItem)t).getText()))) return t;
		}
		return null;
	}
	static void mouse(Component c, int id, int button) {
		// A synthetic event at (4,4) with click count 1, dispatched straight to the component;
		// popupTrigger is true only for the right button, which is how the popup tests ask for a
		// menu.
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, 4, 4, 1, button == MouseEvent.BUTTON3, button));
	}
	// a click on a menu item of the popup now shown
	static void choose(String item) throws Exception {
		JMenuItem mi = waitFor(() -> showing(JMenuItem.class, item));
		// Hiding the parent popup leaves no menu item showing, so a later choose() cannot match an
		// item of an earlier popup.
		edt(() -> { mi.doClick(); ((JPopupMenu)mi.getParent()).setVisible(false); return null; });
	}

	File open() throws Exception {
		Path p = dir.resolve("members.utlf");
		// Works on a copy in the temporary directory, so Save never changes examples/members.utlf.
		Files.copy(Paths.get("examples/members.utlf"), p);
		return open(p.toFile());
	}
	File open(File f) throws Exception {
		// open returns false when the file is refused; the left click on the expand label of the
		// first DictPane found then shows the entries that labels() and pane() look for.
		assertTrue(edt(() -> new Manager().open(f)));
		edt(() -> { mouse(all(DictPane.class, editor).get(0).getExpandLabel(), MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1); return null; });
		return f;
	}
	List<String> labels() throws Exception {
		return edt(() -> { List<String> l = new ArrayList<>(); for(JLabel j : all(JLabel.class, editor)) l.add(j.getText()); return l; });
	}
	StringPane pane(String text) throws Exception {
		// get() throws NoSuchElementException when no pane has this text, which fails the test.
		return edt(() -> all(StringPane.class, editor).stream().filter(p -> p.getText().equals(text)).findFirst().get());
	}
	// click the string, type over it, click beside it
	JTextPane edit(StringPane sp) throws Exception {
		// The click on textBox starts editing; the JTextPane then found inside the pane is where
		// the caller types.
		edt(() -> { mouse(sp.textBox, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1); return null; });
		return edt(() -> all(JTextPane.class, sp).get(0));
	}
	void endEdit() throws Exception {
		// A click on the first DictPane, beside the string, ends the edit so the typed text
		// reaches the pane's ustring.
		edt(() -> { mouse(all(DictPane.class, editor).get(0), MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1); return null; });
	}
	static String year(File f) throws Exception {
		try(Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
			// Parses the written file afresh and reads Year from the first dict of the content
			// array, so it checks what was saved, not what the editor holds.
			return new UTLF(r).getContent().getObjectAsArray().getObjects().get(0).asDict().getText("Year", null);
		}
	}

	@Test
	void openShowsTheDocumentWithItsFormOrRawKeys() throws Exception {
		// With its form resolved, the document shows values, keys and the form's type and unit
		// labels but no Root.
		open();
		List<String> l = labels();
		assertTrue(l.containsAll(List.of("山田 太郎", "鈴木 花子", "Name", "Affiliation", "Year", "Role", "integer", "西暦", "年")), l.toString());
		assertFalse(l.contains("Root"));

		Path raw = dir.resolve("raw.utlf");
		// Pointing the form reference at Missing.utlf makes the editor fall back to raw keys, Root
		// and type names, without the form's labels.
		Files.writeString(raw, Files.readString(Paths.get("examples/members.utlf")).replace("Members.utlf", "Missing.utlf"));
		open(raw.toFile());
		l = labels();
		assertTrue(l.containsAll(List.of("Root", "Name", "Affiliation", "dict", "array", "string")), l.toString());
		assertFalse(l.contains("西暦"));

		// not a UTLF: a notice, and no editor
		FutureTask<Boolean> opened = new FutureTask<>(() -> new Manager().open(new File("examples/example.csv")));
		// invokeLater rather than edt(), because the notice is modal and open does not return
		// until it is closed; the test thread finds the dialog and closes it.
		SwingUtilities.invokeLater(opened);
		JOptionPane notice = waitFor(() -> showing(JOptionPane.class, null));
		assertTrue(notice.getMessage().toString().contains("example.csv"));
		edt(() -> { SwingUtilities.getWindowAncestor(notice).dispose(); return null; });
		// Once the dialog is gone, open finishes and reports that nothing was opened.
		assertFalse(opened.get(30, TimeUnit.SECONDS));
	}

	@Test
	void editChangesTheValueAndUndoRestoresIt() throws Exception {
		open();
		StringPane sp = pane("2021");
		// Undo starts disabled; the edit enables it, and one undo disables it again.
		assertFalse(editor.undoMenuItem.isEnabled());
		JTextPane text = edit(sp);
		edt(() -> { text.replaceSelection("2030"); return null; });
		// a paint while typing keeps what is typed
		edt(() -> { sp.paint(sp.getGraphics()); return null; });
		endEdit();
		assertEquals("2030", sp.ustring.getText());
		assertTrue(editor.undoMenuItem.isEnabled());
		assertTrue(editor.utlfEditorIsModified());
		edt(() -> { editor.undoMenuItem.doClick(); return null; });
		assertEquals("2021", sp.ustring.getText());
		assertFalse(editor.undoMenuItem.isEnabled());
	}

	@Test
	void saveWritesTheEditAndSaveAsAddsTheExtension() throws Exception {
		File f = open();
		JTextPane text = edit(pane("2021"));
		edt(() -> { text.replaceSelection("2030"); return null; });
		endEdit();
		// Item 1 of the editor menu saves to the opened file and item 2 asks for a new name, as
		// the rest of this test uses them.
		edt(() -> { editor.editorMenu.getItem(1).doClick(); return null; });
		assertEquals("2030", year(f));

		// invokeLater because the chooser is modal; an edt() call would not return while it is
		// open.
		SwingUtilities.invokeLater(() -> editor.editorMenu.getItem(2).doClick());
		JFileChooser chooser = waitFor(() -> showing(JFileChooser.class, null));
		// The chosen name copy has no extension, and the file appears as copy.utlf.
		edt(() -> { chooser.setSelectedFile(new File(dir.toFile(), "copy")); chooser.approveSelection(); return null; });
		File copy = new File(dir.toFile(), "copy.utlf");
		// The file may not exist yet right after approval, so its existence is polled.
		waitFor(() -> copy.exists() ? copy : null);
		assertEquals("2030", year(copy));

		// opened from a URL: Save asks where to write, and asks again after a cancel
		URL url = f.toURI().toURL();
		UTLF u = new UTLF(url);
		// A document opened from a URL has no file to save to, so Save shows a chooser; cancelling
		// it twice shows that a cancel does not stop the next Save from asking.
		edt(() -> UTLFGeneralHandler.newUTLFHandler(new Manager()).utlfHandlerOpenEditor(url, u));
		for(int i = 0; i < 2; i++) {
			SwingUtilities.invokeLater(() -> editor.editorMenu.getItem(1).doClick());
			JFileChooser c = waitFor(() -> showing(JFileChooser.class, null));
			edt(() -> { c.cancelSelection(); return null; });
		}
	}

	@Test
	void popupReordersWordsAndMarksText() throws Exception {
		open();
		StringPane name = pane("山田 太郎");
		// A right-button press, the popup trigger, opens the word popup for this string.
		edt(() -> { mouse(name.textBox, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3); return null; });
		choose("逆順");
		assertEquals("太郎 山田", name.ustring.getText());
		StringPane role = pane("広報 委員会 担当");
		edt(() -> { mouse(role.textBox, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3); return null; });
		// For three words, 左回転 moves the first word to the end and 右回転 moves the last word to the
		// front, so the pair restores the text.
		choose("左回転");
		assertEquals("委員会 担当 広報", role.getText());
		edt(() -> { mouse(role.textBox, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3); return null; });
		choose("右回転");
		assertEquals("広報 委員会 担当", role.getText());

		StringPane year = pane("2021");
		JTextPane text = edit(year);
		// select(2, 4) on 2021 marks 21, and the popup is opened on the text pane itself.
		edt(() -> { text.select(2, 4); mouse(text, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3); return null; });
		// 上付き wraps the selection in the \^{...} mark, giving 20\^{21}.
		choose("上付き");
		endEdit();
		assertEquals("20\\^{21}", year.ustring.getText());
		// The displayed HTML is polled because the box shows the sup tag after the stored value
		// changes.
		waitFor(() -> year.textBox.getText().contains("20<sup>21</sup>") ? year : null);
	}
}
