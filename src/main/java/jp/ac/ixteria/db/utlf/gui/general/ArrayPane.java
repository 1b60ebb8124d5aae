/*
 * A Swing panel that shows a UArray at most SIZE (16) elements at a time. Each element takes two
 * grid rows: a label with its name and index, then an editor that depends on its type. Arrays
 * longer than SIZE get a vertical scroll bar whose value is the first index shown. Each settled
 * scroll change rebuilds the rows through makeComponent. Nested dictionaries and arrays get their
 * own DictPane or ArrayPane, strings get a StringPane, true, false and null show only their label,
 * and other objects show their text.
 */
package jp.ac.ixteria.db.utlf.gui.general;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;
import javax.swing.JScrollBar;

import jp.ac.ixteria.db.utlf.content.UArray;
import jp.ac.ixteria.db.utlf.content.UDict;
import jp.ac.ixteria.db.utlf.content.UFalse;
import jp.ac.ixteria.db.utlf.content.UNull;
import jp.ac.ixteria.db.utlf.content.UObject;
import jp.ac.ixteria.db.utlf.content.UString;
import jp.ac.ixteria.db.utlf.content.UTrue;
import jp.ac.ixteria.edb.gui.EdbGUI;
import jp.ac.ixteria.edb.gui.EdbLabel;
import jp.ac.ixteria.edb.gui.EdbPanel;

/**
 * ArrayPane.
 */
public final class ArrayPane extends EdbPanel {
    UArray array;
    UTLFGeneralEditor editor;
    /**
     * The element count is read once in the constructor, so later changes to the array's list are
     * not picked up by this pane.
     */
    int nObjects;
    static final int SIZE = 16;
    ArrayScrollBar vbar;

    UArray getArray() {
        return array;
    }

    ArrayPane(UTLFGeneralEditor ed, UArray a) {
        editor = ed;
        array = a;
        nObjects = array.getObjects().size();
        // The scroll bar exists only above 16 elements; otherwise vbar stays null and
        // makeComponent always starts at index 0.
        if (nObjects > SIZE) {
            vbar = new ArrayScrollBar(this, nObjects);
        }
        makeComponent();
        addMouseListener(editor);
    }

    class ArrayScrollBar extends JScrollBar implements AdjustmentListener, ComponentListener {
        /**
         * The starting preferred height is 16 rows of 16 pixels, 256, which is replaced by the
         * listened component's height on resize.
         */
        int height = SIZE * 16;
        int maxSize;

        ArrayScrollBar(JComponent co, int size) {
            // The extent is SIZE and the maximum is size, so the value runs from 0 to size-16. For
            // example, 20 elements give values 0 to 4, and value 4 shows elements 5 to 20.
            super(JScrollBar.VERTICAL, 0, SIZE, 0, size);
            // Listening to the pane lets the bar's preferred height follow the pane's height.
            co.addComponentListener(this);
            maxSize = size;
            addAdjustmentListener(this);
        }

        @Override
        public void adjustmentValueChanged(AdjustmentEvent e) {
            // Rebuilding waits until dragging ends rather than running on every intermediate
            // value.
            if (!getValueIsAdjusting()) {
                System.err.println(getValue() + " / " + maxSize);
                makeComponent();
            }
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension(SIZE, height);
        }

        @Override
        public void componentResized(ComponentEvent ce) {
            height = ce.getComponent().getHeight();
            revalidate();
        }

        @Override
        public void componentShown(ComponentEvent ce) {
        }

        @Override
        public void componentHidden(ComponentEvent ce) {
        }

        @Override
        public void componentMoved(ComponentEvent ce) {
        }
    }

    public ArrayScrollBar getArrayScrollBar() {
        return vbar;
    }

    void makeComponent() {
        removeAll();
        int y = 0;
        for (int n = 0; n < SIZE; ++n) {
            // The scroll offset shifts the window, e.g. value 3 makes row n show element n+3.
            int nth = n + (vbar != null ? vbar.getValue() : 0);
            if (nth >= nObjects) {
                break;
            }
            UObject uo = array.getObjects().get(nth);
            // A null element adds no rows, but numbering uses nth+1, so the shown numbers skip it.
            if (uo != null) {
                EdbLabel l = new EdbLabel(uo.getEN() + "(" + (nth + 1) + ")");
                l.setFont(EdbGUI.SMALL_FONT);
                add(y, 0, l, GridBagConstraints.NORTH);

                if (uo instanceof UDict) {
                    DictPane dp = new DictPane(editor, (UDict)uo, null);
                    // The nested DictPane starts hidden; its arrow label goes on row y and its
                    // body on row y+1.
                    add(y, 2, dp.getExpandLabel());
                    add(y + 1, 2, dp);
                } else if (uo instanceof UArray) {
                    ArrayPane ap;
                    add(y, 2, ap = new ArrayPane(editor, (UArray)uo));
                    JComponent aco = ap.getArrayScrollBar();
                    if (aco != null) {
                        // A nested array's scroll bar is placed in column 0 of the same row as the
                        // element label.
                        add(y, 0, aco);
                    }
                } else if (uo instanceof UTrue || (uo instanceof UFalse) || (uo instanceof UNull)) {
                } else if (uo instanceof UString) {
                    StringPane sp = new StringPane(editor, (UString)uo, 384);
                    add(y, 2, sp, GridBagConstraints.NORTHWEST);
                    sp.showText();
                } else {
                    l = new EdbLabel(uo.getText());
                    add(y, 2, l, GridBagConstraints.NORTHWEST);
                }
                y += 2;
            }
        }
        // Padding closes the grid below the last row.
        addPadding(y++, SIZE);
    }
}
