/*
 * Writes two pages under a temporary top directory with WorksPage, then parses the index as XML to
 * check that it is well formed and holds what was printed. The static setup (initialize, style
 * sheet, script, delayed writing) comes before any page opens. With delayed writing on, the files
 * are only certain to be written after waitWriters, so it runs before anything is read; the
 * setting is static, so it is turned off again. The index links to an anchor in the detail page
 * and combines a header, a table, a button, a hidden definition list and text containing < and &.
 */
package jp.ac.ixteria.edb.works;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import jp.ac.ixteria.edb.EdbDoc;
import jp.ac.ixteria.edb.EdbEIDHolder;
import jp.ac.ixteria.edb.doc.HTML;

class WorksPageTest {
	@Test
	void pageIsWrittenWellFormed(@TempDir Path top) throws Exception {
		// Static state: every page opened afterwards is written under top.
		WorksPage.initialize(top.toString());
		WorksPage.setStyleSheet(new File("css/common.css"));
		WorksPage.makeJavaScript("function blockonoff(b,id,dp){}");
		WorksPage.setDelayWrite(true);
		WorksManager m = new WorksManager(null) { public boolean isOmitted(EdbEIDHolder eh) { return false; } };
		m.setTerm(2019,2020,false);

		// Written first, so the index page has a detail page to link to.
		WorksPage detail = new WorksPage(null,new File("article"),1,"detail");
		assertTrue(detail.open("詳細",WorksPage.F_HTML));
		detail.print(EdbDoc.createHeading(4,"2019",HTML.Attr.v_id("2019.1.0")));
		detail.close();

		WorksPage page = new WorksPage(null,new File("article"),1,"index");
		// The page's own header is left out; the manager's HTML header added to the container
		// gives the div with id header instead.
		page.omitHeader(true);
		assertTrue(page.open("検査",WorksPage.F_HTML));
		EdbDoc.Container c = new EdbDoc.Container(EdbDoc.CT.Division,HTML.Attr.v_id("container"));
		c.add(m.createHTMLHeader(page,"検査"));
		EdbDoc.Container table = EdbDoc.createTable(HTML.Attr.Width_p100,EdbDoc.TextSize.p80);
		EdbDoc.Container row = EdbDoc.createTableRow();
		// createCell takes rows and then columns: (1,2) here gives colspan 2, and (2,1) below
		// gives rowspan 2.
		row.add(EdbDoc.createCell(1,2,m.year_mode_string(),EdbDoc.CellType.Header),m.createYearsHeader());
		table.add(row.enclosedBy(EdbDoc.CT.TableHead));
		table.add(EdbDoc.createTableRow(EdbDoc.TextAlign.Right).add(
			EdbDoc.createCell(2,1,"著作",EdbDoc.CellType.Header),
			EdbDoc.createCell().bgc(WorksPage.LightGRAY).add(new EdbDoc.IntegerText(3).add(EdbDoc.TextWeight.Bold))));
		c.add(table);
		c.add(new HTML.Tag("input",HTML.Attr.v_onclick("blockonoff(this, 'dl1', 'block');"),HTML.Attr.v_type("button"),HTML.Attr.v_value("表示")));
		c.add(EdbDoc.createListing(EdbDoc.ListingType.Definition,HTML.Attr.v_id("dl1"),HTML.Style.Display_none)
			.add(EdbDoc.createDefinitionTerm("a<b & c"),EdbDoc.createDefinitionDescription("説明")));
		c.add(page.createLinkTo(detail,"2019.1.0","_blank","詳細 <1> & 2"));
		page.print(c,m.createHTMLFooter(page));
		page.close();
		// Blocks until the delayed writers finish, so both files exist before they are checked.
		WorksPage.waitWriters();
		WorksPage.setDelayWrite(false);

		assertTrue(new File(top.toFile(),"article/detail.html").isFile());
		assertTrue(new File(top.toFile(),"css/common.css").isFile());
		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(top.toFile(),"article/index.html"));
		XPath x = XPathFactory.newInstance().newXPath();
		// Links are relative to the page's depth, so article/index.html reaches the css and js
		// directories through ../.
		assertEquals("../css/common.css",x.evaluate("//link/@href",d));
		assertEquals("../js/works.js",x.evaluate("//script/@src",d));
		assertEquals("検査",x.evaluate("//div[@id='header']/h1",d));
		assertEquals("100%",x.evaluate("//table/@width",d));
		assertEquals("2",x.evaluate("//thead/tr/th[1]/@colspan",d));
		assertEquals("2020",x.evaluate("//thead/tr/th[3]",d));
		// The union matches the row whether or not the output wraps it in a tbody.
		assertEquals("text-align:right;",x.evaluate("//tbody/tr/@style | //table/tr/@style",d));
		assertEquals("2",x.evaluate("//tr/th[.='著作']/@rowspan",d));
		assertEquals("background-color:#e0e0e0;",x.evaluate("//tr/td/@style",d));
		assertEquals("display:none;",x.evaluate("//dl[@id='dl1']/@style",d));
		// The parsed text reads back as a<b & c only if < and & were escaped when written.
		assertEquals("a<b & c",x.evaluate("//dl/dt",d));
		assertEquals("blockonoff(this, 'dl1', 'block');",x.evaluate("//input[@type='button']/@onclick",d));
		assertEquals("detail.html#2019.1.0",x.evaluate("//a[@target='_blank']/@href",d));
		assertEquals("詳細 <1> & 2",x.evaluate("//a",d));
		// The footer begins with a creation stamp that changes on each run, so only its start is
		// fixed.
		assertTrue(x.evaluate("//div[@id='footer']",d).startsWith("--- Created at "));
	}
}
