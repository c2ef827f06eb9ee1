import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// ─────────────────────────────────────────────────────────────────────
// LeagueSchedule: full Super League season (28 rounds x 6 fixtures each)
//                 plus the play-offs and then the Challenge Cup.
//
// Data layout:
//   slotPairs[]  - static fixture table: index = round*6 + fixtureNum
//                  indices 0-167  = home teams,  168-335 = away teams
//   slotScores[] - scores for each fixture, same index scheme, followed by
//                  the play-off scores at 336-347; -1 = unplayed
// ─────────────────────────────────────────────────────────────────────
public final class LeagueSchedule {
    // ── Seed and RNG ─────────────────────────────────────────────
    private static Random rng;
    private static int seed;

    // ── Season fixture table ─────────────────────────────────────
    public static int[] slotPairs;      // teams playing in each fixture slot
    public static int[] slotScores;     // scores; -1 = not yet played

    // ── Standings ────────────────────────────────────────────────
    // Each row: [0]=played, [1]=wins, [2]=draws, [3]=losses,
    //           [4]=points for, [5]=points against, [6]=diff, [7]=pts, [8]=team index
    public static int[][] standings;

    // ── Play-Off finalists ───────────────────────────────────────
    // finalists[k] and finalists[k + 6] are the two sides of play-off match k
    public static int[] finalists;

    // ── Misc flags ───────────────────────────────────────────────
    public static boolean interchange; // true = interchange screen instead of line-up
    public static boolean loadFailed;  // true = no save found, use defaults

    static {
        // 28 rounds x 6 fixtures = 168 pairs. Home teams fill 0-167 and the matching away team
        // sits 168 later.
        slotPairs = new int[336];
        for (int r = 0; r < 28; r++) {
            for (int f = 0; f < 6; f++) {
                int home = 0, away = 0;
                // Rounds 0-10: team 11 meets team r, and the others pair (r + f) mod 11 at home
                // with (r - f) mod 11 away. Example: r = 2, f = 3 gives 5 v 10.
                if (r < 11) {
                    // Rounds 0-10: classic rotation
                    if (f == 0) {
                        home = r;
                        away = 11;
                    } else {
                        home = r + f >= 11 ? r + f - 11 : r + f;
                        // r - f is at least -10, so adding 11 when it is negative is a mod 11.
                        away = r - f + 11 >= 11 ? r - f : r - f + 11;
                    }
                } else if (r < 22) {
                    // Rounds 11-21: reverse rotation
                    if (f == 0) {
                        // Rounds 11-21 repeat rounds 0-10 with the sides swapped. With s = r - 11,
                        // home is (s - f) mod 11 and away is (s + f) mod 11. Example: r = 13, f =
                        // 3 gives 10 v 5, the reverse of round 2.
                        home = 11;
                        away = r - 11;
                    } else {
                        home = r - f >= 11 ? r - 11 - f : r - f;
                        away = r - 11 + f >= 11 ? r - 11 + f - 11 : r + f - 11;
                    }
                } else if (r < 28) {
                    // Rounds 22-27: pure round-robin
                    home = f * 2;
                    // Rounds 22-27: even-numbered teams are always at home and odd ones away. Team
                    // 2f meets the odd team 2(r - 22) + 1 places on. Example: r = 23, f = 5 gives
                    // 10 v 1.
                    away = (f * 2 + (r - 22) * 2 + 1) % 12;
                }
                slotPairs[r * 6 + f] = home;
                slotPairs[r * 6 + f + 168] = away;
            }
        }
    }

    // ── View mode ────────────────────────────────────────────────
    // 0=line-up/interchange, 1=standings,
    // 2=season fixtures, 3=records, 4=challenge cup, 5=more standings (for/against)

    // ── Rendering state ──────────────────────────────────────────
    public static int viewMode;
    public static int panelTop;
    public static int panelWidth;
    public static int rowHeight = 13;
    public static String[] rowTexts;
    public static int rowCount;
    public static int scrollOffset;
    public static int cursor;
    public static int itemCount;
    public static int highlighted = -1; // marked row (-1 = none)
    public static boolean loaded = false; // true once cup bracket is built

    // ── Persistence ──────────────────────────────────────────────
    private static RecordStore store;

    // ── Set the active view and reset scroll/cursor ──────────────
    public static void setView(int mode) {
        viewMode = mode;
        highlighted = -1;
        scrollOffset = 0;
        cursor = 0;
        // Screen state 4 overrides the view mode's own cursor rules.
        if (GameCanvas.screenState == 4) {
            // Screen state 4: mark the reserve slot and put the cursor on row 13
            highlighted = GameCanvas.homeTeam.focusIndex;
            cursor = 13;
            scrollOffset = 8;
        } else if (viewMode == 2) {
            // Season view: cursor on the current round
            cursor = GameCanvas.seasonRound;
            // Rounds 28-33 all show the play-off chart, so later rounds are held at 33.
            if (cursor > 33) cursor = 33;
        } else if (viewMode == 4) {
            // Cup view: cursor on current round
            cursor = GameCanvas.seasonRound - 34;
            // The bracket is drawn once. Later calls only move the cursor, so re-entering the view
            // keeps the same draw.
            if (!loaded) {
                buildBracket(GameCanvas.seasonRound);
                loaded = true;
            }
        }
    }

    // ────────────────────────────────────────────────────────────
    // saveSettings: persist the main settings to RecordStore record 1.
    // Each value is stored as a single signed byte.
    // ────────────────────────────────────────────────────────────
    public static void saveSettings() {
        openStore();
        // Field order here must match the indices read back in loadSettings. Two timers are stored
        // in units of 10000 to fit a byte: 180000 becomes 18. Values above 1270000, or not
        // multiples of 10000, do not come back unchanged.
        byte[] data = new byte[]{ (byte) GameCanvas.selectedTeam, (byte) GameCanvas.awayTeamIndex, (byte) GameCanvas.seasonRound, (byte) GameCanvas.gameSpeed, (byte) GameCanvas.forwardPass, (byte) (GameCanvas.matchLength / 10000), (byte) GameCanvas.difficulty, (byte) GameCanvas.soundEnabled, (byte) GameCanvas.showHints, (byte) GameCanvas.stadium, (byte) GameCanvas.standsStyle, (byte) (GameCanvas.seasonLength / 10000), (byte) GameCanvas.seasonDifficulty };
        writeRecord(data, 1);
        closeStore();
    }

    // ────────────────────────────────────────────────────────────
    // loadSettings: read the 13-byte settings blob from RecordStore.
    //   If no save exists yet, all values fall back to defaults.
    // ────────────────────────────────────────────────────────────
    public static void loadSettings() {
        openStore();
        byte[] data = readRecord(1);
        loadFailed = data == null;
        closeStore();
        // All fields fall back together when record 1 is missing or unreadable. Indices 0-12 are
        // read, so a saved record must hold at least 13 bytes.
        GameCanvas.selectedTeam = loadFailed ? -1 : data[0];
        GameCanvas.awayTeamIndex = loadFailed ? 0 : data[1];
        GameCanvas.seasonRound = loadFailed ? 0 : data[2];
        GameCanvas.gameSpeed = loadFailed ? 2 : data[3];
        GameCanvas.forwardPass = loadFailed ? 1 : data[4];
        GameCanvas.matchLength = loadFailed ? 180000 : data[5] * 10000;
        GameCanvas.difficulty = loadFailed ? 0 : data[6];
        GameCanvas.soundEnabled = loadFailed ? 1 : data[7];
        GameCanvas.showHints = loadFailed ? 1 : data[8];
        GameCanvas.stadium = loadFailed ? 0 : data[9];
        GameCanvas.standsStyle = loadFailed ? 0 : data[10];
        GameCanvas.seasonLength = loadFailed ? 180000 : data[11] * 10000;
        GameCanvas.seasonDifficulty = loadFailed ? 0 : data[12];
    }

