/*
 * Holds the shared fonts, borders and expand icons of the EDB windows, plus static helpers for
 * screen-centred bounds, a notice dialog, system clipboard text and an assistance line. Assistance
 * messages collect in one static list shown by one static label. Each show or clear call rewrites
 * the label's text and may move the label into whichever window is active at that moment.
 */
package jp.ac.ixteria.edb.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;
import javax.swing.border.Border;

import jp.ac.ixteria.edb.EdbText;

// Look and common services of the EDB windows
public class EdbGUI {
	// fonts
	public static Font SMALL_FONT = new Font("SansSerif",Font.PLAIN,11);
	public static Font MENU_FONT = new Font("SansSerif",Font.PLAIN,12);
	public static Font MENUBAR_FONT = new Font("SansSerif",Font.BOLD,12);
	// borders
	public static Border etchedBorder = BorderFactory.createEtchedBorder();
	public static Border dashedBorder = BorderFactory.createDashedBorder(Color.GRAY);
	// expand icons: right = closed, down = open
	public static Icon ICON_RIGHT = new TriangleIcon(false,Color.DARK_GRAY);
	public static Icon ICON_DOWN = new TriangleIcon(true,Color.DARK_GRAY);
	public static Icon ICON_RIGHT_disabled = new TriangleIcon(false,Color.LIGHT_GRAY);
	public static Icon ICON_DOWN_disabled = new TriangleIcon(true,Color.LIGHT_GRAY);

	/**
	 * Fills a triangle inside a 12 by 12 box; down points to the bottom, otherwise it points to
	 * the right.
	 */
	static class TriangleIcon implements Icon {
		static final int SIZE = 12;
		boolean down;
		Color color;
		TriangleIcon(boolean down,Color color) {
			this.down = down;
			this.color = color;
		}
		public int getIconWidth() { return SIZE; }
		public int getIconHeight() { return SIZE; }
		public void paintIcon(Component c,Graphics g,int x,int y) {
			g.setColor(color);
			// With x=y=0, the down triangle has corners (1,3), (11,3), (6,10) and the right one
			// has (3,1), (3,11), (10,6).
			if(down) g.fillPolygon(new int[]{x+1,x+SIZE-1,x+SIZE/2},new int[]{y+3,y+3,y+SIZE-2},3);
			else g.fillPolygon(new int[]{x+3,x+3,x+SIZE-2},new int[]{y+1,y+SIZE-1,y+SIZE/2},3);
		}
	}

	// width x height in the middle of the screen, cut to the screen
	public static Rectangle getPreferredBounds(int width,int height) {
		// The maximum window bounds are the usable screen area, which need not start at (0,0), so
		// sc.x and sc.y are added back.
		Rectangle sc = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		int w = Math.min(width,sc.width);
		int h = Math.min(height,sc.height);
		// For a 1920x1040 area at (0,0) and a request of 800x2000: w=800, h=1040, giving the
		// rectangle (560,0,800,1040).
		return new Rectangle(sc.x+(sc.width-w)/2,sc.y+(sc.height-h)/2,w,h);
	}

	public static void showNotice(Component parent,String message) {
		JOptionPane.showMessageDialog(parent,message,"お知らせ",JOptionPane.INFORMATION_MESSAGE);
	}

	// system clipboard
	public static void clipboardPutString(String s,ClipboardOwner owner) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(s),owner);
	}
	// null when the clipboard holds no text
	public static String clipboardGetString() {
		// Any failure reading the clipboard yields null, just as a clipboard without text does.
		try {
			Transferable tr = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			if(tr!=null && tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				return (String)tr.getTransferData(DataFlavor.stringFlavor);
			}
		} catch(Exception ex) {
			// clipboard busy or the text went away
		}
		return null;
	}

	// Assistance messages: a line at the bottom of the active window
	private static ArrayList<String> assistance = new ArrayList<>();
	/**
	 * The label holds one space while empty so it keeps the height of a line.
	 */
	private static JLabel assistanceLabel = new JLabel(" ");
	public static void clearAssistanceMessage() {
		assistance.clear();
		showAssistance();
	}
	public static void showAssistanceMessage(String s) {
		// Messages pile up, joined by spaces, until clearAssistanceMessage. A string that
		// EdbText.isValid rejects is not kept, but the label is still refreshed.
		if(EdbText.isValid(s)) assistance.add(s);
		showAssistance();
	}
	private static void showAssistance() {
		assistanceLabel.setFont(SMALL_FONT);
		assistanceLabel.setText(assistance.isEmpty()?" ":String.join(" ",assistance));
		Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		// A component has only one parent, so adding the label to the newly active window takes it
		// out of the previous one. The check skips windows that already hold it.
		if(w instanceof RootPaneContainer && assistanceLabel.getParent()!=((RootPaneContainer)w).getContentPane()) {
			// only where the bottom of the window is free
			Container cp = ((RootPaneContainer)w).getContentPane();
			// If the content pane is not a BorderLayout or its south slot is taken, the label
			// stays where it was.
			if(cp.getLayout() instanceof BorderLayout
					&& ((BorderLayout)cp.getLayout()).getLayoutComponent(BorderLayout.SOUTH)==null) {
				cp.add(assistanceLabel,BorderLayout.SOUTH);
				cp.revalidate();
			}
		}
	}
}
