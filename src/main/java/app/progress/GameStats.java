/*
 * Keeps a player's hangman progress in app preferences: game statistics and solved-achievement
 * flags for each of three difficulties, plus total and bonus score, tournament number and
 * position, unlocked difficulty, the linked account and the player name. The constructor loads
 * both array sets through MiscUtils.parseIntArray. recordGame and awardAchievements then change
 * them in memory, saveStats and saveSolved write them back with MiscUtils.joinIntArray, and
 * recount refreshes the cached solved counts. Scalar values are read and written straight through
 * SoodexApp on every call. Whichever of setAccount or setFacebookId first runs with a valid id
 * fixes the active account type in sp058c, and that type decides whether a later id change wipes
 * local progress.
 */
package app.progress;

import android.net.Uri;

import app.game.HangmanGame;

import app.util.MiscUtils;

import com.valtetor.hangman2.R;
import com.valtetor.hangman2.util.SoodexApp;

public class GameStats
{
	/**
	 * Loading here means the getters and the cached solved counts are usable as soon as the object
	 * exists.
	 */
	public GameStats()
	{
		this.loadStats();
	}

	// My Private Variables
	private int[] mode1Stats=new int[5];
	/**
	 * Each stats array holds five slots for one difficulty: 0 games played, 1 wins (games ending
	 * at stage 3), 2 current win streak, 3 best streak, 4 best score. mode2Stats is for difficulty
	 * 2 and mode3Stats for difficulty 3.
	 */
	private int[] mode2Stats=new int[5];
	private int[] mode3Stats=new int[5];

    /**
     * Static, so shared by every instance; resetStats zeroes both.
     */
    public static int hitRun=0;
	public static int bestHitRun=0;

	/**
	 * Cleared at the start of each loadStats; initialized is set only while it stays false.
	 */
	private static boolean loadFailed=false;
	public static String getAccountKey()
		{ return SoodexApp.getPref("sp058b",null); }

	public static Uri getAccountUri()
	{
		String uri=SoodexApp.getPref("sp562",null);
		return (uri!=null)?Uri.parse(uri):null;
	}
	public static String getAccountName()
		{ return SoodexApp.getPref("sp560",null); }

	/**
	 * Adds a leading "g" unless one is already there: "abc" becomes "gabc", "g12" stays "g12", and
	 * null stays null.
	 */
	public static String getAccountKeyPrefixed()
	{
		String k=SoodexApp.getPref("sp058b",null);
		if (k==null || k.startsWith("g")) return(k);
		return("g"+k);
	}


	/**
	 * Static, so once any instance loads successfully it stays true for the process.
	 */
	private static boolean initialized=false;
	private boolean loadStats()
	{ // ------------------------------------------- //
		loadFailed=false;
    	// The check runs before loading, so the counters are reset before the arrays are parsed;
    	// the sp050 check below likewise runs before loadWordStats.
    	if (SoodexApp.getPref("sp108",null)==null)   //check for exsistence
    		AchievementCatalog.resetLevelCounters();
        loadModeStats();   //load data
		if (SoodexApp.getPref("sp050",null)==null)  //missing: create defaults
			AchievementCatalog.resetPlayCounters();

        loadWordStats();
        if (!loadFailed) initialized=true;
        recount();
		return(initialized);
	} // --------------------------------------------- //

	/**
	 * Cached counts of nonzero solved flags; they go stale after saveSolved or importProgress
	 * until recount runs.
	 */
	private int mode1Count=0;
	private int mode2Count=0;
	private int mode3Count=0;

	public void recount()
	{ // ------------------------------------- //
		mode1Count=0;
		mode2Count=0;
		mode3Count=0;
		// Slots 1 to 22 only, so slot 0 of each solved array never counts.
		for (int i=1; i<23; i++)
		{
			if (this.mode1Solved[i]!=0) this.mode1Count++;
			if (this.mode2Solved[i]!=0) this.mode2Count++;
			if (this.mode3Solved[i]!=0) this.mode3Count++;
		}
	} // --------------------------------------------- //
	public int getMode1Count() { return(this.mode1Count); }
	public int getMode2Count() { return(this.mode2Count); }
	public int getMode3Count() { return(this.mode3Count); }

	public int getTotalSolvedCount()
		{ return(this.mode1Count + this.mode2Count + this.mode3Count); }

