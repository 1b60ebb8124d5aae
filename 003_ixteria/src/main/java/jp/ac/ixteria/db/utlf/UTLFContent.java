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

import org.dalbelia.graph.Literal;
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

public class UTLFContent
{
  private static final String PREFIX  = UTLF.getDefaultPrefix();

  private static final String EN
    = PREFIX + ":" + UTLF.voContent.getLocalname();

  /**
   * The stored literal is only a fragment. Wrapping it in this header and the trailer makes a
   * standalone document that carries a DOCTYPE for validation and binds the prefix once on the
   * wrapper element.
   */
  public static final String XML_HEADER
    =   "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
      + "<!DOCTYPE " + EN + " SYSTEM \"" + "http://cms.db.example/UTLF/content.dtd" + "\">\n"
      + "<" + EN + " xmlns:" + PREFIX + "=\"" + "http://cms.db.example/UTLF/utlf#" + "\">\n";

  /**
   * This closes the wrapper element that XML_HEADER leaves open.
   */
  public static final String XML_TRAILER
    = "\n</" + EN + ">";

  private static DocumentBuilderFactory factory;

  private Document document;

  public Document getDocument()
  {
    return this.document;
  }

  public UTLFContent(Literal lit)
    throws UTLFException
  {
    String lexical_xml = lit.getLexicalForm();

    try
    {
      // One factory is shared by all instances. Ignoring element-content whitespace only takes
      // effect on a validating parser, so setValidating(true) is needed for that setting.
      if(factory == null)
	{
	    factory = DocumentBuilderFactory.newInstance();
	    factory.setNamespaceAware(true);
	    factory.setValidating(true);

	    factory.setIgnoringElementContentWhitespace(true);
	}
    }
    catch(Exception ex)
    {
	System.err.println(ex);
    }

    try
    {
	DocumentBuilder parser = factory.newDocumentBuilder();
	// Every callback of this handler throws, so a warning also aborts parsing. The document field
	// then stays null.
	parser.setErrorHandler( new ContentErrorHandler() );

	// The bytes are UTF-8 to match the encoding named in XML_HEADER. The backing array can be
	// longer than the encoded text, so only bytes up to limit() are read.
	ByteBuffer bb
	  = Charset.forName("UTF-8").encode(XML_HEADER + lexical_xml + XML_TRAILER);
	ByteArrayInputStream bais
	  = new ByteArrayInputStream(bb.array(), 0, bb.limit());

	document = parser.parse(bais);
	bais.close();

	// Only the root's descendants are stripped. The root keeps the prefix declaration that every
	// prefixed name below it depends on.
	removeXmlNs(document.getDocumentElement());
    }
    catch(IOException ex)
    {
      System.err.println(ex);
    }
    catch(SAXException ex)
    {
      System.err.println(ex);
    }
    catch(ParserConfigurationException ex)
    {
      System.err.println(ex);
    }
  }

  private class ContentErrorHandler
    implements ErrorHandler
  {
    public void warning(SAXParseException e)
      throws SAXException
    {
      printError("**Warning", e);
    }

    public void error(SAXParseException e)
      throws SAXException
    {
      printError("**Error", e);
    }

    public void fatalError(SAXParseException e)
      throws SAXException
    {
      printError("**Fatal error", e);
    }

    private void printError(String msg, SAXParseException e)
      throws SAXException
    {
      System.err.println(msg + " at " + e);
      throw new SAXException();
    }
  }

  class MyErrorHandler
    implements ErrorHandler
  {
    /** Warning. */
    public void warning(SAXParseException exception)
      throws SAXException
    {
      System.out.println(
			 " Line:    " + exception.getLineNumber() + "\n" +
			 " URI:     " + exception.getSystemId() + "\n" +
			 " Message: " + exception.getMessage());

      throw new SAXException("Parsing Warning");
    }

    /** Error. */
    public void error(SAXParseException exception)
      throws SAXException
    {
      System.out.println(
			 " Line:    " + exception.getLineNumber() + "\n" +
			 " URI:     " + exception.getSystemId() + "\n" +
			 " Message: " + exception.getMessage());

      throw new SAXException("Parsing Error");
    }

    /** Fatal error. */
    public void fatalError(SAXParseException exception)
      throws SAXException
    {
      System.out.println(
			 " Line:    " + exception.getLineNumber() + "\n" +
			 " URI:     " + exception.getSystemId() + "\n" +
			 " Message: " + exception.getMessage());

      throw new SAXException("Parsing Fatal Error");
    }
  }

  /**
   * Wraps an already built document without parsing or validating it.
   */
  UTLFContent(Document doc)
  {
    document = doc;
  }

  @Override
  public String toString()
  {
    // The document is null after any failed parse. Both serialisers then return an empty string.
    if(document == null)
      {
	return "";
      }

    String xml = "";

    try
      {
	Transformer tr =  TransformerFactory.newInstance().newTransformer();
	ByteArrayOutputStream baos = new ByteArrayOutputStream();

	// This needs a DOCTYPE on the document. Documents built from a Literal always have one,
	// because the header declares it.
	tr.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,
			     document.getDoctype().getSystemId());
	tr.setOutputProperty(OutputKeys.INDENT, "yes");
	StreamResult sr = new StreamResult(baos);
	DOMSource ds = new DOMSource(document);

	tr.transform(ds, sr);
	xml = baos.toString();
	baos.close();
      }
    catch(TransformerConfigurationException ex)
      {
	System.err.println(ex);
      }
    catch(TransformerException ex)
      {
	System.err.println(ex);
      }
    catch(IOException ex)
      {
	System.err.println(ex);
      }

