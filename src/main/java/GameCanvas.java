/*
 * Runs the whole game on one full-screen canvas. A background thread loops at about 30 frames a
 * second and advances a match through the numbered GameState.phase machine, while screenState
 * selects what paint draws into an off-screen image. Key events arrive on the platform's event
 * thread and mostly change shared static fields, such as the screen state, phase, kick type and
 * menu choice, which the loop and paint read on their next pass. Blocking waits keep repainting
 * and doing bench work so overlays stay on screen. Static helpers project pitch units to screen
 * pixels, draw a bitmap font and assemble indexed PNG images from a packed data file.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends Canvas implements Runnable {
    public static RugbyLeague game;              // Owning midlet.
    public static Thread gameThread;              // Main loop thread.
    public static Random random;              // Shared random source for AI decisions.
    public static int screenWidth;              // Current screen width in pixels.
    public static int screenHeight;              // Current screen height in pixels.
    public static int centerX;              // Half of screen width used for centering.
    public static int centerY;              // Half of screen height used for centering.
    public static int panelWidth;              // Logical UI panel width used by menus and overlays.
    public static int panelHeight;              // Logical UI panel height used by menus and overlays.
    public static int panelTop;              // Top y-coordinate of the decorative UI panel.
    public static int panelLeft;              // Left x-coordinate of the decorative UI panel.
    public static int panelBottom;              // Bottom y-coordinate of the decorative UI panel.
    public static int cameraX;              // Camera x-offset applied when projecting the field.
    public static int cameraY;              // Camera y-offset applied when projecting the field.
    /**
     * The loop or a wait sets this just before calling repaint, and paint clears it as its last
     * step. At most one frame is ever queued; while the flag is set, callers sleep 1 ms instead of
     * asking again.
     */
    public static boolean repaintPending;              // True while a repaint has been requested.
    /**
     * keyPressed clears it on the splash screen to end a wait early. FIRE and the movement keys
     * are ignored while it is set, so nothing can be kicked during an overlay message.
     */
    public static boolean waitingForKey;              // True while a timed wait is running.
    public static Graphics backBuffer;              // Off-screen graphics target for double buffering.
    /**
     * Only states 4 and 10 clear the buffer to this colour. The splash sequence makes it white for
     * one logo and sets it back to black afterwards.
     */
    public static int backgroundColor = 0;              // Background colour for the splash and match screens.
    /**
     * Slots are fixed by index: 0 is the back buffer, 3 to 5 the font strips, 28 to 39 the kits
     * built with each team's palette, 44 to 55 the same kits with the shared palette, 56 the
     * current logo and 57 to 68 the badges. The constructor, the splash and setupMatch fill the
     * other slots.
     */
    public static Image[] images;              // Loaded image cache for every visual asset.
    /**
     * Indexed by character code minus 33, so index 0 is '!' and the digit glyphs start at 15. Each
     * drawn glyph advances the cursor by its width plus one pixel.
     */
    public static final int[] glyphWidths = {2, 2, 8, 5, 8, 7, 2, 3, 3, 5, 5, 2, 2, 2, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 2, 2, 6,
            6, 6, 5, 9, 7, 5, 6, 7, 5, 5, 7, 7, 4, 4, 6, 5, 9, 6, 7, 5, 7, 6, 5, 8, 6, 7, 9, 6, 8, 5, 3, 5, 3, 5, 0, 0,
            5, 6, 5, 6, 5, 5, 6, 5, 2, 4, 6, 2, 8, 5, 6, 6, 6, 4, 5, 4, 5, 5, 9, 6, 6, 5, 4, 1, 4};              // Per-character widths used by the bitmap font renderer.
    public static String leftSoftLabel;              // Current text for the left soft key overlay.
    public static String rightSoftLabel;              // Current text for the right soft key overlay.
    public static int leftSoftAction;              // Action associated with the left soft key.
    public static int rightSoftAction;              // Action associated with the right soft key.
    /**
     * Values in use: 0 loading, 1 title logo, 2 menus, 3 LeagueSchedule screen, 4 match, 6 paused,
     * 8 period result, 9 team selection, 10 splash, 11 help, 12 ready and 13 trophy.
     */
    public static int screenState = 10;             // Current top-level screen state machine value.
    public static int previousState;              // State to restore after leaving the pause screen.
    public static int savedState;              // State restored when the exit menu is cancelled.
    public static int returnState;              // Screen state returned to from the help pages.
    public static final String[] teamCodes = {"STH", "LED", "BRD", "WAR", "HUL", "HAR", "WIG", "HUD", "SAL", "WAK", "CAT",
            "CAS"};              // Three-letter team codes shown in scores and labels.
    public static final String[] teamNames = {"St.Helens", "Leeds", "Bradford", "Warrington", "Hull", "Harlequins", "Wigan",
            "Huddersfield", "Salford", "Wakefield", "Les Catalans", "Castleford"};              // Full team names used in menus and match banners.
    public static GameState homeTeam;              // Human-controlled team.
    public static GameState awayTeam;              // Computer-controlled team.
    public static Player2 ballCarrier;              // Player currently controlled on the human team.
    /**
     * In a match, paint shows the message box only when the supporting lines are also set. On the
     * conversion screen the message alone is enough.
     */
    public static String playMessage;              // Primary overlay message shown during play stoppages.
    public static String[] playMessageLines;              // Supporting lines shown beneath the main overlay message.
    /**
     * -1 means no team has been saved yet, and Start then opens team selection. The team selection
     * scroll writes this field together with alternateTeam.
     */
    public static int selectedTeam;              // Selected human-controlled team index.
    public static int alternateTeam;              // Home team used for quick games.
    public static int homeTeamIndex;              // Team index of the human side in the current match.
    public static int awayTeamIndex;              // Team index of the computer side in the current match.
    /**
     * Rounds below 34 are league fixtures and 34 to 38 are cup rounds. handlePeriodEnd moves the
     * round on after each season match, and 39 or more means the season is over.
     */
    public static int seasonRound;              // Current round number in the season.
    public static int gameMode;              // 0 for the season, 1 for a quick game.
    /**
     * Changing it through menu item 13 also rebuilds Player2's direction offsets.
     */
    public static int gameSpeed;              // Speed chosen on the settings menu, 1 to 3.
    /**
     * Raw option index from menu item 12, stored as given.
     */
    public static int forwardPass;
    public static int matchLength;              // Match length setting in milliseconds.
    /**
     * Option index from menu item 80. Each match setup passes it to the computer team's
     * applyDifficulty.
     */
    public static int difficulty;
    /**
     * 1 plays music cues and 0 silences them; every cue site tests for exactly 1. Exiting sets it
     * to 0 after stopping the music.
     */
    public static int soundEnabled;
    /**
     * 1 draws the hint strip and the control hints during a match. Menu item 11 flips it between 0
     * and 1.
     */
    public static int showHints;
    /**
     * Option index from menu item 81.
     */
    public static int stadium;
    /**
     * Added to image slot 41 when the conversion screen draws the stands, so 0 gives slot 41 and 1
     * gives slot 42.
     */
    public static int standsStyle;
    public static int seasonLength;
    /**
     * Option index from menu item 40.
     */
    public static int seasonDifficulty;
    /**
     * Length of each extra-time period, set to a third of matchLength when a cup tie ends level;
     * 360000 gives 120000 ms.
     */
    public static int extraTimeLength;
    /**
     * handlePeriodEnd flips it on each call. False means the next call is half time; true means
     * the next call ends the match or an extra-time pair.
     */
    public static boolean halfTimeDone = false;
    public static boolean actionDone = false;              // Set when the clock has run out and the period should end.
    public static boolean replayRequested = false;              // Set while the match clock is stopped.
    /**
     * Set by setupMatch for season rounds 34 to 38. A level score at full time then leads to extra
     * time instead of a result.
     */
    public static boolean cupRound = false;
    /**
     * While set, every clock computation counts down from extraTimeLength instead of matchLength.
     */
    public static boolean extraTime = false;
    public static int cupWinner = -1;              // The cup winner's team index once the cup is decided, else -1.
    public static int pendingTeamSelect = 0;
    /**
     * Milliseconds left in the period: the length minus the elapsed time plus pausedMillis. It may
     * go below zero; the display clamps at 0.
     */
    public static long clockRemainingMillis = 0L;
    /**
     * Both are refreshed by paint only while the clock runs, so they hold their values through
     * stoppages.
     */
    public static long displayMinutes = 0L;
    public static long displaySeconds = 0L;
    /**
     * Wall-clock start of the current period. The Play soft key, half time and extra time reset
     * it.
     */
    public static long phaseStartMillis = 0L;
    /**
     * Total stopped time in this period, from the pause menu and from stoppages. It is added back
     * onto the clock, so stopped time does not count.
     */
    public static long pausedMillis = 0L;
    /**
     * When the current stop began. resumeGame and paint add the current time minus this value to
     * pausedMillis.
     */
    public static long pauseStartMillis = 0L;
    /**
     * Start of the current loop pass. The loop sleeps until 33 ms have passed since this time.
     */
    public static long frameStartMillis;
    public static Player musicPlayer;              // Active audio player for menu and match cues.
    private String[] musicFiles;              // Resource names of the music cues.
    /**
     * run picks the cue up, releases the old player and starts the new one. playMusic sets this
     * back to -1 once the cue is playing.
     */
    public int pendingMusic;              // Cue to start on the next frame, or -1.
    /**
     * Index of the last cue started, or -1 after stopMusic. The splash replays it when sound is
     * on.
     */
    public int currentMusic;
    public VolumeControl volumeControl;
    /**
     * Outputs of the projection helpers. The caller reads them right after the call, because every
     * helper call overwrites them.
     */
    public static int projectedX;
    public static int projectedY;
    public static int projectedX2;
    public static int projectedY2;
    public static int scratchX;              // Temporary x-coordinate used by screen layout calculations.
    public static int scratchY;              // Temporary y-coordinate used by screen layout calculations.
    public static int scratchIndex;              // Ball sprite index or clamped y-coordinate of the off-screen marker.
    /**
     * Projected x held within 0 to screenWidth, used to place the edge arrows.
     */
    public static int clampedX;
    public static int loopIndex;              // Reusable loop counter for rendering and menu maintenance.
    /**
     * 0 means no kick chosen yet: phase 11 waits while it is 0 and resets it after the kick. FIRE
     * sets 10 and key 0 sets 5.
     */
    public static int kickType;              // Kick chosen by the human for the next restart.
    public static int powerPercent;              // Position of the kick target across the pitch as a percentage.
    public static int powerMarkerX;              // Horizontal position of the posts on the conversion screen.
    public static int powerHalfWidth;              // Half-width of the gap between the posts.
    /**
     * Pixels per frame that the aim marker moves on the conversion screen; its sign flips at each
     * end of the bar.
     */
    public static int markerVelocity;
    public static int kickArcSize;              // Scale used by the rendered kick arc.
    /**
     * -1234 means no scroll is running. Otherwise it holds the target index, which may be -1 or 12
     * and is wrapped into 0 to 11 when the scroll ends.
     */
    public static int pendingTeamSelectX = -1234;
    /**
     * Pixel offset of the kit carousel during a scroll, changed by 3 pixels per frame.
     */
    public static int teamScrollOffset;
    /**
     * Pixels the ball sprite is drawn above its ground point. It stays at 4 or more in the air and
     * rises by 2 per frame while climbing.
     */
    public static int ballLift;
    /**
     * Pages 1 to 8 are help pages and 9 and 10 the about pages; 0 draws nothing.
     */
    public static int helpPage;
    /**
     * A zero x marks an empty slot, because paint skips spots with an x of 0 or less.
     */
    public static int[] trailPoints = new int[40];              // Mud spot positions as x/y pairs.
    /**
     * Steps by 2 and wraps to 0 at 40, so the twenty-first spot overwrites the first.
     */
    public static int trailIndex;              // Next free index for mud spots.
    /**
     * Score board prefixes built by setupMatch. The home side's label is drawn first, and the
     * other label starts with vs.
     */
    public static String homeLabel;
    public static String awayLabel;
    public static int powerNeedle;              // Wind offset shown on the conversion bar.
    /**
     * Trophy y in pixels. It starts at -30 and grows by 1 each frame until it reaches centerY.
     */
    public static int trophySlideY;
    /**
     * Set on the event thread by the sound choice. run consumes it, so the splash and the sprite
     * build run on the loop thread and their waits never block key handling.
     */
    public static boolean loadRequested = false;
    /**
     * Text drawn over the first splash image; cleared after the first wait.
     */
    public static String creditsText;
    /**
     * True while resolveTackle waits for the replacement screen. The Back soft key then returns
     * straight to the match, which ends that wait.
     */
    public static boolean waitingOnMenu;
    /**
     * The value is fixed at class initialisation, before the constructor sets panelLeft, so it is
     * 0 + 110 = 110 and does not follow the screen size. The four constants below follow the same
     * rule.
     */
    public static final int playerSpriteX = panelLeft + 110;              // Sprite x-coordinate used when rendering menu player images.
    public static final int playerSpriteY = panelTop + 82;              // Sprite y-coordinate used when rendering menu player images.
    public static final int homeBadgeX = panelLeft + 50;              // Horizontal position for the home badge.
    public static final int awayBadgeX = panelLeft + 115;              // Horizontal position for the away badge.
    public static final int badgeY = panelTop + 85;              // Vertical position shared by the badges.
    public static int[] crcTable;              // Pre-computed CRC lookup table used while assembling PNG chunks.
    public static int pngWritePos;              // Write cursor used while building the in-memory PNG buffer.
    public static int chunkStart;              // Start offset of the PNG chunk currently being emitted.
    public static int pngLength;              // Total assembled PNG stream length.
    public static byte[] pngBuffer;              // Scratch buffer used to assemble sprite PNG data.
    public static byte[] pngHeaderBytes = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 0, 0, 0, 0, 0,
            8, 3, 0, 0, 0};              // Fixed leading bytes of a synthesised PNG header.
    public static byte[] pngTrailerBytes = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};              // Fixed trailing bytes that terminate a synthesised PNG stream.
    public static InputStream dataStream;              // Active data stream for sprite payloads.
    public static int entryCount;              // Number of entries advertised by the currently open data file.
    public static int[] entryTable;              // Start offsets and sizes for every entry in the open data file.
    public static int currentEntry;              // Index of the entry most recently read from the open data file.
    public static int dataBaseOffset;              // Byte offset where the entry payloads begin inside the data file.
    public static int entryReadPos;              // Write cursor used while materialising an entry payload.
    public static int scoreHundreds;              // Hundreds digit emitted when drawing scores and clocks.
    public static int scoreTens;              // Tens digit emitted when drawing scores and clocks.
    public static int scoreUnits;              // Units digit emitted when drawing scores and clocks.
    public static int textCursorX;              // Horizontal drawing cursor used by the number renderer.
    public static int glyphIndex;              // Current glyph index being drawn by the number renderer.
    /**
     * Heading on the period result screen, set by handlePeriodEnd to half time, extra time or full
     * time.
     */
    public static String periodLabel;

    static {
        // Fills the table with the standard CRC-32 values that PNG chunks need. Each entry is its
        // byte shifted right eight times, with the reflected polynomial xored in whenever a 1 bit
        // drops out.
        crcTable = new int[256];
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 8; --k >= 0;) {
                if ((c & 1) != 0) {
                    c = 0xedb88320 ^ (c >>> 1);
                } else {
                    c = c >>> 1;
                }
            }
            crcTable[n] = c;
        }
        // -1 means nothing has been read yet, so the first readEntry(0) reads from the current
        // position without skipping.
        currentEntry = -1;
        textCursorX = 0;
        glyphIndex = 0;
    }

    /**
     * Loads settings and shared UI images, lays out the panel, builds the menus and then starts
     * the loop thread. The order matters because run and paint read the buffer, images and menus
     * from their first pass.
     */
    public GameCanvas(RugbyLeague game) {
        this.game = game;
        setFullScreenMode(true);
        // 84 slots, addressed by fixed indexes throughout the class.
        this.images = new Image[84];
        // Cue 0 is the looping menu tune; playMusic plays the other three once each.
        this.musicFiles = new String[]{"/Menu.mid", "/Whistle.mid", "/Cheer.mid", "/Uproar.mid"};
        pendingMusic = -1;
        currentMusic = 0;
        // Settings are loaded first, so the team indexes adjusted below hold the saved values.
        LeagueSchedule.loadSettings();
        alternateTeam = selectedTeam;
        if (awayTeamIndex < 0) {
            awayTeamIndex = 0;
        }
        // Pick a safe default away team that is not the same as the home team.
        if (awayTeamIndex == alternateTeam) {
            // Example: if both indexes are 11 the away team becomes 0, so a quick game never pits
            // a team against itself.
            awayTeamIndex = (awayTeamIndex + 1) % 12;
        }
        // Load global UI images shared across all screens.
        try {
            // If one load fails, the rest of this block is skipped and the later slots stay null.
            // drawSprite skips null slots, so those pieces simply do not appear.
            images[2] = Image.createImage("/curve.png");
            images[82] = Image.createImage("/curvetop.png");
            images[83] = Image.createImage("/curvebot.png");
            images[1] = Image.createImage("/back.png");
            images[72] = Image.createImage("/bar.png");
            images[3] = Image.createImage("/fontLucidiaA.png");
            images[4] = Image.createImage("/fontLucidiaB.png");
            images[5] = Image.createImage("/fontLucidiaC.png");
            images[6] = Image.createImage("/s.png");
        } catch (Exception er) {
            er.printStackTrace();
        }
        // The size is read once here; the layout fields are not recomputed afterwards.
        screenWidth = getWidth();
        centerX = screenWidth / 2;
        screenHeight = getHeight();
        centerY = screenHeight / 2;
        panelWidth = 176;
        panelHeight = 220;
        // The panel is a fixed 176 by 220 area centred on the screen. A 240 by 320 screen gives
        // panelLeft 32 and panelTop 50, and a smaller screen gives negative values.
        panelLeft = (screenWidth - panelWidth) / 2;
        panelTop = (screenHeight - panelHeight) / 2;
        panelBottom = panelTop + panelHeight;
        // Create the off-screen image used for double-buffered rendering.
        images[0] = Image.createImage(screenWidth, screenHeight);
        // The back buffer has the same size as the screen, so paint copies it centred, one to one.
        backBuffer = images[0].getGraphics();
        // Build the menus and open the first one.
        Menu.initMenus();
        // The first screen is menu 12, with Exit and Select on the soft keys.
        screenState = 2;
        Menu.openMenu(12);
        setSoftKeyLabels(5, 9);
        // Start the main loop on its own thread.
        gameThread = new Thread(this);
        // Started last, after every field that run and paint touch has been set.
        gameThread.start();
    }

    /**
     * Plays the splash sequence and builds the kit and badge sprites. run calls it once
     * loadRequested is set, so the two-second waits block only the loop thread, and any key
     * shortens a wait through keyPressed.
     */
    private void loadSplashAndAssets() {
        setSoftKeyLabels(0, 0);
        // The random source is created here, so setupMatch and the AI depend on the splash having
        // run first.
        random = new Random();
        // State 10 draws slot 56 and creditsText and skips the soft key bar.
        screenState = 10;
        if (soundEnabled == 1) {
            playMusic(currentMusic);
        }
        try {
            creditsText = "C 2006 Example Games Ltd. "
                    + "All rights reserved. "
                    + "Super Rugby League Mobile Game Version 1.0.4 is "
                    + "distributed by Sample Distribution Ltd, "
                    + "published and produced by "
                    + "Example Games Ltd "
                    + "(examplegames.example) "
                    + "and developed by "
                    + "Demo Studio "
                    + "(demostudio.example). "
                    + "Logos, emblems, names and kits are trade marks of "
                    + "Super League (Europe) Ltd, "
                    + "the relevant clubs or associated organisations.";
            // Each two-second wait shows the current logo; a key press in state 10 ends it early.
            waitWithMatchUpdates(2000);
            creditsText = null;
            images[56] = Image.createImage("/logoAS.png");
            waitWithMatchUpdates(2000);
            // White background for the next logo only; it is set back to black before the logo
            // after that.
            backgroundColor = 16777215;
            images[56] = Image.createImage("/logoPO.png");
            waitWithMatchUpdates(2000);
            backgroundColor = 0;
            images[56] = Image.createImage("/logoCN.png");
            waitWithMatchUpdates(2000);
            images[56] = Image.createImage("/logoRL.png");
        } catch (Exception er) {
            er.printStackTrace();
        }
        // Loading screen; the short wait lets it be drawn before the slow sprite build starts.
        screenState = 0;
        waitWithMatchUpdates(100);
        // Synthesise the kit and badge sprites from the packed data file.
        try {
            // Entries are read strictly in order. Entry 0 is a palette shared by all teams, then
            // each team i has three entries: 3i+1 its palette, 3i+2 its kit pixels and 3i+3 its
            // badge pixels. Reading them in sequence means readEntry never has to skip.
            openDataFile("/logo.cnr");
            byte[] logoData = readEntry(0);
            for (int i = 0; i < 12; i++) {
                byte[] kitFill = readEntry(i * 3 + 1);
                byte[] kitMask = readEntry(i * 3 + 2);
                // Each 112 by 82 kit is built twice from the same pixels: slot 28+i with the team
                // palette and slot 44+i with entry 0 as its palette. The transparency array {0}
                // makes palette index 0 fully transparent.
                images[28 + i] = createPngImage(112, 82, 256, kitMask, false, kitFill, new int[]{0}, 0, 0, 0);
                images[44 + i] = createPngImage(112, 82, 256, kitMask, false, logoData, new int[]{0}, 0, 0, 0);
                byte[] badgeMask = readEntry(i * 3 + 3);
                // The 42 by 32 badge reuses the team's palette.
                images[57 + i] = createPngImage(42, 32, 256, badgeMask, false, kitFill, new int[]{0}, 0, 0, 0);
                // One repaint per team keeps the loading screen refreshing while the build runs.
                repaint();
            }
            // A null name only closes the stream.
            openDataFile(null);
        } catch (Exception er) {
            er.printStackTrace();
        }
        // Title screen with Exit and Start. Start leads to team selection or to the main menu.
        setSoftKeyLabels(5, 1);
        screenState = 1;
    }

    /**
     * Creates a MIDI player for the cue from a class resource, loops cue 0 endlessly, plays the
     * others once and starts playback. It does not release an existing player, so callers that may
     * already hold one call releaseMusicPlayer first. On failure it prints the stack trace and
     * leaves pendingMusic unchanged.
     */
    private void playMusic(int musicIndex) {
        try {
            musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(musicFiles[musicIndex]), "audio/midi");
            if (musicIndex == 0) {
                musicPlayer.setLoopCount(-1);
            } else {
                musicPlayer.setLoopCount(1);
            }
            musicPlayer.realize();
            currentMusic = musicIndex;
            volumeControl = (VolumeControl) musicPlayer.getControl("VolumeControl");
            musicPlayer.prefetch();
            int level = volumeControl.getLevel();
            volumeControl.setLevel(level);
            musicPlayer.start();
            pendingMusic = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops, deallocates and closes the active player, then clears both cue indexes so run does
     * not restart music until a new cue is requested. Used when sound is turned off and on exit.
     */
    private void stopMusic() {
        try {
            if (musicPlayer != null) {
                if (musicPlayer.getState() == Player.STARTED) {
                    try {
                        musicPlayer.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                musicPlayer.deallocate();
                musicPlayer.close();
                musicPlayer = null;
            }
            pendingMusic = -1;
            currentMusic = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees the active player without touching the cue indexes, so a following playMusic or a
     * pending cue starts with no player in the way. It then asks the runtime to collect the
     * player's memory.
     */
    private static void releaseMusicPlayer() {
        if (musicPlayer != null) {
            if (musicPlayer.getState() == Player.STARTED) {
                try {
                    musicPlayer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            musicPlayer.deallocate();
            musicPlayer.close();
            musicPlayer = null;
            System.gc();
        }
    }

    /**
     * Builds both teams for the next fixture, loads the pitch images and leaves screenState on 12,
     * the Ready screen; the clock only starts when Play is pressed. In a season, rounds below 34
     * are league fixtures, 34 to 38 are cup rounds, and from 39 on nothing is set up and the
     * screen state and soft keys are left unchanged.
     */
    private void setupMatch() {
        // Don't start a new match if the season is finished.
        if (gameMode == 0 && seasonRound >= 39) {
            return;
        }
        // Display a loading screen while the match is set up.
        setSoftKeyLabels(0, 0);
        // Loading screen first. While menu 2 or 5 is current, paint adds the controls help once
        // slot 73 has loaded.
        screenState = 0;
        // Only a cup round sets cupRound again below, and every match starts in normal time.
        cupRound = false;
        extraTime = false;
        // setupMatch runs from a key handler, so serviceRepaints forces the loading screen out
        // before the slow image loads.
        repaint();
        serviceRepaints();
        try {
            // Load the controls help shown on the loading screen.
            images[73] = Image.createImage("/help.png");
            repaint();
            serviceRepaints();
        } catch (Exception er) {
            er.printStackTrace();
        }
        // gameMode 1 is a quick game, with both team indexes taken from the menus. gameMode 0
        // takes them from the season.
        if (gameMode == 1) {
            // Quick game: the chosen team always plays at home.
            homeTeamIndex = alternateTeam;
            homeTeam = null;
            homeTeam = new GameState(homeTeamIndex, 1, 1);
            homeTeam.homeSide = true;
            awayTeam = null;
            awayTeam = new GameState(awayTeamIndex, 0, -1);
            awayTeam.homeSide = false;
        } else {
            // Season fixture.
            homeTeamIndex = selectedTeam;
            // Ensure indices are valid.
            if (homeTeamIndex < 0) {
                homeTeamIndex = 0;
            }
            if (awayTeamIndex < 0) {
                awayTeamIndex = 0;
            }
            if (seasonRound < 34) {
                // League match: determine home/away based on the fixture.
                homeTeam = null;
                // The human side's homeSide comes from the fixture table for this round, and the
                // computer side gets the opposite, so either team may be at home. The opponent
                // index from the table replaces any away team chosen for quick games.
                homeTeam = new GameState(homeTeamIndex, LeagueSchedule.isHomeSide(seasonRound) ? 1 : 0, 1);
                homeTeam.homeSide = LeagueSchedule.isHomeSide(seasonRound);
                // Look up the opponent from the fixture table.
                awayTeamIndex = LeagueSchedule.opponentOf(seasonRound);
                awayTeam = null;
                awayTeam = new GameState(awayTeamIndex, homeTeam.homeSide ? 0 : 1, -1);
                awayTeam.homeSide = !homeTeam.homeSide;
            } else {
                // Cup match: the player's team is always home.
                cupRound = true;
                // The bracket is built once per cup round. handlePeriodEnd clears loaded after
                // each result, so the next round builds it again.
                if (!LeagueSchedule.loaded) {
                    LeagueSchedule.buildBracket(seasonRound);
                    LeagueSchedule.loaded = true;
                }
                homeTeam = null;
                homeTeam = new GameState(homeTeamIndex, 1, 1);
                homeTeam.homeSide = true;
                awayTeam = null;
                awayTeam = new GameState(awayTeamIndex, homeTeam.homeSide ? 0 : 1, -1);
                awayTeam.homeSide = !homeTeam.homeSide;
            }
        }
        // The difficulty only applies to the computer side.
        awayTeam.applyDifficulty(difficulty);
        // Random strength bias for the computer side.
        awayTeam.kickoffBias = random.nextInt() % 2;
        // The bias is -1, 0 or 1, because nextInt may be negative, and it also becomes the
        // starting strength. Menu option 71 later adds it on top of the chosen strength.
        awayTeam.strength = awayTeam.kickoffBias;
        // Adjust player stamina rate based on match length.
        Player2.energyDrain = 4 - matchLength / 180000;
        // Starts on the human side's focused player; run refreshes it on every match pass.
        ballCarrier = homeTeam.playersArray[homeTeam.focusIndex];
        // A ball at 0,0 is not drawn, because paint needs x or y above 0.
        GameState.ballX = 0;
        GameState.ballY = 0;
        // Clear the mud spots.
        loopIndex = 0;
        // Zeroing the array hides every spot, since paint skips an x of 0. trailIndex is not
        // reset, so new spots continue from the slot reached last match.
        while (loopIndex < trailPoints.length) {
            trailPoints[loopIndex] = 0;
            loopIndex++;
        }
        // Build the score-board labels (home : away).
        if (homeTeam.homeSide) {
            // The home side's label comes first as a team code and colon, and the other label
            // starts with vs. paint draws the second at a negative x so that it continues after
            // the first.
            homeLabel = new StringBuffer().append(teamCodes[homeTeamIndex]).append(":").toString();
            awayLabel = new StringBuffer().append(" vs ").append(teamCodes[awayTeamIndex]).append(":").toString();
        } else {
            homeLabel = new StringBuffer().append(" vs ").append(teamCodes[homeTeamIndex]).append(":").toString();
            awayLabel = new StringBuffer().append(teamCodes[awayTeamIndex]).append(":").toString();
        }
        try {
            // Load pitch tiles, crowd and side advertising boards.
            images[7] = Image.createImage("/tileg.png");
            images[8] = Image.createImage("/tileb.png");
            images[10] = Image.createImage("/crowd.png");
            images[11] = Image.createImage("/ad_1.png");
            images[12] = Image.createImage("/ad_2.png");
            // Load the pitch distance markers.
            images[15] = Image.createImage("/0.png");
            images[16] = Image.createImage("/1.png");
            images[17] = Image.createImage("/2.png");
            images[18] = Image.createImage("/3.png");
            images[19] = Image.createImage("/4.png");
            images[20] = Image.createImage("/5.png");
            // Load ball sprites and shadow.
            images[21] = Image.createImage("/ball.png");
            images[22] = Image.createImage("/ball2.png");
            images[23] = Image.createImage("/ball3.png");
            // Load the HUD backing strip.
            images[27] = Image.createImage("/stipple.png");
            // Load goal-post graphic.
            images[40] = Image.createImage("/posts.png");
            // Load mud overlay graphics.
            images[69] = Image.createImage("/mud1.png");
            images[70] = Image.createImage("/mud2.png");
            images[71] = Image.createImage("/mud3.png");
            // Load in-game help overlay.
            images[74] = Image.createImage("/helpstipple.png");
            // Load trophy award graphics.
            images[75] = Image.createImage("/trophyLS.png");
            images[76] = Image.createImage("/trophySLC.png");
            images[77] = Image.createImage("/trophyCC.png");
            // Load spectator stand graphics.
            images[41] = Image.createImage("/standsday.png");
            images[42] = Image.createImage("/standsnight.png");
            images[43] = Image.createImage("/stands.png");
            // Load the back advertising boards.
            images[13] = Image.createImage("/ad_3.png");
            images[14] = Image.createImage("/ad_4.png");
        } catch (Exception er) {
            er.printStackTrace();
        }
        // Clearing the flag lets paint treat the first open play as the clock running, with no
        // stale stop added.
        replayRequested = false;
        setSoftKeyLabels(5, 2);
        // Ready screen: Play on the right soft key starts the clock and the run-out.
        screenState = 12;
    }

    /**
     * Never returns. Each pass handles a deferred splash load and a music change, steps the match
     * when screenState is 4, asks for at most one repaint, then sleeps until 33 ms have passed
     * since the pass began. Phase handlers may block inside waitWithMatchUpdates, which keeps
     * frames and bench updates going while they hold the loop.
     */
    public final void run() {
        while (true) {
            // Check for deferred loading request from the menu.
            if (loadRequested) {
                // The flag is cleared before loading, so a request made during the splash starts
                // another load on the next pass.
                loadRequested = false;
                loadSplashAndAssets();
            }
            // Record the start time for frame-rate limiting (target: 30 fps).
            frameStartMillis = System.currentTimeMillis();
            try {
                // Handle pending music changes.
                if (soundEnabled == 1) {
                    // A cue requested by the match code starts here on the loop thread, after the
                    // old player is released.
                    if (pendingMusic > -1) {
                        try {
                            releaseMusicPlayer();
                            playMusic(pendingMusic);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Cleared even when playMusic fails, so a failing cue is not retried on
                        // every frame.
                        pendingMusic = -1;
                    }
                }
            } catch (Throwable er) {
                er.printStackTrace();
            }
            // Simulate the current match state each frame.
            if (screenState == 4) {
                // Match logic runs only in state 4, so a pause or a menu freezes it while frames
                // are still drawn. The carrier is refreshed on every pass because passes,
                // interchanges and player selection change focusIndex.
                ballCarrier = homeTeam.playersArray[homeTeam.focusIndex];
                switch (GameState.phase) {
                    // Open play: move players, resolve possession, and check stoppages.
                    case 0: {
                        // Open play. side 1 marks the team in possession. The human attacks
                        // towards small y and scores below 1000; the computer attacks towards
                        // large y and scores beyond 11000.
                        if (homeTeam.side == 1) {
                            // Human has the ball: the computer chases with its nearest player.
                            selectNearestPlayer();
                            // Unless the ball is loose (ballState 1), it rides with the carrier
                            // and takes his velocity and facing, so a pass or kick starts from his
                            // motion.
                            if (GameState.ballState != 1) {
                                GameState.ballX = homeTeam.playersArray[homeTeam.focusIndex].posX;
                                GameState.ballY = homeTeam.playersArray[homeTeam.focusIndex].posY;
                                GameState.stepY = homeTeam.playersArray[homeTeam.focusIndex].velY;
                                GameState.stepX = homeTeam.playersArray[homeTeam.focusIndex].velX;
                                GameState.passDirection = homeTeam.playersArray[homeTeam.focusIndex].facing;
                            }
                            // Player 12 of the defending side tracks the ball along x only.
                            awayTeam.playersArray[12].targetX = GameState.ballX;
                            awayTeam.playersArray[12].steeringX = true;
                        } else {
                            // Computer has the ball.
                            if (awayTeam.playersArray[awayTeam.focusIndex].posY > 11000) {
                                // A computer carrier past y 11000 has crossed the line, and phase
                                // 5 scores the try on the next pass.
                                awayTeam.playersArray[awayTeam.focusIndex].showPositionCard = true;
                                GameState.phase = 5;
                            }
                            chooseAiMove();
                            if (GameState.ballState != 1) {
                                GameState.ballX = awayTeam.playersArray[awayTeam.focusIndex].posX;
                                GameState.ballY = awayTeam.playersArray[awayTeam.focusIndex].posY;
                                GameState.stepY = awayTeam.playersArray[awayTeam.focusIndex].velY;
                                GameState.stepX = awayTeam.playersArray[awayTeam.focusIndex].velX;
                                GameState.passDirection = awayTeam.playersArray[awayTeam.focusIndex].facing;
                            }
                            homeTeam.playersArray[12].targetX = GameState.ballX;
                            homeTeam.playersArray[12].steeringX = true;
                        }
                        // Time up: the period ends at once unless the attack is still alive. It
                        // stays alive when the carrier is within 2000 of the line he attacks, or
                        // when no active defender (not blood-binned or sin-binned) stands between
                        // him and that line. In those cases actionDone ends the period at the next
                        // stoppage, which phases 1 to 4, 11 and 15 check.
                        if (clockRemainingMillis <= 0L) {
                            // Time is up: play continues while the attack still has a chance.
                            if (homeTeam.side == 1) {
                                if (homeTeam.playersArray[homeTeam.focusIndex].posY < 2000) {
                                    actionDone = true;
                                } else {
                                    actionDone = true;
                                    for (int i = 0; i < 13; i++) {
                                        if (!awayTeam.playersArray[i].bloodBin && !awayTeam.playersArray[i].sinBin
                                                && awayTeam.playersArray[i].posY < homeTeam.playersArray[homeTeam.focusIndex].posY) {
                                            actionDone = false;
                                        }
                                    }
                                }
                                if (!actionDone) {
                                    handlePeriodEnd();
                                }
                            } else {
                                if (awayTeam.playersArray[awayTeam.focusIndex].posY < 10000) {
                                    actionDone = true;
                                } else {
                                    actionDone = true;
                                    for (int i = 0; i < 13; i++) {
                                        if (!homeTeam.playersArray[i].bloodBin && !homeTeam.playersArray[i].sinBin
                                                && homeTeam.playersArray[i].posY > awayTeam.playersArray[awayTeam.focusIndex].posY) {
                                            actionDone = false;
                                        }
                                    }
                                }
                                if (!actionDone) {
                                    handlePeriodEnd();
                                }
                            }
                        }
                        // Tackles are tried on every open-play frame; a tackle that is made moves
                        // the phase on.
                        tryTackles();
                        break;
                    }
                    case 1:
                        // Ball travelling to the receiver of a pass.
                        if (homeTeam.side == 1) {
                            // The pass is caught once the ball is within 200 units of the receiver
                            // on both axes. Until then it moves a fifth of its step per frame.
                            if (Math.abs(GameState.ballX - homeTeam.playersArray[homeTeam.focusIndex].posX) <= 200 && Math.abs(GameState.ballY - homeTeam.playersArray[homeTeam.focusIndex].posY) <= 200) {
                                // For the human side a negative y step is a forward pass, which
                                // leads to a scrum.
                                if (GameState.stepY < 0) {
                                    // Forward pass: scrum.
                                    GameState.stepX = homeTeam.playersArray[homeTeam.focusIndex].velX;
                                    GameState.stepY = homeTeam.playersArray[homeTeam.focusIndex].velY;
                                    GameState.ballState = 0;
                                    GameState.phase = 4;
                                    break;
                                }
                                GameState.stepX = homeTeam.playersArray[homeTeam.focusIndex].velX;
                                GameState.stepY = homeTeam.playersArray[homeTeam.focusIndex].velY;
                                GameState.ballState = 0;
                                GameState.phase = 0;
                            } else {
                                GameState.ballX += GameState.stepX / 5;
                                GameState.ballY += GameState.stepY / 5;
                            }
                        } else if (Math.abs(GameState.ballX - awayTeam.playersArray[awayTeam.focusIndex].posX) <= 200 && Math.abs(GameState.ballY - awayTeam.playersArray[awayTeam.focusIndex].posY) <= 200) {
                            GameState.stepX = homeTeam.playersArray[homeTeam.focusIndex].velX;
                            GameState.stepY = homeTeam.playersArray[homeTeam.focusIndex].velY;
                            GameState.phase = 0;
                            GameState.ballState = 0;
                            // A computer receiver still running back towards small y is turned to
                            // run forward at a speed of 1.
                            if (awayTeam.playersArray[awayTeam.focusIndex].velY < 0) {
                                awayTeam.playersArray[awayTeam.focusIndex].velY = 1;
                            }
                        } else {
                            GameState.ballX += GameState.stepX / 5;
                            GameState.ballY += GameState.stepY / 5;
                        }
                        if (actionDone) {
                            handlePeriodEnd();
                        }
                        break;
                    // Kick flight: track the ball's trajectory.
                    case 2:
                        updateKickFlight();
                        if (actionDone) {
                            handlePeriodEnd();
                        }
                        break;
                    // Play the ball. With the human in possession, the attacking and defending
                    // lines are set every frame until a move key restarts play through
                    // handleGameKey. The computer waits half a second and restarts straight away.
                    case 3:
                        // Play the ball after a tackle.
                        if (homeTeam.side == 1) {
                            homeTeam.setAttack();
                            awayTeam.setDefence();
                        } else {
                            waitWithMatchUpdates(500);
                            awayTeam.setAttack();
                            homeTeam.setDefence();
                            if (soundEnabled == 1) {
                                pendingMusic = 1;
                            }
                            homeTeam.setFormation();
                            awayTeam.setFormation();
                            GameState.phase = 0;
                            // tryTackles skips players with yellowCard set, so no home player
                            // can tackle right at the restart.
                            for (int i = 0; i < 13; i++) {
                                homeTeam.playersArray[i].yellowCardStart = 0L;
                                homeTeam.playersArray[i].yellowCard = true;
                            }
                        }
                        if (actionDone) {
                            handlePeriodEnd();
                        }
                        break;
                    case 4:
                        // Scrum setup.
                        if (!GameState.scrumSet) {
                            // The scrum message is set up once; scrumSet stays true until play
                            // restarts.
                            homeTeam.prepareScrum();
                            awayTeam.prepareScrum();
                            GameState.scrumSet = true;
                            playMessage = "SCRUM";
                            if (awayTeam.side == 1) {
                                playMessageLines = new String[]{new StringBuffer().append(awayTeam.name).append(" Put In").toString()};
                            } else {
                                playMessageLines = new String[]{new StringBuffer().append(homeTeam.name).append(" Put In").toString()};
                            }
                            // The three-second wait holds the loop but keeps drawing.
                            waitWithMatchUpdates(3000);
                            if (soundEnabled == 1) {
                                pendingMusic = 1;
                            }
                            playMessage = null;
                            playMessageLines = null;
                        }
                        // The computer restarts play from its own put in.
                        if (awayTeam.side == 1) {
                            homeTeam.setFormation();
                            awayTeam.setFormation();
                            GameState.scrumSet = false;
                            GameState.phase = 0;
                            // resolveTackle sets redCard on a defender who missed, so clearing it
                            // lets every home player tackle again. The yellowCard flag still holds
                            // them off for the restart itself.
                            for (int i = 0; i < 13; i++) {
                                homeTeam.playersArray[i].redCard = false;
                                homeTeam.playersArray[i].redCardStart = 0L;
                                homeTeam.playersArray[i].yellowCardStart = 0L;
                                homeTeam.playersArray[i].yellowCard = true;
                            }
                        }
                        if (actionDone) {
                            handlePeriodEnd();
                        }
                        break;
                    // Runs once per try: it scores 4 points, shows the message for three seconds
                    // and moves on to phase 6.
                    case 5:
                        // Try scored: show message and switch to the conversion phase.
                        if (soundEnabled == 1) {
                            // Cue 2 starts immediately here rather than on run's next pass.
                            pendingMusic = 2;
                            try {
                                releaseMusicPlayer();
                                playMusic(pendingMusic);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        playMessage = "TRY";
                        if (homeTeam.side == 1) {
                            // The second line shows the shirt as focusIndex + 1 followed by the
                            // player's name.
                            playMessageLines = new String[]{teamNames[homeTeam.teamType], new StringBuffer().append(homeTeam.focusIndex + 1).append(". ").append(homeTeam.playersArray[homeTeam.focusIndex].name).toString()};
                            homeTeam.score += 4;
                        } else {
                            playMessageLines = new String[]{teamNames[awayTeam.teamType], new StringBuffer().append(awayTeam.focusIndex + 1).append(". ").append(awayTeam.playersArray[awayTeam.focusIndex].name).toString()};
                            awayTeam.score += 4;
                        }
                        waitWithMatchUpdates(3000);
                        if (soundEnabled == 1) {
                            pendingMusic = 1;
                        }
                        playMessage = null;
                        playMessageLines = null;
                        if (homeTeam.side == 1) {
                            homeTeam.playersArray[homeTeam.focusIndex].hideHud = true;
                        } else {
                            awayTeam.playersArray[awayTeam.focusIndex].hideHud = true;
                        }
                        GameState.phase = 6;
                        break;
                    case 6: {
                        // Conversion or penalty goal attempt.
                        if (homeTeam.side == 1) {
                            // Human kicks on the conversion screen.
                            if (!GameState.convertSet) {
                                // Set up once per attempt. After that every pass just breaks and
                                // waits for FIRE, which keyPressed handles on the conversion
                                // screen that paint draws for phase 6.
                                if (soundEnabled == 1) {
                                    pendingMusic = 1;
                                }
                                homeTeam.moveNorth();
                                if (!GameState.penaltyPending) {
                                    homeTeam.setAttackLine();
                                    awayTeam.setupDefence();
                                }
                                GameState.convertSet = true;
                                GameState.ballX = homeTeam.playersArray[homeTeam.focusIndex].posX;
                                GameState.ballY = homeTeam.playersArray[homeTeam.focusIndex].posY;
                            }
                            break;
                        }
                        awayTeam.moveNorth();
                        if (!GameState.penaltyPending) {
                            awayTeam.setAttackLine();
                            homeTeam.setupDefence();
                            playMessage = new StringBuffer().append(awayTeam.playersArray[awayTeam.focusIndex].name).append(" to convert").toString();
                        } else {
                            playMessage = new StringBuffer().append(awayTeam.playersArray[awayTeam.focusIndex].name).append(" to kick for goal")
                                    .toString();
                        }
                        GameState.ballX = awayTeam.playersArray[awayTeam.focusIndex].posX;
                        GameState.ballY = awayTeam.playersArray[awayTeam.focusIndex].posY;
                        waitWithMatchUpdates(1000);
                        playMessage = null;
                        // The computer's accuracy depends on the kicker and the angle.
                        awayTeam.aimX = 33;
                        // Worked example: kicking 4 from ballX 3300 gives 33 + 4 - 0 - r, with r
                        // from 0 to 9, so the kick succeeds when r is 7 or less. From ballX 6000
                        // the angle term is 27 / 3 = 9, and the kick always fails.
                        awayTeam.aimX += awayTeam.playersArray[awayTeam.focusIndex].kicking;
                        awayTeam.aimX -= Math.abs(GameState.ballX / 100 - 33) / 3;
                        awayTeam.aimX -= Math.abs(random.nextInt() % 10);
                        boolean success;
                        if (awayTeam.aimX >= 30) {
                            success = true;
                            playMessage = "SUCCESS";
                            // The ball moves a tenth of the way to the post centre each frame. A
                            // miss aims at x 4000 or 2500, outside the 3000 to 3600 range that
                            // updateKickFlight treats as between the posts.
                            GameState.stepX = (3300 - GameState.ballX) / 10;
                            GameState.stepY = (11000 - GameState.ballY) / 10;
                            awayTeam.score += 2;
                        } else {
                            success = false;
                            if (GameState.ballX > 3300) {
                                GameState.stepX = (4000 - GameState.ballX) / 10;
                            } else {
                                GameState.stepX = (2500 - GameState.ballX) / 10;
                            }
                            GameState.stepY = (11000 - GameState.ballY) / 10;
                            playMessage = "FAILURE";
                        }
                        // 100 flight frames in phase 2 let the wait below animate the kick through
                        // updateKickFlight. The wait ends early once the ball leaves the y range.
                        GameState.kickFrames = 100;
                        GameState.phase = 2;
                        waitWithMatchUpdates(3000);
                        playMessage = null;
                        // A goal or a missed conversion restarts through setPeriod. A missed
                        // penalty goal becomes a drop out, which phase 11 handles.
                        if (!success) {
                            if (!GameState.penaltyPending) {
                                homeTeam.setPeriod(homeTeam.side);
                                awayTeam.setPeriod(awayTeam.side);
                            } else {
                                // Missed penalty goal: drop out.
                                GameState.dropOut = true;
                                awayTeam.setDefensiveLine();
                                homeTeam.setReceivingLine();
                                GameState.phase = 11;
                            }
                        } else {
                            homeTeam.setPeriod(homeTeam.side);
                            awayTeam.setPeriod(awayTeam.side);
                        }
                        if (GameState.penaltyPending) {
                            GameState.penaltyPending = false;
                        }
                        break;
                    }
                    // Free kick. The human side's kicker waits, with the opponents retreated,
                    // until a move key restarts play; the computer restarts straight away.
                    case 7:
                        // Free kick restart.
                        if (homeTeam.side == 1) {
                            homeTeam.setKicker(true);
                            awayTeam.retreatTenMetres();
                            break;
                        }
                        awayTeam.setKicker(true);
                        homeTeam.retreatTenMetres();
                        homeTeam.setFormation();
                        awayTeam.setFormation();
                        GameState.phase = 0;
                        for (int i = 0; i < 13; i++) {
                            homeTeam.playersArray[i].redCard = false;
                            homeTeam.playersArray[i].redCardStart = 0L;
                            homeTeam.playersArray[i].yellowCardStart = 0L;
                            homeTeam.playersArray[i].yellowCard = true;
                        }
                        break;
                    case 8:
                        // Penalty awarded: reset the tackle count.
                        GameState.tackleCount = 0;
                        if (homeTeam.side == 1) {
                            // penaltyPending marks a penalty already announced. Later passes only
                            // hide the HUD until the menu choice or a move key moves play on.
                            if (GameState.penaltyPending) {
                                ballCarrier.hideHud = true;
                                break;
                            }
                            homeTeam.setKicker(false);
                            awayTeam.retreatTenMetres();
                            playMessage = "PENALTY";
                            playMessageLines = new String[]{homeTeam.name,
                                    new StringBuffer().append(homeTeam.focusIndex).append(" ").append(homeTeam.playersArray[homeTeam.focusIndex].name)
                                    .append(" To Take").toString()};
                            waitWithMatchUpdates(2000);
                            if (soundEnabled == 1) {
                                pendingMusic = 1;
                            }
                            playMessage = null;
                            playMessageLines = null;
                            GameState.penaltyPending = true;
                            waitWithMatchUpdates(1);
                            // The goalKick and touchKick flags read after this call pick one of
                            // menus 13 to 16: both set gives 13, goal only 15, touch only 14,
                            // neither 16.
                            homeTeam.canKickForGoalOrTouch();
                            // Show the penalty options menu that fits the position.
                            if (GameState.goalKick) {
                                if (GameState.touchKick) {
                                    Menu.showMenu(13);
                                } else {
                                    Menu.showMenu(15);
                                }
                            } else if (GameState.touchKick) {
                                Menu.showMenu(14);
                            } else {
                                Menu.showMenu(16);
                            }
                            // State 2 with a menu index of 13 or more keeps the pitch frame behind
                            // the menu, because paint then skips clearing the buffer.
                            screenState = 2;
                            break;
                        }
                        awayTeam.setKicker(false);
                        homeTeam.retreatTenMetres();
                        playMessage = "PENALTY";
                        playMessageLines = new String[]{awayTeam.name,
                                new StringBuffer().append(awayTeam.focusIndex).append(" ").append(awayTeam.playersArray[awayTeam.focusIndex].name)
                                .append(" To Take").toString()};
                        waitWithMatchUpdates(2000);
                        if (soundEnabled == 1) {
                            pendingMusic = 1;
                        }
                        playMessage = null;
                        playMessageLines = null;
                        GameState.penaltyPending = true;
                        // When canKickForGoalOrTouch succeeds the computer either goes for goal or
                        // kicks with kick(10); otherwise play restarts straight away.
                        if (awayTeam.canKickForGoalOrTouch()) {
                            if (GameState.goalKick) {
                                GameState.phase = 6;
                                break;
                            }
                            awayTeam.kick(10);
                            break;
                        }
                        homeTeam.setFormation();
                        awayTeam.setFormation();
                        GameState.phase = 0;
                        for (int i = 0; i < 13; i++) {
                            homeTeam.playersArray[i].redCard = false;
                            homeTeam.playersArray[i].redCardStart = 0L;
                            homeTeam.playersArray[i].yellowCardStart = 0L;
                            homeTeam.playersArray[i].yellowCard = true;
                        }
                        break;
                    // Change of possession. Both teams stop, any interception is announced, and
                    // then the side now in possession is named with its tackle count back at 0.
                    case 9:
                        // Change of possession.
                        homeTeam.stopPlay();
                        awayTeam.stopPlay();
                        if (GameState.intercepted) {
                            playMessage = "Interception Made";
                            GameState.intercepted = false;
                            if (homeTeam.side == 1) {
                                playMessageLines = new String[]{homeTeam.name,
                                        new StringBuffer().append(homeTeam.focusIndex).append(" ").append(homeTeam.playersArray[homeTeam.focusIndex].name)
                                        .toString()};
                            } else {
                                playMessageLines = new String[]{awayTeam.name,
                                        new StringBuffer().append(awayTeam.focusIndex).append(" ").append(awayTeam.playersArray[awayTeam.focusIndex].name)
                                        .toString()};
                            }
                            waitWithMatchUpdates(1000);
                            playMessage = null;
                            playMessageLines = null;
                        }
                        if (awayTeam.side == 1) {
                            playMessage = new StringBuffer().append(awayTeam.name).append("-0 Tackle").toString();
                        } else {
                            playMessage = new StringBuffer().append(homeTeam.name).append("-0 Tackle").toString();
                        }
                        waitWithMatchUpdates(1000);
                        if (soundEnabled == 1) {
                            pendingMusic = 1;
                        }
                        playMessage = null;
                        GameState.phase = 0;
                        break;
                    case 10:
                        homeTeam.setPeriod(homeTeam.side);
                        awayTeam.setPeriod(awayTeam.side);
                        break;
                    // Kick off, drop out or kick for touch. The team with side 0 kicks, and the
                    // ball sits at its focused player.
                    case 11:
                        // Kick off, drop out or kick for touch.
                        GameState.ballState = 0;
                        // Released on every pass while waiting, so no cue plays under the restart.
                        try {
                            releaseMusicPlayer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (awayTeam.side == 1) {
                            GameState.ballX = homeTeam.playersArray[homeTeam.focusIndex].posX;
                            GameState.ballY = homeTeam.playersArray[homeTeam.focusIndex].posY;
                        } else {
                            GameState.ballX = awayTeam.playersArray[awayTeam.focusIndex].posX;
                            GameState.ballY = awayTeam.playersArray[awayTeam.focusIndex].posY;
                        }
                        // Wait until the human has chosen a kick.
                        if (kickType == 0 && awayTeam.side == 1) {
                            break;
                        }
                        if (soundEnabled == 1) {
                            pendingMusic = 1;
                        }
                        // The message comes from flags set earlier: touchKick by a penalty choice
                        // and dropOut by a missed penalty goal or a tackle in goal. Each flag is
                        // cleared once used.
                        if (GameState.touchKick) {
                            playMessage = "Kick For Touch";
                            GameState.touchKick = false;
                        } else if (GameState.dropOut) {
                            playMessage = "Drop Out";
                            GameState.dropOut = false;
                        } else {
                            playMessage = "Kick Off";
                        }
                        if (awayTeam.side == 1) {
                            playMessageLines = new String[]{new StringBuffer().append(homeTeam.name).append(" kicking").toString(),
                                    new StringBuffer().append("to ").append(awayTeam.name).toString()};
                            // kickType is 10 for a punt or 5 for a grub kick, and is cleared for
                            // the next restart.
                            homeTeam.kick(kickType);
                            kickType = 0;
                        } else {
                            playMessageLines = new String[]{new StringBuffer().append(awayTeam.name).append(" kicking").toString(),
                                    new StringBuffer().append("to ").append(homeTeam.name).toString()};
                            // abs(nextInt % 5) gives 0 to 4 about equally, so the kicker faces
                            // south-east or south-west about 40 percent of the time each and
                            // straight south about 20 percent.
                            switch (Math.abs(random.nextInt() % 5)) {
                                case 0:
                                case 1:
                                    awayTeam.playersArray[awayTeam.focusIndex].faceSouthEast();
                                    break;
                                case 2:
                                case 3:
                                    awayTeam.playersArray[awayTeam.focusIndex].faceSouthWest();
                                    break;
                                default:
                                    awayTeam.playersArray[awayTeam.focusIndex].faceSouth();
                                    break;
                            }
                            awayTeam.kick(10);
                        }
                        waitWithMatchUpdates(2000);
                        playMessage = null;
                        playMessageLines = null;
                        homeTeam.moveNorth();
                        awayTeam.moveNorth();
                        playMessage = null;
                        if (actionDone) {
                            handlePeriodEnd();
                        }
                        break;
                    // Goal: a pending penalty is worth 2 points, otherwise it counts as a drop
                    // goal worth 1. Phase 10 follows.
                    case 12:
                        // Goal kicked from the field or from a penalty.
                        if (soundEnabled == 1) {
                            pendingMusic = 1;
                        }
                        if (homeTeam.side == 1) {
                            if (GameState.penaltyPending) {
                                playMessage = "PENALTY GOAL";
                                homeTeam.score += 2;
                                GameState.penaltyPending = false;
                            } else {
                                playMessage = "DROP GOAL";
                                homeTeam.score++;
                            }
                            playMessageLines = new String[]{homeTeam.name,
                                    new StringBuffer().append(homeTeam.focusIndex).append(" ").append(homeTeam.playersArray[homeTeam.focusIndex].name)
                                    .toString()};
                            waitWithMatchUpdates(2000);
                            playMessage = null;
                            playMessageLines = null;
                        } else {
                            if (GameState.penaltyPending) {
                                playMessage = "PENALTY GOAL";
                                awayTeam.score += 2;
                                GameState.penaltyPending = false;
                            } else {
                                playMessage = "DROP GOAL";
                                awayTeam.score++;
                            }
                            playMessageLines = new String[]{awayTeam.name,
                                    new StringBuffer().append(awayTeam.focusIndex).append(" ").append(awayTeam.playersArray[awayTeam.focusIndex].name).toString()};
                            waitWithMatchUpdates(2000);
                            playMessage = null;
                            playMessageLines = null;
                        }
                        GameState.phase = 10;
                        break;
                    // The four-second wait lets paint fly the ball on the conversion screen before
                    // play restarts.
                    case 13:
                        // Human conversion in flight.
                        waitWithMatchUpdates(4000);
                        playMessage = null;
                        homeTeam.setPeriod(homeTeam.side);
                        awayTeam.setPeriod(awayTeam.side);
                        break;
                    // Knock on. Play is stopped and the player named only when the knocking side
                    // is not in possession. The flag is cleared, and a scrum follows unless the
                    // period is over.
                    case 15:
                        playMessage = "KNOCK ON!";
                        if (homeTeam.knockOn) {
                            if (homeTeam.side == 0) {
                                homeTeam.stopPlay();
                                awayTeam.stopPlay();
                                playMessageLines = new String[]{homeTeam.name,
                                        new StringBuffer().append(homeTeam.focusIndex).append(" ").append(homeTeam.playersArray[homeTeam.focusIndex].name)
                                        .toString()};
                            }
                            homeTeam.knockOn = false;
                        } else {
                            if (awayTeam.side == 0) {
                                homeTeam.stopPlay();
                                awayTeam.stopPlay();
                                playMessageLines = new String[]{awayTeam.name,
                                        new StringBuffer().append(awayTeam.focusIndex).append(" ").append(awayTeam.playersArray[awayTeam.focusIndex].name)
                                        .toString()};
                            }
                            awayTeam.knockOn = false;
                        }
                        waitWithMatchUpdates(2000);
                        playMessage = null;
                        playMessageLines = null;
                        if (actionDone) {
                            handlePeriodEnd();
                            break;
                        }
                        GameState.phase = 4;
                        break;
                    case 16: {
                        // Teams run out to their kick-off positions.
                        boolean tryingDone = true;
                        // The run-out lasts at most five seconds from the period start. After that
                        // tryingDone stays true, and the kick off follows whatever the players'
                        // positions.
                        if (System.currentTimeMillis() - phaseStartMillis < 5000L) {
                            GameState.ballX = homeTeam.playersArray[homeTeam.focusIndex].posX;
                            GameState.ballY = homeTeam.playersArray[homeTeam.focusIndex].posY;
                            // First pass only: both teams line up near x 6500 facing west, player
                            // i at 6500 - (20i + 1), which runs from 6499 down to 6259.
                            if (GameState.needsReset) {
                                // Restarting pauseStartMillis makes the stoppage that paint
                                // measures begin with the line-up, so the run-out is not taken off
                                // the clock.
                                pauseStartMillis = System.currentTimeMillis();
                                homeTeam.moveLeft();
                                for (int i = 0; i < 13; i++) {
                                    homeTeam.playersArray[i].posX = 6500 - (20 * i + 1);
                                    homeTeam.playersArray[i].faceWest();
                                    awayTeam.playersArray[i].posX = 6500 - (20 * i + 1);
                                    awayTeam.playersArray[i].faceWest();
                                }
                                GameState.needsReset = false;
                            }
                            for (int i = 0; i < 13; i++) {
                                // velX drops by one every pass. A player stops and is halted once
                                // he is left of laneX; while any player is still right of laneX
                                // the run-out continues.
                                awayTeam.playersArray[i].posX += awayTeam.playersArray[i].velX;
                                awayTeam.playersArray[i].velX--;
                                if (awayTeam.playersArray[i].posX > awayTeam.playersArray[i].laneX) {
                                    tryingDone = false;
                                } else if (awayTeam.playersArray[i].posX < awayTeam.playersArray[i].laneX) {
                                    awayTeam.playersArray[i].velX = 0;
                                    awayTeam.playersArray[i].faceSouth();
                                    awayTeam.playersArray[i].hideHud = true;
                                }
                                homeTeam.playersArray[i].posX += homeTeam.playersArray[i].velX;
                                homeTeam.playersArray[i].velX--;
                                if (homeTeam.playersArray[i].posX > homeTeam.playersArray[i].laneX) {
                                    tryingDone = false;
                                } else if (homeTeam.playersArray[i].posX < homeTeam.playersArray[i].laneX) {
                                    homeTeam.playersArray[i].velX = 0;
                                    homeTeam.playersArray[i].faceNorth();
                                    homeTeam.playersArray[i].hideHud = true;
                                }
                            }
                        }
                        // All players are back in position, transition to kick off.
                        if (tryingDone) {
                            GameState.phase = 11;
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Player movement runs on every match pass, whatever the phase.
                homeTeam.updatePlayers();
                awayTeam.updatePlayers();
                // Example: with 180000 ms periods, 60 s since the period began and 5 s stopped,
                // the clock shows 125000 ms, that is 02:05.
                if (extraTime) {
                    clockRemainingMillis = extraTimeLength
                            - (System.currentTimeMillis() - phaseStartMillis)
                            + pausedMillis;
                } else {
                    clockRemainingMillis = matchLength
                            - (System.currentTimeMillis() - phaseStartMillis)
                            + pausedMillis;
                }
            }
            // Only request a repaint once the previous frame has been drawn.
            if (!repaintPending) {
                // paint clears the flag at its end, so the loop never queues a second frame before
                // the first is drawn.
                repaintPending = true;
                repaint();
            } else {
                try {
                    Thread.sleep(1L);
                } catch (Exception er) {
                    er.printStackTrace();
                }
            }
            // Frame-pace to target 30 fps by sleeping until the frame window expires.
            while (System.currentTimeMillis() - frameStartMillis < 33L) {
                // A pass that took longer than 33 ms skips this wait, so the next pass starts at
                // once and lost time is not made up.
                try {
                    Thread.sleep(1L);
                } catch (Exception er) {
                    er.printStackTrace();
                }
            }
        }
    }

    /**
     * Blocks the calling thread for up to waitMillis while keeping frames coming. The phase code
     * in run does not advance meanwhile, so this loop does the computer's interchanges, bench
     * recovery and any kick animation itself. Clearing waitingForKey, as a key does on the splash,
     * ends it early.
     */
    private void waitWithMatchUpdates(int waitMillis) {
        waitingForKey = true;
        long waitUntil = System.currentTimeMillis() + waitMillis;
        while (waitingForKey) {
            if (waitUntil <= System.currentTimeMillis()) {
                break;
            }
            // Keep substituting tired players and resting the bench while waiting.
            if (screenState == 4) {
                updateMatchTimers();
                updateFatigue();
            }
            // Keep animating the kick ball so it doesn't freeze during the wait.
            if (GameState.phase == 2 || GameState.phase == 13) {
                if (GameState.kickFrames > 0) {
                    updateKickFlight();
                }
                // End the wait when the kicked ball leaves the field.
                if (GameState.phase == 2 && (GameState.ballY > 12000 || GameState.ballY < 100)) {
                    // Zero makes the time check at the top of the next pass end the wait.
                    waitUntil = 0L;
                } else if (GameState.phase == 13 && GameState.ballY < 70) {
                    // On the conversion screen y is in pixels: once the ball rises above 70 its
                    // step turns downward, so it drops back.
                    GameState.stepY = 3;
                }
            }
            if (!repaintPending) {
                repaintPending = true;
                repaint();
            } else {
                try {
                    Thread.sleep(1L);
                } catch (Exception er) {
                }
            }
        }
        // Cleared on every exit, so FIRE and the move keys are accepted again.
        waitingForKey = false;
    }

    /**
     * Holds the loop thread while the LeagueSchedule screen (state 3) is open for a replacement.
     * It ends when the Back soft key sees waitingOnMenu and returns to state 4.
     */
    private void waitForMenuClose() {
        waitingOnMenu = true;
        while (screenState == 3) {
            if (!repaintPending) {
                repaintPending = true;
                repaint();
            } else {
                try {
                    Thread.sleep(1L);
                } catch (Exception er) {
                }
            }
        }
        waitingOnMenu = false;
    }

    /**
     * Pausing a match records pauseStartMillis so resumeGame can add the paused time to
     * pausedMillis. In a stoppage both leave it to the stoppage, whose end adds the whole gap,
     * pause included. Pausing any other screen only remembers that screen. A second pause is
     * ignored, so previousState is never overwritten with 6.
     */
    public final void pauseGame() {
        if (screenState == 6) {
            return;
        }
        // LeagueSchedule.interchange is set by Play and cleared at full time or on quitting, so
        // only a live match gets Exit and Select here.
        if (LeagueSchedule.interchange) {
            setSoftKeyLabels(5, 9);
        }
        previousState = screenState;
        screenState = 6;
        if (previousState == 4) {
            if (!replayRequested) {
                pauseStartMillis = System.currentTimeMillis();
            }
            // Only a paused match opens menu 7; other screens just remember where to return.
            Menu.openMenu(7);
        }
    }

    /**
     * Undoes pauseGame. It returns to the remembered state and, for a match, restores Exit and
     * Pause, adds the paused time to the clock unless a stoppage is already counting it, and
     * closes the menu.
     */
    public final void resumeGame() {
        if (screenState != 6) {
            return;
        }
        if (previousState == 4) {
            setSoftKeyLabels(5, 6);
        }
        screenState = previousState;
        if (previousState == 4) {
            if (!replayRequested) {
                pausedMillis += System.currentTimeMillis() - pauseStartMillis;
            }
            Menu.close();
        }
    }

    /**
     * One step of a kicked ball, in pitch units. kickFrames counts down, and at 0 the outcome is
     * decided from where the ball is. The ball bounces in a random direction when kickFrames
     * equals landStep, and landStep halves at each bounce. For example, 100 frames with
     * landStep 40 bounce at 40, 20, 10, 5, 2 and 1.
     */
    private void updateKickFlight() {
        // kickFrames 0 settles the kick: the ball takes the human side's focused player's motion
        // and is no longer loose.
        if (GameState.kickFrames == 0) {
            GameState.stepX = homeTeam.playersArray[homeTeam.focusIndex].velX;
            GameState.stepY = homeTeam.playersArray[homeTeam.focusIndex].velY;
            GameState.passDirection = homeTeam.playersArray[homeTeam.focusIndex].facing;
            GameState.ballState = 0;
            // Outside the pitch (x 0 to 6500, y 0 to 12000) the outcome depends on what was
            // kicked. Inside it, only the ball state and step change here.
            if (GameState.ballX > 6500 || GameState.ballX < 0 || GameState.ballY > 12000 || GameState.ballY < 0) {
                // A penalty kick that goes out gives a free kick.
                if (GameState.penaltyPending) {
                    GameState.phase = 7;
                    GameState.penaltyPending = false;
                    GameState.fullKick = false;
                    playMessage = "Free Kick";
                    waitWithMatchUpdates(1000);
                    playMessage = null;
                    return;
                }
                // Out on the full: restart from where it was kicked.
                if (GameState.fullKick) {
                    GameState.ballX = GameState.passStartX;
                    GameState.ballY = GameState.passStartY;
                    GameState.fullKick = false;
                    GameState.phase = 4;
                    waitWithMatchUpdates(1000);
                    playMessage = null;
                    return;
                }
                if (homeTeam.side == 1) {
                    // The 40/20 message needs the human kick to start with passStartY between 7000
                    // and 8000 and leave the field with y between 2000 and 3000. The computer's
                    // mirror uses 4000-5000 and 9000-10000.
                    if (GameState.passStartY > 7000 && GameState.passStartY < 8000) {
                        if (GameState.ballY > 2000 && GameState.ballY < 3000) {
                            homeTeam.stopPlay();
                            awayTeam.stopPlay();
                            playMessage = "40/20 Kick";
                            waitWithMatchUpdates(2000);
                            playMessage = null;
                        }
                    }
                } else if (GameState.passStartY > 4000 && GameState.passStartY < 5000) {
                    if (GameState.ballY > 9000 && GameState.ballY < 10000) {
                        homeTeam.stopPlay();
                        awayTeam.stopPlay();
                        playMessage = "40/20 Kick";
                        waitWithMatchUpdates(2000);
                        playMessage = null;
                    }
                }
                // Any other ball that goes out leads to a scrum.
                GameState.phase = 4;
                return;
            }
        } else {
            // Has the ball just bounced?
            if (GameState.kickFrames == GameState.landStep) {
                // Each bounce picks one of eight direction offsets at random; abs(nextInt % 8)
                // gives 0 to 7.
                int dir = Math.abs(random.nextInt() % 8);
                GameState.stepX = Player2.directionOffsets[dir][0];
                GameState.stepY = Player2.directionOffsets[dir][1];
                GameState.ballX += GameState.stepX;
                GameState.ballY += GameState.stepY;
                GameState.landStep /= 2;
                GameState.kickFrames--;
                return;
            }
            GameState.ballX += GameState.stepX;
            GameState.ballY += GameState.stepY;
            GameState.kickFrames--;
            boolean resetNeeded = false;
            // Check for out-of-bounds and stop the kick if needed.
            if (GameState.ballX > 6500) {
                // Leaving the pitch on any side zeroes kickFrames, so the next call settles the
                // outcome.
                GameState.kickFrames = 0;
                resetNeeded = true;
            }
            if (GameState.ballX < 0) {
                GameState.kickFrames = 0;
                resetNeeded = true;
            }
            if (GameState.ballY > 12000) {
                GameState.kickFrames = 0;
                resetNeeded = true;
            }
            if (GameState.ballY < 0) {
                GameState.kickFrames = 0;
                resetNeeded = true;
            }
            if (resetNeeded) {
                if (GameState.fullKick) {
                    playMessage = "Ball Kicked Out On Full";
                } else {
                    playMessage = "Ball Kicked To Touch";
                }
                waitWithMatchUpdates(1000);
                playMessage = null;
            }
            // Check for the ball passing between the posts while still high.
            if (GameState.ballX > 3000 && GameState.ballX < 3600) {
                // Between the posts means x 3000 to 3600, crossing y 900 to 1100 for the human
                // (moving towards small y) or 10900 to 11100 for the computer. More than landStep
                // + 11 frames must remain, so the ball is still high; phase 12 then scores the
                // goal.
                if (homeTeam.side == 1 && GameState.stepY < 0) {
                    if (GameState.ballY < 1100 && GameState.ballY > 900 && GameState.kickFrames > GameState.landStep + 11) {
                        GameState.phase = 12;
                        return;
                    }
                } else if (awayTeam.side == 1 && GameState.stepY > 0) {
                    if (GameState.ballY < 11100 && GameState.ballY > 10900 && GameState.kickFrames > GameState.landStep + 11) {
                        GameState.phase = 12;
                    }
                }
            }
        }
    }

    /**
     * Ends the current period. The first call shows half time and starts the second half. The
     * second call ends the match, or on a level cup score starts extra time, which has two periods
     * of its own. Full time records a season result, shows any trophy and returns to the menus,
     * blocking through waitWithMatchUpdates for each result screen.
     */
    private void handlePeriodEnd() {
        actionDone = false;
        GameState.ballState = 0;
        if (!halfTimeDone) {
            if (soundEnabled == 1) {
                pendingMusic = 1;
                try {
                    releaseMusicPlayer();
                    playMusic(pendingMusic);
                } catch (Exception er) {
                    er.printStackTrace();
                }
            }
            periodLabel = "Half Time";
            halfTimeDone = true;
            // At half time the home side passes 0 here, and it passes 1 when extra time starts.
            if (homeTeam.homeSide) {
                homeTeam.setPeriod(0);
                awayTeam.setPeriod(1);
            } else {
                homeTeam.setPeriod(1);
                awayTeam.setPeriod(0);
            }
            screenState = 8;
            // The period screen (state 8) shows for three seconds; keyPressed ignores keys in
            // state 8.
            waitWithMatchUpdates(3000);
            screenState = 4;
            // This 11 is replaced by 16 below, so the teams run out before the kick off.
            GameState.phase = 11;
            // Start the second period: reset the clock and rest the players.
            if (extraTime) {
                // Second half: the clock and pause records are reset, and every non-injured player
                // regains 250 energy, or 125 in extra time, up to 500.
                clockRemainingMillis = extraTimeLength;
                recoverStamina(4);
            } else {
                clockRemainingMillis = matchLength;
                recoverStamina(2);
            }
            GameState.ballX = 0;
            GameState.ballY = 0;
            phaseStartMillis = System.currentTimeMillis();
            pausedMillis = 0L;
            pauseStartMillis = 0L;
            displayMinutes = 0L;
            displaySeconds = 0L;
            replayRequested = false;
            // Players run back to their positions.
            GameState.phase = 16;
            GameState.needsReset = true;
            return;
        }
        GameState.ballState = 0;
        halfTimeDone = false;
        if (soundEnabled == 1) {
            pendingMusic = 1;
            try {
                releaseMusicPlayer();
                playMusic(pendingMusic);
            } catch (Exception er) {
                er.printStackTrace();
            }
        }
        // Cup draw: if scores are level after full time, go to extra time.
        if (cupRound && homeTeam.score == awayTeam.score) {
            // A draw in a cup round plays two extra-time periods, each a third of the match
            // length. If the score is still level afterwards, this path runs again.
            periodLabel = "Extra Time";
            extraTime = true;
            extraTimeLength = matchLength / 3;
            if (homeTeam.homeSide) {
                homeTeam.setPeriod(1);
                awayTeam.setPeriod(0);
            } else {
                homeTeam.setPeriod(0);
                awayTeam.setPeriod(1);
            }
            screenState = 8;
            waitWithMatchUpdates(3000);
            recoverStamina(4);
            screenState = 4;
            GameState.phase = 11;
            clockRemainingMillis = extraTimeLength;
            phaseStartMillis = System.currentTimeMillis();
            pausedMillis = 0L;
            pauseStartMillis = 0L;
            displayMinutes = 0L;
            displaySeconds = 0L;
            replayRequested = false;
            GameState.phase = 16;
            GameState.needsReset = true;
            return;
        }
        // Clearing the interchange flag ends in-match substitutions and changes the labels Pause
        // shows.
        LeagueSchedule.interchange = false;
        periodLabel = "Full Time";
        if (gameMode == 0) {
            // The result goes to LeagueSchedule before the round moves on.
            cupWinner = LeagueSchedule.recordResult(seasonRound, homeTeam.score, awayTeam.score);
            // Knocked out of the cup, which recordResult then plays out, the player has no rounds
            // left: the season ends on the cup's trophy screen.
            if (cupRound && homeTeam.score < awayTeam.score) {
                seasonRound = 38;
            }
            // loaded is cleared so the next cup round builds its bracket again.
            LeagueSchedule.loaded = false;
            seasonRound++;
            // Taken before the saves, which simulate the play-offs the player is not in and so can
            // carry seasonRound past 28.
            boolean leagueOver = seasonRound == 28;
            // Fixtures and settings are saved, the result screen is shown, and the fixtures are
            // read back afterwards.
            LeagueSchedule.saveFixtures();
            LeagueSchedule.saveSettings();
            screenState = 8;
            waitWithMatchUpdates(3000);
            LeagueSchedule.restoreFixtures();
            // The values are compared after the increment, so the trophy screen (state 13) follows
            // rounds 27, 33 and 38, and a lost cup tie. It is held for 8 seconds.
            if (leagueOver || seasonRound == 34 || seasonRound == 39) {
                trophySlideY = -30;
                screenState = 13;
                // Trophy slide-in + hold.
                waitWithMatchUpdates(8000);
            }
        } else {
            screenState = 8;
            waitWithMatchUpdates(3000);
        }
        // The menu tune resumes on the loop's next pass.
        if (soundEnabled == 1) {
            pendingMusic = 0;
        }
        // A season returns to menu 5 with Back and Help, and a quick game to menu 2 with Back and
        // More.
        if (gameMode == 0) {
            setSoftKeyLabels(4, 8);
            Menu.showMenu(5);
        } else {
            setSoftKeyLabels(4, 3);
            Menu.showMenu(2);
        }
        screenState = 2;
    }

    /**
     * Gives control of the computer defence to whichever of its 13 players outside the sin bin is
     * nearest the ball by squared distance, then steers him at the ball.
     */
    private static void selectNearestPlayer() {
        int nearestIndex = -1;
        // Replaced by the first candidate's distance. Squared values stay within int range for
        // pitch coordinates: 7500 squared plus 12000 squared is 200,250,000.
        int nearestDistance = 42250000;
        // Scan the computer team's 13 on the field, less the sin-binned, for the player closest to
        // the ball.
        for (int i = 0; i < 13; i++) {
            if (awayTeam.playersArray[i].sinBin) {
                continue;
            }
            int dx = awayTeam.playersArray[i].posX - GameState.ballX;
            int dy = awayTeam.playersArray[i].posY - GameState.ballY;
            int distance = dx * dx + dy * dy;
            if (nearestIndex == -1) {
                nearestDistance = distance;
                nearestIndex = i;
            } else if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestIndex = i;
            }
        }
        // The old focus player loses his focused flag before the index moves, so only one player
        // is marked.
        Player2 nearestPlayer = awayTeam.playersArray[awayTeam.focusIndex];
        // Switch control to the newly selected player if needed.
        if (nearestIndex != awayTeam.focusIndex) {
            nearestPlayer.focused = false;
            awayTeam.focusIndex = nearestIndex;
            nearestPlayer = awayTeam.playersArray[awayTeam.focusIndex];
            nearestPlayer.focused = true;
        }
        // Send the player after the ball.
        nearestPlayer.targetX = GameState.ballX;
        nearestPlayer.targetY = GameState.ballY;
        nearestPlayer.steeringX = true;
        nearestPlayer.steeringY = true;
        nearestPlayer.steerTowardTarget();
    }

    /**
     * Picks the computer carrier's move on each open-play frame from his offsets to the human
     * side's focused player; deltaY above 0 means he is further towards his target line than that
     * defender. Within 100 in x he sidesteps with moveEast or moveWest, at 200 or more apart he
     * calls moveNorth, and gaps of 101 to 199 give no move this frame.
     */
    private static void chooseAiMove() {
        int deltaX = awayTeam.playersArray[awayTeam.focusIndex].posX - homeTeam.playersArray[homeTeam.focusIndex].posX;
        int deltaY = awayTeam.playersArray[awayTeam.focusIndex].posY - homeTeam.playersArray[homeTeam.focusIndex].posY;
        int floaterOffset = awayTeam.playersArray[0].posX - homeTeam.playersArray[0].laneX;
        int centerOffset = awayTeam.playersArray[11].posX - homeTeam.playersArray[11].laneX;
        if (deltaY > 0) {
            // Defender is behind the ball carrier.
            if (deltaX == 0) {
                // nextInt % 2 is 0 for about half of all draws, so east and west are taken about
                // equally.
                if (random.nextInt() % 2 == 0) {
                    awayTeam.moveEast();
                } else {
                    awayTeam.moveWest();
                }
                return;
            }
            if (deltaX >= -100 && deltaX < 0) {
                awayTeam.moveWest();
                return;
            }
            if (deltaX <= 100 && deltaX > 0) {
                awayTeam.moveEast();
                return;
            }
            if (Math.abs(deltaX) >= 200) {
                awayTeam.moveNorth();
                return;
            }
        } else {
            // Last tackle: kick if a defender is close, otherwise try a kick at goal.
            if (awayTeam.playersArray[awayTeam.focusIndex].posY < 9500 && GameState.tackleCount == 5) {
                // On the fifth tackle short of y 9500 the computer kicks instead of running on.
                // Only the vertical distance to each human player counts.
                int nearestGap = 6500;
                for (int i = 0; i < homeTeam.playersArray.length; i++) {
                    int gap = Math.abs(homeTeam.playersArray[i].posY - awayTeam.playersArray[awayTeam.focusIndex].posY);
                    if (gap < nearestGap) {
                        nearestGap = gap;
                    }
                }
                // A human player within 300 forces an immediate kick. Otherwise the kick is made
                // only if canKickForGoalOrTouch succeeds.
                if (nearestGap <= 300) {
                    awayTeam.kick(10);
                } else if (awayTeam.canKickForGoalOrTouch()) {
                    GameState.goalKick = false;
                    GameState.touchKick = false;
                    awayTeam.kick(10);
                }
                return;
            }
            // Pass away from an exposed wing, or away from the touchline when a tackle is near.
            if (floaterOffset < -500) {
                // Players 0 and 11 are measured against the human lanes of the same number, and an
                // offset below -500 marks that wing as exposed. passLeft and passRight report
                // success, and a failed pass one way is tried the other way. With an exposed wing
                // but no defender within 300 ahead, nothing happens this frame.
                if (deltaY < 0 && deltaY > -300 && !awayTeam.passLeft()) {
                    awayTeam.passRight();
                    return;
                }
            } else if (centerOffset < -500) {
                if (deltaY < 0 && deltaY > -300 && !awayTeam.passRight()) {
                    awayTeam.passLeft();
                    return;
                }
            } else if (deltaY < 0 && deltaY > -300 && Math.abs(deltaX) <= 200) {
                if (awayTeam.playersArray[awayTeam.focusIndex].posX > 3300) {
                    if (!awayTeam.passLeft()) {
                        awayTeam.passRight();
                        return;
                    }
                } else if (!awayTeam.passRight()) {
                    awayTeam.passLeft();
                    return;
                }
            } else {
                // Sidestep the defender in front.
                if (deltaX == 0) {
                    if (random.nextInt() % 2 == 0) {
                        awayTeam.moveEast();
                    } else {
                        awayTeam.moveWest();
                    }
                    return;
                }
                if (deltaX >= -100 && deltaX < 0) {
                    awayTeam.moveWest();
                    return;
                }
                if (deltaX <= 100 && deltaX > 0) {
                    awayTeam.moveEast();
                    return;
                }
                if (Math.abs(deltaX) >= 200) {
                    awayTeam.moveNorth();
                }
            }
        }
    }

    /**
     * Checks every player of the defending side within 100 units of the carrier on both axes who
     * is not held off by redCard, yellowCard, the sin bin or the blood bin. Each candidate is
     * flagged with showSubCard and tried in turn until one tackle is resolved; run does not use
     * the result.
     */
    private boolean tryTackles() {
        if (homeTeam.side == 1) {
            // Human has the ball: check if any computer defender can tackle.
            int x = homeTeam.playersArray[homeTeam.focusIndex].posX;
            int y = homeTeam.playersArray[homeTeam.focusIndex].posY;
            for (int i = 0; i < awayTeam.playersArray.length; i++) {
                if (!awayTeam.playersArray[i].redCard && !awayTeam.playersArray[i].yellowCard && !awayTeam.playersArray[i].sinBin && !awayTeam.playersArray[i].bloodBin
                        && Math.abs(y - awayTeam.playersArray[i].posY) <= 100 && !awayTeam.playersArray[i].redCard
                        && Math.abs(x - awayTeam.playersArray[i].posX) <= 100) {
                    awayTeam.playersArray[i].showSubCard = true;
                    if (resolveTackle(awayTeam.playersArray[i], homeTeam.playersArray[homeTeam.focusIndex])) {
                        return true;
                    }
                }
            }
        } else {
            // Computer has the ball: check if any human defender can tackle.
            int x = awayTeam.playersArray[awayTeam.focusIndex].posX;
            int y = awayTeam.playersArray[awayTeam.focusIndex].posY;
            for (int i = 0; i < homeTeam.playersArray.length; i++) {
                if (!homeTeam.playersArray[i].redCard && !homeTeam.playersArray[i].yellowCard && !homeTeam.playersArray[i].sinBin && !homeTeam.playersArray[i].bloodBin
                        && Math.abs(y - homeTeam.playersArray[i].posY) <= 100 && !homeTeam.playersArray[i].redCard
                        && Math.abs(x - homeTeam.playersArray[i].posX) <= 100) {
                    homeTeam.playersArray[i].showSubCard = true;
                    if (resolveTackle(homeTeam.playersArray[i], awayTeam.playersArray[awayTeam.focusIndex])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Decides one tackle attempt from the tackler's and carrier's stats plus team modifiers. Odds
     * above 10 mean a foul, leading to a penalty and, for higher odds, a sin bin and possibly an
     * injury or blood bin. Otherwise a roll of 0 to 9 below the odds makes the tackle, which may
     * end in touch, a drop out, a try, or a change over on the sixth. Returns false only for a
     * miss.
     */
    private boolean resolveTackle(Player2 tackler, Player2 carrier) {
        // Start with the raw stat difference between tackler and carrier.
        int base = tackler.stamina + tackler.proximity + tackler.passing - carrier.stamina / 2;
        // Example: tackler stamina 3, proximity 2 and passing 2 against carrier stamina 4 gives a
        // base of 3 + 2 + 2 - 2 = 5.
        int odds;
        // Factor in team strength.
        if (homeTeam.side == 0) {
            // With the human side defending (side 0), its strength counts in full against half the
            // attacker's, plus one for each defender with proximity 3.
            odds = base + homeTeam.strength - awayTeam.strength / 2;
            for (int i = 0; i < homeTeam.playersArray.length; i++) {
                if (homeTeam.playersArray[i].proximity == 3) {
                    odds++;
                }
            }
        } else {
            odds = base + awayTeam.strength - homeTeam.strength / 2;
            // When the computer defends, every second proximity-2 player also adds one, so five of
            // them add two.
            int flip = 0;
            for (int i = 0; i < awayTeam.playersArray.length; i++) {
                if (awayTeam.playersArray[i].proximity == 3) {
                    odds++;
                } else if (awayTeam.playersArray[i].proximity == 2) {
                    if (flip > 0) {
                        odds++;
                        flip = 0;
                    } else {
                        flip++;
                    }
                }
            }
        }
        // Foul tackle: penalty, and sin bin and injury for the worst.
        if (odds > 10) {
            // Odds of 11 give a penalty only, 12 adds a sin bin for the tackler, and 13 or more
            // first injures or blood-bins the carrier. Every foul then sets phase 8.
            carrier.showStatusCard = true;
            if (soundEnabled == 1) {
                pendingMusic = 3;
                try {
                    releaseMusicPlayer();
                    playMusic(pendingMusic);
                } catch (Exception er) {
                    er.printStackTrace();
                }
            }
            if (odds > 11) {
                if (odds > 12) {
                    // 50/50 split between injury and blood bin.
                    if (random.nextInt() % 2 == 1) {
                        // nextInt % 2 equals 1 only for positive odd values, about one draw in
                        // four, so injury is the rarer branch and the blood bin takes the rest.
                        carrier.injured = true;
                        carrier.energy = 10L;
                        // Move off the pitch.
                        carrier.posX = 7500;
                        playMessage = "INJURY";
                        // A yOffset above 0 marks a human-side player. The human then picks a
                        // replacement on the LeagueSchedule screen while waitForMenuClose holds
                        // the loop.
                        if (carrier.yOffset > 0) {
                            // Human team injury: let the player pick a replacement.
                            playMessageLines = new String[]{homeTeam.name,
                                    new StringBuffer().append(carrier.shirtNumber).append(" ").append(carrier.name).toString()};
                            waitWithMatchUpdates(2000);
                            playMessage = null;
                            playMessageLines = null;
                            LeagueSchedule.setView(0);
                            screenState = 3;
                            setSoftKeyLabels(4, 8);
                            waitForMenuClose();
                        } else {
                            // Computer team injury: interchange automatically.
                            waitWithMatchUpdates(1000);
                            playMessage = "INTERCHANGE - OFF";
                            playMessageLines = new String[]{awayTeam.name,
                                    new StringBuffer().append(carrier.shirtNumber).append(" ").append(carrier.name).toString()};
                            waitWithMatchUpdates(1000);
                            // interchange may return null when it finds no replacement, and the ON
                            // message is then skipped.
                            Player2 sub = awayTeam.interchange(carrier);
                            if (sub != null) {
                                playMessage = "INTERCHANGE - ON";
                                playMessageLines = new String[]{awayTeam.name,
                                        new StringBuffer().append(sub.shirtNumber).append(" ").append(sub.name).toString()};
                            }
                            waitWithMatchUpdates(1000);
                        }
                    } else {
                        carrier.bloodBin = true;
                        carrier.posX = 7500;
                        playMessage = "BLOOD BIN";
                        if (carrier.yOffset > 0) {
                            // Players are parked off the pitch in rows: human blood bins from y
                            // 6700 upwards and computer ones from 5300 downwards, each new one 100
                            // further along.
                            carrier.posY = (67 + homeTeam.bloodBins) * 100;
                            homeTeam.bloodBins++;
                            playMessageLines = new String[]{homeTeam.name,
                                    new StringBuffer().append(carrier.shirtNumber).append(" ").append(carrier.name).toString()};
                            waitWithMatchUpdates(2000);
                            playMessage = null;
                            playMessageLines = null;
                            LeagueSchedule.setView(0);
                            screenState = 3;
                            setSoftKeyLabels(4, 8);
                            waitForMenuClose();
                        } else {
                            carrier.posY = (53 - awayTeam.bloodBins) * 100;
                            awayTeam.bloodBins++;
                            playMessageLines = new String[]{awayTeam.name,
                                    new StringBuffer().append(carrier.shirtNumber).append(" ").append(carrier.name).toString()};
                            awayTeam.interchange(carrier);
                            waitWithMatchUpdates(2000);
                            playMessage = null;
                            playMessageLines = null;
                        }
                    }
                }
                // Sin bin the tackler.
                tackler.sinBin = true;
                tackler.posX = 7500;
                playMessage = "SIN BIN";
                if (tackler.yOffset > 0) {
                    // Human sin bins park from y 7700 upwards and computer ones from 4300
                    // downwards. refreshLineup then hands out the lanes again.
                    tackler.posY = (77 + homeTeam.sinBins) * 100;
                    homeTeam.sinBins++;
                    homeTeam.refreshLineup();
                    playMessageLines = new String[]{homeTeam.name, new StringBuffer().append(tackler.shirtNumber).append(" ").append(tackler.name).toString()};
                } else {
                    tackler.posY = (43 - awayTeam.sinBins) * 100;
                    awayTeam.sinBins++;
                    awayTeam.refreshLineup();
                    playMessageLines = new String[]{awayTeam.name, new StringBuffer().append(tackler.shirtNumber).append(" ").append(tackler.name).toString()};
                }
                waitWithMatchUpdates(2000);
                playMessage = null;
                playMessageLines = null;
            }
            GameState.phase = 8;
            return true;
        }
        // abs(nextInt % 10) gives 0 to 9, so odds of 5 make about half the tackles and odds of 10
        // all of them, while odds of 0 or less never do.
        int roll = Math.abs(random.nextInt() % 10);
        if (roll < odds) {
            carrier.showStatusCard = true;
            GameState.phase = 3;
            GameState.tackleCount++;
            playMessage = new StringBuffer().append("TACKLE ").append(GameState.tackleCount).toString();
            // Touch is only possible in the field of play, y 1000 to 11000, within 300 of either
            // touchline: x below 300 or above 6200.
            if (carrier.posY <= 11000 && carrier.posY >= 1000) {
                // Near the touchline the carrier may be pushed into touch.
                if (carrier.posX > 6200 || carrier.posX < 300) {
                    // Zero is raised to 1 to avoid dividing by zero; with 1 the remainder is
                    // always 0, so the carrier always goes to touch. Only an absolute remainder of
                    // exactly 1 keeps him in the field.
                    int touchOdds = tackler.stamina + tackler.passing - carrier.stamina;
                    if (touchOdds == 0) {
                        touchOdds = 1;
                    }
                    if (Math.abs(random.nextInt() % touchOdds) != 1) {
                        playMessage = "TACKLE TO TOUCH";
                        GameState.phase = 4;
                        waitWithMatchUpdates(1000);
                        playMessage = null;
                        return true;
                    }
                }
            } else if (carrier.yOffset > 0) {
                // Human carrier tackled in a goal area.
                if (carrier.posY > 11000) {
                    // A human carrier beyond 11000 is in his own in-goal, which gives a drop out.
                    // Below 1000 he scores unless the roll gives a remainder of 5 or -5, about one
                    // in ten, which is held up.
                    GameState.dropOut = true;
                    homeTeam.stopPlay();
                    awayTeam.stopPlay();
                    awayTeam.setDefensiveLine();
                    homeTeam.setReceivingLine();
                    GameState.phase = 11;
                    return true;
                }
                if (Math.abs(random.nextInt() % 10) != 5) {
                    // Try scored: set up the conversion screen.
                    homeTeam.playersArray[homeTeam.focusIndex].showPositionCard = true;
                    GameState.phase = 5;
                    // Example: posX 1300 gives (6500 - 1300) * 100 / 6500 = 80, so the posts'
                    // half-width is 20 and, on a 176-pixel screen, powerMarkerX is 140. The wind
                    // needle starts between -1999 and 1999.
                    powerPercent = (6500 - ballCarrier.posX) * 100 / 6500;
                    if (powerPercent < 10) {
                        powerPercent = 10;
                    }
                    if (powerPercent > 90) {
                        powerPercent = 90;
                    }
                    powerMarkerX = screenWidth * powerPercent / 100;
                    powerHalfWidth = powerPercent < 50 ? powerPercent : 100 - powerPercent;
                    powerNeedle = random.nextInt() % (powerHalfWidth * 100);
                    return true;
                }
                playMessageLines = new String[]{"Held Up"};
            } else {
                // Computer carrier tackled in a goal area.
                if (carrier.posY < 1000) {
                    // A computer carrier below 1000 is in his own in-goal, which gives a drop out.
                    // Beyond 11000 he scores unless the try is held up.
                    GameState.dropOut = true;
                    homeTeam.stopPlay();
                    awayTeam.stopPlay();
                    homeTeam.setDefensiveLine();
                    awayTeam.setReceivingLine();
                    GameState.phase = 11;
                    return true;
                }
                if (Math.abs(random.nextInt() % 10) != 5) {
                    awayTeam.playersArray[awayTeam.focusIndex].showPositionCard = true;
                    GameState.phase = 5;
                    return true;
                }
                playMessageLines = new String[]{"Held Up"};
            }
            // The sixth tackle hands the ball over, and tackleCount returns to 0.
            if (GameState.tackleCount > 5) {
                // Sixth tackle: hand over possession.
                waitWithMatchUpdates(1000);
                GameState.tackleCount = 0;
                homeTeam.stopPlay();
                awayTeam.stopPlay();
                playMessage = "CHANGE OVER";
                if (homeTeam.side == 1) {
                    playMessageLines = new String[]{homeTeam.name};
                } else {
                    playMessageLines = new String[]{awayTeam.name};
                }
            }
            waitWithMatchUpdates(1000);
            playMessage = null;
            playMessageLines = null;
            // Leave a mud spot where the tackle happened.
            addTrailPoint(carrier.posX, carrier.posY);
            return true;
        }
        // Missed tackle.
        if (roll > 7) {
            // On a miss, a roll of 8 or 9 also sets yellowCard on the carrier. The tackler is
            // marked so tryTackles does not try him again.
            carrier.yellowCard = true;
        }
        tackler.redCard = true;
        return false;
    }

    /**
     * Swaps out every computer player on the field below 25 energy who is not in the sin bin. Only
     * waitWithMatchUpdates calls it, so it runs during waits.
     */
    private static void updateMatchTimers() {
        // Interchange computer players that are worn out.
        for (int i = 0; i < 13; i++) {
            Player2 player = awayTeam.playersArray[i];
            if (player.energy < 25L && !player.sinBin) {
                awayTeam.interchange(player);
            }
        }
    }

    /**
     * Bench slots 13 to 16 of both sides gain 1 energy per wait pass, up to 500, unless injured.
     * Like updateMatchTimers, it runs only inside waitWithMatchUpdates.
     */
    private static void updateFatigue() {
        // Bench players slowly recover energy.
        for (int spare = 13; spare < 17; spare++) {
            if (!awayTeam.playersArray[spare].injured) {
                if (awayTeam.playersArray[spare].energy < 500L) {
                    awayTeam.playersArray[spare].energy += 1L;
                }
                if (awayTeam.playersArray[spare].energy > 500L) {
                    awayTeam.playersArray[spare].energy = 500L;
                }
            }
            if (!homeTeam.playersArray[spare].injured) {
                if (homeTeam.playersArray[spare].energy < 500L) {
                    homeTeam.playersArray[spare].energy += 1L;
                }
                if (homeTeam.playersArray[spare].energy > 500L) {
                    homeTeam.playersArray[spare].energy = 500L;
                }
            }
        }
    }

    /**
     * Adds 500 / share to every non-injured player in all 17 slots of both squads, capped at 500:
     * share 2 adds 250 and share 4 adds 125.
     */
    private static void recoverStamina(int share) {
        for (int i = 0; i < 17; i++) {
            if (!awayTeam.playersArray[i].injured) {
                awayTeam.playersArray[i].energy += 500 / share;
                if (awayTeam.playersArray[i].energy > 500L) {
                    awayTeam.playersArray[i].energy = 500L;
                }
            }
            if (!homeTeam.playersArray[i].injured) {
                homeTeam.playersArray[i].energy += 500 / share;
                if (homeTeam.playersArray[i].energy > 500L) {
                    homeTeam.playersArray[i].energy = 500L;
                }
            }
        }
    }

    /**
     * Puts both teams back in formation; used when a human key restarts play after a stoppage.
     */
    private static void resetPositions() {
        homeTeam.setFormation();
        awayTeam.setFormation();
    }

    /**
     * Projects pitch units to screen pixels without the camera: screen y is (x + y) / 40 and
     * screen x is (x - y) / 10. Example: (3300, 6000) gives y 232 and x -270.
     */
    private static void projectFromPoint(int srcX, int srcY) {
        projectedY = (srcX + srcY) / 40;
        projectedX = (srcX - srcY) * 4 / 40;
    }

    /**
     * Projects both ends with the camera and rejects the line only when both ends lie past the
     * same screen edge. The projected ends are left for the caller to draw, and a line crossing a
     * corner outside the screen can still pass.
     */
    private static boolean isLineVisible(int x1, int y1, int x2, int y2) {
        projectedY = ((x1 + y1) / 40) + (cameraY + centerY);
        projectedY2 = ((x2 + y2) / 40) + (cameraY + centerY);
        // y is tested before x is computed, so after an early false return projectedX and
        // projectedX2 hold older values.
        if ((projectedY > screenHeight) && (projectedY2 > screenHeight)) {
            return false;
        }
        if ((projectedY < 0) && (projectedY2 < 0)) {
            return false;
        }
        projectedX = ((x1 - y1) * 4 / 40) + (cameraX + centerX);
        projectedX2 = ((x2 - y2) * 4 / 40) + (cameraX + centerX);
        if ((projectedX > screenWidth) && (projectedX2 > screenWidth)) {
            return false;
        }
        if ((projectedX < 0) && (projectedX2 < 0)) {
            return false;
        }
        return true;
    }

    /**
     * Projects one point with the camera and tests it against the screen. The projection is set
     * even when the test fails, and paint then uses it to place edge arrows and mud spots.
     */
    public static boolean isPointVisible(int srcX, int srcY) {
        projectedY = ((srcX + srcY) / 40) + (cameraY + centerY);
        projectedX = ((srcX - srcY) * 4 / 40) + (cameraX + centerX);
        if ((projectedY > screenHeight) || (projectedY < 0)) {
            return false;
        }
        if ((projectedX > screenWidth) || (projectedX < 0)) {
            return false;
        }
        return true;
    }

    /**
     * Like isPointVisible, but for an image drawn from its top-left corner: it still counts as
     * visible when that corner is up to left pixels left of the screen or up to bottom pixels
     * above it. The post supports pass -15, which needs projectedY of at least 15.
     */
    private static boolean isSpriteVisible(int srcX, int srcY, int left, int bottom) {
        projectedY = ((srcX + srcY) / 40) + (cameraY + centerY);
        if ((projectedY > screenHeight) || (projectedY < -bottom)) {
            return false;
        }
        projectedX = ((srcX - srcY) * 4 / 40) + (cameraX + centerX);
        if ((projectedX > screenWidth) || (projectedX < -left)) {
            return false;
        }
        return true;
    }

    /**
     * Frees kit sprites once a team is chosen: the coloured kits other than the selected team's
     * and all of slots 44 to 55. It then makes the chosen team the quick-game home team.
     */
    private static void clearPlayerSprites() {
        loopIndex = 0;
        while (loopIndex < 12) {
            // Keep the one the player just picked; free the rest of the kit sprites.
            if (loopIndex != selectedTeam) {
                images[28 + loopIndex] = null;
            }
            images[44 + loopIndex] = null;
            loopIndex++;
        }
        alternateTeam = selectedTeam;
    }

    /**
     * Stores a mud spot as an x/y pair in a ring of 20 spots, overwriting the oldest when full.
     */
    private static void addTrailPoint(int x, int y) {
        trailPoints[trailIndex] = x;
        trailPoints[trailIndex + 1] = y;
        trailIndex += 2;
        if (trailIndex >= trailPoints.length) {
            trailIndex = 0;
        }
    }

    /**
     * Draws one image slot into the back buffer with a standard anchor (3 centres on both axes, 0
     * is top-left). Empty slots are skipped, so missing art does not throw here.
     */
    private static void drawSprite(int imageId, int x, int y, int anchor) {
        // Skip images that are not loaded.
        if (images == null) {
            return;
        }
        if (images[imageId] == null) {
            return;
        }
        backBuffer.drawImage(images[imageId], x, y, anchor);
    }

    /**
     * Draws the backdrop image centred. Without it, the screen is filled with a plain colour and,
     * except on the loading, title and ready screens, 21 shaded lines fan from points along the
     * bottom edge to points down the left edge.
     */
    private void drawBackground() {
        if (images[1] != null) {
            drawSprite(1, centerX, centerY, 3);
            return;
        }
        // Procedural backdrop used when no backdrop image is loaded.
        backBuffer.setColor(1256548);
        backBuffer.fillRect(0, 0, screenWidth, screenHeight);
        if (screenState == 0 || screenState == 12 || screenState == 1) {
            return;
        }
        int step = 0;
        while (step <= 20) {
            backBuffer.setColor(step * 5, step * 6, step * 8);
            backBuffer.drawLine(((screenWidth / 20) * step), (screenHeight - 13) - 1, 0, (((screenHeight - 13) * 10) / 20) * step / 10);
            step++;
        }
    }

    /**
     * Tiles slot 82 up the left edge from the corner piece and slot 83 leftwards along the bottom
     * from the right edge, anchored bottom-right, then draws the corner piece from slot 2 at
     * bottom-left. It returns early unless slot 2 is loaded.
     */
    private void drawCurveBorder() {
        // Stop early if the curve graphics are not loaded.
        if (images[2] == null) {
            return;
        }
        int y = (screenHeight - images[2].getHeight());
        while (y > -images[82].getHeight()) {
            drawSprite(82, 0, y, 0);
            y -= images[82].getHeight();
        }
        int x = 0;
        while (x < (screenWidth - images[2].getWidth())) {
            drawSprite(83, screenWidth - x, screenHeight, 40);
            x += images[83].getWidth();
        }
        drawSprite(2, 0, screenHeight, 36);
    }

    /**
     * Draws the current screen into the back buffer, adds the soft key bar, copies the buffer to
     * the screen and clears repaintPending. Some match state also moves here: the clock's stop and
     * restart records, the conversion aim marker and wind, and the conversion ball's flight.
     */
    public final void paint(Graphics g) {
        // Clear the back buffer unless a menu is drawn over the pitch.
        if (screenState != 2 || Menu.currentIndex < 13) {
            // A menu index of 13 or more in state 2 is a penalty menu drawn over the last pitch
            // frame, so the buffer is left uncleared.
            if ((screenState != 10) && (screenState != 4)) {
                backBuffer.setColor(1322348);
            } else {
                backBuffer.setColor(backgroundColor);
            }
            backBuffer.fillRect(0, 0, screenWidth, screenHeight);
        }
        // Default colour of white for drawing the text.
        backBuffer.setColor(16777215);
        switch (screenState) {
            case 0:
                drawBackground();
                drawText("Loading", centerX - measureText("Loading") / 2, centerY - 8);
                // Only menus 2 and 5 add the controls help image and its caption to the loading
                // screen.
                if (Menu.currentIndex != 2 && Menu.currentIndex != 5) {
                    break;
                }
                drawSprite(73, centerX, centerY, 3);
                drawText("Player Movement", centerX - measureText("Player Movement") / 2, centerY + 55);
                break;
            case 1:
                drawBackground();
                drawSprite(56, centerX, centerY, 3);
                break;
            case 2:
                if (Menu.currentIndex < 13) {
                    drawBackground();
                    drawCurveBorder();
                    // Draw the top decor.
                    drawSprite(72, 0, 10, 0);
                    if (screenWidth > images[72].getWidth()) {
                        drawSprite(72, screenWidth, 10, 24);
                    }
                    // On the quick game menu show both badges, elsewhere the selected kit.
                    if (Menu.currentIndex == 2) {
                        drawSprite((57 + (alternateTeam < 0 ? 0 : alternateTeam)), panelLeft + homeBadgeX, panelTop + badgeY, 3);
                        drawSprite((57 + (awayTeamIndex < 0 ? 0 : awayTeamIndex)), panelLeft + awayBadgeX, panelTop + badgeY, 3);
                    } else if (Menu.currentIndex != 8) {
                        drawSprite(28 + selectedTeam, panelLeft + playerSpriteX, panelTop + playerSpriteY, 3);
                    }
                    Menu.paint(backBuffer);
                    break;
                }
                // Penalty options are drawn over the pitch.
                if ((homeTeam.side == 1) && GameState.penaltyPending) {
                    Menu.paint(backBuffer);
                }
                break;
            case 3:
                drawBackground();
                // Top bar.
                drawSprite(72, 0, 0, 0);
                if (screenWidth > images[72].getWidth()) {
                    drawSprite(72, screenWidth, 0, 24);
                }
                LeagueSchedule.paint(backBuffer);
                break;
            case 4:
            case 13:
                try {
                    // Conversion screen while the human kicks (phase 6) or the kick flies (phase
                    // 13). The ball and posts here are in screen pixels, not pitch units.
                    if (GameState.phase == 6 && homeTeam.side == 1 || GameState.phase == 13 && homeTeam.side == 1) {
                        // Conversion screen: posts seen from behind the kicker.
                        backBuffer.setClip(panelLeft, panelTop, panelWidth, panelHeight);
                        scratchY = panelTop;
                        // Three columns of crowd tiles, every 55 pixels, fill the panel behind the
                        // stands.
                        while (scratchY < panelBottom + 30) {
                            drawSprite(10, panelLeft, -26 + scratchY, 0);
                            drawSprite(10, panelLeft - 112, scratchY, 0);
                            drawSprite(10, panelLeft + 112, scratchY, 0);
                            scratchY += 55;
                        }
                        backBuffer.setColor(2236962);
                        drawSprite(41 + standsStyle, panelLeft, panelTop - 13, 0);
                        drawSprite(43, panelLeft, panelTop + 67 - 13, 0);
                        backBuffer.setClip(0, 0, screenWidth, screenHeight);
                        // paint also turns the ball downward once it rises within powerHalfWidth +
                        // 50 pixels of the top of the screen.
                        if (GameState.ballY < 50 + powerHalfWidth) {
                            GameState.stepY = 2;
                        }
                        // The posts are shaded vertical lines at powerMarkerX ± powerHalfWidth,
                        // with a crossbar 101 + powerHalfWidth pixels below the panel top, so a
                        // wider gap also sits lower.
                        backBuffer.setColor(15658734);
                        backBuffer.drawLine(powerMarkerX - powerHalfWidth - 1, panelTop, powerMarkerX - powerHalfWidth - 2, panelBottom);
                        backBuffer.drawLine(powerMarkerX + powerHalfWidth - 1, panelTop, powerMarkerX + powerHalfWidth - 2, panelBottom);
                        backBuffer.setColor(14540253);
                        backBuffer.drawLine(powerMarkerX - powerHalfWidth, panelTop, powerMarkerX - powerHalfWidth - 1, panelBottom);
                        backBuffer.drawLine(powerMarkerX + powerHalfWidth, panelTop, powerMarkerX + powerHalfWidth - 1, panelBottom);
                        backBuffer.setColor(16777215);
                        backBuffer.drawLine(powerMarkerX - powerHalfWidth, panelTop, powerMarkerX - powerHalfWidth, panelBottom);
                        backBuffer.drawLine(powerMarkerX + powerHalfWidth, panelTop, powerMarkerX + powerHalfWidth, panelBottom);
                        backBuffer.drawLine(powerMarkerX - powerHalfWidth, panelTop + 101 + powerHalfWidth, powerMarkerX + powerHalfWidth, panelTop + 101 + powerHalfWidth);
                        backBuffer.setColor(13421772);
                        backBuffer.drawLine(powerMarkerX - powerHalfWidth, panelTop, powerMarkerX - powerHalfWidth + 1, panelBottom);
                        backBuffer.drawLine(powerMarkerX + powerHalfWidth, panelTop, powerMarkerX + powerHalfWidth + 1, panelBottom);
                        backBuffer.drawLine(powerMarkerX - powerHalfWidth, panelTop + 100 + powerHalfWidth, powerMarkerX + powerHalfWidth, panelTop + 100 + powerHalfWidth);
                        backBuffer.setColor(12303291);
                        backBuffer.drawLine(powerMarkerX - powerHalfWidth + 1, panelTop, powerMarkerX - powerHalfWidth + 2, panelBottom);
                        backBuffer.drawLine(powerMarkerX + powerHalfWidth + 1, panelTop, powerMarkerX + powerHalfWidth + 2, panelBottom);
                        if (GameState.phase == 6) {
                            // Wind indicator and the sweeping aim marker.
                            powerNeedle += random.nextInt() % 500;
                            // The wind needle drifts by up to 499 either way each frame and is
                            // held within ±powerHalfWidth × 100. The bar shows it in hundredths,
                            // so 1500 draws 15 pixels to the right of the marker.
                            if (powerNeedle < -powerHalfWidth * 100) {
                                powerNeedle = -powerHalfWidth * 100;
                            }
                            if (powerNeedle > powerHalfWidth * 100) {
                                powerNeedle = powerHalfWidth * 100;
                            }
                            backBuffer.setColor(4548489);
                            backBuffer.fillRect(4, screenHeight - 30, screenWidth - 8, 10);
                            backBuffer.setColor(4508927);
                            if (powerNeedle > 0) {
                                backBuffer.fillRect(powerMarkerX, screenHeight - 37, powerNeedle / 100, 6);
                            } else {
                                // A negative needle draws a bar of the same length to the left of
                                // the marker.
                                backBuffer.fillRect(powerMarkerX - -powerNeedle / 100, screenHeight - 37, -powerNeedle / 100, 6);
                            }
                            backBuffer.setColor(13408563);
                            backBuffer.drawRect(powerMarkerX - powerHalfWidth, screenHeight - 37, powerMarkerX + powerHalfWidth - (powerMarkerX - powerHalfWidth), 7);
                            backBuffer.drawRect(4, screenHeight - 30, screenWidth - 8, 10);
                            backBuffer.drawLine(powerMarkerX, screenHeight - 37, powerMarkerX, screenHeight - 37 + 6);
                            backBuffer.setColor(15649894);
                            backBuffer.drawRect(powerMarkerX - powerHalfWidth - 1, screenHeight - 38, powerMarkerX + powerHalfWidth - (powerMarkerX - powerHalfWidth), 7);
                            backBuffer.drawRect(3, screenHeight - 31, screenWidth - 8, 10);
                            backBuffer.drawLine(powerMarkerX - 1, screenHeight - 37, powerMarkerX - 1, screenHeight - 37 + 6);
                            // The aim marker bounces between 5 and screenWidth - 5 at twice the
                            // kicker's speed per frame. markerVelocity only changes at the
                            // ends, so it keeps whatever value it had when this screen opened.
                            homeTeam.aimX += markerVelocity;
                            if (homeTeam.aimX <= 5) {
                                homeTeam.aimX = 5;
                                markerVelocity = ballCarrier.speed * 2;
                            }
                            if (homeTeam.aimX >= screenWidth - 5) {
                                homeTeam.aimX = screenWidth - 5;
                                markerVelocity = -ballCarrier.speed * 2;
                            }
                            backBuffer.setColor(15649894);
                            backBuffer.drawLine(homeTeam.aimX, screenHeight - 30, homeTeam.aimX, screenHeight - 27);
                            backBuffer.drawLine(homeTeam.aimX - 1, screenHeight - 27, homeTeam.aimX + 1, screenHeight - 27);
                            backBuffer.drawLine(homeTeam.aimX - 2, screenHeight - 26, homeTeam.aimX - 2, screenHeight - 25);
                            backBuffer.setColor(13408563);
                            backBuffer.drawLine(homeTeam.aimX, screenHeight - 23, homeTeam.aimX, screenHeight - 20);
                            backBuffer.drawLine(homeTeam.aimX - 1, screenHeight - 24, homeTeam.aimX + 1, screenHeight - 24);
                            backBuffer.drawLine(homeTeam.aimX + 2, screenHeight - 26, homeTeam.aimX + 2, screenHeight - 25);
                            break;
                        }
                        // The kicked ball shrinking towards the posts.
                        backBuffer.setColor(16777215);
                        // The ball is an ellipse kickArcSize wide and one and a half times as
                        // tall, shrinking by a pixel per frame to a minimum of 3. Its position
                        // steps here because paint drives this flight.
                        backBuffer.fillArc(GameState.ballX, GameState.ballY, kickArcSize * 2 / 2, kickArcSize * 3 / 2, 0, 360);
                        GameState.ballX += GameState.stepX;
                        GameState.ballY += GameState.stepY;
                        kickArcSize--;
                        if (kickArcSize < 3) {
                            kickArcSize = 3;
                        }
                        if (playMessage != null) {
                            drawMessageBox(playMessage, playMessageLines, screenHeight - 70);
                        }
                        break;
                    }
                    // Centre the camera on the ball, kept inside the pitch.
                    scratchX = GameState.ballX;
                    scratchY = GameState.ballY;
                    scratchY -= scratchX < 1000 ? scratchX - 1000 : 0;
                    scratchX -= scratchX < 1000 ? scratchX - 1000 : 0;
                    scratchX -= scratchY < 1000 ? scratchY - 1000 : 0;
                    scratchY -= scratchY < 1000 ? scratchY - 1000 : 0;
                    scratchY -= scratchX > 5500 ? scratchX - 5500 : 0;
                    scratchX -= scratchX > 5500 ? scratchX - 5500 : 0;
                    scratchX -= scratchY > 10800 ? scratchY - 10800 : 0;
                    scratchY -= scratchY > 10800 ? scratchY - 10800 : 0;
                    projectFromPoint(scratchX, scratchY);
                    // The camera cancels the centre point's projection, so that point lands on the
                    // screen centre.
                    cameraX = -projectedX;
                    cameraY = -projectedY;
                    // Draw each tile on the playing field.
                    scratchY = -1;
                    // Tiles cover a 666-unit grid one cell beyond the pitch on every side; the
                    // outer ring uses slot 8 and the inside uses slot 7.
                    while (scratchY <= 18) {
                        scratchX = -1;
                        while (scratchX <= 10) {
                            if (isSpriteVisible(scratchX * 666 - 380, scratchY * 666 + 380, 152, 37)) {
                                if (scratchX >= 0 && scratchY >= 0 && scratchX != 10 && scratchY != 18) {
                                    backBuffer.drawImage(images[7], projectedX, projectedY, 0);
                                } else {
                                    backBuffer.drawImage(images[8], projectedX, projectedY, 0);
                                }
                            }
                            scratchX++;
                        }
                        scratchY++;
                    }
                    // Draw the touch-lines.
                    if (isLineVisible(0, 0, 0, 12000)) {
                        // Each line is five strokes: dark at ±3, middle at ±2 and light in the
                        // centre.
                        backBuffer.setColor(9479011);
                        backBuffer.drawLine(projectedX - 3, projectedY, projectedX2 - 3, projectedY2);
                        backBuffer.drawLine(projectedX + 3, projectedY, projectedX2 + 3, projectedY2);
                        backBuffer.setColor(11714449);
                        backBuffer.drawLine(projectedX - 2, projectedY, projectedX2 - 2, projectedY2);
                        backBuffer.drawLine(projectedX + 2, projectedY, projectedX2 + 2, projectedY2);
                        backBuffer.setColor(14410188);
                        backBuffer.drawLine(projectedX, projectedY, projectedX2, projectedY2);
                    }
                    if (isLineVisible(6650, 0, 6650, 12000)) {
                        backBuffer.setColor(9479011);
                        backBuffer.drawLine(projectedX - 3, projectedY, projectedX2 - 3, projectedY2);
                        backBuffer.drawLine(projectedX + 3, projectedY, projectedX2 + 3, projectedY2);
                        backBuffer.setColor(11714449);
                        backBuffer.drawLine(projectedX - 2, projectedY, projectedX2 - 2, projectedY2);
                        backBuffer.drawLine(projectedX + 2, projectedY, projectedX2 + 2, projectedY2);
                        backBuffer.setColor(14410188);
                        backBuffer.drawLine(projectedX, projectedY, projectedX2, projectedY2);
                    }
                    // Draw the cross lines and their distance markers.
                    scratchY = 0;
                    while (scratchY < 13) {
                        // Thirteen cross lines, every 1000 units from y 0 to 12000.
                        if (isLineVisible(0, scratchY * 1000, 6650, scratchY * 1000)) {
                            backBuffer.setColor(9479011);
                            backBuffer.drawLine(projectedX - 3, projectedY, projectedX2 - 3, projectedY2);
                            backBuffer.drawLine(projectedX + 3, projectedY, projectedX2 + 3, projectedY2);
                            backBuffer.setColor(11714449);
                            backBuffer.drawLine(projectedX - 2, projectedY, projectedX2 - 2, projectedY2);
                            backBuffer.drawLine(projectedX + 2, projectedY, projectedX2 + 2, projectedY2);
                            backBuffer.setColor(14410188);
                            backBuffer.drawLine(projectedX, projectedY, projectedX2, projectedY2);
                        }
                        // Distance markers sit on the lines from y 2000 to 10000 at x 1300 and
                        // 4800. Slot 15 goes before the line and slot 15 + k after it, where k
                        // climbs from 1 at y 2000 to 5 at y 6000 and falls back to 1 at y 10000.
                        if (scratchY > 1 && scratchY < 11) {
                            if (isSpriteVisible(1300, scratchY * 1000 - 100, 47, 12)) {
                                backBuffer.drawImage(images[15], projectedX, projectedY, 0);
                            }
                            if (isSpriteVisible(1300, scratchY * 1000 + 120, 47, 12)) {
                                backBuffer.drawImage(images[15 + (scratchY <= 6 ? scratchY - 1 : 11 - scratchY)], projectedX, projectedY, 0);
                            }
                            if (isSpriteVisible(4800, scratchY * 1000 - 100, 47, 12)) {
                                backBuffer.drawImage(images[15], projectedX, projectedY, 0);
                            }
                            if (isSpriteVisible(4800, scratchY * 1000 + 120, 47, 12)) {
                                backBuffer.drawImage(images[15 + (scratchY <= 6 ? scratchY - 1 : 11 - scratchY)], projectedX, projectedY, 0);
                            }
                        }
                        scratchY++;
                    }
                    // Draw the dashed lines along the pitch.
                    scratchY = 2000;
                    // Dashes in each 1000-unit block from y 2000 to 9000: at x 1000 and 4500 the
                    // first and last 300 units, and at x 2000 and 5500 the middle 600.
                    while (scratchY <= 9000) {
                        if (isLineVisible(1000, scratchY, 1000, scratchY + 300)) {
                            backBuffer.setColor(9479011);
                            backBuffer.drawLine(projectedX - 3, projectedY, projectedX2 - 3, projectedY2);
                            backBuffer.drawLine(projectedX + 3, projectedY, projectedX2 + 3, projectedY2);
                            backBuffer.setColor(11714449);
                            backBuffer.drawLine(projectedX - 2, projectedY, projectedX2 - 2, projectedY2);
                            backBuffer.drawLine(projectedX + 2, projectedY, projectedX2 + 2, projectedY2);
                            backBuffer.setColor(14410188);
                            backBuffer.drawLine(projectedX, projectedY, projectedX2, projectedY2);
                        }
                        if (isLineVisible(1000, scratchY + 700, 1000, scratchY + 1000)) {
                            backBuffer.setColor(9479011);
                            backBuffer.drawLine(projectedX - 3, projectedY, projectedX2 - 3, projectedY2);
                            backBuffer.drawLine(projectedX + 3, projectedY, projectedX2 + 3, projectedY2);
                            backBuffer.setColor(11714449);
                            backBuffer.drawLine(projectedX - 2, projectedY, projectedX2 - 2, projectedY2);
                            backBuffer.drawLine(projectedX + 2, projectedY, projectedX2 + 2, projectedY2);
                            backBuffer.setColor(14410188);
                            backBuffer.drawLine(projectedX, projectedY, projectedX2, projectedY2);
                        }
                        if (isLineVisible(2000, scratchY + 200, 2000, scratchY + 800)) {
                            backBuffer.setColor(9479011);
                            backBuffer.drawLine(projectedX - 3, projectedY, projectedX2 - 3, projectedY2);
                            backBuffer.drawLine(projectedX + 3, projectedY, projectedX2 + 3, projectedY2);
                            backBuffer.setColor(11714449);
                            backBuffer.drawLine(projectedX - 2, projectedY, projectedX2 - 2, projectedY2);
                            backBuffer.drawLine(projectedX + 2, projectedY, projectedX2 + 2, projectedY2);
                            backBuffer.setColor(14410188);
                            backBuffer.drawLine(projectedX, projectedY, projectedX2, projectedY2);
                        }
                        if (isLineVisible(4500, scratchY, 4500, scratchY + 300)) {
                            backBuffer.setColor(9479011);
                            backBuffer.drawLine(projectedX - 3, projectedY, projectedX2 - 3, projectedY2);
                            backBuffer.drawLine(projectedX + 3, projectedY, projectedX2 + 3, projectedY2);
                            backBuffer.setColor(11714449);
                            backBuffer.drawLine(projectedX - 2, projectedY, projectedX2 - 2, projectedY2);
                            backBuffer.drawLine(projectedX + 2, projectedY, projectedX2 + 2, projectedY2);
                            backBuffer.setColor(14410188);
                            backBuffer.drawLine(projectedX, projectedY, projectedX2, projectedY2);
                        }
                        if (isLineVisible(4500, scratchY + 700, 4500, scratchY + 1000)) {
                            backBuffer.setColor(9479011);
                            backBuffer.drawLine(projectedX - 3, projectedY, projectedX2 - 3, projectedY2);
                            backBuffer.drawLine(projectedX + 3, projectedY, projectedX2 + 3, projectedY2);
                            backBuffer.setColor(11714449);
                            backBuffer.drawLine(projectedX - 2, projectedY, projectedX2 - 2, projectedY2);
                            backBuffer.drawLine(projectedX + 2, projectedY, projectedX2 + 2, projectedY2);
                            backBuffer.setColor(14410188);
                            backBuffer.drawLine(projectedX, projectedY, projectedX2, projectedY2);
                        }
                        if (isLineVisible(5500, scratchY + 200, 5500, scratchY + 800)) {
                            backBuffer.setColor(9479011);
                            backBuffer.drawLine(projectedX - 3, projectedY, projectedX2 - 3, projectedY2);
                            backBuffer.drawLine(projectedX + 3, projectedY, projectedX2 + 3, projectedY2);
                            backBuffer.setColor(11714449);
                            backBuffer.drawLine(projectedX - 2, projectedY, projectedX2 - 2, projectedY2);
                            backBuffer.drawLine(projectedX + 2, projectedY, projectedX2 + 2, projectedY2);
                            backBuffer.setColor(14410188);
                            backBuffer.drawLine(projectedX, projectedY, projectedX2, projectedY2);
                        }
                        scratchY += 1000;
                    }
                    // Draw the crowds.
                    scratchY = -2;
                    // Crowd images run down the left side at x -2500 and across the far end at y
                    // -1400.
                    while (scratchY < 12) {
                        if (isSpriteVisible(-2500, scratchY * 1000, 224, 65)) {
                            backBuffer.drawImage(images[10], projectedX, projectedY, 0);
                        }
                        scratchY++;
                    }
                    scratchX = -1;
                    while (scratchX < 6) {
                        if (isSpriteVisible(scratchX * 1000 - 400, -1400, 224, 65)) {
                            backBuffer.drawImage(images[10], projectedX, projectedY, 0);
                        }
                        scratchX++;
                    }
                    // Draw the side advertising boards.
                    scratchY = 0;
                    // Side boards alternate between slots 11 and 12 by parity, as the back boards
                    // do with 13 and 14.
                    while (scratchY < 12) {
                        if (isSpriteVisible(-1050, scratchY * 1000, 106, 39)) {
                            backBuffer.drawImage(images[11 + scratchY % 2], projectedX, projectedY, 0);
                        }
                        scratchY++;
                    }
                    // Draw the back advertising boards.
                    scratchX = 0;
                    while (scratchX < 6) {
                        if (isSpriteVisible(scratchX * 1000 - 500, -650, 106, 39)) {
                            backBuffer.drawImage(images[13 + scratchX % 2], projectedX, projectedY, 0);
                        }
                        scratchX++;
                    }
                    // Draw the mud spots.
                    loopIndex = 0;
                    while (loopIndex < 20) {
                        // The spot is drawn at its projection whether or not isPointVisible
                        // accepts it; spots cycle through three mud images.
                        if (trailPoints[loopIndex * 2] > 0) {
                            isPointVisible(trailPoints[loopIndex * 2], trailPoints[loopIndex * 2 + 1]);
                            backBuffer.drawImage(images[69 + loopIndex % 3], projectedX, projectedY, 3);
                        }
                        loopIndex++;
                    }
                    // Draw the post supports.
                    backBuffer.setColor(0);
                    if (isSpriteVisible(0, 1000, 0, -15)) {
                        backBuffer.drawLine(projectedX, projectedY, projectedX, projectedY - 15);
                    }
                    if (isSpriteVisible(6650, 1000, 0, -15)) {
                        backBuffer.drawLine(projectedX, projectedY, projectedX, projectedY - 15);
                    }
                    if (isSpriteVisible(0, 11000, 0, -15)) {
                        backBuffer.drawLine(projectedX, projectedY, projectedX, projectedY - 15);
                    }
                    if (isSpriteVisible(6650, 11000, 0, -15)) {
                        backBuffer.drawLine(projectedX, projectedY, projectedX, projectedY - 15);
                    }
                    // Draw the far goal posts.
                    if (isSpriteVisible(850, -1100, 73, 126)) {
                        backBuffer.drawImage(images[40], projectedX, projectedY, 0);
                    }
                    // Draw the ball at its current location.
                    if (GameState.ballX > 0 || GameState.ballY > 0) {
                        if (isPointVisible(GameState.ballX, GameState.ballY)) {
                            // Outside a pass or kick flight the ball sits 4 pixels up, or in phase
                            // 5 is held out in front of the scorer.
                            if (GameState.phase != 2 && GameState.phase != 1) {
                                if (GameState.phase == 5) {
                                    // Ball held out in front of the try scorer.
                                    ballLift = 0;
                                    // Directions come in pairs: 0-1 up and right, 2-3 down and
                                    // right, 4-5 down and left, 6-7 up and left of the player,
                                    // always 20 pixels across.
                                    switch (homeTeam.side == 1 ? ballCarrier.direction : awayTeam.playersArray[awayTeam.focusIndex].direction) {
                                        case 0:
                                        case 1:
                                            projectedX += 20;
                                            projectedY -= 8;
                                            break;
                                        case 2:
                                        case 3:
                                            projectedX += 20;
                                            projectedY += 6;
                                            break;
                                        case 4:
                                        case 5:
                                            projectedX -= 20;
                                            projectedY += 8;
                                            break;
                                        case 6:
                                        case 7:
                                            projectedX -= 20;
                                            projectedY -= 8;
                                            break;
                                        default:
                                            break;
                                    }
                                    scratchIndex = 21;
                                } else {
                                    ballLift = 4;
                                    scratchIndex = 21;
                                }
                            } else {
                                // Ball in the air: rise, then fall, and draw its shadow.
                                if (GameState.kickFrames - GameState.landStep < GameState.peakStep) {
                                    // The ball sprite climbs 2 pixels per frame early in the
                                    // flight and descends 2 per frame once kickFrames - landStep
                                    // drops below peakStep, with a floor of 4. The shadow (slot
                                    // 23) stays 4 pixels above the ground point.
                                    if (ballLift > 4) {
                                        ballLift -= 2;
                                    } else {
                                        ballLift = 4;
                                    }
                                } else {
                                    ballLift += 2;
                                }
                                // The sprite alternates between slots 21 and 22 with the parity of
                                // x + y, so it seems to spin as it moves.
                                scratchIndex = 21 + (GameState.ballX + GameState.ballY) % 2;
                                backBuffer.drawImage(images[23], projectedX, projectedY - 4, 3);
                            }
                            backBuffer.drawImage(images[scratchIndex], projectedX, projectedY - ballLift, 3);
                        } else {
                            // Ball off screen: draw an arrow at the screen edge.
                            backBuffer.setColor(16777215);
                            // The arrow points to the off-screen ball. Top takes precedence, then
                            // bottom (above the HUD strip), then left, then right.
                            clampedX = projectedX < 0 ? 0 : projectedX > screenWidth ? screenWidth : projectedX;
                            scratchIndex = projectedY < 0 ? 0 : projectedY > screenHeight ? screenHeight : projectedY;
                            if (projectedY < 20) {
                                backBuffer.setColor(65280);
                                backBuffer.drawLine(clampedX - 0, 20, clampedX + 0, 20);
                                backBuffer.drawLine(clampedX - 1, 21, clampedX + 1, 21);
                                backBuffer.drawLine(clampedX - 2, 22, clampedX + 2, 22);
                                backBuffer.drawLine(clampedX - 3, 23, clampedX + 3, 23);
                                backBuffer.drawLine(clampedX - 4, 24, clampedX + 4, 24);
                                backBuffer.setColor(0);
                                backBuffer.drawLine(clampedX, 20, clampedX - 5, 25);
                                backBuffer.drawLine(clampedX, 20, clampedX + 5, 25);
                                backBuffer.drawLine(clampedX - 5, 25, clampedX + 5, 25);
                            } else if (projectedY > screenHeight - 40) {
                                backBuffer.setColor(65280);
                                backBuffer.drawLine(clampedX - 4, screenHeight - 40 + 0, clampedX + 4, screenHeight - 40 + 0);
                                backBuffer.drawLine(clampedX - 3, screenHeight - 40 + 1, clampedX + 3, screenHeight - 40 + 1);
                                backBuffer.drawLine(clampedX - 2, screenHeight - 40 + 2, clampedX + 2, screenHeight - 40 + 2);
                                backBuffer.drawLine(clampedX - 1, screenHeight - 40 + 3, clampedX + 1, screenHeight - 40 + 3);
                                backBuffer.drawLine(clampedX - 0, screenHeight - 40 + 4, clampedX + 0, screenHeight - 40 + 4);
                                backBuffer.setColor(0);
                                backBuffer.drawLine(clampedX, screenHeight - 40 + 5, clampedX - 5, screenHeight - 40);
                                backBuffer.drawLine(clampedX, screenHeight - 40 + 5, clampedX + 5, screenHeight - 40);
                                backBuffer.drawLine(clampedX - 5, screenHeight - 40 - 1, clampedX + 5, screenHeight - 40 - 1);
                            } else if (projectedX < 0) {
                                backBuffer.setColor(65280);
                                backBuffer.drawLine(0, scratchIndex + 0, 0, scratchIndex - 0);
                                backBuffer.drawLine(1, scratchIndex + 1, 1, scratchIndex - 1);
                                backBuffer.drawLine(2, scratchIndex + 2, 2, scratchIndex - 2);
                                backBuffer.drawLine(3, scratchIndex + 3, 3, scratchIndex - 3);
                                backBuffer.drawLine(4, scratchIndex + 4, 4, scratchIndex - 4);
                                backBuffer.setColor(0);
                                backBuffer.drawLine(0, scratchIndex + 0, 5, scratchIndex + 5);
                                backBuffer.drawLine(0, scratchIndex + 0, 5, scratchIndex - 5);
                                backBuffer.drawLine(5, scratchIndex + 5, 5, scratchIndex - 5);
                            } else if (projectedX > screenWidth) {
                                backBuffer.setColor(65280);
                                backBuffer.drawLine(screenWidth - 5 + 0, scratchIndex + 4, screenWidth - 5 + 0, scratchIndex - 4);
                                backBuffer.drawLine(screenWidth - 5 + 1, scratchIndex + 3, screenWidth - 5 + 1, scratchIndex - 3);
                                backBuffer.drawLine(screenWidth - 5 + 2, scratchIndex + 2, screenWidth - 5 + 2, scratchIndex - 2);
                                backBuffer.drawLine(screenWidth - 5 + 3, scratchIndex + 1, screenWidth - 5 + 3, scratchIndex - 1);
                                backBuffer.drawLine(screenWidth - 5 + 4, scratchIndex + 0, screenWidth - 5 + 4, scratchIndex - 0);
                                backBuffer.setColor(0);
                                backBuffer.drawLine(screenWidth - 5 + 5, scratchIndex + 0, screenWidth - 5 + 0, scratchIndex + 5);
                                backBuffer.drawLine(screenWidth - 5 + 5, scratchIndex + 0, screenWidth - 5 + 0, scratchIndex - 5);
                                backBuffer.drawLine(screenWidth - 5 + 0, scratchIndex + 5, screenWidth - 5 + 0, scratchIndex - 5);
                            }
                        }
                    }
                    // When defending, point to the controlled player if he is off screen.
                    if (homeTeam.side == 0 && !isPointVisible(ballCarrier.posX, ballCarrier.posY)) {
                        backBuffer.setColor(16777215);
                        clampedX = projectedX < 0 ? 0 : projectedX > screenWidth ? screenWidth : projectedX;
                        scratchIndex = projectedY < 0 ? 0 : projectedY > screenHeight ? screenHeight : projectedY;
                        if (projectedY < 20) {
                            backBuffer.setColor(65280);
                            backBuffer.drawLine(clampedX - 0, 20, clampedX + 0, 20);
                            backBuffer.drawLine(clampedX - 1, 21, clampedX + 1, 21);
                            backBuffer.drawLine(clampedX - 2, 22, clampedX + 2, 22);
                            backBuffer.drawLine(clampedX - 3, 23, clampedX + 3, 23);
                            backBuffer.drawLine(clampedX - 4, 24, clampedX + 4, 24);
                            backBuffer.setColor(0);
                            backBuffer.drawLine(clampedX, 20, clampedX - 5, 25);
                            backBuffer.drawLine(clampedX, 20, clampedX + 5, 25);
                            backBuffer.drawLine(clampedX - 5, 25, clampedX + 5, 25);
                        } else if (projectedY > screenHeight - 40) {
                            backBuffer.setColor(65280);
                            backBuffer.drawLine(clampedX - 4, screenHeight - 40 + 0, clampedX + 4, screenHeight - 40 + 0);
                            backBuffer.drawLine(clampedX - 3, screenHeight - 40 + 1, clampedX + 3, screenHeight - 40 + 1);
                            backBuffer.drawLine(clampedX - 2, screenHeight - 40 + 2, clampedX + 2, screenHeight - 40 + 2);
                            backBuffer.drawLine(clampedX - 1, screenHeight - 40 + 3, clampedX + 1, screenHeight - 40 + 3);
                            backBuffer.drawLine(clampedX - 0, screenHeight - 40 + 4, clampedX + 0, screenHeight - 40 + 4);
                            backBuffer.setColor(0);
                            backBuffer.drawLine(clampedX, screenHeight - 40 + 5, clampedX - 5, screenHeight - 40);
                            backBuffer.drawLine(clampedX, screenHeight - 40 + 5, clampedX + 5, screenHeight - 40);
                            backBuffer.drawLine(clampedX - 5, screenHeight - 40 - 1, clampedX + 5, screenHeight - 40 - 1);
                        } else if (projectedX < 0) {
                            backBuffer.setColor(65280);
                            backBuffer.drawLine(0, scratchIndex + 0, 0, scratchIndex - 0);
                            backBuffer.drawLine(1, scratchIndex + 1, 1, scratchIndex - 1);
                            backBuffer.drawLine(2, scratchIndex + 2, 2, scratchIndex - 2);
                            backBuffer.drawLine(3, scratchIndex + 3, 3, scratchIndex - 3);
                            backBuffer.drawLine(4, scratchIndex + 4, 4, scratchIndex - 4);
                            backBuffer.setColor(0);
                            backBuffer.drawLine(0, scratchIndex + 0, 5, scratchIndex + 5);
                            backBuffer.drawLine(0, scratchIndex + 0, 5, scratchIndex - 5);
                            backBuffer.drawLine(5, scratchIndex + 5, 5, scratchIndex - 5);
                        } else if (projectedX > screenWidth) {
                            backBuffer.setColor(65280);
                            backBuffer.drawLine(screenWidth - 5 + 0, scratchIndex + 4, screenWidth - 5 + 0, scratchIndex - 4);
                            backBuffer.drawLine(screenWidth - 5 + 1, scratchIndex + 3, screenWidth - 5 + 1, scratchIndex - 3);
                            backBuffer.drawLine(screenWidth - 5 + 2, scratchIndex + 2, screenWidth - 5 + 2, scratchIndex - 2);
                            backBuffer.drawLine(screenWidth - 5 + 3, scratchIndex + 1, screenWidth - 5 + 3, scratchIndex - 1);
                            backBuffer.drawLine(screenWidth - 5 + 4, scratchIndex + 0, screenWidth - 5 + 4, scratchIndex - 0);
                            backBuffer.setColor(0);
                            backBuffer.drawLine(screenWidth - 5 + 5, scratchIndex + 0, screenWidth - 5 + 0, scratchIndex + 5);
                            backBuffer.drawLine(screenWidth - 5 + 5, scratchIndex + 0, screenWidth - 5 + 0, scratchIndex - 5);
                            backBuffer.drawLine(screenWidth - 5 + 0, scratchIndex + 5, screenWidth - 5 + 0, scratchIndex - 5);
                        }
                    }
                    // Draw all the players on the field.
                    for (int i = 0; i < 13; i++) {
                        // Computer players are drawn first, so human players overlap them.
                        awayTeam.playersArray[i].draw(backBuffer);
                    }
                    for (int i = 0; i < 13; i++) {
                        homeTeam.playersArray[i].draw(backBuffer);
                    }
                    backBuffer.setClip(0, 0, screenWidth, screenHeight);
                    // Draw the near goal posts after all the players are drawn.
                    if (isSpriteVisible(850, 8900, 73, 126)) {
                        backBuffer.drawImage(images[40], projectedX, projectedY, 0);
                    }
                    if (screenState == 4) {
                        // Draw the background for the information.
                        scratchX = 0;
                        // HUD strips tile in 20-pixel steps along the top and above the clock
                        // line.
                        while (scratchX < screenWidth) {
                            backBuffer.drawImage(images[27], scratchX, 0, 0);
                            backBuffer.drawImage(images[27], scratchX, screenHeight - 13 - 20, 0);
                            if (showHints == 1) {
                                backBuffer.drawImage(images[74], scratchX, screenHeight - 13 - 31, 0);
                            }
                            scratchX += 20;
                        }
                        // In-game control hints.
                        if (showHints == 1 && GameState.phase != 16) {
                            if (GameState.phase == 11 && homeTeam.side == 0) {
                                drawText("5 : punt kick", 4, screenHeight - 13 - 34);
                                drawText("grub kick : 0", screenWidth - 74, screenHeight - 13 - 34);
                            } else if (ballCarrier.posY > 1000) {
                                if (homeTeam.side == 1) {
                                    drawText("* : pass left", 4, screenHeight - 13 - 34);
                                    drawText("pass right : #", screenWidth - 77, screenHeight - 13 - 34);
                                } else {
                                    drawText("* : select nearest player : #", (screenWidth - measureText("* : select nearest player : #")) / 2,
                                            screenHeight - 13 - 34);
                                }
                            } else {
                                drawText("5 to try", (screenWidth - measureText("5 to try")) / 2, screenHeight - 13 - 34);
                            }
                        }
                        // Draw the tackle count and the score.
                        drawLabelAndNumber("Tackle:", GameState.tackleCount, screenWidth - 55, 1);
                        if (homeTeam.homeSide) {
                            drawLabelAndNumber(homeLabel, homeTeam.score, 5, 1);
                            // A negative x makes drawLabelAndNumber continue from the end of the
                            // previous call, so the second score follows the first.
                            drawLabelAndNumber(awayLabel, awayTeam.score, -1, 1);
                        } else {
                            drawLabelAndNumber(awayLabel, awayTeam.score, 5, 1);
                            drawLabelAndNumber(homeLabel, homeTeam.score, -1, 1);
                        }
                        // The clock only runs during open play, passes and kicks.
                        if (GameState.phase != 0 && GameState.phase != 2 && GameState.phase != 1) {
                            // Leaving the running phases stamps the stop once. Returning adds the
                            // stopped time and recomputes the clock at once, so the display does
                            // not jump.
                            if (!replayRequested) {
                                replayRequested = true;
                                pauseStartMillis = System.currentTimeMillis();
                            }
                        } else {
                            if (replayRequested) {
                                replayRequested = false;
                                pausedMillis += System.currentTimeMillis() - pauseStartMillis;
                                if (extraTime) {
                                    clockRemainingMillis = extraTimeLength - (System.currentTimeMillis() - phaseStartMillis) + pausedMillis;
                                } else {
                                    clockRemainingMillis = matchLength - (System.currentTimeMillis() - phaseStartMillis) + pausedMillis;
                                }
                            }
                            displayMinutes = clockRemainingMillis / 1000L / 60L;
                            displaySeconds = clockRemainingMillis / 1000L % 60L;
                        }
                        if (displayMinutes < 0L) {
                            displayMinutes = 0L;
                        }
                        if (displaySeconds < 0L) {
                            displaySeconds = 0L;
                        }
                        // Draw the mins and secs.
                        drawLabelAndNumber(displayMinutes < 10L ? "0" : "", (int) displayMinutes, screenWidth - 37, screenHeight - 13 - 20);
                        // Example: 547000 ms shows 09:07, with a 0 added below ten minutes and
                        // ':0' below ten seconds.
                        drawLabelAndNumber(displaySeconds < 10L ? ":0" : ":", (int) displaySeconds, -1, screenHeight - 13 - 20);
                        drawText(ballCarrier.name, 6, screenHeight - 13 - 20);
                        // Draw the controlled player's energy bar.
                        backBuffer.setColor(11145489);
                        backBuffer.fillRect(4, screenHeight - 13 - 6, 102, 4);
                        backBuffer.setColor(0);
                        backBuffer.drawRect(4, screenHeight - 13 - 6, 102, 4);
                        backBuffer.setColor(1157649);
                        // The bar length is energy / Player2.energyBarScale pixels inside a 102-pixel
                        // frame.
                        backBuffer.drawLine(5, screenHeight - 13 - 5, 5 + (int) (ballCarrier.energy / Player2.energyBarScale), screenHeight - 13 - 5);
                        backBuffer.drawLine(5, screenHeight - 13 - 4, 5 + (int) (ballCarrier.energy / Player2.energyBarScale), screenHeight - 13 - 4);
                        backBuffer.drawLine(5, screenHeight - 13 - 3, 5 + (int) (ballCarrier.energy / Player2.energyBarScale), screenHeight - 13 - 3);
                        if (playMessage != null && playMessageLines != null) {
                            drawMessageBox(playMessage, playMessageLines, screenHeight - 70);
                            // Show the scoring team's badge.
                            if (playMessage.equals("TRY") || playMessage.equals("DROP GOAL")) {
                                if (homeTeam.side == 1) {
                                    drawSprite(57 + homeTeamIndex, centerX + 30, screenHeight - 65, 0);
                                } else {
                                    drawSprite(57 + awayTeamIndex, centerX + 30, screenHeight - 65, 0);
                                }
                            }
                        }
                    }
                    if (screenState == 13) {
                        // Trophy presentation.
                        if (trophySlideY < centerY) {
                            // The trophy slides down 1 pixel per frame until it reaches the screen
                            // centre; only the league trophy uses this position.
                            trophySlideY++;
                        }
                        backBuffer.drawImage(images[72], panelLeft, panelTop + 10, 0);
                        // The round has already moved past the finished match: 28 to 33 show slot
                        // 75 with the league leader, 34 shows slot 76 and 39 slot 77, each with
                        // its winner.
                        if (seasonRound > 27 && seasonRound < 34) {
                            if (LeagueSchedule.standings[0][8] == homeTeamIndex) {
                                drawText("Leaders Shield!", panelLeft + 4, panelTop + 15);
                            } else {
                                drawText(new StringBuffer().append(teamNames[LeagueSchedule.standings[0][8]]).append(" Won").toString(), panelLeft + 4, panelTop + 15);
                            }
                            backBuffer.drawImage(images[75], centerX, trophySlideY, 3);
                        }
                        if (seasonRound == 34) {
                            if (LeagueSchedule.finalists[5] == homeTeamIndex && LeagueSchedule.slotScores[341] > LeagueSchedule.slotScores[347]
                                    || LeagueSchedule.finalists[11] == homeTeamIndex && LeagueSchedule.slotScores[341] < LeagueSchedule.slotScores[347]) {
                                drawText("Super League Cup!", panelLeft + 4, panelTop + 15);
                            } else {
                                drawText(new StringBuffer().append(teamNames[LeagueSchedule.slotScores[341] > LeagueSchedule.slotScores[347] ? LeagueSchedule.finalists[5] : LeagueSchedule.finalists[11]]).append(" Won").toString(), panelLeft + 4, panelTop + 15);
                            }
                            backBuffer.drawImage(images[76], centerX, centerY, 3);
                        }
                        if (seasonRound == 39) {
                            if (cupWinner == homeTeamIndex) {
                                drawText("Challenge Cup!", panelLeft + 4, panelTop + 15);
                            } else {
                                drawText(new StringBuffer().append(teamNames[cupWinner]).append(" Won").toString(), panelLeft + 4, panelTop + 15);
                            }
                            backBuffer.drawImage(images[77], centerX, centerY, 3);
                        }
                    }
                    break;
                } catch (Exception er) {
                    // Any drawing error ends this frame's match drawing; the soft key bar and the
                    // copy to the screen still happen.
                    break;
                }
            case 6:
                drawBackground();
                drawCurveBorder();
                drawSprite(72, 0, 10, 0);
                if (screenWidth > images[72].getWidth()) {
                    drawSprite(72, screenWidth, 10, 24);
                }
                Menu.paint(backBuffer);
                break;
            case 8:
                drawBackground();
                drawCurveBorder();
                drawSprite(72, panelLeft, panelTop + 10, 0);
                drawText(periodLabel, panelLeft + 4, panelTop + 15);
                // Draw the badges and the score.
                drawSprite(57 + homeTeamIndex, panelLeft + homeBadgeX, panelTop + badgeY, 3);
                // Each score is drawn 20 pixels under its badge.
                drawText(new StringBuffer().append(homeTeam.score).append("").toString(), panelLeft + homeBadgeX, panelTop + badgeY + 20);
                drawSprite(57 + awayTeamIndex, panelLeft + awayBadgeX, panelTop + badgeY, 3);
                drawText(new StringBuffer().append(awayTeam.score).append("").toString(), panelLeft + awayBadgeX, panelTop + badgeY + 20);
                break;
            case 9:
                // Animate the team selection scroll.
                if (pendingTeamSelectX != -1234) {
                    // A scroll moves 3 pixels per frame until the offset passes panelWidth / 2 +
                    // 20, which is 108 on the 176-pixel panel. It then commits the wrapped index,
                    // e.g. -1 to 11 or 12 to 0, to both selectedTeam and alternateTeam.
                    if (pendingTeamSelectX > selectedTeam) {
                        teamScrollOffset -= 3;
                    } else {
                        teamScrollOffset += 3;
                    }
                    if (teamScrollOffset > ((panelWidth / 2) + 20) || teamScrollOffset < -((panelWidth / 2) + 20)) {
                        alternateTeam = selectedTeam = (pendingTeamSelectX + 12) % 12;
                        teamScrollOffset = 0;
                        pendingTeamSelectX = -1234;
                    }
                }
                drawBackground();
                // Top bar.
                drawSprite(72, 0, 10, 0);
                if (screenWidth > images[72].getWidth()) {
                    drawSprite(72, screenWidth, 10, 24);
                }
                drawText("Team Selection", 4, 15);
                backBuffer.setClip(0, 0, screenWidth, screenWidth);
                // Draw the neighbouring kits.
                drawSprite((44 + (((selectedTeam + 2) + 12) % 12)), panelLeft + panelWidth + teamScrollOffset + ((panelWidth / 2) + 40), centerY, 3);
                // The carousel shows two teams on each side of the selection from slots 44 to 55,
                // with indexes wrapped modulo 12.
                drawSprite((44 + (((selectedTeam + 1) + 12) % 12)), panelLeft + panelWidth + teamScrollOffset + 20, centerY, 3);
                drawSprite((44 + (((selectedTeam - 1) + 12) % 12)), panelLeft + teamScrollOffset - 20, centerY, 3);
                drawSprite((44 + (((selectedTeam - 2) + 12) % 12)), panelLeft + teamScrollOffset - ((panelWidth / 2) + 40), centerY, 3);
                // Draw the selected kit, greyed while scrolling.
                if (pendingTeamSelectX != -1234) {
                    drawSprite(44 + selectedTeam, centerX + teamScrollOffset, centerY, 3);
                } else {
                    drawSprite(28 + selectedTeam, centerX + teamScrollOffset, centerY, 3);
                }
                backBuffer.setClip(0, 0, screenWidth, screenHeight);
                break;
            case 10:
                // Draw the splash logo and the credits.
                drawSprite(56, centerX, centerY, 3);
                if (creditsText != null) {
                    drawWrappedText(creditsText, panelLeft + 5, panelTop + 10, panelWidth - 10);
                }
                break;
            case 11:
                drawBackground();
                // Pages 1 to 8 are titled Help n of 8, and pages 9 and 10 About 1 or 2 of 2.
                if (helpPage > 0) {
                    if (helpPage < 9) {
                        drawText(new StringBuffer().append("Help ").append(helpPage).append(" of 8").toString(), 5, 5);
                    } else {
                        drawText(new StringBuffer().append("About ").append(helpPage - 8).append(" of 2").toString(), 5, 5);
                    }
                    String txt = null;
                    switch (helpPage) {
                        case 1 ->
                            txt = "After choosing your team you will be presented "
                                    + "with the main menu. Here you can either take "
                                    + "your team into a quick game (a freindly match with "
                                    + "any of the other 11 teams in the Super League), or into "
                                    + "the main Super League where you will go through the entire "
                                    + "tournement of 28 matches before the game moves into the finals.";
                        case 2 ->
                            txt = "You can navigate the menus using either the directional-pad "
                                    + "or the number keys. 2/8 moving up/down and 5 being select. In "
                                    + "menu options where you have multiple choice you can either use "
                                    + "the select key, or use 4/6 (left/right on the directional-pad) "
                                    + "to cycle through the options back and forth.";
                        case 3 ->
                            txt = "When in-game your character is controlled only by the numberpad. "
                                    + "1/2/3/4/6/7/8/9 are all directional keys, and will point your "
                                    + "charater in the associated direction. 2 running the character "
                                    + "up the length of the pitch, and 8 running him down.";
                        case 4 ->
                            txt = "The 5 key is your main action key, while running on the pitch "
                                    + "pressing it will result in a kick in the direction you are running, "
                                    + "if you are in range to do a drop-goal, that will be attempted, or if "
                                    + "you are beyond the goal line, 5 will make you score a try. "
                                    + "The 0 (zero) key will perform a grub-kick.";
                        case 5 ->
                            txt = "When you have control of the ball the * and # keys will allow you to pass "
                                    + "left and right. When in defence these same keys will select the next "
                                    + "character to your left or right to give you control of that player.";
                        case 6 ->
                            txt = "The arrows are indicators to aid game play. "
                                    + "Arrows colored red/orange/yellow are on players "
                                    + "who are defending, and they indicate how likely "
                                    + "it is that they will perform a succesful tackle. "
                                    + "Red being very likely, yellow being less likely.";
                        case 7 ->
                            txt = "The dark blue arrow indicates the player with the ball, "
                                    + "and if the ball is off the screen this arrow will 'stick' "
                                    + "to the sides of the screen to show you where the ball is. "
                                    + "Lighter blue arrows are the players that you can pass to.";
                        case 8 ->
                            txt = "During a conversion you'll get the a sweeping-bar that "
                                    + "you need to stop (5 key) in the sweet-spot which "
                                    + "resides in-between the two posts on the screen.";
                        case 9 ->
                            txt = "C 2006 Example Games Ltd. "
                                    + "All rights reserved. "
                                    + "Super Rugby League Mobile Game Version 1.0.4 is "
                                    + "distributed by Sample Distribution Ltd, "
                                    + "published and produced by "
                                    + "Example Games Ltd "
                                    + "and developed by "
                                    + "Demo Studio. "
                                    + "Logos, emblems, names and kits are trade marks of "
                                    + "Super League (Europe) Ltd, "
                                    + "the relevant clubs or associated organisations.";
                        case 10 ->
                            txt = "The Example Games logo is a registered trademark of Example "
                                    + "Games Ltd. For home use only. Unauthorised copying, adaptation, "
                                    + "rental, lending, re-sale, arcade use, charging for use, broadcast, "
                                    + "cable transmission, public use, distribution, or extraction of this "
                                    + "product, any trademark, or copyright work, that forms this product are prohibited.";
                        default -> {
                        }
                    }
                    drawWrappedText(txt, panelLeft + 1, panelTop + 25, panelWidth - 2);
                }
                break;
            case 12:
                drawBackground();
                drawSprite(73, centerX, centerY, 3);
                drawText("Ready!", centerX - (measureText("Ready!") / 2), centerY - 8);
                drawText("Player Movement", centerX - (measureText("Player Movement") / 2), centerY + 55);
                break;
            default:
                break;
        }
        // The soft key bar is a 13-pixel strip at the bottom of every screen except the splash.
        // Its labels are hidden under penalty menus and on the loading screen.
        if (screenState != 10) {
            // Draw the softkey menu bar.
            backBuffer.setColor(860759);
            int textY = screenHeight - 13;
            backBuffer.fillRect(0, textY, screenWidth, 13);
            if (Menu.currentIndex < 13 && screenState != 0) {
                if (leftSoftLabel != null) {
                    drawText(leftSoftLabel, 5, textY - 1);
                }
                if (rightSoftLabel != null) {
                    drawText(rightSoftLabel, screenWidth - measureText(rightSoftLabel) - 5, textY - 1);
                }
            }
        }
        // The screen-sized buffer is copied centred, one to one.
        g.drawImage(images[0], centerX, centerY, 3);
        // Clear the repaint flag so the game loop can request the next frame.
        repaintPending = false;
    }

    /**
     * Builds an indexed-colour PNG in memory and decodes it with Image.createImage. It writes the
     * signature and header from pngHeaderBytes with width and height patched in, a palette chunk,
     * an optional transparency chunk, then either one image data chunk holding a stored deflate
     * block or raw bytes from the caller, and the end chunk. It shares the static buffer and
     * cursor, so only one call may run at a time.
     */
    public static Image createPngImage(int pngWidth, int pngHeight, int colorCount, byte[] pixelData, boolean raw, byte[] paletteData, int[] transparency, int flip, int dataOffset, int paletteOffset) {
        // Swap width and height if rotation is requested.
        if (flip > 3) {
            // flip values 4 and 5 rotate the image, so the output is as wide as the source is
            // tall.
            int tmp = pngWidth;
            pngWidth = pngHeight;
            pngHeight = tmp;
        }
        // Calculate the total buffer size needed for the PNG data.
        if (raw) {
            // Sizing example for a 112 by 82 kit with 256 colours: 768 + 113 × 82 (9266) + 80 + 12
            // + 1 gives 10127 bytes.
            pngLength = (colorCount * 3) + pixelData.length + 80;
        } else {
            pngLength = (colorCount * 3) + ((pngWidth + 1) * pngHeight) + 80;
        }
        // Add extra space for transparency data if a transparency array is provided.
        if (transparency != null) {
            pngLength += 12 + transparency.length;
        }
        pngBuffer = new byte[pngLength];
        if (raw) {
            pngHeaderBytes[24] = 4;
        }
        // Write the PNG file header (magic bytes + IHDR chunk).
        for (int i = 0; i < pngHeaderBytes.length; i++) {
            pngBuffer[i] = pngHeaderBytes[i];
        }
        // Width and height go big-endian into the header fields. Only their low 16 bits are
        // written; the upper bytes stay as the header template has them.
        pngBuffer[18] = (byte) ((pngWidth >> 8) & 0xff);
        pngBuffer[19] = (byte) (pngWidth & 0xff);
        pngBuffer[22] = (byte) ((pngHeight >> 8) & 0xff);
        pngBuffer[23] = (byte) (pngHeight & 0xff);
        // The header CRC covers the chunk type and its 13 data bytes, 17 bytes from offset 12.
        pngWritePos = 29;
        writeBigEndianInt(crc32(pngBuffer, 12, 17));
        // Write the PLTE chunk with the colour palette data.
        writeBigEndianInt(colorCount * 3);
        chunkStart = pngWritePos;
        writeBigEndianInt(0x504c5445);
        // Palette entries past the end of paletteData, after skipping paletteOffset colours, are
        // filled with 0.
        for (int i = 0; i < (colorCount * 3); i++) {
            if ((i + (paletteOffset * 3)) >= paletteData.length) {
                pngBuffer[pngWritePos++] = 0;
            } else {
                pngBuffer[pngWritePos++] = paletteData[i + (paletteOffset * 3)];
            }
        }
        writeBigEndianInt(crc32(pngBuffer, chunkStart, pngWritePos - chunkStart));
        // Write the tRNS chunk with transparency values (if provided).
        if (transparency != null) {
            // Each transparency value becomes one byte, the alpha of that palette index, so {0}
            // makes index 0 fully transparent.
            writeBigEndianInt(transparency.length);
            chunkStart = pngWritePos;
            writeBigEndianInt(0x74524e53);
            for (int i = 0; i < transparency.length; i++) {
                pngBuffer[pngWritePos++] = (byte) transparency[i];
            }
            writeBigEndianInt(crc32(pngBuffer, chunkStart, pngWritePos - chunkStart));
        }
        // Write the IDAT chunk as a single stored deflate block.
        if (!raw) {
            // Each row is a filter byte plus width pixels. A single stored block holds at most
            // 65535 bytes, so (width + 1) × height must fit; a kit needs 9266.
            int dataLength = (pngWidth + 1) * pngHeight;
            // The chunk length adds 11 bytes: 2 for the zlib header, 5 for the block header and 4
            // for the Adler-32 checksum.
            writeBigEndianInt(dataLength + 11);
            chunkStart = pngWritePos;
            writeBigEndianInt(0x49444154);
            pngBuffer[pngWritePos++] = 120;
            pngBuffer[pngWritePos++] = -38;
            pngBuffer[pngWritePos++] = 1;
            pngBuffer[pngWritePos++] = (byte) (dataLength & 0xff);
            pngBuffer[pngWritePos++] = (byte) ((dataLength >>> 8) & 0xff);
            // The stored block's length is followed by its one's complement, low byte first, as
            // deflate's stored blocks require.
            pngBuffer[pngWritePos] = (byte) (~pngBuffer[pngWritePos - 2]);
            pngWritePos++;
            pngBuffer[pngWritePos] = (byte) (~pngBuffer[pngWritePos - 2]);
            pngWritePos++;
            // Copy the pixels with the requested rotation/flip.
            int dataStart = pngWritePos;
            switch (flip) {
                // Every row starts with filter byte 0, so the pixels are stored unfiltered.
                case 0: {
                    int y = dataOffset;
                    for (int row = 0; row < pngHeight; row++) {
                        pngBuffer[pngWritePos++] = 0;
                        for (int col = 0; col < pngWidth; col++) {
                            pngBuffer[pngWritePos++] = pixelData[y++];
                        }
                    }
                    break;
                }
                // 1 mirrors each row, 2 flips the rows top to bottom and 3 does both. 4 and 5 read
                // the source down its columns, turning it a quarter turn one way or the other.
                case 1: {
                    int y = 0;
                    for (int row = 0; row < pngHeight; row++) {
                        y = ((row + 1) * pngWidth) - 1 + dataOffset;
                        pngBuffer[pngWritePos++] = 0;
                        for (int col = 0; col < pngWidth; col++) {
                            pngBuffer[pngWritePos++] = pixelData[y--];
                        }
                    }
                    break;
                }
                case 2: {
                    int y = 0;
                    for (int row = 0; row < pngHeight; row++) {
                        y = (pngHeight - row - 1) * pngWidth + dataOffset;
                        pngBuffer[pngWritePos++] = 0;
                        for (int col = 0; col < pngWidth; col++) {
                            pngBuffer[pngWritePos++] = pixelData[y++];
                        }
                    }
                    break;
                }
                case 3: {
                    int y = 0;
                    for (int row = 0; row < pngHeight; row++) {
                        y = ((pngHeight - row) * pngWidth) - 1 + dataOffset;
                        pngBuffer[pngWritePos++] = 0;
                        for (int col = 0; col < pngWidth; col++) {
                            pngBuffer[pngWritePos++] = pixelData[y--];
                        }
                    }
                    break;
                }
                case 4: {
                    int y = ((pngWidth - 1) * pngHeight) + dataOffset;
                    for (int row = 0; row < pngHeight; row++) {
                        int b = y + row;
                        pngBuffer[pngWritePos++] = 0;
                        for (int col = 0; col < pngWidth; col++) {
                            pngBuffer[pngWritePos++] = pixelData[b];
                            b -= pngHeight;
                        }
                    }
                    break;
                }
                case 5: {
                    int y = dataOffset + pngHeight - 1;
                    for (int row = 0; row < pngHeight; row++) {
                        int b = y - row;
                        pngBuffer[pngWritePos++] = 0;
                        for (int col = 0; col < pngWidth; col++) {
                            pngBuffer[pngWritePos++] = pixelData[b];
                            b += pngHeight;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // Calculate and write the Adler-32 checksum for the IDAT data.
            int s1 = 1;
            // Adler-32 over the filtered rows, reduced modulo 65521 after every byte so the sums
            // stay small. It is written high half first, as zlib expects.
            int s2 = 0;
            for (int i = 0; i < dataLength; i++) {
                s1 += (pngBuffer[dataStart + i] & 0xFF);
                s2 += s1;
                s1 %= 65521;
                s2 %= 65521;
            }
            writeBigEndianInt((s2 << 16) | s1);
            // The chunk CRC covers the type, the zlib stream and its checksum.
            writeBigEndianInt(crc32(pngBuffer, chunkStart, pngWritePos - chunkStart));
        } else {
            // Raw data is copied as it is.
            for (int i = 0; i < pixelData.length; i++) {
                // Raw bytes are appended unframed, so they must already form the chunks that come
                // before the end chunk.
                pngBuffer[pngWritePos++] = pixelData[i];
            }
        }
        // Write the IEND chunk to terminate the PNG.
        for (int i = 0; i < pngTrailerBytes.length; i++) {
            pngBuffer[pngWritePos++] = pngTrailerBytes[i];
        }
        // Create the final image from the assembled PNG data.
        Image img = Image.createImage(pngBuffer, 0, pngWritePos);
        pngBuffer = null;
        return img;
    }

    /**
     * Appends the low 32 bits of value, most significant byte first, and advances the cursor by 4.
     */
    private static void writeBigEndianInt(long value) {
        pngBuffer[pngWritePos++] = (byte) ((value >>> 24) & 0xFF);
        pngBuffer[pngWritePos++] = (byte) ((value >>> 16) & 0xFF);
        pngBuffer[pngWritePos++] = (byte) ((value >>> 8) & 0xFF);
        pngBuffer[pngWritePos++] = (byte) (value & 0xFF);
    }

    /**
     * Table-driven CRC-32 over length bytes from offset, returned unsigned in a long so values
     * above 2^31 keep their sign bit as data.
     */
    private static long crc32(byte[] data, int offset, int length) {
        int crc = -1;
        while (--length >= 0) {
            crc = crcTable[(crc ^ data[offset++]) & 0xFF] ^ (crc >>> 8);
        }
        return ~crc & 0xFFFFFFFFL;
    }

    /**
     * Opens a packed resource and reads its index: one byte giving the entry count, then two
     * 4-byte big-endian ints per entry, the entry's absolute offset and its size. The payloads
     * start after that header at 8 × count + 1, so 37 entries give 297. A null name only closes
     * the current stream.
     */
    private static void openDataFile(String file) {
        currentEntry = -1;
        try {
            if (dataStream != null) {
                dataStream.close();
            }
            if (file == null) {
                return;
            }
            // The names used start with a slash, so they are absolute resource paths whichever
            // class resolves them.
            dataStream = file.getClass().getResourceAsStream(file);
            entryCount = dataStream.read();
            entryTable = new int[entryCount * 2];
            for (int i = 0; i < entryCount * 2; i++) {
                entryTable[i] = dataStream.read();
                entryTable[i] <<= 8;
                entryTable[i] |= dataStream.read();
                entryTable[i] <<= 8;
                entryTable[i] |= dataStream.read();
                entryTable[i] <<= 8;
                entryTable[i] |= dataStream.read();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        dataBaseOffset = (8 * entryCount) + 1;
    }

    /**
     * Returns the bytes of one entry. When the index follows the last entry read, it reads on from
     * the current position; any other index first skips offset - dataBaseOffset bytes, the
     * distance from the start of the payloads. Returns null on a read error or an index past the
     * table.
     */
    private static byte[] readEntry(int index) {
        if (index > (entryTable.length - 1)) {
            return null;
        }
        entryReadPos = 0;
        byte[] t = new byte[entryTable[(index * 2) + 1]];
        try {
            // Entries are read in order; skip forward only when jumping.
            if ((currentEntry + 1) != index) {
                dataStream.skip(entryTable[index * 2] - dataBaseOffset);
            }
            currentEntry = index;
            for (int i = 0; i < entryTable[(index * 2) + 1]; i++) {
                t[entryReadPos++] = (byte) dataStream.read();
            }
            return t;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Sums glyph advances the way drawText places them. Characters below '!' take 4 pixels, '~'
     * jumps to the next multiple of 20 (13 becomes 20, 20 becomes 40), and every other character
     * takes its width plus one.
     */
    private static int measureText(String s) {
        int totalWidth = 0;
        int glyph;
        for (int i = 0; i < s.length(); i++) {
            if ((glyph = (s.charAt(i) - 33)) < 0) {
                totalWidth += 4;
            } else if (glyph == 93) {
                // Tab to the next 20 pixel column.
                totalWidth += 20;
                totalWidth = (totalWidth / 20) * 20;
            } else {
                totalWidth += glyphWidths[glyph] + 1;
            }
        }
        return totalWidth;
    }

    /**
     * Draws one line of the bitmap font. Each font strip holds its glyphs 16 pixels apart
     * vertically, so drawing the strip shifted up and clipped to a 16-pixel band leaves only the
     * wanted glyph. The clip is reset to the full screen at the end, replacing any clip the caller
     * had set.
     */
    public static void drawText(String s, int x, int y) {
        backBuffer.setClip(x, y, screenWidth, 16);
        int textX = 0;
        int glyph;
        for (int i = 0; i < s.length(); i++) {
            if ((glyph = (s.charAt(i) - 33)) < 0) {
                textX += 4;
            } else if (glyph == 93) {
                textX += 20;
                textX = (textX / 20) * 20;
            } else {
                // The glyphs are spread over three font strips.
                if (glyph < 32) {
                    // Glyphs 0 to 31 use strip 3 at row glyph, 32 to 62 use strip 4 at row glyph -
                    // 31, and 63 upwards use strip 5 at row glyph - 62.
                    backBuffer.drawImage(images[3], x + textX, y + glyph * -16, 0);
                } else if (glyph > 62) {
                    backBuffer.drawImage(images[5], x + textX, y + (glyph - 62) * -16, 0);
                } else {
                    backBuffer.drawImage(images[4], x + textX, y + (glyph - 31) * -16, 0);
                }
                textX += glyphWidths[glyph] + 1;
            }
        }
        backBuffer.setClip(0, 0, screenWidth, screenHeight);
    }

    private static void drawWrappedText(String s, int x, int y, int width) {
        int xOffset = 0;
        int yOffset = 0;
        int index;
        backBuffer.setClip(x, y, screenWidth, 16);
        for (index = 0; index < s.length(); index++) {
            // Measure the next word and wrap if it doesn't fit.
            int wordWidth = 0;
            for (int c = index; (c < s.length()) && (s.charAt(c) != ' '); c++) {
                wordWidth += glyphWidths[s.charAt(c) - 33] + 1;
            }
            if ((xOffset + wordWidth) > width) {
                xOffset = 0;
                yOffset += 13;
                backBuffer.setClip(x, y + yOffset, screenWidth, 16);
            }
            while ((index < s.length()) && (s.charAt(index) != ' ')) {
                int glyph = s.charAt(index) - 33;
                if (glyph < 32) {
                    backBuffer.drawImage(images[3], x + xOffset, y + yOffset + glyph * -16, 0);
                } else if (glyph > 62) {
                    backBuffer.drawImage(images[5], x + xOffset, y + yOffset + (glyph - 62) * -16, 0);
                } else {
                    backBuffer.drawImage(images[4], x + xOffset, y + yOffset + (glyph - 31) * -16, 0);
                }
                xOffset += glyphWidths[glyph] + 1;
                index++;
            }
            xOffset += 4;
        }
        backBuffer.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws a label and then a number of up to three digits with no leading zeros, the digits
     * being glyphs 15 to 24 in strip 3: 105 draws three digits, 7 only one. textCursorX is left at
     * the absolute x just past the last digit, so a following call with a negative x continues
     * there.
     */
    public static void drawLabelAndNumber(String label, int number, int x, int y) {
        // Clamp to 0-999 so the digit rendering stays within three digits.
        if (number < 0) {
            number = 0;
        }
        if (number > 999) {
            number = 999;
        }
        // Negative x continues from where the previous call stopped.
        if (x < 0) {
            x = 0;
        } else {
            textCursorX = 0;
        }
        backBuffer.setClip(x, y, screenWidth, 16);
        // Draw the text label before the digits.
        for (int i = 0; i < label.length(); i++) {
            glyphIndex = label.charAt(i) - 33;
            if (glyphIndex < 0) {
                textCursorX += 4;
            } else {
                if (glyphIndex < 32) {
                    backBuffer.drawImage(images[3], x + textCursorX, y + glyphIndex * -16, 0);
                } else if (glyphIndex > 62) {
                    backBuffer.drawImage(images[5], x + textCursorX, y + (glyphIndex - 62) * -16, 0);
                } else {
                    backBuffer.drawImage(images[4], x + textCursorX, y + (glyphIndex - 31) * -16, 0);
                }
                textCursorX += glyphWidths[glyphIndex] + 1;
            }
        }
        // Render the number without leading zeros.
        scoreHundreds = number / 100;
        scoreTens = number % 100 / 10;
        scoreUnits = number % 10;
        if (scoreHundreds > 0) {
            glyphIndex = scoreHundreds + 15;
            backBuffer.drawImage(images[3], x + textCursorX, y + glyphIndex * -16, 0);
            textCursorX += glyphWidths[glyphIndex] + 1;
        }
        if ((scoreTens > 0) || ((scoreTens == 0) && (scoreHundreds > 0))) {
            glyphIndex = scoreTens + 15;
            backBuffer.drawImage(images[3], x + textCursorX, y + glyphIndex * -16, 0);
            textCursorX += glyphWidths[glyphIndex] + 1;
        }
        glyphIndex = scoreUnits + 15;
        backBuffer.drawImage(images[3], x + textCursorX, y + glyphIndex * -16, 0);
        textCursorX += glyphWidths[glyphIndex] + 1;
        textCursorX += x;
        backBuffer.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws a 168-pixel box centred across the screen at top: a 22-pixel title band, plus a
     * 27-pixel band when there are detail lines, 12 pixels apart, which fits two lines.
     */
    private static void drawMessageBox(String title, String[] lines, int top) {
        int width = 168;
        int left = (screenWidth - width) / 2;
        // Expand the box height if there are detail lines to show.
        int totalHeight = 22 + (lines != null ? 27 : 0);
        // Draw the drop shadow and background panel.
        backBuffer.setColor(2236962);
        backBuffer.fillRect(left + 2, top + 3, width, totalHeight);
        backBuffer.setColor(12884534);
        backBuffer.fillRect(left, top, width, totalHeight);
        // Draw the coloured title band at the top.
        backBuffer.setColor(1252172);
        backBuffer.fillRect(left + 1, top + 1, 166, 20);
        drawText(title, (screenWidth - measureText(title)) / 2, top + 3);
        // Draw the optional detail lines below the title.
        if (lines != null) {
            backBuffer.setColor(1583505);
            backBuffer.fillRect(left + 1, top + 20 + 2, 166, 26);
            for (int i = 0; i < lines.length; i++) {
                drawText(lines[i], left + 4, top + 20 + 1 + i * 12);
            }
        }
    }

    /**
     * Stores both soft key actions and sets their labels. Codes 0 to 9 map to the same words on
     * either key, 0 being blank. An unknown code keeps the old label but still stores the action
     * that handleSoftKey acts on.
     */
    private static void setSoftKeyLabels(int leftAction, int rightAction) {
        leftSoftAction = leftAction;
        rightSoftAction = rightAction;
        switch (leftSoftAction) {
            case 0:
                leftSoftLabel = "";
                break;
            case 1:
                leftSoftLabel = "Start";
                break;
            case 2:
                leftSoftLabel = "Play";
                break;
            case 3:
                leftSoftLabel = "More";
                break;
            case 4:
                leftSoftLabel = "Back";
                break;
            case 5:
                leftSoftLabel = "Exit";
                break;
            case 6:
                leftSoftLabel = "Pause";
                break;
            case 7:
                leftSoftLabel = "Resume";
                break;
            case 8:
                leftSoftLabel = "Help";
                break;
            case 9:
                leftSoftLabel = "Select";
                break;
            default:
                break;
        }
        switch (rightSoftAction) {
            case 0:
                rightSoftLabel = "";
                return;
            case 1:
                rightSoftLabel = "Start";
                return;
            case 2:
                rightSoftLabel = "Play";
                return;
            case 3:
                rightSoftLabel = "More";
                return;
            case 4:
                rightSoftLabel = "Back";
                return;
            case 5:
                rightSoftLabel = "Exit";
                return;
            case 6:
                rightSoftLabel = "Pause";
                return;
            case 7:
                rightSoftLabel = "Resume";
                return;
            case 8:
                rightSoftLabel = "Help";
                return;
            case 9:
                rightSoftLabel = "Select";
                break;
            default:
                break;
        }
    }

    /**
     * -6 and -7 are the left and right soft key codes this canvas handles. Returns true when the
     * key was consumed. While Menu.currentIndex is 13 or more the soft keys are consumed with no
     * action, and the other keys go on to the penalty menu.
     */
    private boolean handleSoftKey(int keyCode) {
        if (Menu.currentIndex >= 13) {
            return keyCode == -6 || keyCode == -7;
        }
        // Left soft key.
        if (keyCode == -6) {
            // The left key acts only on Back (4) and Exit (5).
            switch (leftSoftAction) {
                case 4:
                    // On the LeagueSchedule screen, Back returns to the match when a replacement
                    // was being picked, to the pause screen during an interchange, from view 5 to
                    // view 1, and otherwise to the menus.
                    if (screenState == 3) {
                        if (waitingOnMenu) {
                            setSoftKeyLabels(5, 6);
                            screenState = 4;
                            break;
                        }
                        if (LeagueSchedule.interchange) {
                            setSoftKeyLabels(5, 9);
                            screenState = 6;
                            break;
                        }
                        if (LeagueSchedule.viewMode == 5) {
                            setSoftKeyLabels(4, 3);
                            LeagueSchedule.setView(1);
                            break;
                        }
                        setSoftKeyLabels(4, 9);
                        screenState = 2;
                        break;
                    }
                    // In menus, Back goes from menu 5 to menu 0, or otherwise to the previous
                    // menu, then sets the labels for the menu reached.
                    if (screenState == 2) {
                        if (Menu.currentIndex == 5) {
                            Menu.showMenu(0);
                        } else {
                            Menu.goBack();
                        }
                        if (Menu.currentIndex == 2) {
                            setSoftKeyLabels(4, 9);
                            break;
                        }
                        if (Menu.currentIndex != 0 && Menu.currentIndex != 6) {
                            break;
                        }
                        setSoftKeyLabels(5, 9);
                        break;
                    }
                    if (screenState == 11) {
                        screenState = returnState;
                        // Help returns to the screen it was opened from. Exit and Select show only
                        // on the top menus 0 and 6, or on team selection after a failed load.
                        if (screenState == 9 && LeagueSchedule.loadFailed || screenState == 2 && (Menu.currentIndex == 6 || Menu.currentIndex == 0)) {
                            setSoftKeyLabels(5, 9);
                            break;
                        }
                        setSoftKeyLabels(4, 9);
                        break;
                    }
                    if (screenState == 9) {
                        setSoftKeyLabels(5, 9);
                        Menu.showMenu(6);
                        screenState = 2;
                    }
                    break;
                case 5:
                    // Exit asks for confirmation with menu 9 on menus 0, 6 and 12 and on screens
                    // other than the match, pause, ready and LeagueSchedule screens, remembering
                    // the screen to return to. Otherwise it pauses and opens menu 11.
                    if (screenState == 2 && Menu.currentIndex == 6) {
                        savedState = screenState;
                        Menu.openMenu(9);
                        screenState = 2;
                    } else if (screenState != 12 && screenState != 4 && screenState != 6 && screenState != 3 && (screenState != 2 || Menu.currentIndex == 0 || Menu.currentIndex == 12)) {
                        savedState = screenState;
                        Menu.openMenu(9);
                        screenState = 2;
                    } else {
                        pauseGame();
                        Menu.openMenu(11);
                    }
                    setSoftKeyLabels(0, 9);
                    break;
                default:
                    break;
            }
            return true;
        }
        // Right soft key.
        if (keyCode == -7) {
            // The right key acts on every code except 0, 4 and 5.
            switch (rightSoftAction) {
                // Start: with no saved team (-1), team selection opens on team 0, otherwise menu
                // 6. The logo image is freed either way.
                case 1:
                    setSoftKeyLabels(5, 9);
                    if (selectedTeam == -1) {
                        selectedTeam = 0;
                        screenState = 9;
                    } else {
                        Menu.openMenu(6);
                        screenState = 2;
                    }
                    images[56] = null;
                    break;
                case 2:
                    // Kick off the match.
                    setSoftKeyLabels(5, 6);
                    // Play starts the first period: the help image is freed, the clock is reset,
                    // the run-out (phase 16) begins and interchange is allowed.
                    images[73] = null;
                    phaseStartMillis = System.currentTimeMillis();
                    clockRemainingMillis = matchLength;
                    pausedMillis = 0L;
                    pauseStartMillis = 0L;
                    displayMinutes = 0L;
                    displaySeconds = 0L;
                    GameState.phase = 16;
                    GameState.needsReset = true;
                    LeagueSchedule.interchange = true;
                    screenState = 4;
                    break;
                case 3:
                    setSoftKeyLabels(4, 0);
                    if (screenState == 3) {
                        LeagueSchedule.setView(5);
                        break;
                    }
                    Menu.openMenu(8);
                    break;
                case 6:
                    // Pause is ignored while a menu is shown.
                    if (screenState != 2) {
                        pauseGame();
                    }
                    break;
                case 7:
                    resumeGame();
                    break;
                case 8:
                    setSoftKeyLabels(4, 0);
                    helpPage = 1;
                    returnState = screenState;
                    screenState = 11;
                    break;
                case 9:
                    selectMenuItem();
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Routes a key press: soft keys first, then, in a match, the game actions and the number, star
     * and pound keys; otherwise menu navigation. Keys do nothing on the loading and period screens
     * or during the run-out.
     */
    public final void keyPressed(int keyCode) {
        if (screenState == 4 && GameState.phase == 16) {
            return;
        }
        if (screenState != 0 && screenState != 8) {
            // Any key skips the splash screens.
            if (screenState == 10) {
                waitingForKey = false;
                return;
            }
            if (handleSoftKey(keyCode)) {
                return;
            }
            int action = 0;
            // getGameAction may throw for a code it does not know, and the action then stays 0.
            try {
                action = getGameAction(keyCode);
            } catch (Exception e) {
            }
            // During a pass (phase 1) match keys are ignored, and on the conversion screen (phase
            // 6) only FIRE counts.
            if (screenState == 4 && GameState.phase != 1) {
                switch (action) {
                    case UP:
                        if (GameState.phase != 6) {
                            handleGameKey(2);
                        }
                        break;
                    case LEFT:
                        if (GameState.phase != 6) {
                            handleGameKey(4);
                        }
                        break;
                    case RIGHT:
                        if (GameState.phase != 6) {
                            handleGameKey(6);
                        }
                        break;
                    case DOWN:
                        if (GameState.phase != 6) {
                            handleGameKey(8);
                        }
                        break;
                    case FIRE:
                        // FIRE does nothing during a wait or while a kick is in flight.
                        if (!waitingForKey && GameState.phase != 2) {
                            // When the human side kicks a restart, FIRE chooses a punt, and the
                            // loop kicks on its next pass.
                            if (GameState.phase == 11 && homeTeam.side == 0) {
                                kickType = 10;
                                break;
                            }
                            if (GameState.phase == 6 && homeTeam.side == 1) {
                                // Stop the aim marker and kick the conversion.
                                homeTeam.aimX += powerNeedle / 100;
                                // The wind shifts the aim by powerNeedle / 100 pixels. The ball
                                // starts at the kicker's share of the screen width, e.g. posX 3250
                                // gives 50 percent, or 88 pixels on a 176-pixel screen, and rises
                                // 4 pixels a frame while drifting by the aim gap over 30 frames
                                // plus the wind.
                                GameState.goalKick = false;
                                GameState.ballX = ballCarrier.posX * 100 / 6500;
                                GameState.ballX = screenWidth * GameState.ballX / 100;
                                GameState.ballY = screenHeight - 20;
                                GameState.stepX = homeTeam.aimX - GameState.ballX;
                                GameState.stepX /= 30;
                                GameState.stepX += powerNeedle / 2000;
                                GameState.stepY = -4;
                                kickArcSize = 20;
                                boolean penaltyKick = GameState.penaltyPending;
                                if (GameState.penaltyPending) {
                                    GameState.penaltyPending = false;
                                }
                                boolean kickGood;
                                // The kick is good only strictly between the posts drawn at
                                // powerMarkerX ± powerHalfWidth, and it is worth 2 points.
                                if (homeTeam.aimX > powerMarkerX - powerHalfWidth && homeTeam.aimX < powerMarkerX + powerHalfWidth) {
                                    kickGood = true;
                                    homeTeam.score += 2;
                                    playMessage = "SUCCESS";
                                } else {
                                    kickGood = false;
                                    playMessage = "FAILURE";
                                }
                                // convertSet is cleared for the next attempt. A good kick or a
                                // missed conversion flies in phase 13; a missed penalty goal gives
                                // a drop out.
                                GameState.convertSet = false;
                                if (kickGood) {
                                    GameState.phase = 13;
                                    break;
                                }
                                if (penaltyKick) {
                                    GameState.dropOut = true;
                                    homeTeam.setDefensiveLine();
                                    awayTeam.setReceivingLine();
                                    GameState.phase = 11;
                                    break;
                                }
                                GameState.phase = 13;
                                break;
                            }
                            if (homeTeam.side == 1) {
                                // Below y 1000 the carrier is over the line, and FIRE grounds the
                                // ball for a try. The posts are set up as in resolveTackle, but
                                // measured across the panel rather than the whole screen.
                                if (homeTeam.playersArray[homeTeam.focusIndex].posY < 1000) {
                                    // Over the line: score the try.
                                    homeTeam.playersArray[homeTeam.focusIndex].showPositionCard = true;
                                    GameState.phase = 5;
                                    powerPercent = (6500 - ballCarrier.posX) * 100 / 6500;
                                    if (powerPercent < 10) {
                                        powerPercent = 10;
                                    }
                                    if (powerPercent > 90) {
                                        powerPercent = 90;
                                    }
                                    powerMarkerX = panelLeft + panelWidth * powerPercent / 100;
                                    powerHalfWidth = powerPercent < 50 ? powerPercent : 100 - powerPercent;
                                    powerNeedle = random.nextInt() % (powerHalfWidth * 100);
                                    break;
                                }
                                // Otherwise FIRE kicks only in open play or at a penalty or free
                                // kick.
                                if (GameState.phase != 0 && GameState.phase != 8 && GameState.phase != 7) {
                                    break;
                                }
                                homeTeam.kick(10);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Number, star and pound keys are matched by key code; the directional actions
                // above come from getGameAction.
                switch (keyCode) {
                    case KEY_POUND:
                        if (GameState.phase != 6) {
                            handleGameKey(11);
                        }
                        break;
                    case KEY_STAR:
                        if (GameState.phase != 6) {
                            handleGameKey(10);
                        }
                        break;
                    case KEY_NUM0:
                        if (GameState.phase != 6) {
                            handleGameKey(0);
                        }
                        break;
                    case KEY_NUM1:
                        if (GameState.phase != 6) {
                            handleGameKey(1);
                        }
                        break;
                    case KEY_NUM3:
                        if (GameState.phase != 6) {
                            handleGameKey(3);
                        }
                        break;
                    case KEY_NUM7:
                        if (GameState.phase != 6) {
                            handleGameKey(7);
                        }
                        break;
                    case KEY_NUM9:
                        if (GameState.phase != 6) {
                            handleGameKey(9);
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            // Menu navigation.
            switch (action) {
                // Up and down move within menus and the pause screen, scroll the LeagueSchedule
                // screen, or turn help pages between 1 and 10.
                case UP:
                    if (screenState != 2 && screenState != 6) {
                        if (screenState == 3) {
                            LeagueSchedule.moveUp();
                            return;
                        }
                        if (screenState == 11 && helpPage > 1) {
                            helpPage--;
                            return;
                        }
                        break;
                    }
                    Menu.currentMenu.moveUp();
                    Menu.syncSelection();
                    return;
                case LEFT:
                    // On team selection, left and right start a scroll to the neighbouring team.
                    // Elsewhere they cycle the current option and apply it.
                    if (screenState == 9) {
                        pendingTeamSelectX = selectedTeam - 1;
                        return;
                    }
                    if (Menu.currentMenu.previousOption()) {
                        changeMenuOption();
                        return;
                    }
                    break;
                case RIGHT:
                    if (screenState == 9) {
                        pendingTeamSelectX = selectedTeam + 1;
                        return;
                    }
                    if (Menu.currentMenu.nextOption()) {
                        changeMenuOption();
                        return;
                    }
                    break;
                case DOWN:
                    if (screenState != 2 && screenState != 6) {
                        if (screenState == 3) {
                            LeagueSchedule.moveDown();
                            return;
                        }
                        if (screenState == 11 && helpPage < 10) {
                            helpPage++;
                            return;
                        }
                        break;
                    }
                    Menu.currentMenu.moveDown();
                    Menu.syncSelection();
                    return;
                case FIRE:
                    selectMenuItem();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Acts on the selected menu item by its id in menus and on the pause screen, toggles a swap on
     * the LeagueSchedule screen, and confirms the team on team selection. Select first cycles a
     * multiple-choice option, as right does, before the id is handled.
     */
    private void selectMenuItem() {
        switch (screenState) {
            case 2:
            case 6:
                if (Menu.currentMenu.nextOption()) {
                    changeMenuOption();
                }
                switch (Menu.currentMenu.selectedId()) {
                    case 0:
                        // Quick game.
                        setSoftKeyLabels(4, 9);
                        homeTeamIndex = alternateTeam;
                        gameMode = 1;
                        Menu.openMenu(2);
                        return;
                    case 1:
                        // Season.
                        setSoftKeyLabels(4, 9);
                        homeTeamIndex = selectedTeam;
                        gameMode = 0;
                        // A season already under way (round above 0) opens menu 3. Otherwise a new
                        // season is built behind the loading screen and then menu 4 opens.
                        if (seasonRound > 0) {
                            Menu.openMenu(3);
                        } else {
                            screenState = 0;
                            repaint();
                            serviceRepaints();
                            LeagueSchedule.newSeason();
                            homeTeam = null;
                            homeTeam = new GameState(homeTeamIndex, 1, 1);
                            Menu.openMenu(4);
                        }
                        screenState = 2;
                        return;
                    case 2:
                        setSoftKeyLabels(4, 9);
                        Menu.openMenu(1);
                        return;
                    case 3:
                        setSoftKeyLabels(4, 0);
                        returnState = screenState;
                        screenState = 11;
                        helpPage = 1;
                        return;
                    case 22:
                        setSoftKeyLabels(4, 9);
                        if (screenState == 3) {
                            LeagueSchedule.setView(5);
                            return;
                        }
                        Menu.openMenu(8);
                        return;
                    case 23:
                        LeagueSchedule.saveSettings();
                        setupMatch();
                        return;
                    case 30:
                        setSoftKeyLabels(4, 9);
                        LeagueSchedule.restoreFixtures();
                        homeTeam = null;
                        homeTeam = new GameState(homeTeamIndex, 1, 1);
                        Menu.openMenu(5);
                        return;
                    case 31:
                        setSoftKeyLabels(4, 9);
                        homeTeamIndex = selectedTeam;
                        Menu.openMenu(10);
                        return;
                    case 42:
                        setSoftKeyLabels(4, 9);
                        Menu.openMenu(5);
                        return;
                    case 50:
                        setSoftKeyLabels(4, 9);
                        LeagueSchedule.interchange = false;
                        LeagueSchedule.setView(0);
                        screenState = 3;
                        return;
                    case 51:
                        setSoftKeyLabels(4, 3);
                        LeagueSchedule.setView(1);
                        screenState = 3;
                        return;
                    case 52:
                        setSoftKeyLabels(4, 0);
                        if (seasonRound > 33) {
                            LeagueSchedule.setView(4);
                        } else {
                            LeagueSchedule.setView(2);
                        }
                        screenState = 3;
                        return;
                    case 53:
                        setupMatch();
                        return;
                    case 60:
                        clearPlayerSprites();
                        setSoftKeyLabels(5, 9);
                        Menu.openMenu(0);
                        return;
                    case 61:
                        setSoftKeyLabels(4, 9);
                        screenState = 9;
                        homeTeamIndex = 0;
                        return;
                    case 73:
                        resumeGame();
                        return;
                    case 84:
                        setSoftKeyLabels(4, 9);
                        Menu.openMenu(2);
                        return;
                    case 90:
                        // Exit cancelled.
                        screenState = savedState;
                        if (screenState == 1) {
                            setSoftKeyLabels(5, 1);
                        } else {
                            setSoftKeyLabels(5, 9);
                        }
                        if (screenState == 2) {
                            Menu.goBack();
                            return;
                        }
                        return;
                    case 91:
                        // Exit confirmed.
                        screenState = 10;
                        // The splash state is drawn once, then music stops and sound is turned off
                        // so no cue starts before the midlet ends.
                        repaint();
                        serviceRepaints();
                        stopMusic();
                        soundEnabled = 0;
                        game.endApp();
                        return;
                    case 100:
                        setSoftKeyLabels(4, 9);
                        Menu.openMenu(3);
                        return;
                    case 101:
                        setSoftKeyLabels(4, 9);
                        LeagueSchedule.newSeason();
                        homeTeam = null;
                        homeTeam = new GameState(homeTeamIndex, 1, 1);
                        Menu.openMenu(4);
                        return;
                    case 110:
                        // Resume restores the labels of the screen returned to: Exit and Play on
                        // the ready screen, Exit and Pause otherwise.
                        resumeGame();
                        if (screenState == 12) {
                            setSoftKeyLabels(5, 2);
                            return;
                        }
                        setSoftKeyLabels(5, 6);
                        return;
                    case 111:
                        // Quit the match.
                        LeagueSchedule.interchange = false;
                        if (gameMode == 1) {
                            Menu.openMenu(0);
                            if (soundEnabled == 1) {
                                // A quick game returns to menu 0 and queues the menu tune; a
                                // season returns to menu 5.
                                releaseMusicPlayer();
                                pendingMusic = 0;
                            }
                            setSoftKeyLabels(5, 9);
                        } else {
                            Menu.showMenu(5);
                            setSoftKeyLabels(4, 9);
                        }
                        screenState = 2;
                        return;
                    case 120:
                        // The sound choice only sets flags, and run starts the splash on its next
                        // pass.
                        soundEnabled = 1;
                        loadRequested = true;
                        return;
                    case 121:
                        soundEnabled = 0;
                        loadRequested = true;
                        return;
                    case 130:
                    case 140:
                    case 150:
                    case 160:
                        // Penalty options: 130, 140, 150 and 160 return to phase 8 with the
                        // penalty still pending, so play waits for a move key. 131 and 151 go for
                        // goal in phase 6, and 132 and 141 kick at once in phase 2.
                        GameState.phase = 8;
                        GameState.goalKick = false;
                        GameState.touchKick = false;
                        Menu.showMenu(0);
                        screenState = 4;
                        return;
                    case 131:
                    case 151:
                        GameState.phase = 6;
                        GameState.touchKick = false;
                        Menu.showMenu(0);
                        screenState = 4;
                        return;
                    case 132:
                    case 141:
                        GameState.phase = 2;
                        homeTeam.kick(10);
                        GameState.goalKick = false;
                        Menu.showMenu(0);
                        screenState = 4;
                        return;
                    default:
                        return;
                }
            case 3:
                LeagueSchedule.toggleSwap();
                return;
            case 9:
                // Team chosen.
                setSoftKeyLabels(5, 9);
                LeagueSchedule.saveSettings();
                Menu.openMenu(0);
                screenState = 2;
                clearPlayerSprites();
                // A quick game may not pit the team against itself, so a clashing away team moves
                // to the next index, wrapping at 12.
                if (awayTeamIndex == alternateTeam) {
                    awayTeamIndex = (awayTeamIndex + 1) % 12;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Applies the value of the option just cycled; Menu.selectedIndex holds its new index.
     */
    private void changeMenuOption() {
        switch (Menu.currentMenu.selectedId()) {
            // Sound toggles between 0 and 1. Turning it on starts the menu tune at once, without
            // going through run.
            case 10:
                if (soundEnabled == 0) {
                    soundEnabled = 1;
                    playMusic(0);
                    return;
                }
                if (soundEnabled == 1) {
                    soundEnabled = 0;
                    stopMusic();
                    return;
                }
                break;
            case 11:
                if (showHints == 0) {
                    showHints = 1;
                    return;
                }
                if (showHints == 1) {
                    showHints = 0;
                    return;
                }
                break;
            case 12:
                forwardPass = Menu.selectedIndex;
                return;
            case 13:
                // Speed options 0 to 2 give gameSpeed 1 to 3, and the direction offsets are
                // rebuilt to match.
                gameSpeed = Menu.selectedIndex + 1;
                Player2.resetDirectionOffsets();
                return;
            case 20:
                alternateTeam = Menu.selectedIndex;
                return;
            case 21:
                awayTeamIndex = Menu.selectedIndex;
                return;
            case 40:
                seasonDifficulty = Menu.selectedIndex;
                return;
            case 41:
                // Maps the option index to milliseconds per period: 0 gives 180000, 1 gives 360000
                // and 2 gives 540000, while any other value leaves the raw index. setupMatch
                // derives Player2.energyDrain as 4 - matchLength / 180000, which gives 3, 2 or 1.
                matchLength = Menu.selectedIndex;
                switch (matchLength) {
                    case 0:
                        matchLength = 180000;
                        return;
                    case 1:
                        matchLength = 360000;
                        return;
                    case 2:
                        matchLength = 540000;
                        return;
                    default:
                        return;
                }
            case 70:
                // With funds above 0 the LeagueSchedule screen opens; either way, menu 7's first
                // value is updated to show the current funds.
                if (GameState.funds > 0) {
                    LeagueSchedule.setView(0);
                    setSoftKeyLabels(4, 9);
                    screenState = 3;
                }
                Menu.menus[7].values[0] = new StringBuffer().append(GameState.funds).append(" ").toString();
                return;
            case 71:
                // Both sides take the chosen strength, and the computer adds its kickoffBias of
                // -1, 0 or 1.
                homeTeam.strength = Menu.selectedIndex;
                awayTeam.strength = Menu.selectedIndex;
                awayTeam.strength += awayTeam.kickoffBias;
                return;
            case 72:
                homeTeam.formation = Menu.selectedIndex;
                // The formation sets the lane spacing, which only takes effect once the lanes are
                // handed out again.
                homeTeam.refreshLineup();
                return;
            case 80:
                difficulty = Menu.selectedIndex;
                return;
            case 81:
                stadium = Menu.selectedIndex;
                return;
            case 82:
                standsStyle = Menu.selectedIndex;
                return;
            case 83:
                matchLength = Menu.selectedIndex;
                // Same mapping from option index to milliseconds as option 41.
                switch (matchLength) {
                    case 0:
                        matchLength = 180000;
                        break;
                    case 1:
                        matchLength = 360000;
                        break;
                    case 2:
                        matchLength = 540000;
                        break;
                    default:
                        break;
                }
                return;
            default:
                break;
        }
    }

    private void handleGameKey(int key) {
        if (!waitingForKey && screenState == 4 && GameState.phase != 6) {
            // Any move restarts play after a tackle, scrum or penalty.
            if ((GameState.phase == 3 || GameState.phase == 4 || GameState.phase == 8 || GameState.phase == 7) && homeTeam.side == 1) {
                if (GameState.penaltyPending) {
                    GameState.penaltyPending = false;
                }
                if (GameState.scrumSet) {
                    GameState.scrumSet = false;
                }
                GameState.phase = 0;
                resetPositions();
                for (int i = 0; i < 13; i++) {
                    awayTeam.playersArray[i].redCard = false;
                    awayTeam.playersArray[i].redCardStart = 0L;
                    awayTeam.playersArray[i].yellowCardStart = 0L;
                    awayTeam.playersArray[i].yellowCard = true;
                }
            }
            if (GameState.ballState != 1) {
                switch (key) {
                    case 0:
                        if (GameState.phase != 2) {
                            if (GameState.phase == 11 && homeTeam.side == 0) {
                                kickType = 5;
                                break;
                            }
                            if (GameState.phase != 0 && GameState.phase != 8 && GameState.phase != 7 || homeTeam.side != 1) {
                                break;
                            }
                            homeTeam.kick(5);
                        }
                        break;
                    case 1:
                        if (GameState.phase == 11) {
                            homeTeam.playersArray[homeTeam.focusIndex].faceNorthWest();
                            repaint();
                            break;
                        }
                        homeTeam.moveWest();
                        break;
                    case 2:
                        if (GameState.phase == 11) {
                            homeTeam.playersArray[homeTeam.focusIndex].faceNorth();
                            repaint();
                            break;
                        }
                        homeTeam.moveNorth();
                        break;
                    case 3:
                        if (GameState.phase == 11) {
                            homeTeam.playersArray[homeTeam.focusIndex].faceNorthEast();
                            repaint();
                            break;
                        }
                        homeTeam.moveEast();
                        break;
                    case 4:
                        if (GameState.phase != 11) {
                            homeTeam.moveLeft();
                        }
                        break;
                    case 6:
                        if (GameState.phase != 11) {
                            homeTeam.moveRight();
                        }
                        break;
                    case 7:
                        if (GameState.phase != 11) {
                            homeTeam.faceBackWest();
                        }
                        break;
                    case 8:
                        if (GameState.phase != 11) {
                            homeTeam.moveDown();
                        }
                        break;
                    case 9:
                        if (GameState.phase != 11) {
                            homeTeam.faceBackEast();
                        }
                        break;
                    case 10:
                        if (GameState.phase == 0) {
                            homeTeam.passLeft();
                        }
                        break;
                    case 11:
                        if (GameState.phase == 0) {
                            homeTeam.passRight();
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            // While the ball is in flight the players can still move.
            if (GameState.phase == 2) {
                switch (key) {
                    case 1:
                        homeTeam.moveWest();
                        return;
                    case 2:
                        homeTeam.moveNorth();
                        return;
                    case 3:
                        homeTeam.moveEast();
                        return;
                    case 4:
                        homeTeam.moveLeft();
                        return;
                    case 6:
                        homeTeam.moveRight();
                        return;
                    case 7:
                        homeTeam.faceBackWest();
                        return;
                    case 8:
                        homeTeam.moveDown();
                        return;
                    case 9:
                        homeTeam.faceBackEast();
                        return;
                    case 10:
                        homeTeam.passLeft();
                        return;
                    case 11:
                        homeTeam.passRight();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
