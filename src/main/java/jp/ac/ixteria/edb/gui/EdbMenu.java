/*
 * Builds menus in a chosen font, menu items in EdbGUI.MENU_FONT, and key strokes on the platform's
 * menu shortcut modifier.
 */
package jp.ac.ixteria.edb.gui;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

// Menu with the given font, and its items
public class EdbMenu extends JMenu {
	public EdbMenu(String title,Font font) {
		super(title);
		setFont(font);
	}

	// The platform's menu shortcut key (Ctrl, or Command on a Mac) with key
	public static KeyStroke getShortcutKeyStroke(int key) {
		return getShortcutKeyStroke(key,false);
	}
	public static KeyStroke getShortcutKeyStroke(int key,boolean shift) {
		// The mask is an extended modifier like SHIFT_DOWN_MASK, so both can be ORed together; for
		// example, key S with shift true gives shortcut+Shift+S.
		int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
		if(shift) mask |= InputEvent.SHIFT_DOWN_MASK;
		return KeyStroke.getKeyStroke(key,mask);
	}

	public static class Item extends JMenuItem {
		public Item(String title,ActionListener al,boolean enabled) {
			this(title,null,al,enabled);
		}
		public Item(String title,KeyStroke ks,ActionListener al,boolean enabled) {
			super(title);
			setFont(EdbGUI.MENU_FONT);
			// A null key stroke leaves the item with no accelerator.
			if(ks!=null) setAccelerator(ks);
			addActionListener(al);
			// The item is built first and then enabled or disabled as the argument says.
			setEnabled(enabled);
		}
	}
}