    // ────────────────────────────────────────────────────────────
    // newSeason: reset all score slots to -1 (not played),
    //   set the round counter to 0, and save the fixture list.
    // ────────────────────────────────────────────────────────────
    public static void newSeason() {
        // 348 = 336 league slots + 12 play-off slots, with -1 marking unplayed everywhere.
        slotScores = new int[348];
        for (int i = 0; i < slotScores.length; i++) slotScores[i] = -1;
        GameCanvas.seasonRound = 0;
        rng = new Random(System.currentTimeMillis());
        // The seed is cut to a byte because saveFixtures keeps it in one signed byte.
        // restoreFixtures rebuilds Random from that same value, so simulated results can be
        // regenerated instead of stored.
        seed = (byte) rng.nextInt();
        // Saving immediately overwrites record 2, so the previous season's results are gone once
        // this runs.
        saveFixtures();
    }

    // ────────────────────────────────────────────────────────────
    // saveFixtures: persist only the player's own fixtures
    //   (stored on record 2).  Compact format:
    //     byte[0] = seed, then the scores of the player's fixtures,
    //     then the 12 play-off score slots.
    // ────────────────────────────────────────────────────────────
    public static void saveFixtures() {
        int w = -1;
        // 69 bytes = 1 seed + 28 rounds x 2 scores for the player's one fixture per round + 12
        // play-off slots. This relies on every team appearing exactly once per round in slotPairs.
        byte[] data = new byte[69];
        // w starts at -1 and is pre-incremented, so the seed lands at byte 0.
        data[++w] = (byte) seed;
        for (int r = 0; r < 28; r++) {
            for (int f = 0; f < 6; f++) {
                if (slotPairs[r * 6 + f] == GameCanvas.homeTeamIndex || slotPairs[r * 6 + f + 168] == GameCanvas.homeTeamIndex) {
                    // Scores are narrowed to signed bytes, so only -128..127 survive; -1
                    // (unplayed) comes back unchanged.
                    data[++w] = (byte) slotScores[r * 6 + f];
                    data[++w] = (byte) slotScores[r * 6 + f + 168];
                }
            }
        }
        for (int s = 0; s < 12; s++) {
            data[++w] = (byte) slotScores[336 + s];
        }
        openStore();
        writeRecord(data, 2);
        closeStore();
        // Reloading straight away regenerates the simulated scores and standings from what was
        // just written, so in-memory state matches what a later load gives.
        restoreFixtures();
    }

