/*
 * Downloads the update manifest from the configured URL, reads it as UTF-8 and has Gson map the
 * JSON array into a list of path and hash entries, closing the stream when done.
 */
package br.lock.utils.json;

import br.lock.common.Constants;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class JsonParser {

    public static List<FileEntry> fetchAndParse() throws IOException {
        try (Reader reader = new InputStreamReader(new URL(Constants.updatesJsonUrl).openStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<List<FileEntry>>() { }.getType());
        }
    }
}
