/*
 * Checks TextVariant.textToVariant with the HTTP proxy pointed first at a closed port, then at a
 * WebStandIn server serving stubs/web. Without a server the result is empty and an exception is
 * printed to stderr. With the server, variant kanji map to common forms and the voiced marks on か
 * and ｶ are dropped.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import standin.WebStandIn;

class TextVariantTest {
	@Test
	void variant() throws Exception {
		// the stand-in down: "" and the reason on stderr
		int port;
		// The socket closes at once, so connections to this port are refused.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + port);
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			assertEquals("", TextVariant.textToVariant("髙橋").toString());
		} finally {
			System.setErr(err);
		}
		assertTrue(out.toString().contains("Exception"), out.toString());

		HttpServer server = WebStandIn.start(Paths.get("stubs/web"), 0);
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		try {
			assertEquals("高橋崎崎徳辺かｶ", TextVariant.textToVariant("髙橋﨑嵜德邊か\u3099ｶﾞ").toString());
		} finally {
			server.stop(0);
			// The proxy properties are global, so they are cleared for the tests that follow.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
