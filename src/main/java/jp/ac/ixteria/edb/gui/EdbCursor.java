package jp.ac.ixteria.edb.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;

// Mouse cursor of a component (or of the component an event came from)
public class EdbCursor {
	public static void setHandCursor(MouseEvent e) {
		e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
	public static void setNormalCursor(MouseEvent e) {
		setNormalCursor(e.getComponent());
	}
	public static void setNormalCursor(Component c) {
		c.setCursor(Cursor.getDefaultCursor());
	}
	public static void setWaitCursor(Component c) {
		c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
}
