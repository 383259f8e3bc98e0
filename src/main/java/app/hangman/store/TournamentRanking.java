package app.hangman.store;

/**
 * The ranking of the current tournament as the game's server sends it (read with gson by
 * ChallengeClient). sections[0] holds the rank of the last listed entry, the player's own position,
 * the seconds until the tournament ends and the tournament's number; sections[1].entries are the
 * rows, with crown 1 to 3 for the first three players and 4 (no crown) for the rest.
 */
public class TournamentRanking {

    public Section[] sections;

    public static class Section {
        public int rank;
        public int position;
        public long timeLeft;
        public int tournament;
        public Entry[] entries;
    }

    public static class Entry {
        public String playerId;
        public String playerName;
        public String score;
        public int crown;
        public String pictureUrl;
    }
}
