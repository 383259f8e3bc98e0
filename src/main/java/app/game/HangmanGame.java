/*
 * Runs one hangman word from start to finish: it picks or receives a word, builds a
 * space-separated mask, applies letter guesses and paid hints, and scores the result when the word
 * is solved or six misses are reached. The game is started through startWithWord, or through
 * startNewGame for the round-based mode 4. It then moves through guessLetter and useHint, and
 * updateStage decides the outcome and hands it to dispatchMode. Progress persists in preferences
 * through two key sets: saveState and loadState for modes other than 4, and saveSession and
 * loadSession for mode 4. The constructor calls restore, so a stored game is reloaded as soon as
 * the object is built. setAlphabet must be called before a word is masked, because buildMask and
 * revealBombLetters read the alphabet.
 */
package app.game;

import android.text.format.Time;

import app.hangman.store.AnalyticsHelper;
import app.util.MiscUtils;

import com.valtetor.hangman2.R;
import com.valtetor.hangman2.util.SoodexApp;

import java.util.Random;

public class HangmanGame {
	/**
	 * Extra reward for winning a word in mode 1, indexed by difficulty minus one, so difficulty
	 * must be 1 to 3 here.
	 */
	private static final int[] LEVEL_BONUS = new int[]{15, 22, 29};
	private VersusGameState savedGame;
	private WordPicker wordProvider;
	/**
	 * One character per letter followed by a space, so letter i sits at index i*2 and "_" marks a
	 * hidden letter.
	 */
	public String maskedWord;
	/**
	 * Letters shown by the letter hint, one character per reveal; its length counts toward
	 * remainingLetters.
	 */
	public String revealedLetters;
	private int rank;
	public int wordLength;
	/**
	 * Letters shown at the start because they fall outside the alphabet, or the first letter on
	 * difficulty 1.
	 */
	public int revealedCount;
	public int hintsUsed[] = new int[3];
	private int hintCounters[] = new int[3];
	public int categoryId;
	public int lastChanceHits;
	public int correctCount;
	public int wrongCount;
	/**
	 * Stage 0 means no word, 1 started, 2 after the first guess or hint, 3 won, 4 lost or
	 * forfeited, and -1 cancelled.
	 */
	private int stage = 0;
	private int score = 0;
	private int botScore = 0;
	public boolean hintUsed = false;
	public boolean dictionaryOpened = false;
	public Boolean unlockedAchievements[] = new Boolean[23];
	public int hintPositions[] = new int[3];
	private String answerWord;
	private String guessedLetters;
	private String alphabet = null;
	private Time clock = new Time();
	private long startTime;
	private int bonusPoints;
	private int mode;
	private int difficulty;
	private int languageId;
	private boolean autoHintsEnabled = true;
	boolean achievementsEnabled = false;

	public HangmanGame(int mode, int difficulty, int languageId) {
		this.mode = mode;
		this.difficulty = difficulty;
		this.languageId = languageId;
		restore();
	}

	/**
	 * Clears all per-word state; maskedWord must be emptied here because buildMask appends to it.
	 */
	private void reset() {
		hintUsed = false;
		clock.setToNow();
		startTime = clock.toMillis(false);
		stage = 0;
		score = 0;
		botScore = 0;
		bonusPoints = 0;

		answerWord = "";
		wordLength = 0;
		revealedCount = 0;
		maskedWord = "";
		correctCount = 0;
		wrongCount = 0;
		guessedLetters = "";
		revealedLetters = "";
		lastChanceHits = 0;
		hintUsed = false;
		dictionaryOpened = false;
		hintsUsed[0] = 0;
		hintsUsed[1] = 0;
		hintsUsed[2] = 0;

		unlockedAchievements = new Boolean[23];
		hintPositions[0] = -1;
		hintPositions[2] = -1;
		hintPositions[1] = -1;
	}

	/**
	 * Writes every field that loadState reads back, under the key set used by modes other than 4.
	 */
	private void saveState() {
		SoodexApp.putPref("sp078", answerWord);
		SoodexApp.putPref("sp079", maskedWord);
		SoodexApp.putInt("sp080", wordLength);
		SoodexApp.putInt("sp081", revealedCount);
		SoodexApp.putInt("sp082", categoryId);
		SoodexApp.putInt("sp086", languageId);
		SoodexApp.putInt("sp085", stage);
		SoodexApp.putInt("sp087", mode);
		SoodexApp.putInt("sp088", score);
		SoodexApp.putInt("sp089", bonusPoints);
		SoodexApp.putInt("sp090", difficulty);
		SoodexApp.putInt("sp091", correctCount);
		SoodexApp.putInt("sp092", wrongCount);
		SoodexApp.putPref("sp093", guessedLetters);
		SoodexApp.putPref("sp094", revealedLetters);
		SoodexApp.putLong("sp095", startTime);
		SoodexApp.putInt("sp096", lastChanceHits);
		SoodexApp.putBool("sp097", hintUsed);
		SoodexApp.putBool("sp098", dictionaryOpened);
		SoodexApp.putPref("sp099", MiscUtils.joinIntArray(hintsUsed));
		SoodexApp.putPref("sp100", MiscUtils.joinIntArray(hintCounters));
		SoodexApp.putPref("sp101", MiscUtils.joinIntArray(hintPositions));
	}

