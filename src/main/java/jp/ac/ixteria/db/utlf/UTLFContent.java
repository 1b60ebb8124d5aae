package jp.ac.ixteria.db.utlf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;

import jp.ac.ixteria.db.utlf.content.UArray;
import jp.ac.ixteria.db.utlf.content.UDict;
import jp.ac.ixteria.db.utlf.content.UInstance;
import jp.ac.ixteria.db.utlf.content.UKey;
import jp.ac.ixteria.db.utlf.content.UObject;

import org.jrdf.graph.Literal;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

// UTLF Content
public class UTLFContent {
	// UTLFの名前空間指定のプレフィクス
	private static final String PREFIX = UTLF.getDefaultPrefix();
	// 名前空間名指定記述(prefix:localname)
	private static final String EN = PREFIX +":"+UTLF.voContent.getLocalname();
	// 名前空間名取得
	public static final String getEN() { return EN; }
	// XMLの head
	public static final String XML_HEADER 
		= "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<!DOCTYPE "+EN+" SYSTEM \""+UTLFFactory.CONTENT_DTD+"\">\n"
			+ "<"+EN+" xmlns:"+PREFIX+"=\""+UTLF.getBaseURI()+"\">\n";
	// XMLの tail
	public static final String XML_TRAILER = "\n</"+EN+">";
	//
	private static DocumentBuilderFactory factory;
	/**
	 * Builds a validating, namespace-aware parser. The factory is configured on first use and
	 * reused after that. Returns null if the builder cannot be created.
	 */
	private static DocumentBuilder getParser() {
		DocumentBuilder parser=null;
		try {
			if(factory==null) {
				factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				factory.setValidating(true);
				factory.setIgnoringElementContentWhitespace(true);
				// Entity references are not expanded from outside sources. The DTD itself is still
				// read through the entity resolver below.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setXIncludeAware(false);
			}
			parser = factory.newDocumentBuilder();
			// Every callback of this handler throws, so a validation problem is reported and
			// aborts parsing.
			parser.setErrorHandler(new ContentErrorHandler());
			// When a handler is set, the DTD named in the DOCTYPE of XML_HEADER is resolved
			// through it.
			if(UTLFFactory.dtdHandler!=null) {
				parser.setEntityResolver(UTLFFactory.dtdHandler);
			}
		} catch(ParserConfigurationException ex) {
			System.err.println(ex);
		}
		return parser;
	}
	// Reports a parse or validation problem and stops the parse
	private static class ContentErrorHandler implements ErrorHandler {
		public void warning(SAXParseException e) throws SAXException {
			printError("**Warning", e);
		}
		public void error(SAXParseException e) throws SAXException {
			printError("**Error", e);
		}
		public void fatalError(SAXParseException e) throws SAXException {
			printError("**Fatal error", e);
		}
		private void printError(String msg, SAXParseException e) throws SAXException {
			System.err.println(msg + " at " + e);
			throw new SAXException();
		}
	}
	// XML文字列からDocumentオブジェクトを作成
	private static Document parseDocument(String xml) throws UTLFException {
		Document doc=null;
		try {
			// 必ずコンテントタグで囲む。
			ByteBuffer bb= Charset.forName("UTF-8").encode(XML_HEADER+xml+XML_TRAILER);
			// The backing array can be longer than the encoded text, so only the first limit()
			// bytes are read.
			ByteArrayInputStream bais=new ByteArrayInputStream(bb.array(),0,bb.limit());
			// A parse or I/O error is thrown as a UTLFException.
			doc=getParser().parse(bais);
			bais.close();
		} catch(SAXException ex) {
			throw new UTLFException(ex);
		} catch(IOException ex) {
			throw new UTLFException(ex);
		}
		return doc;
	}
	// Documentから xmlns: attributeを取り除く
	private static void removeXmlNs(Element elem) {
		// Strips the prefix declaration from every descendant element but not from elem itself, so
		// the root keeps the one declaration.
		NodeList nl=elem.getChildNodes();
		if(nl==null) { return; }
		int len=nl.getLength();
		for(int i=0;i<len;i++) {
			Node n=nl.item(i);
			if(n instanceof Element) {
				Element e=(Element)n;
				e.removeAttribute("xmlns:"+UTLF.getDefaultPrefix());
				removeXmlNs(e);
			}
		}
	}
	//
	// Documentオブジェクトを新規作成
	public static Document newDocument()  {
		try {
			// An empty fragment gives a document whose root utlf:content element has no child elements.
			return parseDocument("");
		} catch(UTLFException ex) {
			System.err.println(ex);
			// 多分ここには来ない
		}
		return null;
	}
	// Content を Documentオブジェクトで取得
	public Document getDocument() {
		return makeDocument();
	}
	// Content を UDictオブジェクトで取得
	public UDict getDict() {
		return content;
	}
	//
	// Nullキーのオブジェクトを配列で取得
	public UArray getNullKeyedObjectAsArray() {
		// The empty string is the null key.
		if(content==null) { return new UArray(); }
		return content.getObjectAsArray(UDict.NULL_KEY);
	}
	// (Nullキーの)オブジェクトを配列で取得
	public UArray getObjectAsArray() {
		if(content==null) { return new UArray(); }
		// A dict whose only entry is null-keyed returns that entry's values. Any other dict is
		// returned as a one-element array holding the whole dict.
		if(content.isSingleAndNullKeyed()) {
			return content.getObjectAsArray(UDict.NULL_KEY);
		}
		UArray ua=new UArray();
		ua.addObject(content);
		return ua;
	}
	//
	// 変数
	private UDict content;
	// UTLFContentオブジェクトを作成(Documentオブジェクトから)
	UTLFContent(Document doc) {
		// If conversion fails the error is printed and content stays null.
		try {
			content=createContent(doc);
		} catch(UTLFException ex) {
			System.err.println(ex);
		}
	}
	// UTLFContentオブジェクトを作成(XML文字列から)
	public UTLFContent(String content_xml) {
		try {
			Document doc=parseDocument(content_xml);
			// xmlns attribute を取り除く
			removeXmlNs(doc.getDocumentElement());
			content=createContent(doc);
		} catch(UTLFException ex) {
			System.err.println(ex);
		}
	}
	// UTLFContentオブジェクトを作成(Literalオブジェクトから)
	public UTLFContent(Literal contentLiteral) {
		this(contentLiteral.getLexicalForm());
	}
	// UTLFContentオブジェクトを作成(空要素で)
	public UTLFContent() {
		// The document has no child element, so content ends up null. getDict then returns null
		// and the array getters return empty arrays.
		this("");
	}
	// UTLFContentオブジェクトを作成(UDictオブジェクトから)
	public UTLFContent(UDict c) {
		content=c;
	}
	//
	public UTLFContent(UArray uary) {
		content=new UDict();
		// The array is stored under the null key, which is the key the array getters read.
		content.putObject(UDict.NULL_KEY,uary);
	}
	// Documentオブジェクトを作成
	private Document makeDocument() {
		// Without content the utlf:content root stays empty. The dict's own element is not kept.
		// Either the single null-keyed object goes directly under the utlf:content root, or the
		// dict's children are moved there.
		Document doc=newDocument();
		// Contentタグをつける。
		if(content==null) { return doc; }
		if(content.isSingleAndNullKeyed()) {
			UObject obj=content.getObject(UDict.NULL_KEY);
			doc.getDocumentElement().appendChild(obj.createElement(doc));
		} else {
			Element de=doc.getDocumentElement();
			Element e=content.createElement(doc);
			Node n;
		 	// removeChild detaches the node, so getFirstChild moves on to the next one until the
		 	// element is empty.
		 	while((n=e.getFirstChild())!=null) {
				de.appendChild(e.removeChild(n));
			}
		}
		return doc;
	}
	
