package jp.ac.ixteria.edb;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import jp.ac.ixteria.edb.doc.HTML;
import jp.ac.ixteria.edb.doc.PLAIN;

// A document: containers of texts with attributes. An instance writes documents in one format
// (HTML or PLAIN) to a writer, or keeps what it writes for getString.
public abstract class EdbDoc {
	// An attribute of a content: an HTML attribute name="value", or (name null) a style declaration.
	public interface AttributeSpi {
		String getAttributeName();
		String getAttributeValue();
	}
	// The kind of a container; None writes only its contents.
	public enum CT {
		None, Division, Block, Table, TableHead, TableBody, TableRow, TableCell, Heading,
		UnorderedList, DefinitionList, ListItem, DefinitionTerm, DefinitionDescription, Link
	}
	public enum CellType implements AttributeSpi {
		Header, Data;
		public String getAttributeName() { return null; }
		public String getAttributeValue() { return null; }
	}
	public enum TextAlign implements AttributeSpi {
		Left("text-align:left"), Center("text-align:center"), Right("text-align:right"),
		Top("vertical-align:top"), MiddleCenter("vertical-align:middle;text-align:center");
		private final String style;
		TextAlign(String s) { style = s; }
		public String getAttributeName() { return null; }
		public String getAttributeValue() { return style; }
	}
	public enum TextSize implements AttributeSpi {
		p80("font-size:80%"), p90("font-size:90%");
		private final String style;
		TextSize(String s) { style = s; }
		public String getAttributeName() { return null; }
		public String getAttributeValue() { return style; }
	}
	public enum TextWeight implements AttributeSpi {
		Bold("font-weight:bold");
		private final String style;
		TextWeight(String s) { style = s; }
		public String getAttributeName() { return null; }
		public String getAttributeValue() { return style; }
	}
	public enum TextShape implements AttributeSpi {
		Italic("font-style:italic");
		private final String style;
		TextShape(String s) { style = s; }
		public String getAttributeName() { return null; }
		public String getAttributeValue() { return style; }
	}
	public enum ListingType {
		Unordered(CT.UnorderedList), Definition(CT.DefinitionList);
		final CT ct;
		ListingType(CT c) { ct = c; }
	}

	// Every node of a document.
	public static abstract class Content {
		public final List<AttributeSpi> attributes = new ArrayList<AttributeSpi>();
		public Content add(AttributeSpi... as) {
			for(AttributeSpi a : as) { if(a!=null) attributes.add(a); }
			return this;
		}
	}
	// Plain text (written escaped; a newline breaks the line).
	public static class Text extends Content {
		public static final Text NewLine = new Text("\n");
		public static final Text Space = new Text(" ");
		public final String text;
		public Text(String s) { text = (s==null ? "" : s); }
		// this text as a link to url
		public Content linkTo(String url, AttributeSpi... as) {
			Container link = new Container(CT.Link, as).add(this);
			link.href = url;
			return link;
		}
	}
	public static class IntegerText extends Text {
		public IntegerText(int n) { super(Integer.toString(n)); }
	}
	// Text already in the document's format, written as it is.
	public static class RawText extends Content {
		public static final RawText NewLine = new RawText("\n");
		public final String text;
		public RawText(String s) { text = (s==null ? "" : s); }
	}
	public static class Container extends Content {
		public final CT type;
		public int level = 0;			// heading level
		public int rows = 1, cols = 1;	// cell span
		public String href, bg, fg;
		public final List<Content> contents = new ArrayList<Content>();
		public Container() { this(CT.None); }
		public Container(CT ct, AttributeSpi... as) {
			type = ct;
			add(as);
		}
		// null contents are left out
		public Container add(Content... cs) {
			for(Content c : cs) { if(c!=null) contents.add(c); }
			return this;
		}
		public Container addText(String s) { return add(new Text(s)); }
		public Container enclosedBy(CT ct, AttributeSpi... as) { return new Container(ct, as).add(this); }
		// background and foreground colours; null: none
		public Container bgc(String color) { bg = color; return this; }
		public Container fgc(String color) { fg = color; return this; }
		public boolean hasContent() { return !contents.isEmpty(); }
	}
	public static final Content BlankCell = createCell();

