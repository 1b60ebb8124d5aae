package jp.ac.ixteria.edb;

public class EdbText {
	// null or empty: false
	public static boolean isValid(String s)
	{
		return s!=null && s.length()>0;
	}

	// The leading integer of s (after spaces, with a sign); 0 when there is none.
	public static int atoi(String s)
	{
		if(!isValid(s)) return 0;
		s=s.trim();
		int i=0;
		if(i<s.length() && (s.charAt(i)=='-' || s.charAt(i)=='+')) i++;
		while(i<s.length() && Character.isDigit(s.charAt(i))) i++;
		try {
			return Integer.parseInt(s.substring(0,i));
		}
		catch(NumberFormatException e){
			return 0;
		}
	}
}