	// XML文字列へ変換
	public String toString() {
		Document document=makeDocument();
		if(document==null) { return ""; }
		
		String xml = "";
		try {
			Transformer tr=TransformerFactory.newInstance().newTransformer();
			ByteArrayOutputStream baos= new ByteArrayOutputStream();
			// Keeps the DOCTYPE system identifier from XML_HEADER in the output. The document
			// built here always has a doctype because the header declares one.
			tr.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, document.getDoctype().getSystemId());
			tr.setOutputProperty(OutputKeys.INDENT, "yes");
			
			StreamResult sr = new StreamResult(baos);
			DOMSource	ds=new DOMSource(document);
			tr.transform(ds,sr);
			xml=baos.toString();
			baos.close();
		} catch(TransformerConfigurationException ex) {
			System.err.println(ex);
		} catch(TransformerException ex) {
			System.err.println(ex);
		} catch(IOException ex) {
			System.err.println(ex);
		}
		return xml;
	}
 	
 	//
	private class ContentLexicalFormHandler implements ContentHandler {
		 /**
		  * Writes SAX events back as XML text into sw. content and Signature tags are left out and
		  * text and attribute values are escaped. An element with nothing inside becomes
		  * self-closing, and nested tags go on new lines indented with tabs.
		  */
		 StringWriter sw;
		 int indent=0;
		 boolean out_text=false;
		 /**
		  * Holds the ">" of the last start tag. It is written only when something follows, so
		  * endElement can write "/>" instead.
		  */
		 String pending;
		 String voContentString=UTLF.voContent.getURI().toString(); 
		 String voSignatureString=UTLF.voSignature.getURI().toString();
		 String enKeyString=UTLF.getBaseURI()+UKey.EN;
		 String enDictString=UTLF.getBaseURI()+UDict.EN;
		 String enArrayString=UTLF.getBaseURI()+UArray.EN;
		 // 前のaccept要素
		 String prev_en="";
		 //
		 ContentLexicalFormHandler(StringWriter sw,int indentLevel) {
		 	this.sw=sw;
		 	indent=indentLevel;
		 }
		 private void putPending() {
		 	if(pending!=null) {
		 		sw.write(pending);
		 	}
		 	pending=null;
		 }
		 private void putChars(char ch[], int start, int length) {
		 	// Flushes the pending ">" before the text, then escapes <, >, & and double quotes.
		 	// Single quotes are written unchanged.
		 	putPending();
		 	for(int i=0;i<length;i++) {
		 		char c=ch[start+i];
		 		switch(c) {
		 		case '<':
		 			sw.write("&lt;");
		 			break;
		 		case '>':
		 			sw.write("&gt;");
		 			break;
		 		case '&':
		 			sw.write("&amp;");
		 			break;
		 		case '"':
		 			sw.write("&quot;");
		 			break;
		 		default:
		 			sw.write(c);
		 		}
		 	}
		 }
		 public void characters(char ch[], int start, int length)  {
		 	putChars(ch,start,length);
		 	// After text the next tag stays on the same line, which keeps mixed content inline.
		 	out_text=true;
		 }
		 public void startDocument()  { }
		 public void endDocument()  { }
		 public void ignorableWhitespace(char ch[], int start, int length)  {}
		 public void startPrefixMapping(String prefix, String uri)  {}
		 public void endPrefixMapping(String prefix)  {}
		 public void setDocumentLocator(Locator locator)  {}
		 public void skippedEntity(String name) {}
		 public void processingInstruction(String target, String data) {
		 	System.out.println("Target:"+target+" Data:"+data);
		 }
		 public void startElement(	String nsURI, String localname, String qName, Attributes atts)  {
		 	// The pending ">" is flushed before the skip checks, so a parent's tag is closed even
		 	// when the current tag is left out. Skipped tags change neither indent, pending nor
		 	// prev_en.
		 	String en=nsURI+localname;
		 	//	
		 	putPending();
		 	// utlf:contentタグ は 出力しない
		 	if(voContentString.equals(en)) { return; }
		 	// utlf:Signatureタグ は 出力しない
		 	if(voSignatureString.equals(en)) { return; }
		 	// 改行して インデントを入れる。
		 	if(!out_text) {
		 		// A value element right after a key's closing tag stays on that line unless it is
		 		// a dict or an array.
		 		if(!prev_en.equals(enKeyString)
		 		|| en.equals(enDictString)
		 		|| en.equals(enArrayString)
		 		) {
		 			sw.write('\n');
		 			for(int i=0;i<indent;i++) { sw.write('\t');  }
		 		}
	 		}
			sw.write("<"+qName);
			if(atts!=null) {
				int len=atts.getLength();
				for(int i=0;i<len;i++) {
					// & is replaced first so the entities added by the later replacements are not
					// escaped again.
					String value = atts.getValue(i)
						.replaceAll("&", "&amp;")
						.replaceAll(">", "&gt;")
						.replaceAll("<", "&lt;")
						.replaceAll("\"", "&quot;");
					sw.write(" "+atts.getQName(i)+"=\""+value+"\"");
				}
			}
			pending=">";
		 	indent++;
		 	out_text=false;
		 	//
		 	prev_en=en;
		 }
		 public void endElement(String nsURI, String localname,	String qName)  {
		 	// indent is decremented on every end event, including skipped content and Signature
		 	// tags whose start did not increment it.
		 	String en=nsURI+localname;
		 	// closing tag のインデントを１つ減らす
		 	indent--;
		 	// 空要素は短縮形に
		 	if(">".equals(pending)) {
		 		sw.write("/>");
		 		pending=null;
		 	} else {
	 			// 前に文字要素がなければ改行を行う。
		 		if(!out_text) {
		 			// The line break and tabs are written before the skip checks, so a skipped
		 			// closing tag still leaves them in the output.
		 			sw.write('\n');
		 			for(int i=0;i<indent;i++) { sw.write('\t'); }
		 		}
		 		// utlf:contentタグ は 出力しない
			 	if(voContentString.equals(en)) { return; }
			 	// utlf:Signatureタグ は 出力しない
			 	if(voSignatureString.equals(en)) { return; }
		 		sw.write("</"+qName+">");
		 	}
		 	out_text=false;
		 	//
		 	prev_en=en;
		 }
	}
	// Content の lexical form を取得
	public String getContentLexicalForm() {
		return getContentLexicalForm(2);
	}
	// Content の lexical form を取得(indent levelを指定)
	public String getContentLexicalForm(int indent) {
		// Returns "" when there is no content.
		if(content==null) { return ""; }
		
		String xml = "";
		Document document=makeDocument();
		try {
			Transformer tr=TransformerFactory.newInstance().newTransformer();
			// Contentタグをつけないので、<?xml ...> 行をつけない。
			tr.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");
			// Dcument_typeを残さないので、DOCTYPE_PUBLIC/SYSTEMをつけない
			tr.setOutputProperty(OutputKeys.INDENT, "yes");
			//
			StringWriter sw=new StringWriter();
			
			// The transformer replays the DOM as SAX events into the handler, which does all the
			// formatting.
			SAXResult sr = new SAXResult(new ContentLexicalFormHandler(sw,indent));
			
			DOMSource	ds=new DOMSource(document);
			tr.transform(ds,sr);
			xml=sw.toString();
			sw.close();
		} catch(TransformerConfigurationException ex) {
			System.err.println(ex);
		} catch(TransformerException ex) {
			System.err.println(ex);
		} catch(IOException ex) {
			System.err.println(ex);
		}
		return xml;
	}
	// 内部用
	private UDict createContent(Document doc) throws UTLFException {
		
		Element elem = doc.getDocumentElement();
		if(elem==null) { return null; }
		
		NodeList nl=elem.getChildNodes();
		int len = nl.getLength();
		for(int i=0;i<len;i++) {
			Node n=nl.item(i);
			if(n instanceof Element) {
				// Only the first element child of the root is converted and later siblings are
				// ignored. A root without element children gives null.
				return UInstance.createTop((Element)n);
			}
		}
		return null;
	}
}
