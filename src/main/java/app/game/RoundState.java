package app.game;

import app.util.MiscUtils;

/**
 * Clase para representar el estado de un juego
 */
public class RoundState {

	private String playerOneName, playerTwoName, playerOneId, playerTwoId;
	/**
	 * round starts at -1, so isChallengeOver() stays false until setRound gives a value
	 * above totalRounds.
	 */
	private int  totalRounds, round = -1;
	/**
	 * Nine entries each. The setters parse into these same arrays in place, so arrays returned by
	 * the getters see later updates.
	 */
	private int[] letterSlots = new int[9];
	private int[] letterOrder = new int[9];
	private String[] slotWords = new String[9];
	private String[] slotHints = new String[9];

	/* Getters */
	public String getPlayerOneName() { return playerOneName; }
	public String getPlayerTwoName() { return playerTwoName; }
	public String getPlayerOneId() { return playerOneId; }
	public String getPlayerTwoId() { return playerTwoId; }

	public int getRound() { return round; }
	public int getLetterSlot(int index) { return letterSlots[index]; }
	public int getLetterOrder(int index) { return letterOrder[index]; }
	public int getTotalRounds() { return totalRounds; }
	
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
	 * True once round is past totalRounds, so after the last turn has been played.
	 */
	public boolean isChallengeOver() { return round > totalRounds; }
		
	public void setPlayerOneName(String playerOneName) { this.playerOneName = playerOneName; }
	public void setPlayerTwoName(String playerTwoName) { this.playerTwoName = playerTwoName; }
	public void setPlayerOneId(String playerOneId) { this.playerOneId = playerOneId; }
	public void setPlayerTwoId(String playerTwoId) { this.playerTwoId = playerTwoId; }
	public void setRound(int round) { this.round = round; }
	public void setLetterSlots(String slots) { MiscUtils.parseIntArray(slots, this.letterSlots); }
	public void setLetterOrders(String order) { MiscUtils.parseIntArray(order, this.letterOrder); }
	public void setTotalRounds(int totalRounds) { this.totalRounds = totalRounds; }
	public void setSlotWords(String words) { MiscUtils.parseStringArray(words, this.slotWords); }
	public void setSlotHints(String hints) { MiscUtils.parseStringArray(hints, this.slotHints); }

}
