/*
 * Opens a prebuilt word database that ships in the app assets and serves searches and the favorite
 * and history flags from one table. createDataBase copies the asset file to the database path the
 * first time, then keeps one writable connection in db, which the later methods use. A version
 * bump makes onUpgrade drop the table; the next getAllData sees the table is gone, closes the
 * connection, copies the asset again and reopens. Table, column and file names come from
 * resources.
 */
package dictionary.japanese;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SecondDataBaseHelper extends SQLiteOpenHelper {

    /**
     * Full path of the database file; copyDataBase writes here, and it is the same file
     * SQLiteOpenHelper opens under DB_NAME.
     */
    private String dbPath;
    /**
     * Shared connection, set by createDataBase and replaced whenever a method reopens it.
     */
    private SQLiteDatabase db;
    private final Context myContext;
    private  String DB_NAME;
    private  String DB_TABLE;

    SecondDataBaseHelper(Context context) {
        super(context,context.
                        getResources().getString(R.string.db_name_word_second),
                null,context.
                getResources().getInteger(R.integer.db_version_word_second));

        this.myContext = context;
        DB_NAME = myContext.getResources().getString(R.string.db_name_word_second);
        DB_TABLE = myContext.getResources().getString(R.string.table_name_word_second);
        dbPath = context.getDatabasePath(DB_NAME).getPath();
    }

    /**
     * Must be called before the query and update methods, since they use db directly; the copy
     * happens only when the file does not exist.
     */
    void createDataBase(){
        if (!new File(dbPath).exists()){
            copyDataBase();
        }
        db = this.getWritableDatabase();
    }

    // Copy the database from assets
    private void copyDataBase() {
        try(InputStream mInput = myContext.getAssets().open(DB_NAME);
            OutputStream mOutput = new FileOutputStream(dbPath)){
            // The first attempt sizes its buffer from available() to read the asset in one go. If
            // that runs out of memory, the copy restarts with new streams and a 1 MB buffer, and
            // the new output stream truncates any partial file.
            byte[] mBuffer = new byte[mInput.available()];
            int mLength;
            while((mLength=mInput.read(mBuffer))>0){ // a read may return less than the whole file
                mOutput.write(mBuffer, 0, mLength);
            }
            mOutput.flush();
        } catch (IOException e){
            Log.d("myTag: ", "Database Copy Problem 1");
        } catch (OutOfMemoryError outOfMemoryError){
	        try(InputStream mInput = myContext.getAssets().open(DB_NAME);
                OutputStream mOutput = new FileOutputStream(dbPath)){
                byte[] mBuffer = new byte[1024*1024];
                int mLength ;
                while((mLength=mInput.read(mBuffer))>0){
                    mOutput.write(mBuffer,0,mLength);
                }
                mOutput.flush();
            } catch (IOException eo){
                Log.d("myTag: ", "Database Copy Problem 2");
            }
        }
        // the copy takes the version of this helper, so that opening it does not upgrade it again
        SQLiteDatabase copy = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        copy.setVersion(myContext.getResources().getInteger(R.integer.db_version_word_second));
        copy.close();
    }

    @Override
    public synchronized void close() {
        // Closes db before the helper itself; getAllData and clearHistory reopen it through
        // getWritableDatabase.
        db.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String DROP_TABLE = "DROP TABLE IF EXISTS " + DB_TABLE;
        String DROP_META = "DROP TABLE IF EXISTS android_metadata" ;
        db.execSQL(DROP_TABLE);
        db.execSQL(DROP_META);
        // the table check of the next read copies the new database, once this transaction no longer holds the file
    }

    List<SearchResult> getAllData(String word, int search_id, boolean showFavorite, boolean showHistory){
        List<SearchResult> words = new ArrayList<>();
        // The word is trimmed, and an empty word is replaced by the string_empty_second resource
        // before it goes into a pattern.
        word=word.trim();
        if (word.length()==0) {
            word = myContext.getResources().getString(R.string.string_empty_second);
        }
        Cursor cursor;
        try {
            // Counts tables named DB_TABLE to learn whether onUpgrade dropped it; if db was
            // closed, rawQuery throws IllegalStateException and the connection is reopened for one
            // retry.
            cursor = db.rawQuery("SELECT count() FROM sqlite_master WHERE type='table' and name = ? ", new String[]{DB_TABLE});
        } catch (IllegalStateException ignored){
            db = this.getWritableDatabase();
            cursor = db.rawQuery("SELECT count() FROM sqlite_master WHERE type='table' and name = ? ", new String[]{DB_TABLE});
        }
        if (cursor.moveToFirst()){
            // count() comes back as the text "0" when the table is missing, which triggers the
            // recopy.
            if (cursor.getString(0).equalsIgnoreCase("0")){
                Log.d("myTag ", "copy second time");
                close(); // the copy must not overwrite an open database
                copyDataBase();
                db = this.getWritableDatabase();
            }
        } else{
            Log.d("myTag: ", "sqlite_master table query problem");
        }
        cursor.close();
        try{
            // Favorites take priority over history, and either list ignores word and search_id,
            // returning every flagged row with no limit or ordering.
            if (showFavorite) {
                cursor = db.rawQuery("select "
                        + myContext.getResources().getString(R.string._id) + ", "
                        + myContext.getResources().getString(R.string.second_word) + ", "
                        + myContext.getResources().getString(R.string.favorite_word) + " from "
                        + DB_TABLE + "  where favorite = 1", null);
            }else if (showHistory) {
                cursor = db.rawQuery("select "
                        + myContext.getResources().getString(R.string._id) + ", "
                        + myContext.getResources().getString(R.string.second_word) + ", "
                        + myContext.getResources().getString(R.string.favorite_word) + " from "
                        + DB_TABLE + "  where history = 1", null);
            } else {
                String pattern;
                // Example with the word "neko": search_id 2 gives "%neko", 3 gives "%neko%", and
                // anything else gives "neko%". The pattern is a bound argument, but any % or _
                // typed in the word still acts as a wildcard, and LIKE ignores ASCII case by
                // default.
                if (search_id == 2) {
	                pattern = "%"+word;
                } else if (search_id == 3) {
                    pattern = "%"+word+"%";  
                } else {
	                pattern = word+"%";
                }
                // At most 1000 matches come back, sorted by the word column ignoring case.
                cursor = db.rawQuery("select "
                        + myContext.getResources().getString(R.string._id) + ", "
                        + myContext.getResources().getString(R.string.second_word) + ", "
                        + myContext.getResources().getString(R.string.favorite_word) + " from "
                        + DB_TABLE + " where "  + myContext.getResources().getString(R.string.second_word)
                        + " LIKE ?  order by "
                        + myContext.getResources().getString(R.string.second_word) + " COLLATE NOCASE ASC "
                        + " limit 1000 ", new String[]{pattern});
            }

            if (cursor.moveToFirst()){
                do {
                    // Rows are built with the three-argument SearchResult, so each word is trimmed
                    // and distance is -1.
                    words.add(
                            new SearchResult(cursor.getInt(0),
                                    cursor.getString(1),cursor.getInt(2))
                    );
                }
                while (cursor.moveToNext());
            }
            cursor.close();

        }catch (SQLiteException e){
            cursor.close();
            Log.d("myTag: Exception = ", e.toString());
            Toast.makeText(myContext.getApplicationContext(), "Close the Application and open again.", Toast.LENGTH_SHORT).show();
        }
        return words;
    }

     /**
      * Sets the favorite flag of one row by its _id and returns the number of rows changed: 0 when
      * the id is missing or the update fails. A failure also closes db, which the next getAllData
      * reopens.
      */
     int updateFavorite(int id, byte favorite){
        int result = 0;
        try{
            ContentValues values = new ContentValues();
            values.put("favorite", favorite);
            result = db.update(DB_TABLE, values, " _id = "+id, null);
        } catch (SQLiteException e){
            Log.d("myTag Favorite Problem", e.toString());
            db.close();
        }
        return result;
    }

    /**
     * Marks the row as visited in history; errors are only logged.
     */
    void updateHistory(int id){
        try{
            ContentValues values = new ContentValues();
            values.put("history", 1);
            db.update(DB_TABLE, values, " _id = "+id, null);
        } catch (SQLiteException e){
            Log.d("myTag History Problem: ", e.toString());
        }
    }

	void clearHistory(){
		// Reopens db first in case an earlier method closed it, then sets history to 0 on every
		// row.
		db = this.getWritableDatabase();
		try{
			ContentValues values= new ContentValues();
			values.put("history", 0);
			db.update(DB_TABLE, values, null, null );
		}catch (SQLiteException e){
			Log.d("myTag History Clear: ", e.toString());
		}
	}
		}
