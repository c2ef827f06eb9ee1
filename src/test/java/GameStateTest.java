/*
 * Tests a GameState team's set pieces, passes and interchange outside a running match. Each test
 * builds a fresh home side with Phone.newTeam, places players by setting their fields, calls the
 * team's methods by name and reads back positions, focus, flags and ball fields. The phone is
 * started once for the whole class, and the @Before resets the phase and ball state before each
 * test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Line-ups, passes and substitutions of a GameState built from rl.dat. */
public class GameStateTest {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start(false);
    }

    Object home;

    /** The human side: running north (direction 1) and in possession (side 1). */
    @Before
    public void team() throws Exception {
        home = Phone.newTeam(0, 1, 1);
        // Passes set phase and ballState to 1, so both start at 0 here. The pass test also puts
        // phase back to 0 before each further pass.
        Phone.set("GameState", "phase", 0);
        Phone.set("GameState", "ballState", 0);
    }

    Object player(int slot) {
        return Phone.player(home, slot);
    }

    /**
     * Sets a player's position fields directly, leaving every other field as it is.
     */
    void place(int slot, int x, int y) {
        Phone.set(player(slot), "posX", x);
        Phone.set(player(slot), "posY", y);
    }

    @Test
    public void setPiecesPutTheKickerOnTheBallAndTheOthersInLine() throws Exception {
        // The ball starts away from the kick spot, so moving it to 3300, 2000 shows that setKicker
        // did it.
        Phone.set("GameState", "ballX", 200);
        Phone.set("GameState", "ballY", 500);
        Phone.call(home, "setKicker", true);
        assertEquals(3300, Phone.num("GameState", "ballX"));
        assertEquals(2000, Phone.num("GameState", "ballY"));
        // Slot 5 kicks best (8); only the focus carries the marker flag.
        assertEquals(5, Phone.num(home, "focusIndex"));
        assertEquals(3300, Phone.num(player(5), "posX"));
        for (int slot = 0; slot < 13; slot++) {
            assertEquals(slot == 5, Phone.flag(player(slot), "focused"));
            if (slot != 5) {
                // Every other player stands at the ball's y plus their own yOffset, in their
                // lane's x.
                assertEquals(2000 + Phone.num(player(slot), "yOffset"), Phone.num(player(slot), "posY"));
                assertEquals(Phone.num(player(slot), "laneX"), Phone.num(player(slot), "posX"));
            }
        }

        Object away = Phone.newTeam(1, 0, -1);
        // retreatTenMetres puts every away player at y 1000.
        Phone.call(away, "retreatTenMetres");
        for (int slot = 0; slot < 13; slot++) {
            assertEquals(1000, Phone.num(Phone.player(away, slot), "posY"));
        }
        // The focus is the player whose lane is nearest the ball: slot 6 at 3500.
        assertEquals(6, Phone.num(away, "focusIndex"));

        // setReceivingLine puts slot 0 at y 11000. setDefensiveLine puts the away focus at 10000
        // and slot 0 at 9000.
        Phone.call(home, "setReceivingLine");
        assertEquals(11000, Phone.num(player(0), "posY"));
        Phone.call(away, "setDefensiveLine");
        assertEquals(10000, Phone.num(Phone.player(away, Phone.num(away, "focusIndex")), "posY"));
        assertEquals(9000, Phone.num(Phone.player(away, 0), "posY"));
    }

    @Test
    public void passesGoToTheNearestTeamMateOnThatSideWithinRangeAndNotForwardWhenRefused() throws Exception {
        // Everyone starts far back at y 11500. Only slots 4, 5 and 7 stand near the carrier at
        // 3000, 6000: slot 5 is 400 left, slot 4 is 1000 left and slot 7 is 400 right.
        for (int slot = 0; slot < 13; slot++) {
            place(slot, Phone.num(player(slot), "laneX"), 11500);
        }
        Phone.set(home, "focusIndex", 6);
        place(6, 3000, 6000);
        place(5, 2600, 6200);
        place(4, 2000, 6200);
        place(7, 3400, 6300);
        Phone.set(player(6), "stamina", 5);

        // passLeft chooses slot 5, the nearer of 5 and 4, and sends the ball with positive stepY
        // for a side running north. The receiver shows its left card.
        assertTrue((Boolean) Phone.call(home, "passLeft"));
        assertEquals(5, Phone.num(home, "focusIndex"));
        assertEquals(1, Phone.phase());
        assertEquals(1, Phone.num("GameState", "ballState"));
        assertTrue(Phone.num("GameState", "stepY") > 0);
        assertTrue(Phone.flag(player(5), "showLeftCard"));

        Phone.set("GameState", "phase", 0);
        Phone.set(home, "focusIndex", 6);
        // passRight from slot 6 chooses slot 7.
        assertTrue((Boolean) Phone.call(home, "passRight"));
        assertEquals(7, Phone.num(home, "focusIndex"));

        // Stamina 0 passes no step of 100: the nearest team mate is out of range.
        Phone.set("GameState", "phase", 0);
        Phone.set(home, "focusIndex", 6);
        Phone.set(player(6), "stamina", 0);
        assertFalse((Boolean) Phone.call(home, "passLeft"));
        assertEquals(6, Phone.num(home, "focusIndex"));

        // A receiver ahead (lower y) makes a forward pass: refused while Fwd Pass is off.
        Phone.set(player(6), "stamina", 5);
        // Slot 5 now stands at y 5500, ahead of the carrier's 6000, and slot 4 is moved off to the
        // back line so slot 5 stays nearest. The pass goes only with forwardPass 1, and then with
        // negative stepY.
        place(5, 2600, 5500);
        place(4, 1000, 11500);
        Phone.set("GameCanvas", "forwardPass", 0);
        assertFalse((Boolean) Phone.call(home, "passLeft"));
        Phone.set("GameCanvas", "forwardPass", 1);
        assertTrue((Boolean) Phone.call(home, "passLeft"));
        assertTrue(Phone.num("GameState", "stepY") < 0);
    }

    @Test
    public void interchangeBringsOnTheFittestFreeSubInTheOutgoingPlayersLane() throws Exception {
        // The bench is slots 13 to 16. One is injured and the others have energy 50, 400 and 100,
        // so slot 15 with 400 is the fittest free sub.
        Object out = player(3);
        Object[] bench = {player(13), player(14), player(15), player(16)};
        Phone.set(bench[0], "injured", true);
        Phone.set(bench[1], "energy", 50L);
        Phone.set(bench[2], "energy", 400L);
        Phone.set(bench[3], "energy", 100L);

        // The sub takes slot 3 and the player coming off takes slot 15. The sub keeps that lane
        // and yOffset, enters at x 5, y 6000, and steers on both axes toward its lane.
        Object sub = Phone.call(home, "interchange", out);
        assertSame(bench[2], sub);
        assertSame(sub, player(3));
        assertSame(out, player(15));
        assertEquals(Phone.num(out, "laneX"), Phone.num(sub, "laneX"));
        assertEquals(Phone.num(out, "yOffset"), Phone.num(sub, "yOffset"));
        assertEquals(5, Phone.num(sub, "posX"));
        assertEquals(6000, Phone.num(sub, "posY"));
        assertEquals(Phone.num(sub, "laneX"), Phone.num(sub, "targetX"));
        assertTrue(Phone.flag(sub, "steeringX") && Phone.flag(sub, "steeringY"));

        // With the whole bench injured no sub is found, so interchange returns null and slot 3
        // keeps the earlier sub.
        for (Object benched : new Object[] {player(13), player(14), player(15), player(16)}) {
            Phone.set(benched, "injured", true);
        }
        assertNull(Phone.call(home, "interchange", player(4)));
        assertSame(sub, player(3));
    }
}
