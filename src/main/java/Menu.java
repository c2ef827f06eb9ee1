/*
 * Holds the game's menus in a static table, tracks which one is open, and draws it with the LCDUI
 * Graphics API. initMenus must run first: it builds all seventeen menus in order and copies the
 * stored GameCanvas settings into each option row's shown value. openMenu, showMenu and goBack
 * swap the shared currentMenu. moveUp and moveDown move the row cursor, while previousOption and
 * nextOption step the static selectedIndex through the current row's choices. syncSelection lines
 * selectedIndex and the shown values up with the stored settings, and paint draws whatever
 * currentMenu holds.
 */
import javax.microedition.lcdui.Graphics;

public final class Menu
{
	/**
	 * Indexed by menu number; that number is also the tens part of each item id.
	 */
	public static Menu menus[];
	/**
	 * Shared by every menu rather than kept per menu: the position inside the option list of the
	 * current menu's cursor row.
	 */
	public static int selectedIndex = 0;
	/**
	 * Null means paint draws nothing.
	 */
	public static Menu currentMenu;
	public String items[];
	public String options[][];
	/**
	 * Text shown beside each row, parallel to items; null for rows with no option list, so no
	 * value box is drawn for them.
	 */
	public String values[];
	public int itemIds[];
	/**
	 * Highlighted row, kept in 0..items.length-1 by moveUp and moveDown.
	 */
	public int cursor;
	public String title;
	/**
	 * Also serves as a construction counter: each constructor call raises it, so it reads 16 after
	 * initMenus until a menu is opened.
	 */
	public static int currentIndex = -1;
	/**
	 * Set only by openMenu; stays -1 until then.
	 */
	public int parentIndex = -1;
	/**
	 * Position of the sweep animation on the highlighted row; 0 means no sweep is drawn.
	 */
	public static int highlightOffset;

