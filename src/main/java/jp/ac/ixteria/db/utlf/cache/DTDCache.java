/*
 * Resolves external entities for a SAX parser from an in-memory map of entity text keyed by system
 * ID. The bundled content DTD is read from the classpath and any other ID from its URL on first
 * use.
 */
package jp.ac.ixteria.db.utlf.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Hashtable;

import jp.ac.ixteria.db.utlf.UTLFFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/* Entity Resolver */
public class
DTDCache
implements EntityResolver
{
    private Hashtable<String, String>	dtd_cache = new Hashtable<String, String>();

    public InputSource
    resolveEntity(String publicId, String systemId)
    {
	String dtd = dtd_cache.get(systemId);
	if(dtd == null){

	    // the content DTD is bundled with the program, so it is read without the network
	    try(InputStreamReader reader = new InputStreamReader(UTLFFactory.CONTENT_DTD.equals(systemId)
			? DTDCache.class.getResourceAsStream("/content.dtd") : new URL(systemId).openStream())){
		if(reader != null){
		    StringBuffer sb = new StringBuffer();
		    char[] buf = new char[1024*10];
		    int len;
		    while((len = reader.read(buf)) >= 0){
			sb.append(new String(buf, 0, len));
		    }

		    dtd = sb.toString();
		    dtd_cache.put(systemId, dtd);
		}
	    }catch(IOException ex){
		// A failed read caches nothing, so the next call for the same ID tries again.
		System.err.println(ex);
	    }

	}

	// Re-encoding the text as UTF-8 and declaring that encoding keeps the parser's decoding
	// consistent; limit bounds the bytes because the backing array can be longer than the encoded
	// content.
	if(dtd != null){
	    /* エンコードを確実にする... */
	    ByteBuffer bb = Charset.forName("UTF-8").encode(dtd);
	    InputSource is = new InputSource(new ByteArrayInputStream(bb.array(), 0, bb.limit()));
	    is.setEncoding("UTF-8");
	    is.setPublicId(publicId);
	    is.setSystemId(systemId);
	    return is;
	}

	// With no text available, the parser is left to open the system ID itself.
	return new InputSource(systemId);
    }
}
