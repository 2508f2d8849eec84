package dictionary.japanese;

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

/**
 * Wraps the meanings database, which is looked up by the id of a word from the word list. Unlike
 * FirstDataBaseHelper, it opens db on each read.
 */
public class FirstDataBaseHelperM extends SQLiteOpenHelper {

	
	private String DB_NAME;
	private String DB_TABLE;			//table name

	private final Context myContext;
	private String dbPath;
	private SQLiteDatabase db;
	
	
	/**
	 * Reads the database name, table name and database path from the resources
	 */
	FirstDataBaseHelperM(Context context) {			
		super(context,context.getResources().getString(R.string.db_name_meaning_first), null, context
                .getResources()
                .getInteger(R.integer.db_version_meaning_first)); 
		this.myContext = context;
		
		DB_NAME=myContext.getResources().getString(R.string.db_name_meaning_first);
		DB_TABLE=myContext.getResources().getString(R.string.table_name_meaning_first);
		
		dbPath = myContext.getDatabasePath(DB_NAME).getPath();
	}

	
	/**
	* Copies the database from the assets if it does not exist at the database path yet
	*/
	void createDataBase() {			//Create Database from Assets Folder
		
		// This only copies the file and does not open it. db stays null until getAllData, so
		// close() must not be called before that.
		boolean dbExist = new File(dbPath).exists();		//Check Database exist or not

			if(!dbExist) {
				copyDataBase();					//We copy our created database to database path
				}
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
		// Uses the meaning version, not the word version.
		copy.setVersion(myContext.getResources().getInteger(R.integer.db_version_meaning_first));
		copy.close();
	}

	
	/**
	 * Closing the Database
	 */
	@Override
	public synchronized void close() {
		db.close();
		super.close();
	}

	
	@Override
	public void onCreate(SQLiteDatabase database) {
	}

	
	/**
	 * We drop the old tables if we upgrade the database version. The new database is copied from the assets
	 * by the table check of the next read, once this open transaction no longer holds the file
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+ DB_TABLE);
		db.execSQL("DROP TABLE IF EXISTS android_metadata");
	}
	
	
	/**
	* Read the meaning of a word from database
	 * @param indexID id of the word
	 * @param string_search the word itself
	* @return search result with the meaning, or an empty result if not found.
	 */
	SearchResult getAllData(int indexID, String string_search) {
		// Returned as is when no row has the id or an SQLiteException occurs.
		SearchResult searchResult = new SearchResult();
				
		// getReadableDatabase returns the cached instance if it is open, so calling it on every
		// read is cheap.
		db=getReadableDatabase();
		
		//Checks if the table exists. If not then copy the database at path
		Cursor cursor = db.rawQuery("SELECT count() FROM sqlite_master WHERE type='table' and name = ? ", new String[]{DB_TABLE});
		if(cursor.moveToFirst()) { 
			if(cursor.getString(0).equalsIgnoreCase("0")){	//If it return 0 it means the table does not exist.
				close();				//We close the database so that the copy does not overwrite an open file
				copyDataBase(); 		//We copy the database from assets folder to database folder at path
				// The copy carries the current version, so reopening does not trigger onUpgrade.
				db=getReadableDatabase();
			}
			
		} else { Log.d("myTag: ","sqlite_master table query problem"); }
		cursor.close();
				
		try {
				cursor = db.rawQuery("select "+
									myContext.getResources().getString(R.string._id)+", "+
									myContext.getResources().getString(R.string.second_word)+
										" from "+DB_TABLE+" where "+myContext.getResources().getString(R.string._id)+" = ? ",
										new String[] {String.valueOf(indexID)});
				
			  	if (cursor.moveToFirst()) {
				      // The word shown comes from the caller, only the meaning comes from this
				      // table. Only the first matching row is used.
				      searchResult = new SearchResult(cursor.getInt(0),string_search,  cursor.getString(1));
			  	}
			  	
		  	cursor.close();
		  	
		} catch (SQLiteException e) {
			cursor.close();
			Log.d("myTag: Exception = ", e.toString());
			Toast.makeText(myContext.getApplicationContext(), "Close the Application and open again.", Toast.LENGTH_SHORT).show();	//This statement shows the "Close the Application and open again." string when system exception occurs.
		}
		
		return searchResult;
	}
	
	
	
}