	/**
	 * Fields missing from storage default to -1 or empty, so isValid rejects a partial save. A
	 * failed validation wipes both memory and storage, while an exception only reports the error
	 * and leaves the fields as loaded.
	 */
	private boolean loadState() {
		try {
			if (SoodexApp.getInt("sp085", -1) != -1) {
				stage = SoodexApp.getInt("sp085", stage);
				languageId = SoodexApp.getInt("sp086", SoodexApp.getLanguageManager().getLanguageIndex());
				answerWord = SoodexApp.getPref("sp078", "");
				categoryId = SoodexApp.getInt("sp082", 0);
				maskedWord = SoodexApp.getPref("sp079", "");
				wordLength = SoodexApp.getInt("sp080", 0);
				revealedCount = SoodexApp.getInt("sp081", -1);
				score = SoodexApp.getInt("sp088", -1);
				bonusPoints = SoodexApp.getInt("sp089", 0);
				difficulty = SoodexApp.getInt("sp090", 0);
				mode = SoodexApp.getInt("sp087", 0);
				correctCount = SoodexApp.getInt("sp091", -1);
				wrongCount = SoodexApp.getInt("sp092", -1);
				guessedLetters = SoodexApp.getPref("sp093", "");
				revealedLetters = SoodexApp.getPref("sp094", "");
				startTime = SoodexApp.getLong("sp095", -1L);
				lastChanceHits = SoodexApp.getInt("sp096", -1);
				hintUsed = SoodexApp.getBool("sp097", false);
				dictionaryOpened = SoodexApp.getBool("sp098", false);
				MiscUtils.parseIntArray(SoodexApp.getPref("sp099", "false|false|false"), hintsUsed);
				MiscUtils.parseIntArray(SoodexApp.getPref("sp100", "0|0|0"), hintCounters);
				// When the stored hint positions cannot be parsed, the pref sp036 is removed.
				if (!MiscUtils.parseIntArray(SoodexApp.getPref("sp101", ""), hintPositions)) {
					SoodexApp.removePref("sp036");
				}
			}
			if (!isValid()) {
				reset();
				clearSession();
				return false;
			}

			return true;

		} catch (Exception e) {
			SoodexApp.reportError(e);

			return false;
		}
	}

	/**
	 * Stores a reduced key set for mode 4, without start time, last-chance hits or hint flags;
	 * this matches isValid, which skips those checks in mode 4. Nothing is written before the game
	 * has started (stage 0) or after a cancel (stage -1).
	 */
	private void saveSession() {
		if (stage > 0) {
			SoodexApp.putPref("sp142", answerWord);
			SoodexApp.putPref("sp143", maskedWord);
			SoodexApp.putInt("sp144", wordLength);
			SoodexApp.putInt("sp145", revealedCount);
			SoodexApp.putInt("sp146", categoryId);
			SoodexApp.putInt("sp148", stage);
			SoodexApp.putInt("sp149", mode);
			SoodexApp.putInt("sp157", languageId);
			SoodexApp.putInt("sp150", score);
			SoodexApp.putInt("sp151", difficulty);
			SoodexApp.putInt("sp152", correctCount);
			SoodexApp.putInt("sp153", wrongCount);
			SoodexApp.putPref("sp154", guessedLetters);
			SoodexApp.putPref("sp155", revealedLetters);
			SoodexApp.putPref("sp156", MiscUtils.joinIntArray(hintsUsed));
		}
	}

