package com.ralriren.msm.version;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;

/**
 * VersionChecker asks http://<host>/<file>. The host takes no port, so the JVM's HTTP proxy setting
 * sends the requests for the test host to a server on 127.0.0.1.
 */
public class VersionCheckerTest
{
	/** The build number in the build.txt the game ships (src/main/resources). */
	private static final int BUILD = 1;

	private HttpServer server;
	private String requested;

	@After
	public void stop()
	{
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null)
			server.stop(0);
	}

	private void proxyTo(int port)
	{
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	/** Serves build.number=buildNumber to every request. */
	private void serve(final int buildNumber) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				requested = exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
				byte[] body = ("build.number=" + buildNumber + "\n").getBytes();
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		proxyTo(server.getAddress().getPort());
	}

	private static VersionChecker checker()
	{
		return new VersionChecker("updates.example", "getbuildnr.php", "getchangelog.php");
	}

	@Test
	public void newerBuildOnServerIsFound() throws IOException
	{
		serve(BUILD + 1);
		VersionChecker.BuildNumbers numbers = checker().getNewVersion();
		assertNotNull(numbers);
		assertEquals(BUILD, numbers.getBuildNumber());
		assertEquals(BUILD + 1, numbers.getBuildNumberOnServer());
		assertEquals("updates.example/getbuildnr.php", requested);
	}

	@Test
	public void sameBuildOnServerIsNotNew() throws IOException
	{
		serve(BUILD);
		assertNull(checker().getNewVersion());
		assertNotNull(requested);
	}

	@Test
	public void missingServerGivesNoNewVersion() throws IOException
	{
		// A port that was free a moment ago: nothing listens there
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		proxyTo(port);
		assertNull(checker().getNewVersion());
	}
}