    // ────────────────────────────────────────────────────────────
    // restoreFixtures: rebuild all scores from the save file.
    //   Fixtures not involving the player receive random scores
    //   seeded with the saved seed so they are always consistent.
    //   Then standings are recalculated and sorted.
    // ────────────────────────────────────────────────────────────
    public static void restoreFixtures() {
        int r = -1;
        openStore();
        byte[] data = readRecord(2);
        closeStore();
        if (data == null) {
            standings = new int[12][9];
            return;
        }
        r = r + 1;
        seed = data[r];
        // Simulated results are reproduced only while the order and count of nextInt calls below
        // stay the same. Fixtures are visited round by round, fixture by fixture, and the play-off
        // draws continue from the same generator. Adding, removing or reordering a call changes
        // every later simulated score of a saved season.
        rng = new Random(seed);
        slotScores = new int[348];
        // The 12 play-off slots come back from the last 12 bytes, so the player's own play-off
        // results survive; the rest start unplayed.
        for (int i = 0; i < slotScores.length; i++) slotScores[i] = i < 336 ? -1 : data[57 + i - 336];
        // Fill scores for every round already played this season
        for (int rnd = 0; rnd < 28; rnd++) {
            for (int fix = 0; fix < 6; fix++) {
                if (rnd < GameCanvas.seasonRound) {
                    int htm = slotPairs[rnd * 6 + fix];
                    int atm = slotPairs[rnd * 6 + fix + 168];
                    if (htm == GameCanvas.homeTeamIndex || atm == GameCanvas.homeTeamIndex) {
                        // The user's own fixture - load the real score from save
                        slotScores[rnd * 6 + fix] = data[++r];
                        slotScores[rnd * 6 + fix + 168] = data[++r];
                    } else {
                        // AI fixture - generate a plausible score from the seed
                        slotScores[rnd * 6 + fix] = rng.nextInt() % 30 + 30 + (atm - htm);
                        slotScores[rnd * 6 + fix + 168] = rng.nextInt() % 30 + 30 + (htm - atm);
                        // Clamp, since base 1 with a -11 shift would give -10.
                        slotScores[rnd * 6 + fix] = slotScores[rnd * 6 + fix] < 0 ? 0 : slotScores[rnd * 6 + fix];
                        slotScores[rnd * 6 + fix + 168] = slotScores[rnd * 6 + fix + 168] < 0 ? 0 : slotScores[rnd * 6 + fix + 168];
                    }
                }
            }
        }

        // Recalculate the full standings table from scratch
        if (slotScores[0] != -1) {
            standings = new int[12][9];
            for (int rnd = 0; rnd < 28; rnd++) {
                for (int fix = 0; fix < 6; fix++) {
                    if (slotScores[rnd * 6 + fix] != -1) {
                        int htm = slotPairs[rnd * 6 + fix];
                        int atm = slotPairs[rnd * 6 + fix + 168];
                        int hs = slotScores[rnd * 6 + fix];
                        int as = slotScores[rnd * 6 + fix + 168];
                        if (hs > as) {
                            standings[htm][1]++;
                            standings[atm][3]++;
                        } else if (hs < as) {
                            standings[atm][1]++;
                            standings[htm][3]++;
                        } else {
                            standings[atm][2]++;
                            standings[htm][2]++;
                        }
                        standings[htm][4] += hs;
                        standings[atm][4] += as;
                        standings[htm][5] += as;
                        standings[atm][5] += hs;
                        standings[htm][0]++;
                        standings[atm][0]++;
                        standings[htm][6] = standings[htm][4] - standings[htm][5];
                        standings[atm][6] = standings[atm][4] - standings[atm][5];
                        // Two points for a win, one for a draw. Example: 10 wins and 2 draws give
                        // 22.
                        standings[htm][7] = standings[htm][1] * 2 + standings[htm][2];
                        standings[atm][7] = standings[atm][1] * 2 + standings[atm][2];
                        // Column 8 keeps the team's identity once rows are reordered below. Before
                        // sorting, row i is team i.
                        standings[htm][8] = htm;
                        standings[atm][8] = atm;
                    }
                }
            }
        } else {
            // Season not started - seed the index column so sorting has a key
            standings = new int[12][9];
            for (int rnd = 0; rnd < 28; rnd++) {
                for (int fix = 0; fix < 6; fix++) {
                    int htm = slotPairs[rnd * 6 + fix];
                    int atm = slotPairs[rnd * 6 + fix + 168];
                    // Every team appears in the scan, so each of the 12 rows gets its own index
                    // even with no games played.
                    standings[htm][8] = htm;
                    standings[atm][8] = atm;
                }
            }
        }

        // Sort standings: primary key = points, secondary = points difference
        int[][] sorted = new int[12][9];
        for (int i = 0; i < 12; i++) {
            // Rows are moved by reference, so sorted shares the int[] rows of standings.
            sorted[i] = standings[i];
            // Insertion sort, descending by points * 10000 + difference. Example: 20 pts and +35
            // gives 200035, while 20 pts and -5 gives 199995. Points stay dominant while the
            // difference is within 4999 either way. Equal keys keep their earlier order because
            // the comparison is strict.
            for (int j = i; j > 0 && sorted[j][7] * 10000 + sorted[j][6] > sorted[j - 1][7] * 10000 + sorted[j - 1][6]; j--) {
                int[] temp = sorted[j];
                sorted[j] = sorted[j - 1];
                sorted[j - 1] = temp;
            }
        }
        standings = sorted;

        // Build the six play-off fixtures from the standings
        finalists = new int[12];
        if (GameCanvas.seasonRound > 27) {
            finalists[0] = standings[2][8];
            finalists[6] = standings[5][8];
            if (finalists[0] != GameCanvas.homeTeamIndex && finalists[6] != GameCanvas.homeTeamIndex) {
                // Play-off scores are clamped at 0, as the league's are, so that none reads as -1,
                // unplayed.
                slotScores[336] = java.lang.Math.max(0, rng.nextInt() % 30 + 30 + (finalists[6] - finalists[0]));
                slotScores[342] = java.lang.Math.max(0, rng.nextInt() % 30 + 30 + (finalists[0] - finalists[6]));
                // A simulated match advances seasonRound only while it is the current round, 28
                // plus its number, which is what lets the later thresholds (29, 31, 32) pass and
                // leaves a second call with nothing to advance. With the player in none of the six,
                // 28 goes to 34 in one call, so the blocks must stay in this order.
                if (GameCanvas.seasonRound == 28) GameCanvas.seasonRound++;
            }
        } else {
            slotScores[336] = -1;
            slotScores[342] = -1;
            finalists[0] = -1;
            finalists[6] = -1;
        }
        if (GameCanvas.seasonRound > 27) {
            finalists[1] = standings[3][8];
            finalists[7] = standings[4][8];
            if (finalists[1] != GameCanvas.homeTeamIndex && finalists[7] != GameCanvas.homeTeamIndex) {
                slotScores[337] = java.lang.Math.max(0, rng.nextInt() % 30 + 30 + (finalists[7] - finalists[1]));
                slotScores[343] = java.lang.Math.max(0, rng.nextInt() % 30 + 30 + (finalists[1] - finalists[7]));
                if (GameCanvas.seasonRound == 29) GameCanvas.seasonRound++;
            }
        } else {
            slotScores[337] = -1;
            slotScores[343] = -1;
            finalists[1] = -1;
            finalists[7] = -1;
        }
        if (GameCanvas.seasonRound > 29) {
            // On a draw the second side goes through, since only a strictly higher first-side
            // score picks the first side.
            if (slotScores[336] != -1) finalists[2] = slotScores[336] > slotScores[342] ? finalists[0] : finalists[6]; else finalists[2] = -1;
            if (slotScores[337] != -1) finalists[8] = slotScores[337] > slotScores[343] ? finalists[1] : finalists[7]; else finalists[8] = -1;
            // Both feeding matches must be scored before this one is simulated.
            if (finalists[2] != GameCanvas.homeTeamIndex && finalists[8] != GameCanvas.homeTeamIndex && slotScores[336] != -1 && slotScores[337] != -1) {
                slotScores[338] = java.lang.Math.max(0, rng.nextInt() % 30 + 30 + (finalists[8] - finalists[2]));
                slotScores[344] = java.lang.Math.max(0, rng.nextInt() % 30 + 30 + (finalists[2] - finalists[8]));
                if (GameCanvas.seasonRound == 30) GameCanvas.seasonRound++;
            }
        } else {
            slotScores[338] = -1;
            slotScores[344] = -1;
            finalists[2] = -1;
            finalists[8] = -1;
        }
        if (GameCanvas.seasonRound > 27) {
            finalists[3] = standings[0][8];
            finalists[9] = standings[1][8];
            if (finalists[3] != GameCanvas.homeTeamIndex && finalists[9] != GameCanvas.homeTeamIndex) {
                slotScores[339] = java.lang.Math.max(0, rng.nextInt() % 30 + 30 + (finalists[9] - finalists[3]));
                slotScores[345] = java.lang.Math.max(0, rng.nextInt() % 30 + 30 + (finalists[3] - finalists[9]));
                if (GameCanvas.seasonRound == 31) GameCanvas.seasonRound++;
            }
        } else {
            slotScores[339] = -1;
            slotScores[345] = -1;
            finalists[3] = -1;
            finalists[9] = -1;
        }
        if (GameCanvas.seasonRound > 31) {
            if (slotScores[338] != -1) finalists[4] = slotScores[338] > slotScores[344] ? finalists[2] : finalists[8]; else finalists[4] = -1;
            // The comparison is reversed here: the side that scored less in match 3 is taken, so
            // match 4 gets match 3's loser. On a draw that is the first side, as the second goes
            // through to match 5.
            if (slotScores[339] != -1) finalists[10] = slotScores[339] <= slotScores[345] ? finalists[3] : finalists[9]; else finalists[10] = -1;
            if (finalists[4] != GameCanvas.homeTeamIndex && finalists[10] != GameCanvas.homeTeamIndex && slotScores[338] != -1 && slotScores[339] != -1) {
                slotScores[340] = java.lang.Math.max(0, rng.nextInt() % 30 + 30 + (finalists[10] - finalists[4]));
                slotScores[346] = java.lang.Math.max(0, rng.nextInt() % 30 + 30 + (finalists[4] - finalists[10]));
                if (GameCanvas.seasonRound == 32) GameCanvas.seasonRound++;
            }
        } else {
            slotScores[340] = -1;
            slotScores[346] = -1;
            finalists[4] = -1;
            finalists[10] = -1;
        }
        if (GameCanvas.seasonRound > 32) {
            // Match 3's winner goes straight on to match 5.
            if (slotScores[339] != -1) finalists[5] = slotScores[339] > slotScores[345] ? finalists[3] : finalists[9]; else finalists[5] = -1;
            if (slotScores[340] != -1) finalists[11] = slotScores[340] > slotScores[346] ? finalists[4] : finalists[10]; else finalists[11] = -1;
            if (finalists[5] != GameCanvas.homeTeamIndex && finalists[11] != GameCanvas.homeTeamIndex && slotScores[339] != -1 && slotScores[340] != -1) {
                slotScores[341] = java.lang.Math.max(0, rng.nextInt() % 30 + 30 + (finalists[11] - finalists[5]));
                slotScores[347] = java.lang.Math.max(0, rng.nextInt() % 30 + 30 + (finalists[5] - finalists[11]));
                if (GameCanvas.seasonRound == 33) GameCanvas.seasonRound++;
            }
        } else {
            slotScores[341] = -1;
            slotScores[347] = -1;
            finalists[5] = -1;
            finalists[11] = -1;
        }
    }

    // ────────────────────────────────────────────────────────────
    // recordResult: store the player's score and the opponent's
    //   score into the appropriate slot.
    // Slot ranges:
    //   0-167   = regular season home scores
    //   168-335 = regular season away scores
    //   336-347 = play-off fixtures
    // Returns the cup winner's team index once the cup is decided,
    //   or -1 otherwise.
    // ────────────────────────────────────────────────────────────
    public static int recordResult(int round, int homeScore, int awayScore) {
        // homeScore is the player's score and awayScore the opponent's. The regular-season branch
        // flips them when the player is the away side of the fixture.
        if (round < 28) {
            // Regular season: scan all 6 fixtures for that round
            for (int f = 0; f < 6; f++) {
                if (slotPairs[round * 6 + f] == GameCanvas.homeTeamIndex) {
                    // Our home game: user's score goes in the home-team slot
                    slotScores[round * 6 + f] = homeScore;
                    slotScores[round * 6 + f + 168] = awayScore;
                } else if (slotPairs[round * 6 + f + 168] == GameCanvas.homeTeamIndex) {
                    // Our away game: user's score goes in the away-team slot
                    slotScores[round * 6 + f] = awayScore;
                    slotScores[round * 6 + f + 168] = homeScore;
                }
            }
        } else if (round < 34) {
            // Play-off match k = round - 28: the first side at 336 + k, the second at 342 + k
            slotScores[(isHomeSide(round) ? 336 : 342) + round - 28] = homeScore;
            slotScores[(isHomeSide(round) ? 342 : 336) + round - 28] = awayScore;
        } else {
            // Challenge Cup: record score for current round
            scoreTexts[32 - roundsLeft][0] = homeScore + "";
            scoreTexts[32 - roundsLeft][1] = awayScore + "";
            // A draw counts as the player going through; only a lower score loses.
            if (homeScore < awayScore) {
                // Player lost: play out the rest of the cup, or the opponent won the final
                if (roundsLeft > 2) return resolveBracket(); else return GameCanvas.awayTeamIndex;
            } else {
                // Winning with roundsLeft 2 is winning the final. Winning an earlier round returns
                // -1.
                if (roundsLeft == 2) return GameCanvas.homeTeamIndex;
            }
        }
        return -1;
    }

