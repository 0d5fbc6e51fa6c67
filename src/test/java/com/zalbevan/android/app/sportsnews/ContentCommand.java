/*
 * Reads command lines from a file, splits each into a verb and its --options, and sends it through
 * the application's ContentResolver. run echoes each line and prints either the result or an
 * error, then goes on to the next line. call turns the options into a URI, selection, sort,
 * projection and ContentValues, then picks the resolver method. bind gives each bound value its
 * type, and rows flattens a query cursor into text.
 */
package com.zalbevan.android.app.sportsnews;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Stands in for Android's `content` shell command, which Robolectric lacks: runs each line of the
 * file named by the system property "commands" through the application's ContentResolver, so the
 * provider is the one the manifest registers, and prints the results.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentCommand {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void run() throws IOException {
        // The path comes from the "commands" system property, resolved against the working
        // directory, with content-example.txt as the default.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("commands", "content-example.txt")))) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            try {
                System.out.println(call(line.trim().split(" --")));
            } catch (IllegalArgumentException e) {
                System.out.println("Error: " + e.getMessage());
            }
        }
    }

    private String call(String[] parts) {
        Uri uri = null;
        String where = null, sort = null;
        String[] projection = null;
        ContentValues values = new ContentValues();
        for (int i = 1; i < parts.length; i++) {
            // Only the first space separates name from value, so a where clause keeps its inner
            // spaces; an option given without a value gets the empty string.
            String[] option = parts[i].split(" ", 2);
            String value = option.length > 1 ? option[1].trim() : "";
            switch (option[0]) {
            case "uri": uri = Uri.parse(value); break;
            case "where": where = value; break;
            case "sort": sort = value; break;
            case "projection": projection = value.split(":"); break;
            case "bind": bind(values, value.split(":", 3)); break;
            default: throw new IllegalArgumentException("Unknown option --" + option[0]);
            }
        }
        // Selection arguments are always null, so a where clause must carry its values inline.
        switch (parts[0]) {
        case "insert": return String.valueOf(resolver.insert(uri, values));
        case "update": return String.valueOf(resolver.update(uri, values, where, null));
        case "delete": return String.valueOf(resolver.delete(uri, where, null));
        case "gettype": return resolver.getType(uri);
        case "query": return rows(resolver.query(uri, projection, where, null, sort));
        default: throw new IllegalArgumentException("Unknown command " + parts[0]);
        }
    }

    private static void bind(ContentValues values, String[] bind) {
        switch (bind[1]) {
        case "s": values.put(bind[0], bind[2]); break;
        case "i": values.put(bind[0], Integer.valueOf(bind[2])); break;
        case "l": values.put(bind[0], Long.valueOf(bind[2])); break;
        // Boolean.valueOf yields true only for "true", ignoring case; any other text stores false.
        case "b": values.put(bind[0], Boolean.valueOf(bind[2])); break;
        default: throw new IllegalArgumentException("Unknown type " + bind[1]);
        }
    }

    private static String rows(Cursor cursor) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = cursor) {
            while (c.moveToNext()) {
                List<String> cols = new ArrayList<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // NULL keeps a null column apart from an empty string.
                    cols.add(c.getColumnName(i) + "=" + (c.isNull(i) ? "NULL" : c.getString(i)));
                }
                rows.add("Row: " + c.getPosition() + " " + String.join(", ", cols));
            }
        }
        return rows.isEmpty() ? "No result found." : String.join("\n", rows);
    }
}
