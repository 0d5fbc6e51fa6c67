/*
 * Defines the schema shared with the content provider. It covers the database file name and
 * version, the MIME types, the content URIs and their matcher path patterns, the column names, the
 * table-creation SQL and the sort orders for the RSS item table.
 */
package com.zalbevan.android.app.sportsnews.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Definition regarding Zen News database 
 *
 */
public class ZenNewsDb {
    public static final String MIME_DIR_PREFIX = "vnd.android.cursor.dir";
    public static final String MIME_ITEM_PREFIX = "vnd.android.cursor.item";
    
    public static final String DB_FILE = "${_team?cap_first}News.db";
    /**
     * Raising this value makes SQLiteOpenHelper call the provider's onUpgrade. For most version
     * pairs that drops and recreates the table, so every stored article is lost.
     */
    public static final int DB_VERSION = 5;
    
    /**
     * RSS item table
     */
    public static final class RssItemTable implements BaseColumns {
        public static final String MIME_ITEM = "vnd.zalbevan.rssitem";
        /**
         * The single-row type joins to vnd.android.cursor.item/vnd.zalbevan.rssitem. The provider
         * reports it for id, min and max URIs, and the dir form for list URIs.
         */
        public static final String MIME_TYPE_SINGLE = MIME_ITEM_PREFIX + "/" + MIME_ITEM;
        public static final String MIME_TYPE_MULTIPLE = MIME_DIR_PREFIX + "/" + MIME_ITEM;
        
        public static final String TABLE_NAME = "RSS_ITEM";        
        
        public static final Uri CONTENT_URI = Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/rssitems");
        public static final Uri CONTENT_LIMIT_URI = Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/rssitems/limit/#");
        public static final Uri CONTENT_MIN_INDEX_URI = Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/rssitems/min");
        public static final Uri CONTENT_MAX_INDEX_URI = Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/rssitems/max");
        /**
         * These paths are registered with the provider's UriMatcher, where # matches one numeric
         * segment. So rssitems/42 and rssitems/limit/20 match, while rssitems/min and rssitems/max
         * match only their own literal patterns.
         */
        public static final String PATH_MULTIPLE = "rssitems";
        public static final String PATH_MULTIPLE_LIMIT = "rssitems/limit/#";
        public static final String PATH_MIN_INDEX = "rssitems/min";
        public static final String PATH_MAX_INDEX = "rssitems/max";
        public static final String PATH_SINGLE = "rssitems/#";
        public static final String TITLE = "TITLE";
        public static final String LINK = "LINK";
        public static final String DESCRIPTION = "DESCRIPTION";
        public static final String PUB_DATE = "PUB_DATE";
        public static final String CREATOR = "CREATOR";
        public static final String CATEGORY = "CATEGORY";
        public static final String AUTHOR = "AUTHOR";
        public static final String CONTENT = "CONTENT";
        public static final String IS_READ = "IS_READ";
        
        /**
         * LINK is NOT NULL UNIQUE, so the provider treats the link as an article's identity when
         * it skips duplicate inserts. _ID is INTEGER PRIMARY KEY, an alias of the SQLite rowid
         * that insert returns.
         */
        public static final String CREATE_SQL = 
            "CREATE TABLE " + TABLE_NAME + "( " +
            _ID + " INTEGER PRIMARY KEY, " +
            TITLE + " TEXT NOT NULL, " +
            LINK + " TEXT NOT NULL UNIQUE, " +  
            DESCRIPTION + " TEXT, " +
            PUB_DATE + " TEXT, " +
            CREATOR + " TEXT, " +
            AUTHOR + " TEXT, " +
            CONTENT + " TEXT, " +
            IS_READ + " BOOLEAN );";
        
        /**
         * PUB_DATE is stored as TEXT, so newest-first here means descending string comparison, not
         * date comparison. Ties are then ordered by title, A to Z.
         */
        public static final String DEFAULT_SORT_ORDER = PUB_DATE + " DESC, " + TITLE + " ASC";
        /**
         * With LIMIT 1, the min query uses ascending and the max query descending order to pick
         * the row with the lowest or highest _ID.
         */
        public static final String SORT_ORDER_ID_ASC = _ID + " ASC";
        public static final String SORT_ORDER_ID_DESC = _ID + " DESC";
    }
}