    // ────────────────────────────────────────────────────────────
    // isHomeSide: for a given round, return true if the player's team
    //   is on the home side of the fixture.
    // ────────────────────────────────────────────────────────────
    public static boolean isHomeSide(int round) {
        // In cup rounds the opponent is held in GameCanvas.awayTeamIndex, which buildBracket sets.
        if (round >= 34) return true; // cup: always home
        if (round >= 28) {
            // Play-off rounds: check the finalists array
            if (finalists[round - 28] == GameCanvas.homeTeamIndex) return true;
            if (finalists[round - 28 + 6] == GameCanvas.homeTeamIndex) return false;
        } else {
            // Regular season: scan slot table
            for (int f = 0; f < 6; f++) {
                if (slotPairs[round * 6 + f] == GameCanvas.homeTeamIndex) return true;
                if (slotPairs[round * 6 + f + 168] == GameCanvas.homeTeamIndex) return false;
            }
        }
        return false;
    }

    // ────────────────────────────────────────────────────────────
    // opponentOf: return the team index of our player's opponent for
    //   the given round.  Returns 1 for cup, 0 if not found.
    // ────────────────────────────────────────────────────────────
    public static int opponentOf(int round) {
        // The cup opponent is not looked up here; buildBracket keeps GameCanvas.awayTeamIndex for
        // it.
        if (round >= 34) return 1;
        if (round >= 28) {
            if (finalists[round - 28] == GameCanvas.homeTeamIndex) return finalists[round - 28 + 6];
            if (finalists[round - 28 + 6] == GameCanvas.homeTeamIndex) return finalists[round - 28];
        } else {
            for (int f = 0; f < 6; f++) {
                if (slotPairs[round * 6 + f] == GameCanvas.homeTeamIndex) return slotPairs[round * 6 + f + 168];
                if (slotPairs[round * 6 + f + 168] == GameCanvas.homeTeamIndex) return slotPairs[round * 6 + f];
            }
        }
        return 0;
    }

