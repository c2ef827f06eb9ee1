/*
 * Drives the whole game from a fresh launch through the Phone helper: it presses keys, chooses
 * menu items and reads or sets game fields by class and field name, then checks the screen,
 * settings and saved records after each step. Each test starts its own phone. start(false) behaves
 * as a first run. start(true) relaunches with the records saved earlier, as the team-choice and
 * saves tests show. record reads a save back from the record store, cursorMenu gives the menu on
 * screen, and endPeriod fast-forwards the match clock. Waits take a predicate naming the awaited
 * screen, so each assertion follows the screen it names.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each thing the game offers, each run as a player runs it. */
public class GameFeaturesTest {

    /**
     * Opening with false does not create the store, so this throws if the game has not saved yet.
     * Record 1 holds the settings: team choice writes the team in byte 0 and starting a quick game
     * writes the opponent in byte 1. Record 2 appears once a season round is saved.
     */
    static byte[] record(int id) throws Exception {
        RecordStore store = RecordStore.openRecordStore("RugbyLeagueSaves", false);
        try {
            return store.getRecord(id);
        } finally {
            // Closing in finally keeps each open matched by a close, even when getRecord throws.
            store.closeRecordStore();
        }
    }

    /**
     * Reads the menu on screen through Menu's currentMenu field; the tests then check its cursor
     * and values.
     */
    static Object cursorMenu() {
        return Phone.get("Menu", "currentMenu");
    }

    /** Ends the running period by moving the clock's start back; returns at its period screen. */
    static void endPeriod(String label) throws Exception {
        // Waiting for open play first ensures the period clock is running before it is moved.
        Phone.play("open play", () -> Phone.phase() == 0 && Phone.state() == 4);
        // Pulling phaseStartMillis back by 1,000,000 ms makes the period look over 16 minutes
        // older, far past the lengths the tests use, such as 360000.
        Phone.set("GameCanvas", "phaseStartMillis", (Long) Phone.get("GameCanvas", "phaseStartMillis") - 1000000L);
        // State 8 alone does not tell half time from full time, so the label is checked as well,
        // and one helper serves both.
        Phone.play(label, () -> Phone.state() == 8 && label.equals(Phone.get("GameCanvas", "periodLabel")));
    }

    @Test
    public void startUpAsksForMusicThenShowsSplashLoadingAndTitle() throws Exception {
        // On a first run the first screen is the music question, menu 12, with Exit and Select on
        // the soft keys.
        Phone.start(false);
        assertEquals(2, Phone.state());
        assertEquals(12, Phone.menu());
        assertEquals("Exit", Phone.get("GameCanvas", "leftSoftLabel"));
        assertEquals("Select", Phone.get("GameCanvas", "rightSoftLabel"));
        // FIRE answers Select. This turns music on (soundEnabled 1) and shows the credits, state
        // 10.
        Phone.key(Phone.FIRE);
        Phone.await("the credits", () -> Phone.state() == 10 && Phone.get("GameCanvas", "creditsText") != null);
        assertEquals(1, Phone.num("GameCanvas", "soundEnabled"));
        Phone.key(Phone.FIRE);
        // Cleared credits text together with image slot 56 being loaded marks the first logo
        // screen.
        Phone.await("the first logo", () -> Phone.get("GameCanvas", "creditsText") == null && ((Object[]) Phone.get("GameCanvas", "images"))[56] != null);
        // FIRE is pressed on every check until the title, state 1, appears, so any number of
        // splash or loading screens is skipped.
        Phone.await("the title", () -> {
            Phone.key(Phone.FIRE);
            return Phone.state() == 1;
        });
        assertEquals("Start", Phone.get("GameCanvas", "rightSoftLabel"));
        // All twelve teams' art must be loaded: kits from slot 28, grey kits from 44 and badges
        // from 57. Team 11, for example, uses slots 39, 55 and 68.
        Object[] images = (Object[]) Phone.get("GameCanvas", "images");
        for (int team = 0; team < 12; team++) {
            assertNotNull("kit " + team, images[28 + team]);
            assertNotNull("grey kit " + team, images[44 + team]);
            assertNotNull("badge " + team, images[57 + team]);
        }
    }

