package dictionary.japanese;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import org.apache.commons.codec.language.DoubleMetaphone;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Wraps the word-list database that ships in the assets. It copies the file to the database path
 * on first use, or whenever the table is missing, and keeps one open handle in db for all reads
 * and updates.
 */
public class FirstDataBaseHelper extends SQLiteOpenHelper {

	
	private String DB_NAME;
	private String DB_TABLE;			//table name

	private final Context myContext;
	private String dbPath;
	private SQLiteDatabase db;
	
	
	/**
	 * Reads the database name, table name and database path from the resources
	 */
	FirstDataBaseHelper(Context context) {			
		// Name and version come from the same resources as copyDataBase, so a copied file already
		// has the version this helper expects.
		super(context,context.getResources().getString(R.string.db_name_word_first), null, context
                .getResources()
                .getInteger(R.integer.db_version_word_first)); 
		this.myContext = context;
		
		DB_NAME=myContext.getResources().getString(R.string.db_name_word_first);
		DB_TABLE=myContext.getResources().getString(R.string.table_name_word_first);
		
		// The same file that SQLiteOpenHelper opens under DB_NAME, so a copy here replaces what
		// getWritableDatabase returns.
		dbPath = myContext.getDatabasePath(DB_NAME).getPath();
	}

	
	/**
	* Copies the database from the assets if it does not exist at the database path yet, then opens it
	*/
	void createDataBase() {			//Create Database from Assets Folder
		
		boolean dbExist = new File(dbPath).exists();		//Check Database exist or not

			if(!dbExist) {
				copyDataBase();					//We copy our created database to database path
				}
			db=this.getWritableDatabase();		//And, then finally we open database for editing and reading
	}

	
	/**
	 * Copies your database from your local assets-folder to the database path
	 */
	private void copyDataBase() {
		try (InputStream input = myContext.getAssets().open(DB_NAME);			//First Open the Database Inside Project Assets Folder
			
			OutputStream output = new FileOutputStream(dbPath)) {				//Create empty database at database path (both streams close, also on an error)
			
			byte[] buffer = new byte[input.available()];						//We prepare buffer for writing
	
			int length;
			while ((length = input.read(buffer))>0){							//A read may return less than the whole file
				output.write(buffer, 0, length);					//Writing in Database Path
			}
			
			output.flush();

		} catch (IOException e) {Log.d("myTag: ", "Database Copy Problem 1");

		}catch (OutOfMemoryError e){ 
            //Asset too large for a single buffer, copy it in chunks
            try(InputStream input =  myContext.getAssets().open(DB_NAME);
            	OutputStream output =  new FileOutputStream(dbPath)){
            	
            	byte[] buffer = new byte[1024*1024];							//We prepare buffer for writing
            	
                int length;

                while ((length = input.read(buffer))>0){
                    output.write(buffer, 0, length);					//Writing in Database Path
                }
                
                output.flush();
            }catch (IOException ex){Log.d("myTag: ", "Database Copy Problem 2");}
        }
		
		//The copy takes the version of this helper, so that opening it does not upgrade it again
		SQLiteDatabase copy = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		// This runs after the catch blocks as well, so the file is stamped with this version even
		// when the copy logged a problem.
		copy.setVersion(myContext.getResources().getInteger(R.integer.db_version_word_first));
		copy.close();
	}

	
	/**
	 * Closing the Database
	 */
	@Override
	public synchronized void close() {
		// db is only set by createDataBase or a reopen, so close() needs one of those to have run
		// first.
		db.close();
		super.close();
	}

	
	/**
	 * Left empty because the schema arrives with the copied asset file, not from SQL here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	
	/**
	 * We drop the old tables if we upgrade the database version. The new database is copied from the assets
	 * by the table check of the next read, once this open transaction no longer holds the file
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Without the table, the count() check in getAllData, getPhonetic or metaphone sees 0 and
		// copies the asset database again.
		db.execSQL("DROP TABLE IF EXISTS "+ DB_TABLE);
		db.execSQL("DROP TABLE IF EXISTS android_metadata");
	}
	
	
	/**
	* Read matching words from database
	 * @param radioButtonID 2 matches words ending with the search text, 3 words containing it, otherwise words starting with it
	* @return list of search results.
	 */
	List<SearchResult> getAllData(String string_search, int radioButtonID, boolean favoriteSearch, boolean historySearch) {
		List<SearchResult> list = new ArrayList<SearchResult>();
		// string_search must not be null.
		string_search = string_search.trim();
		
		//if the search text is empty then use the placeholder string
		if(string_search.length()==0) {string_search=myContext.getResources().getString(R.string.string_empty_first); }
        		
		//Checks if the table exists. If not then copy the database at path
		Cursor cursor = db.rawQuery("SELECT count() FROM sqlite_master WHERE type='table' and name = ? ", new String[]{DB_TABLE});
		// count() always yields one row; the column reads "0" when the table is absent.
		if(cursor.moveToFirst()) { 
			if(cursor.getString(0).equalsIgnoreCase("0")){	//If it return 0 it means the table does not exist.
				// Also closes the helper's cached database, so the following getWritableDatabase
				// opens the new file.
				close();				//We close the database so that the copy does not overwrite an open file
				copyDataBase(); 		//We copy the database from assets folder to database folder at path
				// The copy already carries the current version, so this open does not call
				// onUpgrade again.
				db=this.getWritableDatabase();
			}
			
		} else { Log.d("myTag: ","sqlite_master table query problem"); }
		cursor.close();
				
		try {
			if (favoriteSearch){
				cursor = db.rawQuery("select "+
									myContext.getResources().getString(R.string._id)+", "+
									myContext.getResources().getString(R.string.first_word)+", "+
									myContext.getResources().getString(R.string.favorite_word)+" from "+
										DB_TABLE + "  where favorite = 1", null);
			}else if (historySearch){
				cursor = db.rawQuery("select "+
						myContext.getResources().getString(R.string._id)+", "+
						myContext.getResources().getString(R.string.first_word)+", "+
						myContext.getResources().getString(R.string.favorite_word)+" from "+
							DB_TABLE + "  where history = 1", null);
			}else {
				// For "neko", 2 gives "%neko", 3 gives "%neko%" and anything else "neko%". A % or
				// _ typed by the user also acts as a wildcard.
				if (radioButtonID==2){
					string_search = "%"+string_search;
				}else if (radioButtonID==3){
					string_search = "%"+string_search+"%";
				}else {
					string_search = string_search+"%";
				}
				
				// Returns at most 1000 rows, and words that differ only in case sort together.
				cursor = db.rawQuery("select "+
						myContext.getResources().getString(R.string._id)+", "+
						myContext.getResources().getString(R.string.first_word)+", "+
						myContext.getResources().getString(R.string.favorite_word)+
							" from "+DB_TABLE+
							" where "+myContext.getResources().getString(R.string.first_word)+
							" LIKE ? "+" order by "+myContext.getResources().getString(R.string.first_word)+
							" COLLATE NOCASE ASC "+
							" limit 1000 ",
							new String[] {string_search});
			}
				
			  	if (cursor.moveToFirst()) {
			    	do {
				      // Column order matches the select: id, word, favorite flag.
				      list.add(new SearchResult (cursor.getInt(0),cursor.getString(1),cursor.getInt(2) ));
				    } while (cursor.moveToNext());
			  	}
			  	
			//Checking if we have less then 15 words in search list. We then search direct words from phonetic search
			if (list.size()<15&&!favoriteSearch&&!historySearch) {
			  	// This also removes any % the user typed.
			  	getPhonetic(string_search.replace("%", ""), list);	//The word itself, without the LIKE wildcards
			}
			
		  	cursor.close();
		  	
		} catch (SQLiteException e) {
			cursor.close();
			Log.d("myTag: Exception = ", e.toString());
			Toast.makeText(myContext.getApplicationContext(), "Close the Application and open again.", Toast.LENGTH_SHORT).show();	//This statement shows the "Close the Application and open again." string when system exception occurs.
		}
		
		// Never null; on an SQLiteException it holds whatever was read before the error.
		return list;
	}
	