    // ────────────────────────────────────────────────────────────
    // paint: render the current league view into the panel area.
    //   Sets panelWidth, rowCount, itemCount, rowTexts for the active
    //   view and then draws the list with scroll and selection highlight.
    // ────────────────────────────────────────────────────────────
    public static void paint(Graphics g) {
        // Each case sets its own geometry, and row height is reset first so the 12-pixel views do
        // not carry over.
        rowHeight = 13;
        switch (viewMode) {
            case 0:
                // Line-up or interchange bench
                int total = LeagueSchedule.itemCount = LeagueSchedule.interchange ? 17 : GameCanvas.homeTeam.playersArray.length;
                LeagueSchedule.rowCount = 5;
                LeagueSchedule.panelTop = GameCanvas.panelBottom - LeagueSchedule.rowCount * LeagueSchedule.rowHeight - 30;
                LeagueSchedule.panelWidth = 150;
                LeagueSchedule.rowTexts = new String[total];
                for (int i = 0; i < total; i++) {
                    Player2 p = GameCanvas.homeTeam.playersArray[i];
                    LeagueSchedule.rowTexts[i] = p.name;
                }
                if (LeagueSchedule.interchange) GameCanvas.drawText("Interchange", 4, 5); else GameCanvas.drawText("Line Up", 4, 5);
                if (LeagueSchedule.highlighted == -1) {
                    // Cursor only: single player panel
                    GameCanvas.homeTeam.playersArray[LeagueSchedule.cursor].drawRow(g, GameCanvas.panelTop + 32, LeagueSchedule.cursor);
                } else {
                    // Swap staged: show both players for comparison
                    GameCanvas.homeTeam.playersArray[LeagueSchedule.highlighted].drawRow(g, GameCanvas.panelTop + 32, LeagueSchedule.highlighted);
                    GameCanvas.homeTeam.playersArray[LeagueSchedule.cursor].drawRow(g, GameCanvas.panelTop + 76, LeagueSchedule.cursor);
                }
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                break;
            case 1:
                // Points standings (P W D L S columns)
                LeagueSchedule.rowHeight = 12;
                panelTop = GameCanvas.panelTop + 42;
                GameCanvas.drawText("Standings", 4, 5);
                GameCanvas.drawText("P~W~D~L~S", GameCanvas.panelLeft + 60, GameCanvas.panelTop + 24);
                panelWidth = GameCanvas.panelWidth - 28;
                LeagueSchedule.rowCount = 12;
                itemCount = 12;
                rowTexts = new String[12];
                for (int i = 0; i < rowTexts.length; i++) {
                    rowTexts[i] = GameCanvas.teamCodes[standings[i][8]] + "~" + standings[i][0] + "~" + standings[i][1] + "~" + standings[i][2] + "~" + standings[i][3] + "~" + standings[i][7];
                    if (standings[i][8] == GameCanvas.homeTeamIndex) LeagueSchedule.highlighted = i;
                }
                break;
            case 2:
                // Season results: rounds 0-27 are shown as six fixture tiles
                // in two columns, rounds 28-33 as the play-off chart.
                int totalRounds = 35;
                itemCount = totalRounds;
                if (cursor < 28) {
                    GameCanvas.drawText("Super League Rnd " + (cursor + 1), 4, 5);
                    // Scores are revealed once a fixture is played; future ones show --
                    for (int i = 0; i < 6; i++) {
                        if (slotScores[cursor * 6 + i] != -1) {
                            // The winning side's half of the tile gets the other colour
                            boolean awayWon = slotScores[cursor * 6 + i + 168] < slotScores[cursor * 6 + i];
                            // Fixture i goes to (23 + (i % 2) * 82, 55 + (i / 2) * 40), so fixture
                            // 5 sits at (105, 135).
                            drawMatchBox(g, 23 + (i % 2) * 82, 55 + (i / 2) * 40, GameCanvas.teamCodes[slotPairs[cursor * 6 + i]] + ":" + slotScores[cursor * 6 + i], GameCanvas.teamCodes[slotPairs[cursor * 6 + i + 168]] + ":" + slotScores[cursor * 6 + i + 168], awayWon ? 0x68532A : 0xA17829, awayWon ? 0xA17829 : 0x68532A);
                        } else {
                            // A bottom colour of 0 skips the half-fill, leaving the whole tile one
                            // colour for unplayed fixtures.
                            drawMatchBox(g, 23 + (i % 2) * 82, 55 + (i / 2) * 40, GameCanvas.teamCodes[slotPairs[cursor * 6 + i]] + ":--", GameCanvas.teamCodes[slotPairs[cursor * 6 + i + 168]] + ":--", 0x3366BB, 0);
                        }
                    }
                } else if (cursor < 34) {
                    // Play-off chart: one tile per play-off match.
                    GameCanvas.drawText("Super League Finals", 4, 5);
                    if (slotScores[336] != -1) {
                        boolean w = slotScores[336] > slotScores[342];
                        // Chart positions: match 0 at (23, 55), 1 at (23, 95), 2 at (105, 95), 3
                        // at (23, 135), 4 at (105, 135), 5 at (64, 175).
                        drawMatchBox(g, 23, 55, GameCanvas.teamCodes[finalists[0]] + ":" + slotScores[336], GameCanvas.teamCodes[finalists[6]] + ":" + slotScores[342], w ? 0x68532A : 0xA17829, w ? 0xA17829 : 0x68532A);
                    } else {
                        // Sides not yet known are -1 and print as ???.
                        drawMatchBox(g, 23, 55, finalists[0] != -1 ? GameCanvas.teamCodes[finalists[0]] + ":--" : "???:--", finalists[6] != -1 ? GameCanvas.teamCodes[finalists[6]] + ":--" : "???:--", 0x3366BB, 0);
                    }
                    if (slotScores[337] != -1) {
                        boolean w = slotScores[337] > slotScores[343];
                        drawMatchBox(g, 23, 95, GameCanvas.teamCodes[finalists[1]] + ":" + slotScores[337], GameCanvas.teamCodes[finalists[7]] + ":" + slotScores[343], w ? 0x68532A : 0xA17829, w ? 0xA17829 : 0x68532A);
                    } else {
                        drawMatchBox(g, 23, 95, finalists[1] != -1 ? GameCanvas.teamCodes[finalists[1]] + ":--" : "???:--", finalists[7] != -1 ? GameCanvas.teamCodes[finalists[7]] + ":--" : "???:--", 0x3366BB, 0);
                    }
                    if (slotScores[338] != -1) {
                        boolean w = slotScores[338] > slotScores[344];
                        drawMatchBox(g, 105, 95, GameCanvas.teamCodes[finalists[2]] + ":" + slotScores[338], GameCanvas.teamCodes[finalists[8]] + ":" + slotScores[344], w ? 0x68532A : 0xA17829, w ? 0xA17829 : 0x68532A);
                    } else {
                        drawMatchBox(g, 105, 95, finalists[2] != -1 ? GameCanvas.teamCodes[finalists[2]] + ":--" : "???:--", finalists[8] != -1 ? GameCanvas.teamCodes[finalists[8]] + ":--" : "???:--", 0x3366BB, 0);
                    }
                    if (slotScores[339] != -1) {
                        boolean w = slotScores[339] > slotScores[345];
                        drawMatchBox(g, 23, 135, GameCanvas.teamCodes[finalists[3]] + ":" + slotScores[339], GameCanvas.teamCodes[finalists[9]] + ":" + slotScores[345], w ? 0x68532A : 0xA17829, w ? 0xA17829 : 0x68532A);
                    } else {
                        drawMatchBox(g, 23, 135, finalists[3] != -1 ? GameCanvas.teamCodes[finalists[3]] + ":--" : "???:--", finalists[9] != -1 ? GameCanvas.teamCodes[finalists[9]] + ":--" : "???:--", 0x3366BB, 0);
                    }
                    if (slotScores[340] != -1) {
                        boolean w = slotScores[340] > slotScores[346];
                        drawMatchBox(g, 105, 135, GameCanvas.teamCodes[finalists[4]] + ":" + slotScores[340], GameCanvas.teamCodes[finalists[10]] + ":" + slotScores[346], w ? 0x68532A : 0xA17829, w ? 0xA17829 : 0x68532A);
                    } else {
                        drawMatchBox(g, 105, 135, finalists[4] != -1 ? GameCanvas.teamCodes[finalists[4]] + ":--" : "???:--", finalists[10] != -1 ? GameCanvas.teamCodes[finalists[10]] + ":--" : "???:--", 0x3366BB, 0);
                    }
                    if (slotScores[341] != -1) {
                        boolean w = slotScores[341] > slotScores[347];
                        drawMatchBox(g, 64, 175, GameCanvas.teamCodes[finalists[5]] + ":" + slotScores[341], GameCanvas.teamCodes[finalists[11]] + ":" + slotScores[347], w ? 0x68532A : 0xA17829, w ? 0xA17829 : 0x68532A);
                    } else {
                        drawMatchBox(g, 64, 175, finalists[5] != -1 ? GameCanvas.teamCodes[finalists[5]] + ":--" : "???:--", finalists[11] != -1 ? GameCanvas.teamCodes[finalists[11]] + ":--" : "???:--", 0x3366BB, 0);
                    }

                    // Small 12x24 boxes left of each row of tiles, with two labels each
                    int tieY = 55 + GameCanvas.panelTop;
                    g.setColor(0xA17829); g.fillRect(GameCanvas.panelLeft + 10, tieY, 12, 24);
                    g.setColor(0xCC9933); g.drawRect(GameCanvas.panelLeft + 10, tieY, 12, 24);
                    g.setColor(0xA17829); g.fillRect(GameCanvas.panelLeft + 10, tieY + 40, 12, 24);
                    g.setColor(0xCC9933); g.drawRect(GameCanvas.panelLeft + 10, tieY + 40, 12, 24);
                    g.setColor(0xA17829); g.fillRect(GameCanvas.panelLeft + 10, tieY + 80, 12, 24);
                    g.setColor(0xCC9933); g.drawRect(GameCanvas.panelLeft + 10, tieY + 80, 12, 24);
                    // The numbers beside each left-hand tile are the league positions feeding it:
                    // 3 and 6 for match 0, 4 and 5 for match 1, 1 and 2 for match 3.
                    GameCanvas.drawLabelAndNumber("", 3, GameCanvas.panelLeft + 13, tieY - 1);
                    GameCanvas.drawLabelAndNumber("", 6, GameCanvas.panelLeft + 13, tieY + 13 - 2);
                    GameCanvas.drawLabelAndNumber("", 4, GameCanvas.panelLeft + 13, tieY + 40 - 1);
                    GameCanvas.drawLabelAndNumber("", 5, GameCanvas.panelLeft + 13, tieY + 13 - 2 + 40);
                    GameCanvas.drawLabelAndNumber("", 1, GameCanvas.panelLeft + 13, tieY + 80 - 1);
                    GameCanvas.drawLabelAndNumber("", 2, GameCanvas.panelLeft + 13, tieY + 13 - 2 + 80);

                    // koY equals GameCanvas.panelTop, so koY + 67 is 12 px into the match-0 tile,
                    // near its middle.
                    int koY = tieY - 55;

                    // Connector lines with arrow heads leading from each match to the next
                    g.setColor(0xF4CA66);
                    g.drawLine(GameCanvas.panelLeft + 73, koY + 67, GameCanvas.panelLeft + 94, koY + 67);
                    g.drawLine(GameCanvas.panelLeft + 94, koY + 67, GameCanvas.panelLeft + 94, koY + 101);
                    g.drawLine(GameCanvas.panelLeft + 94, koY + 101, GameCanvas.panelLeft + 101, koY + 101);
                    // Each pair of short vertical lines, 3 px and 5 px long, forms the arrow head
                    // at the end of a connector.
                    g.drawLine(GameCanvas.panelLeft + 100, koY + 100, GameCanvas.panelLeft + 100, koY + 102);
                    g.drawLine(GameCanvas.panelLeft + 99, koY + 99, GameCanvas.panelLeft + 99, koY + 103);
                    g.drawLine(GameCanvas.panelLeft + 73, koY + 107, GameCanvas.panelLeft + 94, koY + 107);
                    g.drawLine(GameCanvas.panelLeft + 94, koY + 107, GameCanvas.panelLeft + 94, koY + 113);
                    g.drawLine(GameCanvas.panelLeft + 94, koY + 113, GameCanvas.panelLeft + 101, koY + 113);
                    g.drawLine(GameCanvas.panelLeft + 100, koY + 112, GameCanvas.panelLeft + 100, koY + 114);
                    g.drawLine(GameCanvas.panelLeft + 99, koY + 111, GameCanvas.panelLeft + 99, koY + 115);
                    g.drawLine(GameCanvas.panelLeft + 155, koY + 107, GameCanvas.panelLeft + 160, koY + 107);
                    g.drawLine(GameCanvas.panelLeft + 160, koY + 107, GameCanvas.panelLeft + 160, koY + 128);
                    g.drawLine(GameCanvas.panelLeft + 160, koY + 128, GameCanvas.panelLeft + 94, koY + 128);
                    g.drawLine(GameCanvas.panelLeft + 94, koY + 128, GameCanvas.panelLeft + 94, koY + 141);
                    g.drawLine(GameCanvas.panelLeft + 94, koY + 141, GameCanvas.panelLeft + 101, koY + 141);
                    g.drawLine(GameCanvas.panelLeft + 100, koY + 140, GameCanvas.panelLeft + 100, koY + 142);
                    g.drawLine(GameCanvas.panelLeft + 99, koY + 139, GameCanvas.panelLeft + 99, koY + 143);
                    // Lines from match 339/345 depend on which side won it
                    boolean matchThreeFirstSideWon = slotScores[339] > slotScores[345];
                    if (matchThreeFirstSideWon) {
                        g.drawLine(GameCanvas.panelLeft + 73, koY + 141, GameCanvas.panelLeft + 80, koY + 141);
                        // The gap from 151 to 155 lets the horizontal line at 153 cross without
                        // touching.
                        g.drawLine(GameCanvas.panelLeft + 80, koY + 141, GameCanvas.panelLeft + 80, koY + 151);
                        g.drawLine(GameCanvas.panelLeft + 80, koY + 155, GameCanvas.panelLeft + 80, koY + 171);
                        g.drawLine(GameCanvas.panelLeft + 73, koY + 153, GameCanvas.panelLeft + 101, koY + 153);
                    } else {
                        g.drawLine(GameCanvas.panelLeft + 73, koY + 141, GameCanvas.panelLeft + 86, koY + 141);
                        g.drawLine(GameCanvas.panelLeft + 86, koY + 141, GameCanvas.panelLeft + 86, koY + 153);
                        g.drawLine(GameCanvas.panelLeft + 86, koY + 153, GameCanvas.panelLeft + 101, koY + 153);
                        g.drawLine(GameCanvas.panelLeft + 73, koY + 153, GameCanvas.panelLeft + 80, koY + 153);
                        g.drawLine(GameCanvas.panelLeft + 80, koY + 153, GameCanvas.panelLeft + 80, koY + 171);
                    }
                    g.drawLine(GameCanvas.panelLeft + 78, koY + 169, GameCanvas.panelLeft + 82, koY + 169);
                    g.drawLine(GameCanvas.panelLeft + 79, koY + 170, GameCanvas.panelLeft + 81, koY + 170);
                    g.drawLine(GameCanvas.panelLeft + 100, koY + 152, GameCanvas.panelLeft + 100, koY + 154);
                    g.drawLine(GameCanvas.panelLeft + 99, koY + 151, GameCanvas.panelLeft + 99, koY + 155);
                    g.drawLine(GameCanvas.panelLeft + 155, koY + 147, GameCanvas.panelLeft + 160, koY + 147);
                    g.drawLine(GameCanvas.panelLeft + 160, koY + 147, GameCanvas.panelLeft + 160, koY + 167);
                    g.drawLine(GameCanvas.panelLeft + 160, koY + 167, GameCanvas.panelLeft + 94, koY + 167);
                    g.drawLine(GameCanvas.panelLeft + 94, koY + 167, GameCanvas.panelLeft + 94, koY + 171);
                    g.drawLine(GameCanvas.panelLeft + 92, koY + 169, GameCanvas.panelLeft + 96, koY + 169);
                    g.drawLine(GameCanvas.panelLeft + 93, koY + 170, GameCanvas.panelLeft + 95, koY + 170);
                }
                // Returns early so the shared list panel below is not drawn over the tiles.
                return;
            case 3:
                GameCanvas.drawText("Records", 4, 5);
                break;
            case 4:
                // Cup bracket lines (each line = one match)
                GameCanvas.drawText("Challenge Cup", 4, 5);
                LeagueSchedule.panelTop = GameCanvas.panelTop + 40;
                LeagueSchedule.panelWidth = GameCanvas.panelWidth - 8;
                // Eight rows, or fewer once a round has fewer ties.
                LeagueSchedule.rowCount = java.lang.Math.min(8, LeagueSchedule.homeTeams.length);
                rowTexts = new String[LeagueSchedule.homeTeams.length];
                itemCount = rowTexts.length;
                for (int i = 0; i < rowTexts.length; i++) {
                    rowTexts[i] = LeagueSchedule.homeTeams[i] + " vs " + LeagueSchedule.awayTeams[i];
                    // Ties are matched by team code string, and the last matching tie gets the
                    // highlight.
                    if (LeagueSchedule.matchups[i][0].equals(GameCanvas.teamCodes[GameCanvas.homeTeamIndex]) || LeagueSchedule.matchups[i][1].equals(GameCanvas.teamCodes[GameCanvas.homeTeamIndex])) LeagueSchedule.highlighted = i;
                }
                break;
            case 5:
                // Points for, against and difference (F A D columns)
                LeagueSchedule.rowHeight = 12;
                panelTop = GameCanvas.panelTop + 42;
                GameCanvas.drawText("More Standings", 4, 5);
                GameCanvas.drawText("F~~A~~D", GameCanvas.panelLeft + 60, GameCanvas.panelTop + 24);
                panelWidth = GameCanvas.panelWidth - 20;
                LeagueSchedule.rowCount = 12;
                itemCount = 12;
                rowTexts = new String[12];
                for (int i = 0; i < rowTexts.length; i++) {
                    rowTexts[i] = GameCanvas.teamCodes[standings[i][8]] + "~" + standings[i][4] + "~" + standings[i][5] + "~" + standings[i][6];
                    if (standings[i][8] == GameCanvas.homeTeamIndex) LeagueSchedule.highlighted = i;
                }
                break;
        }
        g.setColor(0x3564B5); // blue panel fill
        // The panel is centred with offset (GameCanvas.panelWidth - panelWidth) / 2. Its height is
        // rowHeight * rowCount + 5, so 12 * 12 + 5 = 149 for the standings.
        g.fillRect(GameCanvas.panelLeft + (GameCanvas.panelWidth - panelWidth) / 2, panelTop, panelWidth, rowHeight * rowCount + 5);
        g.setColor(0xC49A36); // gold border
        g.drawRect(GameCanvas.panelLeft + (GameCanvas.panelWidth - panelWidth) / 2, panelTop, panelWidth - 1, rowHeight * rowCount + 5);
        g.setColor(0xF4CA66); // light yellow outer edge
        g.drawRect(GameCanvas.panelLeft + (GameCanvas.panelWidth - panelWidth) / 2 - 1, panelTop - 1, panelWidth - 1, rowHeight * rowCount + 5);
        // Draw each visible row: cursor fill first, then marked-row fill
        for (int i = 0; i < rowCount; i++) {
            // The marked fill is drawn after the cursor fill, so a marked row under the cursor
            // shows the marked colour. rowTexts must hold at least scrollOffset + rowCount
            // entries.
            if (cursor == scrollOffset + i && (viewMode == 4 || viewMode == 0 || viewMode == 3 && scrollOffset + i % 2 == 1)) {
                g.setColor(0x122B72); // selection fill (dark blue)
                g.fillRect(GameCanvas.panelLeft + (GameCanvas.panelWidth - panelWidth) / 2 + 1, rowHeight * i + panelTop + 2, panelWidth - 3, rowHeight + 1);
            }
            if (viewMode != 3 && highlighted == scrollOffset + i) {
                g.setColor(0x555577); // marked-row fill
                g.fillRect(GameCanvas.panelLeft + (GameCanvas.panelWidth - panelWidth) / 2 + 1, rowHeight * i + panelTop + 2, panelWidth - 3, rowHeight + 1);
            }
            GameCanvas.drawText(rowTexts[scrollOffset + i], GameCanvas.panelLeft + (GameCanvas.panelWidth - panelWidth) / 2 + 4, rowHeight * i + panelTop);
        }
    }

