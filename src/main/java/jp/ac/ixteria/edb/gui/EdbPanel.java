package jp.ac.ixteria.edb.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JPanel;

// A panel on a GridBagLayout: components go to (row y, column x)
public class EdbPanel extends JPanel {
	// background while selected as a drop target
	public static final Color SELECTED_COLOR = new Color(0xc0,0xd8,0xff);
	private Color normalBackground;

	public EdbPanel() {
		super(new GridBagLayout());
		normalBackground = getBackground();
	}
	public EdbPanel(Color bg) {
		this();
		setBackground(bg);
		normalBackground = bg;
	}

	public void add(int y,int x,Component c) {
		add(y,x,1,c,GridBagConstraints.WEST);
	}
	public void add(int y,int x,Component c,int anchor) {
		add(y,x,1,c,anchor);
	}
	public void add(int y,int x,int width,Component c) {
		add(y,x,width,c,GridBagConstraints.WEST);
	}
	public void add(int y,int x,int width,Component c,int anchor) {
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = x;
		gc.gridy = y;
		gc.gridwidth = width;
		gc.anchor = anchor;
		gc.insets = new Insets(1,1,1,1);
		add(c,gc);
	}
	// An empty cell that takes the extra space, so the rest stays packed at the top left
	public void addPadding(int y,int x) {
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = x;
		gc.gridy = y;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		gc.fill = GridBagConstraints.BOTH;
		add(Box.createGlue(),gc);
	}

	// Drop-target highlight
	public void setSelected(boolean sel) {
		setBackground(sel?SELECTED_COLOR:normalBackground);
		repaint();
	}
}