	/**
	* Adds the words with the same metaphone as the search text to the list, sorted by Levenshtein distance
	 */
	private void getPhonetic(String string_search, List<SearchResult> list ) {

		Cursor cursor = null;
		
		string_search = string_search.trim();
		
		//if the search text is empty then use the placeholder string
		if(string_search.length()==0) {string_search=myContext.getResources().getString(R.string.string_empty_first); }
        		
		
		//Checks if the table exists. If not then copy the database at path
		try {
			// rawQuery throws IllegalStateException when db was closed, for example by close().
			// The retry reopens it once.
			cursor = db.rawQuery("SELECT count() FROM sqlite_master WHERE type='table' and name = ? ", new String[]{DB_TABLE});
		}catch (IllegalStateException e1){
			db=this.getWritableDatabase();
			cursor = db.rawQuery("SELECT count() FROM sqlite_master WHERE type='table' and name = ? ", new String[]{DB_TABLE});
		}
		
		if(cursor.moveToFirst()) { 
			if(cursor.getString(0).equalsIgnoreCase("0")){	//If it return 0 it means the table does not exist.
				close();				//We close the database so that the copy does not overwrite an open file
				copyDataBase(); 		//We copy the database from assets folder to database folder at path
				db=this.getWritableDatabase();
			}
			
		} else { Log.d("myTag: ","sqlite_master table query problem"); }
		cursor.close();
		
			
		try {
			// The lookup only finds rows whose stored metaphone was produced by this same encoder,
			// which metaphone() writes.
			DoubleMetaphone dm= new DoubleMetaphone();
			cursor = db.rawQuery("select "+
						myContext.getResources().getString(R.string._id)+", "+
						myContext.getResources().getString(R.string.first_word)+", "+
						myContext.getResources().getString(R.string.favorite_word)+
							" from "+DB_TABLE+
							" where metaphone = ? "+
							" order by "+myContext.getResources().getString(R.string.first_word)+
							" COLLATE NOCASE ASC "+
							" limit 1000 ",
							new String[] {dm.encode(string_search)});
				
			  	if (cursor.moveToFirst()) {
			    	do {
				      // Distance is measured against the trimmed search text, not the LIKE
				      // pattern.
				      list.add(new SearchResult (cursor.getInt(0),cursor.getString(1),cursor.getInt(2),Levenshtein.distance(string_search, cursor.getString(1))));
				    } while (cursor.moveToNext());
			  	
			  		// The whole list goes through the set, including the LIKE results from
			  		// getAllData. Entries equal under SearchResult's equals collapse to one.
			  		HashSet<SearchResult> hashSet = new HashSet<SearchResult>(list);
			  		list.clear();
			  		list.addAll(hashSet);
			  		// HashSet order is undefined, so the list has to be sorted again. LIKE results
			  		// lose their alphabetical order here.
			  		Collections.sort(list, new LevenshteinSort());

			  	}
		  	cursor.close();
		} catch (SQLiteException e) {
			cursor.close();
			Log.d("myTag: Exception = ", e.toString());
			Toast.makeText(myContext.getApplicationContext(), "Close the Application and open again.", Toast.LENGTH_SHORT).show();	//This statement shows the "Close the Application and open again." string when system exception occurs.
		}
		
	}
	
	
	//update favorite flag of a word
	int updateFavorite(int id, byte favorite) {
		// update returns the number of rows changed, so 0 means no row with this id or an
		// SQLiteException.
		int status = 0; //default failed status
		ContentValues values;
		try {
			values=new ContentValues();
			values.put("favorite", favorite);		//Place favorite in favorite field
		    // id is an int, so only digits end up in the where clause.
		    status = db.update(DB_TABLE, values, " _id = "+id, null);
    	}catch (SQLiteException e) { Log.d("myTag Favorite Problem", e.toString()); }
		return status;
	}
	