    // drawMatchBox: draw a rectangular match-result tile for the season schedule.
    // The tile is 47x26 px.
    //  - topColor fills the whole tile.
    //  - bottomColor, if > 0, repaints the upper half (13px).
    //  - Top and bottom text lines are rendered with two drawText calls.
    private static void drawMatchBox(Graphics g, int x, int y, String top, String bottom, int topColor, int bottomColor) {
        g.setColor(topColor);
        g.fillRect(GameCanvas.panelLeft + x, GameCanvas.panelTop + y, 47, 26);
        if (bottomColor > 0) {
            g.setColor(bottomColor);
            g.fillRect(GameCanvas.panelLeft + x, GameCanvas.panelTop + y, 47, 13);
        }
        g.setColor(0xC49A36); // gold border
        g.drawRect(GameCanvas.panelLeft + x, GameCanvas.panelTop + y, 47, 26);
        g.setColor(0xF4CA66); // light yellow outer edge (matches panel border)
        g.drawRect(GameCanvas.panelLeft + x - 1, GameCanvas.panelTop + y - 1, 47, 26);
        GameCanvas.drawText(top, GameCanvas.panelLeft + x + 3, GameCanvas.panelTop + y - 1);
        GameCanvas.drawText(bottom, GameCanvas.panelLeft + x + 3, GameCanvas.panelTop + y + 11);
    }

