package jp.ac.ixteria.edb.tuple;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.ac.ixteria.edb.EDB;
import jp.ac.ixteria.edb.EdbDate;
import jp.ac.ixteria.edb.EdbEID;
import standin.EdbStandIn;

/**
 * The tuple classes as EDB reads them from the server stand-in.
 */
class EdbTupleClassesTest {
	static EdbStandIn server;
	static EDB edb;

	@BeforeAll
	static void start() throws Exception {
		int port;
		try ( ServerSocket s = new ServerSocket(0) ) { port = s.getLocalPort(); }
		server = new EdbStandIn(new File("stubs/edb/data.tsv"));
		server.start(port,null,null);
		System.setProperty(EDB.SERVER_PROPERTY,"localhost:" + port);
		edb = new EDB();
		assertTrue(edb.connect());
	}

	@AfterAll
	static void stop() throws Exception { server.stop(); }

	@Test
	void articlePatentPrize() {
		EdbArticle a = edb.getArticle(new EdbEID(500022));
		assertEquals(new EdbEID(10444),a.getKind());
		assertEquals(new EdbDate(2022,3,15),a.getDate());
		assertEquals(2022,a.getCivilYear());
		assertEquals(new EdbEID(300002),a.authors().iterator().next().eid());
		assertNull(edb.getTuple(EdbPatent.class,new EdbEID(500022)));
		EdbPatent p = edb.getTuple(EdbPatent.class,new EdbEID(700002));
		assertEquals(new EdbEID(600001),p.getKind2());
		assertEquals(new EdbDate(2021,7,10),p.getApplyDate());
		assertFalse(p.getDisclosureDate().isUsable());
		assertEquals(new EdbDate(2022,5,21),edb.getTuple(EdbPrize.class,new EdbEID(800002)).getDate());
	}

	@Test
	void titlesOverTime() {
		EdbPerson yamada = edb.getPerson(new EdbEID(300001));
		assertEquals(new EdbEID(200002),yamada.getTitle(new EdbDate(2022,3,31)));
		assertEquals(new EdbEID(200001),yamada.getTitle(new EdbDate(2022,4,1)));
		assertEquals(new EdbEID(200001),yamada.getTitle(null));
		assertFalse(yamada.getTitle(new EdbDate(2014,0,0)).isValid());
		assertTrue(edb.titleIsTeacher(yamada.getTitle(new EdbDate(2021,1,1))));
		assertFalse(edb.titleIsTeacher(edb.getPerson(new EdbEID(300003)).getTitle(new EdbDate(2023,5,1))));
	}
}