	/**
	 * A null or empty id only clears sp062 and sp066 and keeps the stored account. A matching id
	 * changes nothing at all.
	 */
	public static void setAccount(String accountID, String playerName, Uri photo)
	{

		if (accountID==null || accountID.length()==0)
		{ // ---- no signed ID -------------------------- //
			SoodexApp.removePref("sp062");
			SoodexApp.removePref("sp066");
			return;
		} // ---------------------------------------------- //

		final String pid=SoodexApp.getPref("sp058b",null);
		// The first account link of either kind claims sp058c; here type 2 is taken only if no
		// type is recorded yet.
		if (SoodexApp.getInt("sp058c", 0)==0)
			SoodexApp.putInt("sp058c",2);
		if (!accountID.equals(pid)) // user changed ?
		{
			// Only the first account stores name and photo under sp560 and sp562; a later change
			// stores just the new id.
			if (pid==null)
			{
				SoodexApp.putPref("sp058b", accountID);
				SoodexApp.putPref("sp560", playerName);
				SoodexApp.putPref("sp562", photo.toString());
			}
			else
			{
				// Local progress is wiped only when this signed account is the active type. The
				// wipe removes the same keys as resetStats but does not reload this object's
				// arrays or zero the static runs.
				if (SoodexApp.getInt("sp058c", 0) == 2)
					do { // local reset only
						SoodexApp.removePref("sp053");
						SoodexApp.removePref("sp056");
						SoodexApp.removePref("sp162");
						SoodexApp.removePref("sp126");
						SoodexApp.removePref("sp127");
						SoodexApp.removePref("sp128");
						SoodexApp.removePref("sp129");
						SoodexApp.removePref("sp048");
						SoodexApp.removePref("sp049");
						AchievementCatalog.resetLevelCounters();
						AchievementCatalog.resetPlayCounters();
						TrophyDialog.resetProgress();
						SoodexApp.getChallengeData().resetPlayers();
					} while (false);
				SoodexApp.removePref("sp062");
				SoodexApp.removePref("sp066");
				SoodexApp.putPref("sp058b", accountID);
			}
			// Runs for both the first account and a changed one, so sp057 follows the latest name
			// given.
			setPlayerName(playerName);
		}
	}
	public static void setPlayerName(String vName)
	{ //----------------------------------------------- //
		if (vName==null)
			SoodexApp.removePref("sp057");
		else SoodexApp.putPref("sp057",vName);
		// The local name is already stored, so a failure pushing it to the challenge service is
		// only reported.
		try
		{
			if (SoodexApp.getChallengeData().isConnected(false))
				SoodexApp.getChallengeData().setPlayerName(vName, false);
		}
		catch (Exception e)
		{ SoodexApp.reportError(e); }
	} // --------------------------------------------- //

	/**
	 * Solved flags per achievement, indexed 1 to 22. recount never reads slot 0, and an index above 22
	 * throws on write.
	 */
	public int[] mode1Solved=new int[23];
	public int[] mode2Solved=new int[23];
	public int[] mode3Solved=new int[23];


	/**
	 * The arrays are filled from the stored keys sp108, sp109 and sp110 in difficulty order.
	 */
	private void loadModeStats()
	{ // ------------------------------------- //
		MiscUtils.parseIntArray(SoodexApp.getPref("sp108",null), this.mode1Stats);
		MiscUtils.parseIntArray(SoodexApp.getPref("sp109",null), this.mode2Stats);
		MiscUtils.parseIntArray(SoodexApp.getPref("sp110",null), this.mode3Stats);
	} // --------------------------------------------- //

	private void loadWordStats() // solved flags per word
	{ // ------------------------------------------- //
		MiscUtils.parseIntArray(SoodexApp.getPref("sp050",null), this.mode1Solved);
		MiscUtils.parseIntArray(SoodexApp.getPref("sp051", null), this.mode2Solved);
		MiscUtils.parseIntArray(SoodexApp.getPref("sp052",null), this.mode3Solved);
	} // --------------------------------------------- //

