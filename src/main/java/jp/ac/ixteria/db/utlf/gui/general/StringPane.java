/*
 * Shows one UString's text as HTML in a label on a white panel, and lets the user edit it either
 * in place or through popup menus, clipboard actions and drag and drop. A click registers the pane
 * with the UTLFGeneralEditor; startEdit then swaps the label for a scrollable TextEditor, and
 * endEdit normalizes the typed text with textConversion and stores it. setText is the single write
 * path: it records the previous value on the editor's undo stack, writes ustring, refreshes myText
 * and repaints, while undo restores a value without recording. myText mirrors ustring except while
 * the editor is open, when the TextEditor holds the working copy.
 */
package jp.ac.ixteria.db.utlf.gui.general;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.Document;
import javax.swing.text.Keymap;

import jp.ac.ixteria.db.utlf.content.UString;
import jp.ac.ixteria.edb.EdbDoc;
import jp.ac.ixteria.edb.EdbText;
import jp.ac.ixteria.edb.gui.EdbCursor;
import jp.ac.ixteria.edb.gui.EdbDnD;
import jp.ac.ixteria.edb.gui.EdbGUI;
import jp.ac.ixteria.edb.gui.EdbLabel;
import jp.ac.ixteria.edb.gui.EdbMenu;
import jp.ac.ixteria.edb.gui.EdbPanel;

