/*
 * Renders EdbDoc contents and EDB marked text as HTML into a StringBuilder. write walks a content
 * tree recursively: containers become elements chosen by their type, Tag becomes an empty element,
 * Text is escaped and RawText goes out unchanged. element builds each opening tag, merging colours
 * and style declarations into one style attribute and leaving the tag open for the caller to end
 * with '>' or "/>". The mark hooks called by EdbDoc.markedText map each mark to an inline element.
 */
package jp.ac.ixteria.edb.doc;

import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.ac.ixteria.edb.EDB;
import jp.ac.ixteria.edb.EdbDoc;

// EdbDoc in HTML: elements well-formed as XML, text escaped.
public class HTML extends EdbDoc {
	// name="value"
	public static class Attr implements EdbDoc.AttributeSpi {
		public static final Attr Class_contents = new Attr("class","contents");
		public static final Attr Class_infoBox = new Attr("class","infoBox");
		public static final Attr Target_blank = new Attr("target","_blank");
		public static final Attr Width_p100 = new Attr("width","100%");
		public static Attr v_id(String id) { return new Attr("id",id); }
		public static Attr v_onclick(String script) { return new Attr("onclick",script); }
		public static Attr v_type(String type) { return new Attr("type",type); }
		public static Attr v_value(String value) { return new Attr("value",value); }
		private final String name, value;
		public Attr(String n, String v) { name = n; value = v; }
		public String getAttributeName() { return name; }
		public String getAttributeValue() { return value; }
	}
	// a style declaration
	public static class Style implements EdbDoc.AttributeSpi {
		public static final Style Border_none = new Style("border-width:0px");
		public static final Style Display_none = new Style("display:none");
		public static Style v_width(String width) { return new Style("width:"+width); }
		private final String declaration;
		public Style(String d) { declaration = d; }
		public String getAttributeName() { return null; }
		public String getAttributeValue() { return declaration; }
	}
	// an empty element <name .../>
	public static class Tag extends EdbDoc.Content {
		public final String name;
		public Tag(String n, EdbDoc.AttributeSpi... as) {
			name = n;
			add(as);
		}
	}
	public static final EdbDoc.Content HorizontalRule = new Tag("hr");

	public HTML(EDB edb, PrintWriter out) {
		super(edb, out);
	}

	protected void markOpen(StringBuilder sb, char mark) { sb.append('<').append(markTag(mark)).append('>'); }
	protected void markClose(StringBuilder sb, char mark) {
		String t = markTag(mark);
		// The closing tag is the opening text up to its first space, so "span class=\"term\""
		// closes as </span>.
		sb.append("</").append(t.contains(" ") ? t.substring(0,t.indexOf(' ')) : t).append('>');
	}
	private static String markTag(char mark) {
		switch(mark){
		case '^': return "sup";
		case '_': return "sub";
		case 'M': return "i";
		case 'N': return "span class=\"term\"";
		case 'D': return "s";
		default:  return "u";	// I: insert
		}
	}
	protected void lineBreak(StringBuilder sb) { sb.append("<br/>"); }
	protected void literal(StringBuilder sb, char c) {
		switch(c){
		case '&': sb.append("&amp;"); break;
		case '<': sb.append("&lt;"); break;
		case '>': sb.append("&gt;"); break;
		case '"': sb.append("&quot;"); break;
		// A newline becomes a line break element instead of reaching the output as raw whitespace.
		case '\n': lineBreak(sb); break;
		default: sb.append(c);
		}
	}
	private void escaped(StringBuilder sb, String s) {
		for(int i=0;i<s.length();i++) literal(sb, s.charAt(i));
	}

	protected void write(StringBuilder sb, EdbDoc.Content c) {
		if(c instanceof EdbDoc.RawText){
			sb.append(((EdbDoc.RawText)c).text);
		}else if(c instanceof Tag){
			// element leaves the tag open, so "/>" ends it; HorizontalRule writes <hr/>.
			element(sb, ((Tag)c).name, c, null);
			sb.append("/>");
		}else if(c instanceof EdbDoc.Text){
			// Text with attributes is wrapped in a span carrying them; text without any is written
			// bare.
			boolean span = !c.attributes.isEmpty();
			if(span){ element(sb, "span", c, null); sb.append('>'); }
			escaped(sb, ((EdbDoc.Text)c).text);
			if(span) sb.append("</span>");
		}else if(c instanceof EdbDoc.Container){
			EdbDoc.Container con = (EdbDoc.Container)c;
			String name = elementName(con);
			// A None container has no element name and writes only its children.
			if(name!=null){ element(sb, name, con, con); sb.append('>'); }
			for(EdbDoc.Content sub : con.contents) write(sb, sub);
			if(name!=null){
				sb.append("</").append(name).append('>');
				// Every closing tag except those of blocks (span) and links (a) is followed by a
				// newline, so inline pieces run on without added whitespace.
				if(con.type!=EdbDoc.CT.Block && con.type!=EdbDoc.CT.Link) sb.append('\n');
			}
		}
	}
	private static String elementName(EdbDoc.Container con) {
		switch(con.type){
		case Division: return "div";
		case Block: return "span";
		case Table: return "table";
		case TableHead: return "thead";
		case TableBody: return "tbody";
		case TableRow: return "tr";
		// CellType.Header only selects th here; its null value keeps it out of the written
		// attributes.
		case TableCell: return con.attributes.contains(EdbDoc.CellType.Header) ? "th" : "td";
		// A heading of level 2 gives h2.
		case Heading: return "h"+con.level;
		case UnorderedList: return "ul";
		case DefinitionList: return "dl";
		case ListItem: return "li";
		case DefinitionTerm: return "dt";
		case DefinitionDescription: return "dd";
		case Link: return "a";
		default: return null;
		}
	}
	// "<name" and the attributes; a repeated class adds to it, another repeated name replaces it
	private void element(StringBuilder sb, String name, EdbDoc.Content c, EdbDoc.Container con) {
		Map<String,String> attrs = new LinkedHashMap<String,String>();
		StringBuilder style = new StringBuilder();
		if(con!=null){
			if(con.href!=null) attrs.put("href", con.href);
			// Spans are written only above the default of 1, so a plain cell gets no rowspan or
			// colspan.
			if(con.rows>1) attrs.put("rowspan", ""+con.rows);
			if(con.cols>1) attrs.put("colspan", ""+con.cols);
			if(con.bg!=null) style.append("background-color:").append(con.bg).append(';');
			if(con.fg!=null) style.append("color:").append(con.fg).append(';');
		}
		for(EdbDoc.AttributeSpi a : c.attributes){
			String n = a.getAttributeName(), v = a.getAttributeValue();
			// Attributes with a null value, such as CellType, are skipped.
			if(v==null) continue;
			// A null name marks a style declaration: TextAlign.Center and TextWeight.Bold together
			// give style="text-align:center;font-weight:bold;".
			if(n==null) style.append(v).append(';');
			else if(n.equals("class") && attrs.containsKey(n)) attrs.put(n, attrs.get(n)+" "+v);
			else attrs.put(n, v);
		}
		// The style attribute is written only when some colour or declaration was given.
		if(style.length()>0) attrs.put("style", style.toString());
		sb.append('<').append(name);
		for(Map.Entry<String,String> e : attrs.entrySet()){
			sb.append(' ').append(e.getKey()).append("=\"");
			// Values go through literal, so quotes and ampersands in them are escaped and cannot
			// close the attribute.
			escaped(sb, e.getValue());
			sb.append('"');
		}
	}
}
