/*
 * Reads typed tuples and persons through one EDB shared by both tests, connected once to an
 * EdbStandIn server on stubs/edb/data.tsv. The tests cover lookup filtered by tuple class, unset
 * dates, and how a person's title depends on the date asked.
 */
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
		// Binding port 0 gives an unused port number, which is released for the server to bind.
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
	void tuplesByClassAndUnsetDates() {
		// a tuple of another class is none; an unset date is an unusable one, never null
		assertNull(edb.getTuple(EdbPatent.class,new EdbEID(500022)));
		assertFalse(edb.getTuple(EdbPatent.class,new EdbEID(700002)).getDisclosureDate().isUsable());
	}

	@Test
	void titlesOverTime() {
		EdbPerson yamada = edb.getPerson(new EdbEID(300001));
		// 2022-03-31 gives 200002 and 2022-04-01 gives 200001, so the title changes between them;
		// a null date gives the later title, and a 2014 date with unknown month and day gives an
		// invalid EID rather than null.
		assertEquals(new EdbEID(200002),yamada.getTitle(new EdbDate(2022,3,31)));
		assertEquals(new EdbEID(200001),yamada.getTitle(new EdbDate(2022,4,1)));
		assertEquals(new EdbEID(200001),yamada.getTitle(null));
		assertFalse(yamada.getTitle(new EdbDate(2014,0,0)).isValid());
		// titleIsTeacher takes the title EID that getTitle returns.
		assertTrue(edb.titleIsTeacher(yamada.getTitle(new EdbDate(2021,1,1))));
		assertFalse(edb.titleIsTeacher(edb.getPerson(new EdbEID(300003)).getTitle(new EdbDate(2023,5,1))));
	}
}
