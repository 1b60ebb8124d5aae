/*
 * Guesses the character encoding of a file sample or a byte array and keeps the decoded text. For
 * a File, getByte reads at most 8192 bytes and cuts them back to whole lines. getEncoding then
 * tests for plain ASCII and tries a fixed list of charsets in order, storing the first match's
 * name in enc and its text in decbody. getEncoding() and getString() only return those fields. A
 * failed read leaves enc as Java null, while no match gives the string "null".
 */
package jp.ac.ixteria.edb;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class EdbCKEncoding
{
    String enc = "";
    String decbody = "";

    /**
     * Order decides the result: the first candidate whose round trip matches wins, and a match on
     * the last entry is reported as "null".
     */
    String charset[] = { "ISO2022JP", "EUC-JP", "SJIS", "MS932", "UTF-8","UTF-16","UTF-16LE","UTF-16BE", "JIS0201"};

    static final int UCS4_TAB  = '\t';
    static final int UCS4_NL   = 0x0A;
    static final int UCS4_CR   = 0x0D;
    static final int UCS4_SPACE= 0x20;
    static final int UCS4_ASCII_upperbound
        = 0x80 - 1;

    public EdbCKEncoding(File file)
    {
        byte body[] = getByte(file);

        if(body == null)
            enc = null;
        else
            enc = getEncoding(body);
    }

    public EdbCKEncoding(byte[] body)
    {
        enc = getEncoding(body);
    }

    public String getEncoding()
    {
        return enc;
    }

    public String getString()
    {
        return decbody;
    }

    /**
     * Only one read call is made, so the sample is whatever the stream returns first, up to 8192
     * bytes; an empty file returns null.
     */
    byte [] getByte(File file)
    {
        byte fbody[]=null;
        try (FileInputStream fin= new FileInputStream(file.getPath())) {

            byte[] buffer = new byte[8192];
            int rsize;

            if((rsize = fin.read(buffer)) < 0)
                return fbody;

            // For the bytes a,b\r\nc the scan finds the CR, and the trim below drops c, leaving 5
            // bytes; a sample with no line break is kept whole.
            boolean hasline = false;
            for(int i = 0; i < rsize; i++)
                if(buffer[i] == UCS4_CR || buffer[i] == UCS4_NL)
                {
                    hasline = true;
                    break;
                }

            /* keep only complete lines from the sample */
            if(hasline)
                while(rsize > 0 && buffer[rsize-1] != UCS4_CR && buffer[rsize-1] != UCS4_NL)
                    rsize--;

            fbody=new byte[rsize];

            for(int i = 0; i < rsize; i++)
                fbody[i] = buffer[i];
        }
        catch(java.io.FileNotFoundException ex)
        {
            // A missing or unreadable file is reported to the user in a modal dialog before null
            // is returned.
            javax.swing.JOptionPane.showMessageDialog(null,
                    file.getPath() +": ファイルが見つからないか使用中です。");
            return null;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }

        return fbody;
    }

    /**
     * True when the arrays agree over the shorter length, so a shorter array that matches the
     * start of the other counts as equal, and an empty array matches anything.
     */
    boolean compare_array(byte diff1[], byte diff2[])
    {
        int len=(diff1.length>diff2.length)? diff2.length:diff1.length;

        int i;
        for(i=0; i<len && (diff1[i]==diff2[i]); i++)
            ;

        return i==len;
    }

    /**
     * Takes a code point; the ASCII range accepted is 0x20 to 0x7E, because the upper bound is
     * exclusive.
     */
    public static boolean isEnglish(int c)
    {
        if (UCS4_SPACE <= c && c < UCS4_ASCII_upperbound)
            return true;

        /* Latin-1 supplements */
        else if (0xA1 <= c && c <= 0x233)
        {
            if (c == 0xAD || c == 0x221)
                return false;

            return true;
        }

        /* Greek letters */
        else if (0x391 <= c && c <= 0x3F6) {
            if (c == 0x3A2 || c == 0x3CF)
                return false;

            return true;
        }
        /* Letterlike symbols */
        else if (0x2100 <= c && c <= 0x214B) {
            if (c == 0x213B || c == 0x213C)
                return false;

            return true;
        }

        /* Arrows */
        else if ((0x2190 <= c && c <= 0x2193)
                || (c == 0x21D2)
                || (c == 0x21D4))
            return true;

        /* Mathematical operators */
        else if (0x2200 <= c && c <= 0x22FF)
            return true;

        else return false;
    }

    boolean isAscii(byte [] body)
    {
        for(int i=0; i<body.length; i++)
        {
            // Each byte is sign-extended to int, so bytes 0x80 to 0xFF arrive negative and fail
            // isEnglish; the body counts as ASCII only if every byte is printable ASCII, tab, LF
            // or CR.
            if(!isEnglish(body[i]))
                if(body[i]!=UCS4_NL && body[i]!=UCS4_CR && body[i]!=UCS4_TAB)
                    return false;
	}

	return true;
    }

    String getEncoding(byte []body)
    {
        String str;
        byte body2[];

        if(body == null)
            return "null";

        if(isAscii(body))
        {
            // Decoded with the platform default charset.
            decbody=new String(body);
            return "ASCII";
        }

        // First pass: decode with the platform default charset, re-encode with each candidate, and
        // accept the candidate when the result reproduces the sample's prefix.
        for(int i=0; i<charset.length; i++)
        {
            try {
                str=new String(body);
                body2=str.getBytes(charset[i]);

                if(compare_array(body, body2))
                {
                    ByteBuffer bb = ByteBuffer.wrap(body2);
                    // decbody is built from the re-encoded bytes, which may be shorter than the
                    // sample.
                    decbody=Charset.forName(charset[i]).decode(bb).toString();
                    if(charset[i].equals("JIS0201"))
                        return "null";
                    else
                        return charset[i];
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        // Second pass: a true round trip that decodes and re-encodes with the same candidate; an
        // unsupported name throws, is printed, and the loop moves on.
        for(int i=0; i<charset.length; i++)
        {
            try {
                str=new String(body, charset[i]);
                body2=str.getBytes(charset[i]);

                if(compare_array(body, body2))
                {
                    ByteBuffer bb = ByteBuffer.wrap(body2);
                    decbody=Charset.forName(charset[i]).decode(bb).toString();
                    if(charset[i].equals("JIS0201"))
                        return "null";
                    else
                        return charset[i];
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        // Reached when neither pass matches; decbody keeps its earlier value.
        return "null";
    }

}
