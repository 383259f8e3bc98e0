package app.hangman.store;

/**
 * The world ranking as the game's server sends it (read with gson by ChallengeClient).
 * sections[0].rank is the rank of the last listed entry; sections[1].entries are the rows: the
 * first three players, then the players around this one.
 */
public class WorldRanking {

    public Section[] sections;

    public static class Section {
        public int rank;
        public Entry[] entries;
    }

    public static class Entry {
        public String playerId;
        public String playerName;
        public String score;
        public String pictureUrl;
    }
}