	/**
	 * Besides the word state, the versus round data must also load through
	 * VersusGameState.loadGame, otherwise the call returns false with the fields left half set.
	 */
	private boolean loadSession() {
		try {
			if (SoodexApp.getInt("sp148", 0) != 0) {
				stage = SoodexApp.getInt("sp148", stage);
				answerWord = SoodexApp.getPref("sp142", "");
				categoryId = SoodexApp.getInt("sp146", 0);
				maskedWord = SoodexApp.getPref("sp143", "");
				wordLength = SoodexApp.getInt("sp144", 0);
				revealedCount = SoodexApp.getInt("sp145", -1);
				mode = SoodexApp.getInt("sp149", 0);
				languageId = SoodexApp.getInt("sp157", -1);
				score = SoodexApp.getInt("sp150", 0);
				difficulty = SoodexApp.getInt("sp151", 0);
				correctCount = SoodexApp.getInt("sp152", -1);
				wrongCount = SoodexApp.getInt("sp153", -1);
				guessedLetters = SoodexApp.getPref("sp154", "");
				revealedLetters = SoodexApp.getPref("sp155", "");
				MiscUtils.parseIntArray(SoodexApp.getPref("sp156", "false|false|false"), hintsUsed);
				if (savedGame == null) {
					savedGame = new VersusGameState();
				}

				if (!savedGame.loadGame()) {
					return false;
				}
			}
			if (!isValid()) {
				reset();
				clearSavedSession();
				return false;
			}

			return true;

		} catch (Exception e) {
			SoodexApp.reportError(e);

			return false;
		}
	}

	/**
	 * Passes the result on by mode: mode 4 to the versus state, modes 2 and 3 to the score tracker, mode 1
	 * to finishLevel. Other modes do nothing.
	 */
	private void dispatchMode() {
		switch (mode) {
			default:
				break;

			case 4:
				savedGame.playRound(score, botScore);
				break;
			case 2:
			case 3:
				SoodexApp.getChallengeData().saveScore(score);
				break;
			case 1:
				finishLevel();
				break;
		}
	}

	// Maps an accented capital letter to its plain base letter
	private String normalizeLetter(String letter) {
		// equalsIgnoreCase lets lowercase accented letters match as well. ß maps to S, Ë is left
		// as it is when the language code is "ru", and any letter not listed is returned
		// unchanged.
		return !letter.equalsIgnoreCase("À") && !letter.equalsIgnoreCase("Á") && !letter.equalsIgnoreCase("Â") && !letter.equalsIgnoreCase("Ã") && !letter.equalsIgnoreCase("Æ") && !letter.equalsIgnoreCase("Ä") ? (!letter.equalsIgnoreCase("É") && !letter.equalsIgnoreCase("È") && !letter.equalsIgnoreCase("Ê") && !letter.equalsIgnoreCase("Ě") && (!letter.equalsIgnoreCase("Ë") || SoodexApp.getLanguageManager().getLanguageCode().equals("ru")) ? (!letter.equalsIgnoreCase("Í") && !letter.equalsIgnoreCase("Ì") && !letter.equalsIgnoreCase("Ï") && !letter.equalsIgnoreCase("Î") ? (!letter.equalsIgnoreCase("Ò") && !letter.equalsIgnoreCase("Ó") && !letter.equalsIgnoreCase("Ô") && !letter.equalsIgnoreCase("Õ") && !letter.equalsIgnoreCase("Œ") && !letter.equalsIgnoreCase("Ö") && !letter.equalsIgnoreCase("Ő") ? (!letter.equalsIgnoreCase("Ú") && !letter.equalsIgnoreCase("Ù") && !letter.equalsIgnoreCase("Û") && !letter.equalsIgnoreCase("Ü") && !letter.equalsIgnoreCase("Ů") && !letter.equalsIgnoreCase("Ű") ? (!letter.equalsIgnoreCase("Ç") && !letter.equalsIgnoreCase("Č") ? (!letter.equalsIgnoreCase("Ÿ") && !letter.equalsIgnoreCase("Ý") ? (letter.equalsIgnoreCase("Ď") ? "D" : (!letter.equalsIgnoreCase("Ľ") && !letter.equalsIgnoreCase("Ĺ") ? (letter.equalsIgnoreCase("Ň") ? "N" : (letter.equalsIgnoreCase("Ř") ? "R" : (!letter.equalsIgnoreCase("Š") && !letter.equalsIgnoreCase("ß") ? (letter.equalsIgnoreCase("Ť") ? "T" : (letter.equalsIgnoreCase("Ž") ? "Z" : letter)) : "S"))) : "L")) : "Y") : "C") : "U") : "O") : "I") : "E") : "A";
	}

