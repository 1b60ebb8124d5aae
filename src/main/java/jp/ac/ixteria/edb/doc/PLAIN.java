/*
 * Renders an EdbDoc content tree as plain text, with marks producing nothing and line breaks and
 * literal characters appended as they are. write walks containers depth first, and each
 * container's type decides what follows its children: nothing, a tab after a table cell, or a
 * newline.
 */
package jp.ac.ixteria.edb.doc;

import java.io.PrintWriter;

import jp.ac.ixteria.edb.EDB;
import jp.ac.ixteria.edb.EdbDoc;

// EdbDoc as plain text: marks and attributes dropped, a line per block, cells split by tabs.
public class PLAIN extends EdbDoc {
	public PLAIN(EDB edb, PrintWriter out) {
		super(edb, out);
	}

	protected void markOpen(StringBuilder sb, char mark) { }
	protected void markClose(StringBuilder sb, char mark) { }
	protected void lineBreak(StringBuilder sb) { sb.append('\n'); }
	protected void literal(StringBuilder sb, char c) { sb.append(c); }

	protected void write(StringBuilder sb, EdbDoc.Content c) {
		if(c instanceof EdbDoc.RawText){
			sb.append(((EdbDoc.RawText)c).text);
		}else if(c instanceof EdbDoc.Text){
			sb.append(((EdbDoc.Text)c).text);
		}else if(c instanceof EdbDoc.Container){
			EdbDoc.Container con = (EdbDoc.Container)c;
			for(EdbDoc.Content sub : con.contents) write(sb, sub);
			switch(con.type){
			case None: case Block: case Link: case Table: case TableHead: case TableBody: break;
			case TableCell: sb.append('\t'); break;
			// A newline is added only when the builder is non-empty and does not already end in
			// one. So two nested containers of other types that both end after "abc" give "abc\n",
			// not "abc\n\n".
			default: if(sb.length()>0 && sb.charAt(sb.length()-1)!='\n') sb.append('\n');
			}
		}
	}
}
