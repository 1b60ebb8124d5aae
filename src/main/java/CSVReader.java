/*
 * Picks a console encoding from the operating system name, turns the file named by the first
 * argument into a keyed UTLF with CSV.CSV2KeyUTLF, runs one fixed select query on it and prints
 * the returned list.
 */
import java.io.PrintStream;
import java.util.ArrayList;

import jp.ac.ixteria.db.utlf.CSV;
import jp.ac.ixteria.db.utlf.UTLF;

public final 
class CSVReader {

//----------------------------------------------------------
    public static void main(String[] args) throws Exception {
	// set encoding
	String os=System.getProperties().getProperty("os.name");
	// System.out is rewrapped with autoflush on, so later prints use SJIS on Windows, UTF-8 on Mac
	// and EUC-JP otherwise.
	if(os.startsWith("Windows")) 
	    System.setOut(new PrintStream(System.out,true,"SJIS"));
	else if(os.startsWith("Mac")) 
	    System.setOut(new PrintStream(System.out,true,"UTF-8"));
	else 
	    System.setOut(new PrintStream(System.out,true,"EUC-JP"));

	if(args.length<1){
	    System.err.println("java -jar CSVReader.jar filename(.csv,.xls,.doc,.ppt)");
	    return;
	}
	String filenameA=args[0];
	String query="select 学籍番号,科目 where \"科目=数 学\"";

	CSV csv=new CSV();
	UTLF kukan1=csv.CSV2KeyUTLF("utlf:EID=139696/edb.example",filenameA,"CSVK");
	ArrayList ret;
	ret=csv.select(kukan1,query);
	// A null result ends the program without printing anything.
	if(ret==null) return;
	System.out.println("**result:");
	    System.out.println(ret);
    }


}
