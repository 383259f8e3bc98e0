package app.game;

import app.util.MiscUtils;

/**
 * Clase para representar el estado de un juego
 */
public class RoundState {

	private String word, category, clue, translation;
	/**
	 * maxErrors starts at -1, so hasErrorsLeft() stays false until setMaxErrors gives a value
	 * above errors.
	 */
	private int  errors, maxErrors = -1;
	/**
	 * Nine entries each. The setters parse into these same arrays in place, so arrays returned by
	 * the getters see later updates.
	 */
	private int[] letterSlots = new int[9];
	private int[] letterOrder = new int[9];
	private String[] slotWords = new String[9];
	private String[] slotHints = new String[9];

	/* Getters */
	public String getWord() { return word; }			// Palabra
	public String getCategory() { return category; }	// Categoria
	public String getClue() { return clue; }			// Pista
	public String getTranslation() { return translation; }

	public int getMaxErrors() { return maxErrors; }	// Cantidad de errores maxima
	public int getLetterSlot(int index) { return letterSlots[index]; }
	public int getLetterOrder(int index) { return letterOrder[index]; }
	public int getErrors() { return errors; } 	// Cantidad de errores actual
	
	/**
	 * Returns the internal array, so writes by the caller change this state.
	 */
	public int[] getLetterSlots() { return letterSlots; }
	public int[] getLetterOrders() { return letterOrder; }
	
	public String getSlotWord(int index) { return slotWords[index]; }
	public String getSlotHint(int index) { return slotHints[index]; }
	
	public String[] getSlotWordList() { return slotWords; }
	public String[] getSlotHintList() { return slotHints; }
		
	/**
	 * True only while errors is strictly below the limit. With maxErrors 6, the sixth error ends
	 * the round.
	 */
	public boolean hasErrorsLeft() { return maxErrors > errors; }
		
	public void setWord(String word) { this.word = word; }
	public void setCategory(String category) { this.category = category; }
	public void setClue(String clue) { this.clue = clue; }
	public void setTranslation(String translation) { this.translation = translation; }
	public void setMaxErrors(int maxErrors) { this.maxErrors = maxErrors; }
	public void setLetterSlots(String slots) { MiscUtils.parseIntArray(slots, this.letterSlots); }
	public void setLetterOrders(String order) { MiscUtils.parseIntArray(order, this.letterOrder); }
	public void setErrors(int errors) { this.errors = errors; }
	public void setSlotWords(String words) { MiscUtils.parseStringArray(words, this.slotWords); }
	public void setSlotHints(String hints) { MiscUtils.parseStringArray(hints, this.slotHints); }

}
