/*
 * Checks the news provider through the application's ContentResolver, against a table that the
 * tests expect to be empty at the start. The helpers build the data: insert adds one row,
 * insertThree adds a fixed set whose order is known, column and titles read one column back in
 * cursor order, and observe counts change notifications. Each test then checks one behaviour:
 * opening and upgrading the database, the insert rules, ordering, limits, single items, min and
 * max ids, update and delete counts, MIME types, and rejection of unknown URIs.
 */
package com.zalbevan.android.app.sportsnews.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.RssItemTable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each use of the provider, reached as the app reaches it: the manifest's provider, through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class ZenNewsProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Returns the resolver's result unchanged, so a null means the provider stored nothing.
     */
    private Uri insert(String title, String link, String pubDate) {
        ContentValues values = new ContentValues();
        values.put(RssItemTable.TITLE, title);
        values.put(RssItemTable.LINK, link);
        values.put(RssItemTable.PUB_DATE, pubDate);
        return resolver.insert(RssItemTable.CONTENT_URI, values);
    }

    /** The first column of every row, in the cursor's order. */
    private List<String> column(Uri uri, String col, String selection, String[] args, String sortOrder) {
        List<String> values = new ArrayList<>();
        // The projection holds only col, so index 0 is that column; numeric ids come back as their
        // decimal strings.
        try (Cursor c = resolver.query(uri, new String[] {col}, selection, args, sortOrder)) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        return values;
    }

    private List<String> titles(Uri uri) {
        return column(uri, RssItemTable.TITLE, null, null, null);
    }

    /** Three items whose default order is B, C, A. */
    private long[] insertThree() {
        // The ids rise in insertion order, which the min and max test depends on. C and B share
        // the newest date, so they come before A, and B leads C on title, giving B, C, A.
        return new long[] {
            ContentUris.parseId(insert("A", "http://x/a", "2024-01-01")),
            ContentUris.parseId(insert("C", "http://x/c", "2024-03-01")),
            ContentUris.parseId(insert("B", "http://x/b", "2024-03-01")),
        };
    }

    /**
     * A one-element array lets the anonymous observer change the count. Because descendants are
     * not observed, a change is counted only when the provider notifies on the list URI itself or
     * an ancestor. The counts are read right after each call, so the tests rely on onChange
     * running before that call returns.
     */
    private int[] observe() {
        int[] changes = {0};
        resolver.registerContentObserver(RssItemTable.CONTENT_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        return changes;
    }

    @Test
    public void startOpensTheNamedDatabaseAtTheCurrentVersion() {
        // This query makes the provider create the database file before it is opened directly.
        assertEquals(0, titles(RssItemTable.CONTENT_URI).size());
        File file = RuntimeEnvironment.getApplication().getDatabasePath(ZenNewsDb.DB_FILE);
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(ZenNewsDb.DB_VERSION, db.getVersion());
        }
    }

    @Test
    public void olderDatabaseFileComesBackEmptyWithTheCurrentColumns() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath(ZenNewsDb.DB_FILE);
        file.getParentFile().mkdirs();
        // Writes a file one version behind, whose table lacks IS_READ and holds one row, before
        // the provider first opens it.
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            db.execSQL("CREATE TABLE RSS_ITEM (_id INTEGER PRIMARY KEY, TITLE TEXT, LINK TEXT)");
            db.execSQL("INSERT INTO RSS_ITEM (TITLE, LINK) VALUES (?, ?)", new Object[] {"old", "http://x/old"});
            db.setVersion(ZenNewsDb.DB_VERSION - 1);
        }
        // A null projection returns every column, so finding IS_READ shows that the table was
        // rebuilt; a count of zero shows that the old row was dropped.
        try (Cursor c = resolver.query(RssItemTable.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
            assertTrue(c.getColumnIndex(RssItemTable.IS_READ) >= 0);
        }
    }

    @Test
    public void insertReturnsTheItemUri() {
        Uri uri = insert("Game recap", "http://x/1", "2024-01-01");
        // removeId strips the last path segment, so the returned URI is CONTENT_URI followed by
        // the new id.
        assertEquals(RssItemTable.CONTENT_URI, ContentUris.removeId(uri));
        assertEquals(Arrays.asList("Game recap"), titles(uri));
    }

    @Test
    public void insertWithoutLinkOrTitleStoresNothing() {
        assertNull(insert("No link", null, "2024-01-01"));
        assertNull(insert(null, "http://x/no-title", "2024-01-01"));
        assertEquals(0, titles(RssItemTable.CONTENT_URI).size());
    }

    @Test
    public void insertOfAKnownLinkKeepsTheFirstRow() {
        Uri first = insert("First", "http://x/same", "2024-01-01");
        // A second insert with the same link returns the first row's URI and leaves its title
        // unchanged.
        assertEquals(first, insert("Second", "http://x/same", "2024-02-01"));
        assertEquals(Arrays.asList("First"), titles(RssItemTable.CONTENT_URI));
    }

    @Test
    public void listIsNewestFirstThenByTitleUnlessTheCallerSays() {
        long[] ids = insertThree();
        assertEquals(Arrays.asList("B", "C", "A"), titles(RssItemTable.CONTENT_URI));
        // A caller's sort replaces the default one: with B filtered out, TITLE DESC gives C and
        // then A.
        assertEquals(Arrays.asList("C", "A"), column(RssItemTable.CONTENT_URI, RssItemTable.TITLE,
            RssItemTable.TITLE + " != ?", new String[] {"B"}, RssItemTable.TITLE + " DESC"));
        assertEquals(Arrays.asList(String.valueOf(ids[0])),
            column(RssItemTable.CONTENT_URI, RssItemTable._ID, RssItemTable.TITLE + " = ?", new String[] {"A"}, null));
    }

    @Test
    public void readOneItemAndsTheCallerSelection() {
        long[] ids = insertThree();
        // ids[1] is the row titled C.
        Uri c = ContentUris.withAppendedId(RssItemTable.CONTENT_URI, ids[1]);
        assertEquals(Arrays.asList("C"), titles(c));
        assertEquals(Arrays.asList("C"), column(c, RssItemTable.TITLE, RssItemTable.LINK + " = ?", new String[] {"http://x/c"}, null));
        // The item's id is combined with the caller's selection, so a selection that contradicts
        // it matches no row.
        assertEquals(0, column(c, RssItemTable.TITLE, RssItemTable.TITLE + " = ?", new String[] {"A"}, null).size());
    }

    @Test
    public void limitGivesTheFirstItemsInTheDefaultOrder() {
        insertThree();
        // The "limit/2" path keeps the first two rows of the default order B, C, A.
        assertEquals(Arrays.asList("B", "C"), titles(Uri.withAppendedPath(RssItemTable.CONTENT_URI, "limit/2")));
    }

    @Test
    public void minAndMaxGiveTheLowestAndHighestId() {
        long[] ids = insertThree();
        // The lowest id belongs to A, the first insert, and the highest to B, the last.
        assertEquals(Arrays.asList(String.valueOf(ids[0])),
            column(RssItemTable.CONTENT_MIN_INDEX_URI, RssItemTable._ID, null, null, null));
        assertEquals(Arrays.asList(String.valueOf(ids[2])),
            column(RssItemTable.CONTENT_MAX_INDEX_URI, RssItemTable._ID, null, null, null));
    }

    @Test
    public void updateCountsTheRowsAndNotifiesObservers() {
        long[] ids = insertThree();
        int[] changes = observe();
        ContentValues read = new ContentValues();
        read.put(RssItemTable.IS_READ, true);
        assertEquals(1, resolver.update(ContentUris.withAppendedId(RssItemTable.CONTENT_URI, ids[0]), read, null, null));
        // C and B share the date 2024-03-01, so two rows change; the count of two changes shows
        // one notification for each update call, whether it names one item or the whole list.
        assertEquals(2, resolver.update(RssItemTable.CONTENT_URI, read, RssItemTable.PUB_DATE + " = ?", new String[] {"2024-03-01"}));
        assertEquals(2, changes[0]);
        // true is stored as 1, so after both updates all three rows match.
        assertEquals(3, column(RssItemTable.CONTENT_URI, RssItemTable._ID, RssItemTable.IS_READ + " = ?", new String[] {"1"}, null).size());
    }

    @Test
    public void deleteCountsTheRowsAndNotifiesObservers() {
        long[] ids = insertThree();
        int[] changes = observe();
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(RssItemTable.CONTENT_URI, ids[1]), null, null));
        // After C is removed, the selection matches only A, leaving B alone.
        assertEquals(1, resolver.delete(RssItemTable.CONTENT_URI, RssItemTable.TITLE + " = ?", new String[] {"A"}));
        assertEquals(2, changes[0]);
        assertEquals(Arrays.asList("B"), titles(RssItemTable.CONTENT_URI));
    }

    @Test
    public void getTypeGivesDirAndItemTypes() {
        assertEquals(RssItemTable.MIME_TYPE_MULTIPLE, resolver.getType(RssItemTable.CONTENT_URI));
        // A limit URI reports the list type, while the min and max URIs report the single-item
        // type.
        assertEquals(RssItemTable.MIME_TYPE_MULTIPLE, resolver.getType(Uri.withAppendedPath(RssItemTable.CONTENT_URI, "limit/5")));
        assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(ContentUris.withAppendedId(RssItemTable.CONTENT_URI, 7)));
        assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(RssItemTable.CONTENT_MIN_INDEX_URI));
        assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(RssItemTable.CONTENT_MAX_INDEX_URI));
    }

    @Test
    public void unknownUriThrowsInEveryCall() {
        // The extra path segment "nothing" matches no pattern the provider handles.
        Uri unknown = Uri.withAppendedPath(RssItemTable.CONTENT_URI, "nothing");
        List<Runnable> calls = Arrays.asList(
            () -> resolver.query(unknown, null, null, null, null),
            () -> resolver.insert(unknown, new ContentValues()),
            () -> resolver.update(unknown, new ContentValues(), null, null),
            () -> resolver.delete(unknown, null, null),
            () -> resolver.getType(unknown));
        // fail throws an AssertionError, which the catch does not take, so any call that returns
        // normally fails the test; any exception other than IllegalArgumentException also
        // propagates.
        for (Runnable call : calls) {
            try {
                call.run();
                fail("no IllegalArgumentException");
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
