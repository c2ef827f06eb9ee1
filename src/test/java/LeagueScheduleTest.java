/*
 * Tests LeagueSchedule's season logic by calling its methods by name and checking its arrays: the
 * fixture table, results and standings, the settings record, the play-offs and the cup. The phone
 * is started once and the settings record is written first. Each test sets homeTeamIndex to 0 so
 * team 0 is the player's. Fixture arrays hold six fixtures per round, with the home entry at an
 * index and the away entry 168 later, which is 28 rounds times 6. The play-off tests share
 * topOfTheTableAtThePlayOffs, which wins every league round.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The fixture table, the standings, the saved records and the play-offs of LeagueSchedule. */
public class LeagueScheduleTest {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start(false);
        // The settings record comes first, as team choice writes it before any season.
        Phone.call("LeagueSchedule", "saveSettings");
    }

    @Before
    public void playerIsTeamZero() {
        Phone.set("GameCanvas", "homeTeamIndex", 0);
    }

    static Object call(String method, Object... args) throws Exception {
        return Phone.call("LeagueSchedule", method, args);
    }

    static int[] scores() {
        return (int[]) Phone.get("LeagueSchedule", "slotScores");
    }

    /**
     * Standings are sorted, so a team's row is found by its team number in column 8; if no row
     * matches, the test fails.
     */
    static int[] row(int team) {
        for (int[] row : (int[][]) Phone.get("LeagueSchedule", "standings")) {
            if (row[8] == team) {
                return row;
            }
        }
        throw new AssertionError("team " + team + " is not in the standings");
    }

    @Test
    public void fixtureTablePlaysEveryTeamOnceARoundAndEveryPairHomeAndAway() {
        int[] pairs = (int[]) Phone.get("LeagueSchedule", "slotPairs");
        Set<String> ordered = new HashSet<>();
        // Each of the 28 rounds must involve twelve different teams across its six fixtures. The
        // first 22 rounds give 132 ordered home-away pairs, twelve times eleven, so every pair
        // meets once each way.
        for (int r = 0; r < 28; r++) {
            Set<Integer> teams = new HashSet<>();
            for (int f = 0; f < 6; f++) {
                teams.add(pairs[r * 6 + f]);
                teams.add(pairs[r * 6 + f + 168]);
                if (r < 22) {
                    ordered.add(pairs[r * 6 + f] + "v" + pairs[r * 6 + f + 168]);
                }
            }
            assertEquals("round " + r, 12, teams.size());
        }
        assertEquals(12 * 11, ordered.size());
    }

    @Test
    public void standingsCountThePlayersResultsFromEitherSideOfTheFixture() throws Exception {
        call("newSeason");
        // Round 0 is team 0 at home to team 11, round 11 team 11 at home to team 0.
        call("recordResult", 0, 20, 10);
        // Scores go in by fixture side: at round 11 team 11 is at home, so its 9 goes in slot 66
        // and the player's 3 in slot 234.
        call("recordResult", 11, 3, 9);
        assertEquals(9, scores()[11 * 6]);
        assertEquals(3, scores()[11 * 6 + 168]);
        Phone.set("GameCanvas", "seasonRound", 12);
        call("saveFixtures");

        // Team 0 has 2 played, 1 won, 0 drawn, 1 lost, 23 for (20 + 3), 19 against (10 + 9), a
        // difference of 4 and 2 points.
        assertArrayEquals(new int[] {2, 1, 0, 1, 23, 19, 4, 2, 0}, row(0));
        int wins = 0;
        int losses = 0;
        int[][] standings = (int[][]) Phone.get("LeagueSchedule", "standings");
        for (int i = 0; i < 12; i++) {
            wins += standings[i][1];
            losses += standings[i][3];
            if (i > 0) {
                // Rows are ordered by points and then difference. Points are weighted by 10000 so
                // the difference only breaks ties.
                assertTrue(standings[i - 1][7] * 10000 + standings[i - 1][6] >= standings[i][7] * 10000 + standings[i][6]);
            }
        }
        assertEquals(wins, losses);
    }

    @Test
    public void savedSettingsComeBackFieldByField() throws Exception {
        String[] fields = {"selectedTeam", "awayTeamIndex", "seasonRound", "gameSpeed", "forwardPass", "difficulty", "soundEnabled",
            "showHints", "stadium", "standsStyle", "seasonDifficulty"};
        // Each field gets a distinct value from 1 to 11, so a field read from the wrong byte shows
        // up as a wrong number. The two lengths are too big for a byte and must still come back
        // exactly.
        for (int i = 0; i < fields.length; i++) {
            Phone.set("GameCanvas", fields[i], i + 1);
        }
        Phone.set("GameCanvas", "matchLength", 360000);
        Phone.set("GameCanvas", "seasonLength", 540000);
        call("saveSettings");
        for (String field : fields) {
            Phone.set("GameCanvas", field, 0);
        }
        Phone.set("GameCanvas", "matchLength", 0);
        Phone.set("GameCanvas", "seasonLength", 0);

        call("loadSettings");
        for (int i = 0; i < fields.length; i++) {
            assertEquals(fields[i], i + 1, Phone.num("GameCanvas", fields[i]));
        }
        assertEquals(360000, Phone.num("GameCanvas", "matchLength"));
        assertEquals(540000, Phone.num("GameCanvas", "seasonLength"));
        assertEquals(false, Phone.flag("LeagueSchedule", "loadFailed"));
    }

    /** A new season in which the player has won every league match, saved at round 28. */
    static void topOfTheTableAtThePlayOffs() throws Exception {
        call("newSeason");
        // Every league round, 0 to 27, is recorded as a 60-0 win for the player before saving at
        // round 28.
        for (int round = 0; round < 28; round++) {
            call("recordResult", round, 60, 0);
        }
        Phone.set("GameCanvas", "seasonRound", 28);
        call("saveFixtures");
    }

    @Test
    public void playOffsLeadToThePlayersOwnMatchesAndAdvanceOnlyOnce() throws Exception {
        topOfTheTableAtThePlayOffs();
        // Top of the table, the player waits for play-off 3 while 0, 1 and 2 are played out.
        int[] finalists = (int[]) Phone.get("LeagueSchedule", "finalists");
        assertEquals(0, finalists[3]);
        assertEquals(31, Phone.num("GameCanvas", "seasonRound"));
        call("restoreFixtures");
        assertEquals(31, Phone.num("GameCanvas", "seasonRound"));
        assertEquals(finalists[9], call("opponentOf", 31));

        // Play-off k's scores sit at 336 + k and 342 + k, so play-off 3 puts the player's 20 at
        // 339 and the opponent's 10 at 345.
        call("recordResult", 31, 20, 10);
        Phone.set("GameCanvas", "seasonRound", 32);
        call("saveFixtures");
        call("restoreFixtures");
        assertEquals(20, scores()[339]);
        assertEquals(10, scores()[345]);
        // The winner of play-off 3 goes to the final once play-off 4 is played out.
        assertEquals(33, Phone.num("GameCanvas", "seasonRound"));
        assertTrue(scores()[340] != -1);
        assertEquals(0, ((int[]) Phone.get("LeagueSchedule", "finalists"))[5]);
    }

    @Test
    public void noSeasonSeedGivesASimulatedPlayOffScoreBelowNilWhichMinusOneWouldMarkUnplayed() throws Exception {
        topOfTheTableAtThePlayOffs();
        // Every seed from -128 to 127 is tried. Each one resaves at round 28, so play-offs 0, 1
        // and 2 are simulated again and none may score below 0.
        for (int seed = -128; seed < 128; seed++) {
            Phone.set("LeagueSchedule", "seed", seed);
            Phone.set("GameCanvas", "seasonRound", 28);
            call("saveFixtures");
            for (int slot : new int[] {336, 337, 338, 342, 343, 344}) {
                assertTrue("seed " + seed + ", slot " + slot + ": " + scores()[slot], scores()[slot] >= 0);
            }
        }
    }

    @Test
    public void aDrawnPlayOffSendsTheSecondSideToTheFinalAndTheFirstToMatchFour() throws Exception {
        topOfTheTableAtThePlayOffs();
        int other = ((int[]) Phone.get("LeagueSchedule", "finalists"))[9];
        // A 10-10 draw in play-off 3 puts the player at finalists 10 and keeps round 32, the
        // player's next match. Winning that sends the player to finalists 11 and the round-31
        // opponent to the final at index 5.
        call("recordResult", 31, 10, 10);
        Phone.set("GameCanvas", "seasonRound", 32);
        call("saveFixtures");
        assertEquals(0, ((int[]) Phone.get("LeagueSchedule", "finalists"))[10]);
        assertEquals(32, Phone.num("GameCanvas", "seasonRound"));

        call("recordResult", 32, 20, 10);
        Phone.set("GameCanvas", "seasonRound", 33);
        call("saveFixtures");
        int[] finalists = (int[]) Phone.get("LeagueSchedule", "finalists");
        assertEquals(other, finalists[5]);
        assertEquals(0, finalists[11]);
        assertEquals(33, Phone.num("GameCanvas", "seasonRound"));
    }

    static String[][] ties() {
        return (String[][]) Phone.get("LeagueSchedule", "matchups");
    }

    @Test
    public void theCupDrawsALeagueOpponentShowsEveryRoundAndGoesOnWithoutAKnockedOutPlayer() throws Exception {
        String[] codes = (String[]) Phone.get("GameCanvas", "teamCodes");
        // Team 9's own home slot holds team 0, and slot 12 a cup-only club: either drawn left the
        // opponent unset.
        Phone.set("GameCanvas", "homeTeamIndex", 9);
        // Twenty draws are made 3 ms apart. Each must set awayTeamIndex to a team whose code
        // matches the opponent in the first tie.
        for (int draw = 0; draw < 20; draw++) {
            Phone.set("GameCanvas", "awayTeamIndex", -1);
            call("buildBracket", 34);
            int opponent = Phone.num("GameCanvas", "awayTeamIndex");
            assertTrue("draw " + draw + ": " + ties()[0][1], opponent >= 0 && codes[opponent].equals(ties()[0][1]));
            Thread.sleep(3);
        }
        for (int round = 35; round < 37; round++) {
            call("buildBracket", round);
        }
        // The quarter-finals have four ties, and the view shows them all.
        Phone.set("LeagueSchedule", "viewMode", 4);
        // Painting view mode 4 onto the back buffer sets rowCount, which must be 4 for the
        // quarter-finals.
        Phone.call("LeagueSchedule", "paint", Phone.get("GameCanvas", "backBuffer"));
        assertEquals(4, Phone.num("LeagueSchedule", "rowCount"));

        String winner = ((String[]) Phone.get("LeagueSchedule", "awayTeams"))[0];
        // After the player loses round 36 0-10, the first away team wins tie 28. Team 9 is in
        // neither side of tie 30, and the returned champion is not team 9.
        int champion = (Integer) call("recordResult", 36, 0, 10);
        assertEquals(winner, ties()[28][0]);
        assertTrue(!codes[9].equals(ties()[30][0]) && !codes[9].equals(ties()[30][1]));
        assertTrue(champion != 9);
    }
}
