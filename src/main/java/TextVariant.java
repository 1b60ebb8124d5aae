/*
 * Maps text to a canonical form by replacing each variant code point with its base character, from
 * a variant table loaded once over the network, and by dropping four sound-mark code points.
 * initializeTextVariant must succeed before textToVariant maps anything; if it fails,
 * textToVariant returns an empty string.
 */
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.IntPredicate;
import java.util.function.IntUnaryOperator;
import java.util.stream.IntStream;

import jp.ac.ixteria.db.common.TextUtility;
import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.UTLFException;
import jp.ac.ixteria.db.utlf.content.UDict;
import jp.ac.ixteria.db.utlf.content.UPath;
import jp.ac.ixteria.db.utlf.content.UString;

public class TextVariant {

    private static String  unicodeVariant_URL = "http://cms.example/dist/Unicode/variant.utlf";
    private static Map<Integer,Integer> variantMap = null;
    private static volatile boolean variantInitialized = false;
    private static ReentrantLock variantInitializeLocker = new ReentrantLock();

    /**
     * Parses "U+" hex notation, so "U+FF21" gives 65313; 0 means no code (blank input, missing
     * prefix or bad hex), so a code or variant of U+0000 cannot be used.
     */
    private static int UCodeToInt(String code) {
	if(! TextUtility.textIsValid(code)) return 0;
	if(!code.startsWith("U+")) return 0;
	try {
	    return Integer.parseInt(code.substring(2),16);
	}catch(NumberFormatException ex){ System.err.println(ex); }
	return 0;
    }
    /**
     * Double-checked lock on the volatile flag: the map is filled completely before the flag is
     * set, and a load failure leaves the flag false so the next call retries with a new map.
     */
    public static boolean initializeTextVariant(){
	if(variantInitialized) return true;
	variantInitializeLocker.lock();
	try {
	    if(variantInitialized) return true;
	    variantMap = new HashMap<>();
	    try {
		// single variant mapping table.
		UTLF u = new UTLF(new URL(unicodeVariant_URL));
		for(UDict dict : u.getObjectList(UDict.class)){
		    int code = UCodeToInt(dict.getText("Code",""));
		    if(code == 0) continue;
		    for(UString uov : dict.getNodeObjectList(UString.class,new UPath("Variant"))){
			int variant = UCodeToInt(uov.getText());
			if(variant==0) continue;
			// Keys are variants and values are the base Code, so a variant listed under two codes
			// keeps the later entry.
			variantMap.put(variant,code);
		    }
		}
		variantInitialized = true;
	    }catch(UTLFException | IOException ex){ System.err.println(ex); }
	} finally {
	    variantInitializeLocker.unlock();
	}
	return variantInitialized;
    }
    public static CharSequence textToVariant(CharSequence src) {
	if(! initializeTextVariant()) return "";
	if(! TextUtility.textIsValid(src)) return "";
	IntStream srcCps = src.codePoints();
	// Inputs of 1024 chars or more are processed in parallel; the collect into a StringBuilder
	// still keeps code-point order.
	if(src.length() >= 1024) srcCps = srcCps.parallel();
	return srcCps
	    .map(new IntUnaryOperator() {
		    @Override
		    public int applyAsInt(int code) {
			Integer variant = variantMap.get(code);
			if(variant != null) code = variant;
			return code;
		    }
		})
	    .filter(new IntPredicate() { // 濁点等の合成文字を消す
		    @Override
		    public boolean test(int code) {
			switch(code){
			case 0x3099: case 0x309a:
			case 0xff9e: case 0xff9f:
			    return false;
			}
			return true;
		    }
		})
	    .collect(StringBuilder::new,
		     StringBuilder::appendCodePoint,
		     StringBuilder::append);
    }
}