    @Test
    public void teamChoiceScrollsTheKitsSavesAndIsOfferedAgain() throws Exception {
        Phone.start(false);
        Phone.toTitle();
        // With no team saved yet, Start goes straight to team choice, state 9.
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(9, Phone.state());
        Phone.key(Phone.RIGHT);
        // Kit scrolling takes time, so the new selectedTeam is awaited rather than asserted at
        // once.
        Phone.await("the kit scroll", () -> Phone.num("GameCanvas", "selectedTeam") == 1);
        Phone.key(Phone.LEFT);
        Phone.await("the scroll back", () -> Phone.num("GameCanvas", "selectedTeam") == 0);
        // LEFT from team 0 wraps round to team 11, the last of the twelve.
        Phone.key(Phone.LEFT);
        Phone.await("the scroll past the first kit", () -> Phone.num("GameCanvas", "selectedTeam") == 11);
        // FIRE confirms the team, shows the main menu (state 2, menu 0) and saves the team in byte
        // 0 of record 1.
        Phone.key(Phone.FIRE);
        assertEquals(2, Phone.state());
        assertEquals(0, Phone.menu());
        assertEquals(11, record(1)[0]);

        // After the relaunch, Start offers menu 6 instead, with team 11 still chosen. Select's
        // argument reads as menu times ten plus item, so 61 is item 1 of menu 6 and leads back to
        // team choice.
        Phone.start(true);
        Phone.toTitle();
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(6, Phone.menu());
        assertEquals(11, Phone.num("GameCanvas", "selectedTeam"));
        Phone.select(61);
        assertEquals(9, Phone.state());
        // LEFT_SOFT leaves team choice for menu 6. Item 0 (60) keeps the saved team, which also
        // becomes alternateTeam.
        Phone.key(Phone.LEFT_SOFT);
        Phone.select(60);
        assertEquals(0, Phone.menu());
        assertEquals(11, Phone.num("GameCanvas", "alternateTeam"));
    }

    @Test
    public void mainMenuMovesSelectsAndExits() throws Exception {
        Phone.startAtMainMenu();
        // UP from the first item wraps to cursor 3, the last item. Three DOWNs from there wrap
        // through 0 and 1 to 2.
        Phone.key(Phone.UP);
        assertEquals(3, Phone.num(cursorMenu(), "cursor"));
        Phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(2, Phone.num(cursorMenu(), "cursor"));
        // Item 2 opens menu 1, the settings menu, and LEFT_SOFT returns to menu 0.
        Phone.key(Phone.FIRE);
        assertEquals(1, Phone.menu());
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(0, Phone.menu());

        // LEFT_SOFT on the main menu asks about exiting with menu 9. Item 0 (90) stays in the
        // game; item 1 (91) ends the MIDlet.
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(9, Phone.menu());
        Phone.select(90);
        assertEquals(2, Phone.state());
        assertEquals(0, Phone.menu());
        Phone.key(Phone.LEFT_SOFT);
        Phone.select(91);
        // The MIDlet has ended once the emulator's current MIDlet is no longer the one Phone
        // launched. Sound is left off on the way out.
        Phone.await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        assertEquals(0, Phone.num("GameCanvas", "soundEnabled"));
    }

    @Test
    public void settingsChangeMusicHintsPassingAndSpeedAndAreSaved() throws Exception {
        Phone.startAtMainMenu();
        // Item 2 opens settings, and items 10 to 13 are its options. Item 10 toggles music, so two
        // selects read 1 and then 0.
        Phone.select(2);
        Phone.select(10);
        assertEquals(1, Phone.num("GameCanvas", "soundEnabled"));
        Phone.select(10);
        assertEquals(0, Phone.num("GameCanvas", "soundEnabled"));
        Phone.select(11);
        assertEquals(0, Phone.num("GameCanvas", "showHints"));
        Phone.select(12);
        assertEquals(0, Phone.num("GameCanvas", "forwardPass"));
        // Speed 3 also changes Player2's directionOffsets: at this speed the first row's second
        // entry is -42.
        Phone.select(13);
        assertEquals(3, Phone.num("GameCanvas", "gameSpeed"));
        assertEquals(-42, ((int[][]) Phone.get("Player2", "directionOffsets"))[0][1]);

        // By the time the Ready screen is reached, the settings are in record 1: speed 3 in byte
        // 3, and the options switched off appear as zero bytes at 4, 7 and 8.
        Phone.key(Phone.LEFT_SOFT);
        Phone.toReady();
        byte[] settings = record(1);
        assertEquals(3, settings[3]);
        assertEquals(0, settings[4]);
        assertEquals(0, settings[7]);
        assertEquals(0, settings[8]);
    }