public class StringPane extends EdbPanel implements	ClipboardOwner,
													DragSourceListener,
													DragGestureListener,
													UTLFGeneralEditor.UndoInf,
													MouseListener
{
	/**
	 * Shared by every label; startEdit gives the editor the label's font, so both show text alike.
	 */
	public static Font TEXT_FONT	= new Font("sansSerif",Font.PLAIN,12);
	public static int SHRINK_WIDTH	= 16;

	protected EdbLabel		textBox;
	protected TextEditor	textEditor;
	/**
	 * Scroll pane wrapping textEditor; both are non-null only between startEdit and endEdit, and
	 * the code uses textEditor!=null to mean "editing".
	 */
	protected JComponent	textEditorPane;

	/**
	 * Used as the HTML table width in paint (0 drops the attribute) and as the editor's preferred
	 * width.
	 */
	int								width		= 512;
	UTLFGeneralEditor				editor;
	UString							ustring;
	/**
	 * Cached copy of ustring's text; it is compared against normalized editor text to detect
	 * changes.
	 */
	String							myText;
	Color							fgc			= Color.BLACK;

	StringPane(UTLFGeneralEditor ed,UString us,int w)
	{
		super(Color.WHITE);
		editor	= ed;
		ustring	= us;
		myText	= ustring.getText();
		width	= w;
		textBox	= new EdbLabel(TEXT_FONT);
		add(0,0,textBox);
		setBorder(EdbGUI.etchedBorder);
		textBox.addMouseListener(this);
		// Both the panel and the label can start a copy drag, but only the label accepts drops.
		EdbDnD.createDefaultDragGestureRecognizer(this,DnDConstants.ACTION_COPY,this);
		EdbDnD.createDefaultDragGestureRecognizer(textBox,DnDConstants.ACTION_COPY,this);
		new DropTarget(textBox,new TextDropListener());
	}
	/**
	 * Newlines and ideographic full stops are turned into escape markers around the edb
	 * conversion, then restored and tidied. The tidying removes a space after a middle dot,
	 * removes spaces beside line markers, collapses runs of markers, trims markers at both ends,
	 * turns a full-width comma or period between digits into ASCII, drops a marker before a colon,
	 * and turns markers back into newlines. For example, after the edb step "\L\LA\L" becomes
	 * "\LA\L", then "A".
	 */
	private String textConversion(String s)
	{
		s	= s.replaceAll("\n","\\\\L");
		s	= s.replaceAll("。","\\\\．");
		s	= UTLFGeneralHandler.edb.textConversion(s);
		s	= s.replaceAll("\\\\．","。");
		s	= s.replaceAll("(・\\s)","・");
		s	= s.replaceAll("(\\\\L\\s)","\\\\L");
		s	= s.replaceAll("(\\s\\\\L)","\\\\L");
		s	= s.replaceAll("(\\\\L)+","\\\\L");
		s	= s.replaceAll("^(\\\\L)*","");
		s	= s.replaceAll("(\\\\L)*$","");
		s	= s.replaceAll("([0-9])，([0-9])","$1,$2");
		s	= s.replaceAll("([0-9])．([0-9])","$1.$2");
		s	= s.replaceAll("\\\\L:",":");
		s	= s.replaceAll("\\\\L","\n");
		return s;
	}
	/**
	 * Edit component shown in place of the label; nothing reaches ustring until endEdit. Inside
	 * this class cut, copy, paste and setText resolve to the text pane's own methods, so its menu
	 * changes only the editor content; pastable is the outer pane's clipboard check.
	 */
	private class TextEditor extends JTextPane implements MouseListener
	{
		private JPopupMenu	pm;

		TextEditor()
		{
			// A keymap of its own (on the shared one): Tab releases this pane as the edited object
			// and then passes focus on, in this editor only.
			Keymap km	= addKeymap(null,getKeymap());
			setKeymap(km);
			km.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,0), new AbstractAction(){
				public void actionPerformed(ActionEvent ae)
				{
					editor.registEditorObject(null);
					editorObjectRotateFocus();
			}});
			addMouseListener(this);
		}
		public void mouseClicked(MouseEvent e) {}
		private void edit()
		{
		}
		/**
		 * Wraps the selection in s and e. The closing text goes in first at the end offset, so the
		 * start offset is still valid for the second insert. With selection 2..5 it inserts "}" at
		 * 5, then the opening at 2. An empty selection yields empty braces at the caret, and
		 * insert failures are ignored.
		 */
		private void beAttributed(String s,String e)
		{
			int st	= getSelectionStart();
			int en	= getSelectionEnd();
			try{
				Document d	= getDocument();
				d.insertString(en,e,null);
				d.insertString(st,s,null);
			}catch(Exception ex){}
		}
		/**
		 * Builds a new menu on every trigger. Cut, copy and delete need a selection; 元に戻す needs
		 * the normalized text to differ from myText. The reorder items need more than one
		 * space-separated word: "a b c" gives n=3.
		 */
		private void mousePopupShow(MouseEvent e)
		{
			pm	= new JPopupMenu();
			String	s	= getSelectedText();
			String	text=textConversion(getText());
			String[] ss	= text.split(" ");
			int n		= ss.length;
			pm.add(new EdbMenu.Item("編集終了",new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					editor.registEditorObject(null);
				}
			},true));
			pm.addSeparator();
			pm.add(new EdbMenu.Item("カット",new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					cut();
				}
			},EdbText.isValid(s)));
			pm.add(new EdbMenu.Item("コピー",new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					copy();
				}
			},EdbText.isValid(s)));
			pm.add(new EdbMenu.Item("ペースト",new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					paste();
				}
			},pastable()));
			pm.add(new EdbMenu.Item("削除",new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					deleteText();
				}
			},EdbText.isValid(s)));
			pm.addSeparator();
			pm.add(new EdbMenu.Item("元に戻す",new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					rewind();
				}
			},!myText.equals(text)));
			pm.add(new EdbMenu.Item("逆順",new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					reverse();
				}
			},EdbText.isValid(text) && n>1));
			pm.add(new EdbMenu.Item("左回転",new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					rotateLeft();
				}
			},EdbText.isValid(text) && n>1));
			pm.add(new EdbMenu.Item("右回転",new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					rotateRight();
				}
			},EdbText.isValid(text) && n>1));
			pm.addSeparator();
			pm.add(new EdbMenu.Item("上付き",new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					beAttributed("\\^{","}");
				}
			},true));
			pm.add(new EdbMenu.Item("下付き",new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					beAttributed("\\_{","}");
				}
			},true));
			pm.add(new EdbMenu.Item("数式",new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					beAttributed("\\M{","}");
				}
			},true));
			pm.add(new EdbMenu.Item("テクニカルターム",new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					beAttributed("\\N{","}");
				}
			},true));
			pm.add(new EdbMenu.Item("削除線",new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					beAttributed("\\D{","}");
				}
			},true));
			pm.add(new EdbMenu.Item("挿入印",new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					beAttributed("\\I{","}");
				}
			},true));
			if(pm.getComponentCount()>0){
				pm.show(e.getComponent(),e.getX()+8,e.getY());
			}else{
				pm	= null;
			}
		}
		/**
		 * myText is not updated until endEdit, so this discards every change made since startEdit.
		 */
		private void rewind()
		{
			setText(myText);
		}
		private void deleteText()
		{
			setText("");
		}
		/**
		 * Normalizes, splits on single spaces and rebuilds with a leading space before each word:
		 * "a b c" becomes " c b a", which is converted again before display.
		 */
		private void reverse()
		{
			String text = textConversion(getText());
			String[] ss	= text.split(" ");
			String s	= "";
			for(int i=ss.length-1;i>=0;i--){
				s	+= " "+ss[i];
			}
			setText(textConversion(s));
		}
		/**
		 * Moves the first word to the end: "a b c" becomes " b c a". An empty text splits into one
		 * empty element, so ss[0] always exists.
		 */
		private void rotateLeft()
		{
			String text = textConversion(getText());
			String[] ss	= text.split(" ");
			String s	= "";
			for(int i=1;i<ss.length;i++){
				s	+= " "+ss[i];
			}
			s			+= " "+ss[0];
			setText(textConversion(s));
		}
		/**
		 * Moves the last word to the front: "a b c" becomes " c a b".
		 */
		private void rotateRight()
		{
			String text = textConversion(getText());
			String[] ss	= text.split(" ");
			String s	= "";
			s			+= " "+ss[ss.length-1];
			for(int i=0;i<(ss.length-1);i++){
				s	+= " "+ss[i];
			}
			setText(textConversion(s));
		}
		public void mousePressed(MouseEvent e){
			if(e.isPopupTrigger()){
				mousePopupShow(e);
			}
		}
		public void mouseReleased(MouseEvent e){
			if(e.isPopupTrigger()){
				mousePopupShow(e);
			}
		}
		public void mouseEntered(MouseEvent e){}
		public void mouseExited(MouseEvent e){}
	}

	public void setToolTipText(String t){ textBox.setToolTipText(t); }

	public void setFgc(Color c)
	{
		fgc	= c;
		textBox.setForeground(c);
	}
	/**
	 * Returns at once if already editing. Otherwise it hides the label and builds the editor with
	 * the label's tooltip and font. The scroll pane is width wide and twice the panel's current
	 * height (20 px gives 40). Select-all lets typing replace the whole value.
	 */
	boolean startEdit()
	{
		if(textEditor!=null){ return true; }
		textBox.setVisible(false);
		textEditor	= new TextEditor();
		{
			String	tip	= textBox.getToolTipText();
			if(EdbText.isValid(tip)){ textEditor.setToolTipText(tip); }
		}
		textEditor.setText(myText);
		textEditor.setFont(textBox.getFont());
		textEditor.setEditable(true);
		Dimension	dim	= getSize();
		JScrollPane	sp;
		add(0,0,sp=new JScrollPane(textEditor));
		sp.setPreferredSize(new Dimension(width,(int)(dim.getHeight()*2)));
		textEditorPane	= sp;
		textEditor.requestFocus();
		textEditor.selectAll();
		return true;
	}
	/**
	 * Removes the scroll pane and compares the normalized text with myText. setText, and so an
	 * undo entry, happens only on a real change. The label is shown again even if no edit was
	 * open, and the return value tells the caller whether the text changed.
	 */
	boolean endEdit()
	{
		boolean	changed	= false;
		if(textEditor!=null){
			if(textEditorPane.getParent()!=null){
				textEditorPane.getParent().remove(textEditorPane);
			}
			String s	= textConversion(textEditor.getText());
			textEditorPane	= null;
			textEditor	= null;
			changed = !myText.equals(s);
			if(changed){ setText(s); }
		}
		textBox.setVisible(true);
		if(changed){ editorObjectNotifyChanged(); }
		return changed;
	}
	public void mouseClicked(MouseEvent e)
	{
		// Only a simple button-1 click on the label starts editing; clicks on the panel border do
		// not.
		if(e.getComponent()==textBox && editor.isSimpleButton1Click(e)){ editor.registEditorObject(this); }
	}
	protected void edit()
	{
		editor.registEditorObject(this);
	}
	/**
	 * Splits the stored text without normalizing it first. The reversed, converted result goes
	 * through setText, so it can be undone, and then the editor is refreshed.
	 */
	private void reverse()
	{
		String text = getText();
		String[] ss	= text.split(" ");
		String s	= "";
		for(int i=ss.length-1;i>=0;i--){
			s	+= " "+ss[i];
		}
		setText(textConversion(s));
		editorObjectNotifyChanged();
		editorObjectInnovateEditor();
	}
	private void rotateLeft()
	{
		String text = textConversion(getText());
		String[] ss	= text.split(" ");
		String s	= "";
		for(int i=1;i<ss.length;i++){
			s	+= " "+ss[i];
		}
		s			+= " "+ss[0];
		setText(textConversion(s));
		editorObjectNotifyChanged();
		editorObjectInnovateEditor();
	}
	private void rotateRight()
	{
		String text = textConversion(getText());
		String[] ss	= text.split(" ");
		String s	= "";
		s			+= " "+ss[ss.length-1];
		for(int i=0;i<(ss.length-1);i++){
			s	+= " "+ss[i];
		}
		setText(textConversion(s));
		editorObjectNotifyChanged();
		editorObjectInnovateEditor();
	}
	/**
	 * Fills the editor's shared popup rather than a menu of its own. Cut and copy need non-empty
	 * stored text, while delete is always enabled.
	 */
	protected void mousePopupShow(MouseEvent e)
	{
		String text = textConversion(getText());
		String[] ss	= text.split(" ");
		int n		= ss.length;
		editor.popupMake(e);
		editor.popupAdd(new EdbMenu.Item("編集",new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				edit();
			}
		},true));
		editor.popupAdd(new EdbMenu.Item("カット",new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				cut();
			}
		},EdbText.isValid(myText)));
		editor.popupAdd(new EdbMenu.Item("コピー",new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				copy();
			}
		},EdbText.isValid(myText)));
		editor.popupAdd(new EdbMenu.Item("ペースト",new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				paste();
			}
		},pastable()));
		editor.popupAdd(new EdbMenu.Item("削除",new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				delete();
			}
		},true));
		editor.popupSeparator();
		editor.popupAdd(new EdbMenu.Item("逆順",new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				reverse();
			}
		},EdbText.isValid(text) && n>1));
		editor.popupAdd(new EdbMenu.Item("左回転",new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				rotateLeft();
			}
		},EdbText.isValid(text) && n>1));
		editor.popupAdd(new EdbMenu.Item("右回転",new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				rotateRight();
			}
		},EdbText.isValid(text) && n>1));
		editor.popupShow(e);
	}
	public void mousePressed(MouseEvent e){
		if(e.isPopupTrigger()){
			mousePopupShow(e);
		}
	}
	public void mouseReleased(MouseEvent e){
		if(e.isPopupTrigger()){
			mousePopupShow(e);
		}
	}
	public void mouseEntered(MouseEvent e)
	{
		EdbCursor.setHandCursor(e);
		EdbGUI.clearAssistanceMessage();
		EdbGUI.showAssistanceMessage(textBox.getToolTipText());
		EdbGUI.showAssistanceMessage("ポップアップメニューが表示されます．");
		EdbGUI.showAssistanceMessage("クリックで編集を開始します．");
	}
	public void mouseExited(MouseEvent e)
	{
		EdbCursor.setNormalCursor(e);
	}

	/**
	 * While editing, the stored text is pushed into the open editor; otherwise myText is reloaded
	 * from ustring, so external changes to ustring show on the next call.
	 */
	void showText()
	{
		if(textEditor!=null){
			textEditor.setText(myText);
		}else{
			myText	= ustring.getText();
		}
		setVisible(true);
		repaint();
	}
	/**
	 * When not editing, every paint re-renders myText to HTML through a new EdbDoc and wraps it in
	 * a borderless one-cell table of the set width. An empty result shows two spaces instead of an
	 * empty label.
	 */
	public void paint(Graphics g)
	{
		if(textEditor!=null){
			// painting leaves the text being edited as it is
		}else{
			int wid	= width;
			String	wstr= (wid!=0?" width=\""+wid+"\"":"");
			String	s	= "";
			EdbDoc	doc	= EdbDoc.getInstance(UTLFGeneralHandler.edb,"HTML");
			doc.textPuts(myText);
			if(EdbText.isValid(myText)){ s = doc.getString(); }
			if(EdbText.isValid(s)){
				textBox.setText("<html><table"+wstr+" border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr><td>"+s+"</td></tr></table></html>");
			}else{
				textBox.setText("  ");
			}
			textBox.setForeground(fgc);
		}
		super.paint(g);
	}
	/**
	 * The previous ustring value is pushed for undo only when it differs from t. Invalid text is
	 * stored as "". No change notification is sent here, so callers send their own, and the result
	 * is always true.
	 */
	public boolean	setText(String t)
	{
		String	s	= ustring.getText();
		if(!s.equals(t)){
			editor.editorUndoPush(this,s);
		}
		myText	= t;
		if(!EdbText.isValid(myText)){ myText = ""; }
		ustring.setText(myText);
		showText();
		return true;
	}
	/**
	 * Restores a value popped by the editor without pushing a new undo entry; anything other than
	 * a String is refused with false.
	 */
	public boolean undo(Object o)
	{
		if(!(o instanceof String)){ return false; }
		myText	= (String)o;
		if(!EdbText.isValid(myText)){ myText = ""; }
		ustring.setText(myText);
		showText();
		return true;
	}
	public String	getText()		{ return myText; }
	public boolean	isDataFlavorSupported(DataFlavor flavor){ return true; }
	/**
	 * Drags start only for non-empty text and carry the current myText as a StringSelection.
	 */
	public void		dragGestureRecognized(DragGestureEvent dge)
	{
		if(EdbText.isValid(myText)){
			EdbDnD.startDrag(dge,DragSource.DefaultCopyDrop,textBox,new StringSelection(myText),this);
		}
	}
	public void dragEnter(DragSourceDragEvent dsde){}
	public void dragExit(DragSourceEvent dse){}
	public void dragOver(DragSourceDragEvent dsde){}
	public void dragDropEnd(DragSourceDropEvent dsde){}
	public void dropActionChanged(DragSourceDragEvent dsde){}
	public class TextDropListener implements DropTargetListener
	{
		/**
		 * Highlights the pane while a drag offering any text flavor is over it; other drags are
		 * neither highlighted nor rejected here.
		 */
		public void dragEnter(DropTargetDragEvent dtde)
		{
			DataFlavor[] flavors	= dtde.getCurrentDataFlavors();
			try{
				for(int i=0;i<flavors.length;i++){
					if(flavors[i].isFlavorTextType()){
						setSelected(true);
						return;
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		public void dragExit(DropTargetEvent dte){setSelected(false);}
		public void dragOver(DropTargetDragEvent dtde){}
		public void dropActionChanged(DropTargetDragEvent dtde){}
		/**
		 * Accepts the first serialized-object flavor. For a StringSelection that is the string
		 * flavor, whose data is a String. Any other object completes the drop as failed, and
		 * transfers with no such flavor are rejected.
		 */
		public void drop(DropTargetDropEvent dtde)
		{
			setSelected(false);
			try{
				Transferable tr = dtde.getTransferable();
				DataFlavor[] flavors = tr.getTransferDataFlavors();
				for(int i=0;i<flavors.length;i++){
					if(flavors[i].isFlavorSerializedObjectType()){
						dtde.acceptDrop(DnDConstants.ACTION_COPY);
						Object o	= tr.getTransferData(flavors[i]);
						if(o instanceof String){
							dropSetText((String)o);
							dtde.dropComplete(true);
						}else{
							dtde.dropComplete(false);
						}
						return;
					}
				}
				dtde.rejectDrop();
			}catch(Exception ex){
				ex.printStackTrace();
				dtde.rejectDrop();
			}
		}
	}
	/**
	 * Identical text returns early, so it leaves no undo entry and sends no notification. Paste
	 * also goes through here.
	 */
	private void dropSetText(String s)
	{
		if(myText.equals(s)){ return; }
		setText(s);
		editorObjectNotifyChanged();
		editorObjectInnovateEditor();
	}
	public void lostOwnership(Clipboard cb,Transferable tr){}
	/**
	 * The text is placed on the clipboard before being cleared, and the clearing is recorded for
	 * undo.
	 */
	protected void cut()
	{
		if(!EdbText.isValid(myText)){ return; }
		EdbGUI.clipboardPutString(myText,this);
		setText("");
		editorObjectNotifyChanged();
		editorObjectInnovateEditor();
	}
	protected void copy()
	{
		if(!EdbText.isValid(myText)){ return; }
		EdbGUI.clipboardPutString(myText,this);
	}
	/**
	 * Reads the clipboard on each call, so the menu state matches the moment the menu opens.
	 */
	protected boolean pastable()
	{
		return EdbText.isValid(EdbGUI.clipboardGetString());
	}
	protected void paste()
	{
		String s	= EdbGUI.clipboardGetString();
		if(EdbText.isValid(s)){
			dropSetText(s);
		}
	}
	protected void delete()
	{
		setText("");
		editorObjectNotifyChanged();
		editorObjectInnovateEditor();
	}
	/**
	 * The change notification and focus rotation are empty in this class, so only the editor
	 * refresh has an effect for the callers above.
	 */
	public void editorObjectInnovateEditor(){ editor.editorInnovate(); }
	public void editorObjectNotifyChanged(){}
	public void editorObjectRotateFocus(){}
}
