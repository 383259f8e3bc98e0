package app.game;

import android.database.Cursor;
import android.database.SQLException;

import com.valtetor.hangman2.R;
import com.valtetor.hangman2.util.SoodexApp;

import app.hangman.store.GameDatabase;
import app.hangman.store.LanguageManager;
import app.util.MiscUtils;
import app.util.hash.WordHashes;

import java.util.Random;

public class WordPicker {
	/**
	 * Ring buffer of the last 75 picked word ids for the loaded difficulty. Picked ids start at 1,
	 * so a 0 slot never blocks a pick.
	 */
	private int[] recentIds = new int[75];
	private int recentIndex, mode = 0;
	
	/**
	 * Only the last rows - 1 picks count (all 75 when rows is unknown), so a table of 75 words or
	 * fewer still has a word that is not recent.
	 */
	private boolean isRecent(int id, int rows) {
		int window = rows > 0 ? Math.min(recentIds.length, rows - 1) : recentIds.length;
		for (int k = 1; k <= window; k++) {
			if (recentIds[MiscUtils.positiveMod(recentIndex - k, recentIds.length)] == id)
				return true;
		}
		return false;
	}
	
	/**
	 * Reloads the buffer and write position only when the difficulty changes, so repeated calls
	 * keep in-memory state. Values other than 1 to 3 change nothing.
	 */
	private void selectMode(int modo) {		
		if (mode != modo) {
			switch(modo) {
			case 1: 		
				mode = 1;
				// Cargar los parametros
				MiscUtils.parseIntArray(SoodexApp.getPref("sp037", ""), recentIds);
				recentIndex = SoodexApp.getInt("sp038", 0);
				break;
			case 2: 
				mode = 2;
				// Cargar los parametros
				MiscUtils.parseIntArray(SoodexApp.getPref("sp039", ""), recentIds);
				recentIndex = SoodexApp.getInt("sp040", 0);
				break;
			case 3: 
				mode = 3;
				// Cargar los parametros
				MiscUtils.parseIntArray(SoodexApp.getPref("sp041", ""), recentIds);
				recentIndex = SoodexApp.getInt("sp042", 0);
				break;
			}
		}
	}
	
	/**
	 * Returns nine ids joined by "|", three per difficulty in the order 1, 2, 3, e.g.
	 * "12|40|7|3|88|19|5|61|2". Returns null if any step throws.
	 */
	public String buildIdSequence(int languageId) {
		try {
			String sequences = "";
		
			selectMode(1);
			for (int i = 0; i < 3; i++) {
				sequences += pickWordId(1, languageId) +"|";
			}
			
			selectMode(2);
			for (int i = 0; i < 3; i++) {
				sequences += pickWordId(2, languageId) +"|";
			}
			
			selectMode(3);
			for (int i = 0; i < 3; i++) {
				sequences += pickWordId(3, languageId) +"|";
			}
		
			// Drops the trailing separator.
			return sequences.substring(0, sequences.length() - 1);
			
		} catch(Exception e) {
			SoodexApp.reportError(e);
			return null;
		}
	}
	
	/**
	 * E.g. difficulty 2 with code "es" gives "pal_es_normal". Returns null for a difficulty
	 * outside 1 to 3 or an index with no code.
	 */
	private static String buildTableName(int difficulty, int languageId) {
		String tableName = null, langCode = null;
		
		switch(difficulty) {
			case 1: tableName = "facil"; break;
			case 2: tableName = "normal"; break;
			case 3: tableName = "dificil"; break;		
		}
		
		langCode = LanguageManager.getCodeByIndex(languageId);
		
		if (tableName == null || langCode == null)
			return null;
		
		return "pal_" + langCode + "_" + tableName;
	}
	
	// array: palabra, clave, cat_id
	public String[] getWordEntry(int difficulty, int languageId, int wordId) {
		String appHashCode = SoodexApp.getAppContext().getString(R.string.MY_APP_HASH);
		String[] wordEntry = new String[3];
		String tableName = buildTableName(difficulty, languageId);
		
		if (tableName == null) {
			// Idioma o dificultad invalidos
			return null;
		}
		
		// An id of 0 means the caller wants a random word.
		if (wordId == 0) {
			// Ninguna palabra seleccionada, seleccionar una palabra aleatoriamente
			wordId = pickWordId(difficulty, languageId);
		}
		
		GameDatabase db;
		Cursor cr;		
		try {
			db = GameDatabase.getInstance();
		} catch (Exception e) {
			SoodexApp.putBool("sp015", true);
			SoodexApp.reportError(e);
			return null;
		}				

		try {
			String sql = "SELECT _id, cat_id, palabra FROM " + tableName + " WHERE _id = " + String.valueOf(wordId);
			cr = db.query(sql);
			cr.moveToFirst();
		} catch (SQLException e) {
			// Error al leer la base de datos
			SoodexApp.putBool("sp015", true);
			SoodexApp.reportError(e);
			return null;
		}
		
        try {
			wordEntry[0] = cr.getString(cr.getColumnIndex("palabra"));
			wordEntry[1] = WordHashes.hashWord(appHashCode, wordEntry[0]);
			wordEntry[2] = String.valueOf(cr.getInt(cr.getColumnIndex("cat_id")));
        } catch(Exception e) {
            cr.close();
            SoodexApp.putBool("sp015", true);
            SoodexApp.reportError(e);
            return null;
        }
         
        cr.close();
        
		return wordEntry;
	}
	
		
	/**
	 * Ids are drawn from 1 to rows. If nextInt throws (rows of 0 or less), the range 1 to 100 is
	 * used instead.
	 */
	public int pickWordId(int difficulty, int languageId) {
		int id = 0, rows;
		boolean encontrado = false;
		Random generator = new Random();
		
		// Cargar los parametros
		selectMode(difficulty);
		
		String tableName = buildTableName(difficulty, languageId);
		
		if (tableName == null)
			return 0;
		
		rows = SoodexApp.countRows(tableName);
		
		// Keeps drawing until the id is not among the last 75 picks for this difficulty, or the last
		// rows - 1 picks when the table is smaller.
		while (!encontrado) {							
			try {
				id = generator.nextInt(rows) + 1; /* 1-Rows */
			} catch (Exception e) {
				SoodexApp.reportError(e);
				id = generator.nextInt(100) + 1; // Si falla, usar un rango de 100
			}
			
			// Se encontro una palabra que no ha salido recientemente?
			if (!isRecent(id, rows)) {
				// Si la encontramos salimos del bucle
				encontrado = true;
			}
		}

		// Recordar esta palabra para la proxima vez que se solicite una clave
		recentIds[recentIndex] = id;
		
		// Wraps the write position after index 74, so the oldest entry is overwritten next.
		if (recentIndex == recentIds.length - 1) 
			recentIndex = 0;
		else
			recentIndex++;
		
		// Salvar los parametros
		switch(difficulty) {
		case 1: 
			SoodexApp.putPref("sp037", MiscUtils.joinIntArray(recentIds));
			SoodexApp.putInt("sp038", recentIndex);
			break;
		case 2: 
			SoodexApp.putPref("sp039", MiscUtils.joinIntArray(recentIds));
			SoodexApp.putInt("sp040", recentIndex);
			break;
		case 3: 
			SoodexApp.putPref("sp041", MiscUtils.joinIntArray(recentIds));
			SoodexApp.putInt("sp042", recentIndex);
			break;
		}
		
		// Retornar el id de la palabra
		return id;
	}
}