    @Test
    public void helpTurnsTenPagesAndGoesBack() throws Exception {
        Phone.startAtMainMenu();
        // Item 3 opens help, state 11, on page 1. UP on the first page stays on page 1, and twelve
        // DOWNs stop at page 10, the last.
        Phone.select(3);
        assertEquals(11, Phone.state());
        assertEquals(1, Phone.num("GameCanvas", "helpPage"));
        Phone.key(Phone.UP);
        assertEquals(1, Phone.num("GameCanvas", "helpPage"));
        for (int i = 0; i < 12; i++) {
            Phone.key(Phone.DOWN);
        }
        assertEquals(10, Phone.num("GameCanvas", "helpPage"));
        Phone.key(Phone.UP);
        assertEquals(9, Phone.num("GameCanvas", "helpPage"));
        // LEFT_SOFT leaves help for the main menu, which shows the Exit label again.
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(2, Phone.state());
        assertEquals(0, Phone.menu());
        assertEquals("Exit", Phone.get("GameCanvas", "leftSoftLabel"));
    }

    @Test
    public void quickGameSetupCyclesDistinctTeamsAndReachesTheReadyScreen() throws Exception {
        Phone.startAtMainMenu();
        // Item 0 opens quick game setup, menu 2. Eleven RIGHT presses give eleven distinct teams
        // for your side, and the opponent is never among them, so the cycle skips the away team
        // out of twelve.
        Phone.select(0);
        assertEquals(2, Phone.menu());
        Set<Integer> yours = new HashSet<>();
        for (int i = 0; i < 11; i++) {
            Phone.key(Phone.RIGHT);
            yours.add(Phone.num("GameCanvas", "alternateTeam"));
        }
        assertEquals(11, yours.size());
        assertFalse(yours.contains(Phone.num("GameCanvas", "awayTeamIndex")));
        // DOWN moves to the opponent's row, and LEFT cycles it in the same way, skipping your
        // team.
        Phone.key(Phone.DOWN);
        Set<Integer> theirs = new HashSet<>();
        for (int i = 0; i < 11; i++) {
            Phone.key(Phone.LEFT);
            theirs.add(Phone.num("GameCanvas", "awayTeamIndex"));
        }
        assertEquals(11, theirs.size());
        assertFalse(theirs.contains(Phone.num("GameCanvas", "alternateTeam")));

        // Item 2 (22) opens menu 8 and LEFT_SOFT returns. Item 3 (23) starts the game on the Ready
        // screen, state 12.
        Phone.select(22);
        assertEquals(8, Phone.menu());
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(2, Phone.menu());
        int mine = Phone.num("GameCanvas", "alternateTeam");
        int other = Phone.num("GameCanvas", "awayTeamIndex");
        Phone.select(23);
        assertEquals(12, Phone.state());
        assertEquals("Play", Phone.get("GameCanvas", "rightSoftLabel"));
        // Starting saves the opponent in byte 1 of record 1. It also builds both teams with their
        // teamType and a seventeen-man squad whose last member is Player 17.
        assertEquals(other, record(1)[1]);
        assertEquals(mine, Phone.num(Phone.home(), "teamType"));
        assertEquals(other, Phone.num(Phone.away(), "teamType"));
        for (Object team : new Object[] {Phone.home(), Phone.away()}) {
            Object[] squad = (Object[]) Phone.get(team, "playersArray");
            assertEquals(17, squad.length);
            assertEquals("Player 17", Phone.get(squad[16], "name"));
        }
        // Play enters the match, state 4, in phase 16, which the match test awaits as the run-out.
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(4, Phone.state());
        assertEquals(16, Phone.phase());
    }

