package jp.ac.ixteria.edb.tuple;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import jp.ac.ixteria.db.logistics.ISSN;
import jp.ac.ixteria.db.logistics.Logistics;
import jp.ac.ixteria.db.logistics.Scopus.ScopusArticleId;
import jp.ac.ixteria.db.utlf.repository.UTLFRepositoryResolver;
import jp.ac.ixteria.edb.EDB;
import jp.ac.ixteria.edb.EdbEID;
import jp.ac.ixteria.edb.extdb.EdbExtDB_Scopus;
import standin.EdbStandIn;
import standin.WebStandIn;

/**
 * The external identifiers of the EDB stand-in's articles and magazines, the Scopus records from
 * the repository on the web stand-in.
 */
class EdbArticleIdsTest {
	@Test
	void identifiersOfTheData() throws Exception {
		EdbStandIn edbServer = new EdbStandIn(new File("stubs/edb/data.tsv"));
		int port;
		try ( ServerSocket s = new ServerSocket(0) ) { port = s.getLocalPort(); }
		edbServer.start(port,null,null);
		System.setProperty(EDB.SERVER_PROPERTY,"localhost:"+port);
		HttpServer web = WebStandIn.start(Paths.get("stubs/web"),0);
		System.setProperty("http.proxyHost","localhost");
		System.setProperty("http.proxyPort",""+web.getAddress().getPort());
		try {
			EDB edb = new EDB();
			assertTrue(edb.connect());
			edb.setUTLFResolver(new UTLFRepositoryResolver(Logistics.createRepositoryClient(true,false),16));
			EdbArticle a1 = edb.getArticle(new EdbEID(500001)), a2 = edb.getArticle(new EdbEID(500002));
			assertEquals("10.1000/ABC",a1.getDOI().getLocalId(0));
			assertEquals(a1.getDOI().standardize(),a2.getDOI().standardize());
			assertEquals("1234-5679",a1.getISSN().getLocalId(0));
			assertNull(a1.getPMID());
			assertEquals("33000001",edb.getArticle(new EdbEID(500004)).getPMID().getLocalId(0));
			assertEquals("1390282680000000001",edb.getArticle(new EdbEID(500008)).getCRID().getLocalId(0));
			List<String> locs = new ArrayList<>();
			for ( Logistics.Id<?> id : edb.getArticle(new EdbEID(500009)).getResearchmapLocations() ) locs.add(id.getLocalId(1));
			assertEquals(List.of("yamada_taro/presentations/2001","yamada_taro/presentations/2002"),locs);
			assertEquals(Set.of(new ISSN("1234-5679"),new ISSN("2345-6787")),edb.getTuple(EdbMagazine.class,new EdbEID(400001)).getISSNSet());

			List<EdbExtDB_Scopus.Article> l = edb.getArticle(new EdbEID(500006)).getScopusArticles();
			assertEquals(1,l.size());
			assertEquals(Set.of(new ScopusArticleId("2-s2.0-85100000001")),l.get(0).getScopusArticleIds());
			assertEquals(20220705,l.get(0).getDate().intValue());   // from the repository
			assertEquals(10446,l.get(0).getKind().get());
		} finally {
			web.stop(0);
			edbServer.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
