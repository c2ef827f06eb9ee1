/*
 * Checks the game's Menu objects through reflection: that every item id encodes its menu and row,
 * and how options cycle on the open menu. openAt opens a menu by index with openMenu, places its
 * cursor and calls syncSelection, as moving the cursor would.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Menu ids and option cycling, on the menus the game builds. */
public class MenuTest {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start(false);
    }

    static Object menu(int index) {
        return ((Object[]) Phone.get("Menu", "menus"))[index];
    }

    /** Opens the menu with its cursor on the row, as moving the cursor there does. */
    static Object openAt(int index, int row) throws Exception {
        Phone.call("Menu", "openMenu", index);
        Object open = menu(index);
        Phone.set(open, "cursor", row);
        Phone.call("Menu", "syncSelection");
        return open;
    }

    static String value(Object menu, int row) {
        return ((String[]) Phone.get(menu, "values"))[row];
    }

    @Test
    public void itemIdsAreTheMenuNumberTimesTenPlusTheRow() {
        // The 17 menus are checked for ids equal to menu times ten plus row, so menu 4 row 2 is
        // 42, the id that Phone.select finds by its row.
        for (int m = 0; m < 17; m++) {
            int[] ids = (int[]) Phone.get(menu(m), "itemIds");
            for (int row = 0; row < ids.length; row++) {
                assertEquals(m * 10 + row, ids[row]);
            }
        }
    }

    @Test
    public void optionsWrapBothWaysAndRowsWithoutOptionsDoNotCycle() throws Exception {
        // gameSpeed 3 is set before the settings menu opens, and row 3 shows that option. One
        // nextOption from it lands on index 0, "Snail", and previousOption from 0 wraps back to
        // "Cheetah".
        Phone.set("GameCanvas", "gameSpeed", 3);
        Object settings = openAt(1, 3);
        assertTrue((Boolean) Phone.call(settings, "nextOption"));
        assertEquals(0, Phone.num("Menu", "selectedIndex"));
        assertEquals("Snail", value(settings, 3));
        assertTrue((Boolean) Phone.call(settings, "previousOption"));
        assertEquals("Cheetah", value(settings, 3));

        // Menu 0 row 1 and menu 2 row 2 have no options, so both calls return false.
        assertFalse((Boolean) Phone.call(openAt(0, 1), "nextOption"));
        assertFalse((Boolean) Phone.call(openAt(2, 2), "previousOption"));
    }
}
