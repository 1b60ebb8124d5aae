/*
 * Turns a CSV or XLS file into a UTLF content DOM, for one file or for the merged differences of
 * two. The format string picks both the DOM shape and the reading direction. The shape is either
 * `utlf:array` or `utlf:dict` for rows and for columns. In the WN-style formats each line becomes
 * one row; in the NW-style formats the table is transposed, so each line becomes a column. The
 * public methods read the file into a list of line strings with EdbCSV or EdbExcel, then build a
 * `utlf:content` > `utlf:data` > rows > columns tree. Each tree is wrapped in a UTLFContent, and
 * builder errors are rethrown as UTLFException.
 */
package jp.ac.ixteria.db.utlf;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.ac.ixteria.edb.EdbCSV;
import jp.ac.ixteria.edb.EdbExcel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CSV2 {
    /**
     * The extension match ignores case, so "DATA.CSV" counts as CSV.
     */
    public static boolean isCSV(String filename){
	return filename.toLowerCase().endsWith(".csv");
    }
    /**
     * Only a literal ".xls" ending matches, so "book.xlsx" is neither CSV nor XLS, and the readers
     * below then leave the list null.
     */
    public static boolean isXLS(String filename){
	return filename.toLowerCase().endsWith(".xls");
    }

    /**
     * Uses plain "CSV", which hands the file straight to UTLF.file2Content without building a
     * table DOM.
     */
    public static UTLFContent CSV2Content(String filename) throws UTLFException{
	return CSV2Content(filename, "CSV");
    }
    /**
     * Accepts only the exact format names tested below. Any other name prints a message to stderr
     * and returns null instead of throwing.
     */
    public static UTLFContent CSV2Content(String filename, String format) throws UTLFException{
	if(format.equals("CSV"))
	    return UTLF.file2Content(filename);
	else if(format.equals("CSV.WN")
		|| format.equals("CSV.NW")
		|| format.equals("CSVKN")
		|| format.equals("CSVMK")
		|| format.equals("CSVKK")
		|| format.equals("CSVKK.WN")
		|| format.equals("CSVKK.NW")
	    ){
	    ArrayList list = null;
	    File file = null;
	    // A failed File construction is only printed, and the null check that follows turns it
	    // into a null result.
	    try{ file = new File(filename);}catch(Exception e){ System.err.println(e);}
	    if(file == null) return null;
	    // The extension chooses the reader. A file that is neither .csv nor .xls leaves the list
	    // null, so the method returns null.
	    if(isCSV(filename)) list = EdbCSV.readCSV(file);
	    else if(isXLS(filename)) list = EdbExcel.parsetoarray(file);
	    if(list == null) return null;
	    return (CSV2Content(list, format, null, null));
	}else
	    System.err.println(format + ": unknown CSV format type.");
	return null;
    }

    /**
     * Both public callers shown pass null for both key lists, so generated keys are used. When the
     * lists are given, colkey.get(0) becomes the document key, rowkey.get(i) becomes the key of
     * row i and colkey.get(ii) becomes the key of column ii.
     */
    private static UTLFContent CSV2Content(ArrayList list, String format, ArrayList colkey, ArrayList rowkey) throws UTLFException{
	// The format maps to a shape: CSV.WN and CSV.NW give arrays of arrays, CSVKN and CSVMK give a
	// dict of arrays, and the three CSVKK forms give a dict of dicts.
	String coltype = "utlf:array";
	String rowtype = "utlf:array";
	if(format.equals("CSV.NW") || format.equals("CSV.WN")){
	    rowtype = "utlf:array";
	    coltype = "utlf:array";
	}else if(format.equals("CSVKN") || format.equals("CSVMK")){
	    rowtype = "utlf:dict";
	    coltype = "utlf:array";
	}else if(format.equals("CSVKK") || format.equals("CSVKK.WN") || format.equals("CSVKK.NW")){
	    rowtype = "utlf:dict";
	    coltype = "utlf:dict";
	}
	String UTLF_URL = UTLF.getBaseURI();
	Document doc = null;
	try{
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    factory.setNamespaceAware(true);
	    DocumentBuilder loader = factory.newDocumentBuilder();
	    loader.getDOMImplementation();
	    doc = loader.newDocument();

	    Element content = doc.createElementNS(UTLF_URL, "utlf:content");
	    doc.appendChild(content);
	    Element data = doc.createElementNS(UTLF_URL, "utlf:data");
	    data.setAttributeNS(UTLF_URL, "utlf:data.type", "text/plain");
	    data.setAttributeNS(UTLF_URL, "utlf:data.format", format);
	    content.appendChild(data);
	    //key
	    if(rowtype.equals("utlf:dict") && coltype.equals("utlf:dict")){
		Element obj = doc.createElementNS(UTLF_URL, "utlf:key");
		if(colkey != null)
		    obj.appendChild(doc.createTextNode((String)colkey.get(0)));
		else
		    obj.appendChild(doc.createTextNode("K0"));
		data.appendChild(obj);
	    }
	    Element rows = doc.createElementNS(UTLF_URL, rowtype);
	    data.appendChild(rows);
	    //value
	    if(format.equals("CSV.WN") || format.equals("CSVKN") || format.equals("CSVKK") || format.equals("CSVKK.WN")){
		for(int i = 0; i < list.size(); i++){
		    ArrayList v =  EdbCSV.parsetoarray((String)list.get(i));
		    Element cols = doc.createElementNS(UTLF_URL, coltype);
		    if(rowtype.equals("utlf:dict")){
			Element obj = doc.createElementNS(UTLF_URL, "utlf:key");
			if(rowkey != null)
			    obj.appendChild(doc.createTextNode((String)rowkey.get(i)));
			else
			    obj.appendChild(doc.createTextNode("K" + (i + 1)));
			rows.appendChild(obj);
		    }
		    rows.appendChild(cols);
		    if(v != null && v.size() > 0){
			for(int ii = 0; ii < v.size(); ii++){
			    if(coltype.equals("utlf:dict")){
				Element obj = doc.createElementNS(UTLF_URL, "utlf:key");
				if(colkey != null)
				    obj.appendChild(doc.createTextNode((String)colkey.get(ii)));
				else
				    obj.appendChild(doc.createTextNode("C" + (ii + 1)));
				cols.appendChild(obj);
			    }
			    Element obj = doc.createElementNS(UTLF_URL, "utlf:object");
			    obj.appendChild(doc.createTextNode((String)v.get(ii)));
			    cols.appendChild(obj);
			}
		    }
		}
	    }else if(format.equals("CSV.NW") || format.equals("CSVMK") || format.equals("CSVKK.NW")){
		boolean b_read = true;
		int nrow = 0;
		while(b_read){
		    int ncel = 0;
		    Element cols = doc.createElementNS(UTLF_URL, coltype);
		    for(int i = 0; i < list.size(); i++){
			ArrayList v =  EdbCSV.parsetoarray((String)list.get(i));
			if(coltype.equals("utlf:dict")){
			    Element obj = doc.createElementNS(UTLF_URL, "utlf:key");
			    obj.appendChild(doc.createTextNode("K" + (i + 1)));
			    cols.appendChild(obj);
			}
			Element obj = doc.createElementNS(UTLF_URL, "utlf:object");
			if(v != null && v.size() > nrow){
			    obj.appendChild(doc.createTextNode((String)v.get(nrow)));
			    cols.appendChild(obj);
			    ncel++;
			}else{
			    obj.appendChild(doc.createTextNode(""));
			    cols.appendChild(obj);
			}
		    }
		    // A pass that found no real cell ends the loop, and its column element of empty
		    // strings is never attached. An empty list therefore yields an empty rows element.
		    if(ncel == 0)
			b_read = false;
		    else{
			if(rowtype.equals("utlf:dict")){
			    Element obj = doc.createElementNS(UTLF_URL, "utlf:key");
			    obj.appendChild(doc.createTextNode("C" + (nrow + 1)));
			    rows.appendChild(obj);
			}
			rows.appendChild(cols);
			nrow++;
		    }
		}
	    }

	}catch(Exception e){
	    // Any failure while building the DOM is wrapped, so callers see only UTLFException.
	    throw new UTLFException(e);
	}
	return new UTLFContent(doc);
    }
    /**
     * Like CSV2Content, except that the KN, MK and KK formats take their keys from the data itself
     * (first line and first cells) instead of generating them. CSV.WN and CSV.NW have no keys, so
     * they are delegated unchanged.
     */
    public static UTLFContent CSV2KeyContent(String filename, String format) throws UTLFException{
	if(format.equals("CSV"))
	    return UTLF.file2Content(filename);
	else if(format.equals("CSV.WN") || format.equals("CSV.NW"))
	    return CSV2Content(filename, format);
	else if(format.equals("CSVKN") || format.equals("CSVMK")
		|| format.equals("CSVKK")
		|| format.equals("CSVKK.WN")
		|| format.equals("CSVKK.NW")
	    ){
	    ArrayList list = null;
	    File file = null;
	    try{ file = new File(filename);}catch(Exception e){ System.err.println(e);}
	    if(file == null) return null;
	    if(isCSV(filename)) list = EdbCSV.readCSV(file);
	    else if(isXLS(filename)) list = EdbExcel.parsetoarray(file);
	    if(list == null) return null;
	    String coltype = "utlf:array";
	    String rowtype = "utlf:array";
	    if(format.equals("CSVKN") || format.equals("CSVMK")){
		rowtype = "utlf:dict";
		coltype = "utlf:array";
	    }else if(format.equals("CSVKK") || format.equals("CSVKK.WN") || format.equals("CSVKK.NW")){
		rowtype = "utlf:dict";
		coltype = "utlf:dict";
	    }
	    String UTLF_URL = UTLF.getBaseURI();
	    Document doc = null;
	    try{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder loader = factory.newDocumentBuilder();
		loader.getDOMImplementation();
		doc = loader.newDocument();
		Element content = doc.createElementNS(UTLF_URL, "utlf:content");
		doc.appendChild(content);
		Element data = doc.createElementNS(UTLF_URL, "utlf:data");
		data.setAttributeNS(UTLF_URL, "utlf:data.type", "text/plain");
		data.setAttributeNS(UTLF_URL, "utlf:data.format", format);
		content.appendChild(data);
		//key
		if(rowtype.equals("utlf:dict") && coltype.equals("utlf:dict")){
		    // The document key is the first cell of the first line. An empty list makes
		    // list.get(0) throw, which surfaces as UTLFException.
		    ArrayList v = EdbCSV.parsetoarray((String)list.get(0));
		    Element obj = doc.createElementNS(UTLF_URL, "utlf:key");
		    obj.appendChild(doc.createTextNode((String)(v.get(0))));
		    data.appendChild(obj);
		}
		Element rows = doc.createElementNS(UTLF_URL, rowtype);
		data.appendChild(rows);
		if(format.equals("CSVKN") || format.equals("CSVKK") || format.equals("CSVKK.WN")){
		    int istart = 0;
		    int iistart = 0;
		    ArrayList kv = null;
		    if(coltype.equals("utlf:dict")){
			kv = EdbCSV.parsetoarray((String)list.get(0));
			istart = 1;
		    }
		    for(int i = istart; i < list.size(); i++){
			ArrayList v =  EdbCSV.parsetoarray((String)list.get(i));
			Element cols = doc.createElementNS(UTLF_URL, coltype);
			if(rowtype.equals("utlf:dict")){
			    Element obj = doc.createElementNS(UTLF_URL, "utlf:key");
			    if(v != null && v.size() > 0)
				obj.appendChild(doc.createTextNode((String)v.get(0)));
			    else
				obj.appendChild(doc.createTextNode(""));
			    rows.appendChild(obj);
			    // Every format in this branch has dict rows, so cell 0 always serves as the row
			    // key and the values start at cell 1.
			    iistart = 1;
			}
			rows.appendChild(cols);
			if(v != null && v.size() > 0){
			    for(int ii = iistart; ii < v.size(); ii++){
				if(coltype.equals("utlf:dict")){
				    Element obj = doc.createElementNS(UTLF_URL, "utlf:key");
				    obj.appendChild(doc.createTextNode((String)kv.get(ii) + i));
				    cols.appendChild(obj);
				}
				Element obj = doc.createElementNS(UTLF_URL, "utlf:object");
				obj.appendChild(doc.createTextNode((String)v.get(ii)));
				cols.appendChild(obj);
			    }
			}
		    }
		}else if(format.equals("CSVMK") || format.equals("CSVKK.NW")){
		    boolean b_read = true;
		    int nrow = 0;
		    int istart = 0;
		    ArrayList<String> kcv = null;
		    ArrayList krv = null;
		    if(coltype.equals("utlf:dict"))
			kcv = new ArrayList<String>();
		    if(rowtype.equals("utlf:dict")){
			krv = EdbCSV.parsetoarray((String)list.get(0));
			istart = 1;
		    }
		    while(b_read){
			int ncel = 0;
			Element cols = doc.createElementNS(UTLF_URL, coltype);
			for(int i = istart; i < list.size(); i++){
			    ArrayList v =  EdbCSV.parsetoarray((String)list.get(i));
			    if(coltype.equals("utlf:dict")){
				// the first pass only collects the column keys
				if(nrow == 0){
				    if(v != null && v.size() > 0)
					kcv.add((String)v.get(0));
				    else
					kcv.add("");
				}else{
				    Element obj = doc.createElementNS(UTLF_URL, "utlf:key");
				    // i starts at 1 here, so kcv.get(i - 1) is the key collected from line i on
				    // pass 0, joined with the pass number.
				    obj.appendChild(doc.createTextNode(kcv.get(i - 1) + nrow));
				    cols.appendChild(obj);
				}
			    }
			    Element obj = doc.createElementNS(UTLF_URL, "utlf:object");
			    if(v != null && v.size() > nrow){
				obj.appendChild(doc.createTextNode((String)v.get(nrow)));
				cols.appendChild(obj);
				ncel++;
			    }else{
				obj.appendChild(doc.createTextNode(""));
				cols.appendChild(obj);
			    }
			}
			if(ncel == 0)
			    b_read = false;
			else{
			    // For CSVKK.NW, pass 0 holds the first cells that became column keys, so it is
			    // dropped rather than attached as a row. For lines "x,A,B", "p,1,2" and "q,3,4",
			    // the output rows are A:{p1:1, q1:3} and B:{p2:2, q2:4}.
			    if(nrow == 0 && coltype.equals("utlf:dict")){
				nrow++;
				continue;
			    }
			    if(rowtype.equals("utlf:dict")){
				Element obj = doc.createElementNS(UTLF_URL, "utlf:key");
				// The row key is cell nrow of the first line. A data line longer than that line
				// makes the get throw, which surfaces as UTLFException.
				obj.appendChild(doc.createTextNode((String)krv.get(nrow)));
				rows.appendChild(obj);
			    }
			    rows.appendChild(cols);
			    nrow++;
			}
		    }
		}
	    }catch(Exception e){
		throw new UTLFException(e);
	    }
	    return new UTLFContent(doc);
	}else
	    System.err.println(format + ": unknown CSV format type.");
	return null;
    }
    /**
     * Merges two tables cell by cell. The file with the later or equal modification time is
     * treated as new. Cells present on only one side keep that value, equal cells keep one copy,
     * and differing cells become "old, new". Keys are always generated, never read from the data.
     */
    public static UTLFContent diff2Content(String filenameA, String filenameB, String format) throws UTLFException{
	if(format.equals("CSV.WN")
		|| format.equals("CSV.NW")
		|| format.equals("CSVKN")
		|| format.equals("CSVMK")
		|| format.equals("CSVKK")
		|| format.equals("CSVKK.WN")
		|| format.equals("CSVKK.NW")
	    ){
	    ArrayList oldlist = null;
	    ArrayList newlist = null;
	    File oldfile = null;
	    File newfile = null;
	    try{
		File fileA = new File(filenameA);
		File fileB = new File(filenameB);
		Date dA = new Date(fileA.lastModified());
		Date dB = new Date(fileB.lastModified());
		// the more recently modified file supplies the new values
		if(dA.compareTo(dB) >= 0){
		    newfile = new File(filenameA);
		    oldfile = new File(filenameB);
		    if(isCSV(filenameA)) newlist = EdbCSV.readCSV(newfile);
		    else if(isXLS(filenameA)) newlist = EdbExcel.parsetoarray(newfile);
		    if(isCSV(filenameB)) oldlist = EdbCSV.readCSV(oldfile);
		    else if(isXLS(filenameB)) oldlist = EdbExcel.parsetoarray(oldfile);
		}else{
		    newfile = new File(filenameB);
		    oldfile = new File(filenameA);
		    // In this branch A is the older file, so the roles of A and B are swapped compared
		    // with the first branch.
		    if(isCSV(filenameA)) oldlist = EdbCSV.readCSV(oldfile);
		    else if(isXLS(filenameA)) oldlist = EdbExcel.parsetoarray(oldfile);
		    if(isCSV(filenameB)) newlist = EdbCSV.readCSV(newfile);
		    else if(isXLS(filenameB)) newlist = EdbExcel.parsetoarray(newfile);
		}
	    }catch(Exception e){ System.err.println(e);}
	    // Any read failure above was only printed, and a missing list here becomes a null result.
	    if(oldfile == null || newfile == null) return null;
	    if(oldlist == null || newlist == null) return null;
	    String coltype = "utlf:array";
	    String rowtype = "utlf:array";
	    if(format.equals("CSV.NW") || format.equals("CSV.WN")){
		rowtype = "utlf:array";
		coltype = "utlf:array";
	    }else if(format.equals("CSVKN") || format.equals("CSVMK")){
		rowtype = "utlf:dict";
		coltype = "utlf:array";
	    }else if(format.equals("CSVKK") || format.equals("CSVKK.WN") || format.equals("CSVKK.NW")){
		rowtype = "utlf:dict";
		coltype = "utlf:dict";
	    }
	    String UTLF_URL = UTLF.getBaseURI();
	    Document doc = null;
	    try{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder loader = factory.newDocumentBuilder();
		loader.getDOMImplementation();
		doc = loader.newDocument();
		Element content = doc.createElementNS(UTLF_URL, "utlf:content");
		doc.appendChild(content);
		Element data = doc.createElementNS(UTLF_URL, "utlf:data");
		data.setAttributeNS(UTLF_URL, "utlf:data.type", "text/plain");
		data.setAttributeNS(UTLF_URL, "utlf:data.format", format);
		content.appendChild(data);
		// The document key is fixed at "K0" because this method never takes keys from the data.
		if(rowtype.equals("utlf:dict") && coltype.equals("utlf:dict")){
		    Element obj = doc.createElementNS(UTLF_URL, "utlf:key");
		    obj.appendChild(doc.createTextNode("K0"));
		    data.appendChild(obj);
		}
		Element rows = doc.createElementNS(UTLF_URL, rowtype);
		data.appendChild(rows);
		if(format.equals("CSV.WN") || format.equals("CSVKN") || format.equals("CSVKK") || format.equals("CSVKK.WN")){
		    // The longer table sets the row count. The lines missing from the shorter one are
		    // treated as absent rather than empty.
		    int listsz = (oldlist.size() > newlist.size())? oldlist.size() : newlist.size();
		    for(int i = 0; i < listsz; i++){
			ArrayList oldv =  null;
			ArrayList newv = null;
			if(oldlist.size() > i) oldv = EdbCSV.parsetoarray((String)oldlist.get(i));
			if(newlist.size() > i) newv =  EdbCSV.parsetoarray((String)newlist.get(i));
			Element cols = doc.createElementNS(UTLF_URL, coltype);
			if(rowtype.equals("utlf:dict")){
			    Element obj = doc.createElementNS(UTLF_URL, "utlf:key");
			    obj.appendChild(doc.createTextNode("K" + (i + 1)));
			    rows.appendChild(obj);
			}
			rows.appendChild(cols);
			if(oldv != null || newv != null){
			    int colsz;
			    // The wider of the two lines sets the column count, so no cell from either side is
			    // lost.
			    if(oldv == null)
				colsz = newv.size();
			    else if(newv == null)
				colsz = oldv.size();
			    else
				colsz = (oldv.size() > newv.size()) ? oldv.size() : newv.size();
			    for(int ii = 0; ii < colsz; ii++){
				if(coltype.equals("utlf:dict")){
				    Element obj = doc.createElementNS(UTLF_URL, "utlf:key");
				    obj.appendChild(doc.createTextNode("C" + (ii + 1)));
				    cols.appendChild(obj);
				}
				Element obj = doc.createElementNS(UTLF_URL, "utlf:object");
				String olds = null;
				String news = null;
				if(oldv != null && oldv.size() > ii)
				    olds = (String)oldv.get(ii);
				if(newv != null && newv.size() > ii)
				    news = (String)newv.get(ii);
				// For old "a,b" and new "a,c", the row holds "a" and "b, c". Identical cells are
				// not marked in any way.
				if(news != null || olds != null){
				    if(olds == null && news != null)
					obj.appendChild(doc.createTextNode(news));
				    else if(news == null && olds != null)
					obj.appendChild(doc.createTextNode(olds));
				    else if (olds.equals(news))
					obj.appendChild(doc.createTextNode(olds));
				    else
					obj.appendChild(doc.createTextNode(olds + ", " + news));
				    cols.appendChild(obj);
				}
			    }
			}
		    }
		}else if(format.equals("CSV.NW") || format.equals("CSVMK") || format.equals("CSVKK.NW")){
		    boolean b_read = true;
		    int nrow = 0;
		    while(b_read){
			int ncel = 0;
			Element cols = doc.createElementNS(UTLF_URL, coltype);
			int listsz = (oldlist.size() > newlist.size())? oldlist.size() : newlist.size();
			for(int i = 0; i < listsz; i++){
			    ArrayList oldv =  null;
			    ArrayList newv = null;
			    if(oldlist.size() > i) oldv = EdbCSV.parsetoarray((String)oldlist.get(i));
			    if(newlist.size() > i) newv =  EdbCSV.parsetoarray((String)newlist.get(i));
			    if(coltype.equals("utlf:dict")){
				Element obj = doc.createElementNS(UTLF_URL, "utlf:key");
				obj.appendChild(doc.createTextNode("K" + (i + 1)));
				cols.appendChild(obj);
			    }
			    Element obj = doc.createElementNS(UTLF_URL, "utlf:object");
			    // A line missing from both tables still contributes an empty object, but it does
			    // not count toward continuing the loop.
			    if(oldv == null && newv == null){
				obj.appendChild(doc.createTextNode(""));
				cols.appendChild(obj);
			    }else{
				String olds = null;
				String news = null;
				if(oldv != null && oldv.size() > nrow)
				    olds = (String)oldv.get(nrow);
				if(newv != null && newv.size() > nrow)
				    news = (String)newv.get(nrow);
				// Only positions where at least one side has a cell count in ncel. When both sides
				// are present, a differing pair is joined as "old, new" in the same way as the
				// row-wise branch.
				if(olds != null || news != null){
				    if(olds == null && news != null)
					obj.appendChild(doc.createTextNode(news));
				    else if(news == null && olds != null)
					obj.appendChild(doc.createTextNode(olds));
				    else if (olds.equals(news))
					obj.appendChild(doc.createTextNode(olds));
				    else
					obj.appendChild(doc.createTextNode(olds + ", " + news));
				    cols.appendChild(obj);
				    ncel++;
				}else
				    cols.appendChild(obj);
			    }
			}
			// The loop ends at the first pass in which neither table has a cell at position nrow
			// on any line.
			if(ncel == 0)
			    b_read = false;
			else{
			    if(rowtype.equals("utlf:dict")){
				Element obj = doc.createElementNS(UTLF_URL, "utlf:key");
				obj.appendChild(doc.createTextNode("C" + (nrow + 1)));
				rows.appendChild(obj);
			    }
			    rows.appendChild(cols);
			    nrow++;
			}
		    }
		}

	    }catch(Exception e){
		throw new UTLFException(e);
	    }
	    return new UTLFContent(doc);
	}else
	    System.err.println(format + ": unknown CSV format type.");
	return null;
    }
}
