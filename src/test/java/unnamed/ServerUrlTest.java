/*
 * Pins how ServerUrl trims the input, splits it after the host part, and joins base and path with
 * exactly one slash. An empty path or a lone "/" takes the default upload path.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ServerUrlTest {
    @Test
    public void parseSplitsAfterSchemeAndJoinsWithOneSlash() {
        ServerUrl url = ServerUrl.parse(" https://host:8443/share/send.fcgi ");
        assertEquals("https://host:8443", url.baseUrl);
        assertEquals("/share/send.fcgi", url.path);
        assertEquals("https://host:8443/share/send.fcgi", url.toUrl());
    }

    @Test
    public void missingPathFallsBackToDefaultUploadPath() {
        assertEquals("http://h/MyVector/mysharesend.fcgi", ServerUrl.parse("http://h").toUrl());
        // Trailing slashes on the base are dropped, so the join doesn't double them.
        assertEquals("http://h/MyVector/mysharesend.fcgi", new ServerUrl("http://h//", 1, "/").toUrl());
        assertEquals("/MyVector/mysharesend.fcgi", ServerUrl.parse("  ").toUrl());
    }

    @Test
    public void normalizedPathGetsLeadingSlash() {
        assertEquals("http://h/up", new ServerUrl("http://h", 1, "up").toUrl());
    }
}
