/*
 * Serves the single RSS item table over content URIs by mapping each URI shape to a type code with
 * a static UriMatcher. The query, insert, update, delete and getType methods switch on that code.
 * All of them use one writable SQLiteDatabase held in a static field, which onCreate opens before
 * any other method runs. Inserts are de-duplicated by article link through findArticleByLink.
 * After each write, notifyQueryUris signals the list URIs so that cursors registered by query can
 * reload.
 */
package com.zalbevan.android.app.sportsnews.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalbevan.android.app.sportsnews.Config;

/**
 * Content provider for Zen News database
 *
 */
public class ZenNewsProvider extends ContentProvider {
    private static final String TAG = ZenNewsProvider.class.getSimpleName();
    
    public static final String AUTHORITY = "com.zalbevan.android.app.nba.mavericksnews.provider"; 
    
    /**
     * These type codes are the values the matcher returns and the values every switch below
     * branches on. A URI that matches no pattern yields NO_MATCH and reaches each switch's
     * default, which throws.
     */
    private static final int TYPE_RSSITEM_MULTI = 0; 
    private static final int TYPE_RSSITEM_SINGLE = 1;
    private static final int TYPE_RSSITEM_MULTI_LIMIT = 2;
    private static final int TYPE_RSSITEM_MIN = 3;
    private static final int TYPE_RSSITEM_MAX = 4;
    
    private static UriMatcher URI_MATCHER = null;
    