	/**
	 * Returns up to four letters that are in the alphabet but neither guessed nor in the still
	 * hidden part of the word, and marks them as guessed. It returns null before the first move,
	 * after the game ends, or when no such letter is left.
	 */
	private String[] revealBombLetters() {
		if (stage != 1 && stage != 2) {
			return null;
		} else {
			String freeLetters = this.alphabet;

			int j;
			for (j = 0; j < this.guessedLetters.length(); ++j) {
				freeLetters = freeLetters.replace(this.guessedLetters.substring(j, j + 1), "");
			}

			String hiddenWord = this.answerWord;
			String auxLetra;

			// Shown positions are swapped for "$" instead of removed, so index j/2 keeps matching
			// the word until all "$" are stripped afterwards.
			for (j = 0; j < this.maskedWord.length(); j += 2) {
				auxLetra = this.maskedWord.subSequence(j, j + 1).toString();
				if (!auxLetra.equals("_")) {
					try {
						hiddenWord = hiddenWord.substring(0, j / 2).toString() + "$" + hiddenWord.substring(j / 2 + 1, hiddenWord.length()).toString();
					} catch (Exception e) {
						String details = "palabraEscondidaAjustada=" + hiddenWord == null ? "NULL" : hiddenWord;
						StringBuilder builder = new StringBuilder().append(details);
						if ("auxLetra=" + auxLetra == null) {
							auxLetra = "NULL";
						}
						builder.append(auxLetra).toString();
					}
				}
			}
			hiddenWord = hiddenWord.replace("$", "");

			// Hidden letters are normalized so that an accented letter in the word also removes
			// its plain base letter from the candidates.
			for (j = 0; j < hiddenWord.length(); ++j) {
				auxLetra = normalizeLetter(hiddenWord.substring(j, j + 1));
				freeLetters = freeLetters.replace(auxLetra, "");
			}

			Random rnd = new Random();
			String letters[] = new String[4];
			boolean success = false;
			// With more than four candidates, four distinct letters are drawn at random; with four
			// or fewer, all of them are taken in order.
			if (freeLetters.length() > 4) {
				success = true;

				for (j = 0; j < 4; ++j) {
					int idx = rnd.nextInt(freeLetters.length());
					String letter = freeLetters.substring(idx, idx + 1);
					freeLetters = freeLetters.replace(letter, "");
					letters[j] = letter;
					this.guessedLetters = this.guessedLetters + letter;
				}
			} else {

				for (j = 0; j < freeLetters.length(); ++j) {
					success = true;
					letters[j] = freeLetters.substring(j, j + 1);
					this.guessedLetters = this.guessedLetters + letters[j];
				}

			}
			if (success) {
				return letters;

			}
			return null;
		}
	}