	/**
	 * Must run before any other member. The constructors number menus from currentIndex, so a
	 * second call would keep counting from its current value and the item ids would no longer
	 * match the array positions.
	 */
	public static void initMenus()
	{
		menus = new Menu[17];
		menus[0] = new Menu("Rugby Super League", new String[]
		{
			"Quick Game", "Super League", "Settings", "Help & About"
		}, null);
		menus[1] = new Menu("Settings", new String[]
		{
			"Music", "Game Help", "Fwd Pass", "Speed"
		},
		new String[][] {
			{
				"Off", "On"
			}, {
				"Off", "On"
			}, {
				"Off", "On"
			}, {
				"Snail", "Human", "Cheetah"
			}
		});
		menus[2] = new Menu("Quick Game", new String[]
		{
			"Your Team", "Opponent", "Options", "Play"
		},
		new String[][] {
			GameCanvas.teamNames, GameCanvas.teamNames, null, null
		});
		menus[3] = new Menu("Super League", new String[]
		{
			"Continue", "New Season"
		}, null);
		menus[4] = new Menu("New Tournament", new String[]
		{
			"Difficulty", "Length", "Done"
		},
		new String[][] {
			{
				"1. Junior", "2. Amateur", "3. Professional"
			}, {
				"6 mins", "12 mins", "18 mins"
			}, null
		});
		menus[5] = new Menu("Pre-Match", new String[]
		{
			"Change Line Up", "Standings", "Fixtures", "Play"
		}, null);
		menus[6] = new Menu("Change Team?", new String[]
		{
			"Continue", "New Team"
		}, null);
		menus[7] = new Menu("Paused", new String[]
		{
			"Interchange", "Aggression", "Formation", "Resume"
		},
		new String[][] {
			{
				GameState.funds + " "
			},
			{
				"Pansy", "Fiesty", "Rough", "Bulldog"
			},
			{
				"Sliding", "Umbrella"
			}, null
		});
		menus[8] = new Menu("More Options", new String[]
		{
			"Difficulty", "Stadium", "Time", "Length"
		},
		new String[][] {
			{
				"1. Junior", "2. Amateur", "3. Professional"
			}, {
				"Headingley", "Odsal", "Kingston", "JJB", "Knowsley Road", "Belle Vue", "Galpharm", "Halliwell Jones", "Willows", "Griffin Park", "Halton", "Coliseum"
			}, {
				"Day", "Night"
			}, {
				"6 mins", "12 mins", "18 mins"
			}, null
		});
		menus[9] = new Menu("Exit?", new String[]
		{
			"No", "Yes"
		}, null);
		menus[10] = new Menu("Lose saves?", new String[]
		{
			"No", "Yes"
		}, null);
		menus[11] = new Menu("Cancel match?", new String[]
		{
			"No", "Yes"
		}, null);
		menus[12] = new Menu("Enable music?", new String[]
		{
			"Yes", "No"
		}, null);
		menus[13] = new Menu("Penalty", new String[]
		{
			"Tap & Play", "Goal Kick", "Shoot For Touch"
		}, null);
		menus[14] = new Menu("Penalty", new String[]
		{
			"Tap & Play", "Shoot For Touch"
		}, null);
		menus[15] = new Menu("Penalty", new String[]
		{
			"Tap & Play", "Goal Kick"
		}, null);
		menus[16] = new Menu("Penalty", new String[]
		{
			"Tap & Play"
		}, null);
		// Stored settings are used as option indexes, so each must stay inside its list; for
		// example, gameSpeed 1..3 maps to rows 0..2.
		menus[1].values[0] = menus[1].options[0][GameCanvas.soundEnabled];
		menus[1].values[1] = menus[1].options[1][GameCanvas.showHints];
		menus[1].values[2] = menus[1].options[2][GameCanvas.forwardPass];
		menus[1].values[3] = menus[1].options[3][GameCanvas.gameSpeed - 1];
		// A negative team index, meaning none chosen, shows the first team.
		menus[2].values[0] = menus[2].options[0][GameCanvas.alternateTeam < 0 ? 0 : GameCanvas.alternateTeam];
		menus[2].values[1] = menus[2].options[1][GameCanvas.awayTeamIndex < 0 ? 0 : GameCanvas.awayTeamIndex];
		menus[8].values[0] = menus[8].options[0][GameCanvas.difficulty];
		menus[8].values[1] = menus[8].options[1][GameCanvas.stadium];
		menus[8].values[2] = menus[8].options[2][GameCanvas.standsStyle];

		// Lengths are in milliseconds: 540000 = 18 mins, 360000 = 12 mins
		if (GameCanvas.matchLength == 540000)
		{
			menus[8].values[3] = menus[8].options[3][2];
		}
		else if (GameCanvas.matchLength == 360000)
		{
			menus[8].values[3] = menus[8].options[3][1];
		}
		else
		{
			menus[8].values[3] = menus[8].options[3][0];
		}

		menus[4].values[0] = menus[4].options[0][GameCanvas.seasonDifficulty];

		// seasonLength uses the same millisecond values as matchLength; any other value shows "6
		// mins".
		if (GameCanvas.seasonLength == 540000)
		{
			menus[4].values[1] = menus[4].options[1][2];
		}
		else if (GameCanvas.seasonLength == 360000)
		{
			menus[4].values[1] = menus[4].options[1][1];
		}
		else
		{
            menus[4].values[1] = menus[4].options[1][0];
        }
    }

    private Menu(String title, String[] items, String[][] options)
    {
        // The first construction takes currentIndex from -1 to 0, so the menu built in slot k gets
        // index k.
        currentIndex++;
        this.items = items;
        this.options = options;

        if (this.options != null)
        {
            // Each menu with options starts with the first choice selected.
            selectedIndex = 0;
            this.values = new String[items.length];

            for (int i = 0; i < items.length; i++)
            {
                if (this.options[i] != null)
                {
                    // Rows whose option list is null keep a null value.
                    this.values[i] = this.options[i][0];
                }
            }
        }

        this.itemIds = new int[items.length];

        for (int i = 0; i < items.length; i++)
        {
            // Ids pack menu and row into one int; for example, row 3 of menu 8 gets 8 * 10 + 3 =
            // 83.
            this.itemIds[i] = (currentIndex * 10 + i);
        }

        this.title = title;
    }