    public static void toggleSwap() {
        if (viewMode == 2) return;
        // An injured or sent-off player at the cursor cannot be picked, and the cursor stays put
        // because the return skips moveDown.
        if (GameCanvas.homeTeam.playersArray[cursor].injured) return;
        if (GameCanvas.homeTeam.playersArray[cursor].sinBin) return;
        if (highlighted == -1) {
            // Stage first player - the reserve slot can't be staged on the interchange screen
            if (cursor != GameCanvas.homeTeam.focusIndex || !interchange) highlighted = cursor;
        } else if (highlighted == cursor) {
            // Unstage - pressing the same player again
            highlighted = -1;
        } else if (GameState.funds > 0 || !interchange) {
            // On the interchange screen funds counts the interchanges left; off it, swaps are
            // free.
            if (cursor != GameCanvas.homeTeam.focusIndex) {
                // Swap the two players
                int tmpSlot = GameCanvas.homeTeam.playersArray[highlighted].yOffset;
                GameCanvas.homeTeam.playersArray[highlighted].yOffset = GameCanvas.homeTeam.playersArray[cursor].yOffset;
                GameCanvas.homeTeam.playersArray[cursor].yOffset = tmpSlot;
                int tmpNum = GameCanvas.homeTeam.playersArray[highlighted].laneX;
                GameCanvas.homeTeam.playersArray[highlighted].laneX = GameCanvas.homeTeam.playersArray[cursor].laneX;
                GameCanvas.homeTeam.playersArray[cursor].laneX = tmpNum;
                Player2 tmpPlayer = GameCanvas.homeTeam.playersArray[highlighted];
                GameCanvas.homeTeam.playersArray[highlighted] = GameCanvas.homeTeam.playersArray[cursor];
                GameCanvas.homeTeam.playersArray[cursor] = tmpPlayer;
                highlighted = -1; // clear highlight immediately after a swap
                // On the interchange screen the swap uses up one interchange
                if (interchange) {
                    // After the swap, index cursor holds the player who was marked, the one going
                    // on.
                    GameCanvas.homeTeam.playersArray[cursor].posX = 6495;
                    GameCanvas.homeTeam.playersArray[cursor].posY = 6000;
                    if (GameCanvas.homeTeam.formation == 1)
                        GameCanvas.homeTeam.playersArray[cursor].targetY = GameCanvas.homeTeam.playersArray[GameCanvas.homeTeam.focusIndex].posY + GameCanvas.homeTeam.playersArray[cursor].yOffset;
                    else
                        GameCanvas.homeTeam.playersArray[cursor].targetY = GameState.ballY;
                    GameCanvas.homeTeam.playersArray[cursor].steeringY = true;
                    GameCanvas.homeTeam.playersArray[cursor].targetX = GameCanvas.homeTeam.playersArray[cursor].laneX;
                    GameCanvas.homeTeam.playersArray[cursor].steeringX = true;
                    GameState.funds--;
                    Menu.menus[7].values[0] = GameState.funds + " ";
                }
            }
        }
        // Update funds display
        Menu.menus[7].values[0] = GameState.funds + " ";
        // moveDown runs after staging, unstaging and swapping alike.
        moveDown(); // advance cursor after every toggle attempt
    }

    public static void moveUp() {
        // Row 0 is the top of the cup list, so moving up from it leaves the cup for the season
        // view.
        if (viewMode == 4 && cursor == 0) {
            // Moving above the first cup tie returns to the season view
            setView(2);
            return;
        }
        if (cursor > 0) cursor--;
        // In the season view, cursors 28-33 are one chart page, so moving up from it lands on
        // round 27 in one step.
        if (viewMode != 2) {
            if (cursor < scrollOffset) {
                scrollOffset--;
                return;
            }
        } else if (cursor >= 28 && cursor < 33) {
            // Play-off pages share one entry: step back to the last round
            cursor = 27;
        }
    }

    public static void moveDown() {
        // In the season view, cursor 28 stands for the whole play-off chart. Stepping past it
        // opens the cup once seasonRound passes 33, and otherwise stays at 28.
        if (cursor < itemCount - 1) cursor++;
        if (viewMode != 2) {
            // Scrolling follows the cursor one row at a time.
            if (cursor >= scrollOffset + rowCount) {
                scrollOffset++;
                return;
            }
        } else if (cursor > 28) {
            // Past the play-offs: go on to the cup once the season is finished
            if (GameCanvas.seasonRound > 33) {
                setView(4);
                return;
            }
            cursor = 28;
        }
    }

    private static void openStore() {
        try {
            // The store is created on first use. If opening fails, store keeps its previous value.
            store = RecordStore.openRecordStore("RugbyLeagueSaves", true);
        } catch (Exception e) {}
    }