	public static Container createBlock(AttributeSpi... as) { return new Container(CT.Block, as); }
	public static Container createBlock(String s, AttributeSpi... as) { return createBlock(as).addText(s); }
	public static Container createTable(AttributeSpi... as) { return new Container(CT.Table, as); }
	public static Container createTableBody() { return new Container(CT.TableBody); }
	public static Container createTableRow(AttributeSpi... as) { return new Container(CT.TableRow, as); }
	public static Container createCell(AttributeSpi... as) { return new Container(CT.TableCell, as); }
	public static Container createCell(String s, AttributeSpi... as) { return createCell(as).addText(s); }
	public static Container createCell(Content c, AttributeSpi... as) { return createCell(as).add(c); }
	// a cell over rows x cols
	public static Container createCell(int rows, int cols, String s, AttributeSpi... as) {
		Container cell = createCell(s, as);
		cell.rows = rows;
		cell.cols = cols;
		return cell;
	}
	public static Container createHeading(int level, Content c, AttributeSpi... as) {
		Container h = new Container(CT.Heading, as).add(c);
		h.level = Math.max(1, Math.min(6, level));
		return h;
	}
	public static Container createHeading(int level, String s, AttributeSpi... as) { return createHeading(level, new Text(s), as); }
	public static Container createListing(ListingType lt, AttributeSpi... as) { return new Container(lt.ct, as); }
	public static Container createListItem() { return new Container(CT.ListItem); }
	public static Container createListItem(String s) { return createListItem().addText(s); }
	public static Container createDefinitionTerm(String s) { return new Container(CT.DefinitionTerm).addText(s); }
	public static Container createDefinitionDescription() { return new Container(CT.DefinitionDescription); }
	public static Container createDefinitionDescription(String s) { return createDefinitionDescription().addText(s); }

	//----------------------------------------------------------------------------------------------
	// Writing.

	protected final EDB edb;
	private final PrintWriter out;
	private final StringBuilder kept = new StringBuilder();

	// out null: what is written is kept for getString
	protected EdbDoc(EDB edb, PrintWriter out) {
		this.edb = edb;
		this.out = out;
	}
	public static EdbDoc getInstance(EDB edb, String format) { return getInstance(edb, format, null); }
	public static EdbDoc getInstance(EDB edb, String format, PrintWriter out) {
		if("HTML".equals(format)) return new HTML(edb, out);
		if("PLAIN".equals(format)) return new PLAIN(edb, out);
		throw new IllegalArgumentException("EdbDoc: unknown format "+format);
	}
	protected void puts(CharSequence s) {
		if(out!=null) out.print(s); else kept.append(s);
	}
	public String getString() { return kept.toString(); }
	public void print(Content... cs) {
		StringBuilder sb = new StringBuilder();
		for(Content c : cs) { if(c!=null) write(sb, c); }
		puts(sb);
	}
	// EDB text with its marks, in this format
	public void textPuts(String text) { puts(markedText(text)); }
	// EDB text in the format of the given document class (HTML.class or PLAIN.class)
	public static CharSequence textToDMLText(EDB edb, Class<?> format, CharSequence text) {
		EdbDoc doc = getInstance(edb, format.getSimpleName());
		doc.textPuts(text==null ? "" : text.toString());
		return doc.getString();
	}

	// The marks of EDB text: \^{..} superscript, \_{..} subscript, \M{..} math, \N{..} term,
	// \D{..} strike, \I{..} insert; \L a line break; \\ \{ \} the character itself.
	static final String MARKS = "^_MNDI";
	protected String markedText(CharSequence s) {
		StringBuilder sb = new StringBuilder();
		StringBuilder open = new StringBuilder();
		int n = s.length();
		for(int i=0;i<n;i++){
			char c = s.charAt(i);
			char d = (i+1<n ? s.charAt(i+1) : 0);
			if(c=='\\' && MARKS.indexOf(d)>=0 && i+2<n && s.charAt(i+2)=='{'){
				open.append(d);
				markOpen(sb, d);
				i += 2;
			}else if(c=='\\' && d=='L'){
				lineBreak(sb);
				i++;
			}else if(c=='\\' && (d=='\\' || d=='{' || d=='}')){
				literal(sb, d);
				i++;
			}else if(c=='}' && open.length()>0){
				markClose(sb, open.charAt(open.length()-1));
				open.setLength(open.length()-1);
			}else{
				literal(sb, c);
			}
		}
		// marks left open are closed at the end
		for(int k=open.length()-1;k>=0;k--) markClose(sb, open.charAt(k));
		return sb.toString();
	}
	protected abstract void markOpen(StringBuilder sb, char mark);
	protected abstract void markClose(StringBuilder sb, char mark);
	protected abstract void lineBreak(StringBuilder sb);
	protected abstract void literal(StringBuilder sb, char c);
	// a content in this format
	protected abstract void write(StringBuilder sb, Content c);
}
