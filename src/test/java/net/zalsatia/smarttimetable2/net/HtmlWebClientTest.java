/*
 * Tests Content-Type header parsing, and HtmlWebClientFactory fetching pages from the local server
 * started by the class rule.
 */
package net.zalsatia.smarttimetable2.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import net.zalsatia.imbus.application.testing.StandInServer;
import net.zalsatia.smarttimetable2.net.http.HttpHeaderContentType;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public class HtmlWebClientTest {

    @ClassRule
    public static final TestRule SERVER = StandInServer.rule();

    @Test
    public void contentTypeParametersAreTokensOrQuotedStrings() throws Exception {
        // The header has spaces around ';', a tab and a quoted value with escaped quotes and a
        // ';'. The quoted value is unescaped, and the ';' inside the quotes does not split it.
        Map<String, String> parameters = HttpHeaderContentType
                .parseHeaderValue("text/html ; charset=ISO-8859-2;\tname=\"a \\\"b\\\"; c\"").getParameters();
        assertEquals("ISO-8859-2", parameters.get("charset"));
        assertEquals("a \"b\"; c", parameters.get("name"));
        // A bare media type with no parameters still parses.
        assertEquals("text/html", HttpHeaderContentType.parseHeaderValue("text/html").getMediaType());
    }

    @Test
    public void readsThePageAndFailsOnAnErrorStatus() throws Exception {
        HtmlWebClientFactory factory = new HtmlWebClientFactory(5000, 5000);
        // Both timeouts are 5000. A request with nodeId and route returns the server's
        // no-departures page for route 12.
        String page = factory.create(new URL("http://localhost:8090/sip?nodeId=1061&route=12")).getStringResponse();
        assertTrue(page, page.contains("Brak odjazdów linii 12"));

        try {
            // Without nodeId the server answers 400. getStringResponse must throw an IOException
            // whose message contains the status rather than return the body.
            factory.create(new URL("http://localhost:8090/sip?route=12")).getStringResponse();
            fail("a 400 reply is not a page");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("400"));
        }
    }
}
