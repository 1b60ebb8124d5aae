/*
 * Checks EDB lookups against an EdbStandIn server that serves stubs/edb/data.tsv on a free port.
 * start() sets EDB.SERVER_PROPERTY before the shared EDB is constructed and connected, so the
 * order matters. serverDown() points the property at an unused port and restores it in finally, so
 * later tests still reach the server.
 */
package jp.ac.ixteria.edb;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.EdbStandIn;

// EDB against the server stand-in on its data (stubs/edb/data.tsv).
class EDBTest {
	static EdbStandIn server;
	static EDB edb;

	/**
	 * Binding port 0 makes the system pick an unused port; the socket is closed so the number is
	 * free for the server, or for a client that should find nothing there.
	 */
	static int freePort() throws Exception
	{
		try(ServerSocket s = new ServerSocket(0)){ return s.getLocalPort(); }
	}

	@BeforeAll
	static void start() throws Exception
	{
		int port = freePort();
		server = new EdbStandIn(new File("stubs/edb/data.tsv"));
		server.start(port,null,null);
		System.setProperty(EDB.SERVER_PROPERTY,"localhost:" + port);
		edb = new EDB();
		assertTrue(edb.connect());
	}

	@AfterAll
	static void stop() throws Exception
	{
		server.stop();
	}

	@Test
	void tupleByEID()
	{
		EdbTuple t = edb.getTuple(new EdbEID(500001));
		assertTrue(t.isArticle());
		EdbDatum title = t.iterable("@.title").iterator().next();
		assertEquals("深層学習による画像認識の高速化",title.getUsableJapanese());
		assertEquals("Acceleration of Image Recognition by Deep Learning",title.getUsableEnglish());
		assertEquals(new EdbDate(2021,6,10),t.iterable("@.date").iterator().next().getDate());
		assertEquals(new EdbEID(300001),EdbTC.getFirstValidEID(t.seek("@.author")));
		// a reference without text reads as the name of what it refers to
		EdbDatum parent = edb.getTuple(new EdbEID(100002)).iterable("@.parent").iterator().next();
		assertEquals("Sample University",parent.getUsableEnglish());
		// An unknown EID and EdbEID.NULL both give null rather than a tuple.
		assertNull(edb.getTuple(new EdbEID(999999)));
		assertNull(edb.getTuple(EdbEID.NULL));
	}

	@Test
	void serverDown() throws Exception
	{
		String addr = System.getProperty(EDB.SERVER_PROPERTY);
		// A port just freed has no listener, so connect returns false instead of throwing.
		System.setProperty(EDB.SERVER_PROPERTY,"localhost:" + freePort());
		try {
			assertFalse(new EDB().connect());
		}
		finally {
			System.setProperty(EDB.SERVER_PROPERTY,addr);
		}
	}
}
