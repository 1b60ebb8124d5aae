/*
 * Reads a form definition out of a UTLF document whose format sentence matches FormID. The
 * constructor takes the content dict and reads its Name, Description and Column entries. It turns
 * each UDict under Column into a Column by wrapping it in a new UTLF with the column format. A
 * Column reads its Form, Base, MinCount and MaxCount values, builds its sub-columns lazily from
 * nested Column entries, and reports a caption flag from its Attribute strings. The create methods
 * print any failure and return null instead of throwing.
 */
package jp.ac.ixteria.db.utlf;

import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import jp.ac.ixteria.db.utlf.content.UArray;
import jp.ac.ixteria.db.utlf.content.UDict;
import jp.ac.ixteria.db.utlf.content.UObject;
import jp.ac.ixteria.db.utlf.content.UString;
import jp.ac.ixteria.edb.EdbText;

// <utlf:Form 用
public class UTLFForm {
	// Form の ID
	public static String FormID="http://schema.example/UTLF/form/Form.utlf";
	/**
	 * Built once from FormID when the class loads, so assigning FormID later does not change
	 * FormURI.
	 */
	public static URI FormURI=URI.create(FormID);
	public static URI getFormURI() { return FormURI; }
	// Form 用のフォーム
	public static String DefaultForm="http://schema.example/UTLF/form/Form.utlf";
	// Form Variables
	public static String FV_Name="Name";
	public static String FV_Description="Description";
	public static String FV_Column="Column";
	public static String CV_Form="Form";
	public static String CV_Base="Base";
	public static String CV_MinCount="MinCount";
	public static String CV_MaxCount="MaxCount";
	public static String CV_Column="Column";
	public static String CV_Attribute="Attribute";
	// 変数
	private UTLF myUTLF;
	private UDict formDict;
	//
	private String name;
	private String description;
	private ArrayList<Column> columns;
	
	// Column definition
	public class Column extends UTLFType {
		Object parent;
		String baseForm;
		String baseType;
		int minCount=0;
		/**
		 * These defaults are overwritten by the constructor, which reads the dict with the same
		 * fallbacks of 0 and 1.
		 */
		int maxCount=1;
		private ArrayList<Column> columns;
		//
		Column(Object p,UTLF u) throws UTLFException {
			super(u);
			parent=p;
			myUTLF=u;
			//
			baseForm=myDict.getText(UTLFForm.CV_Form,null);
			baseType=myDict.getText(UTLFForm.CV_Base,null);
			//
			String s;
			s=myDict.getText(UTLFForm.CV_MinCount,"0");
			minCount=EdbText.atoi(s);
			// MaxCount "unlimited" becomes Integer.MAX_VALUE, and any other text goes through
			// EdbText.atoi. For example, a missing MaxCount reads as "1", so maxCount is 1 and
			// isSingleColumn is true.
			s=myDict.getText(UTLFForm.CV_MaxCount,"1");
			if("unlimited".equals(s)) {
				maxCount=Integer.MAX_VALUE;
			} else {
				maxCount=EdbText.atoi(s);
			}
		}
		public int getMinCount() { return minCount; }
		public int getMaxCount() { return maxCount; }
		public boolean isSingleColumn() {
			// True only for exactly 1, so "unlimited" or 0 both give false.
			return maxCount==1;
		}
		// サブカラムの存在
		public boolean hasSubColumn() {
			// Counts every Column entry, including non-UDict ones that getSubColumns skips. This
			// can be true while getSubColumns returns an empty list.
			UArray ua=myDict.getObjectAsArray(UTLFForm.CV_Column);
			return ua.getSize()>0;
		}
		public ArrayList<Column> getSubColumns() {
			// The list is built once and cached. It stays null, not empty, when there are no
			// sub-columns, and when one fails, so no partial list is kept. Only UDict entries become
			// columns. Each is wrapped in a new UTLF with the column format so the Column constructor
			// can read it.
			if(columns!=null) { return columns; }
			try {
				UArray ua=myDict.getObjectAsArray(UTLFForm.CV_Column);
				if(ua.getSize()>0) {
					columns=new ArrayList<Column>();
					for(UObject o : ua.getObjects()) {
						if(o instanceof UDict) {
							UTLF cu=new UTLF();
							cu.setContent(new UTLFContent((UDict)o));
							cu.setFormat(UTLFType.FormURI);
							columns.add(new Column(this,cu));
						} // if
					} // for
				}
			} catch(UTLFException ex) {
				System.err.println(ex);
				columns=null;
			}
			
			return columns;
		}
		public boolean isCaption() {
			// True when any UString under Attribute has the text "caption" exactly. Other object
			// types under Attribute are ignored.
			UArray ua=myDict.getObjectAsArray(UTLFForm.CV_Attribute);
			if(ua.getSize()>0) {
				for(UObject o : ua.getObjects()) {
					if(o instanceof UString) {
						if("caption".equals(o.getText())) { return true; }
					}
				}
			}
			return false;
		}
		
	}
	// Column definition
	public ArrayList<Column> getColumns() {
		// With no Column entries a fresh empty list is returned. Otherwise the internal list
		// itself is returned, so a caller's edits change what hasCaptionColumn and
		// getCaptionColumns see.
		if(columns==null) { return new ArrayList<Column>(); }
		return columns;
	}
	
