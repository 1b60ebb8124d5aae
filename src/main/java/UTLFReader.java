/*
 * Sets the console encoding from the operating system name, then main requires one file argument
 * and hands it to test2. test2 loads that file as a keyed UTLF, runs a fixed select query and
 * prints each returned value. test1 loads two files with different format strings and writes the
 * first UTLF's graph to standard output.
 */
import java.io.PrintStream;
import java.util.ArrayList;

import jp.ac.ixteria.db.utlf.CSV;
import jp.ac.ixteria.db.utlf.UTLF;

public final 
class UTLFReader {

//----------------------------------------------------------
    public static void main(String[] args) throws Exception {
	// set encoding
	String os=System.getProperties().getProperty("os.name");
	if(os.startsWith("Windows")) 
	    System.setOut(new PrintStream(System.out,true,"SJIS"));
	else if(os.startsWith("Mac")) 
	    System.setOut(new PrintStream(System.out,true,"UTF-8"));
	else 
	    System.setOut(new PrintStream(System.out,true,"EUC-JP"));

	if(args.length<1){
	    System.err.println("java -jar UTLFReader.jar filename(.csv,.xls,.doc,.ppt)");
	    return;
	}
	test2(args[0]);
    }


//------
    static void test2(String filenameA) throws Exception {
	String query="select 成績,科目 where 学籍番号=101 and \"科目=数 学\"";

	CSV csv=new CSV();
	UTLF kukan1=csv.CSV2KeyUTLF("utlf:EID=139696/edb.example",filenameA,"CSVK");
	ArrayList ret=csv.select(kukan1,query);
	if(ret==null) return;
	System.out.println("**select:");
	// Each element is printed with a comma after it, so the line ends with a trailing comma.
	for(int i=0;i<ret.size();i++) System.out.print(ret.get(i)+",");
	System.out.println();
    }

//------
    static void test1(String filenameA, String filenameB) throws Exception {
	// Loading stops at the first null UTLF, and the graph is then written through that UTLF's own
	// writer.
	UTLF kukan1=CSV.CSV2KeyUTLF("utlf:EID=139696/edb.example",filenameA,"CSVKK");
	if(kukan1==null) return;
	UTLF kukan2=CSV.CSV2KeyUTLF("utlf:EID=139696/edb.example",filenameB,"CSV.WN");
	if(kukan2==null) return;
	// print all
	(kukan1.getWriter()).write(kukan1.getGraph(),System.out);
    }


}