    /**
     * The field is static and public, so the open database is shared across the class and visible
     * outside it. It is assigned only in onCreate.
     */
    public static SQLiteDatabase mDb;
    
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MULTIPLE, TYPE_RSSITEM_MULTI);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_SINGLE, TYPE_RSSITEM_SINGLE);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MULTIPLE_LIMIT, TYPE_RSSITEM_MULTI_LIMIT);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MIN_INDEX, TYPE_RSSITEM_MIN);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MAX_INDEX, TYPE_RSSITEM_MAX);
    }
    
    /**
     * Database helper companion
     *
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, ZenNewsDb.DB_FILE, null, ZenNewsDb.DB_VERSION);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            if (Config.INFO) Log.i(TAG, "[DatabaseHelper.onCreate()]");
            db.execSQL(ZenNewsDb.RssItemTable.CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only a v2-to-v3 step keeps the table and deletes its rows. Any other pair, for
            // example v2 to v5 (the current DB_VERSION), takes the else branch.
            if (newVersion == 3 && oldVersion == 2) {
                // v2 -> v3: keep the table, only purge its rows
                db.execSQL("DELETE FROM " + ZenNewsDb.RssItemTable.TABLE_NAME);
                if (Config.INFO) Log.i(TAG, "[DatabaseHelper.onUpgrade()] v2 -> v3 purge table rows in " + ZenNewsDb.RssItemTable.TABLE_NAME);
            } else {                
                // The table is dropped and rebuilt from CREATE_SQL, so all rows are lost and the
                // schema becomes whatever CREATE_SQL defines now.
                db.execSQL("DROP TABLE IF EXISTS " + ZenNewsDb.RssItemTable.TABLE_NAME);
                onCreate(db);
                if (Config.INFO) Log.i(TAG, "[DatabaseHelper.onUpgrade()] v1 -> v3 drop table " + ZenNewsDb.RssItemTable.TABLE_NAME);
            }
        }
    }
    
    @Override
    public boolean onCreate() {
        // Opening the database here creates or upgrades it through DatabaseHelper at provider
        // start-up rather than on first query. A non-null handle reports success to the system.
        mDb = (new DatabaseHelper(getContext())).getWritableDatabase();
        return (mDb != null);
    }

    @Override
    public String getType(Uri uri) {
        String mimeType;
         
        switch (URI_MATCHER.match(uri)) {        
        case TYPE_RSSITEM_MULTI:
        case TYPE_RSSITEM_MULTI_LIMIT:
            mimeType = ZenNewsDb.RssItemTable.MIME_TYPE_MULTIPLE;
            break;
        case TYPE_RSSITEM_SINGLE:
        case TYPE_RSSITEM_MIN:
        case TYPE_RSSITEM_MAX:
            mimeType = ZenNewsDb.RssItemTable.MIME_TYPE_SINGLE;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI + " + uri);
        }

        return mimeType;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        String defaultOrderBy = null;
        String limit = null;
        //Set up the query 
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

        switch (URI_MATCHER.match(uri)) {        
        case TYPE_RSSITEM_MULTI:
            qBuilder.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
            defaultOrderBy = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;
            break;
        case TYPE_RSSITEM_SINGLE:
            qBuilder.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
            qBuilder.appendWhere(ZenNewsDb.RssItemTable._ID + " = " + uri.getPathSegments().get(1));
            defaultOrderBy = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;
            break;
        case TYPE_RSSITEM_MULTI_LIMIT:
            qBuilder.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
            // For rssitems/limit/20 the segments are [rssitems, limit, 20], so "20" is passed to
            // SQL as the LIMIT clause.
            limit = uri.getPathSegments().get(2);
            if (Config.DEBUG) Log.d(TAG, "[query] multi query w/ limit, limit = " + limit);
            defaultOrderBy = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;
            break;
            
        case TYPE_RSSITEM_MIN:
            //Query the table for minimum id
            qBuilder.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
            // Limiting to one row sorted by _ID returns a single-row cursor holding the lowest _ID
            // here, or the highest in the max case.
            limit = "1";
            defaultOrderBy = ZenNewsDb.RssItemTable.SORT_ORDER_ID_ASC;
            break;
        case TYPE_RSSITEM_MAX:
            //Query the table for maximum id
            qBuilder.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
            limit = "1";
            defaultOrderBy = ZenNewsDb.RssItemTable.SORT_ORDER_ID_DESC;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI + " + uri);
        }
        
        String orderBy;
        // A caller's sortOrder replaces the default entirely. For min or max URIs a different
        // order changes which row the LIMIT 1 keeps.
        if(TextUtils.isEmpty(sortOrder)) orderBy = defaultOrderBy;
        else orderBy = sortOrder;
        
        // The caller's selection is combined with any id restriction from appendWhere. Passing
        // null for groupBy and having means no grouping.
        Cursor queryCursor = qBuilder.query(mDb, projection, selection, selectionArgs,
            null, null, orderBy, limit);

        //Tell the cursor what uri to watch, so it knows when its source data changes
        queryCursor.setNotificationUri(getContext().getContentResolver(), uri);

        return queryCursor; 
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues vals;
        long rowID = 0;
        
        // The values are copied so the caller's object is never the one handed to
        // SQLiteDatabase.insert.
        if(values == null)  vals = new ContentValues();
        else vals = new ContentValues(values);

        switch (URI_MATCHER.match(uri)) {        
        case TYPE_RSSITEM_MULTI:
            String link = vals.getAsString(ZenNewsDb.RssItemTable.LINK);
            // rowID starts at 0. With a missing or empty link it stays 0, the rowID < 0 check
            // fails, nothing is inserted and null is returned.
            if (!TextUtils.isEmpty(link)) rowID = findArticleByLink(link);            
            // findArticleByLink returns -1 only when no row has this link. An existing article
            // leaves rowID at its id, which skips the insert and returns that row's URI instead.
            if (rowID < 0) {        
                // SQLiteDatabase.insert returns the new rowid, or -1 on failure such as a
                // constraint violation. Listeners are notified only for a real new row.
                rowID = mDb.insert(ZenNewsDb.RssItemTable.TABLE_NAME, "", vals);
                if (rowID > 0) notifyQueryUris();
            }
            Uri newUri = ZenNewsDb.RssItemTable.CONTENT_URI;
            if (rowID > 0) newUri = ContentUris.withAppendedId(newUri, rowID);
            else newUri = null;
            return newUri;
        default:
            throw new IllegalArgumentException("Unknown URI + " + uri);
        }
    }

    /**
     * Updates record in DB
     * 
     * @param uri content URI
     * @param values field/values of a record to be updated
     * @param selection can indicate RSS id
     * @param selectionArgs arguments for the selection
     * 
     * @return number of updated records
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        
        switch (URI_MATCHER.match(uri)) {        
        case TYPE_RSSITEM_MULTI:
            count = mDb.update(ZenNewsDb.RssItemTable.TABLE_NAME, values, selection, selectionArgs);            
            break;
        case TYPE_RSSITEM_SINGLE:
            StringBuilder builderSelection = new StringBuilder();
            builderSelection.append(ZenNewsDb.RssItemTable._ID);
            builderSelection.append( "=" ).append(uri.getPathSegments().get(1));
            // The caller's selection is wrapped in parentheses and ANDed after the id test. For id
            // 42 and selection "IS_READ=0 OR TITLE='x'" this gives _ID=42 AND (IS_READ=0 OR
            // TITLE='x'), so an OR cannot widen the match beyond row 42.
            if (!TextUtils.isEmpty(selection)) {
                builderSelection.append(" AND (").append(selection).append(")");
            }
            count = mDb.update(ZenNewsDb.RssItemTable.TABLE_NAME, values, builderSelection.toString(), selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI + " + uri);
        }
        
        // Notification runs after every successful update, even when count is 0.
        notifyQueryUris();
        
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        
        switch (URI_MATCHER.match(uri)) {        
        case TYPE_RSSITEM_MULTI:
            count = mDb.delete(ZenNewsDb.RssItemTable.TABLE_NAME, selection, selectionArgs);            
            break;
            
        case TYPE_RSSITEM_SINGLE:
            StringBuilder builderSelection = new StringBuilder();
            builderSelection.append(ZenNewsDb.RssItemTable._ID);
            builderSelection.append("=").append(uri.getPathSegments().get(1));
            // The caller's selection is parenthesised and ANDed after the id test, as in update,
            // so deletion stays limited to the row named in the URI.
            if (!TextUtils.isEmpty(selection)) {
                builderSelection.append(" AND (").append(selection).append(")");
            }
            count = mDb.delete(ZenNewsDb.RssItemTable.TABLE_NAME, builderSelection.toString(), selectionArgs);
            break;
            
        default:
            throw new IllegalArgumentException("Unknown URI + " + uri);
        }
        
        // Observers are signalled after every delete, including deletes that removed no rows.
        notifyQueryUris();
        
        return count;
    }
    
    // Looks up a record with the given LINK. insert() calls this so that an article whose LINK
    // is already stored is not inserted again; the row id of the existing record is returned.
    //
    // If no record has the given LINK, -1 is returned.
    private long findArticleByLink(String newItemLink) {
        long rowId = -1;
        
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        qBuilder.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
        qBuilder.appendWhere(ZenNewsDb.RssItemTable.LINK + " = ");
        // The link is added as a quoted and escaped SQL string literal rather than spliced in raw,
        // so quotes inside a URL do not break the WHERE clause.
        qBuilder.appendWhereEscapeString(newItemLink);
        
        Cursor queryCursor = qBuilder.query(mDb, new String[] {ZenNewsDb.RssItemTable._ID}, null, null,
        	null, null, null);
        
        if (queryCursor != null) {
            if (queryCursor.moveToFirst()) {
                // Because LINK is UNIQUE, at most one row can match, so the first row's _ID is the
                // only candidate.
                rowId = queryCursor.getLong(queryCursor.getColumnIndex(ZenNewsDb.RssItemTable._ID));
            }
            queryCursor.close();
        }
        
        return rowId;
    }
    
    /**
     * Notifies only the base and limit URIs after insert, update and delete.
     */
    private void notifyQueryUris() {
        ContentResolver cr = getContext().getContentResolver();
        
        // Only the base URI and the limit pattern URI are signalled. No id, min or max URI is
        // notified here.
        cr.notifyChange(ZenNewsDb.RssItemTable.CONTENT_URI, null);
        cr.notifyChange(ZenNewsDb.RssItemTable.CONTENT_LIMIT_URI, null);
    }
}
