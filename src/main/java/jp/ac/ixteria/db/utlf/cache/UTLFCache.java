/*
 * Keeps each fetched document's text in memory, keyed by URL string, and returns a new
 * StringReader over it on every call. Documents are read as UTF-8 and are not fetched again once
 * cached.
 */
package jp.ac.ixteria.db.utlf.cache;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.util.Hashtable;

/* UTLF Kernel Cache */
public class
UTLFCache {
    private Hashtable<String, String>	utlf_cache = new Hashtable<String, String>();

    public StringReader
    retrieve(URL url) throws IOException
    {
	String content = utlf_cache.get(url.toString());
	if(content == null){

	    // a document that cannot be fetched or read is an error, not an empty document
	    try(InputStreamReader reader = new InputStreamReader(url.openStream(),"UTF-8")){
		if(reader != null){
		    StringBuffer sb = new StringBuffer();
		    char[] buf = new char[1024*10];
		    int len;
		    while((len = reader.read(buf)) >= 0){
			sb.append(new String(buf, 0, len));
		    }

		    content = sb.toString();
		    utlf_cache.put(url.toString(), content);
		}
	    }

	}

	if(content != null){
	    return new StringReader(content);
	}
	return new StringReader("");
    }

}
