/*
 * Plays a quick game until the human side has the ball, then checks keypad steering, the points of
 * each score and the penalty menu. It presses keys and sets GameState and GameCanvas fields to
 * force a try, a penalty or a drop goal. humanWithTheBall sets up that game, and humanInOpenPlay
 * waits until the human side (side 1) holds the ball again in phase 0 with no key awaited;
 * GameFeaturesTest uses it too.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/** In a running match: the keypad, the points of each score, and the penalty menu. */
public class InMatchTest {

    /** A new quick game, once the human side has the ball in open play; returns that side. */
    static Object humanWithTheBall() throws Exception {
        Phone.startAtMainMenu();
        Phone.toReady();
        Phone.kickOff();
        Object team = Phone.home();
        humanInOpenPlay(team);
        return team;
    }

    static void humanInOpenPlay(Object team) throws Exception {
        Phone.play("the human in open play", () -> Phone.phase() == 0 && Phone.num(team, "side") == 1 && !Phone.flag("GameCanvas", "waitingForKey"));
    }

    @Test
    public void theKeypadTurnsTheWholeSideInEightDirections() throws Exception {
        Object team = humanWithTheBall();
        // Up, 3, right, 9, down, 7, left and 1 head north, then on clockwise round the compass.
        int[] keys = {Phone.UP, 51, Phone.RIGHT, 57, Phone.DOWN, 55, Phone.LEFT, 49};
        for (int heading = 0; heading < 8; heading++) {
            // Each key must turn all thirteen on-field players to the same heading, numbered 0 to
            // 7.
            Phone.key(keys[heading]);
            for (int slot = 0; slot < 13; slot++) {
                assertEquals("slot " + slot, heading, Phone.num(Phone.player(team, slot), "direction"));
            }
        }
    }

    @Test
    public void aTryScoresFourAConversionTwoAPenaltyGoalTwoAndADropGoalOne() throws Exception {
        Object team = humanWithTheBall();
        Object scorer = Phone.player(team, Phone.num(team, "focusIndex"));
        // Moving the carrier to y 900 and pressing FIRE scores a try: 4 points and the conversion
        // screen, phase 6.
        Phone.set(scorer, "posY", 900);
        Phone.key(Phone.FIRE);
        Phone.await("the conversion screen", () -> Phone.phase() == 6 && Phone.num(team, "score") == 4);
        // No wind and a still marker, aimed at the middle of the posts.
        MatchRulesTest.dice();
        Phone.set("GameCanvas", "markerVelocity", 0);
        Phone.set("GameCanvas", "powerNeedle", 0);
        Phone.set(team, "aimX", Phone.num("GameCanvas", "powerMarkerX"));
        // The conversion adds 2 points, taking the score from 4 to 6, and moves to phase 13. A new
        // Random then replaces the one set up for the kick, for the rest of the match.
        Phone.key(Phone.FIRE);
        assertEquals(6, Phone.num(team, "score"));
        assertEquals(13, Phone.phase());
        Phone.set("GameCanvas", "random", new Random());

        humanInOpenPlay(team);
        // Forcing phase 12 with penaltyPending set gives a penalty goal worth 2 (to 8). Forcing
        // phase 12 alone gives a drop goal worth 1 (to 9).
        Phone.set("GameState", "penaltyPending", true);
        Phone.set("GameState", "phase", 12);
        Phone.await("the penalty goal", () -> Phone.num(team, "score") == 8);
        humanInOpenPlay(team);
        Phone.set("GameState", "phase", 12);
        Phone.await("the drop goal", () -> Phone.num(team, "score") == 9);
    }

    @Test
    public void aPenaltyToTheHumanOffersItsMenuAndTapAndPlayRestartsOnAKey() throws Exception {
        Object team = humanWithTheBall();
        Phone.set("GameState", "phase", 8);
        // Phase 8 gives the human a penalty menu numbered 13 or above. In menu 16, DOWN leaves the
        // cursor at 0; in the others it moves to 1.
        Phone.await("a penalty menu", () -> Phone.state() == 2 && Phone.menu() >= 13);
        int menu = Phone.menu();
        Phone.key(Phone.DOWN);
        assertEquals(menu == 16 ? 0 : 1, Phone.num(Phone.get("Menu", "currentMenu"), "cursor"));
        // UP then FIRE chooses the first item. The match returns in phase 8 with penaltyPending
        // set until the taker's UP restarts open play and clears the flag.
        Phone.key(Phone.UP, Phone.FIRE);
        assertEquals(4, Phone.state());
        assertEquals(8, Phone.phase());
        assertTrue(Phone.flag("GameState", "penaltyPending"));
        Phone.await("the taker waiting", () -> !Phone.flag("GameCanvas", "waitingForKey"));
        Phone.key(Phone.UP);
        assertEquals(0, Phone.phase());
        assertFalse(Phone.flag("GameState", "penaltyPending"));

        // A penalty in kicking range offers a kick at goal; a miss restarts with a drop out.
        for (int slot = 0; slot < 17; slot++) {
            Phone.set(Phone.player(team, slot), "kicking", 9);
        }
        Object taker = Phone.player(team, Phone.num(team, "focusIndex"));
        Phone.set(taker, "posX", 3250);
        Phone.set(taker, "posY", 2000);
        Phone.set("GameState", "ballX", 3250);
        Phone.set("GameState", "ballY", 2000);
        Phone.set("GameState", "phase", 8);
        Phone.await("a penalty menu with a kick at goal", () -> Phone.state() == 2 && (Phone.menu() == 13 || Phone.menu() == 15));
        Phone.select(Phone.menu() * 10 + 1);
        Phone.await("the kicker set", () -> Phone.flag("GameState", "convertSet") && !Phone.flag("GameCanvas", "waitingForKey"));
        // A still needle and aim at x -1000 make the kick miss, and the miss restarts in phase 11
        // with a drop out.
        Phone.set("GameCanvas", "powerNeedle", 0);
        Phone.set(team, "aimX", -1000);
        Phone.key(Phone.FIRE);
        assertEquals(11, Phone.phase());
        assertTrue(Phone.flag("GameState", "dropOut"));
    }
}
