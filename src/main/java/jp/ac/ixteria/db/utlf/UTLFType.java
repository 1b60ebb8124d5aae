/*
 * Loads a type definition from a UTLF document declared with the Type form and exposes its name,
 * description, prefix, postfix, value type, bounds, typical length and choice list. The
 * constructor reads the document's content dict. When that dict holds a Base reference, the base
 * document is fetched by URL and built first, its values are copied, and this dict's own entries
 * then override them one by one. Choices replaces the inherited choices, while Choices+ appends to
 * them. Choice entries form a tree of ChoiceValue nodes, which printSummary walks.
 */
package jp.ac.ixteria.db.utlf;

import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import jp.ac.ixteria.db.utlf.content.UArray;
import jp.ac.ixteria.db.utlf.content.UDict;
import jp.ac.ixteria.db.utlf.content.UObject;
import jp.ac.ixteria.db.utlf.content.UReference;

/**
 * UTLF Type.
 */

public class
UTLFType
{
    /** UTLF Type の FormID.*/
    public static String	FormID = "http://utlf.example/UTLF/form/Type.utlf";
    /** UTLF Type の FormURI.*/
    public static URI	FormURI = URI.create(FormID);
    /** UTLF Type の FormURI を得る.
     * @return FormURI
     */
    public static URI getFormURI(){ return FormURI;}

    public static String
    DefaultType = "http://utlf.example/UTLF/type/String.utlf";


    /** Base Type */
    public static String	TV_Base = "Base";

    /** Name */
    public static String	TV_Name = "Name";

    /** Description */
    public static String	TV_Description = "Description";

    /** Prefix */
    public static String	TV_Prefix = "Prefix";

    /** Postfix */
    public static String	TV_Postfix = "Postfix";

    /** Type */
    public static String	TV_Type = "Type";

    /** Minimum */
    public static String	TV_Minimum = "Minimum";

    /** Maximum */
    public static String	TV_Maximum = "Maximum";

    /** TypicalLength */
    public static String	TV_TypicalLength = "TypicalLength";

    /** Choices */
    public static String	TV_Choices = "Choices";

    /** Choices+ */
    public static String	TV_ChoicesPlus = "Choices+";

    /** ChoicesVocabulary.Category */
    public static String	TVV_Category = "Category";

    /** ChoicesVocabulary.Value */
    public static String	TVV_Value = "Value";

    /** ChoicesVocabulary.Definition */
    public static String	TVV_Definition = "Definition";

    /** ChoicesVocabulary.Synonym */
    public static String	TVV_Synonym = "Synonym";

    /** ChoiceLimited */
    public static String	TV_ChoiceLimited = "ChoiceLimited";


    /**
     * These hold the document given to the constructor and its content dict; the dict is the
     * source of every field value set in the constructor.
     */
    protected UTLF myUTLF;
    protected UDict myDict;
    /**
     * This stays null unless the dict holds a Base entry that is a UReference.
     */
    protected UReference		base = null;

    /**
     * Each node of the choice tree is either a category (category set, children in choiceValues,
     * value null) or a leaf (category null, value set).
     */
    public class
    ChoiceValue
    {
	/**
	 * This is either the owning UTLFType or the enclosing category node; entries copied from a
	 * base type keep the base type instance here.
	 */
	Object	parent = null;

	UDict	myDict;

	/*
	 * ChoiceCategory
	 */
	protected ArrayList<ChoiceValue>	choiceValues;

	String				category;

	/*
	 * ChoiceValue
	 */
	String				value;

	ChoiceValue(Object p, UDict dict)
	throws UTLFException
	{
	    parent = p;
	    myDict = dict;

	    // The Category entry decides the node kind: a dict with both Category and Value is treated
	    // as a category, and its Value is ignored.
	    category = dict.getText(TVV_Category, null);
	    if(category != null){
		UObject obj;
		// Nested choices are read only for categories. A single dict is accepted in place of an
		// array, and non-dict array members are skipped.
		if((obj=myDict.getObject(TV_Choices)) != null){
		    choiceValues = new ArrayList<ChoiceValue>();
		    if(obj instanceof UArray){
			for(UObject o : ((UArray)obj).getObjects()){
			    if(o instanceof UDict){
				choiceValues.add(new ChoiceValue(this, (UDict)o));
			    }
			}
		    }else if(obj instanceof UDict){
			choiceValues.add(new ChoiceValue(this, (UDict)obj));
		    }
		}
	    }else{
		// A leaf without a Value entry gets an empty string, never null.
		value = myDict.getText(TVV_Value, "");
	    }
	}
    }

    /** Name */
    protected String		name = null;

    /** Description */
    protected String		description = "";

    /** Prefix */
    protected String		prefix = "";

    /** Postfix */
    protected String		postfix = "";

    /** Type */
    protected String		type = "string";

    /** Minimum */
    protected String		minimum = null;

    /** Maximum */
    protected String		maximum = null;

    /** TypicalLength */
    protected long		typicalLength = 20;

    /** Choices */
    protected ArrayList<ChoiceValue>	choiceValues;

    /** ChoiceLimited */
    protected boolean			choiceLimited=true;

    UTLFType(UTLF u)
    throws UTLFException
    {
	myUTLF = u;

	// Any document not declared with the Type form is rejected before its content is read.
	if(!u.hasSentence(UTLF.voFormat, FormID)){
	    throw new UTLFException("UTLFType: Format is not matched!");
	}

	myDict = u.getContent().getDict();
	if(myDict == null){
	    throw new UTLFException("UTLFType:  There is no definition!");
	}

	UObject obj;
	// A Base entry of any other kind is ignored, and the type starts from the field defaults.
	if((obj=myDict.getObject(TV_Base)) != null && obj instanceof UReference){
	    base = (UReference) obj;
	    UTLFType b;
	    try{
		// The base is built recursively, so a chain of bases is resolved depth first. A malformed
		// URL is an IOException, so it is wrapped the same way as a fetch failure.
		b = new UTLFType(UTLFFactory.retrieveUTLF(new URL(base.getText())));
	    }catch(IOException ex){
		throw new UTLFException(ex);
	    }

	    name = b.name;
	    description = b.description;
	    prefix = b.prefix;
	    postfix = b.postfix;
	    type = b.type;
	    minimum = b.minimum;
	    maximum = b.maximum;
	    typicalLength = b.typicalLength;
	    // The inherited choices are copied into a new list, so Choices+ entries appended below do
	    // not change the base type's list.
	    if(b.choiceValues != null) choiceValues = new ArrayList<ChoiceValue>(b.choiceValues);
	    choiceLimited = b.choiceLimited;
	}

	// Each getText falls back to the current value, so an absent key keeps the inherited or
	// default value; for example, a base with Minimum 0 and no own Minimum leaves 0.
	name = myDict.getText(TV_Name, name);
	description = myDict.getText(TV_Description, description);
	type = myDict.getText(TV_Type, type);
	prefix = myDict.getText(TV_Prefix, prefix);
	postfix = myDict.getText(TV_Postfix, postfix);
	minimum = myDict.getText(TV_Minimum, minimum);
	maximum = myDict.getText(TV_Maximum, maximum);
	typicalLength = myDict.getInteger(TV_TypicalLength, typicalLength);

	// Choices discards any inherited entries and starts a fresh list.
	if((obj=myDict.getObject(TV_Choices)) != null){
	    choiceValues = new ArrayList<ChoiceValue>();
	    if(obj instanceof UArray){
		for(UObject o : ((UArray)obj).getObjects()){
		    if(o instanceof UDict){
			choiceValues.add(new ChoiceValue(this, (UDict)o));
		    }
		}
	    }else if(obj instanceof UDict){
		choiceValues.add(new ChoiceValue(this, (UDict)obj));
	    }
	}

	// Choices+ appends after whatever Choices left, whether inherited or own.
	if((obj=myDict.getObject(TV_ChoicesPlus)) != null){
	    if(choiceValues == null) choiceValues = new ArrayList<ChoiceValue>();
	    if(obj instanceof UArray){
		for(UObject o : ((UArray)obj).getObjects()){
		    if(o instanceof UDict){
			choiceValues.add(new ChoiceValue(this, (UDict)o));
		    }
		}
	    }else if(obj instanceof UDict){
		choiceValues.add(new ChoiceValue(this, (UDict)obj));
	    }
	}

	// Without an explicit ChoiceLimited, the type is limited only when the inherited or default
	// flag is true and at least one choice exists. For example, no choices anywhere gives false,
	// while three own choices and no base gives true.
	choiceLimited = myDict.getBoolean(TV_ChoiceLimited,
					  ((choiceLimited && choiceValues != null) && choiceValues.size() > 0));
    }

    /** UTLF から UTLF Type を作成する.
     * @param u UTLF
     * @return UTLF Type
     */
    public static UTLFType
    create(UTLF u)
    {
	// The failure is reported on standard error and null is returned instead of throwing, so
	// callers must check for null.
	try{
	    return new UTLFType(u);
	}catch(UTLFException ex){
	    System.err.println(ex);
	}
	return null;
    }

    /** UTLF データの URL を指定して UTLF Type を作成する.
     * @param url UTLF データの URL
     * @return UTLF Type
     */
    public static UTLFType
    create(URL url)
    {
	// Fetch errors and definition errors are both reported on standard error and turned into null.
	try{
	    return new UTLFType(UTLFFactory.retrieveUTLF(url));
	}catch(IOException ex){
	    System.err.println(ex);
	}catch(UTLFException ex){
	    System.err.println(ex);
	}
	return null;
    }

    /** このUTLFタイプの名前を得る.
     * @return UTLF タイプの名前
     */
    public
    String getName(){ return name;}

    /** このUTLFタイプの説明を得る.
     * @return UTLF タイプの説明
     */
    public
    String getDescription(){ return description;}

    /** このUTLFタイプの接頭辞を得る.
     * @return UTLF タイプの接頭辞
     */
    public
    String getPrefix(){ return prefix;}

    /** このUTLFタイプの後置辞を得る.
     * @return UTLF タイプの後置辞
     */
    public
    String getPostfix(){ return postfix;}

    /** このUTLFタイプの型を得る.
     * @return UTLF タイプの型
     */
    public
    String getType(){ return type;}

    /** このUTLFタイプの最小値を得る.
     * @return UTLF タイプの最小値
     */
    public
    String getMinimum(){ return minimum;}

    /** このUTLFタイプの最大値を得る.
     * @return UTLF タイプの最大値
     */
    public
    String getMaximum(){ return maximum;}

    /** このUTLFタイプの典型的な長さを得る.
     * @return UTLF タイプの典型的な長さ
     */
    public
    long getTypicalLength(){ return typicalLength;}

    /** このUTLFタイプの選択肢を得る.
     * @return UTLF タイプの選択肢
     */
    public ArrayList<ChoiceValue>
    getChoices(){ return choiceValues;}

    /** このUTLFタイプが選択肢限定タイプならtrue.
     * @return 選択肢限定のときtrue
     */
    public boolean
    isChoiceLimited()
    {
	return choiceLimited;
    }


    /**
     * Prints one choice node indented by one tab per layer and recurses into a category's children
     * at layer+1. For example, a category A holding value x at layer 0 prints "Category: A", then
     * a tab and "Value: x".
     */
    protected void
    printChoices(ChoiceValue cv, PrintStream ps, int layer)
    {
	if(cv.category != null){
	    for(int i=0;i<layer;i++){ ps.print("\t");};
	    ps.println("Category: "+cv.category);
	    if(cv.choiceValues != null){
		for(ChoiceValue ccv : cv.choiceValues){
		    printChoices(ccv, ps, layer+1);
		}
	    }
	}else{
	    for(int i=0;i<layer;i++){ ps.print("\t");};
	    ps.println("Value: "+cv.value);
	}
    }

    public void
    printSummary(PrintStream ps)
    {
	ps.println("Name: "+getName());
	ps.println("Desc: "+getDescription());
	ps.println("Type: "+getType());
	ps.println("Minimum: "+getMinimum());
	ps.println("Maximum: "+getMaximum());
	ps.println("TypicalLength: "+getTypicalLength());
	ps.println("ChoiceLimited: "+isChoiceLimited());

	// Top-level choices start at layer 0; nothing is printed for them when the type has no choice
	// list.
	if(choiceValues != null){
	    for(ChoiceValue cv : choiceValues){
		printChoices(cv, ps, 0);
	    }
	}
    }
}