    public final boolean previousOption()
    {
    	// Returns false for rows with no choices so the caller can tell that nothing changed.
    	if (options == null || options[cursor] == null)
    	{
    		return false;
    	}

    	selectedIndex--;

    	if (selectedIndex < 0)
    	{
    		// Wraps to the last choice; with three speeds, stepping back from 0 gives 2.
    		selectedIndex = options[cursor].length - 1;
    	}

    	values[cursor] = options[cursor][selectedIndex];

    	// In the quick game menu, skip the team already picked on the other side; no opponent chosen
    	// counts as the first team.
    	if (currentIndex == 2 && cursor == 0 && selectedIndex == (GameCanvas.awayTeamIndex == -1 ? 0 : GameCanvas.awayTeamIndex))
    	{
    		// Steps again past the team held by the other row; if the opponent is team 3, moving
    		// the own-team row back from 4 lands on 3 and recurses to 2. The recursion ends after
    		// one skip because only one index is excluded, as long as the team list has at least
    		// two names.
    		previousOption();
    	}

    	if (currentIndex == 2 && cursor == 1 && selectedIndex == (GameCanvas.alternateTeam == -1 ? 0 : GameCanvas.alternateTeam))
    	{
    		previousOption();
    	}

    	return true;
    }

    public final boolean nextOption()
    {
    	if (options == null || options[cursor] == null)
    	{
    		return false;
    	}

    	selectedIndex++;

    	if (selectedIndex > options[cursor].length - 1)
    	{
    		// Wraps past the end back to the first choice.
    		selectedIndex = 0;
    	}

    	values[cursor] = options[cursor][selectedIndex];

    	if (currentIndex == 2 && cursor == 0 && selectedIndex == (GameCanvas.awayTeamIndex == -1 ? 0 : GameCanvas.awayTeamIndex))
    	{
    		nextOption();
    	}

    	if (currentIndex == 2 && cursor == 1 && selectedIndex == (GameCanvas.alternateTeam == -1 ? 0 : GameCanvas.alternateTeam))
    	{
    		nextOption();
    	}

    	return true;
    }

    public static final void syncSelection()
    {
    	// Rows without a stored setting start at the first choice.
    	selectedIndex = 0;

    	if (currentIndex == 1 && menus[currentIndex].cursor == 0)
    	{
    		selectedIndex = GameCanvas.soundEnabled;
    	}

    	if (currentIndex == 1 && menus[currentIndex].cursor == 1)
    	{
    		selectedIndex = GameCanvas.showHints;
    	}

    	if (currentIndex == 1 && menus[currentIndex].cursor == 2)
    	{
    		selectedIndex = GameCanvas.forwardPass;
    	}

    	if (currentIndex == 1 && menus[currentIndex].cursor == 3)
    	{
    		selectedIndex = GameCanvas.gameSpeed - 1;
    	}

    	if (currentIndex == 1)
    	{
    		// Of the Settings rows, only the music value is rebuilt from its setting here.
    		menus[1].values[0] = GameCanvas.soundEnabled == 0 ? "Off" : "On";
    	}

    	if (currentIndex == 2 && menus[currentIndex].cursor == 0)
    	{
    		selectedIndex = GameCanvas.alternateTeam < 0 ? 0 : GameCanvas.alternateTeam;
    	}

    	if (currentIndex == 2 && menus[currentIndex].cursor == 1)
    	{
    		selectedIndex = GameCanvas.awayTeamIndex < 0 ? 0 : GameCanvas.awayTeamIndex;
    	}

    	if (currentIndex == 2)
    	{
    		// Replaces the whole values array, so both team rows show the stored teams again.
    		menus[2].values = new String[]
    		{
    			GameCanvas.teamNames[GameCanvas.alternateTeam < 0 ? 0 : GameCanvas.alternateTeam],
    			GameCanvas.teamNames[GameCanvas.awayTeamIndex < 0 ? 0 : GameCanvas.awayTeamIndex], null, null
    		};
    	}

    	if (currentIndex == 8 && menus[currentIndex].cursor == 0)
    	{
    		selectedIndex = GameCanvas.difficulty;
    	}

    	if (currentIndex == 8 && menus[currentIndex].cursor == 1)
    	{
    		selectedIndex = GameCanvas.stadium;
    	}

    	if (currentIndex == 8 && menus[currentIndex].cursor == 2)
    	{
    		selectedIndex = GameCanvas.standsStyle;
    	}

    	if (GameCanvas.matchLength == 540000)
    	{
    		if (currentIndex == 8 && menus[currentIndex].cursor == 3)
    		{
    			selectedIndex = 2;
    		}
    	}
    	else if (GameCanvas.matchLength == 360000)
    	{
    		if (currentIndex == 8 && menus[currentIndex].cursor == 3)
    		{
    			selectedIndex = 1;
    		}
    	}
    	else if (currentIndex == 8 && menus[currentIndex].cursor == 3)
    	{
    		selectedIndex = 0;
    	}

    	// Refreshed whichever menu is open, so the season difficulty shown matches the setting.
    	menus[4].values[0] = menus[4].options[0][GameCanvas.seasonDifficulty];

    	if (currentIndex == 4 && menus[currentIndex].cursor == 0)
    	{
    		selectedIndex = GameCanvas.seasonDifficulty;
    	}

    	if (GameCanvas.seasonLength == 540000)
    	{
    		if (currentIndex == 4 && menus[currentIndex].cursor == 1)
    		{
    			selectedIndex = 2;
    		}
    	}
    	else if (GameCanvas.seasonLength == 360000)
    	{
    		if (currentIndex == 4 && menus[currentIndex].cursor == 1)
    		{
    			selectedIndex = 1;
    		}
    	}
    	else if (currentIndex == 4 && menus[currentIndex].cursor == 1)
    	{
    		selectedIndex = 0;
    	}
    }

