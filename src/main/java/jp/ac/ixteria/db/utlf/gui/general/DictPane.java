/*
 * A Swing panel for a UDict that switches between hidden and expanded using an arrow label, which
 * the parent pane places in its own grid. Each click on the label flips expand and rebuilds the
 * contents through makeComponent. With a form column list, rows follow the columns in order, and
 * any missing entries for sub-column and single columns are first created in the dictionary so
 * that edits land in it. Without columns, rows follow the dictionary's keys. Nested values get a
 * DictPane, an ArrayPane or a StringPane, in the same way as in ArrayPane.
 */
package jp.ac.ixteria.db.utlf.gui.general;

import java.awt.GridBagConstraints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;

import jp.ac.ixteria.db.utlf.UTLFForm;
import jp.ac.ixteria.db.utlf.content.UArray;
import jp.ac.ixteria.db.utlf.content.UDict;
import jp.ac.ixteria.db.utlf.content.UFalse;
import jp.ac.ixteria.db.utlf.content.UNull;
import jp.ac.ixteria.db.utlf.content.UObject;
import jp.ac.ixteria.db.utlf.content.UString;
import jp.ac.ixteria.db.utlf.content.UTrue;
import jp.ac.ixteria.edb.gui.EdbCursor;
import jp.ac.ixteria.edb.gui.EdbGUI;
import jp.ac.ixteria.edb.gui.EdbLabel;
import jp.ac.ixteria.edb.gui.EdbPanel;

/**
 * DictPane.
 */
public final class DictPane extends EdbPanel {
    UDict dict;
    /**
     * Null means the dictionary's own keys are listed. When it is non-null, the columns drive the
     * layout and makeComponent may add entries to dict.
     */
    ArrayList<UTLFForm.Column> columns;
    UTLFGeneralEditor editor;

    UDict getDict() {
        return dict;
    }

