/*
 * Drives GameCanvas's tackle resolution, kick flight and computer move choice directly by
 * reflection through Phone, then checks the phase, flags, counters and positions each one leaves.
 * Before every test, teams() builds fresh GameState teams, installs them on GameCanvas with the
 * home focus player carrying, and resets the static phase, tackle count and kick flags. dice swaps
 * in a scripted Random so a test can choose the rolls an outcome hangs on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The tackle, kick and scoring rules of GameCanvas, with the dice fixed where they roll. */
public class MatchRulesTest {

    /** Rolls for GameCanvas.random: nextInt() gives these values in turn, then 0. */
    static void dice(int... rolls) {
        // Only the no-argument nextInt is overridden, so other Random methods such as nextInt(int)
        // still give ordinary pseudo-random values.
        Phone.set("GameCanvas", "random", new Random() {
            private int next;

            @Override
            public int nextInt() {
                // Once the script runs out, every call returns 0: dice(0, 5) yields 0, 5, 0, 0 and
                // so on, and dice() makes every roll 0.
                return next < rolls.length ? rolls[next++] : 0;
            }
        });
    }

    Object home;
    Object away;

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start(false);
    }

    /** The human side (running north) has the ball; the loop thread stays on the first menu. */
    @Before
    public void teams() throws Exception {
        Phone.set("GameCanvas", "soundEnabled", 0);
        // The arguments are teamType, side and direction. The change-over assertions below show
        // side 1 passing from home to away, so side 1 marks the team with the ball.
        home = Phone.newTeam(0, 1, 1);
        away = Phone.newTeam(1, 0, -1);
        Phone.set("GameCanvas", "homeTeam", home);
        Phone.set("GameCanvas", "awayTeam", away);
        Phone.set("GameCanvas", "ballCarrier", carrier());
        Phone.set("GameState", "phase", 0);
        Phone.set("GameState", "tackleCount", 0);
        // These are static fields, so values left by an earlier test would otherwise carry into
        // this one.
        for (String flag : new String[] {"penaltyPending", "fullKick", "dropOut"}) {
            Phone.set("GameState", flag, false);
        }
        dice();
    }

    Object carrier() {
        return Phone.player(home, Phone.num(home, "focusIndex"));
    }

    static List<Object> bench(Object team) {
        return Arrays.asList(Phone.player(team, 13), Phone.player(team, 14), Phone.player(team, 15), Phone.player(team, 16));
    }

    /** Gives the computer's tackler exactly these odds (no team strength, no helpers around). */
    Object tacklerWithOdds(int odds) {
        for (int i = 0; i < 17; i++) {
            Phone.set(Phone.player(away, i), "proximity", 0);
        }
        Object tackler = Phone.player(away, 5);
        // The odds are split over stamina and passing, so 11 gives 5 and 6, and 0 gives 0 and 0.
        // All proximities and the carrier's stamina are zeroed so that these two values alone set
        // the odds.
        Phone.set(tackler, "stamina", odds / 2);
        Phone.set(tackler, "passing", odds - odds / 2);
        Phone.set(carrier(), "stamina", 0);
        return tackler;
    }

    boolean tackle(Object tackler) throws Exception {
        return (Boolean) Phone.call(Phone.canvas, "resolveTackle", tackler, carrier());
    }

    @Test
    public void tackleOddsGiveAMissATackleAChangeOverAPenaltyAndASinBin() throws Exception {
        // At odds 0 with a first roll of 8, resolveTackle returns false, the tackler gets a red
        // card, the carrier a yellow card, and play stays in phase 0.
        Phone.set(carrier(), "posY", 6000);
        dice(8);
        Object missing = tacklerWithOdds(0);
        assertFalse(tackle(missing));
        assertTrue(Phone.flag(missing, "redCard"));
        assertTrue(Phone.flag(carrier(), "yellowCard"));
        assertEquals(0, Phone.phase());

        Object sure = tacklerWithOdds(10);
        assertTrue(tackle(sure));
        assertEquals(3, Phone.phase());
        assertEquals(1, Phone.num("GameState", "tackleCount"));

        // With the count already at 5, this tackle is the sixth: the count returns to 0 and the
        // sides swap.
        Phone.set("GameState", "tackleCount", 5);
        assertTrue(tackle(sure));
        assertEquals(0, Phone.num("GameState", "tackleCount"));
        assertEquals(0, Phone.num(home, "side"));
        assertEquals(1, Phone.num(away, "side"));

        // Possession goes back to home, so the foul cases tackle the home carrier again.
        Phone.set(home, "side", 1);
        Phone.set(away, "side", 0);
        // Odds 11 gives phase 8 with no sin bin. Odds 12 also gives phase 8, but it also sends the
        // tackler to x 7500 and counts him in away's sinBins.
        Object foul = tacklerWithOdds(11);
        assertTrue(tackle(foul));
        assertEquals(8, Phone.phase());
        assertFalse(Phone.flag(foul, "sinBin"));

        Object dirty = tacklerWithOdds(12);
        assertTrue(tackle(dirty));
        assertEquals(8, Phone.phase());
        assertTrue(Phone.flag(dirty, "sinBin"));
        assertEquals(7500, Phone.num(dirty, "posX"));
        assertEquals(1, Phone.num(away, "sinBins"));
        // The eleven left close up into the first eleven lanes.
        assertEquals(5500, Phone.num(Phone.player(away, 11), "laneX"));
    }

    @Test
    public void aFoulOfThirteenInjuresOrBloodBinsTheComputersCarrierWhoIsInterchanged() throws Exception {
        Phone.set(home, "side", 0);
        Phone.set(away, "side", 1);
        for (int i = 0; i < 17; i++) {
            Phone.set(Phone.player(home, i), "proximity", 0);
        }
        Object tackler = Phone.player(home, 5);
        Phone.set(tackler, "stamina", 6);
        Phone.set(tackler, "passing", 7);

        // Roll 1 injures the carrier and roll 0 blood-bins him, so away's bloodBins reads 0 after
        // the first pass and 1 after the second. Clearing the tackler's sinBin each pass lets him
        // be binned twice, so home's sinBins ends at 2.
        for (int roll = 1; roll >= 0; roll--) {
            int slot = Phone.num(away, "focusIndex");
            Object hurt = Phone.player(away, slot);
            Phone.set(hurt, "stamina", 0);
            Phone.set(tackler, "sinBin", false);
            // The bench is captured before the tackle, so the substitute is found among the old
            // bench, while a fresh bench() afterwards holds the hurt player.
            List<Object> bench = bench(away);
            dice(roll);
            assertTrue((Boolean) Phone.call(Phone.canvas, "resolveTackle", tackler, hurt));
            assertEquals(8, Phone.phase());
            assertTrue(Phone.flag(tackler, "sinBin"));
            assertEquals(roll == 1, Phone.flag(hurt, "injured"));
            assertEquals(roll == 0, Phone.flag(hurt, "bloodBin"));
            assertEquals(1 - roll, Phone.num(away, "bloodBins"));
            // Off he goes to the bench, and a substitute from it takes his slot.
            assertTrue(bench.contains(Phone.player(away, slot)));
            assertTrue(bench(away).contains(hurt));
        }
        assertEquals(2, Phone.num(home, "sinBins"));
    }

    @Test
    public void tacklesInAGoalAreaGiveATryHeldUpOrADropOut() throws Exception {
        // At (3250, 500) with all rolls 0, odds 10 gives phase 5, shows the carrier's position
        // card and sets powerHalfWidth to 50.
        Object sure = tacklerWithOdds(10);
        Phone.set(carrier(), "posX", 3250);
        Phone.set(carrier(), "posY", 500);
        assertTrue(tackle(sure));
        assertEquals(5, Phone.phase());
        assertTrue(Phone.flag(carrier(), "showPositionCard"));
        assertEquals(50, Phone.num("GameCanvas", "powerHalfWidth"));

        Phone.set("GameState", "phase", 0);
        // With the phase reset and rolls 0 then 5, the same tackle in the same place gives phase 3
        // instead.
        dice(0, 5);
        assertTrue(tackle(sure));
        assertEquals(3, Phone.phase());

        // At y 11500 the tackle gives phase 11 and a drop-out. Home drops to side 0, home slot 0
        // moves to y 11000 and the away focus player to y 10000.
        Phone.set(carrier(), "posY", 11500);
        assertTrue(tackle(sure));
        assertEquals(11, Phone.phase());
        assertTrue(Phone.flag("GameState", "dropOut"));
        assertEquals(0, Phone.num(home, "side"));
        assertEquals(11000, Phone.num(Phone.player(home, 0), "posY"));
        assertEquals(10000, Phone.num(Phone.player(away, Phone.num(away, "focusIndex")), "posY"));
    }

    /**
     * Sets up a ball in flight: its position, its per-frame step, kickFrames and landStep, with
     * phase 2. Each step() then runs one updateKickFlight.
     */
    void flyFrom(int x, int y, int stepX, int stepY, int frames, int landStep) {
        Phone.set("GameState", "ballX", x);
        Phone.set("GameState", "ballY", y);
        Phone.set("GameState", "stepX", stepX);
        Phone.set("GameState", "stepY", stepY);
        Phone.set("GameState", "kickFrames", frames);
        Phone.set("GameState", "landStep", landStep);
        Phone.set("GameState", "phase", 2);
    }

    void step() throws Exception {
        Phone.call(Phone.canvas, "updateKickFlight");
    }

    @Test
    public void kickedBallBouncesAndEndsInAGoalAScrumAFreeKickOrAFortyTwenty() throws Exception {
        // With the roll 2, one frame halves landStep from 8 to 4 and moves ballX by row 2 of
        // directionOffsets.
        flyFrom(3000, 6000, 0, -30, 8, 8);
        dice(2);
        step();
        assertEquals(4, Phone.num("GameState", "landStep"));
        assertEquals(3000 + ((int[][]) Phone.get("Player2", "directionOffsets"))[2][0], Phone.num("GameState", "ballX"));

        flyFrom(3300, 1050, 0, -10, 50, 10);
        step();
        assertEquals(12, Phone.phase());

        // A stationary ball at y -50 with fullKick set gives phase 4 and returns the ball to the
        // pass start. flyFrom resets none of fullKick, passStartX or passStartY, so the later
        // cases inherit them.
        flyFrom(3000, -50, 0, 0, 0, 0);
        Phone.set("GameState", "fullKick", true);
        Phone.set("GameState", "passStartX", 2000);
        Phone.set("GameState", "passStartY", 5000);
        step();
        assertEquals(4, Phone.phase());
        assertEquals(2000, Phone.num("GameState", "ballX"));
        assertEquals(5000, Phone.num("GameState", "ballY"));

        flyFrom(-50, 4000, 0, 0, 0, 0);
        Phone.set("GameState", "penaltyPending", true);
        step();
        assertEquals(7, Phone.phase());
        assertFalse(Phone.flag("GameState", "penaltyPending"));

        // Going out at x -50 with passStartY 7500 gives phase 4 and takes home to side 0.
        flyFrom(-50, 2500, 0, 0, 0, 0);
        Phone.set("GameState", "passStartY", 7500);
        step();
        assertEquals(4, Phone.phase());
        assertEquals(0, Phone.num(home, "side"));
    }

    @Test
    public void onTheFifthTackleTheComputerKicksAtOnceWithADefenderCloseAhead() throws Exception {
        Phone.set(home, "side", 0);
        Phone.set(away, "side", 1);
        // The away team has the ball here, with its focus player carrying at (3000, 3000).
        Object carrier = Phone.player(away, Phone.num(away, "focusIndex"));
        Phone.set(carrier, "posX", 3000);
        Phone.set(carrier, "posY", 3000);
        // The defenders line up 100 ahead of him, all far across from x 3000.
        for (int i = 0; i < 17; i++) {
            Phone.set(Phone.player(home, i), "posX", 6400);
            Phone.set(Phone.player(home, i), "posY", 3100);
        }
        Phone.set("GameState", "tackleCount", 5);
        Phone.set("GameState", "goalKick", true);
        Phone.call(Phone.canvas, "chooseAiMove");
        assertEquals(2, Phone.phase());
        // The immediate kick does not go through canKickForGoalOrTouch, which clears goalKick.
        assertTrue(Phone.flag("GameState", "goalKick"));
    }
}