	//mark a word as seen in history
		void updateHistory(int id) {
			ContentValues values;
			try {
				values=new ContentValues();
				values.put("history", 1);		//Place 1 in history field
			    db.update(DB_TABLE, values, " _id = "+id, null);
	    	}catch (SQLiteException e) { Log.d("myTag History Problem: ", e.toString()); }
		}
		
		//clear the history flag of all words
		void clearHistory() {
			// This returns the already open database if there is one, and reopens it after a
			// close().
			db=this.getWritableDatabase();
			ContentValues values;
			try {
				values=new ContentValues();
				values.put("history", 0);		//Place 0 in history field
			    // A null where clause updates every row.
			    db.update(DB_TABLE, values, null, null);
	    	}catch (SQLiteException e) { Log.d("myTag History Clear: ", e.toString()); }
		}
		
		//compute and store the metaphone of every word
		void metaphone() {

			Cursor cursor = db.rawQuery("SELECT count() FROM sqlite_master WHERE type='table' and name = ? ", new String[]{DB_TABLE});
			if(cursor.moveToFirst()) { 
				if(cursor.getString(0).equalsIgnoreCase("0")){	//If it return 0 it means the table does not exist.
					close();				//We close the database so that the copy does not overwrite an open file
					copyDataBase(); 		//We copy the database from assets folder to database folder at path
					db=this.getWritableDatabase();
				}
				
			} else { Log.d("myTag: ","sqlite_master table query problem"); }
			cursor.close();
			
			try {	
				// This reads every row of the table. Each row is then updated one statement at a
				// time while the cursor is open.
				cursor = db.rawQuery("select "+
							myContext.getResources().getString(R.string._id)+", "+
							myContext.getResources().getString(R.string.first_word)+", "+
							"metaphone"+
								" from "+DB_TABLE+
								" order by "+"_id",null);
				
			  	if (cursor.moveToFirst()) {
			  		// getPhonetic must encode with the same settings, or the stored codes will not
			  		// match its lookups.
			  		DoubleMetaphone dm= new DoubleMetaphone();
			    	do {
			    		ContentValues values;
			    		try {
							values=new ContentValues();
							values.put("metaphone", dm.encode(cursor.getString(1)));		//Place the metaphone in metaphone field
							Log.d("myTag id = ",cursor.getString(0));
						    db.update(DB_TABLE, values, " _id = "+cursor.getString(0), null);
				    	}catch (SQLiteException e) { Log.d("myTag History Problem: ", e.toString()); }
						
				    } while (cursor.moveToNext());
			  	}
		  	cursor.close();
		} catch (SQLiteException e) {
			cursor.close();
			Log.d("myTag: Exception = ", e.toString());
			Toast.makeText(myContext.getApplicationContext(), "Close the Application and open again.", Toast.LENGTH_SHORT).show();	//This statement shows the "Close the Application and open again." string when system exception occurs.
		}
		}
				
}
