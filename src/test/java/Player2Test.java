/*
 * Exercises one Player2 at a time: its update per tick, its release from the sin bin and blood
 * bin, and the frame that draw picks. teams() installs fresh GameState teams on GameCanvas and
 * sets phase 0 before each test. tick calls update as the team loop would, while draw places the
 * player and camera at the origin before drawing to the canvas's back buffer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** How one player moves each tick, and how the sin bin and blood bin let him back. */
public class Player2Test {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start(false);
    }

    Object home;
    Object away;

    @Before
    public void teams() throws Exception {
        home = Phone.newTeam(0, 1, 1);
        away = Phone.newTeam(1, 0, -1);
        Phone.set("GameCanvas", "homeTeam", home);
        Phone.set("GameCanvas", "awayTeam", away);
        Phone.set("GameState", "phase", 0);
    }

    /** One tick of the player, as GameState.updatePlayers gives it (support at 3000, 6000). */
    static void tick(Object player, int side) throws Exception {
        // The side argument is 1 for home players and 0 for away ones, the sides newTeam gives
        // them.
        Phone.call(player, "update", 3000, 6000, side, 0, 0);
    }

    @Test
    public void theControlledPlayerRunsAtHisHeadingSlowerInAPassOrHurtAndStopsAtTheTouchline() throws Exception {
        Object runner = Phone.player(home, 6);
        Phone.set(runner, "focused", true);
        Phone.set(runner, "posX", 3000);
        Phone.set(runner, "posY", 6000);
        Phone.call(runner, "faceNorthEast");
        int[] offsets = ((int[][]) Phone.get("Player2", "directionOffsets"))[1];
        int speed = Phone.num(runner, "effectiveSpeed");
        // The offset is divided by 4 before multiplying by speed, so the integer division
        // truncates first, as faceNorthEast's result must match.
        int velX = offsets[0] / 4 * speed;
        int velY = offsets[1] / 4 * speed;
        assertEquals(velX, Phone.num(runner, "velX"));
        assertEquals(velY, Phone.num(runner, "velY"));

        tick(runner, 1);
        assertEquals(3000 + velX, Phone.num(runner, "posX"));
        assertEquals(6000 + velY, Phone.num(runner, "posY"));

        // A phase 1 tick moves the runner only a fifth of velX, and an injured runner in phase 0
        // only a seventh, both rounded down.
        Phone.set("GameState", "phase", 1);
        tick(runner, 1);
        assertEquals(3000 + velX + velX / 5, Phone.num(runner, "posX"));

        Phone.set("GameState", "phase", 0);
        Phone.set(runner, "injured", true);
        tick(runner, 1);
        assertEquals(3000 + velX + velX / 5 + velX / 7, Phone.num(runner, "posX"));

        Phone.set(runner, "injured", false);
        // From x 6495 the step is cut off at 6499, and steeringX is cleared.
        Phone.set(runner, "posX", 6495);
        Phone.set(runner, "steeringX", true);
        tick(runner, 1);
        assertEquals(6499, Phone.num(runner, "posX"));
        assertFalse(Phone.flag(runner, "steeringX"));
    }

    @Test
    public void binnedPlayersSitOutTheirTimeThenRunBackToTheirLane() throws Exception {
        Object binned = Phone.player(home, 2);
        Phone.set(binned, "sinBin", true);
        Phone.set(binned, "velX", 20);
        Phone.set(binned, "posX", 7500);
        Phone.set(home, "sinBins", 1);
        // The first tick zeroes velX. The second leaves the player binned at x 7500 while his time
        // is still running.
        tick(binned, 1);
        assertEquals(0, Phone.num(binned, "velX"));
        tick(binned, 1);
        assertTrue(Phone.flag(binned, "sinBin"));
        assertEquals(7500, Phone.num(binned, "posX"));

        long delay = (Long) Phone.get("Player2", "sinBinDelay");
        // Backdating sinBinStart by the delay plus 1 ms makes the time already served, with no
        // waiting. That tick frees him, drops sinBins to 0 and steers him back to laneX and
        // support y plus yOffset.
        Phone.set(binned, "sinBinStart", System.currentTimeMillis() - delay - 1);
        tick(binned, 1);
        assertFalse(Phone.flag(binned, "sinBin"));
        assertEquals(0, Phone.num(home, "sinBins"));
        assertEquals(Phone.num(binned, "laneX"), Phone.num(binned, "targetX"));
        assertEquals(6000 + Phone.num(binned, "yOffset"), Phone.num(binned, "targetY"));
        assertTrue(Phone.flag(binned, "steeringX") && Phone.flag(binned, "steeringY"));

        Object bled = Phone.player(away, 4);
        Phone.set(bled, "bloodBin", true);
        Phone.set(away, "bloodBins", 1);
        tick(bled, 0);
        long bloodDelay = (Long) Phone.get("Player2", "bloodBinDelay");
        Phone.set(bled, "bloodBinStart", System.currentTimeMillis() - bloodDelay - 1);
        tick(bled, 0);
        assertFalse(Phone.flag(bled, "bloodBin"));
        assertEquals(0, Phone.num(away, "bloodBins"));
        // Home's bloodBins stays 0, so the release lowers only the bled player's own team count.
        assertEquals(0, Phone.num(home, "bloodBins"));
    }

    /** Draws the player in view, standing at the pitch origin with the camera on it. */
    static void draw(Object player) throws Exception {
        Phone.set("GameCanvas", "cameraX", 0);
        Phone.set("GameCanvas", "cameraY", 0);
        Phone.set(player, "posX", 0);
        Phone.set(player, "posY", 0);
        // nextHudRefresh is a long and is set to 0 before each draw, so every draw starts from the
        // same timer value.
        Phone.set(player, "nextHudRefresh", 0L);
        Phone.call(player, "draw", Phone.get("GameCanvas", "backBuffer"));
    }

    @Test
    public void sideAndPositionCardsTakeTheUpperRowFacingNorthAndTheSideOfThePass() throws Exception {
        Object player = Phone.player(home, 6);
        Phone.set(player, "velX", 0);
        Phone.set(player, "velY", 0);
        Phone.set(player, "facing", 0);
        // The card flags are never cleared between draws, so the second draw has the right and
        // left cards set and the third all three. Each later card moves frameX on by 24, from 156
        // to 180 to 204, while frameY stays 64.
        Phone.set(player, "showRightCard", true);
        draw(player);
        assertEquals(64, Phone.num(player, "frameY"));
        assertEquals(156, Phone.num(player, "frameX"));
        assertEquals(3, Phone.num(player, "badgeRow"));

        Phone.set(player, "showLeftCard", true);
        draw(player);
        assertEquals(180, Phone.num(player, "frameX"));

        Phone.set(player, "showPositionCard", true);
        draw(player);
        assertEquals(64, Phone.num(player, "frameY"));
        assertEquals(204, Phone.num(player, "frameX"));
    }
}
