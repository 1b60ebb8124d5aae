/*
 * Keeps a UTLF document as an RDF graph of sentences about one top subject, plus a cached content
 * object parsed from the content sentence. The reading constructors parse RDF/XML and pick the top
 * subject, then rewrite the content sentence in this class's own lexical form. Sentences are added
 * through one private add, which keeps a single value for vocabularies that are not multiple.
 * getContent parses the content literal on first call and caches it, while setContent sets the
 * cache and the sentence together.
 */
package jp.ac.ixteria.db.utlf;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.ac.ixteria.db.utlf.content.UData;
import jp.ac.ixteria.db.utlf.content.UDict;
import jp.ac.ixteria.db.utlf.content.UObject;
import jp.ac.ixteria.db.utlf.content.UPath;
import jp.ac.ixteria.db.utlf.writer.UTLFWriter;
import jp.ac.ixteria.edb.EdbCKEncoding;

import org.jrdf.graph.Graph;
import org.jrdf.graph.GraphElementFactory;
import org.jrdf.graph.Literal;
import org.jrdf.graph.ObjectNode;
import org.jrdf.graph.SubjectNode;
import org.jrdf.graph.Triple;
import org.jrdf.graph.URIReference;
import org.jrdf.parser.RdfXmlParser;

// UTLF document: RDF の文 (top subject について) と Content
public class UTLF {
	// UTLFの名前空間
	private static final String BASE_URI = "http://schema.example/UTLF/utlf#";
	private static final String DEFAULT_PREFIX = "utlf";
	public static String getBaseURI() { return BASE_URI; }
	public static String getDefaultPrefix() { return DEFAULT_PREFIX; }
	// 語彙
	public static final UTLFVocabulary voContent = UTLFVocabulary.createVocabulary(BASE_URI, "content");
	public static final UTLFVocabulary voSignature = UTLFVocabulary.createVocabulary(BASE_URI, "Signature");
	public static final UTLFVocabulary voFormat = UTLFVocabulary.createVocabulary(BASE_URI, "format");
	public static final UTLFVocabulary voModified = UTLFVocabulary.createVocabulary(BASE_URI, "modified");
	// 変数
	private Graph graph;
	/**
	 * Subject that vocabulary-only calls talk about: set by the reading constructor, by the first
	 * add that names a subject, or lazily to a blank node.
	 */
	private SubjectNode top;
	/**
	 * Cached content object, filled by setContent or by the first getContent call, so the literal
	 * is parsed at most once while this stays set.
	 */
	private UTLFContent content;

	public UTLF() {
		graph = UTLFFactory.getNewGraph();
	}
	// RDF/XML から読む
	public UTLF(Reader reader) throws UTLFException, IOException {
		this();
		new RdfXmlParser(graph).parse(reader, BASE_URI);
		// The subject of the content sentence is the top subject; without one, the first subject.
		List<Triple> l = graph.find(null, resource(voContent), null);
		// With no content sentence, the subject of whatever triple find returns first becomes the
		// top subject.
		if(l.isEmpty()) { l = graph.find(null, null, null); }
		if(l.isEmpty()) { throw new UTLFException("UTLF: There is no sentence!"); }
		top = l.get(0).getSubject();
		// The parser writes an XML literal its own way (namespace declarations added): the content
		// sentence is put back in the lexical form this class writes.
		if(!graph.find(top, resource(voContent), null).isEmpty() && getContent().getDict()!=null) {
			// The getContent call in the condition has already filled content, and the first
			// operand keeps it from throwing when there is no content sentence.
			setContent(content);
		}
	}
	public UTLF(URL url) throws UTLFException, IOException {
		this(new InputStreamReader(url.openStream(), "UTF-8"));
	}

	public Graph getGraph() { return graph; }
	public GraphElementFactory getElementFactory() { return graph.getElementFactory(); }
	public UTLFWriter getWriter() { return new UTLFWriter(); }
	// RDF/XML で書いて閉じる (the stream is handed over, as EdbFile.openForPrint opens it)
	public void write(PrintStream ps) throws IOException {
		getWriter().write(graph, ps);
		// The stream is closed here, so callers must not write to ps afterwards.
		ps.close();
	}

