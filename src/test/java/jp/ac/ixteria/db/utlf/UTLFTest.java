/*
 * Exercises UTLF documents end to end. It builds a document in memory, writes it as RDF/XML, and
 * reads it back from the file and over HTTP. It also reads forms and types from stubs/web, handles
 * content that is empty or cannot be converted, and converts dates. serve starts a WebStandIn
 * server and makes it this JVM's HTTP proxy, so the example URLs are answered from a local folder.
 * noProxy clears the proxy after every test, and each test stops its own server in finally.
 */
package jp.ac.ixteria.db.utlf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import jp.ac.ixteria.db.utlf.content.*;
import jp.ac.ixteria.edb.EdbFile;

import org.jrdf.graph.Triple;
import org.eclipse.rdf4j.rio.RDFFormat;
import org.eclipse.rdf4j.rio.Rio;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.WebStandIn;

class UTLFTest {
	static final String T = "http://utlf.example/UTLF/type/";
	static final String MEMBERS = "http://schema.example/UTLF/form/Members.utlf";

	// the web stand-in on a free port, as this JVM's proxy
	static HttpServer serve(Path folder) throws Exception {
		HttpServer server = WebStandIn.start(folder, 0);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		return server;
	}

	@AfterEach
	void noProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static List<String> sentences(UTLF u) {
		List<String> l = new ArrayList<String>();
		// Each triple becomes subject, predicate and object text in find order, so comparing two
		// lists also compares that order.
		for (Triple t : u.getGraph().find(null, null, null)) l.add(t.getSubject() + " " + t.getPredicate() + " " + t.getObject());
		return l;
	}

	/**
	 * Confirms the content built in roundTrip survived: the name with &, < and quotes, both Role
	 * values in order, the nested Department reached through a UPath, the date normalized to
	 * 2020-01-02, and Year as an integer.
	 */
	static void assertContent(UTLF u) throws Exception {
		UDict d = u.getContentDict();
		assertEquals("高橋 & <髙> \"q\"", d.getText("Name", null));
		assertEquals("[UString(\"a\"), UString(\"b\")]", d.getObjectList("Role").toString());
		assertEquals("物理", u.getObjectList(UString.class, new UPath("Affiliation", "Department")).get(0).getText());
		assertTrue(d.getObject("Joined").isDate());
		assertEquals("2020-01-02", d.getText("Joined", null));
		assertEquals(2020, d.getInteger(new UPath("Year"), 0));
	}

	@Test
	void roundTrip(@TempDir Path dir) throws Exception {
		String url = "http://schema.example/test/member.utlf";
		UTLF u = new UTLF();
		u.add(u.getElementFactory().createResource(new URI(url)), UTLF.voModified, "");
		u.setFormat(new URI(MEMBERS));
		u.setDateNow();
		UDict d = new UDict(), aff = new UDict();
		d.putObject("Name", new UString("高橋 & <髙> \"q\""));
		d.addObject("Role", new UString("a"));
		d.addObject("Role", new UString("b"));
		aff.putObject("Department", new UString("物理"));
		d.putObject("Affiliation", aff);
		UDate date = new UDate();
		date.setDateYMD("2020-1-2");
		d.putObject("Joined", date);
		d.putObject("Year", new UInteger(2020));
		u.setContent(new UTLFContent(d));
		// The file sits under dir/host/path so that serve(dir) can later answer url with it.
		File file = dir.resolve("schema.example/test/member.utlf").toFile();
		file.getParentFile().mkdirs();
		u.write(EdbFile.openForPrint(file));

		try (FileReader r = new FileReader(file, StandardCharsets.UTF_8)) {
			// RDF4J Rio, a separate parser, must read the same file as plain RDF/XML with 3
			// statements.
			assertEquals(3, Rio.parse(r, "", RDFFormat.RDFXML).size());
		}
		UTLF back;
		try (FileReader r = new FileReader(file, StandardCharsets.UTF_8)) {
			back = new UTLF(r);
		}
		// Reading the file back must reproduce every sentence of the original in the same order.
		assertEquals(sentences(u), sentences(back));
		assertTrue(back.hasSentence(UTLF.voFormat, MEMBERS));
		assertContent(back);

		HttpServer server = serve(dir);
		try {
			UTLF web = new UTLF(new URL(url));
			assertEquals(sentences(u), sentences(web));
			assertContent(web);
		} finally {
			server.stop(0);
		}
	}

	@Test
	void contentThatIsNoneOrUnreadable() throws Exception {
		// no objects: an empty utlf:content document; text that is no content converts to none
		for (UTLFContent c : List.of(new UTLFContent(), new UTLFContent("<utlf:dict>"))) {
			assertNull(c.getDict());
			assertEquals("utlf:content", c.getDocument().getDocumentElement().getTagName());
			assertTrue(c.toString().contains("<utlf:content"), c.toString());
		}
		// a document whose content can't be converted is not read as empty
		String bad = Files.readString(Paths.get("examples/members.utlf")).replace("string>幹事</utlf:string", "bogus>幹事</utlf:bogus");
		assertThrows(UTLFException.class, () -> new UTLF(new StringReader(bad)));
		UInteger i = new UInteger();
		// Integer text with a fraction is rejected when read as an integer.
		i.setText("1.5");
		assertThrows(UTLFException.class, i::getInteger);
	}

