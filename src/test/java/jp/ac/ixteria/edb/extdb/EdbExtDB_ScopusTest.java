/*
 * Resolves Scopus details ids through a repository client whose HTTP traffic goes through the
 * proxy properties to a WebStandIn server on stubs/web, then imports an Article from the result.
 * The found case checks its ids, date, kind and retraction; the missing case must resolve to null
 * and write a message to System.err, which is captured. finally restores stderr, stops the server
 * and clears the proxy properties so later tests are unaffected.
 */
package jp.ac.ixteria.edb.extdb;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import jp.ac.ixteria.db.logistics.Logistics;
import jp.ac.ixteria.db.logistics.Scopus.ScopusArticleId;
import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.UTLFResolver;
import jp.ac.ixteria.db.utlf.repository.UTLFRepositoryResolver;
import standin.WebStandIn;

class EdbExtDB_ScopusTest {
	@Test
	void detailsFromTheRepository() throws Exception {
		HttpServer server = WebStandIn.start(Paths.get("stubs/web"), 0);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			UTLFResolver resolver = new UTLFRepositoryResolver(Logistics.createRepositoryClient(true, false), 4);
			// The id is built from the bare number, while the imported article reports its ids in
			// 2-s2.0- form, two of them.
			UTLF u = resolver.resolve(EdbExtDB_Scopus.createId_DetailsEID(new ScopusArticleId("85100000003")));
			EdbExtDB_Scopus.Article a = new EdbExtDB_Scopus(null).importArticleFromDetails(u, null);
			assertEquals(Set.of(new ScopusArticleId("2-s2.0-85100000003"), new ScopusArticleId("2-s2.0-85100000004")), a.getScopusArticleIds());
			assertEquals(20230301, a.getDate().intValue());
			assertEquals(10443, a.getKind().get());
			assertTrue(a.hasBeenRetracted());
			assertEquals(List.of(a), a.getScopusArticles());

			// stderr is redirected only for the missing lookup, so only its message is captured.
			System.setErr(new PrintStream(out, true));
			assertNull(resolver.resolve(EdbExtDB_Scopus.createId_DetailsEID(new ScopusArticleId("2-s2.0-85199999999"))));
		} finally {
			System.setErr(err);
			server.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		// Checked after stderr is restored, with the captured text as the failure message.
		assertTrue(out.toString().contains("scopus-details:2-s2.0-85199999999 is not in the repository"), out.toString());
	}
}