	/**
	 * Reveals one random hidden letter. skip is a 1-based index among the "_" positions: with mask
	 * "_ B _ " and skip 2, the second underscore at index 4 becomes the word's third letter.
	 */
	private Boolean revealHintLetter() {
		if (stage != 1 && stage != 2) {
			return false;
		}
		int freeSpots = remainingLetters();

		if (freeSpots > 0) {
			Random rnd = new Random();
			int skip = rnd.nextInt(freeSpots) + 1;
			int counter = 0;

			for (int j = 0; j < maskedWord.length(); j += 2) {
				if (maskedWord.subSequence(j, j + 1).toString().equals("_")) {
					counter++;
					if (counter == skip) {
						String letter = answerWord.substring(j / 2, j / 2 + 1);
						revealedLetters = revealedLetters + letter;
						maskedWord = maskedWord.substring(0, j) + letter + " " + maskedWord.substring(j + 2, maskedWord.length());
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * A letter is masked only if its normalized form is in the alphabet; on difficulty 1 the first
	 * letter is always shown. Every shown letter adds to revealedCount.
	 */
	private void buildMask() {
		wordLength = answerWord.length();
		String letter;

		for (int j = 0; j < wordLength; ++j) {
			letter = normalizeLetter(answerWord.substring(j, j + 1));

			if (alphabet.contains(letter) && (difficulty != 1 || j != 0)) {
				maskedWord = maskedWord + "_ ";
			} else {
				maskedWord = maskedWord + letter + " ";
				revealedCount++;
			}
		}
	}

	/**
	 * Used after loading: every core field must hold a real value. Mode 3 is exempt from needing a
	 * category.
	 */
	private boolean isValid() {
		if (!"".equals(answerWord) && (categoryId != 0 || mode == 3) && maskedWord.length() != 0 && wordLength != 0 && revealedCount != -1 && stage != 0 && languageId != -1) {
			if (mode == 0 || score == -1 || difficulty == 0 || correctCount == -1 || wrongCount == -1) {
				return false;
			}
			// Mode 4 skips the timer, rank and lastChanceHits checks.
			return mode == 4 || (startTime != 0 && rank != -1 && lastChanceHits != -1);
		} else {
			return false;
		}
	}

	/**
	 * Only in mode 1, and only for the first three games played in total, a share of the remaining
	 * letters is revealed for free: 90%, 60% or 30%. The share is rounded down, so 7 remaining
	 * letters at 90% gives 630/100 = 6. Once three games have been played the feature turns off
	 * for this object.
	 */
	private void autoHint() {
		if (autoHintsEnabled && mode == 1) {
			int gamesPlayed = SoodexApp.getGameStats().getTotalGames();
			if (gamesPlayed < 3) {
				int hintPct = 0;
				switch (gamesPlayed) {
					case 2:
						hintPct = 30;
						break;
					case 1:
						hintPct = 60;
						break;
					case 0:
						hintPct = 90;
						break;
					default:
						break;
				}

				if (hintPct > 0) {
					int toReveal = remainingLetters() * hintPct / 100;

					for (int hn = 0; hn < toReveal; ++hn) {
						revealHintLetter();
					}
				}
			} else {
				autoHintsEnabled = false;
			}
		}
	}

	/**
	 * Hidden letters left: the letter count minus letters shown at start, letters found by
	 * guessing and letters shown by hints.
	 */
	private int remainingLetters() {
		return wordLength - revealedCount - correctCount - revealedLetters.length();
	}

	/**
	 * Reward per unlocked achievement: the price of the second letter hint, times 2, 3 or 4 by difficulty.
	 * Any other difficulty gives 0.
	 */
	private int bonusFactor() {
		switch (getDifficulty()) {
			case 1:
				return CostCalculator.getHintPrice(1, 2, 1) * 2;
			case 2:
				return CostCalculator.getHintPrice(2, 2, 1) * 3;
			case 3:
				return CostCalculator.getHintPrice(3, 2, 1) * 4;
		}
		return 0;
	}

	/**
	 * The bot gets a score with an 80%, 70% or 60% chance on difficulty 1, 2 or 3. The score is
	 * base minus 0 to 40 in steps of 8; otherwise it is 0.
	 */
	private int botScoreFor(int base) {
		int r = new Random().nextInt(100);
		boolean canWin = (difficulty == 1 && r < 80) || (difficulty == 2 && r < 70) || (difficulty == 3 && r < 60);
		if (canWin) {
			int penalty = new Random().nextInt(6) * 8;
			return base - penalty;
		}
		return 0;
	}

	/**
	 * A supplied word is used only if it is longer than three characters; otherwise the word with
	 * id 0 is loaded for the current difficulty and language.
	 */
	public boolean startWithWord(String word) {
		reset();
		if (word != null && word.length() > 3) {
			answerWord = word;
			stage = 1;
		} else {
			// Mode 2 takes its difficulty from the score tracker before the lookup, since loadWord picks
			// by difficulty.
			if (mode == 2) {
				difficulty = SoodexApp.getChallengeData().getDifficulty();
			}
			if (loadDefaultWord()) {
				stage = 1;
			}
		}

		if (stage == 1) {
			if (mode == 2 || mode == 3) {
				SoodexApp.getChallengeData().recordWord(answerWord);
			}

			buildMask();
			autoHint();
			return true;
		}
		return false;
	}

	/**
	 * Sets up a mode 4 round from the stored versus state. Rounds 1 to 6 play on difficulty 1,
	 * rounds 7 to 12 on difficulty 2, and later rounds on difficulty 3. The word id comes from
	 * that state's word list at the round's index.
	 */
	public boolean startNewGame() {
		try {
			reset();
			if (savedGame == null) {
				savedGame = new VersusGameState();
			}

			if (!savedGame.loadGame()) {
				return false;
			}

			languageId = savedGame.languageId;
			if (savedGame.round <= 6) {
				difficulty = 1;
			} else if (savedGame.round > 6 && savedGame.round <= 12) {
				difficulty = 2;
			} else {
				difficulty = 3;
			}

			int[] wordIds = new int[9];
			MiscUtils.parseIntArray(savedGame.wordList, wordIds);

			int[] player1Results = new int[9];
			int[] player2Results = new int[9];
			MiscUtils.parseIntArray(savedGame.player1Results, player1Results);
			MiscUtils.parseIntArray(savedGame.player2Results, player2Results);

			if (loadWord(wordIds[savedGame.getIndexForRound()])) {
				buildMask();
				stage = 1;
			} else {
				return false;
			}
		} catch (Exception e) {
			SoodexApp.reportError(e);
			return false;
		}
		return true;
	}

	/**
	 * Storage is cleared before reset, because clearSession checks mode for the mode 2 and 3
	 * progress. reset then returns stage from -1 to 0.
	 */
	public void cancel() {
		stage = -1;
		if (mode == 4) {
			try {
				savedGame.clearSavedGame();
			} catch (Exception e) {
			}

			clearSavedSession();
		} else {
			clearSession();
		}

		reset();
	}

	/**
	 * Rounds 3, 6, 9, 12, 15 and 18 count as bonus levels; with no versus state loaded, none do.
	 */
	public boolean isBonusLevel() {
		if (savedGame != null) {
			int round = savedGame.round;
			return round == 3 || round == 6 || round == 9 || round == 12 || round == 15 || round == 18;
		}
		return false;
	}

	public void clearSession() {
		SoodexApp.removePref("sp078");
		SoodexApp.removePref("sp079");
		SoodexApp.removePref("sp082");
		SoodexApp.removePref("sp080");
		SoodexApp.removePref("sp081");
		SoodexApp.removePref("sp083");
		SoodexApp.removePref("sp085");
		SoodexApp.removePref("sp087");
		SoodexApp.removePref("sp088");
		SoodexApp.removePref("sp090");
		SoodexApp.removePref("sp091");
		SoodexApp.removePref("sp092");
		SoodexApp.removePref("sp093");
		SoodexApp.removePref("sp094");
		SoodexApp.removePref("sp095");
		SoodexApp.removePref("sp096");
		SoodexApp.removePref("sp097");
		SoodexApp.removePref("sp098");
		SoodexApp.removePref("sp099");
		SoodexApp.removePref("sp100");
		SoodexApp.removePref("sp101");
		if (mode == 2 || mode == 3) {
			SoodexApp.getChallengeData().clearProgress();
		}
	}

	public void clearSavedSession() {
		SoodexApp.removePref("sp142");
		SoodexApp.removePref("sp143");
		SoodexApp.removePref("sp146");
		SoodexApp.removePref("sp144");
		SoodexApp.removePref("sp145");
		SoodexApp.removePref("sp147");
		SoodexApp.removePref("sp148");
		SoodexApp.removePref("sp149");
		SoodexApp.removePref("sp157");
		SoodexApp.removePref("sp150");
		SoodexApp.removePref("sp151");
		SoodexApp.removePref("sp152");
		SoodexApp.removePref("sp153");
		SoodexApp.removePref("sp154");
		SoodexApp.removePref("sp155");
		SoodexApp.removePref("sp156");
		SoodexApp.removePref("sp158");
		SoodexApp.removePref("sp159");
	}

	public boolean loadDefaultWord() {
		return loadWord(0);
	}

	/**
	 * The picker's entry holds the word at index 1 and a numeric category id at index 2. A null
	 * entry leaves the current word and category unchanged.
	 */
	public boolean loadWord(int id) {
		if (wordProvider == null) {
			wordProvider = new WordPicker();
		}
		String[] entry = wordProvider.getWordEntry(difficulty, languageId, id);
		if (entry != null) {
			categoryId = Integer.valueOf(entry[2]);
			answerWord = entry[1];
			return true;
		}
		return false;
	}

	/**
	 * The point tables are checked from highest to lowest and the first match wins, so a letter
	 * that appears in no table scores 1.
	 */
	protected int letterPoints(String letter) {
		String e10 = SoodexApp.getAppContext().getString(R.string.keysValue10);
		String e8 = SoodexApp.getAppContext().getString(R.string.keysValue8);
		String e5 = SoodexApp.getAppContext().getString(R.string.keysValue5);
		String e4 = SoodexApp.getAppContext().getString(R.string.keysValue4);
		String e3 = SoodexApp.getAppContext().getString(R.string.keysValue3);
		String e2 = SoodexApp.getAppContext().getString(R.string.keysValue2);
		return (e10.contains(letter) ? 10 : (e8.contains(letter) ? 8 : (e5.contains(letter) ? 5 : (e4.contains(letter) ? 4 : (e3.contains(letter) ? 3 : (e2.contains(letter) ? 2 : 1)))))) * 1;
	}

	/**
	 * clock keeps the time of its last setToNow call, which happens in reset or when updateStage
	 * ends the word. The result is therefore the time up to that moment, not the current time. Any
	 * exception yields 100.
	 */
	public int elapsedSeconds() {
		try {
			return (int) ((clock.toMillis(false) - startTime) / 1000);
		} catch (Exception e) {
			return 100;
		}
	}

	/**
	 * Only a game in stage 2 is written; before the first move or after it ends, nothing is saved,
	 * yet the call still returns true.
	 */
	public boolean saveGame() {
		try {
			if (stage == 2) {
				if (mode == 4) {
					saveSession();
				} else {
					saveState();
				}

				if (mode == 2 || mode == 3) {
					SoodexApp.getChallengeData().saveProgress();
				}
			}
			return true;

		} catch (Exception e) {
			SoodexApp.reportError(e);

			return false;
		}
	}

	/**
	 * Adds this word's score to the running total and records the game. Achievements are awarded
	 * once more than three games have been counted, and the flag keeps them on afterwards. Each
	 * unlocked achievement at indices 1 to 22 then adds bonusFactor to the reward; for example,
	 * three achievements on difficulty 2 give three times bonusFactor.
	 */
	protected void finishLevel() {
		SoodexApp.getGameStats().raiseTotalScore(SoodexApp.getGameStats().getTotalScore() + getScore());
		SoodexApp.getGameStats().recordGame(this);
		if (achievementsEnabled || SoodexApp.getGameStats().getTotalGames() > 3) {
			achievementsEnabled = true;
			SoodexApp.getGameStats().awardAchievements(this, 0);
		}

		SoodexApp.getGameStats().saveStats(getDifficulty());

		int achievementCount = 0;
		for (int i = 1; i <= 22; i++) {
			if (unlockedAchievements[i] != null && unlockedAchievements[i] == true) {
				achievementCount++;
			}
		}

		if (achievementCount > 0) {
			int sorpresa = bonusFactor();
			sorpresa *= achievementCount;
			CostCalculator.addReward(getMode(), true, sorpresa);
		}
	}

	public void onNextHint() {
		dispatchMode();
		SoodexApp.putBool("sp140", true);
	}

	/**
	 * Only the key set for the current mode is tried. If no stored game exists, the result is
	 * whether stage is already nonzero.
	 */
	public boolean restore() {
		if (mode == 4) {
			if (SoodexApp.getInt("sp149", 0) != 0) {
				return loadSession();
			}
		} else if (SoodexApp.getInt("sp087", 0) != 0) {
			if (mode == 2 || mode == 3) {
				SoodexApp.getChallengeData().ensureLoaded();
			}
			return loadState();
		}

		return stage != 0;
	}

	public void setAlphabet(String abc) {
		alphabet = abc;
	}

	/**
	 * Nothing changes unless the game is in stage 2 and either no letters remain or six misses are
	 * reached. Points use the score from guessing: a 5-letter word on difficulty 2 with score 10
	 * gives 5*2*10 + 3*100 = 400. With 2 misses the final score is 400 - 16 = 384, and mode 1 adds
	 * 22 + 6 - 2 = 26 bonus points.
	 */
	public int updateStage() {
		int left = remainingLetters();

		if (stage == 1 || stage != 2 || left != 0 && wrongCount != 6) {
			return stage;
		}

		clock.setToNow();
		int points = wordLength * difficulty * score + (difficulty * 2 - 1) * 100;

		// A bot opponent is recognized by the second player's profile starting with "bot".
		boolean hasBot = savedGame != null && savedGame.player2Profile != null && savedGame.player2Profile.startsWith("bot");
		if (hasBot) {
			botScore = botScoreFor(points);
		}

		if (wrongCount < 6) {
			stage = 3;
			score = points - wrongCount * 8;
			if (mode == 1) {
				try {
					bonusPoints += (LEVEL_BONUS[difficulty - 1] + 6 - wrongCount);
					CostCalculator.addReward(mode, true, bonusPoints);
				} catch (Exception e) {
					SoodexApp.reportError(e);
				}
			}
		} else {
			stage = 4;
		}

		dispatchMode();

		return stage;
	}

	public void useHint(int hintType) {
		Boolean success = false;
		// The price of the next use (a 1-based count) must not exceed getCoins(). The first
		// attempt moves stage 1 to 2 even if the hint fails, but only a successful hint is charged
		// and counted.
		if (CostCalculator.getHintPrice(difficulty, hintType, nextHintNumber(hintType)) <= getCoins()) {
			if (stage == 1) {
				stage = 2;
			}

			switch (hintType) {
				case 0: {
					success = revealBombLetters() != null;
					if (mode == 1) {
						AnalyticsHelper.logEvent("hint_bomb", null);
					}
					break;
				}
				case 1: {
					// The category hint reveals nothing in this class, so it always succeeds once
					// it is affordable.
					success = true;
					if (mode == 1) {
						AnalyticsHelper.logEvent("hint_category", null);
					}
					break;
				}
				case 2: {
					success = revealHintLetter();
					if (mode == 1) {
						AnalyticsHelper.logEvent("hint_letter", null);
					}
					break;
				}
			}

			if (success) {
				// The charge uses the hint number before hintsUsed is increased on the next line,
				// so the first use is priced as number 1.
				CostCalculator.chargeHint(this, hintType, nextHintNumber(hintType));
				hintUsed = true;
				hintsUsed[hintType]++;
			}
		}
	}

	/**
	 * The guess is compared case-insensitively with the normalized form of each hidden letter,
	 * while the mask shows the original accented letter. Each matching position counts on its own:
	 * guessing "N" in "ANNA" adds 2 to correctCount and twice the letter's points. A letter
	 * already shown matches no "_" and counts as a miss.
	 */
	public Boolean guessLetter(String letter) {
		Boolean found = false;
		if (stage == 1) {
			stage = 2;
		}
		String newMask = "";

		for (int i = 0; i < wordLength; ++i) {
			String wordLetter = answerWord.substring(i, i + 1).toString();
			String maskLetter = maskedWord.substring(i * 2, i * 2 + 1).toString();
			if (maskLetter.equalsIgnoreCase("_")) {
				if (normalizeLetter(wordLetter).equalsIgnoreCase(letter)) {
					found = true;
					newMask = newMask + wordLetter + " ";
					++correctCount;
					++SoodexApp.getGameStats().hitRun;
					// bestHitRun is kept at the highest value hitRun has reached.
					if (SoodexApp.getGameStats().hitRun > SoodexApp.getGameStats().bestHitRun) {
						SoodexApp.getGameStats().bestHitRun = SoodexApp.getGameStats().hitRun;
					}
					// lastChanceHits grows only for hits made when five misses have already been counted.
					if (wrongCount == 5) {
						++lastChanceHits;
					}
					score += letterPoints(letter);

				} else {
					newMask = newMask + maskedWord.substring(i * 2, i * 2 + 2).toString();
				}
			} else {
				newMask = newMask + maskedWord.substring(i * 2, i * 2 + 2).toString();
			}
		}
		if (!found) {
			++wrongCount;
			SoodexApp.getGameStats().hitRun = 0;
		}
		// The letter is appended even if it was guessed before, so guessedLetters may contain
		// repeats.
		guessedLetters = guessedLetters + letter;
		maskedWord = newMask;
		return found;
	}

	/**
	 * Ends the word as lost with no points and without calling dispatchMode.
	 */
	public void forfeit() {
		stage = 4;
		score = 0;
	}

	public boolean clearAll() {
		if (mode != 4) {
			clearSession();
		} else {
			clearSavedSession();
		}
		return true;
	}

	public int getCoins() {
		return getCoinsFor(true);
	}

	/**
	 * Modes 2 and 3 share two coin counters between two players and swap them by whose turn it is.
	 * Modes 1 and 4 each have one counter, and other modes have 0 coins.
	 */
	public int getCoinsFor(boolean currentPlayer) {
		switch (mode) {
			case 2:
			case 3:
				if (SoodexApp.getChallengeData().isPlayerOneTurn()) {
					// On player one's turn the current player's coins are sp071, otherwise sp072.
					return currentPlayer ? SoodexApp.getInt("sp071", 0) : SoodexApp.getInt("sp072", 0);
				}
				return currentPlayer ? SoodexApp.getInt("sp072", 0) : SoodexApp.getInt("sp071", 0);
			case 4:
				return SoodexApp.getInt("sp162", 0);
			case 1:
				return SoodexApp.getInt("sp161", 0);
			default:
				return 0;
		}
	}

	public int getBonusPoints() {
		return bonusPoints;
	}

	public VersusGameState getSavedGame() {
		return savedGame;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public int getStage() {
		return stage;
	}

	public int getLanguageId() {
		return languageId;
	}

	public String getAlphabet() {
		return alphabet;
	}

	public String getGuessedLetters() {
		if (guessedLetters == null) {
			guessedLetters = "";
		}
		return guessedLetters;
	}

	/**
	 * A 1-based number for the next use of a hint type, used to price that use.
	 */
	public int nextHintNumber(int hintIndex) {
		return hintsUsed[hintIndex] + 1;
	}

	public String getAnswer() {
		return answerWord;
	}

	public int getScore() {
		return score;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Each mode checks its own stored stage key; modes 2 and 3 use sp075 instead of the keys saved
	 * in this class.
	 */
	public boolean hasSavedProgress() {
		switch (mode) {
			case 1:
				if (SoodexApp.getInt("sp085", 0) > 0) {
					return true;
				}
				break;
			case 2:
			case 3:
				if (SoodexApp.getInt("sp075", 0) > 0) {
					return true;
				}
				break;
			case 4:
				if (SoodexApp.getInt("sp148", 0) > 0) {
					return true;
				}
				break;
		}

		return false;
	}
}