    private static void closeStore() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {}
    }

    private static byte[] readRecord(int num) {
        try {
            // Null covers both a missing record and any store failure, and callers treat it as no
            // save.
            return store.getRecord(num);
        } catch (RecordStoreException e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeRecord(byte[] data, int num) {
        try {
            try {
                // setRecord fails for a record id that does not exist yet, so the record is added
                // instead. addRecord takes the store's next id rather than num, so record 1 must
                // exist before record 2 for the ids to line up.
                store.setRecord(num, data, 0, data.length);
            } catch (RecordStoreException e) {
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {}
    }

    // ── Challenge Cup bracket ─────────────────────────────────────
    private static String[][] matchups;
    private static String[][] scoreTexts;
    private static int roundsLeft;
    public static String[] homeTeams;
    public static String[] awayTeams;

    // ── Home-team set (includes cup-only clubs) ──────────────────
    private static String[] extraTeams;
    private static String[] currentTeams;

    // ── Score lookup tables for random cup scores ────────────────
    private static int[] homeScoreOptions;
    private static int[] awayScoreOptions;

    // ────────────────────────────────────────────────────────────
    // buildBracket: generate one round of the Challenge Cup bracket.
    //   On round 34 (first call) the 16 first-round ties are drawn
    //   from the league teams and the cup-only clubs.
    //   Each later round takes the remaining teams, splits them into
    //   home/away halves, swaps in the player's opponent and builds the match list.
    // ────────────────────────────────────────────────────────────
    public static void buildBracket(int round) {
        // The cup uses a fresh time-seeded generator, so its draw is not tied to the saved league
        // seed.
        rng = new Random(System.currentTimeMillis());
        if (round == 34) {
            // Score tables used for simulated cup results
            homeScoreOptions = new int[]{45, 30, 25, 52, 32, 27, 49, 35, 17, 15};
            awayScoreOptions = new int[]{0, 10, 5, 13, 0, 6, 8, 14, 2, 6};
            currentTeams = new String[16];
            // 31 ties in all (16 + 8 + 4 + 2 + 1), blank until drawn
            matchups = new String[31][2];
            scoreTexts = new String[31][2];
            for (int i = 0; i < 31; i++) {
                matchups[i][0] = "???";
                matchups[i][1] = "???";
                scoreTexts[i][0] = "?";
                scoreTexts[i][1] = "?";
            }
            // Build the 16 home teams: 12 Super League + 4 cup-only clubs
            homeTeams = new String[16];
            awayTeams = new String[16];
            extraTeams = new String[]{ "UTC", "WAT", "BAT", "WID", "DON", "OLD", "ROC", "SHE", "KEI", "BAR", "CHO", "SWI", "FEA", "LEI", "TOU", "HUN", "HAL", "WHI", "YOR", "DEW" };
            // Teams 0-11 keep team codes 0-11 from GameCanvas.teamCodes[]
            for (int i = 0; i < 16; i++) {
                // The 12 league clubs plus extraTeams 0-3 are at home, and extraTeams 4-19 are
                // away.
                if (i < 12) homeTeams[i] = GameCanvas.teamCodes[i];
                else homeTeams[i] = extraTeams[i - 12];
            }
            // Away teams are cup-only clubs 4-19
            for (int i = 0; i < 16; i++)
                awayTeams[i] = extraTeams[i + 4];
            // Put the human team at slot 0 (home) of the bracket
            String name = GameCanvas.teamCodes[GameCanvas.homeTeamIndex];
            // Swaps the player's club with whichever club held slot 0. For team index 0 this
            // changes nothing.
            homeTeams[GameCanvas.homeTeamIndex] = homeTeams[0];
            homeTeams[0] = name;
            // Move one of home slots 8-11, all league clubs, to the player's tie as the opponent
            int idx = java.lang.Math.abs(rng.nextInt() % 4) + 8;
            String tmp = homeTeams[idx];
            homeTeams[idx] = awayTeams[0];
            awayTeams[0] = tmp;
            // Update the human's away team index to match the drawn opponent. The player's own slot
            // holds team 0's code when he is one of teams 8-11.
            for (int i = 0; i < 12; i++)
                if (GameCanvas.teamCodes[i].compareTo(tmp) == 0)
                    GameCanvas.awayTeamIndex = i;
            // Populate all 16 bracket entries; the player's tie is left without a score
            for (int i = 0; i < 16; i++) {
                matchups[i][0] = homeTeams[i];
                matchups[i][1] = awayTeams[i];
                if (i == 0) continue; // leave the human's score slot blank
                scoreTexts[i][0] = homeScoreOptions[java.lang.Math.abs(rng.nextInt() % 10)] + "";
                scoreTexts[i][1] = awayScoreOptions[java.lang.Math.abs(rng.nextInt() % 10)] + "";
            }
            currentTeams = new String[homeTeams.length];
            for (int i = 0; i < homeTeams.length; i++)
                currentTeams[i] = homeTeams[i];
            // 32 clubs play in the first round. roundsLeft halves each round (16, 8, 4, 2), and 32
            // - roundsLeft gives that round's first tie.
            roundsLeft = 32;
        } else {
            // ── Subsequent rounds ───────────────────────────────────────────
            // Halve the count and split the remaining teams into
            // home and away sides.
            roundsLeft /= 2;
            // roundsLeft 16 gives 8 ties from 16 survivors, 8 gives 4, and 4 gives 2. roundsLeft 2
            // is the final.
            if (roundsLeft > 2) {
                homeTeams = new String[roundsLeft / 2];
                awayTeams = new String[roundsLeft / 2];
                for (int i = 0; i < roundsLeft / 2; i++)
                    homeTeams[i] = currentTeams[i];
                for (int i = roundsLeft / 2; i < roundsLeft; i++)
                    awayTeams[i - roundsLeft / 2] = currentTeams[i];
                // Swap a random home team (not the player) into the player's tie
                int idx = java.lang.Math.abs(rng.nextInt() % (roundsLeft / 2));
                while (idx == 0) idx = java.lang.Math.abs(rng.nextInt() % (roundsLeft / 2));
                String tmp = homeTeams[idx];
                homeTeams[idx] = awayTeams[0];
                awayTeams[0] = tmp;
                // The swapped team becomes the player's opponent
                for (int i = 0; i < 12; i++)
                    if (GameCanvas.teamCodes[i].compareTo(tmp) == 0)
                        GameCanvas.awayTeamIndex = i;
                int start = 32 - roundsLeft, end = start + roundsLeft / 2;
                for (int i = start; i < end; i++) {
                    matchups[i][0] = homeTeams[i - start];
                    matchups[i][1] = awayTeams[i - start];
                    if (i == start) continue; // human's match score is always player-entered
                    scoreTexts[i][0] = homeScoreOptions[java.lang.Math.abs(rng.nextInt() % 10)] + "";
                    scoreTexts[i][1] = awayScoreOptions[java.lang.Math.abs(rng.nextInt() % 10)] + "";
                }
                currentTeams = new String[homeTeams.length];
                for (int i = 0; i < homeTeams.length; i++)
                    currentTeams[i] = homeTeams[i];
            } else {
                // Final: matchups[30][0/1] = finalist0 vs finalist1
                matchups[30][0] = currentTeams[0];
                matchups[30][1] = currentTeams[1];
                for (int i = 0; i < 12; i++)
                    if (GameCanvas.teamCodes[i].compareTo(currentTeams[1]) == 0)
                        GameCanvas.awayTeamIndex = i;
            }
        }
    }

    // ────────────────────────────────────────────────────────────
    // resolveBracket: simulate the rest of the cup after the player
    //   is knocked out.
    //   Each remaining round pairs the surviving clubs and generates
    //   scores for every tie.
    //   For the final (2 teams left): picks the winner by coin flip
    //   and generates a score in the appropriate direction.
    //   Returns the winner's team-code index (0-11), or -1 if the
    //   winner is a cup-only club.
    // ────────────────────────────────────────────────────────────
    public static int resolveBracket() {
        // The round the player went out in is skipped, so simulation starts at the next one.
        roundsLeft /= 2;
        // Swap the two sides of the player's lost tie
        String tmp = matchups[0][1];
        matchups[0][1] = matchups[0][0];
        matchups[0][0] = tmp;
        // The opponent who beat the player takes his place among the survivors.
        currentTeams[0] = awayTeams[0];
        // Every simulated tie is won by its home side, so the survivors are the first half each
        // time.
        while (roundsLeft > 2) {
            String[] home = new String[roundsLeft / 2];
            String[] away = new String[roundsLeft / 2];
            for (int i = 0; i < roundsLeft / 2; i++)
                home[i] = currentTeams[i];
            for (int i = roundsLeft / 2; i < roundsLeft; i++)
                away[i - roundsLeft / 2] = currentTeams[i];
            int start = 32 - roundsLeft, end = start + roundsLeft / 2;
            for (int i = start; i < end; i++) {
                matchups[i][0] = home[i - start];
                matchups[i][1] = away[i - start];
                scoreTexts[i][0] = homeScoreOptions[java.lang.Math.abs(rng.nextInt() % 10)] + "";
                scoreTexts[i][1] = awayScoreOptions[java.lang.Math.abs(rng.nextInt() % 10)] + "";
            }
            currentTeams = new String[home.length];
            for (int i = 0; i < home.length; i++)
                currentTeams[i] = home[i];
            roundsLeft /= 2;
        }
        // Final: random coin flip to decide the winner, then a score
        matchups[30][0] = currentTeams[0];
        matchups[30][1] = currentTeams[1];
        // abs(nextInt % 2) is 0 or 1, a coin flip between the two finalists. Scores then come from
        // the tables, so the chosen side always scores more.
        int winner = java.lang.Math.abs(rng.nextInt() % 2);
        String result = currentTeams[winner];
        if (winner == 0) {
            // Home team (column 0) wins: the high score goes in the '0' slot
            scoreTexts[30][0] = homeScoreOptions[java.lang.Math.abs(rng.nextInt() % 10)] + "";
            scoreTexts[30][1] = awayScoreOptions[java.lang.Math.abs(rng.nextInt() % 10)] + "";
        } else {
            // Away team (column 1) wins
            scoreTexts[30][0] = awayScoreOptions[java.lang.Math.abs(rng.nextInt() % 10)] + "";
            scoreTexts[30][1] = homeScoreOptions[java.lang.Math.abs(rng.nextInt() % 10)] + "";
        }
        // Only league codes map to an index; a cup-only winner gives -1.
        for (int i = 0; i < 12; i++)
            if (GameCanvas.teamCodes[i].compareTo(result) == 0)
                return i;
        return -1;
    }
}