    @Test
    public void aMatchRunsOutKicksOffPlaysAndEndsAtFullTime() throws Exception {
        Phone.startAtMainMenu();
        Phone.toReady();
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(16, Phone.phase());
        // The computer kicks off here. The test waits for phase 2 with the Kick Off message, then
        // plays on until open play, phase 0.
        Phone.await("the computer's kick-off", () -> Phone.phase() == 2 && "Kick Off".equals(Phone.get("GameCanvas", "playMessage")));
        Phone.play("open play", () -> Phone.phase() == 0);
        // The clock is read in open play and then a tackle is awaited, so a lower
        // clockRemainingMillis shows the clock runs during play.
        long clock = (Long) Phone.get("GameCanvas", "clockRemainingMillis");
        Phone.play("a tackle", () -> Phone.num("GameState", "tackleCount") > 0);
        assertTrue((Long) Phone.get("GameCanvas", "clockRemainingMillis") < clock);

        endPeriod("Half Time");
        // After half time the home side's side field is 0. The next await covers the break up to
        // the second half's run-out.
        assertEquals(0, Phone.num(Phone.home(), "side"));
        Phone.await("the second run-out", () -> Phone.state() == 4 && Phone.phase() == 16);
        endPeriod("Full Time");
        // Full time of a quick game returns to setup menu 2, with LeagueSchedule's interchange
        // flag cleared.
        Phone.await("the menus", () -> Phone.state() == 2);
        assertEquals(2, Phone.menu());
        assertFalse(Phone.flag("LeagueSchedule", "interchange"));
    }

    @Test
    public void pauseOffersInterchangeAggressionFormationResumeAndExit() throws Exception {
        Phone.startAtMainMenu();
        Phone.toReady();
        Phone.kickOff();
        Phone.await("quiet open play", () -> Phone.phase() == 0 && !Phone.flag("GameCanvas", "waitingForKey"));
        // RIGHT_SOFT in quiet open play pauses the match: state 6, pause menu 7.
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(6, Phone.state());
        assertEquals(7, Phone.menu());

        // Slot 13 is the first bench player. The player taken off is slot 2, or slot 3 when slot 2
        // is the focus, so the focused player is never swapped.
        Object sub = Phone.player(Phone.home(), 13);
        int off = Phone.num(Phone.home(), "focusIndex") == 2 ? 3 : 2;
        // Item 0 (70) shows the line-up, state 3, once LeagueSchedule holds 17 rows. FIRE on row
        // 13 and then on the off row swaps them.
        Phone.select(70);
        assertEquals(3, Phone.state());
        Phone.await("the line-up", () -> Phone.num("LeagueSchedule", "itemCount") == 17);
        while (Phone.num("LeagueSchedule", "cursor") != 13) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
        while (Phone.num("LeagueSchedule", "cursor") != off) {
            Phone.key(Phone.UP);
        }
        Phone.key(Phone.FIRE);
        // The sub now stands in the off slot at posX 6495 and funds read 11. The pause menu's
        // first value then shows this as "11 ".
        assertSame(sub, Phone.player(Phone.home(), off));
        assertEquals(6495, Phone.num(sub, "posX"));
        assertEquals(11, Phone.num("GameState", "funds"));
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(6, Phone.state());
        assertEquals("11 ", ((String[]) Phone.get(cursorMenu(), "values"))[0]);

        // Item 1 (71) sets home strength to 1 and away strength to 1 plus its kickoffBias. Item 2
        // (72) sets formation 1, which moves slot 0's lane to x 600.
        Phone.select(71);
        assertEquals(1, Phone.num(Phone.home(), "strength"));
        assertEquals(1 + Phone.num(Phone.away(), "kickoffBias"), Phone.num(Phone.away(), "strength"));
        Phone.select(72);
        assertEquals(1, Phone.num(Phone.home(), "formation"));
        assertEquals(600, Phone.num(Phone.player(Phone.home(), 0), "laneX"));

        // Resume (73) after 300 ms in the pause menu must add at least those 300 ms to
        // pausedMillis, keeping the pause off the match clock.
        long paused = (Long) Phone.get("GameCanvas", "pausedMillis");
        Thread.sleep(300);
        Phone.select(73);
        assertEquals(4, Phone.state());
        assertTrue((Long) Phone.get("GameCanvas", "pausedMillis") >= paused + 300);

        // Paused in a stoppage, the pause is added back once, with the stoppage, when play restarts.
        InMatchTest.humanInOpenPlay(Phone.home());
        // Any penalty menu (13 or above) is answered with FIRE. The wait ends when play is held in
        // one of phases 3, 4, 7 or 8 with the home side in possession and a replay requested.
        Phone.await("a stoppage that waits for the human's key", () -> {
            if (Phone.state() == 2 && Phone.menu() >= 13) {
                Phone.key(Phone.FIRE);
            }
            int phase = Phone.phase();
            return Phone.state() == 4 && Phone.num(Phone.home(), "side") == 1 && (phase == 3 || phase == 4 || phase == 7 || phase == 8)
                && Phone.flag("GameCanvas", "replayRequested");
        });
        Phone.key(Phone.RIGHT_SOFT);
        // The pausedMillis value from before the pause is kept so it can be compared right after
        // Resume and again after the restart.
        paused = (Long) Phone.get("GameCanvas", "pausedMillis");
        Thread.sleep(300);
        Phone.select(73);
        assertEquals(paused, Phone.get("GameCanvas", "pausedMillis"));
        Phone.play("play again", () -> Phone.phase() == 0 && !Phone.flag("GameCanvas", "replayRequested"));
        assertTrue((Long) Phone.get("GameCanvas", "pausedMillis") >= paused + 300);

        Phone.await("quiet open play", () -> Phone.phase() == 0 && !Phone.flag("GameCanvas", "waitingForKey"));
        // LEFT_SOFT in play opens menu 11. Item 0 (110) returns to the match; item 1 (111)
        // abandons it for the main menu.
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(11, Phone.menu());
        Phone.select(110);
        assertEquals(4, Phone.state());
        Phone.key(Phone.LEFT_SOFT);
        Phone.select(111);
        assertEquals(2, Phone.state());
        assertEquals(0, Phone.menu());
    }