	// Top subject: the first given one, else a blank node
	public SubjectNode getTopSubject() throws UTLFException {
		// The blank node is created once and reused by every later call.
		if(top==null) {
			try {
				top = graph.getElementFactory().createResource();
			} catch(Exception ex) {
				throw new UTLFException(ex);
			}
		}
		return top;
	}
	private URIReference resource(UTLFVocabulary vo) throws UTLFException {
		try {
			return graph.getElementFactory().createResource(vo.getURI());
		} catch(Exception ex) {
			throw new UTLFException(ex);
		}
	}
	// 文を加える (複数値でない語彙は置き換える)
	public void add(URIReference subject, UTLFVocabulary vo, String value) throws UTLFException {
		// Only the first subject ever given becomes top; later subjects leave it unchanged.
		if(top==null) { top = subject; }
		add(subject, vo, graph.getElementFactory().createLiteral(value));
	}
	public void add(UTLFVocabulary vo, String value) throws UTLFException {
		add(getTopSubject(), vo, graph.getElementFactory().createLiteral(value));
	}
	private void add(SubjectNode subject, UTLFVocabulary vo, ObjectNode value) throws UTLFException {
		URIReference p = resource(vo);
		// For a single-valued vocabulary, existing triples with this subject and predicate are
		// removed first, so the new value replaces rather than joins them.
		if(!vo.isMultiple()) {
			for(Triple t : graph.find(subject, p, null)) { graph.remove(t); }
		}
		try {
			graph.add(subject, p, value);
		} catch(Exception ex) {
			throw new UTLFException(ex);
		}
	}
	// 文の有無
	public boolean hasSentence(UTLFVocabulary vo, String value) throws UTLFException {
		return getSentences(vo).contains(value);
	}
	private List<String> getSentences(UTLFVocabulary vo) throws UTLFException {
		List<String> l = new ArrayList<String>();
		for(Triple t : graph.find(getTopSubject(), resource(vo), null)) {
			ObjectNode o = t.getObject();
			// Literals are compared by lexical form, other nodes by toString.
			l.add(o instanceof Literal ? ((Literal)o).getLexicalForm() : o.toString());
		}
		return l;
	}
	// ファイル情報 (更新日時と形式)
	public void addFileInfo(URIReference subject, String filename) throws UTLFException {
		File file = new File(filename);
		// This add names a subject, so with no top yet subject becomes top and the format below
		// lands on it too; a missing file gives lastModified 0, the epoch date.
		add(subject, voModified, new Date(file.lastModified()).toString());
		add(voFormat, CSV.isXLS(filename) ? "application/vnd.ms-excel" : "text/csv");
	}
	public void setFormat(URI format) throws UTLFException {
		add(voFormat, format.toString());
	}
	public void setDateNow() throws UTLFException {
		add(voModified, UTLFFactory.calendarToISO8601(Calendar.getInstance()));
	}
	// Format の示す Form (なければ null)
	public UTLFForm getForm() throws UTLFException {
		// The first format value that parses as a URL decides the result; values like text/csv are
		// skipped.
		for(String f : getSentences(voFormat)) {
			try {
				return UTLFForm.create(new URL(f));
			} catch(MalformedURLException ex) {
				// text/csv などは Form ではない
			}
		}
		return null;
	}

	// Content: 文には lexical form を入れ、オブジェクトを保持する
	public void setContent(UTLFContent uc) throws UTLFException {
		content = uc;
		// The object is kept as well as its XML literal, so getContent returns it without
		// reparsing.
		add(getTopSubject(), voContent, graph.getElementFactory().createXMLLiteral(uc.getContentLexicalForm()));
	}
	public UTLFContent getContent() throws UTLFException {
		if(content==null) {
			// Each literal is parsed in turn, so with several content sentences the last readable
			// one is kept.
			for(Triple t : graph.find(getTopSubject(), resource(voContent), null)) {
				if(t.getObject() instanceof Literal) {
					content = new UTLFContent((Literal)t.getObject());
					// text that could not be converted is an error, not an empty content
					if(content.getDict()==null && !((Literal)t.getObject()).getLexicalForm().isBlank()) {
						content = null;
						throw new UTLFException("UTLF: The content cannot be read!");
					}
				}
			}
			if(content==null) { throw new UTLFException("UTLF: There is no content!"); }
		}
		return content;
	}
	public UDict getContentDict() throws UTLFException {
		return getContent().getDict();
	}
	// Content 配列の T のオブジェクト
	public <T extends UObject> List<T> getObjectList(Class<T> c) throws UTLFException {
		List<T> l = new ArrayList<T>();
		// A dict holding only a null-keyed entry contributes that entry's values; any other dict
		// is one element, tested against c.
		for(UObject o : getContent().getObjectAsArray().getObjects()) {
			if(c.isInstance(o)) { l.add(c.cast(o)); }
		}
		return l;
	}
	// path の T のオブジェクト (Content がなければ空)
	public <T extends UObject> List<T> getObjectList(Class<T> c, UPath path) {
		try {
			UDict dict = getContentDict();
			// The dict is null for empty content, which falls through to an empty list.
			if(dict!=null) { return dict.getNodeObjectList(c, path); }
		} catch(UTLFException ex) {
			// Failures are printed rather than thrown, so callers get an empty list.
			System.err.println(ex);
		}
		return new ArrayList<T>();
	}

	// ファイルの内容をそのまま Content に
	public static UTLFContent file2Content(String filename) throws UTLFException {
		try {
			File file = new File(filename);
			String enc = new EdbCKEncoding(file).getEncoding();
			// With no detected encoding, given as null or as the string "null", the text is read
			// as UTF-8.
			if(enc==null || enc.equals("null")) { enc = "UTF-8"; }
			UData data = new UData();
			data.setText(new String(Files.readAllBytes(file.toPath()), enc));
			UDict dict = new UDict();
			// Putting the text under the null key makes getObjectAsArray return it as the single
			// element.
			dict.putObject(UDict.NULL_KEY, data);
			return new UTLFContent(dict);
		} catch(IOException ex) {
			throw new UTLFException(ex);
		}
	}
}
