package app.hangman.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.valtetor.hangman2.util.SoodexApp;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Word store copied from the asset "gamedata". One shared instance and one static connection.
 */
public class GameDatabase extends SQLiteOpenHelper {
	private String dbPath = "/data/data/com.example.hangman2/databases/";
    // Base de datos de facil, normal y dificil
    private static SQLiteDatabase database;
	
	// Instancia de esta clase
	private static GameDatabase instance;

	// Set by onUpgrade, so that ensureDatabase copies the asset once the helper has closed the file.
	private boolean outdated;
	
	private static String dbName = "gamedata";
	
	/**
	 * Order matters: the file is checked, rebuilt or copied before openDatabase opens the static
	 * connection. Errors reach getInstance.
	 */
	GameDatabase() {
		super(SoodexApp.getAppContext(), dbName, null, 7);
    	if(Build.VERSION.SDK_INT >= 17){
    		this.dbPath = SoodexApp.getAppContext().getApplicationInfo().dataDir + "/databases/";
    		String dbPath2 = SoodexApp.getAppContext().getApplicationInfo().dataDir + "/";
         } else {
        	 this.dbPath = "/data/data/" + SoodexApp.getAppContext().getPackageName() + "/databases/";
        	 String dbPath2 = "/data/data/" + SoodexApp.getAppContext().getPackageName() + "/";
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
        	throw e;
        }
	}
	
	private void recreate(SQLiteDatabase oSqliteDb)
	{
		// forzar actualizacion
		close();
		if (oSqliteDb != null && oSqliteDb.isOpen())
			oSqliteDb.close();
		
		SoodexApp.getAppContext().deleteDatabase(dbName);

		try {
			copyFromAssets();
		}catch (Exception e) {
			SoodexApp.reportError(e);
		}
    	try {
            openDatabase();
        }
        catch (Exception e) {
        	SoodexApp.reportError(e);
        }
	}
		
	/**
	 * Opens the file directly. checkVersion may rebuild it as a side effect. Returns true whenever
	 * the first open succeeded.
	 */
	private boolean databaseExists() {
		SQLiteDatabase db = null;
		
		try {
			db = SQLiteDatabase.openDatabase(dbPath + dbName, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) { }
		
		if (db != null) {
			checkVersion(db);
			if (db != null && db.isOpen())
				db.close();
		}
			
		return (db != null ? true : false);	
	}
	
	/**
	 * Rebuild happens when the info table is missing (version reads as 1), the version is below 7,
	 * or sp015 was set by a failed word read. sp015 is removed first, so one flag causes one
	 * rebuild.
	 */
	private void checkVersion(SQLiteDatabase db) {
		int currentVersion = 1;
		Cursor cr = null;
		
		try {		
			// Check if table exists
			cr = db.rawQuery("SELECT version FROM info;", null);
		} catch(Exception e) { }

		if (cr != null && cr.getCount() > 0) {
			cr.moveToFirst();
			currentVersion = cr.getInt(cr.getColumnIndex("version"));
			cr.close();
		} else if (cr != null) {
			cr.close();
		}
		
		if (currentVersion < 7 || SoodexApp.getBool("sp015", false)) {
			SoodexApp.removePref("sp015");
			
			recreate(db);
		}
	}
	
	/**
	 * getReadableDatabase runs the helper's own create and upgrade before a missing or outdated file
	 * is replaced by the asset copy.
	 */
	private void ensureDatabase() {
		boolean dbExist = false;
		
		try {
			dbExist = databaseExists();
		} catch (Exception e) {
			SoodexApp.reportError(e);
			throw e;
		}
		// Abrir la base de datos
		try
		{
			getReadableDatabase().close();
		}
		catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		if (!dbExist || outdated) {
			// Si no exite copiar la base de datos desde "assets"
			try {
				copyFromAssets();
			} catch(Exception e) {
				SoodexApp.reportError(e);
				throw e;
			}
		}
	} 
	
	public static GameDatabase getInstance() {
		if (instance == null) {
			try {
				instance = new GameDatabase();
			} catch (Exception e) {
				throw e;
			}
		}
		return instance;
	}
	
	private void openDatabase() {
		try {
			// Reuses the static connection while it is still open.
			if (database == null || !database.isOpen()) {
				String path = dbPath + dbName;
   			
				database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
			}
    	} catch(Exception e) {
    		throw e;
    	}
	}
	
	@Override
	public synchronized void close() {
	    if(database != null) 
		    database.close();
	    super.close();
	}
		
    /**
     * Overwrites the file at dbPath with the asset in 1024-byte chunks. Checked exceptions are
     * rethrown unchecked through sneakyThrow.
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
	
    	} catch (Exception e) {
    		throw sneakyThrow(e);
    	}
    }
    
    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor query(String sql) {
    	Cursor cr = database.rawQuery(sql, null);
		return cr;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
		// Any helper version change replaces the file with the asset copy instead of migrating it.
		// The helper is still opening the file here and may not be closed, so the copy is made
		// once getReadableDatabase returns.
		outdated = true;
    }

	// Relanzar una excepcion comprobada sin declararla
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