    @Test
    public void aSeasonShowsItsScreensAndRecordsTheRound() throws Exception {
        Phone.startAtMainMenu();
        // Item 1 opens menu 4 when no season is under way. Item 2 (42) starts the season on the
        // Pre-Match menu, 5.
        Phone.select(1);
        assertEquals(4, Phone.menu());
        Phone.select(42);
        assertEquals(5, Phone.menu());

        // Item 0 (50) shows the line-up, and two FIREs leave the first player in slot 1.
        Phone.select(50);
        assertEquals(3, Phone.state());
        Phone.await("the line-up", () -> Phone.num("LeagueSchedule", "itemCount") == 17);
        assertEquals("Player 17", ((String[]) Phone.get("LeagueSchedule", "rowTexts"))[16]);
        Object first = Phone.player(Phone.home(), 0);
        Phone.key(Phone.FIRE, Phone.FIRE);
        assertSame(first, Phone.player(Phone.home(), 1));
        Phone.key(Phone.LEFT_SOFT);
        // Item 1 (51) shows view mode 1, where the right soft key moves to mode 5 and the left
        // soft key back. Item 2 (52) shows mode 2, which DOWN scrolls.
        Phone.select(51);
        assertEquals(1, Phone.num("LeagueSchedule", "viewMode"));
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(5, Phone.num("LeagueSchedule", "viewMode"));
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(1, Phone.num("LeagueSchedule", "viewMode"));
        Phone.key(Phone.LEFT_SOFT);
        Phone.select(52);
        assertEquals(2, Phone.num("LeagueSchedule", "viewMode"));
        Phone.key(Phone.DOWN);
        assertEquals(1, Phone.num("LeagueSchedule", "cursor"));
        Phone.key(Phone.LEFT_SOFT);

        // Item 3 (53) reaches the Ready screen. The opponent is noted before both periods are
        // ended.
        Phone.select(53);
        Phone.await("the Ready screen", () -> Phone.state() == 12);
        int opponent = Phone.num("GameCanvas", "awayTeamIndex");
        Phone.key(Phone.RIGHT_SOFT);
        endPeriod("Half Time");
        endPeriod("Full Time");
        int mine = Phone.num(Phone.home(), "score");
        int theirs = Phone.num(Phone.away(), "score");
        Phone.await("the Pre-Match menu", () -> Phone.state() == 2 && Phone.menu() == 5);
        // Fixture arrays pair a home entry at index i with an away entry at i + 168. All six
        // round-0 fixtures get scores, and the first is team 0 at home to the noted opponent with
        // the match score.
        assertEquals(1, Phone.num("GameCanvas", "seasonRound"));
        int[] scores = (int[]) Phone.get("LeagueSchedule", "slotScores");
        int[] pairs = (int[]) Phone.get("LeagueSchedule", "slotPairs");
        for (int f = 0; f < 6; f++) {
            assertTrue(scores[f] >= 0 && scores[f + 168] >= 0);
        }
        assertArrayEquals(new int[] {0, opponent, mine, theirs}, new int[] {pairs[0], pairs[168], scores[0], scores[168]});
        int[][] standings = (int[][]) Phone.get("LeagueSchedule", "standings");
        // Every standings row shows one game played. Column 8 is the team, so team 0's row has 2
        // points for a win, 1 for a draw and 0 for a loss in column 7.
        for (int[] row : standings) {
            assertEquals(1, row[0]);
            if (row[8] == 0) {
                assertEquals(mine > theirs ? 2 : mine == theirs ? 1 : 0, row[7]);
            }
        }
        assertEquals(69, record(2).length);
    }

