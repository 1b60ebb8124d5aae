package jp.ac.ixteria.db.utlf;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Vocabulary 基本クラス.
 */

public class
UTLFVocabulary {

    private String base_uri;
    private String localname;
    private boolean multiple;
    private URI uri;

    public String
    getBaseURI(){ return base_uri;}

    public String
    getLocalname(){ return localname;}

    public boolean
    isMultiple(){ return multiple;}

    public URI
    getURI(){ return uri;}

    public String
    toString(){ return uri.toString();}

    /** 複数値判定と共にUTLFVocabularyを作成する.
     * URI は Base URI とローカル名を連結したものになる.
     * @param base 語彙の Base URI
     * @param ln 語彙のローカル名
     * @param multi 複数値判定
     */
    public
    UTLFVocabulary(String base, String ln, boolean multi)
    throws URISyntaxException
    {
	base_uri = base;
	localname = ln;
	multiple = multi;
	uri = new URI(base+ln);
    }

    /** 基本語彙を作成する.
     * @param base 語彙のBase URI
     * @param ln 語彙のローカル名
     * @return 作成した語彙
     */
    public
    static UTLFVocabulary createVocabulary(String base, String ln)
    {
	UTLFVocabulary vocab = null;
	try{
	    vocab = new UTLFVocabulary(base, ln, false);
	}catch(URISyntaxException use){
	    throw new ExceptionInInitializerError("Failed to create required Vocabulary : "+base+":"+ln);
	}
	return vocab;
    }

    /** 複数値判定と共に基本語彙を作成する.
     * @param base 語彙のBase URI
     * @param ln 語彙のローカル名
     * @param multi 複数値判定
     * @return 作成した語彙
     */
    public
    static UTLFVocabulary createVocabulary(String base, String ln, boolean multi)
    {
	UTLFVocabulary vocab = null;
	try{
	    vocab = new UTLFVocabulary(base, ln, multi);
	}catch(URISyntaxException use){
	    throw new ExceptionInInitializerError("Failed to create required Vocabulary : "+base+":"+ln);
	}
	return vocab;
    }

}
