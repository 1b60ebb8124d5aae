/*
 * Runs EdbAudit as a separate JVM against an EdbStandIn server loaded from stubs/edb/data.tsv,
 * with a WebStandIn server serving stubs/web as its HTTP proxy. It then reads the HTML pages the
 * audit writes into the temporary directory out. The second test stays in this JVM: it sets up the
 * WorksManager and WorksRetriever statics and checks an Article's yearly Scopus supplement.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import jp.ac.ixteria.db.logistics.Scopus;
import jp.ac.ixteria.edb.EdbEIDHolder;
import jp.ac.ixteria.edb.works.WorksManager;
import jp.ac.ixteria.edb.works.WorksRetriever;
import standin.EdbStandIn;
import standin.WebStandIn;

// EdbAudit as its own process (its main ends in System.exit) against the EDB and web stand-ins;
// its finance mode's Scopus supplement sets here.
class EdbAuditTest {
	@TempDir
	Path out;

	/**
	 * Binding port 0 lets the OS pick a free port; the socket closes before the number is
	 * returned.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	// exit status; the process's stderr goes to err.txt in out
	int audit(int edbPort, int webPort, String... args) throws Exception {
		// The child uses this JVM's java binary and class path. edb.server carries the EDB port,
		// and the two http.proxy properties route the child's HTTP to the web server.
		List<String> cmd = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dedb.server=localhost:" + edbPort, "-Dhttp.proxyHost=localhost", "-Dhttp.proxyPort=" + webPort,
				"-cp", System.getProperty("java.class.path"), "EdbAudit"));
		cmd.addAll(Arrays.asList(args));
		// Stdout and stderr both go to err.txt, which each run overwrites, so every check of
		// err.txt reads the latest run.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out.resolve("err.txt").toFile()).start();
		// waitFor returns false on timeout, so the assertion fails before exitValue could be
		// called on a live process.
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		return p.exitValue();
	}

	String page(String name) throws Exception {
		return Files.readString(out.resolve(name));
	}

	String totals(String name) throws Exception {
		String t = page(name);
		// The value 7 is the length of the marker 合計</th>. The slice runs from after the last such
		// marker to the next </tr>; tags then become spaces and whitespace collapses, leaving the
		// cells as space-separated numbers.
		t = t.substring(t.lastIndexOf("合計</th>") + 7, t.indexOf("</tr>", t.lastIndexOf("合計</th>")));
		return t.replaceAll("<[^>]*>", " ").trim().replaceAll("\\s+", " ");
	}

	@Test
	void auditPagesListThePairsAndCounts() throws Exception {
		int edbPort = freePort();
		EdbStandIn edb = new EdbStandIn(new File("stubs/edb/data.tsv"));
		edb.start(edbPort, null, null);
		HttpServer web = WebStandIn.start(Paths.get("stubs/web"), 0);
		try {
			int webPort = web.getAddress().getPort();
			assertEquals(0, audit(edbPort, webPort, "-year-from", "2021", "-year-to", "2023", "-conf",
					"file:examples/audit-config.utlf", out.toString()));
			String index = page("index.html");
			// The top index must link each table's own index page.
			for (String t : new String[] { "article", "patent", "prize" }) assertTrue(index.contains("href=\"" + t + "/index.html\""), t);
			String[][] pairs = {
				{ "article/article-@.doi.html", "500001,500002" }, { "article/article-@.pmid.html", "500003,500004" },
				{ "article/article-@.scopus.html", "500005,500006" }, { "article/article-@.crid.html", "500007,500008" },
				{ "article/article-@.researchmap.html", "500009,500010" },
				{ "article/article-similarity-Mode1.html", "500013,500014" },
				{ "article/article-similarity-Mode2.html", "500015,500016" },
				{ "article/article-similarity-Mode3.html", "500017,500018" },
				{ "patent/patent-similarity-Mode1.html", "700001,700002" },
				{ "prize/prize-similarity-Mode1.html", "800001,800002" } };
			// Each page must list its pair as (EID: first,second ).
			for (String[] pair : pairs) assertTrue(page(pair[0]).contains("(EID: " + pair[1] + " )"), pair[0]);
			// the pair whose note says 別データ有り, and the variant pair before variants are folded
			assertFalse(page("article/article-similarity-Mode1.html").contains("500011,500012"));
			assertFalse(page("article/article-similarity-Mode1.html").contains("500015,500016"));
			// the totals row: the years 2020..2025, then all
			assertEquals("0 5 10 8 0 0 23", totals("article/index.html"));
			assertEquals("0 2 3 1 0 0 6", totals("patent/index.html"));
			assertEquals("0 1 2 2 0 0 5", totals("prize/index.html"));
			// a missing output directory: the usage and 1
			assertEquals(1, audit(edbPort, webPort, out.resolve("missing").toString()));
			assertTrue(page("err.txt").contains("Usage: EdbAudit"));
		} finally {
			web.stop(0);
			edb.stop();
		}
		// With the EDB server stopped, EdbAudit reports it cannot connect and exits with 1.
		assertEquals(1, audit(edbPort, 1, out.toString()));
		assertTrue(page("err.txt").contains("Cannot connect to EDB"));
	}

	// finance mode: a supplement id whose details can't be had is left out of the yearly sets
	@Test
	void supplementIdWithoutDetails() {
		// The manager gets a null argument and never omits a holder. initialize stores it, and its
		// getEDB result, in WorksRetriever's static fields before the Article is created.
		WorksManager m = new WorksManager(null) { public boolean isOmitted(EdbEIDHolder eh) { return false; } };
		m.setTerm(2021, 2023, false);
		WorksRetriever.initialize(m);
		Works.Article a = new Works.Article();
		Scopus.ScopusArticleId id = new Scopus.ScopusArticleId("2-s2.0-85100000009");
		// m_scopusid2article is a static map, so this null entry stays for later tests in the same
		// JVM.
		Works.m_scopusid2article.put(id, null); // its details lookup failed
		a.s_scopus_ids_AUID.add(id);
		a.classifyScopusSupplement();
		// The id with no details does not appear in the 2022 set.
		assertTrue(a.getScopusSupplementallyIds(2022, 10443, null).isEmpty());
	}
}