    /**
     * Only games with mode 1 are counted, and the switch goes by difficulty. A difficulty outside
     * 1 to 3 changes no stats. Changes stay in memory until saveStats runs for that difficulty.
     */
    public void recordGame(HangmanGame hangman)
    { // ------------------------------------------- //
        if (hangman.getMode()!=1) return;
        switch (hangman.getDifficulty())
        {
            case 1:
                this.mode1Stats[0]++;
                if (hangman.getScore()>mode1Stats[4])
                    this.mode1Stats[4]=hangman.getScore();
                if (hangman.getStage()==3)
                {
                    this.mode1Stats[1]++;
					// Each language is appended once, so winning twice in the same language leaves
					// the list unchanged.
					String mw=SoodexApp.getPref("sp025", "");
					// A stored null is cleared and treated as empty. The list holds language codes, each
					// followed by "|".
					if (mw==null) { SoodexApp.removePref("sp025"); mw=""; }
					try
					{
						if (!mw.contains(SoodexApp.getLanguageManager().getLanguageCode()))
							SoodexApp.putPref("sp025",mw+SoodexApp.getLanguageManager().getLanguageCode()+"|");
					}
					catch (Exception e) { SoodexApp.reportError(e); }
                }
                break;
            case 2:
                this.mode2Stats[0]++;
                if (hangman.getScore()>mode2Stats[4])
                    this.mode2Stats[4]=hangman.getScore();
                if (hangman.getStage()==3)
                {
                    this.mode2Stats[1]++;
					String mw=SoodexApp.getPref("sp026", "");
					if (mw==null) { SoodexApp.removePref("sp026"); mw=""; }
					try
					{
						if (!mw.contains(SoodexApp.getLanguageManager().getLanguageCode()))
							SoodexApp.putPref("sp026",mw+SoodexApp.getLanguageManager().getLanguageCode()+"|");
					}
					catch (Exception e) { SoodexApp.reportError(e); }
                }
                break;
            case 3:
                this.mode3Stats[0]++;
                if (hangman.getScore()>mode3Stats[4])
                    this.mode3Stats[4]=hangman.getScore();
                if (hangman.getStage()==3)
                {
                    this.mode3Stats[1]++;
					String mw=SoodexApp.getPref("sp027", "");
					if (mw==null) { SoodexApp.removePref("sp027"); mw=""; }
					try
					{
						if (!mw.contains(SoodexApp.getLanguageManager().getLanguageCode()))
							SoodexApp.putPref("sp027",mw+SoodexApp.getLanguageManager().getLanguageCode()+"|");
					}
					catch (Exception e) { SoodexApp.reportError(e); }
                }
                break;
        }
        // Streaks are updated here, so calling updateStreaks again for the same game would count
        // it twice.
        updateStreaks(hangman);
    } // --------------------------------------------- //
    public int getTotalGames()
		{ return(this.mode1Stats[0] + this.mode2Stats[0] + this.mode3Stats[0]); }
    public int getTotalWins()
		{ return(this.mode1Stats[1] + this.mode2Stats[1] + this.mode3Stats[1]); }
    /**
     * Integer truncation after scaling: 3 wins in 7 games gives 42.857, returned as 42. No games
     * played returns 0.
     */
    public int getMode1WinPercent() {
        if (this.mode1Stats[0]>0)
            return((int)(((double)this.mode1Stats[1]/this.mode1Stats[0])*100));
        return(0);
    }
    public int getMode2WinPercent() {
        if (this.mode2Stats[0]>0)
            return((int)(((double)this.mode2Stats[1]/this.mode2Stats[0])*100));
        return(0);
    }
    public int getMode3WinPercent() {
        if (this.mode3Stats[0]>0)
            return((int)(((double)this.mode3Stats[1]/this.mode3Stats[0])*100));
        return(0);
    }

	/**
	 * Removes stored progress keys, zeroes the static runs and resets the counters kept by the
	 * catalog, the trophy dialog and the challenge players. It then reloads both arrays through
	 * loadStats, so they reflect whatever the reset calls left stored.
	 */
	public void resetStats()
	{ // ------------------------------------------- //
        // Mis variables iniciales a cero..
		SoodexApp.removePref("sp053");
		SoodexApp.removePref("sp056");
		hitRun=0;
		bestHitRun=0;
		SoodexApp.removePref("sp162");
		SoodexApp.removePref("sp126");
		SoodexApp.removePref("sp127");
		SoodexApp.removePref("sp128");
		SoodexApp.removePref("sp129");
		SoodexApp.removePref("sp048");
		SoodexApp.removePref("sp049");

		AchievementCatalog.resetLevelCounters();
		AchievementCatalog.resetPlayCounters();
		TrophyDialog.resetProgress();
		SoodexApp.getChallengeData().resetPlayers();
		this.loadStats();
	} // --------------------------------------------- //