	UTLFForm(UTLF u) throws UTLFException {
		myUTLF=u;
		// formIDチェック
		if(!u.hasSentence(UTLF.voFormat,FormID)) {
			throw new UTLFException("UTLFForm: Format is not matched!");
		}
		//
		formDict=u.getContent().getDict();
		if(formDict==null) {
			throw new UTLFException("UTLFForm:  There is no definition!");
		}
		//
		name=formDict.getText(FV_Name,null);
		description=formDict.getText(FV_Description,"");
		//
		UArray ua=formDict.getObjectAsArray(FV_Column);
		if(ua.getSize()>0) {
			columns=new ArrayList<Column>();
			for(UObject o : ua.getObjects()) {
				if(o instanceof UDict) {
					UTLF cu=new UTLF();
					cu.setContent(new UTLFContent((UDict)o));
					cu.setFormat(UTLFType.FormURI);
					// Unlike getSubColumns, a column that fails here throws out of the
					// constructor, so no form is built.
					columns.add(new Column(this,cu));
				} // if
			} // for
		}
	}
	
	// UTLF formから復元
	public static UTLFForm create(UTLF u) {
		try {
			return new UTLFForm(u);
		} catch(UTLFException ex) {
			System.err.println(ex);
		}
		return null;
	}
	public static UTLFForm create(URL url) {
		try {
			// The document is fetched through UTLFFactory's cache. An I/O or format failure is
			// printed and null is returned.
			return new UTLFForm(UTLFFactory.retrieveUTLF(url));
		} catch(IOException ex) {
			System.err.println(ex);
		} catch(UTLFException ex) {
			System.err.println(ex);
		}
		return null;
	}
	
	// Form's ID
	public URI getFormID() throws UTLFException {
		try {
			// The top subject's text is parsed as a URI, and a syntax error is rethrown as a
			// UTLFException.
			return new URI(myUTLF.getTopSubject().toString());
		} catch(URISyntaxException ex) {
			throw new UTLFException(ex);
		}
	}
	// Get UDict content
	public UDict getDict() throws UTLFException {
		return myUTLF.getContent().getDict();
	}
	// Get name
	public String getName() { return name; }
	// Get description
	public String getDescription() { return description; }
	//
	// Captionカラムの有無
	public boolean hasCaptionColumn() {
		if(columns==null) { return false; }
		for(Column c : columns) {
			if(c.isCaption()) { return true; }
		}
		return false;
	}
	// Captionカラム
	public ArrayList<Column> getCaptionColumns() {
		ArrayList<Column> cols=new ArrayList<Column>();
		if(columns==null) { return cols; }
		for(Column c : columns) {
			if(c.isCaption()) { cols.add(c); }
		}
		return cols;
	}
	//
	// Print the form summary
	public void printSummary(PrintStream ps) {
		ps.println("Name: "+getName());
		ps.println("Desc: "+getDescription());
	}
	
	
}
