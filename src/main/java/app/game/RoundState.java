/*
 * Holds one two-player match: each player's name and id, the current and total round counts, and
 * per-round points and words in fixed nine-slot arrays. Points and words are set from one string
 * each, which is handed with the existing array to MiscUtils. They are read back by index or as a
 * whole array, and isChallengeOver compares the two round counters.
 */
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
	 * Nine slots per player; an index outside 0 to 8 in the indexed getters throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] playerTwoPoints = new int[9];
	private int[] playerOnePoints = new int[9];
	private String[] playerOneWords = new String[9];
	private String[] playerTwoWords = new String[9];

	/* Getters */
	public String getPlayerOneName() { return playerOneName; }
	public String getPlayerTwoName() { return playerTwoName; }
	public String getPlayerOneId() { return playerOneId; }
	public String getPlayerTwoId() { return playerTwoId; }

	public int getRound() { return round; }
	public int getPlayerTwoPoints(int index) { return playerTwoPoints[index]; }
	public int getPlayerOnePoints(int index) { return playerOnePoints[index]; }
	public int getTotalRounds() { return totalRounds; }
	
	/**
	 * Returns the field itself, not a copy, so a caller's writes change this state.
	 */
	public int[] getPlayerTwoPointsList() { return playerTwoPoints; }
	public int[] getPlayerOnePointsList() { return playerOnePoints; }
	
	public String getPlayerOneWord(int index) { return playerOneWords[index]; }
	public String getPlayerTwoWord(int index) { return playerTwoWords[index]; }
	
	public String[] getPlayerOneWordList() { return playerOneWords; }
	public String[] getPlayerTwoWordList() { return playerTwoWords; }
		
	/**
	 * True once round is past totalRounds, so after the last turn has been played.
	 */
	public boolean isChallengeOver() { return round > totalRounds; }
		
	public void setPlayerOneName(String playerOneName) { this.playerOneName = playerOneName; }
	public void setPlayerTwoName(String playerTwoName) { this.playerTwoName = playerTwoName; }
	public void setPlayerOneId(String playerOneId) { this.playerOneId = playerOneId; }
	public void setPlayerTwoId(String playerTwoId) { this.playerTwoId = playerTwoId; }
	/**
	 * No range check; with totalRounds 3, a round of 3 keeps the challenge running and 4 ends it.
	 */
	public void setRound(int round) { this.round = round; }
	/**
	 * The field is never reassigned, so an array obtained earlier from a list getter stays the one
	 * in use.
	 */
	public void setPlayerTwoPoints(String points) { MiscUtils.parseIntArray(points, this.playerTwoPoints); }
	public void setPlayerOnePoints(String points) { MiscUtils.parseIntArray(points, this.playerOnePoints); }
	public void setTotalRounds(int totalRounds) { this.totalRounds = totalRounds; }
	public void setPlayerOneWords(String words) { MiscUtils.parseStringArray(words, this.playerOneWords); }
	public void setPlayerTwoWords(String words) { MiscUtils.parseStringArray(words, this.playerTwoWords); }

}