    /**
     * Like recordGame, this ignores games whose mode is not 1. Example: win, win, loss gives a
     * current streak of 1, 2, then 0, and the best streak stays 2.
     */
    public void updateStreaks(HangmanGame game)
    { // ---------------------------------------------//
        if (game.getMode()!=1) return;
        switch (game.getDifficulty())
        {
            case 1:
                if (game.getStage()==3)
                    mode1Stats[2]++;
                else
                    mode1Stats[2]=0;
                if (mode1Stats[2]>mode1Stats[3])
                    mode1Stats[3]=mode1Stats[2];
				break;
            case 2:
                if (game.getStage()==3)
                    mode2Stats[2]++;
                else
                    mode2Stats[2]=0;
                if (mode2Stats[2]>mode2Stats[3])
                    mode2Stats[3]=mode2Stats[2];
                break;
            case 3:
                if (game.getStage()==3)
                    mode3Stats[2]++;
                else
                    mode3Stats[2]=0;
                if (mode3Stats[2]>mode3Stats[3])
                    mode3Stats[3]=mode3Stats[2];
                break;
        }
    } // --------------------------------------------- //

    /**
     * Writes only the array for the given difficulty; any other value writes nothing.
     */
    public void saveStats(int mode)
	{ // ------------------------------------------- //
        switch (mode)
        {
            case 1:
                SoodexApp.putPref("sp108",
                        MiscUtils.joinIntArray(mode1Stats));
                break;
            case 2:
                SoodexApp.putPref("sp109",
                        MiscUtils.joinIntArray(mode2Stats));
                break;
            case 3:
                SoodexApp.putPref("sp110",
                        MiscUtils.joinIntArray(mode3Stats));
                break;
        }
	} // --------------------------------------------- //

	public boolean markSolved(int achievementId,int mode)
	{ return(saveSolved(achievementId,mode, true)); }
	
	/**
	 * With mark false no flag is set, but all three solved arrays are still written back.
	 * The cached counts are not refreshed, so call recount afterwards.
	 */
	public boolean saveSolved(int achievementId, int mode, boolean mark)
	{ // ------------------------------------------- //
		if (mark)
			switch (mode)
			{
				case 1:
					mode1Solved[achievementId]=1;
					break;
				case 2: 
					mode2Solved[achievementId]=1;
					break;
				case 3:
					mode3Solved[achievementId]=1;
					break;
			}
		SoodexApp.putPref("sp050",MiscUtils.joinIntArray(mode1Solved));
		SoodexApp.putPref("sp051",MiscUtils.joinIntArray(mode2Solved));
		SoodexApp.putPref("sp052",MiscUtils.joinIntArray(mode3Solved));
		return(true);
	} // --------------------------------------------- //

	
	/**
	 * An element outside 0 to 4 throws inside the try and yields -1, as does a mode outside 1 to
	 * 3.
	 */
	public int getStatValue(int mode, int element)
	{
		switch (mode)
		{
			case 1:
				try {
					return(this.mode1Stats[element]);
				}
				catch (Exception e)
				{
					return(-1);
				}			
			case 2:
				try {
					return(this.mode2Stats[element]);
				}
				catch (Exception e)
				{
					return(-1);
				}			
			case 3:
				try {
					return(this.mode3Stats[element]);
				}
				catch (Exception e)
				{
					return(-1);
				}
		}
		return(-1);
	}

	/**
	 * Changes only memory, so saveStats is needed to keep the value. An element outside 0 to 4
	 * returns false; an unknown mode changes nothing yet returns true.
	 */
	public boolean setStatValue(int mode, int element, int value)
	{
		try
		{
			switch (mode)
			{
				case 1:
					mode1Stats[element]=value;
					break;
				case 2:
					mode2Stats[element]=value;
					break;
				case 3:
					mode3Stats[element]=value;
					break;
			}
		}
		catch (Exception e) { return(false); }
		recount();
		return(true);
	}
	
	public void restartGame()
	{
		this.resetStats();
		SoodexApp.putBool("sp031", true);
	}

