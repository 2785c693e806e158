/*
 * Holds the score of one challenge record; the value cannot change after construction.
 */
package unnamed;

/**
 * A challenge record of tbl_challenge_record.
 */
public class mk {

    private final int score;

    public mk(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }
}
