/*
 * Reads delimited text files and turns them into rows of fields. EdbCKEncoding first picks a
 * charset. The text is then brought to LF line ends, get_splitter guesses the separator by
 * frequency from SPLIT_PATTERN, and reviseCSVfmt repairs quotes so their count is even. The
 * CSVParser from commons-csv then splits the result into a String[][] or a list. readCSV instead
 * returns raw logical lines, joining physical lines while a quote is open. Failures are signalled
 * by printing the error and returning null.
 */
package jp.ac.ixteria.edb;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.csv.CSVParser;

public class EdbCSV {
	/**
	 * Candidate separators, tried in this order; being static, the value is shared by every
	 * caller.
	 */
	static String SPLIT_PATTERN="\t,;:|";

    /**
     * Although this is an instance method, it replaces the static pattern for all later parses.
     */
    public void set_splitter(String s_pattern)
	{
		SPLIT_PATTERN=s_pattern;
	}

	public static ArrayList readCSV(File file)
	{
		ArrayList<String> v=new ArrayList<String>();

		EdbCKEncoding enc=new EdbCKEncoding(file);
		if(enc.getEncoding()==null || enc.getEncoding().equals("null"))
			return null;

		System.out.println(file.getPath()+": "+enc.getEncoding());

		try {
			String str="";
			String line="";
			BufferedReader br = new BufferedReader(new InputStreamReader(openForRead(file),enc.getEncoding()));

			while((str = br.readLine()) != null) {
				line+=str;

				// Quotes are counted over the whole accumulated text, so the lines a,"x and y",b
				// join into one entry a,"x\ny",b; text still pending at end of file with an odd
				// count is dropped.
				int ndq=0;
				for(int i=0; i<line.length(); i++)
					if(line.charAt(i)=='"')
						ndq++;

				if(ndq%2==0) {
					v.add(line);
					line="";
				} else {
					line+="\n";
				}
			}
			br.close();
		}
		catch(Exception e){
			System.err.println(e);
			return null;
		}

		return v;
	}

	public static String[][] parse(File file)
	{
		String str=readString(file);
		if (str==null) return null;

		// The text is revised here with this separator and again inside parsetostring, which
		// repeats the detection on the revised text.
		char sp=get_splitter(SPLIT_PATTERN, str);

		return parsetostring(reviseCSVfmt(str, sp));
	}

	public static ArrayList parsetoarray(File file)
	{
		String str=readString(file);
		if (str==null) return null;

		char sp=get_splitter(SPLIT_PATTERN, str);

		return parsetoarray(reviseCSVfmt(str, sp));
	}

	public static String[][] parsetostring(String body)
	{
		// Null or empty input gives null rather than an empty table.
		if(body==null || body.equals("")) return null;

		try {
			char sp=get_splitter(SPLIT_PATTERN, body);

			// Tab data is rewritten to commas before parsing only when it holds no comma, so a
			// comma inside a field never splits it.
			if(sp=='\t' && body.indexOf(',')<0)
			{
				body=body.replaceAll("\\Q"+"\t",",");
				sp=',';
			}

			// reviseCSVfmt only checks LF as a line boundary, so CRLF and lone CR become LF first.
			body=body.replaceAll("\\Q"+"\r\n","\n").replaceAll("\\Q"+"\r","\n");
			body=reviseCSVfmt(body, sp);

			// The parser uses sp as the delimiter and a double quote as the quoting character.
			CSVParser csvp = new CSVParser(new StringReader(body),sp,'"','\0');
			return csvp.getAllValues();
		}
		catch (Exception e) {
			System.err.println(e);
			return null;
		}
	}

	public static ArrayList parsetoarray(String body)
	{
		if(body==null || body.equals("")) return null;

		char sp=get_splitter(SPLIT_PATTERN, body);

		return parsetoarray(body, sp);
	}

	/**
	 * Uses the given separator without detection; parsetoarray(String) supplies a guessed one.
	 */
	public static ArrayList parsetoarray(String body, char sp)
	{
		try {
			body=body.replaceAll("\\Q"+"\r\n","\n").replaceAll("\\Q"+"\r","\n");
			body=reviseCSVfmt(body, sp);

			CSVParser csvp = new CSVParser(new StringReader(body),sp,'"','\0');
			return csvp.getAllList();
		}
		catch (Exception e) {
			System.err.println(e);
			return null;
		}
	}

	public static void saveCSV(File file, String[][] contents) {
	}

	private static BufferedInputStream openForRead(File file)
	throws FileNotFoundException, SecurityException
	{
	    return new BufferedInputStream(new FileInputStream(file));
	}