	/**
	 * Returns true if at least one achievement was newly earned in this call.
	 */
	public Boolean awardAchievements(HangmanGame hangedMan, int achievementId)
	{ // ------------------------------------------- //
		int firstId=achievementId;
		int lastId=achievementId;
		Boolean result=false;
		Boolean achieved;
		if (achievementId==0)
		{
			firstId=1;
			lastId=22;
		}
		// With achievementId 0 every achievement from 1 to 22 is tried; any other value tries only
		// that one. Only achievements not yet flagged solved for the game's difficulty go to the
		// achievement catalog.
		for (int x=firstId; x<=lastId; x++)
		{
			achieved=false;
			// Checked only when assertions are enabled. Otherwise another difficulty leaves
			// achieved false and nothing is marked.
			assert(hangedMan.getDifficulty()>0 && hangedMan.getDifficulty()<=3);
			switch (hangedMan.getDifficulty())
			{
				case 1:
					if (mode1Solved[x]==0) achieved=SoodexApp.getAchievementCatalog().checkAchievement(hangedMan, x);
					break;
				case 2:
					if (mode2Solved[x]==0) achieved=SoodexApp.getAchievementCatalog().checkAchievement(hangedMan, x);
					break;
				case 3:
					if (mode3Solved[x]==0) achieved=SoodexApp.getAchievementCatalog().checkAchievement(hangedMan, x);
					break;
			}
			if (achieved)
			{
				markSolved(x,hangedMan.getDifficulty());
				// Records the unlock on the game object as well, so the caller can see which ones
				// this game earned.
				hangedMan.unlockedAchievements[x]=Boolean.TRUE;
				// Achievement 11 lifts the unlocked difficulty to 2 on difficulty 1 and to 3 on
				// difficulty 2. Difficulty 3 leaves it alone, and unlockDifficulty never lowers it.
				if (x==11) // raises the unlocked difficulty
					switch (hangedMan.getDifficulty())
					{
						case 1:
							unlockDifficulty(2);
							break;
						case 2:
							unlockDifficulty(3);
							break;
					}
				result=true;
			}
		}
		// Refreshes the cached counts that markSolved leaves untouched.
		recount();
		return (result);
	} // --------------------------------------------- //
		
	public int getTotalScore() {
		return(SoodexApp.getInt("sp053", 0));
	}
	
    /**
     * Bonus points grow by the rise in the total: raising 2 to 5 adds 3. An
     * equal or lower total changes nothing.
     */
    public void raiseTotalScore(int total) {
		final int lastTotal=getTotalScore();
        if (lastTotal<total) {
			SoodexApp.putInt("sp053", total);
			// The previous bonus is read before adding the rise, so repeated raises accumulate.
			SoodexApp.putInt("sp054",
					getBonusPoints()+(total-lastTotal));
		}
    }
    
    /**
     * After removal getBonusPoints falls back to 0.
     */
    public void clearBonusPoints() {
		SoodexApp.removePref("sp054");
    }
    
	public int getBonusPoints() {
		return(SoodexApp.getInt("sp054", 0));
	}

	public void ensureTournamentNumber(int tournament)
	{
		// The number only ever rises, and each raise sets the sp166 flag.
		if (getTournamentNumber()<tournament)
		{
			SoodexApp.putInt("sp055", tournament);
			SoodexApp.putBool("sp166", true);
		}
	}
	
	public int getTournamentNumber()
		{ return SoodexApp.getInt("sp055",0); }
	
	public void setFacebookId(String profile)
	{ // ---------------------------------------- //
		// The stored id is read before any change so the new profile can be compared with it.
		final String current=SoodexApp.getPref("sp058", null);
		if (profile != null)
		{
			// Type 1 is recorded only if no account type was set earlier, so a signed account
			// stays the active type.
			if (SoodexApp.getInt("sp058c", 0)==0)
				SoodexApp.putInt("sp058c",1);
			// ----- profile is valid -------------------------- //
			if (current==null)
				SoodexApp.putPref("sp058", profile);
			else if (!current.equalsIgnoreCase(profile))
			{
				// Profiles compare case-insensitively. Stats are reset only when the active type
				// is 1, so a signed account keeps its progress when the Facebook id changes.
				if (SoodexApp.getInt("sp058c", 0)==1) resetStats();
				SoodexApp.removePref("sp062");
				SoodexApp.removePref("sp066");
				SoodexApp.putPref("sp058", profile);
			}
		}
		else
		{
			// ----- profile null ---------------------------- //
			SoodexApp.removePref("sp062");
			SoodexApp.removePref("sp066");
		}
	} // ----------------------------------------------- //

	public String getFacebookId() {
		return(SoodexApp.getPref("sp058", null));
	}

	// id of the active account type: 1 = profile, 2 = signed account
	public String getCurrentAccountId()
	{
		// Any value other than 1 or 2, including the unset default 0, gives null.
		switch (SoodexApp.getInt("sp058c", 0))
		{
			case 1:
				return(getFacebookId());
			case 2:
				return(getAccountKey());
		}
		return(null);
	}
	