    DictPane(UTLFGeneralEditor ed, UDict d, ArrayList<UTLFForm.Column> cols) {
        editor = ed;
        dict = d;
        columns = cols;
        setBorder(EdbGUI.dashedBorder);

        // The label belongs to this pane but is placed by the parent through getExpandLabel. Since
        // the pane starts hidden, clicking this label is the only way shown here to open it.
        expandLabel.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent me){
                expand = !expand;
                makeComponent();
            }
            public void mouseReleased(MouseEvent me){}
            public void mousePressed(MouseEvent me){}
            // Shows a hand cursor while the pointer is over the label, as a sign that it can be
            // clicked.
            public void mouseEntered(MouseEvent me){
                EdbCursor.setHandCursor(me);
            }
            public void mouseExited(MouseEvent me){
                EdbCursor.setNormalCursor(me);
            }
        });

        // Field initializers run before the constructor body, so expandLabel and expand are
        // already set here, even though they are declared later. With expand false, this call
        // hides the pane.
        makeComponent();
        addMouseListener(editor);
    }

    /**
     * The starting icon is replaced on the first makeComponent, with the disabled variant when the
     * dictionary is empty.
     */
    EdbLabel expandLabel = new EdbLabel(EdbGUI.ICON_RIGHT);

    EdbLabel getExpandLabel() {
        return expandLabel;
    }

    private boolean expand = false;

    private static final int ICON_X = 2;

    void makeComponent() {
        if (expand) {
            // The icon reflects the state, with disabled variants for an empty dictionary, e.g.
            // size 0 while collapsed shows ICON_RIGHT_disabled. A click still toggles expand
            // either way.
            expandLabel.setIcon(dict.getSize() > 0 ? EdbGUI.ICON_DOWN : EdbGUI.ICON_DOWN_disabled);
        } else {
            expandLabel.setIcon(dict.getSize() > 0 ? EdbGUI.ICON_RIGHT : EdbGUI.ICON_RIGHT_disabled);
        }

        // Old rows are removed before the rebuild, so each toggle produces a fresh set of child
        // panes.
        removeAll();
        if (columns != null) {
            if (expand) {
                int y = 0;
                for (UTLFForm.Column co : columns) {
                    String kn = co.getName();

                    EdbLabel l = new EdbLabel(kn);
                    l.setBorder(EdbGUI.etchedBorder);
                    l.setFont(EdbGUI.SMALL_FONT);
                    add(y, 0, ICON_X, l, GridBagConstraints.NORTHWEST);
                    // The type label is shown only for leaf columns; a column with sub columns
                    // shows the nested arrow in that cell instead.
                    if (!co.hasSubColumn()) {
                        l = new EdbLabel(co.getType());
                        l.setFont(EdbGUI.SMALL_FONT);
                        add(y, 2, l, GridBagConstraints.NORTH);
                    }

                    UObject uo = dict.getObject(kn);
                    if (co.hasSubColumn()) {
                        // A missing entry is filled with an empty UDict stored under the key, so
                        // the nested pane edits the real dictionary. An existing value must be a
                        // UDict, or the cast below throws ClassCastException.
                        if (uo == null) {
                            uo = new UDict();
                            dict.putObject(kn, uo);
                        }
                        DictPane dp = new DictPane(editor, (UDict)uo, co.getSubColumns());
                        add(y, 2, dp.getExpandLabel(), GridBagConstraints.WEST);
                        add(y + 1, 2, 4, dp);
                    } else if (co.isSingleColumn()) {
                        // The same applies to single columns with an empty UString. UReal,
                        // UReference and UTrue values also pass the cast, because they extend
                        // UString.
                        if (uo == null) {
                            uo = new UString();
                            dict.putObject(kn, uo);
                        }
                        l = new EdbLabel(co.getPrefix());
                        l.setFont(EdbGUI.SMALL_FONT);
                        add(y, 3, l);
                        StringPane sp = new StringPane(editor, (UString)uo, 384);
                        // Only single columns show the column description, as a tooltip.
                        sp.setToolTipText(co.getDescription());
                        add(y, 4, sp, GridBagConstraints.NORTHWEST);
                        l = new EdbLabel(co.getPostfix());
                        l.setFont(EdbGUI.SMALL_FONT);
                        add(y, 5, l);
                        sp.showText();
                    } else {
                        // When a column is neither nested nor single and has no entry, nothing is
                        // shown and nothing is created.
                        if (uo == null) {
                        } else if (uo instanceof UDict) {
                            DictPane dp = new DictPane(editor, (UDict)uo, null);
                            add(y, 3, dp.getExpandLabel(), GridBagConstraints.WEST);
                            // A placeholder label in column 0 of row y+1 keeps the nested pane off
                            // the key column.
                            add(y + 1, 0, new EdbLabel("　"));
                            add(y + 1, 1, 4, dp);
                        } else if (uo instanceof UArray) {
                            ArrayPane ap = new ArrayPane(editor, (UArray)uo);
                            // The nested array goes on the row below its key, and its scroll bar,
                            // if any, goes in column 2 of that row.
                            add(y + 1, 4, ap);
                            JComponent aco = ap.getArrayScrollBar();
                            if (aco != null) {
                                add(y + 1, 2, aco);
                            }
                        } else if (uo instanceof UTrue || (uo instanceof UFalse) || (uo instanceof UNull)) {
                        } else if (uo instanceof UString) {
                            l = new EdbLabel(co.getPrefix());
                            l.setFont(EdbGUI.SMALL_FONT);
                            add(y, 3, l);
                            StringPane sp = new StringPane(editor, (UString)uo, 384);
                            add(y, 4, sp, GridBagConstraints.NORTHWEST);
                            l = new EdbLabel(co.getPostfix());
                            l.setFont(EdbGUI.SMALL_FONT);
                            add(y, 5, l);
                            sp.showText();
                        } else {
                            l = new EdbLabel(uo.getText());
                            add(y, 4, l, GridBagConstraints.NORTHWEST);
                        }
                    }
                    // Each column takes two rows: one for the key and value, and one for any
                    // nested pane.
                    y += 2;
                }
                addPadding(y++, ArrayPane.SIZE);
                // Collapsing hides the whole panel, while the arrow label stays visible in the
                // parent.
                setVisible(true);
            } else {
                setVisible(false);
            }
        } else { // No Columns
            if (expand) {
                int y = 0;
                // Rows follow the iteration order of dict's key set.
                for (Iterator<String> iter = dict.getKeySet().iterator(); iter.hasNext();) {
                    String kn = iter.next();

                    EdbLabel l = new EdbLabel(kn);
                    l.setBorder(EdbGUI.etchedBorder);
                    l.setFont(EdbGUI.SMALL_FONT);
                    add(y, 0, ICON_X, l, GridBagConstraints.NORTHWEST);

                    UObject uo = dict.getObject(kn);
                    // A null value keeps its key label but shows no type or editor.
                    if (uo != null) {
                        l = new EdbLabel(uo.getEN());
                        l.setFont(EdbGUI.SMALL_FONT);
                        add(y, 2, l, GridBagConstraints.NORTH);

                        if (uo instanceof UDict) {
                            DictPane dp = new DictPane(editor, (UDict)uo, null);
                            add(y, 3, dp.getExpandLabel(), GridBagConstraints.WEST);
                            add(y + 1, 0, new EdbLabel("　"));
                            add(y + 1, 1, 4, dp);
                        } else if (uo instanceof UArray) {
                            ArrayPane ap = new ArrayPane(editor, (UArray)uo);
                            add(y + 1, 4, ap);
                            JComponent aco = ap.getArrayScrollBar();
                            if (aco != null) {
                                add(y + 1, 2, aco);
                            }
                        } else if (uo instanceof UTrue || (uo instanceof UFalse) || (uo instanceof UNull)) {
                        } else if (uo instanceof UString) {
                            StringPane sp = new StringPane(editor, (UString)uo, 384);
                            add(y, 4, sp, GridBagConstraints.NORTHWEST);
                            sp.showText();
                        } else {
                            l = new EdbLabel(uo.getText());
                            add(y, 4, l, GridBagConstraints.NORTHWEST);
                        }
                    }
                    y += 2;
                }
                addPadding(y++, ArrayPane.SIZE);
                setVisible(true);
            } else {
                setVisible(false);
            }
        }
        // Relayout is needed after children are removed and added.
        revalidate();
    }
}
