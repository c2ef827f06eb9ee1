import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The end of the league, the play-offs it leads to and a cup tie drawn at full time. */
public class SeasonEndTest {

    /** A new season in which the player (team 0) has won every round before this one. */
    static void seasonAtRound(int round) throws Exception {
        Phone.startAtMainMenu();
        Phone.select(1);
        Phone.select(42);
        for (int r = 0; r < round && r < 28; r++) {
            Phone.call("LeagueSchedule", "recordResult", r, 40, 0);
        }
        Phone.set("GameCanvas", "seasonRound", round);
        Phone.call("LeagueSchedule", "saveFixtures");
        Phone.call("LeagueSchedule", "saveSettings");
    }

    static void kickOffTheRound() throws Exception {
        Phone.select(53);
        Phone.await("the Ready screen", () -> Phone.state() == 12);
        Phone.key(Phone.RIGHT_SOFT);
    }

    /** Ends the period as GameFeaturesTest.endPeriod does, holding the player this far ahead until it ends. */
    static void endPeriodWithLead(String label, int lead) throws Exception {
        Phone.play("open play", () -> Phone.phase() == 0 && Phone.state() == 4);
        Phone.set("GameCanvas", "phaseStartMillis", (Long) Phone.get("GameCanvas", "phaseStartMillis") - 1000000L);
        Phone.play(label, () -> {
            if (Phone.state() == 4) {
                Phone.set(Phone.home(), "score", Phone.num(Phone.away(), "score") + lead);
            }
            return Phone.state() == 8 && label.equals(Phone.get("GameCanvas", "periodLabel"));
        });
    }

    @Test
    public void theLastLeagueRoundShowsTheTrophyAndLeadsToThePlayersPlayOff() throws Exception {
        seasonAtRound(27);
        kickOffTheRound();
        GameFeaturesTest.endPeriod("Half Time");
        GameFeaturesTest.endPeriod("Full Time");
        Phone.await("the trophy", () -> Phone.state() == 13);
        // Top of the table, the player's play-off is match 3, round 31, once 0 to 2 are played out.
        assertEquals(31, Phone.num("GameCanvas", "seasonRound"));
        assertEquals(0, ((int[]) Phone.get("LeagueSchedule", "finalists"))[3]);
        Phone.await("the Pre-Match menu", () -> Phone.state() == 2 && Phone.menu() == 5);
    }

    @Test
    public void playOnAFinishedSeasonLeavesPreMatchAndBackLeadsToANewSeason() throws Exception {
        seasonAtRound(39);
        Phone.select(53);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(2, Phone.state());
        assertEquals(5, Phone.menu());
        assertEquals("Back", Phone.get("GameCanvas", "leftSoftLabel"));
        Phone.key(Phone.LEFT_SOFT);
        Phone.select(1);
        Phone.select(31);
        Phone.select(101);
        Phone.select(42);
        assertEquals(5, Phone.menu());
        assertEquals(0, Phone.num("GameCanvas", "seasonRound"));
    }

    @Test
    public void aCupTieLevelAtFullTimeGoesToExtraTime() throws Exception {
        seasonAtRound(34);
        kickOffTheRound();
        assertTrue(Phone.flag("GameCanvas", "cupRound"));
        GameFeaturesTest.endPeriod("Half Time");
        endPeriodWithLead("Extra Time", 0);
        assertEquals(34, Phone.num("GameCanvas", "seasonRound"));
        assertEquals(Phone.num("GameCanvas", "matchLength") / 3, Phone.num("GameCanvas", "extraTimeLength"));

        // Won in extra time, the tie leads to the next round, which starts in normal time.
        GameFeaturesTest.endPeriod("Half Time");
        endPeriodWithLead("Full Time", 1);
        Phone.await("the Pre-Match menu", () -> Phone.state() == 2 && Phone.menu() == 5);
        assertEquals(35, Phone.num("GameCanvas", "seasonRound"));
        kickOffTheRound();
        assertFalse(Phone.flag("GameCanvas", "extraTime"));
    }

    @Test
    public void aLostCupTieEndsTheSeasonOnTheCupTrophy() throws Exception {
        seasonAtRound(34);
        kickOffTheRound();
        GameFeaturesTest.endPeriod("Half Time");
        endPeriodWithLead("Full Time", -1);
        Phone.await("the trophy", () -> Phone.state() == 13);
        assertEquals(39, Phone.num("GameCanvas", "seasonRound"));
        assertTrue(Phone.num("GameCanvas", "cupWinner") != 0);
    }
}
