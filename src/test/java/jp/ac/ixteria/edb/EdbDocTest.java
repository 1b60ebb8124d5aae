/*
 * Renders one marked-up string through an HTML EdbDoc and through the plain-text conversion, and
 * checks both outputs, so the two renderings of each mark are pinned together.
 */
package jp.ac.ixteria.edb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import jp.ac.ixteria.edb.doc.PLAIN;

class EdbDocTest {
	@Test
	void marksAsHtmlAndAsPlainText() {
		String text = "H\\_{2}O<&\\^{x\\_{i}} \\M{m}\\N{n}\\D{d}\\I{i}\\{\\\\\\}\nL\\Lz}\\^{open";
		EdbDoc doc = EdbDoc.getInstance(new EDB(), "HTML");
		doc.textPuts(text);
		// In HTML, < and & are escaped, a newline and \L both give <br/>, a stray } stays as text,
		// and the unclosed \^{ still gets its closing </sup>.
		assertEquals("H<sub>2</sub>O&lt;&amp;<sup>x<sub>i</sub></sup> <i>m</i><span class=\"term\">n</span>"
			+"<s>d</s><u>i</u>{\\}<br/>L<br/>z}<sup>open</sup>", doc.getString());
		// The plain text drops every mark but keeps what it encloses, and \L becomes a newline.
		assertEquals("H2O<&xi mndi{\\}\nL\nz}open", EdbDoc.textToDMLText(null, PLAIN.class, text).toString());
	}
}
