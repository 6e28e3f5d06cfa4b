package br.lock.utils.url;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class URLEncoder {

    // Percent-encodes what may not stand in a URL (spaces, non-ASCII letters as UTF-8), keeping scheme, host and each '/'
    public static String encodeURL(String url) throws MalformedURLException, URISyntaxException {
        URL parsed = new URL(url);
        return new URI(parsed.getProtocol(), parsed.getAuthority(), parsed.getPath(), parsed.getQuery(), parsed.getRef())
                .toASCIIString();
    }
}
