package jp.ac.ixteria.db.utlf;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.ac.ixteria.edb.EdbCSV;
import jp.ac.ixteria.edb.EdbExcel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CSV{
    // CSV -> UTLF Content
    public static UTLFContent CSV2Content(String filename){
	return CSV2Content(filename,"CSV");
    }
    /**
     * WN, KN, KK and KK.WN formats emit one group per line. NW, MK and KK.NW emit one group per
     * column. KN and MK key the groups; KK keys both the groups and their cells.
     */
    public static UTLFContent CSV2Content(String filename, String format){
	if(format.equals("CSV"))
	    return UTLF.file2Content(filename);
	else if(format.equals("CSV.WN") || format.equals("CSV.NW") || 
	    format.equals("CSVKN") || format.equals("CSVMK") || 
	    format.equals("CSVKK") || format.equals("CSVKK.WN") || format.equals("CSVKK.NW") ){
	}else{
	    System.err.println(format+": unknown CSV format type.");
	    return null;
	}

	ArrayList list=null;
	File file=null;
	try{
	    // The File constructor throws only on a null name; file then stays null and null is
	    // returned.
	    file = new File(filename);
	}catch(Exception e){
	    System.err.println(e);
	}
	if(file==null) return null;
	// Files ending in neither .csv nor .xls leave list null, so null is returned.
	if(filename.endsWith(".csv"))list=EdbCSV.readCSV(file);
	else if(filename.endsWith(".xls"))list=EdbExcel.parsetoarray(file);
	if(list==null)return null;

	String coltype="utlf:array";
	String rowtype="utlf:array";
	if(format.equals("CSV.WN") || format.equals("CSV.NW")){
	    rowtype="utlf:array";
	    coltype="utlf:array";
	}else if(format.equals("CSVKN") || format.equals("CSVMK")){
	    rowtype="utlf:dict";
	    coltype="utlf:array";
	}else if(format.equals("CSVKK") || format.equals("CSVKK.WN") || format.equals("CSVKK.NW")){
	    rowtype="utlf:dict";
	    coltype="utlf:dict";
	}

	String UTLF_URL = UTLF.getBaseURI();
	Document doc=null;
        try{
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder  loader = factory.newDocumentBuilder();
            loader.getDOMImplementation(); 
            doc = loader.newDocument();
	    Element content = doc.createElementNS(UTLF_URL,"utlf:content");
	    doc.appendChild(content);

	    Element data = doc.createElementNS(UTLF_URL,"utlf:data");
	    data.setAttributeNS(UTLF_URL,"utlf:data.type","text/plain");
	    data.setAttributeNS(UTLF_URL,"utlf:data.format",format);
	    content.appendChild(data);

	    if(rowtype.equals("utlf:dict") && coltype.equals("utlf:dict")){
		Element obj = doc.createElementNS(UTLF_URL,"utlf:key");
		obj.appendChild(doc.createTextNode("K0"));
		data.appendChild(obj);
	    }

	    Element rows = doc.createElementNS(UTLF_URL,rowtype);
	    data.appendChild(rows);
	    if(format.equals("CSV.WN") || format.equals("CSVKN") || format.equals("CSVKK")  || format.equals("CSVKK.WN")){
		// Lines with no cells are skipped, but keys still use the line index, so the numbering can
		// have gaps.
		for(int i=0; i<list.size(); i++){
		    String s=(String) list.get(i);
		    ArrayList v=EdbCSV.parsetoarray(s);
		    Element cols = null;
		    cols = doc.createElementNS(UTLF_URL,coltype);
		    if(v.size()>0){
			if(rowtype.equals("utlf:dict")){
			    Element obj = doc.createElementNS(UTLF_URL,"utlf:key");
			    // Keys are 1-based line numbers, K1 for the first line. K0 is used only for the
			    // key placed above the rows.
			    obj.appendChild(doc.createTextNode("K"+(i+1)));
			    rows.appendChild(obj);
			}
			rows.appendChild(cols);

			for(int ii=0; ii<v.size(); ii++){
			    if(coltype.equals("utlf:dict")){
				Element obj = doc.createElementNS(UTLF_URL,"utlf:key");
				obj.appendChild(doc.createTextNode("C"+(ii+1)));
				cols.appendChild(obj);
			    }
			    Element obj = doc.createElementNS(UTLF_URL,"utlf:object");
			    obj.appendChild(doc.createTextNode((String) v.get(ii)));
			    cols.appendChild(obj);
			}
		    }
		}
	    }else if(format.equals("CSV.NW") || format.equals("CSVMK") || format.equals("CSVKK.NW")){
		// Column-wise formats: pass nrow gathers cell nrow of every line into one group, so lines
		// "a,b" and "c" give [a,c] and then [b]. A pass that finds no line that wide ends the
		// loop.
		int nrow=0;
		boolean b_read=true;
		while(b_read){
		    int ncel=0;
		    Element cols = null;
		    cols = doc.createElementNS(UTLF_URL,coltype);
		    for(int i=0; i<list.size(); i++){
			String s=(String) list.get(i);
			ArrayList v=EdbCSV.parsetoarray(s);
			if(v.size()>nrow){
			    if(coltype.equals("utlf:dict")){
				Element obj = doc.createElementNS(UTLF_URL,"utlf:key");
				obj.appendChild(doc.createTextNode("K"+(i+1)));
				cols.appendChild(obj);
			    }
			    Element obj = doc.createElementNS(UTLF_URL,"utlf:object");
			    obj.appendChild(doc.createTextNode((String) v.get(nrow)));
			    cols.appendChild(obj);
			    ncel++;
			}
		    }
		    if(ncel==0){
			b_read=false;
		    }else{
			if(rowtype.equals("utlf:dict")){
			    Element obj = doc.createElementNS(UTLF_URL,"utlf:key");
			    obj.appendChild(doc.createTextNode("C"+(nrow+1)));
			    rows.appendChild(obj);
			}
			rows.appendChild(cols);
			nrow++;
		    }
		}
	    }
	}catch(Exception e) {
	    System.err.println(e);
	}
	// Errors while building are only printed, and the result wraps whatever doc holds at that
	// point.
	return new UTLFContent(doc);
    }


    // CSV -> UTLF KeyContent
    public static UTLFContent CSV2KeyContent(String filename, String format){
	if(format.equals("CSV"))
	    return UTLF.file2Content(filename);
	else if(format.equals("CSV.WN") || format.equals("CSV.NW") ){
	    // These formats carry no keys in the file, so the conversion with generated keys is used.
	    return CSV2Content(filename,format);
	}else if(format.equals("CSVKN") || format.equals("CSVMK") || 
		 format.equals("CSVKK") || format.equals("CSVKK.WN") || format.equals("CSVKK.NW")){
	}else{
	    System.err.println(format+": unknown CSV format type.");
	    return null;
	}

	ArrayList list=null;
	File file=null;
	try{
	    file = new File(filename);
	}catch(Exception e){
	    System.err.println(e);
	}
	if(file==null) return null;
	if(filename.endsWith(".csv"))list=EdbCSV.readCSV(file);
	else if(filename.endsWith(".xls"))list=EdbExcel.parsetoarray(file);
	if(list==null)return null;

	String coltype="utlf:array";
	String rowtype="utlf:array";
	if(format.equals("CSVKN") || format.equals("CSVMK")){
	    rowtype="utlf:dict";
	    coltype="utlf:array";
	}else if(format.equals("CSVKK") || format.equals("CSVKK.WN") || format.equals("CSVKK.NW")){
	    rowtype="utlf:dict";
	    coltype="utlf:dict";
	}

	String UTLF_URL = UTLF.getBaseURI();
	Document doc=null;
        try{
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder  loader = factory.newDocumentBuilder();
            loader.getDOMImplementation(); 
            doc = loader.newDocument();
	    Element content = doc.createElementNS(UTLF_URL,"utlf:content");
	    doc.appendChild(content);

	    Element data = doc.createElementNS(UTLF_URL,"utlf:data");
	    data.setAttributeNS(UTLF_URL,"utlf:data.type","text/plain");
	    data.setAttributeNS(UTLF_URL,"utlf:data.format",format);
	    content.appendChild(data);

	    if(rowtype.equals("utlf:dict") && coltype.equals("utlf:dict")){
		// The first cell of the first line becomes the key placed above the rows.
		ArrayList v=EdbCSV.parsetoarray((String) list.get(0));
		Element obj = doc.createElementNS(UTLF_URL,"utlf:key");
		obj.appendChild(doc.createTextNode((String) v.get(0)));
		data.appendChild(obj);
	    }

	    Element rows = doc.createElementNS(UTLF_URL,rowtype);
	    data.appendChild(rows);
	    if(format.equals("CSVKN") || format.equals("CSVKK") || format.equals("CSVKK.WN")){
		int istart=0;
		int iistart=0;
		ArrayList kv=null;
		if(coltype.equals("utlf:dict")){
		    // In KK formats the first line is a header: its cells name the columns and it is not
		    // emitted as data.
		    kv=EdbCSV.parsetoarray((String) list.get(0));
		    istart=1;
		}
		for(int i=istart; i<list.size(); i++){
		    String s=(String) list.get(i);
		    ArrayList v=EdbCSV.parsetoarray(s);
		    Element cols = null;
		    cols = doc.createElementNS(UTLF_URL,coltype);
		    if(v.size()>0){
			if(rowtype.equals("utlf:dict")){ // colmun header
			    Element obj = doc.createElementNS(UTLF_URL,"utlf:key");
			    obj.appendChild(doc.createTextNode((String) v.get(0)));
			    rows.appendChild(obj);
			    // Once set, the first cell of every following line is a key and is not emitted as
			    // data.
			    iistart=1;
			}
			rows.appendChild(cols);

			for(int ii=iistart; ii<v.size(); ii++){
			    if(coltype.equals("utlf:dict")){ // row header
				Element obj = doc.createElementNS(UTLF_URL,"utlf:key");
				// Cell keys join the header cell with the line index, so header "name" on line 2
				// gives "name2".
				obj.appendChild(doc.createTextNode((String) kv.get(ii)+i));
				cols.appendChild(obj);
			    }
			    Element obj = doc.createElementNS(UTLF_URL,"utlf:object");
			    obj.appendChild(doc.createTextNode((String) v.get(ii)));
			    cols.appendChild(obj);
			}
		    }
		}
	    }else if(format.equals("CSVMK") || format.equals("CSVKK.NW")){
		int nrow=0;
		int istart=0;
		boolean b_read=true;
		ArrayList kcv=null; // row header
		ArrayList krv=null; // column header
		if(coltype.equals("utlf:dict"))kcv=new ArrayList();
		if(rowtype.equals("utlf:dict")){
		    // The first line names the groups: pass nrow is keyed by its cell nrow, and that line
		    // is skipped as data.
		    krv=EdbCSV.parsetoarray((String) list.get(0));
		    istart=1;
		}
		while(b_read){
		    int ncel=0;
		    Element cols = null;
		    cols = doc.createElementNS(UTLF_URL,coltype);
		    for(int i=istart; i<list.size(); i++){
			String s=(String) list.get(i);
			ArrayList v=EdbCSV.parsetoarray(s);
			if(v.size()>nrow){
			    if(coltype.equals("utlf:dict")){ // row header
				if(nrow==0){
				    // Pass 0 with dict cells only records each line's first cell as its row key.
				    // kcv.get(i-1) later relies on every line after the header adding one entry
				    // here.
				    kcv.add((String) v.get(0));
				}else{
				    Element obj = doc.createElementNS(UTLF_URL,"utlf:key");
				    // The key is the row key plus the pass number, so row key "x" in pass 2 gives
				    // "x2".
				    obj.appendChild(doc.createTextNode((String) kcv.get(i-1)+nrow));
				    cols.appendChild(obj);
				}
			    }
			    Element obj = doc.createElementNS(UTLF_URL,"utlf:object");
			    obj.appendChild(doc.createTextNode((String) v.get(nrow)));
			    cols.appendChild(obj);
			    ncel++;
			}
		    }
		    if(ncel==0){
			b_read=false;
		    }else{
			if(nrow==0 && coltype.equals("utlf:dict")){; // first pass only collects the row header keys
			}else{
			    if(rowtype.equals("utlf:dict")){ // colmun header
				Element obj = doc.createElementNS(UTLF_URL,"utlf:key");
				obj.appendChild(doc.createTextNode((String) krv.get(nrow)));
				rows.appendChild(obj);
			    }
			    rows.appendChild(cols);
			}
			nrow++;
		    }
		}
	    }
	}catch(Exception e) {
	    System.err.println(e);
	}
	return new UTLFContent(doc);
    }
}
