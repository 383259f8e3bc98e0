/*
 * Manages the user's SQLite file, userdata, as one shared helper at schema version 8. Construction
 * runs ensureDatabase, which probes and migrates an existing file, lets the helper open and close
 * it, and copies the bundled asset when none was found. It then opens the static read-write handle
 * used by rawQuery, execute, insertRow and updateRows. The version lives in an info table, and
 * onUpgrade reuses the same migration.
 */
package app.hangman.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.text.format.Time;

import com.valtetor.hangman2.util.SoodexApp;

import app.game.CostCalculator;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UserDatabase extends SQLiteOpenHelper {
	/**
	 * Static, so the constructor's value replaces this default before any open and is shared by
	 * every use.
	 */
	private static String dbPath = "/data/data/com.example.hangman2/databases/";
    // Base de datos del usuario
    private static SQLiteDatabase database;
	
	// Instancia de esta clase
	private static UserDatabase instance;
	
	private static String dbName = "userdata";
	
	private UserDatabase() {
		// Version 8 here is the same target checkVersion uses; getReadableDatabase calls onUpgrade
		// when the file's stored version is lower.
		super(SoodexApp.getAppContext(), dbName, null, 8);
    	if(Build.VERSION.SDK_INT >= 17){
    		dbPath = SoodexApp.getAppContext().getApplicationInfo().dataDir + "/databases/";
    		String dbPath2 = SoodexApp.getAppContext().getApplicationInfo().dataDir + "/";
         } else {
        	 dbPath = Environment.getDataDirectory() + "/data/" + SoodexApp.getAppContext().getPackageName() + "/databases/";
        	 String dbPath2 = Environment.getDataDirectory() + "/data/" + SoodexApp.getAppContext().getPackageName() + "/";
         }
    	
    	try {
    		// Crear la base de datos si no existe
    		ensureDatabase();
    	} catch (Exception e) {
    		throw e;
    	}
    	
        try {        
            openDatabase();
        }
        catch (Exception e) {
        	SoodexApp.reportError(e);
        	throw e;
        }
	}
	
	/**
	 * A file that fails to open read-write counts as absent; one that opens is migrated by
	 * checkVersion before closing, so the probe also upgrades it.
	 */
	private boolean databaseExists() {
		SQLiteDatabase db = null;
		
		try {
			db = SQLiteDatabase.openDatabase(dbPath + dbName, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) { }
		
		if (db != null) {
			checkVersion(db);
			db.close();
		}
			
		return (db != null ? true : false);	
	}
	
	private void checkVersion(SQLiteDatabase db) {
		int currentVersion = 1;
		Cursor cr = null;
		
		try {		
			// Check if table exists
			cr = db.rawQuery("SELECT version FROM info;", null);
		} catch(Exception e) { }

		// No info table or no row leaves version 1, which falls below 8 and triggers
		// upgradeVersion; a stored 5 becomes 8 the same way.
		if (cr != null && cr.getCount() > 0) {
			cr.moveToFirst();
			currentVersion = cr.getInt(cr.getColumnIndex("version"));
			cr.close();
		} else if (cr != null) {
			cr.close();
		}
		
		if (currentVersion < 8)
			upgradeVersion(db, currentVersion, 8);		
	}
	
	private void ensureDatabase() {
		boolean dbExist = false;
		
		try {
			dbExist = databaseExists();
		} catch (Exception e) {
			throw e;
		}
		// Abrir la base de datos
		try
		{
			// Lets the helper create an empty file when none exists and run onCreate or onUpgrade;
			// the asset copy below then overwrites that file.
			getReadableDatabase().close();
		}
		catch(Exception e) {
			SoodexApp.reportError(e);
			throw e;
		}
		
		if (!dbExist) {
			// Si no exite copiar la base de datos desde "assets"
			try {
				copyFromAssets();
			} catch(Exception e) {
				SoodexApp.reportError(e);
				throw e;
			}
			
			// The balance preference is seeded only when the file was copied, not when one already
			// existed.
			SoodexApp.putInt("sp161", CostCalculator.basePrice);			
		}
	} 
	
	/**
	 * Not synchronized; a constructor exception propagates and leaves instance null, so the next
	 * call tries again.
	 */
	public static UserDatabase getInstance() {
		if (instance == null) {
			try {
				instance = new UserDatabase();
			} catch (Exception e) {
				throw e;
			}
		}
		return instance;
	}
	
	@Override
	public synchronized void close() {
	    if(database != null) 
		    database.close();
	    super.close();
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		checkVersion(db);
    }

	private void openDatabase() {		
		String path = dbPath + dbName;
		
		try {
			database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);	
		} catch(SQLException e) {
    		throw e;
		}
	}
	
	public void insertRow(String tableName, ContentValues cv) {
		try {
			database.insert(tableName, null, cv);	
		} catch (SQLException e) {
			throw e;
		}	
	}
	
	private void upgradeVersion(SQLiteDatabase db, int oldVersion, int version) {
		int ver = oldVersion;
		
		if (ver < version)
		{
			while(++ver <= version) {
				
			}
						
			// Upgrade the database's version; a store without the info table or its row gets them
			db.execSQL("CREATE TABLE IF NOT EXISTS info (version INTEGER);");
			// Adds a row only when the table is empty, so the update below has a row to set: a
			// file without info ends with one row holding 8.
			db.execSQL("INSERT INTO info (version) SELECT 0 WHERE NOT EXISTS (SELECT 1 FROM info);");
			db.execSQL("UPDATE info SET version=" + String.valueOf(version) + ";");
		}
	}
		
	/**
	 * Copies the asset in 1024-byte chunks over the database file; on failure the open streams are
	 * closed and the exception rethrown unchecked.
	 */
	public void copyFromAssets(){
		
    	try {
	        InputStream OInStream = SoodexApp.getAppContext().getAssets().open(dbName);
	        String outFileName = dbPath + dbName;
	        
	        OutputStream OOutStream = null;
	        try {
	        	OOutStream = new FileOutputStream(outFileName);
	        } catch (Exception e) {
	        	OInStream.close();
	        	throw e;
	        }
	        
	        byte[] buffer = new byte[1024];
	        int length;
	        
	        try {
		        while ((length = OInStream.read(buffer)) > 0){
		        	OOutStream.write(buffer, 0, length);
		        }
	        } catch (Exception e) {
	        	OOutStream.close();
	        	OInStream.close();
	        	throw e;
	        }
	        
	        //Close the streams
	        OOutStream.flush();
	        OOutStream.close();
	        OInStream.close();
	        
	        // Tratar de actualizar la fecha de sincronizacion
	        recordSyncTime();	
        
    	} catch (Exception e) {
    		throw sneakyThrow(e);
    	}
    }
	
    /**
     * Saves the current time text in sp032, or the fixed fallback text if Time fails, and sets
     * sp010 to true in both cases.
     */
    private void recordSyncTime() {
        try {
			Time now = new Time();
			now.setToNow();
			SoodexApp.putPref("sp032", now.toString());
          } catch (Exception e) {
        	  SoodexApp.putPref("sp032", "2000.01.01 00:00:00.000 UTF 00"); /* Sentinel value */
          }
          
          SoodexApp.putBool("sp010", true);
    }

	public Cursor rawQuery(String sql) {
		Cursor cr;

		try {
			cr = database.rawQuery(sql, null);
		} catch(SQLException e) {
			throw e;
		}

		return cr;
    }
	
	public void execute(String sql) {
		database.execSQL(sql);
	}
	
	/**
	 * The where clause gets no bound arguments, so values must be written into it; returns the
	 * number of rows changed.
	 */
	public int updateRows(String table, ContentValues values, String whereClause) {
		int rows;
		
		try {
			rows = database.update(table, values, whereClause, null);	
		} catch (SQLException e) {
			throw e;
		}
				
		return rows;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {		
	}

	// Relanzar una excepcion comprobada sin declararla
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes the cast unchecked, so a checked exception escapes without a throws
		// clause; the RuntimeException return type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
