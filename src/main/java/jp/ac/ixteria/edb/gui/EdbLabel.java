/*
 * A JLabel built from text, from an icon, or from just a font with no text.
 */
package jp.ac.ixteria.edb.gui;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;

// Label of the EDB windows
public class EdbLabel extends JLabel {
	public EdbLabel(String text) {
		super(text);
	}
	public EdbLabel(Icon icon) {
		super(icon);
	}
	public EdbLabel(Font font) {
		super();
		setFont(font);
	}
}
