/*
 * Checks that an uncaught exception asks the user, exits, and when the user agrees posts a report
 * to the game's website. A local HttpServer on a free loopback port records each request's method
 * and URL-decoded body. The handler subclass answers yes in askToSendReport and only records the
 * call in exit, so the test keeps running. Settings go to a throwaway preferences node deleted
 * after each test.
 */
package com.ralriren.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralriren.preferences.PreferencesGameSettingsWithDefaults;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;

public class ExceptionHandlerTest
{
	/**
	 * removeNode deletes this node after each test, so no values carry over between runs.
	 */
	private final Preferences node = Preferences.userRoot().node("shell-report-test");
	
	@After
	public void removeNode() throws Exception
	{
		node.removeNode();
	}
	
	@Test
	public void postsTheErrorWhenTheUserSendsTheReport() throws Exception
	{
		final List<String> reports = new ArrayList<String>();
		// Port 0 lets the system pick a free port, read back through getAddress to build the
		// website string.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/errors/report.php", (HttpExchange exchange) -> {
			reports.add(exchange.getRequestMethod() + " " + URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8"));
			// A length of -1 sends the response with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try
		{
			PreferencesGameSettingsWithDefaults settings = new PreferencesGameSettingsWithDefaults(node, "settings", "default.txt", "override.txt");
			settings.set("version", "Demo");
			String website = "127.0.0.1:" + server.getAddress().getPort();
			TurboJMEGame game = new TurboJMEGame("Test game", TurboJMEGame.GameType.GRAPHICAL, settings, null, null, website, "errors/report.php");
			final List<String> asked = new ArrayList<String>();
			ExceptionHandler handler = new ExceptionHandler(game, game.getGameName(), website, "errors/report.php", settings)
			{
				// Answering true makes the report go out, and the message is kept so the
				// assertions can check that it names the exception.
				boolean askToSendReport(String message)
				{
					asked.add(message);
					return true;
				}
				
				// Records the call instead of ending the JVM, and the assertions expect it right
				// after the question.
				void exit()
				{
					asked.add("exit");
				}
			};
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("wheel fell off"));
			assertEquals(2, asked.size());
			assertTrue(asked.get(0), asked.get(0).contains("wheel fell off"));
			assertEquals("exit", asked.get(1));
			assertEquals(1, reports.size());
			// The body is form-encoded with the game name first and then the version from
			// settings. Decoding is what lets "Test game" keep its space here.
			assertTrue(reports.get(0), reports.get(0).startsWith("POST game=Test game&version=Demo&"));
			assertTrue(reports.get(0), reports.get(0).contains("java.lang.IllegalStateException: wheel fell off\n\tat com.ralriren.game.ExceptionHandlerTest"));
		}
		finally
		{
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