    @Test
    public void savesBringBackTeamOptionsRoundAndResults() throws Exception {
        Phone.start(false);
        Phone.toTitle();
        // RIGHT_SOFT and RIGHT choose team 1. Settings item 12 then turns forward passing off, and
        // item 42 starts a season.
        Phone.key(Phone.RIGHT_SOFT, Phone.RIGHT);
        Phone.await("the kit scroll", () -> Phone.num("GameCanvas", "selectedTeam") == 1);
        Phone.key(Phone.FIRE);
        Phone.select(2);
        Phone.select(12);
        Phone.key(Phone.LEFT_SOFT);
        Phone.select(1);
        Phone.select(42);
        // What full time does after the first round of the season.
        Phone.call("LeagueSchedule", "recordResult", 0, 30, 10);
        Phone.set("GameCanvas", "seasonRound", 1);
        Phone.call("LeagueSchedule", "saveFixtures");
        Phone.call("LeagueSchedule", "saveSettings");
        // The clone keeps the scores as saved, so they can be compared after the relaunch loads
        // them back.
        int[] before = ((int[]) Phone.get("LeagueSchedule", "slotScores")).clone();

        Phone.start(true);
        Phone.toTitle();
        Phone.toMainMenu();
        // The team, forward passing and round all come back. With a season under way, item 1 opens
        // menu 3, whose item 0 (30) continues to Pre-Match.
        assertEquals(1, Phone.num("GameCanvas", "selectedTeam"));
        assertEquals(0, Phone.num("GameCanvas", "forwardPass"));
        assertEquals(1, Phone.num("GameCanvas", "seasonRound"));
        Phone.select(1);
        assertEquals(3, Phone.menu());
        Phone.select(30);
        assertEquals(5, Phone.menu());
        assertArrayEquals(before, (int[]) Phone.get("LeagueSchedule", "slotScores"));
    }

    @Test
    public void hostPauseStopsTheMatchAndResumeAddsThePauseBack() throws Exception {
        Phone.startAtMainMenu();
        Phone.toReady();
        Phone.kickOff();
        Phone.await("quiet open play", () -> Phone.phase() == 0 && !Phone.flag("GameCanvas", "waitingForKey"));
        long paused = (Long) Phone.get("GameCanvas", "pausedMillis");
        // The emulator's pauseApp opens the pause menu. startApp leaves it showing, so play
        // resumes only through Resume, which adds the 400 ms away to pausedMillis.
        MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
        assertEquals(6, Phone.state());
        assertEquals(7, Phone.menu());
        Thread.sleep(400);
        MIDletBridge.getMIDletAccess(Phone.midlet).startApp();
        assertEquals(6, Phone.state());
        Phone.select(73);
        assertEquals(4, Phone.state());
        assertTrue((Long) Phone.get("GameCanvas", "pausedMillis") >= paused + 400);
    }
}