    return xml;
  }

  /* Writes the elements inside the content wrapper back out as indented lexical XML. */
  private class ContentLexicalFormHandler
    implements ContentHandler
  {
    StringWriter sw;

    int indent = 0;
    /**
     * This is true right after text, so the next tag is written on the same line and mixed content
     * keeps its exact spacing.
     */
    boolean out_text = false;

    ContentLexicalFormHandler(StringWriter sw)
    {
      this.sw = sw;
    }

    public void startDocument()
    {
    }

    public void endDocument()
    {
    }

    public void startPrefixMapping(String prefix, String uri)
    {
    }

    public void endPrefixMapping(String prefix)
    {
    }

    public void ignorableWhitespace(char[] ch, int start, int length)
    {
    }

    public void setDocumentLocator(Locator locator)
    {
    }

    public void skippedEntity(String name)
    {
    }

    /**
     * Escapes markup characters in text, e.g. a<b"c becomes a&lt;b&quot;c.
     */
    private void putChars(char[] ch, int start, int length)
    {
      for(int i = 0; i < length; i++)
      {
	char c = ch[start + i];
	switch(c)
	  {
	  case '\"':
	    sw.write("&quot;");
	    break;

	  case '&' :
	    sw.write("&amp;");
	    break;

	  case '<' :
	    sw.write("&lt;");
	    break;

	  case '>' :
	    sw.write("&gt;");
	    break;

	  default:
	    sw.write(c);
	    break;
	  }
      }
    }

    public void characters(char[] ch, int start, int length)
    {
      putChars(ch, start, length);
      out_text = true;
    }

    public void startElement(String nsURI,
			     String localname,
			     String qName,
			     Attributes atts)
    {
      // The element's full URI is taken to be its namespace followed directly by its local name.
      // The content and signature wrappers are not written, only what they contain.
      if(UTLF.voContent.getURI().toString().equals(nsURI + localname))
	{
	  return;
	}

      if(UTLF.voSignature.getURI().toString().equals(nsURI + localname))
	{
	  return;
	}

      // A tag that follows a tag starts a new line indented one tab per open level. The first
      // element at depth 0 gets no leading newline.
      if(out_text == false)
      {
	if(indent > 0)
	{
	  sw.write('\n');
	}

	for(int i = 0; i < indent; i++)
	{
	  sw.write('\t');
	}
      }

      sw.write("<" + qName);

      if(atts != null)
	{
	  int len = atts.getLength();

	  for(int i = 0; i < len; i ++)
	    {
	      String value = atts.getValue(i);

	      // The ampersand is replaced first so that the entities added by the later replacements
	      // are not escaped a second time.
	      value = value.replaceAll("&", "&amp;");
	      value = value.replaceAll(">", "&gt;");
	      value = value.replaceAll("<", "&lt;");
	      value = value.replaceAll("\"", "&quot;");

	      sw.write(" " + atts.getQName(i) + "=" + "\"" + value + "\"");
	    }
	}

      sw.write(">");

      indent++;
      out_text = false;
    }

    public void endElement(String nsURI, String localname, String qName)
    {
      // The depth is decremented before the tabs are written so the closing tag lines up with its
      // start tag.
      indent--;

      if(out_text == false)
      {
	sw.write('\n');

	for(int i = 0; i < indent; i++)
	{
	  sw.write('\t');
	}
      }

      if(UTLF.voContent.getURI().toString().equals(nsURI + localname))
	{
	  return;
	}

      if(UTLF.voSignature.getURI().toString().equals(nsURI + localname))
	{
	  return;
	}

      sw.write("</" + qName + ">");
      out_text = false;
    }

    public void processingInstruction(String target, String data)
    {
      System.out.println("Target:" + target + " Data:" + data);
    }
  }

  /**
   * Returns the wrapper's children as lexical XML, the same kind of fragment the Literal
   * constructor accepts.
   */
  public String getContentLexicalForm()
  {
    if(document == null)
      {
	return "";
      }

    String xml = "";

    try
      {
	Transformer tr = TransformerFactory.newInstance().newTransformer();
	tr.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	tr.setOutputProperty(OutputKeys.INDENT, "yes");

	StringWriter sw = new StringWriter();
	// The DOM is replayed as SAX events into the handler, which does its own escaping and
	// indentation.
	SAXResult sr = new SAXResult(new ContentLexicalFormHandler(sw));
	DOMSource ds = new DOMSource(document);

	tr.transform(ds, sr);
	xml = sw.toString();
	sw.close();
      }
    catch(TransformerConfigurationException ex)
      {
	System.err.println(ex);
      }
    catch(TransformerException ex)
      {
	System.err.println(ex);
      }
    catch(IOException ex)
      {
	System.err.println(ex);
      }

      return xml;
    }

    /* Drops the redundant prefix namespace declarations from all descendant elements. */
    private static void removeXmlNs(Element elem)
    {
      // Recurses only into element children. Text and other node kinds are left as they are.
      NodeList nl = elem.getChildNodes();
      if(nl == null)
	return;

      int len = nl.getLength();
      for(int i=0; i<len; i++)
      {
	Node n = nl.item(i);

	if(n instanceof Element)
	{
	  Element e = (Element)n;
	  e.removeAttribute("xmlns:" + UTLF.getDefaultPrefix());
	  removeXmlNs(e);
	}
      }
    }
  }
