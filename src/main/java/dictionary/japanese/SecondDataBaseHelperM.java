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
 * Opens a meaning database shipped in the assets, copying it into the app's database path when the
 * file or its table is missing.
 */
public class SecondDataBaseHelperM extends SQLiteOpenHelper {
	
	private String DB_NAME, DB_TABLE, dbPath;
	private SQLiteDatabase db;
	private final Context myContext;

	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources
	 */
	
	SecondDataBaseHelperM(Context context) {
		super(context, context.getResources().getString(R.string.db_name_meaning_second), null, 
				context.getResources().getInteger(R.integer.db_version_meaning_second));
		this.myContext = context;
		DB_NAME = context.getResources().getString(R.string.db_name_meaning_second); // Database Name
		DB_TABLE = context.getResources().getString(R.string.table_name_meaning_second); // Table Name
		
		dbPath = context.getDatabasePath(DB_NAME).getPath(); // Database Path
	}
	
	void createDataBase() {
		// If the database does not exist, copy it from the assets.
		File file = new File(dbPath);
		if (!file.exists())  copyDataBase();
	}

	/**
	 * Overwrites dbPath with the asset. The first pass reads with a buffer sized by available().
	 * On OutOfMemoryError, both streams are reopened and the copy runs in 1 MB chunks.
	 */
	private void copyDataBase() {
		try (InputStream myInput = myContext.getAssets().open(DB_NAME); //Open your local db as the input stream
				OutputStream myOutput = new FileOutputStream(dbPath)) { //Open the empty db as the output stream
		//Transfer bytes from the inputfile to the outputfile, as many reads as it takes
		byte[] bufferSmall = new byte[myInput.available()];
		int length;
		while ((length = myInput.read(bufferSmall)) > 0) {
			myOutput.write(bufferSmall, 0, length);
		}
		myOutput.flush();
	    }catch (IOException e) {
	    	Log.d("myTag: ", "Database Copy Problem 1");
	    }catch (OutOfMemoryError error) {
		   	// Memory error
		   	try (InputStream myInput = myContext.getAssets().open(DB_NAME); // Open your local db as the input stream
					OutputStream myOutput = new FileOutputStream(dbPath)) { //Open the empty db as the output stream
				// Copy in chunks instead
				//Transfer bytes from the inputfile to the outputfile
				int size = 1024 * 1024; // 1MB buffer size
				// Reopening the output truncates the file, so nothing from the failed first pass
				// remains.
				byte[] buffer = new byte[size];
				int length;
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				myOutput.flush();
			}catch (IOException e) {
				Log.d("myTag: ", "Database Copy Problem 2");
			}
	    } 
		// The copy takes the version of this helper, so that opening it does not upgrade it again
		SQLiteDatabase copy = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		copy.setVersion(myContext.getResources().getInteger(R.integer.db_version_meaning_second));
		copy.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	@Override
	public synchronized void close() {
	    // db is assigned only in getAllData. super.close() then drops the helper's cached handle,
	    // so the next getReadableDatabase reopens the file.
	    db.close();
	    super.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs on open when the stored version is below R.integer.db_version_meaning_second. It
		// only drops tables and creates no rows.
		db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE); // Dropping previous table
		db.execSQL("DROP TABLE IF EXISTS android_metadata"); // Dropping previous table
		// The table check of the next read copies the new database, once this transaction no longer holds the file
	}
	
	/**
	 * Returns the row for id, with the passed word and the first_word column as meaning. Returns
	 * an empty SearchResult when no row matches or the query fails.
	 */
	SearchResult getAllData(int id, String word) {
		SearchResult result = new SearchResult();
		this.db = this.getReadableDatabase();	
		Cursor cursor;
		// Checking if table exists in database or not
		cursor = this.db.rawQuery("SELECT count() FROM sqlite_master WHERE type='table' and name = ? ", new String[] {DB_TABLE});
		if (cursor.moveToFirst()) {
			// count() is read as text, so "0" means the table is absent.
			if (cursor.getString(0).equalsIgnoreCase("0")) {
				close(); // The copy must not overwrite an open database
				copyDataBase(); // Copying database again
				this.db = this.getReadableDatabase();
			}
		} else {
			Log.d("myTag: ", "sqlite_master table query problem");
		}
		cursor.close();
		try {
			// Column and table names come from resources; only id is bound as a parameter.
			cursor = this.db.rawQuery("select " + myContext.getResources().getString(R.string._id) + ", " + 
					myContext.getResources().getString(R.string.first_word) + " from " + DB_TABLE + " where " + 
					myContext.getResources().getString(R.string._id) + " = ? ", new String[] {String.valueOf(id)});
			if (cursor.moveToFirst()) {
				result = new SearchResult((cursor.getInt(0)), word, cursor.getString(1)); // Generating result
			}
			cursor.close();
		} catch (SQLiteException exception) {
			cursor.close();
			Log.d("myTag: Exception = ", exception.toString());
			Toast.makeText(myContext.getApplicationContext(), "Close the Application and open again.", Toast.LENGTH_SHORT).show();
		}
		
		return result;
	}
	
}
