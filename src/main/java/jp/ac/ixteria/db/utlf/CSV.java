/*
 * Converts CSV or XLS tables into UTLF XML content and back, and merges, diffs, joins and queries
 * such tables. EdbCSV and EdbExcel read a file into a list of comma-separated line strings. The
 * private CSV2Content builds a utlf:content DOM from that list. A format code decides whether the
 * result uses plain arrays or key/value dicts, and whether it is laid out line by line or column
 * by column. node2CSV, node2Key and queryNode walk that DOM back into lines, key lists or query
 * results. The static DB and ID fields are set through instance setters, are shared by every
 * instance, and decorate the keys that later conversions generate.
 */
package jp.ac.ixteria.db.utlf;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.ac.ixteria.edb.EdbCSV;
import jp.ac.ixteria.edb.EdbExcel;

import org.jrdf.graph.GraphElementFactory;
import org.jrdf.graph.URIReference;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CSV {
  static public final String UTLFDB = "UTLF.db.univ.example";
  /**
   * These fields are static but written by instance setters, so a value set through any instance
   * applies to every later conversion. CSV2Content writes a key as ID=key/DB only when both the DB
   * and the ID of that kind are non-empty; otherwise it writes the bare key. TOP decorates the
   * corner key, COL the line keys and ROW the cell keys within a line.
   */
  static String TOPDB = "", COLDB = "", ROWDB = "", 
      TOPID = "", COLID = "", ROWID = "";

  public CSV() {
  }
  
  /**
   * Sets database and id for the corner, line and cell keys in one call; because the fields are
   * static, the change reaches every CSV instance.
   */
  public CSV(String topdb, String coldb, String rowdb, String topid, String colid, String rowid) {
    setTopKey(topdb, topid);
    setColKey(coldb, colid);
    setRowKey(rowdb, rowid);
  }
  
  /**
   * Uses one database and one id for all three key kinds.
   */
  public CSV(String db, String id) {
    setDB(db);
    setID(id);
  }
  
  public void setDB(String db) {
    setTopDB(db);
    setColDB(db);
    setRowDB(db);
  }
  
  public void setDB(String topdb, String coldb, String rowdb) {
    setTopDB(topdb);
    setColDB(coldb);
    setRowDB(rowdb);
  }

  public void setTopDB(String topdb) {
    TOPDB = topdb;
  }
  
  public void setColDB(String coldb) {
    COLDB = coldb;
  }
  
  public void setRowDB(String rowdb) {
    ROWDB = rowdb;
  }

  public void setID(String id) {
    setTopID(id);
    setColID(id);
    setRowID(id);
  }
  
  public void setID(String topid, String colid, String rowid) {
    setTopID(topid);
    setColID(colid);
    setRowID(rowid);
  }

  public void setTopID(String topid) {
    TOPID = topid;
  }
  
  public void setColID(String colid) {
    COLID = colid;
  }
  
  public void setRowID(String rowid) {
    ROWID = rowid;
  }
  
  public void setTopKey(String topdb, String topid) {
    setTopDB(topdb);
    setTopID(topid);
  }

  public void setColKey(String coldb, String colid) {
    setColDB(coldb);
    setColID(colid);
  }

  public void setRowKey(String rowdb, String rowid) {
    setRowDB(rowdb);
    setRowID(rowid);
  }
  
  /**
   * Case-insensitive extension test; isCSV and isXLS decide whether a file goes to EdbCSV or
   * EdbExcel.
   */
  static public boolean isCSV(String filename) {
    return filename.toLowerCase().endsWith(".csv");
  }
  
  static public boolean isXLS(String filename) {
    return filename.toLowerCase().endsWith(".xls");
  }
  
  /**
   * Returns null without throwing when the name ends in neither .csv nor .xls, or when no content
   * results. Any exception, including a malformed uri, is rethrown as UTLFException. No keys are
   * derived, so keyed formats get generated K and C labels.
   */
  static public UTLF CSV2UTLF(String uri, String filename, String format) throws UTLFException {
    if (!isCSV(filename) && !isXLS(filename)) return null;

    UTLF utlf = new UTLF();
    try {
      GraphElementFactory gef = utlf.getElementFactory();
      URIReference top = gef.createResource(new URI(uri));
      utlf.addFileInfo(top, filename);

      UTLFContent uc = CSV2Content(filename, format);
      if (uc == null) return null;

      utlf.setContent(uc);
    } catch (Exception e) {
      throw new UTLFException(e);
    }
    return utlf;
  }
  
  /**
   * Same flow as CSV2UTLF, but the keys come from the table itself: cell keys from the first
   * line's fields and line keys from each line's first field.
   */
  static public UTLF CSV2KeyUTLF(String uri, String filename, String format) throws UTLFException {
    if (!isCSV(filename) && !isXLS(filename)) return null;

    UTLF utlf = new UTLF();
    try {
      GraphElementFactory gef = utlf.getElementFactory();
      URIReference top = gef.createResource(new URI(uri));
      utlf.addFileInfo(top, filename);

      UTLFContent uc = CSV2KeyContent(filename, format);
      if (uc == null) return null;

      utlf.setContent(uc);
    } catch (Exception e) {
      throw new UTLFException(e);
    }
    return utlf;
  }
  
  /**
   * Merges two UTLF tables position by position. Both contents are flattened back to line strings
   * and keys are re-derived from each flattened table; then mergeKeys and mergeValues combine
   * them. A table that flattens to zero lines makes get(0) throw, which surfaces as UTLFException.
   */
  static public UTLF mergeCSV(String uri, UTLF utlf1, UTLF utlf2, String format) throws UTLFException {
    UTLF utlf = new UTLF();
    try {
      // Flattening keeps only utlf:string values, not the utlf:key labels, so the keys below are
      // read from whatever lines the content still holds.
      ArrayList csv1 = Content2CSV(utlf1.getContent());
      ArrayList csv2 = Content2CSV(utlf2.getContent());
      // Null means one of the contents has no document.
      if (csv1 == null || csv2 == null) return null;
      ArrayList rowkey1 = EdbCSV.parsetoarray((String) csv1.get(0));
      ArrayList colkey1 = getColKey(csv1);
      ArrayList rowkey2 = EdbCSV.parsetoarray((String) csv2.get(0));
      ArrayList colkey2 = getColKey(csv2);
      if (rowkey1 == null || colkey1 == null) return null;
      if (rowkey2 == null || colkey2 == null) return null;
      ArrayList merge_rowkey = mergeKeys(rowkey1, rowkey2);
      ArrayList merge_colkey = mergeKeys(colkey1, colkey2);
      if (merge_rowkey == null || merge_colkey == null) return null;
      
      GraphElementFactory gef = utlf.getElementFactory();
      URIReference top = gef.createResource(new URI(uri));
      // Instead of file information, the result records the current time as text and the text/csv
      // format.
      utlf.add(top, UTLF.voModified, new Date().toString());
      utlf.add(UTLF.voFormat, "text/csv");
      
      UTLFContent uc = CSV2Content(mergeValues(csv1, csv2), format, merge_rowkey, merge_colkey);
      if (uc == null) return null;

      utlf.setContent(uc);
    } catch (Exception e) {
      throw new UTLFException(e);
    }
    return utlf;
  }
  
  static public UTLF diffCSV(String uri, UTLF utlf1, UTLF utlf2, String format) throws UTLFException {
    // 2つのCSVデータのWebデータ差分を取得する
    UTLF utlf = new UTLF();
    try {
      // Same pipeline as mergeCSV with diffKeys and diffValues, so unchanged cells come out empty
      // and changed ones as old -> new.
      ArrayList csv1 = Content2CSV(utlf1.getContent());
      ArrayList csv2 = Content2CSV(utlf2.getContent());
      if (csv1 == null || csv2 == null) return null;
      ArrayList rowkey1 = EdbCSV.parsetoarray((String) csv1.get(0));
      ArrayList colkey1 = getColKey(csv1);
      ArrayList rowkey2 = EdbCSV.parsetoarray((String) csv2.get(0));
      ArrayList colkey2 = getColKey(csv2);
      if (rowkey1 == null || colkey1 == null) return null;
      if (rowkey2 == null || colkey2 == null) return null;
      ArrayList diff_rowkey = diffKeys(rowkey1, rowkey2);
      ArrayList diff_colkey = diffKeys(colkey1, colkey2);
      if (diff_rowkey == null || diff_colkey == null) return null;
      
      GraphElementFactory gef = utlf.getElementFactory();
      URIReference top = gef.createResource(new URI(uri));
      utlf.add(top, UTLF.voModified, new Date().toString());
      utlf.add(UTLF.voFormat, "text/csv");

      UTLFContent uc = CSV2Content(diffValues(csv1, csv2), format, diff_rowkey, diff_colkey);
      if (uc == null) return null;

      utlf.setContent(uc);
    } catch (Exception e) {
      throw new UTLFException(e);
    }
    return utlf;
  }
  
  static public UTLF joinCSV(String uri, UTLF utlf1, UTLF utlf2, String format) throws UTLFException {
    UTLF utlf = new UTLF();
    try {
      // Stacks the second table's lines under the first. Line keys are concatenated, but cell keys
      // come from the first table's first line only, so the second table's first line stays as an
      // ordinary data line.
      ArrayList csv1 = Content2CSV(utlf1.getContent());
      ArrayList csv2 = Content2CSV(utlf2.getContent());
      if (csv1 == null || csv2 == null) return null;
      ArrayList rowkey1 = EdbCSV.parsetoarray((String) csv1.get(0));
      ArrayList colkey1 = getColKey(csv1);
      ArrayList rowkey2 = EdbCSV.parsetoarray((String) csv2.get(0));
      ArrayList colkey2 = getColKey(csv2);
      if (rowkey1 == null || colkey1 == null) return null;
      if (rowkey2 == null || colkey2 == null) return null;
      ArrayList join_rowkey = rowkey1;
      ArrayList join_colkey = joinKeys(colkey1, colkey2);
      if (join_rowkey == null || join_colkey == null) return null;
      
      GraphElementFactory gef = utlf.getElementFactory();
      URIReference top = gef.createResource(new URI(uri));
      utlf.add(top, UTLF.voModified, new Date().toString());
      utlf.add(UTLF.voFormat, "text/csv");

      UTLFContent uc = CSV2Content(joinValues(csv1, csv2), format, join_rowkey, join_colkey);
      if (uc == null) return null;

      utlf.setContent(uc);
    } catch (Exception e) {
      throw new UTLFException(e);
    }
    return utlf;
  }
  
  /**
   * Returns one comma-joined string per innermost utlf:dict or utlf:array, in document order.
   * Example: a rows array holding an array of strings a and b and another holding c gives the
   * lines "a,b" and "c". Returns null when the content has no document.
   */
  static public ArrayList Content2CSV(UTLFContent uc) throws UTLFException {
    Document doc = uc.getDocument();
    if (doc == null) return null;

    ArrayList<String> csv = new ArrayList<String>();
    node2CSV(doc.getDocumentElement(), csv);

    return csv;
  }

  /**
   * Depth 1: the key labels placed directly under utlf:content. In content built by CSV2Content
   * only the dict-of-dict layouts write such a key (the corner key), so the list is empty
   * otherwise.
   */
  static public ArrayList Content2TopKey(UTLFContent uc) throws UTLFException {
    Document doc = uc.getDocument();
    if (doc == null) return null;
    
    ArrayList<String> topkey = new ArrayList<String>();
    node2Key(doc.getDocumentElement(), topkey, 1, 0);

    return topkey;
  }

  /**
   * Depth 2: the labels inside the element under the root, that is, one per line, or one per
   * column in the transposed layouts.
   */
  static public ArrayList Content2ColKey(UTLFContent uc) throws UTLFException {
    Document doc = uc.getDocument();
    if (doc == null) return null;
    
    ArrayList<String> colkey = new ArrayList<String>();
    node2Key(doc.getDocumentElement(), colkey, 2, 0);
    
    return colkey;
  }

  /**
   * Depth 3: the labels inside the first container at depth 2 that has any, normally the cell
   * labels of the first line.
   */
  static public ArrayList Content2RowKey(UTLFContent uc) throws UTLFException {
    Document doc = uc.getDocument();
    if (doc == null) return null;
    
    ArrayList<String> rowkey = new ArrayList<String>();
    node2Key(doc.getDocumentElement(), rowkey, 3, 0);
    
    return rowkey;
  }
  
  // CSV2Content
  static public UTLFContent CSV2Content(String filename) throws UTLFException {
    // Defaults to the raw CSV form, which hands the file to UTLF.file2Content.
    return CSV2Content(filename, "CSV");
  }
  
  static public UTLFContent CSV2Content(String filename, String format) throws UTLFException {
    if (format.equals("CSV")) {  // use standard csv
      // Plain CSV bypasses the table reader and converts the file as it is.
      return UTLF.file2Content(filename);
    } else if (!format.equals("CSV.WN") && !format.equals("CSV.NW") && 
        !format.equals("CSVKN") &&  !format.equals("CSVMK") && 
        !format.equals("CSVKK") &&  !format.equals("CSVKK.WN") && 
        !format.equals("CSVKK.NW") && !format.equals("CSVK")) {
      // Unknown codes are reported on stderr and give null rather than an exception.
      System.err.println(format + ": unknown CSV format type.");
      return null;
    }
    
    File file = null;
    try {
      file = new File(filename);
    } catch (Exception e) {
      System.err.println(e);
    }
    if (file == null) return null;

    // An extension other than .csv or .xls leaves list null, so the method returns null.
    ArrayList list = null;
    if (isCSV(filename)) {
      list = EdbCSV.readCSV(file);
    } else if (isXLS(filename)) {
      list = EdbExcel.parsetoarray(file);

    }
    if (list == null) {
      return null;
    }

    // No key lists are passed. Keyed layouts therefore get generated labels (K0 for the top key,
    // K1, K2... for lines, C1, C2... for cells), and no leading line or field is skipped.
    return CSV2Content(list, format, null, null);
  }
  
  static public UTLFContent CSV2KeyContent(String filename, String format) throws UTLFException {
    if (format.equals("CSV")) {     // 生のcsv形式を指定した場合は通常のutlfを取得する
      return UTLF.file2Content(filename);
    } else if (format.equals("CSV.WN") || format.equals("CSV.NW")) {
      return CSV2Content(filename, format);
    } else if (!format.equals("CSVKN") &&  !format.equals("CSVMK") && 
        !format.equals("CSVKK") &&  !format.equals("CSVKK.WN") && 
        !format.equals("CSVKK.NW") && !format.equals("CSVK")) {
      System.err.println(format + ": unknown CSV format type.");
      return null;
    }

    File file = null;
    try {
      file = new File(filename);
    } catch (Exception e) {
      System.err.println(e);
    }
    if (file == null) return null;

    // KeyContentの生成
    ArrayList list = null;
    if (isCSV(filename)) {
      list = EdbCSV.readCSV(file);
    } else if (isXLS(filename)) {
      list = EdbExcel.parsetoarray(file);
    }
    if (list == null) {
      return null;
    }
    
    // Cell keys are the fields of the first line. Line keys are the first field of every line, the
    // first line included, so colkey index i matches list index i inside CSV2Content even after a
    // header line is skipped.
    ArrayList rowkey = EdbCSV.parsetoarray((String) list.get(0));
    ArrayList colkey = getColKey(list);
    
    return CSV2Content(list, format, rowkey, colkey);
  }
  
  /**
   * Reads both files, merges them line by line with mergeValues, and builds content with generated
   * keys. The codes CSV and CSVK are not accepted here.
   */
  static public UTLFContent merge2Content(String filenameA, String filenameB, String format) throws UTLFException {
    if (!format.equals("CSV.WN") && !format.equals("CSV.NW") && 
        !format.equals("CSVKN") &&  !format.equals("CSVMK") && 
        !format.equals("CSVKK") &&  !format.equals("CSVKK.WN") && 
        !format.equals("CSVKK.NW")) {
      System.err.println(format + ": unknown CSV format type.");
      return null;
    }

    ArrayList oldlist = getList(filenameA);
    ArrayList newlist = getList(filenameB);
    if (oldlist == null || newlist == null) return null;

    return CSV2Content(mergeValues(oldlist, newlist), format, null, null);
  }
  
  static public UTLFContent merge2KeyContent(String filenameA, String filenameB, String format) throws UTLFException {
    if (format.equals("CSV.WN") || format.equals("CSV.NW")) {
      // The plain array layouts carry no keys, so the keyless merge is used.
      return merge2Content(filenameA, filenameB, format);
    } else if (!format.equals("CSV.WN") && !format.equals("CSV.NW") && 
        !format.equals("CSVKN") &&  !format.equals("CSVMK") && 
        !format.equals("CSVKK") &&  !format.equals("CSVKK.WN") && 
        !format.equals("CSVKK.NW")) {
      System.err.println(format + ": unknown CSV format type.");
      return null;
    }
    
    ArrayList oldlist = getList(filenameA);
    ArrayList newlist = getList(filenameB);
    if (oldlist == null || newlist == null) return null;

    ArrayList old_rowkey = EdbCSV.parsetoarray((String) oldlist.get(0));
    ArrayList old_colkey = getColKey(oldlist);
    ArrayList new_rowkey = EdbCSV.parsetoarray((String) newlist.get(0));
    ArrayList new_colkey = getColKey(newlist);
    // Each file contributes its own first line and first column as keys; mergeKeys pairs them by
    // position.
    ArrayList merge_rowkey = mergeKeys(old_rowkey, new_rowkey);
    ArrayList merge_colkey = mergeKeys(old_colkey, new_colkey);
    
    return CSV2Content(mergeValues(oldlist, newlist), format, merge_rowkey, merge_colkey);
  }
  
  static public UTLFContent diff2Content(String filenameA, String filenameB, String format) throws UTLFException {
    if (!format.equals("CSV.WN") && !format.equals("CSV.NW") && 
        !format.equals("CSVKN") &&  !format.equals("CSVMK") && 
        !format.equals("CSVKK") &&  !format.equals("CSVKK.WN") && 
        !format.equals("CSVKK.NW")) {
      System.err.println(format + ": unknown CSV format type.");
      return null;
    }
    
    ArrayList oldlist = getList(filenameA);
    ArrayList newlist = getList(filenameB);
    if (oldlist == null || newlist == null) return null;

    // Keyless diff: unchanged cells become empty fields and changed cells old -> new, with
    // generated labels.
    return CSV2Content(diffValues(oldlist, newlist), format, null, null);
  }
  
  static public UTLFContent diff2KeyContent(String filenameA, String filenameB, String format) throws UTLFException {
    if (format.equals("CSV.WN") || format.equals("CSV.NW")) {
      // The plain array layouts carry no keys, so the keyless diff is used.
      return diff2Content(filenameA, filenameB, format);
    } else if (!format.equals("CSV.WN") && !format.equals("CSV.NW") && 
        !format.equals("CSVKN") &&  !format.equals("CSVMK") && 
        !format.equals("CSVKK") &&  !format.equals("CSVKK.WN") && 
        !format.equals("CSVKK.NW")) {
      System.err.println(format + ": unknown CSV format type.");
      return null;
    }
    
    ArrayList oldlist = getList(filenameA);
    ArrayList newlist = getList(filenameB);
    if (oldlist == null || newlist == null) return null;
    
    ArrayList old_rowkey = EdbCSV.parsetoarray((String) oldlist.get(0));
    ArrayList old_colkey = getColKey(oldlist);
    ArrayList new_rowkey = EdbCSV.parsetoarray((String) newlist.get(0));
    ArrayList new_colkey = getColKey(newlist);
    ArrayList diff_rowkey = diffKeys(old_rowkey, new_rowkey);
    ArrayList diff_colkey = diffKeys(old_colkey, new_colkey);
    
    return CSV2Content(diffValues(oldlist, newlist), format, diff_rowkey, diff_colkey);
  }
  
  static public UTLFContent join2Content(String filenameA, String filenameB, String format) throws UTLFException {
    if (!format.equals("CSV.WN") && !format.equals("CSV.NW") && 
        !format.equals("CSVKN") &&  !format.equals("CSVMK") && 
        !format.equals("CSVKK") &&  !format.equals("CSVKK.WN") && 
        !format.equals("CSVKK.NW")) {
      System.err.println(format + ": unknown CSV format type.");
      return null;
    }
    
    ArrayList oldlist = getList(filenameA);
    ArrayList newlist = getList(filenameB);
    if (oldlist == null || newlist == null) return null;

    // Keyless join: the lines of file B follow the lines of file A unchanged.
    return CSV2Content(joinValues(oldlist, newlist), format, null, null);
  }
  
  
  static public UTLFContent join2KeyContent(String filenameA, String filenameB, String format) throws UTLFException {
    if (format.equals("CSV.WN") || format.equals("CSV.NW")) {
      return join2Content(filenameA, filenameB, format);
    } else if (!format.equals("CSV.WN") && !format.equals("CSV.NW") && 
        !format.equals("CSVKN") &&  !format.equals("CSVMK") && 
        !format.equals("CSVKK") &&  !format.equals("CSVKK.WN") && 
        !format.equals("CSVKK.NW")) {
      System.err.println(format + ": unknown CSV format type.");
      return null;
    }
    
    ArrayList oldlist = getList(filenameA);
    ArrayList newlist = getList(filenameB);
    if (oldlist == null || newlist == null) return null;
    
    ArrayList old_rowkey = EdbCSV.parsetoarray((String) oldlist.get(0));
    ArrayList old_colkey = getColKey(oldlist);
    ArrayList new_rowkey = EdbCSV.parsetoarray((String) newlist.get(0));
    ArrayList new_colkey = getColKey(newlist);
    // Cell keys come from file A's first line only. File B's lines, its first line included, are
    // appended after A's, and line keys are concatenated to match.
    ArrayList join_rowkey = old_rowkey;
    ArrayList join_colkey = joinKeys(old_colkey, new_colkey);
    
    return CSV2Content(joinValues(oldlist, newlist), format, join_rowkey, join_colkey);
  }
  
  // Select Query
  static public ArrayList select(UTLF utlf, String query) throws UTLFException {
    // Returns null when the UTLF has no content; otherwise flattens the content and reads its
    // three key lists before delegating.
    UTLFContent uc = utlf.getContent();
    if (uc == null) return null;
    
    ArrayList csv = Content2CSV(uc);
    ArrayList topkey = Content2TopKey(uc);
    ArrayList colkey = Content2ColKey(uc);
    ArrayList rowkey = Content2RowKey(uc);
    return select(uc, query, csv, topkey, colkey, rowkey);
  }
  
  static public ArrayList select(UTLFContent uc, String query, 
      ArrayList csv, ArrayList topkey, ArrayList colkey, ArrayList rowkey) throws UTLFException {
    // Words are split on single spaces. The word after select is a comma list of key names to
    // output, and each word after where or and is name=value. Example: "select name,age where
    // id=3" gives find [name, age], key [id] and value [3]. Returns null without a select word or
    // a condition, or when nothing matches.
    ArrayList word = EdbCSV.parsetoarray(query, ' ');
    ArrayList find = null;
    ArrayList<String> key = new ArrayList<String>(), value = new ArrayList<String>();
    
    // Starts at 1 so each word is read together with the word before it.
    for (int i = 1; i < word.size(); i++) {
      String pre = (String) word.get(i-1);
      if (pre.equals("select")) find = EdbCSV.parsetoarray((String) word.get(i));
      if (pre.equals("where") || pre.equals("and")) {
        ArrayList v = EdbCSV.parsetoarray((String) word.get(i), '=');
        key.add((String) v.get(0));
        value.add((String) v.get(1));
      }
    }
    if (find == null || key.size() == 0 || value.size() == 0 || key.size() != value.size()) {
      return null;
    }
    
    Document doc = uc.getDocument();
    if (doc == null) return null;

    ArrayList<String> found = new ArrayList<String>();
    // queryNode adds one string for each container whose keys meet the conditions.
    queryNode(doc.getDocumentElement(), find, key, value, found);
    if (found.size() > 0) return found;
    
    return null;
  }

  /**
   * Chooses the reader by extension. Other extensions, and any exception, give null; the exception
   * is printed to stderr.
   */
  static private ArrayList getList(String filename) {
    ArrayList list = null;
    try {
      File file = new File(filename);
      
      if (isCSV(filename)) {
        list = EdbCSV.readCSV(file);
      } else if (isXLS(filename)) {
        list = EdbExcel.parsetoarray(file);
      } else {
        return null;
      }
    } catch (Exception e) {
      System.err.println(e);
      return null;
    }
    return list;
  }
  
  /**
   * Reads whichever of the two files was modified later, or A when the times are equal.
   * File.lastModified gives 0 for a missing file, so an existing file wins over a missing one.
   */
  static private ArrayList getNewList(String filenameA, String filenameB) {
    ArrayList list = null;
    try {
      File fileA = new File(filenameA);
      File fileB = new File(filenameB);
      Date dA = new Date(fileA.lastModified());
      Date dB = new Date(fileB.lastModified());
      
      if (dA.compareTo(dB) >= 0) {
        if (isCSV(filenameA)) {
          list = EdbCSV.readCSV(fileA);
        } else if (isXLS(filenameA)) {
          list = EdbExcel.parsetoarray(fileA);
        } else {
          return null;
        }
      } else {
        System.out.println("newfile: " + filenameB);
        if (isCSV(filenameB)) {
          list = EdbCSV.readCSV(fileB);
        } else if (isXLS(filenameB)) {
          list = EdbExcel.parsetoarray(fileB);
        } else {
          return null;
        }
      }
    } catch (Exception e) {
      System.err.println(e);
      return null;
    }
    return list;
  }
  
  /**
   * Post-order walk. A utlf:string returns its text. Each utlf:dict or utlf:array with children
   * appends the comma-joined texts of its string children to csv and returns null, so containers
   * add nothing to their parent's line and only innermost containers produce lines. Key elements
   * have text but are neither strings nor containers, so they return null and are left out.
   */
  static private String node2CSV(Node root, ArrayList<String> csv) throws UTLFException {
    String nn = root.getNodeName();
    // A childless container still adds an empty line, which keeps one line per container.
    if (!root.hasChildNodes()) {
      if ("utlf:dict".equals(nn) || "utlf:array".equals(nn)) {
        csv.add("");
      }
      return null;
    }
    try {
      StringBuffer sb = new StringBuffer();
      Node node;
      NodeList nodes = root.getChildNodes();
      for (int i = 0; (node = nodes.item(i)) != null; i++) {
        if (node.getNodeType() == Node.TEXT_NODE) {
          if ("utlf:string".equals(nn)) {
            return node.getNodeValue();
          }
        } else if (node.getNodeType() == Node.ELEMENT_NODE) {
          // The recursion adds the lines of nested containers before this container's own line.
          String cell = node2CSV(node, csv);
          if (cell != null) {
            sb.append(cell);
            // A comma follows every cell whose node is not the last child. Keys return null and
            // never add a comma, so a dict with children key, A, key, B gives "A,B".
            if (i != nodes.getLength()-1) sb.append(",");
          }
        }
      }
      // An empty buffer means the container held no string children, for example a container of
      // containers, so nothing is added.
      if (("utlf:dict".equals(nn) || "utlf:array".equals(nn)) && sb.length() != 0) {
        csv.add(sb.toString());
      }
    } catch (Exception e) {
      throw new UTLFException(e);
    }    
    return null;
  }

  /**
   * Collects into key the text of the utlf:key children of the first container at depth target-1;
   * the root utlf:content is depth 0. The level check stops descent below the target depth. Only
   * the first non-empty set is kept because of the key.size() test, so at depth 3 only the first
   * line's labels are returned.
   */
  static private String node2Key(Node root, ArrayList<String> key, int target, int level) throws UTLFException {
    if (level > target) return null;
    String nn = root.getNodeName();
    // A childless container within range adds an empty string, and that also stops any later
    // container from filling the list.
    if (!root.hasChildNodes()) {
      if ("utlf:dict".equals(nn) || "utlf:array".equals(nn)) {
        key.add("");
      }
      return null;
    }
    try {
      Node node;
      NodeList nodes = root.getChildNodes();
      ArrayList<String> tempkey = new ArrayList<String>();
      for (int i = 0; (node = nodes.item(i)) != null; i++) {
        if (node.getNodeType() == Node.TEXT_NODE) {
          if ("utlf:key".equals(nn)) {
            return node.getNodeValue();
          }
        } else if (node.getNodeType() == Node.ELEMENT_NODE) {
          String cell = node2Key(node, key, target, level+1);
          if (cell != null) {
            tempkey.add(cell);
          }
        }
      }
      if ("utlf:content".equals(nn) || "utlf:dict".equals(nn) || "utlf:array".equals(nn)) {
        // Example for target 2: the rows element sits at level 1, so level+1 equals 2 and its
        // labels are taken.
        if (level+1 == target && key.size() == 0) key.addAll(tempkey);
      }
    } catch (Exception e) {
      throw new UTLFException(e);
    }
    return null;
  }

  /**
   * For a leaf (utlf:key or utlf:string) returns its text. For a container, it first recurses into
   * the children so that nested containers are searched. It then counts the conditions met by its
   * own key/value pairs; when the count reaches the number of query keys, it appends the
   * comma-joined values of the requested keys to found.
   */
  static private String queryNode(Node root, ArrayList find, ArrayList key, ArrayList value, ArrayList<String> found) throws UTLFException {
    if (!root.hasChildNodes()) {
      return null;
    }
    try {
      Node node;
      NodeList nodes = root.getChildNodes();
      int n_match = 0;
      for (int i = 0; (node = nodes.item(i)) != null; i++) {
        // A text child ends the loop: leaf elements return their text to the caller.
        if (node.getNodeType() == Node.TEXT_NODE) {
          return node.getNodeValue();
        } else if (node.getNodeType() == Node.ELEMENT_NODE) {
          String nv = queryNode(node, find, key, value, found);
          // A key child counts when its text equals any query key and the value in the next
          // sibling equals any query value; i then moves past the matched value element.
          if ("utlf:key".equals(node.getNodeName())) {
            for (int ki = 0; ki < key.size(); ki++) {
              if (nv.equals((String) key.get(ki))) {
                Node n_next = nodes.item(i+1);
                if (n_next != null) {
                  String vs = queryNode(n_next, find, key, value, found);
                  if (vs != null) {
                    for (int vi = 0; vi < value.size(); vi++) {
                      if (vs.equals((String) value.get(vi))) {
                        n_match++;
                        i++;
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      
      // Since select always sends at least one key, a container without key children, such as a
      // plain array, never produces output.
      if (n_match != key.size()) {
        return null;
      }
      
      StringBuffer sb = new StringBuffer();
      // Output follows the order of the select list, not document order. Example: "select name,id"
      // on a dict with id=3 and name=A gives "A,3".
      for (int fi = 0; fi < find.size(); fi++) {
        for (int i = 0; (node = nodes.item(i)) != null; i++) {
          String nv = queryNode(node, find, key, value, found);
          if ("utlf:key".equals(node.getNodeName()) && nv.equals((String) find.get(fi))) {
            Node n_next = nodes.item(i+1);
            if (n_next != null) {
              String vs = queryNode(n_next, find, key, value, found);
              if (vs != null) {
                if (sb.length() > 0) sb.append(",");
                sb.append(vs);
              }
            }
          }
        }
      }
      
      if (sb.length() > 0) found.add(sb.toString());
    } catch (Exception e) {
      throw new UTLFException(e);
    }
    return null;
  }
  
  // 変換に関するファンクション
  private static UTLFContent CSV2Content(ArrayList list, String format, ArrayList rowkey, ArrayList colkey) throws UTLFException {
    // list: 2次元のテーブルデータを表す.

    String coltype = "utlf:array";
    // rowtype is the element that holds the lines (or columns) and coltype the element for each
    // one; in a dict every value element is preceded by its utlf:key.
    String rowtype = "utlf:array";
    // s_row and s_col count the leading lines and fields skipped because they serve as keys; both
    // stay 0 when no keys are passed.
    int s_row = 0, s_col = 0;

    // WN builds one element per list line and NW one per column (transposed); both use plain
    // arrays and no keys.
    if (format.equals("CSV.WN") || format.equals("CSV.NW")) {
      rowtype = "utlf:array";
      coltype = "utlf:array";

    } else if (format.equals("CSVKN") || format.equals("CSVMK")) {
      rowtype = "utlf:dict";
      coltype = "utlf:array";
      // CSVKN keeps every line but drops its first field, which is already the line key. CSVMK,
      // which is transposed, drops the first line, whose fields key the columns.
      if (rowkey != null && format.equals("CSVKN")) s_col = 1;  //rowkeyがある場合は、1スキップ
      if (colkey != null && format.equals("CSVMK")) s_row = 1;  //colkeyがある場合は、1スキップ

    } else if (format.equals("CSVKK") || format.equals("CSVKK.WN") || format.equals("CSVKK.NW")) {
      rowtype = "utlf:dict";
      coltype = "utlf:dict";
      // In the KK layouts the first line and the first column both become keys and are skipped;
      // the corner cell becomes the top key below.
      if (rowkey != null) {
        s_row = 1; //rowkeyがある場合は、1スキップ
      }
      if (colkey != null) {
        s_col = 1; //colkeyがある場合は、1スキップ
      }

    } else if (format.equals("CSVK")) {
      rowtype = "utlf:array";
      coltype = "utlf:dict";
      // Record layout: the first line is skipped and each remaining line becomes an array entry
      // whose cells are keyed by the first line's fields; the first field is kept.
      if (rowkey != null) {
        s_row = 1; //rowkeyがある場合は、1スキップ
      }
    }

    // Every element is created in the UTLF namespace with the utlf: prefix; node2CSV, node2Key and
    // queryNode match on these qualified names.
    String UTLF_URL = UTLF.getBaseURI();
    Document doc = null;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      DocumentBuilder loader = factory.newDocumentBuilder();
      loader.getDOMImplementation();
      doc = loader.newDocument();

      Element content = doc.createElementNS(UTLF_URL, "utlf:content");
      doc.appendChild(content);     // root node;

      // Only the dict-of-dict layouts get a top key: the corner cell rowkey[0], or K0 without
      // keys. Every caller passes rowkey and colkey together or both null.
      if (rowtype.equals("utlf:dict") && coltype.equals("utlf:dict")) {
        Element obj = doc.createElementNS(UTLF_URL, "utlf:key");
        if (colkey != null) {
          if (TOPDB.length() > 0 && TOPID.length() > 0) {
            // Example: with TOPID code, TOPDB dbA and corner cell id, the text is code=id/dbA.
            obj.appendChild(doc.createTextNode(TOPID + "=" + (String) rowkey.get(0) + "/" + TOPDB));
          } else {
            obj.appendChild(doc.createTextNode((String) rowkey.get(0)));
          }
        } else {
          obj.appendChild(doc.createTextNode("K" + 0));
        }
        content.appendChild(obj);
      }

      Element rows = doc.createElementNS(UTLF_URL, rowtype);
      content.appendChild(rows);

      if (format.equals("CSV.WN") || format.equals("CSVKN") || format.equals("CSVKK") || format.equals("CSVKK.WN") || format.equals("CSVK")) {
        // i indexes list directly, so colkey.get(i) is this same line's first field when the keys
        // came from getColKey.
        for (int i = s_row; i < list.size(); i++) {
          ArrayList v = EdbCSV.parsetoarray((String) list.get(i));

          Element cols = doc.createElementNS(UTLF_URL, coltype);
          if (rowtype.equals("utlf:dict")) {
            Element obj = doc.createElementNS(UTLF_URL, "utlf:key");
            if (colkey != null) {
              if (i < colkey.size()) {
                if (COLDB.length() > 0 && COLID.length() > 0) {
                  obj.appendChild(doc.createTextNode(COLID + "=" + (String) colkey.get(i) + "/" + COLDB));
                } else {
                  obj.appendChild(doc.createTextNode((String) colkey.get(i)));
                }
              } else {
                obj.appendChild(doc.createTextNode(""));
              }
            } else {
              obj.appendChild(doc.createTextNode("K" + (i + 1)));
            }
            rows.appendChild(obj);
          }
          // In a dict the key element comes just before its value element; queryNode reads a value
          // as the next sibling of its key.
          rows.appendChild(cols);

          if (v != null && v.size() > 0) {
            // Example, CSVKK with derived keys from the lines id,name / 1,A / 2,B: the top key is
            // id, the line keyed 1 holds name→A, and the line keyed 2 holds name→B.
            for (int ii = s_col; ii < v.size(); ii++) {
              if (coltype.equals("utlf:dict")) {
                Element obj = doc.createElementNS(UTLF_URL, "utlf:key");
                if (rowkey != null) {
                  if (ii < rowkey.size()) {
                    if (ROWDB.length() > 0 && ROWID.length() > 0) {
                      obj.appendChild(doc.createTextNode(ROWID + "=" + (String) rowkey.get(ii) + "/" + ROWDB));
                    } else {
                      obj.appendChild(doc.createTextNode((String) rowkey.get(ii)));
                    }
                  } else {
                    obj.appendChild(doc.createTextNode(""));
                  }
                } else {
                  // Generated cell keys are numbered by field index from 1, so field 0 gets C1.
                  obj.appendChild(doc.createTextNode("C" + (ii + 1)));
                }
                cols.appendChild(obj);
              }
              Element obj = doc.createElementNS(UTLF_URL, "utlf:string");
              obj.appendChild(doc.createTextNode((String) v.get(ii)));
              cols.appendChild(obj);
            }
          }
        }
      } else if (format.equals("CSV.NW") || format.equals("CSVMK") || format.equals("CSVKK.NW")) {
        // Column-wise layouts: each pass over all lines gathers field nrow of every line into one
        // element.
        boolean b_read = true;
        // nrow starts at s_col, so CSVKK.NW with keys skips the key column.
        int nrow = s_col;
        while (b_read) {
          int ncel = 0;
          Element cols = doc.createElementNS(UTLF_URL, coltype);
          for (int i = s_row; i < list.size(); i++) {
            ArrayList v = EdbCSV.parsetoarray((String) list.get(i));

            if (coltype.equals("utlf:dict")) {
              Element obj = doc.createElementNS(UTLF_URL, "utlf:key");
              if (colkey != null) {
                if (i < colkey.size()) {
                  if (COLDB.length() > 0 && COLID.length() > 0) {
                    obj.appendChild(doc.createTextNode(COLID + "=" + (String) colkey.get(i) + "/" + COLDB));
                  } else {
                    obj.appendChild(doc.createTextNode((String) colkey.get(i)));
                  }
                } else {
                  obj.appendChild(doc.createTextNode(""));
                }
              } else {
                obj.appendChild(doc.createTextNode("K" + (i + 1)));
              }
              cols.appendChild(obj);
            }
            Element obj = doc.createElementNS(UTLF_URL, "utlf:string");
            // A short line contributes an empty string, which keeps cells aligned by line; only
            // real cells count toward ncel.
            if (v != null && v.size() > nrow) {
              obj.appendChild(doc.createTextNode((String) v.get(nrow)));
              cols.appendChild(obj);
              ncel++;
            } else {
              obj.appendChild(doc.createTextNode(""));
              cols.appendChild(obj);
            }
          }

          // The loop stops at the first field index that no line reaches, and the element built in
          // that pass is dropped. Example: the lines a,b and c give columns [a, c] and [b, empty],
          // then stop at index 2.
          if (ncel == 0) {
            b_read = false;
          } else {
            if (rowtype.equals("utlf:dict")) {
              Element obj = doc.createElementNS(UTLF_URL, "utlf:key");
              if (rowkey != null) {
                if (nrow < rowkey.size()) {
                  if (ROWDB.length() > 0 && ROWID.length() > 0) {
                    obj.appendChild(doc.createTextNode(ROWID + "=" + (String) rowkey.get(nrow) + "/" + ROWDB));
                  } else {
                    obj.appendChild(doc.createTextNode((String) rowkey.get(nrow)));
                  }
                } else {
                  obj.appendChild(doc.createTextNode(""));
                }
              } else {
                // Columns get generated C keys numbered from nrow+1, while cells inside get K keys
                // numbered from i+1.
                obj.appendChild(doc.createTextNode("C" + (nrow + 1)));
              }
              rows.appendChild(obj);
            }
            rows.appendChild(cols);
            nrow++;
          }
        }
      }
    } catch (Exception e) {
      throw new UTLFException(e);
    }
    return new UTLFContent(doc);
  }

  /**
   * One entry per line, in order, so its indexes match list indexes; an empty or unparsable line
   * gives an empty key. Example: the lines id,name / 1,A give [id, 1].
   */
  private static ArrayList getColKey(ArrayList list) { 
    ArrayList<String> colkey = new ArrayList<String>();
    for (int i = 0; i < list.size(); i++) {
      ArrayList col = EdbCSV.parsetoarray((String) list.get(i));
      if (col != null && col.size() > 0) {
        colkey.add((String) col.get(0));
      } else {
        colkey.add("");
      }
    }
    return colkey;
  }
  
  /**
   * Pairs keys by position over the longer list. Equal keys are kept once, different ones are
   * joined as old:new, and extra keys are copied. Example: [a, b] and [a, c, d] give [a, b:c, d].
   */
  private static ArrayList mergeKeys(ArrayList oldlist, ArrayList newlist) {
    int keysz = oldlist.size() > newlist.size() ? oldlist.size() : newlist.size();
    ArrayList<String> merge_key = new ArrayList<String>();
    for (int i = 0; i < keysz; i++) {
      String olds = null;
      String news = null;
      if (oldlist.size() > i) olds = (String) oldlist.get(i);
      if (newlist.size() > i) news = (String) newlist.get(i);
      String key = "";
      if (olds == null && news != null) {
        key = news;
      } else if (news == null && olds != null) {
        key = olds;
      } else {
        key = olds.equals(news) ? olds : olds + ":" + news; 
      }
      merge_key.add(key);
    }
    return merge_key;
  }
  
  /**
   * Same walk as mergeKeys, but different keys become "old -> new". Equal keys are kept, so the
   * cells they name stay apart. Example: [a, b] and [a, c, d] give [a, b -> c, d].
   */
  private static ArrayList diffKeys(ArrayList oldlist, ArrayList newlist) {
    int keysz = oldlist.size() > newlist.size() ? oldlist.size() : newlist.size();
    ArrayList<String> diff_key = new ArrayList<String>();
    for (int i = 0; i < keysz; i++) {
      String olds = null;
      String news = null;
      if (oldlist.size() > i) olds = (String) oldlist.get(i);
      if (newlist.size() > i) news = (String) newlist.get(i);
      String key = "";
      if (olds == null && news != null) {
        key = news;
      } else if (news == null && olds != null) {
        key = olds;
      } else {
        key = olds.equals(news) ? olds : olds + " -> " + news;
      }
      diff_key.add(key);
    }
    return diff_key;
  }
  
  /**
   * Plain concatenation, matching joinValues, so key i still labels line i.
   */
  private static ArrayList joinKeys(ArrayList oldlist, ArrayList newlist) {
    ArrayList<String> join_key = new ArrayList<String>();
    for (int i = 0; i < oldlist.size(); i++) {
      join_key.add((String) oldlist.get(i));
    }
    for (int i = 0; i < newlist.size(); i++) {
      join_key.add((String) newlist.get(i));
    }
    return join_key;
  }
  
  /**
   * Merges line i of each list cell by cell, over the longer list and the longer line. A comma
   * follows every position except the last. Example: 1,A and 1,B,x give 1,A:B,x.
   */
  private static ArrayList mergeValues(ArrayList oldlist, ArrayList newlist) {
    ArrayList<String> list = new ArrayList<String>();
    int listsz = oldlist.size() > newlist.size() ? oldlist.size() : newlist.size();
    for (int i = 0; i < listsz; i++) {
      ArrayList oldv = null;
      ArrayList newv = null;
      int colsz = 0;
      
      if (oldlist.size() > i) oldv = EdbCSV.parsetoarray((String) oldlist.get(i));
      if (newlist.size() > i) newv = EdbCSV.parsetoarray((String) newlist.get(i));
      // When neither line parses, an empty line is added so later lines keep their positions.
      if (oldv == null && newv == null) {
        list.add("");
        continue;
      }
      
      StringBuffer sb = new StringBuffer();
      if (oldv == null) colsz = newv.size();
      else if (newv == null) colsz = oldv.size();
      else colsz = oldv.size() > newv.size() ? oldv.size() : newv.size();
      
      for (int ii = 0; ii < colsz; ii++) {
        String olds = null;
        String news = null;
        if (oldv!= null && oldv.size() > ii) olds = (String) oldv.get(ii);
        if (newv!= null && newv.size() > ii) news = (String) newv.get(ii);
        if (news == null && olds == null) continue;
        
        if (olds == null && news != null) {
          sb.append(news);
        } else if (news == null && olds != null) {
          sb.append(olds);
        } else if (olds.equals(news)) {
          sb.append(olds);
        } else {
          sb.append(olds+":"+news);
        }
        if (ii != colsz - 1) sb.append(",");
      }
      list.add(sb.toString());
    }
    return list;
  }

  /**
   * Same walk as mergeValues, but equal cells become empty fields and differing ones old -> new.
   * Example: 1,A and 1,B give ",A -> B".
   */
  private static ArrayList diffValues(ArrayList oldlist, ArrayList newlist) {
    ArrayList<String> list = new ArrayList<String>();
    int listsz = oldlist.size() > newlist.size() ? oldlist.size() : newlist.size();
    for (int i = 0; i < listsz; i++) {
      ArrayList oldv = null;
      ArrayList newv = null;
      int colsz = 0;
      
      if (oldlist.size() > i) oldv = EdbCSV.parsetoarray((String) oldlist.get(i));
      if (newlist.size() > i) newv = EdbCSV.parsetoarray((String) newlist.get(i));
      if (oldv == null && newv == null) {
        list.add("");
        continue;
      }
      
      StringBuffer sb = new StringBuffer();
      if (oldv == null) colsz = newv.size();
      else if (newv == null) colsz = oldv.size();
      else colsz = oldv.size() > newv.size() ? oldv.size() : newv.size();
      
      for (int ii = 0; ii < colsz; ii++) {
        String olds = null;
        String news = null;
        if (oldv!= null && oldv.size() > ii) olds = (String) oldv.get(ii);
        if (newv!= null && newv.size() > ii) news = (String) newv.get(ii);
        if (news == null && olds == null) continue;
        
        if (olds == null && news != null) {
          sb.append(news);
        } else if (news == null && olds != null) {
          sb.append(olds);
        } else if (olds.equals(news)) {
          sb.append("");
        } else {
          sb.append(olds + " -> " + news);
        }
        if (ii != colsz - 1) sb.append(",");
      }
      list.add(sb.toString());
    }
    return list;
  }
  
  /**
   * All lines of the second list follow all lines of the first; the line strings are not changed.
   */
  private static ArrayList joinValues(ArrayList oldlist, ArrayList newlist) {
    ArrayList<String> list = new ArrayList<String>();
    for (int i = 0; i < oldlist.size(); i++) {
      list.add((String) oldlist.get(i));
    }
    for (int i = 0; i < newlist.size(); i++) {
      list.add((String) newlist.get(i));
    }
    return list;
  }
}