	private static String readString(File file)
	{
		EdbCKEncoding enc=new EdbCKEncoding(file);
		if (enc.getEncoding()==null || enc.getEncoding().equals("null"))
		{
		    System.err.println("文字コードが対応していません\r\nEUC/SJIS/UTF-8等 に変換して下さい。");
		    return null;
		}

        StringBuffer sb = new StringBuffer();

        System.out.println("\nInput File Encoding: "+enc.getEncoding());

        try {
			BufferedReader br = new BufferedReader(new InputStreamReader(openForRead(file),enc.getEncoding()));
			String str;

			// Every line, including the last, gets a trailing LF, and readLine has already removed
			// the CR, so the result has LF line ends only; the encoding was chosen from the first
			// 8192 bytes alone.
			while((str = br.readLine()) != null) {
				sb.append(str);
				sb.append("\n");
			}
			br.close();
		}
		catch (Exception e){
		    System.err.println(e);
			return null;
		}

		return sb.toString();
	}

	/**
	 * The most frequent candidate wins, and ties keep the earlier one. The result falls back to a
	 * comma when the best count is at most 1 or below the newline count, e.g. 2 semicolons
	 * across 3 lines gives a comma.
	 */
	private static  char get_splitter(String s_pattern,String str)
	{
		int maxmatch=0;
		char retsp=',';

		// The line count is used so that a separator is only chosen if it appears at least once
		// per line on average.
		int nlf=0;
		for(int i=0; i<str.length(); i++)
			if(str.charAt(i)=='\n') nlf++;

		/* 最も出現回数が多いsplitterを選択する */
		for(int i=0; i<s_pattern.length(); i++)
		{
			// Wrapping the candidate in a character class makes characters such as | match
			// literally rather than act as regex operators.
			Pattern pattern=Pattern.compile("["+s_pattern.charAt(i)+"]");
			Matcher matcher=pattern.matcher(str);

			int match=0;
			while(matcher.find()) match++;

			if(match>maxmatch) {
				maxmatch=match;
				retsp=s_pattern.charAt(i);
			}
		}

		if(maxmatch<=1 || maxmatch<nlf)
			retsp=',';

		return retsp;
	}

	/**
	 * True when the number of double quotes is even; this tells whether step 1 left the quotes
	 * balanced.
	 */
	private static boolean checkCSVfmt(String body)
	{
		int ndq=0;
		for(int i=0; i<body.length(); i++)
		{
			if(body.charAt(i)=='"')
				ndq++;
		}

		if(ndq%2==0)
			return true;
		else
			return false;

	}

	/**
	 * Step 1 doubles a quote that has no separator, quote, newline, start or end of the body
	 * beside it, e.g. a,b"c,d becomes a,b""c,d.
	 */
	private static String reviseCSVfmt(String body, char sp)
	{
		/* 措置 1 : 二箇所以上の `"' 囲い */
		StringBuffer sb=new StringBuffer();

		for(int i=0; i<body.length(); i++)
		{
			sb.append(body.charAt(i));
			if (
				body.charAt(i)=='"' &&
				!(i==0) &&
				!(i>0 && body.charAt(i-1)=='\n') &&
				!(i>0 && body.charAt(i-1)==sp) &&
				!(i>0 && body.charAt(i-1)=='"') &&
				!(i<body.length()-1 && body.charAt(i+1)=='"') &&
				!(i<body.length()-1 && body.charAt(i+1)=='\n') &&
				!(i<body.length()-1 && body.charAt(i+1)==sp) &&
				!(i==body.length()-1)
				)
			{
				/* `"'が二つ出現しても解釈可能なように強制的に"\""とする */
				sb.append("\"");
			}

		}

		// Step 2 runs only when the text still has an odd number of quotes after step 1.
		if(checkCSVfmt(sb.toString()))
			return sb.toString();

		/* 措置 2 : 一列に `"' のみ */
		String str=sb.toString();
		sb=new StringBuffer();

		// Each line is split on the separator, and a field with a quote at only one end gets the
		// other, so x,"ab,c becomes x,"ab",c, where the trailing separator is there because one is
		// appended after every field.
		String lines[]=str.split("\\Q\n");

		for(int i=0; i<lines.length; i++)
		{
			String ss[]=lines[i].split(Pattern.quote(String.valueOf(sp)));

			for(int ii=0; ii<ss.length; ii++)
			{
				if(ss[ii].startsWith("\""))
				{
					sb.append(ss[ii]);
					if(!ss[ii].endsWith("\""))
						sb.append("\"");
				}
				else
				{
					if(ss[ii].endsWith("\""))
						sb.append("\"");
					sb.append(ss[ii]);
				}

				sb.append(sp);
			}

			sb.append("\n");
		}

		return sb.toString();
	}
}
