import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The phone for the tests: MicroEmulator runs the RugbyLeague MIDlet headless, with the record
 * store in memory. Its MIDlet class loader loads the game (and alone finds the game's resources),
 * so the game's state is read and set through that loader by reflection, and keys go to the
 * canvas's keyPressed as the device would send them.
 */
final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    static MIDlet midlet;
    static Object canvas;
    static ClassLoader loader;

    private Phone() {
    }

    /** Starts the MIDlet afresh; keepSaves false empties the record store first. */
    static void start(boolean keepSaves) throws Exception {
        if (midlet == null) {
            Headless.main(new String[] {"--rms", "memory", "RugbyLeague"});
        } else {
            Object thread = get("GameCanvas", "gameThread");
            if (thread != null) {
                stopThread((Thread) thread);
            }
            if (!keepSaves) {
                try {
                    RecordStore.deleteRecordStore("RugbyLeagueSaves");
                } catch (Exception noStore) {
                    // nothing saved yet
                }
            }
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        MIDlet old = midlet;
        await("the MIDlet starts", () -> MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getCurrentMIDlet() != old
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("RugbyLeague")
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null);
        midlet = MIDletBridge.getCurrentMIDlet();
        canvas = Display.getDisplay(midlet).getCurrent();
        loader = midlet.getClass().getClassLoader();
    }

    @SuppressWarnings("deprecation")
    private static void stopThread(Thread thread) {
        // The game loop never ends by itself; a restarted MIDlet must not share the machine with it.
        thread.stop();
    }

    /** From the first screen to the title: answers the music question and skips the splash waits. */
    static void toTitle() throws Exception {
        key(DOWN, FIRE);
        await("the title screen", () -> {
            if (state() == 10) {
                key(FIRE);
            }
            return state() == 1;
        });
    }

    /** From the title to the main menu, choosing the first team or continuing with the saved one. */
    static void toMainMenu() throws Exception {
        key(RIGHT_SOFT);
        if (state() == 9) {
            key(FIRE);
        } else {
            select(60);
        }
        await("the main menu", () -> state() == 2 && menu() == 0);
    }

    /** A fresh MIDlet with an empty record store, taken to the main menu with the first team. */
    static void startAtMainMenu() throws Exception {
        start(false);
        toTitle();
        toMainMenu();
    }

    /** Moves the cursor of the open menu to the row of the item id and presses fire. */
    static void select(int id) throws Exception {
        Object open = get("Menu", "currentMenu");
        int[] ids = (int[]) get(open, "itemIds");
        int row = 0;
        while (ids[row] != id) {
            row++;
        }
        while (num(open, "cursor") != row) {
            key(DOWN);
        }
        key(FIRE);
    }

    /** From the main menu through the quick game menu to the Ready screen. */
    static void toReady() throws Exception {
        select(0);
        select(23);
        await("the Ready screen", () -> state() == 12);
    }

    /** Presses Play on the Ready screen and waits until the run-out is over. */
    static void kickOff() throws Exception {
        key(RIGHT_SOFT);
        await("the end of the run-out", () -> phase() != 16);
    }

    /**
     * Waits while playing on as the human must: kicks off and converts when it is his kick,
     * restarts play when a tackle, scrum, penalty or free kick waits for his key, and taps a
     * penalty.
     */
    static void play(String what, Check condition) throws Exception {
        await(what, () -> {
            if (!flag("GameCanvas", "waitingForKey")) {
                int side = num(home(), "side");
                if (state() == 4 && (phase() == 11 && side == 0 || phase() == 6 && side == 1)) {
                    key(FIRE);
                } else if (state() == 4 && side == 1 && (phase() == 3 || phase() == 4 || phase() == 7 || phase() == 8)) {
                    key(UP);
                } else if (state() == 2 && menu() >= 13) {
                    key(FIRE);
                }
            }
            return condition.holds();
        });
    }

    static void key(int... codes) throws Exception {
        Method pressed = canvas.getClass().getMethod("keyPressed", int.class);
        for (int code : codes) {
            pressed.invoke(canvas, code);
        }
    }

    /** A condition that may press keys while it is polled. */
    interface Check {
        boolean holds() throws Exception;
    }

    /**
     * Polls every 10 ms for up to 60 s, since the loop thread does the work. A knock-on when
     * the human catches a kick-off hands the computer a set of six, which takes some 26 s.
     */
    static void await(String what, Check condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + (loader == null ? "" : " (screen " + state() + ", menu " + menu() + ", phase " + phase() + ")"));
            }
            Thread.sleep(10);
        }
    }

    static int state() {
        return num("GameCanvas", "screenState");
    }

    static int menu() {
        return num("Menu", "currentIndex");
    }

    static int phase() {
        return num("GameState", "phase");
    }

    static Object home() {
        return get("GameCanvas", "homeTeam");
    }

    static Object away() {
        return get("GameCanvas", "awayTeam");
    }

    /** Player slot of a team. */
    static Object player(Object team, int slot) {
        return ((Object[]) get(team, "playersArray"))[slot];
    }

    /** A team as the game builds one: new GameState(teamType, side, direction). */
    static Object newTeam(int teamType, int side, int direction) throws Exception {
        return type("GameState").getConstructor(int.class, int.class, int.class).newInstance(teamType, side, direction);
    }

    static Class<?> type(String name) {
        try {
            return loader.loadClass(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Object get(String className, String name) {
        return read(type(className), null, name);
    }

    static Object get(Object target, String name) {
        return read(target.getClass(), target, name);
    }

    static int num(String className, String name) {
        return ((Number) get(className, name)).intValue();
    }

    static int num(Object target, String name) {
        return ((Number) get(target, name)).intValue();
    }

    static boolean flag(String className, String name) {
        return (Boolean) get(className, name);
    }

    static boolean flag(Object target, String name) {
        return (Boolean) get(target, name);
    }

    static void set(String className, String name, Object value) {
        write(type(className), null, name, value);
    }

    static void set(Object target, String name, Object value) {
        write(target.getClass(), target, name, value);
    }

    /** Calls a method of the game, private ones included: a class name for static ones. */
    static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> owner = target instanceof String ? type((String) target) : target.getClass();
        for (Method m : owner.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target instanceof String ? null : target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Object read(Class<?> owner, Object target, String name) {
        try {
            return field(owner, name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void write(Class<?> owner, Object target, String name, Object value) {
        try {
            field(owner, name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
