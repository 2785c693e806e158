/*
 * Holds the score of one game record; the value cannot change once built.
 */
package unnamed;

/**
 * A game record of tbl_game_record.
 */
public class mm {

    private final int score;

    public mm(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }
}