	@Test
	void form() throws Exception {
		HttpServer server = serve(Paths.get("stubs/web"));
		try {
			UTLF u = new UTLF();
			u.setFormat(new URI(MEMBERS));
			UTLFForm f = u.getForm();
			assertEquals("Members", f.getName());
			assertEquals(MEMBERS, f.getFormID().toString());
			List<UTLFForm.Column> cs = f.getColumns();
			// The Members form has four columns, in the order Name, Affiliation, Year, Role.
			assertEquals(4, cs.size());
			UTLFForm.Column name = cs.get(0), aff = cs.get(1), year = cs.get(2), role = cs.get(3);
			assertEquals("[Name]", names(f.getCaptionColumns()));
			assertTrue(name.isCaption() && !aff.isCaption());
			assertEquals(1, name.getMinCount());
			assertTrue(aff.hasSubColumn() && !year.hasSubColumn());
			assertEquals("[Organization, Department]", names(aff.getSubColumns()));
			// Year and Organization take Prefix/Postfix and Choices from their Base types
			assertEquals("Year 西暦 年 integer 1900", year.getName() + " " + year.getPrefix() + " " + year.getPostfix() + " " + year.getType() + " " + year.getMinimum());
			assertEquals(2, aff.getSubColumns().get(0).getChoices().size());
			// Role has no upper bound, so it is not a single column.
			assertEquals(Integer.MAX_VALUE, role.getMaxCount());
			assertFalse(role.isSingleColumn());
		} finally {
			server.stop(0);
		}
	}

	static String names(List<UTLFForm.Column> cs) {
		List<String> l = new ArrayList<String>();
		for (UTLFForm.Column c : cs) l.add(c.getName());
		return l.toString();
	}

	@Test
	void type() throws Exception {
		HttpServer server = serve(Paths.get("stubs/web"));
		try {
			UTLFType t = UTLFType.create(new URL(T + "Organization.utlf"));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			t.printSummary(new PrintStream(out, true, "UTF-8"));
			// Category values are tab-indented under their category; the final Value, outside any
			// category, is not.
			assertTrue(out.toString("UTF-8").endsWith("ChoiceLimited: true\nCategory: 学部\n\tValue: 理学部\n\tValue: 工学部\n\tValue: 文学部\nValue: 事務局\n"), out.toString("UTF-8"));
			assertEquals("Organization", t.getName());
			// create returns null both for a document the server lacks and, for UTLFForm, for a
			// type document.
			assertNull(UTLFType.create(new URL(T + "None.utlf")));
			assertNull(UTLFForm.create(new URL("http://schema.example/UTLF/form/None.utlf")));
			// a type document is no form
			assertNull(UTLFForm.create(new URL(T + "Year.utlf")));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void dates() throws Exception {
		UDate d = new UDate();
		d.setDateYMD("2020-1-2");
		assertEquals("2020-01-02", d.getText());
		// Heisei year 1 is 1989, so year 2 gives 1990.
		d.setDateYMD("平成2年3月4日");
		assertEquals("1990-03-04", d.getText());
		// Month 13 is rejected with an exception.
		assertThrows(UTLFException.class, () -> d.setDateYMD("2020年13"));
		TimeZone zone = TimeZone.getDefault();
		// Fixing the default zone at UTC+9 makes the local-time conversion below predictable;
		// finally restores the previous zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			Calendar c = UTLFFactory.ISO8601toCalendar("2020-01-02T03:04:05,678Z");
			// 2020-01-01T00:00Z is 1577836800000 ms; one day plus 3:04:05.678 adds 97445678 ms. A
			// comma separates the fraction.
			assertEquals(1577934245678L, c.getTimeInMillis());
			assertEquals("2020-01-02T03:04:05,678Z", UTLFFactory.calendarToISO8601(c));
			Calendar local = Calendar.getInstance();
			local.set(2021, Calendar.JUNE, 30, 23, 59, 59);
			local.set(Calendar.MILLISECOND, 0);
			// 23:59:59 at UTC+9 is 14:59:59 UTC, and output is always in UTC with Z.
			assertEquals("2021-06-30T14:59:59,000Z", UTLFFactory.calendarToISO8601(local));
			// a missing month or day is the first
			assertEquals("2020-03-01T00:00:00,000Z", UTLFFactory.calendarToISO8601(UTLFFactory.ISO8601toCalendar("2020-03T")));
			assertEquals("2020-01-01T00:00:00,000Z", UTLFFactory.calendarToISO8601(UTLFFactory.ISO8601toCalendar("2020T")));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