    public static void openMenu(int menuId)
    {
    	Menu.highlightOffset = 0;
        // Taken before currentIndex is overwritten, so the new menu can return here.
        int lastMenu = currentIndex;
        currentIndex = menuId;
        currentMenu = menus[currentIndex];
        currentMenu.parentIndex = lastMenu;
        syncSelection();
    }

    /**
     * Records no parent and does not sync, so goBack afterwards returns to whatever parent this
     * menu last got from openMenu.
     */
    public static void showMenu(int menuId)
    {
    	Menu.highlightOffset = 0;
        currentIndex = menuId;
        currentMenu = menus[currentIndex];
    }

    public static void goBack()
    {
    	Menu.highlightOffset = 0;
        // Needs the current menu to have been opened through openMenu at least once, since
        // parentIndex starts at -1.
        currentIndex = currentMenu.parentIndex;
        currentMenu = menus[currentIndex];
    }

    public static void close()
    {
        currentMenu = null;
    }

    public static void paint(Graphics g)
    {
        if (currentMenu != null)
        {
            currentMenu.paintItems(g);
        }
    }

    private void paintItems(Graphics g)
    {
        // Penalty menus (13 and up) sit at x = 4 whatever panelLeft is; the others start at
        // panelLeft + 7.
        int x = GameCanvas.panelLeft + 7 - ((currentIndex >= 13) ? GameCanvas.panelLeft + 3 : 0);
        // Rows are 19 px apart and anchored to the bottom; with panelBottom 200 and four items, y
        // = 200 - 76 - 5 - 13 = 106, so rows sit at 106, 125, 144 and 163.
        int y = GameCanvas.panelBottom - items.length * 19 - 5;
        y -= 13;

        if (currentIndex < 13)
        {
            GameCanvas.drawText(title, 4, 15);
        }

        // Draws a filled, outlined panel behind the rows while homeTeam is on side 1 and a penalty
        // is pending.
        if (GameCanvas.homeTeam != null && GameCanvas.homeTeam.side == 1 && GameState.penaltyPending)
        {
            g.setColor(0x131B4C);
            g.fillRect(0, y - 5, 128, 70);
            g.setColor(0xC49A36);
            g.drawRect(-1, y - 5, 128, 71);
        }

        if (options == null)
        {
	        for (int i = 0; i < items.length; i++)
	        {
	            if (i == cursor)
	            {
	                g.setColor(0xC09B3C);
	                g.fillRect(x + 1, y + 1, 119, 14);
	                g.drawImage(GameCanvas.images[6], x + 120 - 52, y, 0);
	                g.setColor(0xFCE2AD);
	                g.drawRect(x, y, 120, 15);
	                g.setColor(0x0D163D);
	                g.drawRect(x - 1, y - 1, 122, 17);

	                // moveUp and moveDown set the offset to 1; each paint moves the sweep right by
	                // 3 px until it passes 110, then it stops.
	                if (Menu.highlightOffset > 0)
	                {
	                	g.setColor(0xCCCCFF);
                		g.drawLine(x + Menu.highlightOffset, y, x + Menu.highlightOffset + 10, y);
                		g.drawLine(x + Menu.highlightOffset, y + 15, x + Menu.highlightOffset + 10, y + 15);
                		// Shade brightens toward the left start; at offset 31 the colour is (193,
                		// 193, 224). Drawn offsets run 1, 4, ..., 109, so the lowest component is
                		// 37.
                		g.setColor(255 - Menu.highlightOffset * 2, 255 - Menu.highlightOffset * 2, 255 - Menu.highlightOffset);
                		g.drawLine(x + Menu.highlightOffset, y - 1, x + Menu.highlightOffset + 10, y - 1);
                		g.drawLine(x + Menu.highlightOffset, y + 15 + 1, x + Menu.highlightOffset + 10, y + 15 + 1);
                		Menu.highlightOffset += 3;

                		if (Menu.highlightOffset > 110)
                		{
                			Menu.highlightOffset = 0;
                		}
                	}
	            }
	            else
	            {
                	// Penalty menus fill unselected rows too, since they may be drawn straight
                	// over the pitch.
                	if (currentIndex >= 13)
                	{
                		g.setColor(0x182991);
                		g.fillRect(x + 1, y + 1, 119, 14);
                	}

	                g.setColor(0xDBAA3C);
	                g.drawRect(x, y, 120, 15);
	            }

	            GameCanvas.drawText(items[i], x + 5, y);
	            y += 19;
	        }
	    }
	    else
	    {
	    	// The option layout uses a 70 px label box with the value box to its right.
	    	for (int i = 0; i < items.length; i++)
	        {
	            if (i == cursor)
	            {
	                g.setColor(0xC09B3C);
	                g.fillRect(x + 1, y + 1, 69, 14);
	                g.setColor(0xFCE2AD);
	                g.drawRect(x, y, 70, 15);
	                g.setColor(0x0D163D);
	                g.drawRect(x - 1, y - 1, 72, 17);

	                if (Menu.highlightOffset > 0)
	                {
	                	g.setColor(0xCCCCFF);
                		g.drawLine(x + Menu.highlightOffset, y, x + Menu.highlightOffset + 10, y);
                		g.drawLine(x + Menu.highlightOffset, y + 15, x + Menu.highlightOffset + 10, y + 15);
                		// Fades twice as fast as the plain list; drawn offsets run 1, 3, ..., 59,
                		// so the lowest component is 255 - 236 = 19.
                		g.setColor(255 - Menu.highlightOffset * 4, 255 - Menu.highlightOffset * 4, 255 - Menu.highlightOffset * 2);
                		g.drawLine(x + Menu.highlightOffset, y - 1, x + Menu.highlightOffset + 10, y - 1);
                		g.drawLine(x + Menu.highlightOffset, y + 15 + 1, x + Menu.highlightOffset + 10, y + 15 + 1);
                		Menu.highlightOffset += 2;

                		if (Menu.highlightOffset > 60)
                		{
                			Menu.highlightOffset = 0;
                		}
                	}
	            }
	            else
	            {
	                g.setColor(0xDBAA3C);
	                g.drawRect(x, y, 70, 15);
	            }

	            GameCanvas.drawText(items[i], x + 5, y);

	            if (values[i] != null)
	            {
	            	g.setColor(0x4A6197);
                	// Value box starts 6 px right of the 70 px label box.
                	g.fillRect((x + 70 + 6), y + 2, 87, 13);
                	g.setColor(0x2A4177);
                	g.drawRect((x + 70 + 6), y + 2, 86, 12);
                	GameCanvas.drawText(values[i], (x + 70 + 9), y);
            	}

            	y += 19;
            }
        }
    }

    public final void moveUp()
    {
    	Menu.highlightOffset = 1;
        cursor--;

        if (cursor < 0)
        {
            // Wraps from the top row to the bottom; itemIds has one entry per item.
            cursor = itemIds.length - 1;
        }
    }

    public final void moveDown()
    {
    	Menu.highlightOffset = 1;
        cursor++;

        if (cursor >= itemIds.length)
        {
            cursor = 0;
        }
    }

    public final int selectedId()
    {
        // The caller can dispatch on menu and row at once; for example, 23 is Play in the Quick
        // Game menu.
        return itemIds[cursor];
    }
}