	/**
	 * Falls back to the localized unnamed-user text when no name is stored; hasPlayerName tells
	 * the two cases apart.
	 */
	public String getPlayerName()
	{
		return(SoodexApp.getPref("sp057",
			SoodexApp.getAppContext().getText(R.string.usuario_sinNombre).toString()));
	}

	public boolean hasPlayerName()
	{
		return(SoodexApp.getPref("sp057",null)!=null);
	}
	
	public int getTournamentPosition()
	{
		return(SoodexApp.getInt("sp047",0));
	}
	
	public void setTournamentPosition(int position)
	{
		SoodexApp.putInt("sp047",position);
	}
	
	public static String getStoredSetting() {
		return(SoodexApp.getPref("sp131", null));
	}
	
	public int getUnlockedDifficulty()
	{
		// Defaults to 1 when nothing is stored, so difficulty 1 is always open.
		return SoodexApp.getInt("sp056",1);
	}
	
	public void unlockDifficulty(int difficulty)
	{
		if (getUnlockedDifficulty()<difficulty) SoodexApp.putInt("sp056",difficulty);
	}

	public int getMode1Losses()
	{
		// Games played minus wins, from the in-memory stats for difficulty 1.
		return(mode1Stats[0]-mode1Stats[1]);
	}
	
	public int getMode2Losses()
	{
		return(mode2Stats[0]-mode2Stats[1]);
	}
	
	public int getMode3Losses()
	{
		return(mode3Stats[0]-mode3Stats[1]);
	}

	/**
	 * Solved count over AchievementCatalog.getMaxIndex(); with 5 solved and a maximum of 22 the
	 * result is "5/22".
	 */
	public String getMode1Progress()
		{
			return(String.valueOf(mode1Count)+"/"+String.valueOf(AchievementCatalog.getMaxIndex())); }
	public String getMode2Progress()
		{ return(String.valueOf(mode2Count)+"/"+String.valueOf(AchievementCatalog.getMaxIndex())); }
	public String getMode3Progress()
		{ return(String.valueOf(mode3Count)+"/"+String.valueOf(AchievementCatalog.getMaxIndex())); }
	
	/**
	 * Appends a percent sign to the truncated percentage, for example "42%".
	 */
	public String getMode1WinPercentText()
	{
		return(String.valueOf(getMode1WinPercent()).toString()+"%");
	}
	
	public String getMode2WinPercentText()
	{
		return(String.valueOf(getMode2WinPercent()).toString()+"%");
	}
	
	public String getMode3WinPercentText()
	{
		return(String.valueOf(getMode3WinPercent()).toString()+"%");
	}
	
	public void verifyLoaded()
	{
		if (!initialized) {
		}
	}
	
	/**
	 * Character i of each string (positions 1 to 22) set to "1" marks that achievement solved for
	 * difficulty 1, 2 or 3 in turn.
	 */
	public boolean importProgress(String p_ArcadeLetters, String p_ExtremeLetters, String p_UltraLetters, String p_TrophyList)
	{
		if (p_ArcadeLetters!=null || p_ExtremeLetters!=null || p_UltraLetters!=null)
			try
			{
				// A string shorter than 23 characters throws inside the loop and returns false.
				// Flags marked before that point are already saved by markSolved. Cached counts
				// are not refreshed here.
				for (int i=1; i<23; i++)
				{
					if (p_ArcadeLetters!=null)
						if (p_ArcadeLetters.substring(i, (i+1)).equals("1"))
							{
								if (mode1Solved[i]!=1)
								{
									markSolved(i,1);
									mode1Solved[i]=1;
								}
							}
					if (p_ExtremeLetters!=null)
						if (p_ExtremeLetters.substring(i, (i+1)).equals("1"))
							{
								if (mode2Solved[i]!=1)
								{
									markSolved(i,2);
									mode2Solved[i]=1;
								}
							}
					if (p_UltraLetters!=null)
						if (p_UltraLetters.substring(i, (i+1)).equals("1"))
						{
							if (mode3Solved[i]!=1)
							{
								markSolved(i,3);
								mode3Solved[i]=1;
							}
						}
				}
			}
			catch (Exception e) { return(false); }
		// Trophies are restored even when the solved-flag strings are all null.
		if (p_TrophyList!=null && p_TrophyList.length()>0)
		{
			TrophyDialog trophiesLoaded=new TrophyDialog();
			trophiesLoaded.restore(p_TrophyList);
		}
		return(true);
	}
	
	
}
