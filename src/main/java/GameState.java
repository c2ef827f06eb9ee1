/*
 * Holds one team's squad and the match-wide ball and play state, and moves the team's players into
 * place for each restart, pass, kick and catch. The constructor sets bonuses from the team type
 * and builds the strip images from bundled resources. It then creates the squad, reads player
 * names, and calls setPeriod to place the team. The static fields are shared by every instance, so
 * whichever team acts last leaves its values there: the ball position, the step and flight values,
 * phase, ballState and the flags. Each frame, updatePlayers reacts to the current phase, settles
 * catches and interceptions, and then calls update on each of the 13 on-field players with the
 * focused player's position.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Slots 0 to 12 of playersArray are the on-field players that every loop of 13 walks. Slots 13 to
 * 16 are the bench that interchange draws from.
 */
public final class GameState {
  /**
   * Set to 1 when a pass or kick is launched and back to 0 when a player takes the ball.
   */
  public static int ballState = 0;
  /**
   * The clamps in this class keep ballX within 0 to 6500 across the pitch and ballY within 0 to
   * 12000 along it, in units of 100 per step.
   */
  public static int ballX;
  public static int ballY;
  /**
   * The start and end of the current kick, written by kick(); updatePlayers uses passEndX to pick
   * the chasers.
   */
  public static int passStartX;
  public static int passStartY;
  public static int passEndX;
  public static int passEndY;
  /**
   * The ball's movement per frame. Passes derive it from distance divided by passFrames, kicks
   * from the carrier's facing, and catches or refused passes copy the carrier's velocity into it.
   */
  public static int stepX;
  public static int stepY;
  public static int passDirection;
  /**
   * kick() sets this to kicking * power and cuts it when the kick is shortened; updatePlayers
   * compares it with catchStep to open the catch.
   */
  public static int kickFrames;
  /**
   * kick() sets both to power / 4 * (kicking / 3), or to -1 when it shortens the kick.
   */
  public static int landStep;
  public static int catchStep;
  /**
   * Half the frames left after subtracting landStep, set at the end of kick().
   */
  public static int peakStep;
  public static int funds = 12;
  /**
   * Values set here: 0 and 9 after a catch (9 when side is 0), 1 while a pass flies, 2 while a
   * kick flies, 11 after setPeriod and 15 on a knock-on.
   */
  public static int phase;
  public static boolean kickTaken = false;
  public static boolean matchPaused = false;
  public static boolean dropOut = false;
  public static boolean intercepted = false;
  public static boolean tryScored = false;
  public static boolean fullKick = false;
  public static boolean goalKick = false;
  public static boolean touchKick = false;
  public static boolean penaltyPending = false;
  public static boolean convertSet = false;
  public static boolean scrumSet = false;
  public static boolean needsReset = false;
  /**
   * Seeded from the clock, so the catch, interception and full-kick rolls differ from run to run.
   */
  public static Random random = new Random(System.currentTimeMillis());
  public static int tackleCount = 0;
  /**
   * Indexes teamNames and the per-team offset table in rl.dat, and selects the bonus row and strip
   * file.
   */
  public int teamType;
  public String name;
  /**
   * Either 0 or 1; stopPlay flips it. With side 1, passes are measured from the focused player and
   * the whole team turns with the receiver. With side 0, passes are measured from the ball, the
   * receiver steers to it, and this team may intercept.
   */
  public int side;
  public int catchTolerance;
  /**
   * Only the sign is used: positive faces the team north, toward lower posY, and negative faces it
   * south. Many offsets are multiplied by it so that both teams can share one layout.
   */
  public int direction;
  /**
   * Distance between lanes in steps of 100. refreshLineup sets it to 5, 6 or 7 from formation.
   */
  public int laneSpacing;
  /**
   * Starts at -1 so that the first setPeriod call, made from the constructor, has no previous
   * focus to clear.
   */
  public int focusIndex;
  public Player2[] playersArray;
  public int score;
  public int restartCounter;
  /**
   * Number of frames a pass takes: the smaller of the horizontal and vertical step counts to the
   * receiver.
   */
  public int passFrames;
  public boolean homeSide;
  public int tempo;
  public int formation;
  /**
   * Set when a catch fails its random roll in updatePlayers; this class never clears it.
   */
  public boolean knockOn = false;
  public int speedBonus;
  public int passingBonus;
  public int recoveryBonus;
  public int kickingBonus;
  public int staminaBonus;
  public int foulCount;
  public int lastEvent;
  public int strength;
  public int kickoffBias;
  public int aimX;
  public int sinBins;
  public int bloodBins;

  /**
   * The team type sets the bonus row and indexes the team's stored data. The direction sign
   * mirrors the layout, and side is passed on to setPeriod.
   */
  public GameState(int teamType, int side, int direction) {
    // A negative type is clamped to 0 so that it can still index teamNames and rl.dat.
    if (teamType < 0) {
      teamType = 0;
    }
    // funds is static, so building each team sets it back to 12 and rewrites the menu entry.
    funds = 12;
    Menu.menus[7].values[0] = funds + " ";
    this.score = 0;
    this.teamType = teamType;
    this.name = GameCanvas.teamNames[this.teamType];
    this.direction = direction;
    this.laneSpacing = 5;
    this.focusIndex = -1;
    this.passFrames = 1;
    this.catchTolerance = 0;
    this.tempo = 0;
    this.formation = 0;
    this.foulCount = 0;
    // Types 0 to 2 get the same bonuses whatever the direction. The other groups give lower values
    // when direction is negative. In the default group every bonus drops to 0 for that direction.
    switch (teamType) {
      case 0:
      case 1:
      case 2:
        this.speedBonus = 1;
        this.passingBonus = 1;
        this.recoveryBonus = 1;
        this.kickingBonus = 2;
        this.staminaBonus = 2;
        break;
      case 3:
      case 7:
      case 9:
        if (direction < 0) {
          this.speedBonus = 0;
          this.passingBonus = 0;
          this.recoveryBonus = 0;
          this.kickingBonus = 1;
          this.staminaBonus = 1;
          break;
        }
        this.speedBonus = 1;
        this.passingBonus = 1;
        this.recoveryBonus = 1;
        this.kickingBonus = 1;
        this.staminaBonus = 1;
        break;
      case 4:
      case 5:
      case 6:
        if (direction < 0) {
          this.speedBonus = 1;
          this.passingBonus = 1;
          this.recoveryBonus = 1;
          this.kickingBonus = 1;
          this.staminaBonus = 1;
          break;
        }
        this.speedBonus = 1;
        this.passingBonus = 1;
        this.recoveryBonus = 1;
        this.kickingBonus = 2;
        this.staminaBonus = 2;
        break;
      default:
        if (direction < 0) {
          this.speedBonus = 0;
          this.passingBonus = 0;
          this.recoveryBonus = 0;
          this.kickingBonus = 0;
          this.staminaBonus = 0;
          break;
        }
        this.speedBonus = 1;
        this.passingBonus = 1;
        this.recoveryBonus = 1;
        this.kickingBonus = 1;
        this.staminaBonus = 1;
        break;
    }
    try {
      // Picks one of three strip files by team type: 4, 6 and 9 use strip1, 1, 5, 7 and 11 use
      // strip2, and every other type uses strip0. Team type 5, for example, loads "/strip5"… no,
      // it loads "/strip2.idat".
      final int stripIndex = this.teamType == 4 || this.teamType == 6 || this.teamType == 9 ? 1 : this.teamType == 1 || this.teamType == 5 || this.teamType == 7 || this.teamType == 11 ? 2 : 0;
      InputStream inputStream = "/strip".getClass().getResourceAsStream("/strip" + stripIndex + ".idat");
      final ByteArrayOutputStream stripData = new ByteArrayOutputStream();
      // Copies the resource one byte at a time until read returns -1 at end of stream.
      int nextByte = inputStream.read();
      while (nextByte != -1) {
        stripData.write(nextByte);
        nextByte = inputStream.read();
      }
      inputStream.close();
      inputStream = "/rl.dat".getClass().getResourceAsStream("/rl.dat");
      // rl.dat starts with a table of 4-byte entries, one for each team type. After skipping
      // teamType * 4 bytes, the next four bytes are read as a big-endian offset. That offset is
      // skipped from the position just after the entry, so team 2 reads bytes 8 to 11 and then
      // skips forward from byte 12.
      inputStream.skip(this.teamType * 4);
      inputStream.skip((inputStream.read() << 24) + (inputStream.read() << 16) + (inputStream.read() << 8) + inputStream.read());
      final ByteArrayOutputStream palette = new ByteArrayOutputStream();
      // The next 48 bytes are the team's palette, passed as-is to createPngImage.
      for (int i = 0; i < 48; ++i) {
        palette.write(inputStream.read());
      }
      // The home team's strip goes to image slot 78 and any other team's to 79. Clearing the slot
      // first drops the old image reference before the new one is built.
      if (this.teamType == GameCanvas.homeTeamIndex) {
        GameCanvas.images[78] = null;
        GameCanvas.images[78] = GameCanvas.createPngImage(226, 128, 16, stripData.toByteArray(), true, palette.toByteArray(), new int[]{0}, 0, 0, 0);
      } else {
        GameCanvas.images[79] = null;
        GameCanvas.images[79] = GameCanvas.createPngImage(226, 128, 16, stripData.toByteArray(), true, palette.toByteArray(), new int[]{0}, 0, 0, 0);
      }
      // Slot 81 is built only once, with a fixed palette, from whichever strip data the first team
      // loaded.
      if (GameCanvas.images[81] == null) {
        GameCanvas.images[81] = GameCanvas.createPngImage(226, 128, 16, stripData.toByteArray(), true, new byte[]{0, 0, 0, 70, 59, 46, 59, 51, 41, 2, 2, 2}, new int[]{0, 255, 255, 255, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, 0, 0, 0);
      }
      palette.close();
      stripData.close();
      if (GameCanvas.images[80] == null) {
        GameCanvas.images[80] = Image.createImage("/shadows.png");
      }
      // The squad size byte follows the palette. It must be at least 17, because slots 0 to 16 are
      // filled unconditionally below.
      final int playerCount = inputStream.read();
      (this.playersArray = new Player2[playerCount])[0] = new Player2(0, 4 * this.direction, 60, 10);
      this.playersArray[1] = new Player2(1, 3 * this.direction, 50, 10);
      this.playersArray[2] = new Player2(2, 2 * this.direction, 40, 10);
      this.playersArray[3] = new Player2(3, 2 * this.direction, 30, 10);
      this.playersArray[4] = new Player2(4, 1 * this.direction, 20, 10);
      this.playersArray[5] = new Player2(5, 1 * this.direction, 10, 10);
      this.playersArray[6] = new Player2(6, 1 * this.direction, 10, 10);
      this.playersArray[7] = new Player2(7, 1 * this.direction, 20, 10);
      this.playersArray[8] = new Player2(8, 2 * this.direction, 30, 10);
      this.playersArray[9] = new Player2(9, 2 * this.direction, 40, 10);
      this.playersArray[10] = new Player2(10, 3 * this.direction, 50, 10);
      this.playersArray[11] = new Player2(11, 4 * this.direction, 60, 10);
      this.playersArray[12] = new Player2(12, 15 * this.direction, 70, 35);
      // The four bench slots reuse the first-argument values of slots 0, 3, 6 and 12.
      this.playersArray[13] = new Player2(0, 4 * this.direction, 60, 5);
      this.playersArray[14] = new Player2(3, 2 * this.direction, 30, 5);
      this.playersArray[15] = new Player2(6, 1 * this.direction, 10, 5);
      this.playersArray[16] = new Player2(12, 15 * this.direction, 70, 25);
      // Any squad members beyond 17 all share the same starting values.
      for (int j = 17; j < playerCount; ++j) {
        this.playersArray[j] = new Player2(0, 4 * this.direction, 60, 5);
      }
      for (int k = 0; k < this.playersArray.length; ++k) {
        // The bonuses apply to every loaded player, bench included. Only this method adds
        // speed; applyDifficulty() leaves it alone.
        this.playersArray[k].speed += this.speedBonus;
        this.playersArray[k].passing += this.passingBonus;
        this.playersArray[k].kicking += this.kickingBonus;
        this.playersArray[k].stamina += this.staminaBonus;
        this.playersArray[k].energyInterval += this.recoveryBonus * 100;
      }

      // Each player record is a length byte, that many single-byte characters, an overlay type
      // byte and one byte that is read and ignored. A length of 5 reads five characters.
      for (int l = 0; l < playerCount; ++l) {
        String playerName = "";
        for (int n = inputStream.read(), i3 = 0; i3 < n; ++i3) {
          playerName = playerName + (char) inputStream.read();
        }
        this.playersArray[l].name = playerName;
        this.playersArray[l].overlayType = inputStream.read();
        inputStream.read();
      }
      inputStream.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    setPeriod(side);
  }

  /**
   * Adds n to passing, kicking and stamina, and n * 100 to energyInterval, for every player in the
   * squad. Calls accumulate, and a negative n lowers the values.
   */
  public final void applyDifficulty(final int n) {
    for (int i = 0; i < this.playersArray.length; ++i) {
      this.playersArray[i].passing += n;
      this.playersArray[i].kicking += n;
      this.playersArray[i].stamina += n;
      // Each point of n adds 100 to energyInterval.
      this.playersArray[i].energyInterval += n * 100;
    }
  }

  /**
   * Chooses the lane spacing from formation: 1 and 2 give 6, 3 and 4 give 7, and anything else
   * gives 5.
   */
  public final void refreshLineup() {
    switch (this.formation) {
      case 1:
      case 2: {
        this.laneSpacing = 6;
        break;
      }
      case 3:
      case 4: {
        this.laneSpacing = 7;
        break;
      }
      default: {
        this.laneSpacing = 5;
        break;
      }
    }
    // Lanes are handed out in order only to players 0 to 11 who are not sin-binned, so a binned
    // player leaves no gap. With spacing 5 and player 2 binned, players 0 and 1 get 500 and 1000,
    // and player 3 gets 1500. Player 12's lane is never changed here.
    int n = 1;
    for (int i = 0; i < 12; ++i) {
      if (!this.playersArray[i].sinBin) {
        this.playersArray[i].laneX = n * this.laneSpacing * 100;
        ++n;
      }
    }
  }

  /**
   * Resets the static kickTaken and tackleCount. It lines the team up on a common row, with player
   * 6 as the focus, turns the team to face its direction and sets phase to 11.
   */
  public final void setPeriod(final int side) {
    kickTaken = false;
    tackleCount = 0;
    this.side = side;
    // The row is 6000, the middle of the pitch, for side 0. For side 1 it moves 2000 along the
    // direction: 8000 when direction is 1 and 4000 when it is -1.
    int val = 60;
    if (this.side == 1) {
      val += 20 * this.direction;
    }
    if (this.focusIndex != -1) {
      this.playersArray[this.focusIndex].focused = false;
    }
    this.focusIndex = 6;
    // Player 6 is marked focused only for side 0 or for a south-facing team, though in every case
    // it becomes the focus.
    if (this.side == 0 || direction < 0) {
      this.playersArray[this.focusIndex].focused = true;
    }
    this.playersArray[this.focusIndex].posY = val * 100;
    // The other players keep their yOffset relative to the focus and stand on their lanes.
    // Steering is switched off so that they stay put until new targets are set.
    for (int i = 0; i < 13; ++i) {
      if (i != this.focusIndex) {
        this.playersArray[i].posY = this.playersArray[this.focusIndex].posY + this.playersArray[i].yOffset;
      }
      this.playersArray[i].posX = this.playersArray[i].laneX;
      this.playersArray[i].steeringY = false;
      this.playersArray[i].steeringX = false;
    }
    moveNorth();
    phase = 11;
  }

  /**
   * Turns all 13 on-field players toward the team's own direction: north when direction is
   * positive, south otherwise.
   */
  public final void moveNorth() {
    if (this.direction > 0) {
      for (int i = 0; i < 13; ++i) {
        this.playersArray[i].faceNorth();
      }
      return;
    }
    for (int j = 0; j < 13; ++j) {
      this.playersArray[j].faceSouth();
    }
  }

  /**
   * Turns the team forward and to the east; this is the diagonal counterpart of moveNorth.
   */
  public final void moveEast() {
    if (this.direction > 0) {
      for (int i = 0; i < 13; ++i) {
        this.playersArray[i].faceNorthEast();
      }
      return;
    }
    for (int j = 0; j < 13; ++j) {
      this.playersArray[j].faceSouthEast();
    }
  }

  /**
   * Turns all players due east, whatever the direction.
   */
  public final void moveRight() {
    for (int i = 0; i < 13; ++i) {
      this.playersArray[i].faceEast();
    }
  }

  /**
   * Turns the team backward and to the east, the reverse diagonal of moveEast.
   */
  public final void faceBackEast() {
    if (this.direction > 0) {
      for (int i = 0; i < 13; ++i) {
        this.playersArray[i].faceSouthEast();
      }
      return;
    }
    for (int j = 0; j < 13; ++j) {
      this.playersArray[j].faceNorthEast();
    }
  }

  /**
   * Turns the team to face away from its direction, the opposite of moveNorth.
   */
  public final void moveDown() {
    if (this.direction > 0) {
      for (int i = 0; i < 13; ++i) {
        this.playersArray[i].faceSouth();
      }
      return;
    }
    for (int j = 0; j < 13; ++j) {
      this.playersArray[j].faceNorth();
    }
  }

  /**
   * Turns the team backward and to the west, the reverse diagonal of moveWest.
   */
  public final void faceBackWest() {
    if (this.direction > 0) {
      for (int i = 0; i < 13; ++i) {
        this.playersArray[i].faceSouthWest();
      }
      return;
    }
    for (int j = 0; j < 13; ++j) {
      this.playersArray[j].faceNorthWest();
    }
  }

  /**
   * Turns all players due west, whatever the direction.
   */
  public final void moveLeft() {
    for (int i = 0; i < 13; ++i) {
      this.playersArray[i].faceWest();
    }
  }

  /**
   * Turns the team forward and to the west.
   */
  public final void moveWest() {
    if (this.direction > 0) {
      for (int i = 0; i < 13; ++i) {
        this.playersArray[i].faceNorthWest();
      }
      return;
    }
    for (int j = 0; j < 13; ++j) {
      this.playersArray[j].faceSouthWest();
    }
  }

  /**
   * Only sets targets and steering flags; the players move toward them when update runs. Every
   * non-focused player heads for their lane. On side 1 they head for a row keeping their yOffset
   * from the focus, and on side 0 for the ball's row.
   */
  public final void setFormation() {
    for (int i = 0; i < 13; ++i) {
      if (i != this.focusIndex) {
        if (this.side == 1) {
          this.playersArray[i].targetY = this.playersArray[this.focusIndex].posY + this.playersArray[i].yOffset;
        }
        else {
          this.playersArray[i].targetY = ballY;
        }
        this.playersArray[i].steeringY = true;
        this.playersArray[i].targetX = this.playersArray[i].laneX;
        this.playersArray[i].steeringX = true;
      }
    }
  }

  /**
   * Swaps the team between side 0 and side 1 and sends every player toward the layout for the new
   * side.
   */
  public final void stopPlay() {
    if (this.side == 0) {
      this.side = 1;
    }
    else {
      this.side = 0;
    }
    // Turning comes before setFormation so the targets use the new side.
    moveNorth();
    this.setFormation();
    tackleCount = 0;
  }

  /**
   * Picks the two available players in slots 2 to 9 whose lanes lie nearest to ballX. At least two
   * of them must be available, or an index stays -1.
   */
  public final void setDefence() {
    int n = 6500;
    int n2 = -1;
    int remIndex = -1;
    for (int i = 2; i < 10; ++i) {
      if (!this.playersArray[i].bloodBin && !this.playersArray[i].sinBin) {
        int distance = Math.abs(this.playersArray[i].laneX - ballX);
        // A strict less-than keeps the lower index on ties. With spacing 5 and ballX 3000, player
        // 5 (lane 3000) is picked first. Player 4 (lane 2500) is picked second ahead of player 6
        // (lane 3500), since both are 500 away.
        if (distance < n) {
          n = distance;
          n2 = i;
        }
      }
    }
    n = 6500;
    for (int i = 2; i < 10; ++i) {
      if (!this.playersArray[i].bloodBin && !this.playersArray[i].sinBin) {
        if (i != n2) {
          final int abs = Math.abs(this.playersArray[i].laneX - ballX);
          if (abs < n) {
            n = abs;
            remIndex = i;
          }
        }
      }
    }
    // The nearest player stands just east of the ball, 500 along the team's direction, and becomes
    // the focus. The second stands just west, 600 along.
    this.playersArray[n2].posX = ballX + 50;
    this.playersArray[n2].posY = ballY + 500 * this.direction;
    this.playersArray[remIndex].posX = ballX - 50;
    this.playersArray[remIndex].posY = ballY + 600 * this.direction;
    this.playersArray[this.focusIndex].focused = false;
    this.focusIndex = n2;
    this.playersArray[this.focusIndex].focused = true;
    // Cards and card timers are cleared for all 13 players, including binned ones. Only available
    // players are repositioned.
    for (int j = 0; j < 13; ++j) {
      this.playersArray[j].hideHud = true;
      this.playersArray[j].showPositionCard = false;
      this.playersArray[j].showSubCard = false;
      this.playersArray[j].yellowCard = false;
      this.playersArray[j].redCard = false;
      this.playersArray[j].redCardStart = 0L;
      this.playersArray[j].yellowCardStart = 0L;
      if (!this.playersArray[j].bloodBin && !this.playersArray[j].sinBin) {
        if (j != this.focusIndex && j != remIndex) {
          // The rest line up on their lanes 1000 beyond the focus along the direction.
          this.playersArray[j].posY = this.playersArray[this.focusIndex].posY + 1000 * this.direction;
          this.playersArray[j].posX = this.playersArray[j].laneX;
        }
        this.playersArray[j].velX = 0;
        this.playersArray[j].velY = 0;
        if (this.direction > 0) {
          this.playersArray[j].direction = 0;
          this.playersArray[j].facing = 0;
        }
        else {
          this.playersArray[j].direction = 4;
          this.playersArray[j].facing = 4;
        }
      }
    }
    // Keeps players off the end zones: a south-facing player below 1000 is put at 900, and a
    // north-facing player beyond 11000 is put at 11100.
    for (int k = 0; k < 13; ++k) {
      if (!this.playersArray[k].bloodBin && !this.playersArray[k].sinBin) {
        if (this.direction < 0) {
          if (this.playersArray[k].posY < 1000) {
            this.playersArray[k].posY = 900;
          }
        }
        else if (this.playersArray[k].posY > 11000) {
          this.playersArray[k].posY = 11100;
        }
      }
    }
  }

  /**
   * Clamps ballY into 2000 to 10000. It moves the available player nearest the ball's lane, other
   * than player 6, onto the ball, and puts player 6 as the focus 100 along the direction from
   * them.
   */
  public final void setAttack() {
    if (ballY - 2000 < 0) {
      ballY = 2000;
    }
    else if (ballY + 2000 > 12000) {
      ballY = 10000;
    }
    int n = 6500;
    int n2 = -1;
    // Only slots 0 to 11 are searched and have their HUD hidden; player 12 is neither a candidate
    // nor hidden here.
    for (int i = 0; i < 12; ++i) {
      this.playersArray[i].hideHud = true;
      if (!this.playersArray[i].bloodBin && !this.playersArray[i].sinBin && i != 6) {
        final int distance = Math.abs(this.playersArray[i].laneX - ballX);
        if (distance < n) {
          n = distance;
          n2 = i;
        }
      }
    }
    // There must be at least one candidate, or n2 stays -1.
    this.playersArray[n2].posX = ballX;
    this.playersArray[n2].posY = ballY;
    this.playersArray[this.focusIndex].focused = false;
    this.focusIndex = 6;
    this.playersArray[this.focusIndex].focused = true;
    this.playersArray[this.focusIndex].posX = this.playersArray[n2].posX;
    this.playersArray[this.focusIndex].posY = this.playersArray[n2].posY + 100 * this.direction;
    for (int j = 0; j < 13; ++j) {
      this.playersArray[j].showPositionCard = false;
      this.playersArray[j].showSubCard = false;
      this.playersArray[j].yellowCard = false;
      this.playersArray[j].redCard = false;
      this.playersArray[j].redCardStart = 0L;
      this.playersArray[j].yellowCardStart = 0L;
      if (!this.playersArray[j].bloodBin && !this.playersArray[j].sinBin) {
        if (j != this.focusIndex && j != n2) {
          // Everyone else keeps their yOffset from the focus but stays at their current posX.
          this.playersArray[j].posY = this.playersArray[this.focusIndex].posY + this.playersArray[j].yOffset;
        }
        this.playersArray[j].velX = 0;
        this.playersArray[j].velY = 0;
        if (this.direction > 0) {
          this.playersArray[j].direction = 0;
          this.playersArray[j].facing = 0;
        }
        else {
          this.playersArray[j].direction = 4;
          this.playersArray[j].facing = 4;
        }
      }
    }
  }

  public final void prepareScrum() {
    // stopPlay runs before the ball is clamped, so its targets use the unclamped ball position.
    this.stopPlay();
    // Keeps the ball at least 1000 from each side line and 2000 from each end, so the fixed shape
    // below fits on the pitch.
    if (ballX - 1000 < 0) {
      ballX = 1000;
    }
    else if (ballX + 1000 > 6500) {
      ballX = 5500;
    }
    if (ballY - 2000 < 0) {
      ballY = 2000;
    }
    else if (ballY + 2000 > 12000) {
      ballY = 10000;
    }

    // Slots 7, 8 and 9 form the front row across the ball, 100 apart. Slots 3 and 4 stand one row
    // back, slot 5 two rows back and slot 6 three rows back, each row 100 along the direction.
    playersArray[8].posX = ballX;
    playersArray[8].posY = ballY;
    playersArray[7].posX = ballX - 100;
    playersArray[7].posY = ballY;
    playersArray[9].posX = ballX + 100;
    playersArray[9].posY = ballY;
    playersArray[4].posX = ballX - 50;
    playersArray[4].posY = ballY + 100 * direction;
    playersArray[3].posX = ballX + 50;
    playersArray[3].posY = ballY + 100 * direction;
    playersArray[5].posX = ballX;
    playersArray[5].posY = ballY + 200 * direction;
    playersArray[6].posX = ballX;
    playersArray[6].posY = ballY + 300 * direction;

    playersArray[focusIndex].focused = false;
    focusIndex = 6;
    playersArray[focusIndex].focused = true;

    // This loop has no bin check, so binned players are also moved and turned. Everyone outside
    // the fixed shape goes to their lane, 500 beyond player 6.
    for (int i = 0; i < 13; i++) {
      if (i != 8 && i != 7 && i != 9 && i != 4 && i != 3 && i != 5 && i != 6) {
        playersArray[i].posY = playersArray[focusIndex].posY + 500 * direction;
        playersArray[i].posX = playersArray[i].laneX;
      }
      playersArray[i].hideHud = true;

      playersArray[i].velX = 0;
      playersArray[i].velY = 0;
      if (direction > 0) {
        playersArray[i].direction = 0;
        playersArray[i].facing = 0;
      }
      else {
        playersArray[i].direction = 4;
        playersArray[i].facing = 4;
      }
    }
  }

  /**
   * Places the team's best kicker on the ball with the others lined up behind. setX allows the
   * ball to be moved sideways as well.
   */
  public final void setKicker(boolean setX) {
    if (setX) {
      // A ball within 1000 of a side line is moved in to 1000 or 5500. If it is also in an end
      // zone (ballY below 1000 or above 11000), it is centred at 3300 instead.
      if (ballX - 1000 < 0) {
        ballX = 1000;
        if (ballY < 1000) {
          ballX = 3300;
        }
        else if (ballY > 11000) {
          ballX = 3300;
        }
      }
      else if (ballX + 1000 > 6500) {
        ballX = 5500;
        if (ballY < 1000) {
          ballX = 3300;
        }
        else if (ballY > 11000) {
          ballX = 3300;
        }
      }
    }
    // A ball within 2000 of either end is moved out to 2000 or 10000 and always centred at 3300.
    // With ballX 500, ballY 800 and setX, ballX becomes 1000 and then 3300, and ballY becomes
    // 2000.
    if (ballY - 2000 < 0) {
      ballY = 2000;
      ballX = 3300;
    }
    else if (ballY + 2000 > 12000) {
      ballY = 10000;
      ballX = 3300;
    }
    int val = 0;
    int n = -1;
    // The highest kicking among available players in slots 0 to 11 wins, with the lower index kept
    // on ties. At least one player must have kicking above 0, or n stays -1.
    for (int i = 0; i < 12; ++i) {
      this.playersArray[i].hideHud = true;
      if (!this.playersArray[i].bloodBin && !this.playersArray[i].sinBin) {
        final int kick = this.playersArray[i].kicking;
        if (kick > val) {
          val = kick;
          n = i;
        }
      }
    }
    this.playersArray[this.focusIndex].focused = false;
    this.focusIndex = n;
    this.playersArray[this.focusIndex].focused = true;
    this.playersArray[this.focusIndex].posY = ballY;
    this.playersArray[this.focusIndex].posX = ballX;
    for (int j = 0; j < 13; ++j) {
      if (!this.playersArray[j].bloodBin && !this.playersArray[j].sinBin) {
        if (j != this.focusIndex) {
          this.playersArray[j].posY = this.playersArray[this.focusIndex].posY + this.playersArray[j].yOffset;
          this.playersArray[j].posX = this.playersArray[j].laneX;
        }
        this.playersArray[j].steeringY = false;
        this.playersArray[j].steeringX = false;
        this.playersArray[j].velX = 0;
        this.playersArray[j].velY = 0;
        if (this.direction > 0) {
          this.playersArray[j].direction = 0;
          this.playersArray[j].facing = 0;
        }
        else {
          this.playersArray[j].direction = 4;
          this.playersArray[j].facing = 4;
        }
      }
    }
  }

  // Checks whether a kick by the focused player reaches the dead-ball line or goes into touch
  public final boolean canKickForGoalOrTouch() {
    // Kick length, worked for kicking 6 and gameSpeed 2: (60 - 4 * 2) * (20 / 4 * 6) = 52 * 30 =
    // 1560. The integer divisions truncate at each step.
    int n = (this.playersArray[this.focusIndex].kicking * 10 - 4 * (this.playersArray[this.focusIndex].kicking / 3)) * (10 * GameCanvas.gameSpeed / 4 * 6);
    // The distance from the kicker to the line at 1000 when facing north, or at 11000 when facing
    // south. goalKick is set when the kick length exceeds it.
    int val;
    if (this.direction > 0) {
      val = Math.abs(this.playersArray[this.focusIndex].posY - 1000);
    }
    else {
      val = Math.abs(this.playersArray[this.focusIndex].posY - 11000);
    }

    if (n > val) {
      goalKick = true;
    }
    // The kick reaches touch on the east side when its length added to posX passes the 6500 width.
    // A kicker at 5000 with length 1560 reaches 6560 and turns toward the north-east or
    // south-east.
    if (n + this.playersArray[this.focusIndex].posX > 6500) {
      if (this.direction > 0) {
        this.playersArray[this.focusIndex].faceNorthEast();
      }
      else {
        this.playersArray[this.focusIndex].faceSouthEast();
      }
      touchKick = true;
      return true;
    }
    // The west test is true when the kick length is greater than posX itself. The kicker then
    // turns toward the north-west or south-west.
    if (n - this.playersArray[this.focusIndex].posX > 0) {
      if (this.direction > 0) {
        this.playersArray[this.focusIndex].faceNorthWest();
      }
      else {
        this.playersArray[this.focusIndex].faceSouthWest();
      }
      touchKick = true;
      return true;
    }
    // goalKick is static and is never cleared in this class, so a value left from an
    // earlier kick also makes this return true.
    if (goalKick || touchKick) {
      return true;
    }
    return false;
  }

  /**
   * Makes the available player in slots 0 to 11 nearest the ball's lane the focus. It then puts
   * every available player, the focus included, on their lane 1000 along the direction from the
   * ball.
   */
  public final void retreatTenMetres() {
    int n = 6500;
    int n2 = -1;
    for (int i = 0; i < 12; ++i) {
      if (!this.playersArray[i].bloodBin && !this.playersArray[i].sinBin) {
        final int abs = Math.abs(this.playersArray[i].laneX - ballX);
        if (abs < n) {
          n = abs;
          n2 = i;
        }
      }
    }
    this.playersArray[this.focusIndex].focused = false;
    this.focusIndex = n2;
    this.playersArray[this.focusIndex].focused = true;
    for (int j = 0; j < 13; ++j) {
      this.playersArray[j].hideHud = true;
      if (!this.playersArray[j].bloodBin && !this.playersArray[j].sinBin) {
        this.playersArray[j].posY = ballY + 1000 * this.direction;
        this.playersArray[j].posX = this.playersArray[j].laneX;
        this.playersArray[j].steeringY = false;
        this.playersArray[j].steeringX = false;
        this.playersArray[j].velX = 0;
        this.playersArray[j].velY = 0;
        if (this.direction > 0) {
          this.playersArray[j].direction = 0;
          this.playersArray[j].facing = 0;
        }
        else {
          this.playersArray[j].direction = 4;
          this.playersArray[j].facing = 4;
        }
      }
    }
  }

  public final void setAttackLine() {
    // Keeps ballY within 1000 of the ends before the line is placed 2000 along the direction from
    // it.
    if (ballY - 1000 < 0) {
      ballY = 1000;
    }
    else if (ballY + 1000 > 12000) {
      ballY = 11000;
    }
    for (int j = 0; j < 13; ++j) {
      this.playersArray[j].hideHud = true;
      if (!this.playersArray[j].bloodBin && !this.playersArray[j].sinBin) {
        this.playersArray[j].posY = ballY + 2000 * this.direction;
        this.playersArray[j].posX = this.playersArray[j].laneX;
        this.playersArray[j].steeringY = false;
        this.playersArray[j].steeringX = false;
        this.playersArray[j].velX = 0;
        this.playersArray[j].velY = 0;
        if (this.direction > 0) {
          this.playersArray[j].direction = 0;
          this.playersArray[j].facing = 0;
        }
        else {
          this.playersArray[j].direction = 4;
          this.playersArray[j].facing = 4;
        }
      }
    }
  }

  /**
   * Makes the available player whose lane is nearest the centre, 3300, the focus and puts them at
   * 3300. Every available player stands on the ball's row, and the others stand on their lanes.
   */
  public final void setupDefence() {
    int n = 6500;
    int n2 = -1;
    for (int i = 0; i < 12; ++i) {
      this.playersArray[i].hideHud = true;
      if (!this.playersArray[i].bloodBin && !this.playersArray[i].sinBin) {
        final int abs = Math.abs(this.playersArray[i].laneX - 3300);
        if (abs < n) {
          n = abs;
          n2 = i;
        }
      }
    }
    this.playersArray[this.focusIndex].focused = false;
    this.focusIndex = n2;
    this.playersArray[this.focusIndex].focused = true;
    this.playersArray[this.focusIndex].posX = 3300;
    for (int j = 0; j < 13; ++j) {
      if (!this.playersArray[j].bloodBin && !this.playersArray[j].sinBin) {
        this.playersArray[j].posY = ballY;
        if (j != this.focusIndex) {
          this.playersArray[j].posX = this.playersArray[j].laneX;
        }
        this.playersArray[j].steeringY = false;
        this.playersArray[j].steeringX = false;
        this.playersArray[j].velX = 0;
        this.playersArray[j].velY = 0;
        if (this.direction > 0) {
          this.playersArray[j].direction = 0;
          this.playersArray[j].facing = 0;
        }
        else {
          this.playersArray[j].direction = 4;
          this.playersArray[j].facing = 4;
        }
      }
    }
  }

  // Passes to the nearest team mate on the west side of the ball carrier
  public final boolean passLeft() {
    // On side 1 distances are measured from the focused player and candidates must lie west of
    // them (dx > 0), which leaves out the carrier. On side 0 dx is an absolute distance from the
    // ball, so any player not exactly on ballX qualifies.
    int receiver = -1;
    int bestDistance = 6500;
    for (int i = 0; i < 13; ++i) {
      if (!this.playersArray[i].bloodBin && !this.playersArray[i].sinBin) {
        int dx;
        if (this.side == 1) {
          dx = this.playersArray[this.focusIndex].posX - this.playersArray[i].posX;
        }
        else {
          dx = Math.abs(ballX - this.playersArray[i].posX);
        }
        if (dx > 0) {
          int dxSquared = dx * dx;
          int dy;
          if (this.side == 1) {
            dy = this.playersArray[this.focusIndex].posY - this.playersArray[i].posY;
          }
          else {
            dy = ballY - this.playersArray[i].posY;
          }
          // A squared distance is enough for comparing. Across the whole pitch the sum stays
          // within int range: 6500² + 12000² = 186,250,000.
          int distance = dxSquared + dy * dy;
          // The first candidate always replaces the starting value, so the nearest qualifying
          // player wins.
          if (receiver == -1) {
            bestDistance = distance;
            receiver = i;
          }
          else if (distance < bestDistance) {
            bestDistance = distance;
            receiver = i;
          }
        }
      }
    }
    if (receiver != -1) {
      // Only an attacking team outside a kick launches a flying pass. Otherwise the focus simply
      // moves to the receiver.
      if (this.side == 1 && phase != 2) {
        int stepsX = Math.abs((this.playersArray[receiver].posX - this.playersArray[this.focusIndex].posX) / 100);
        int stepsY = Math.abs((this.playersArray[receiver].posY - this.playersArray[this.focusIndex].posY) / 100);
        // The maximum pass reach in 100-unit steps on either axis. With stamina 5 it is (6 / 2) *
        // 7 = 21 steps, and a receiver beyond it refuses the pass.
        int range = (this.playersArray[this.focusIndex].stamina + 1) / 2 * 7;
        if (stepsX > range || stepsY > range) {
          stepX = this.playersArray[this.focusIndex].velX;
          stepY = this.playersArray[this.focusIndex].velY;
          return false;
        }
        // With stepsX 8 and stepsY 3 the pass takes 3 frames.
        if (stepsX < stepsY) {
          this.passFrames = stepsX;
        }
        else {
          this.passFrames = stepsY;
        }
        if (this.playersArray[receiver].velY == 0) {
          this.playersArray[receiver].faceWest();
        }
        else if (this.playersArray[receiver].velY > 0) {
          this.playersArray[receiver].faceSouthWest();
        }
        else {
          this.playersArray[receiver].faceNorthWest();
        }
        // Aims at where the receiver will be after passFrames frames at their current velocity,
        // not where they stand now.
        int dx = this.playersArray[receiver].posX + this.playersArray[receiver].velX * this.passFrames - this.playersArray[this.focusIndex].posX;
        int dy = this.playersArray[receiver].posY + this.playersArray[receiver].velY * this.passFrames - this.playersArray[this.focusIndex].posY;
        // A zero frame count happens when the receiver is less than one step away on an axis. The
        // whole offset is then moved in one frame, unless a step count exceeds 100.
        if (this.passFrames == 0) {
          if (stepsX > 100 || stepsY > 100) {
            stepX = this.playersArray[this.focusIndex].velX;
            stepY = this.playersArray[this.focusIndex].velY;
            return false;
          }
          stepY = dy;
          stepX = dx;
        }
        else {
          // Divides the offset across the frames and rounds up only when the remainder is more
          // than half the frame count. 500 over 3 frames gives 166 remainder 2, which becomes 167.
          // Negative remainders never round.
          stepY = dy / this.passFrames;
          if (dy % this.passFrames > this.passFrames / 2) {
            stepY++;
          }
          stepX = dx / this.passFrames;
          if (dx % this.passFrames > this.passFrames / 2) {
            stepX++;
          }
        }
        // A forward pass cancels the pass: a negative stepY for the side running north (direction
        // 1), only while Fwd Pass is off (forwardPass 0), and any positive stepY for the other side. On
        // every refusal stepX and stepY are reset to the carrier's velocity.
        if (this.direction > 0) {
          if (stepY < 0 && GameCanvas.forwardPass == 0) {
            stepX = this.playersArray[this.focusIndex].velX;
            stepY = this.playersArray[this.focusIndex].velY;
            return false;
          }
        }
        else if (stepY > 0) {
          stepX = this.playersArray[this.focusIndex].velX;
          stepY = this.playersArray[this.focusIndex].velY;
          return false;
        }
        // Marks the pass as in flight. While this team is on side 0, updatePlayers checks this
        // state for interceptions.
        phase = 1;
        ballState = 1;
      }
      this.playersArray[this.focusIndex].focused = false;
      this.focusIndex = receiver;
      // The left-pass card is shown only when the attacking side passes.
      if (this.side == 1) {
        this.playersArray[this.focusIndex].showLeftCard = true;
      }
      this.playersArray[this.focusIndex].focused = true;
      // The attacking team turns together: due west when the receiver is not moving vertically,
      // otherwise forward-west or back-west depending on the receiver's vertical velocity and the
      // sign of their yOffset.
      if (this.side != 0 && phase != 2) {
        if (this.playersArray[this.focusIndex].velY == 0) {
          moveLeft();
        }
        else if (this.playersArray[this.focusIndex].velY > 0) {
          if (this.playersArray[this.focusIndex].yOffset > 0) {
            faceBackWest();
          }
          else {
            moveWest();
          }
        }
        else if (this.playersArray[this.focusIndex].yOffset > 0) {
          moveWest();
        }
        else {
          faceBackWest();
        }
      }
      else {
        // In the other case the new focus steers to the ball.
        this.playersArray[this.focusIndex].targetX = ballX;
        this.playersArray[this.focusIndex].targetY = ballY;
        this.playersArray[this.focusIndex].steeringX = true;
        this.playersArray[this.focusIndex].steeringY = true;
        this.playersArray[this.focusIndex].steerTowardTarget();
      }
      // Realigns everyone else against the new focus.
      this.setFormation();
      return true;
    }
    return false;
  }

  // Passes to the nearest team mate on the east side of the ball carrier
  public final boolean passRight() {
    int receiver = -1;
    int bestDistance = -6500;
    for (int i = 0; i < 13; ++i) {
      if (!this.playersArray[i].bloodBin && !this.playersArray[i].sinBin) {
        int dx;
        if (this.side == 1) {
          dx = this.playersArray[this.focusIndex].posX - this.playersArray[i].posX;
        }
        else if ((dx = ballX - this.playersArray[i].posX) > 0) {
          dx *= -1;
        }
        if (dx < 0) {
          int dxSquared = dx * dx;
          int dy;
          if (this.side == 1) {
            dy = this.playersArray[this.focusIndex].posY - this.playersArray[i].posY;
          }
          else {
            dy = ballY - this.playersArray[i].posY;
          }
          int distance = dxSquared + dy * dy;
          if (receiver == -1) {
            bestDistance = distance;
            receiver = i;
          }
          else if (distance < bestDistance) {
            bestDistance = distance;
            receiver = i;
          }
        }
      }
    }
    if (receiver != -1) {
      // The flight setup mirrors passLeft: the same range check, frame count, rounding and
      // forward-pass refusal, with the receiver turned east instead of west.
      if (this.side == 1 && phase != 2) {
        int stepsX = Math.abs((this.playersArray[receiver].posX - this.playersArray[this.focusIndex].posX) / 100);
        int stepsY = Math.abs((this.playersArray[receiver].posY - this.playersArray[this.focusIndex].posY) / 100);
        int range = (this.playersArray[this.focusIndex].stamina + 1) / 2 * 7;
        if (stepsX > range || stepsY > range) {
          stepX = this.playersArray[this.focusIndex].velX;
          stepY = this.playersArray[this.focusIndex].velY;
          return false;
        }
        if (stepsX < stepsY) {
          this.passFrames = stepsX;
        }
        else {
          this.passFrames = stepsY;
        }
        if (this.playersArray[receiver].velY == 0) {
          this.playersArray[receiver].faceEast();
        }
        else if (this.playersArray[receiver].velY > 0) {
          this.playersArray[receiver].faceSouthEast();
        }
        else {
          this.playersArray[receiver].faceNorthEast();
        }
        int dx = this.playersArray[receiver].posX + this.playersArray[receiver].velX * this.passFrames - this.playersArray[this.focusIndex].posX;
        int dy = this.playersArray[receiver].posY + this.playersArray[receiver].velY * this.passFrames - this.playersArray[this.focusIndex].posY;
        if (this.passFrames == 0) {
          if (stepsX > 100 || stepsY > 100) {
            stepX = this.playersArray[this.focusIndex].velX;
            stepY = this.playersArray[this.focusIndex].velY;
            return false;
          }
          stepY = dy;
          stepX = dx;
        }
        else {
          stepY = dy / this.passFrames;
          if (dy % this.passFrames > this.passFrames / 2) {
            stepY++;
          }
          stepX = dx / this.passFrames;
          if (dx % this.passFrames > this.passFrames / 2) {
            stepX++;
          }
        }
        if (this.direction > 0) {
          if (stepY < 0 && GameCanvas.forwardPass == 0) {
            stepX = this.playersArray[this.focusIndex].velX;
            stepY = this.playersArray[this.focusIndex].velY;
            return false;
          }
        }
        else if (stepY > 0) {
          stepX = this.playersArray[this.focusIndex].velX;
          stepY = this.playersArray[this.focusIndex].velY;
          return false;
        }
        phase = 1;
        ballState = 1;
      }
      this.playersArray[this.focusIndex].focused = false;
      this.focusIndex = receiver;
      if (this.side == 1) {
        this.playersArray[this.focusIndex].showRightCard = true;
      }
      this.playersArray[this.focusIndex].focused = true;
      // Only side 0 steers the receiver to the ball here. Side 1 turns the whole team by the
      // receiver's vertical velocity and yOffset, with no phase check.
      if (this.side == 0) {
        this.playersArray[this.focusIndex].targetX = ballX;
        this.playersArray[this.focusIndex].targetY = ballY;
        this.playersArray[this.focusIndex].steeringX = true;
        this.playersArray[this.focusIndex].steeringY = true;
        this.playersArray[this.focusIndex].steerTowardTarget();
      }
      else if (this.playersArray[this.focusIndex].velY == 0) {
        moveRight();
      }
      else if (this.playersArray[this.focusIndex].velY > 0) {
        if (this.playersArray[this.focusIndex].yOffset > 0) {
          faceBackEast();
        }
        else {
          moveEast();
        }
      }
      else if (this.playersArray[this.focusIndex].yOffset > 0) {
        moveEast();
      }
      else {
        faceBackEast();
      }
      this.setFormation();
      return true;
    }
    return false;
  }

  /**
   * Launches a kick in the focused player's facing and sets phase 2, then works out the flight
   * length and the landing and catch frames. If the end point would leave the pitch, it usually
   * shortens the kick.
   */
  public final void kick(int power) {
    phase = 2;
    // The integer division happens before the multiply by 6: an offset of 100 with gameSpeed 2
    // gives 100 / 4 * 6 = 150 per frame.
    stepY = Player2.directionOffsets[this.playersArray[this.focusIndex].direction][1] / (GameCanvas.gameSpeed * 2) * 6;
    stepX = Player2.directionOffsets[this.playersArray[this.focusIndex].direction][0] / (GameCanvas.gameSpeed * 2) * 6;
    passDirection = this.playersArray[this.focusIndex].direction;
    passStartX = this.playersArray[this.focusIndex].posX;
    passStartY = this.playersArray[this.focusIndex].posY;
    kickFrames = this.playersArray[this.focusIndex].kicking * power;
    // With power 8 and kicking 6, landStep and catchStep are 8 / 4 * (6 / 3) = 4, and kickFrames
    // is 48.
    catchStep = landStep = power / 4 * (this.playersArray[this.focusIndex].kicking / 3);
    passEndX = passStartX + stepX * kickFrames;
    passEndY = passStartY + stepY * kickFrames;
    boolean outOfPlay = false;
    // The pitch bounds with a 100 margin on each side.
    if (passEndX > 6600 || passEndX < -100 || passEndY > 12100 || passEndY < -100) {
      outOfPlay = true;
    }
    if (outOfPlay) {
      // nextInt % m has remainder 1 or -1 in about one case in m, so a kicker with kicking 6 (m
      // 30) sends the full kick out about once in 30. Kicking must be nonzero here, or the
      // remainder divides by zero.
      if (Math.abs(random.nextInt() % (this.playersArray[this.focusIndex].kicking * 5)) == 1) {
        fullKick = true;
      }
      else {
        fullKick = false;
        // shorten the kick so that it stays in play
        if (passEndX > 6600) {
          // Removes the steps taken beyond the boundary: passEndX 7000 with stepX 50 cuts (400 /
          // 50) = 8 steps. landStep and catchStep become -1, so peakStep is (kickFrames + 1) / 2.
          int cut = Math.abs((passEndX - 6600) / stepX);
          kickFrames -= cut;
          landStep = -1;
          catchStep = -1;
        }
        else if (passEndX < -100) {
          int cut = Math.abs((passEndX + 100) / stepX);
          kickFrames -= cut;
          landStep = -1;
          catchStep = -1;
        }
        else if (passEndY > 12100) {
          int cut = Math.abs((passEndY - 12100) / stepY);
          kickFrames -= cut;
          landStep = -1;
          catchStep = -1;
        }
        else if (passEndY < -100) {
          int cut = Math.abs((passEndY + 100) / stepY);
          kickFrames -= cut;
          landStep = -1;
          catchStep = -1;
        }
      }
    }
    // For the worked kick, (48 - 4) / 2 gives peakStep 22.
    peakStep = (kickFrames - landStep) / 2;
    ballState = 1;
  }

  /**
   * Places the best available kicker among slots 0 to 11 at ballX on a fixed row, and puts the
   * other available players 1000 along the direction from them.
   */
  public final void setDefensiveLine() {
    // A north-facing team gets row 20 (posY 2000) and a south-facing team row 100 (posY 10000).
    int line = 60 + 40 * this.direction * -1;
    int val = 0;
    int n = -1;
    for (int i = 0; i < 12; ++i) {
      if (!this.playersArray[i].bloodBin && !this.playersArray[i].sinBin) {
        final int kick = this.playersArray[i].kicking;
        if (kick > val) {
          val = kick;
          n = i;
        }
      }
    }
    this.playersArray[this.focusIndex].focused = false;
    this.focusIndex = n;
    this.playersArray[this.focusIndex].focused = true;
    this.playersArray[this.focusIndex].posY = line * 100;
    this.playersArray[this.focusIndex].posX = ballX;
    for (int j = 0; j < 13; ++j) {
      if (!this.playersArray[j].bloodBin && !this.playersArray[j].sinBin) {
        if (j != this.focusIndex) {
          this.playersArray[j].posY = this.playersArray[this.focusIndex].posY + 1000 * this.direction;
        }
        this.playersArray[j].velX = 0;
        this.playersArray[j].velY = 0;
      }
      // This second reset also zeroes velocity for binned players, and it clears the position and
      // substitute cards for all 13.
      this.playersArray[j].velX = 0;
      this.playersArray[j].velY = 0;
      this.playersArray[j].showPositionCard = false;
      this.playersArray[j].showSubCard = false;
    }
    // When dropOut is set, the count carries over between restarts.
    if (!dropOut) {
      this.restartCounter = 0;
    }
  }

  public final void setReceivingLine() {
    // Row 11000 for a north-facing team and 1000 for a south-facing one. Available players stand
    // there on their lanes.
    int line = (60 + 50 * this.direction) * 100;
    for (int j = 0; j < 13; ++j) {
      if (!this.playersArray[j].bloodBin && !this.playersArray[j].sinBin) {
        this.playersArray[j].posX = this.playersArray[j].laneX;
        this.playersArray[j].posY = line;
        this.playersArray[j].velX = 0;
        this.playersArray[j].velY = 0;
        this.playersArray[j].showPositionCard = false;
        this.playersArray[j].showSubCard = false;
      }
    }
  }

  // Swaps the given player with the best available replacement from the bench (slots 13 to 16)
  public final Player2 interchange(Player2 player) {
    Player2 replacement = null;
    int slot = -1;
    // The first uninjured bench player is taken. A later one replaces them when their
    // energyInterval matches the outgoing player's and their energy is above half the current
    // pick's, or otherwise when their energy is strictly higher.
    for (int i = 13; i < 17; ++i) {
      if (!this.playersArray[i].injured) {
        if (replacement == null) {
          replacement = this.playersArray[i];
          slot = i;
        }
        else if (this.playersArray[i].energyInterval == player.energyInterval) {
          if (this.playersArray[i].energy > replacement.energy / 2L) {
            replacement = this.playersArray[i];
            slot = i;
          }
        }
        else if (this.playersArray[i].energy > replacement.energy) {
          replacement = this.playersArray[i];
          slot = i;
        }
      }
    }
    if (replacement != null) {
      replacement.laneX = player.laneX;
      replacement.yOffset = player.yOffset;
      replacement.velX = player.velX;
      replacement.velY = player.velY;
      replacement.direction = player.direction;
      // The replacement enters at the side of the pitch at posY 6000 and takes over the outgoing
      // player's lane, offset, velocity and facing. They then steer to the same target the
      // formation would give them.
      replacement.posX = 5;
      replacement.posY = 6000;
      if (this.side == 1) {
        replacement.targetY = this.playersArray[this.focusIndex].posY + replacement.yOffset;
      }
      else {
        replacement.targetY = ballY;
      }
      replacement.steeringY = true;
      replacement.targetX = replacement.laneX;
      replacement.steeringX = true;
      // player.shirtNumber must equal the player's current slot, since the two array entries are swapped
      // through it. The outgoing player ends up in the bench slot.
      this.playersArray[player.shirtNumber] = replacement;
      this.playersArray[slot] = player;
    }
    // Returns null and leaves the array unchanged when all four bench players are injured.
    return replacement;
  }

  public final void updatePlayers() {
    if (phase == 2) {
      int first;
      int second;
      int third;
      // Three chasers are chosen by which quarter of the width the kick will land in. passEndX
      // 3200 picks slots 6, 7 and 8, and a value below 0 or from 4500 up picks 9, 10 and 11. Slot
      // 12 always chases too.
      if (passEndX >= 0 && passEndX < 1500) {
        first = 0;
        second = 1;
        third = 2;
      }
      else if (passEndX >= 1500 && passEndX < 3000) {
        first = 3;
        second = 4;
        third = 5;
      }
      else if (passEndX >= 3000 && passEndX < 4500) {
        first = 6;
        second = 7;
        third = 8;
      }
      else {
        first = 9;
        second = 10;
        third = 11;
      }
      for (int i = 0; i < 13; ++i) {
        if (!this.playersArray[i].bloodBin && !this.playersArray[i].sinBin) {
          if (i != first && i != second && i != third && i != 12) {
            // Non-chasers keep to their lane but follow the ball's row.
            this.playersArray[i].targetX = this.playersArray[i].laneX;
            this.playersArray[i].targetY = ballY;
            this.playersArray[i].steeringX = true;
            this.playersArray[i].steeringY = true;
          }
          else {
            this.playersArray[i].targetX = ballX;
            this.playersArray[i].targetY = ballY;
            this.playersArray[i].steeringX = true;
            this.playersArray[i].steeringY = true;
          }
        }
      }
      // The catch window opens when kickFrames equals catchStep. The first available player within
      // 100 of the ball on both axes takes it, the ball becomes their own movement and the flight
      // counters are cleared.
      if (kickFrames == catchStep) {
        for (int i = 0; i < 13; ++i) {
          if (!this.playersArray[i].bloodBin && !this.playersArray[i].sinBin && Math.abs(this.playersArray[i].posX - ballX) <= 100
              && Math.abs(this.playersArray[i].posY - ballY) <= 100) {
            this.playersArray[this.focusIndex].focused = false;
            this.focusIndex = i;
            this.playersArray[this.focusIndex].focused = true;
            stepX = this.playersArray[this.focusIndex].velX;
            stepY = this.playersArray[this.focusIndex].velY;
            passDirection = this.playersArray[this.focusIndex].direction;
            kickFrames = 0;
            ballState = 0;
            // The catch fails as a knock-on about once in stamina * 10 tries, about once in 50 for
            // stamina 5. Otherwise phase becomes 0, or 9 when this team is on side 0.
            if (Math.abs(random.nextInt() % (this.playersArray[i].stamina * 10)) == 1) {
              phase = 15;
              this.knockOn = true;
            }
            else {
              phase = 0;
              if (this.side == 0) {
                phase = 9;
              }
            }
            this.setFormation();
            // Setting i to 13 ends the loop, so only the first player found takes the ball.
            i = 13;
          }
        }
      }
      else if (ballState == 0) {
        for (int i = 0; i < 13; ++i) {
          if (!this.playersArray[i].bloodBin && !this.playersArray[i].sinBin && Math.abs(this.playersArray[i].posX - ballX) <= 100
              && Math.abs(this.playersArray[i].posY - ballY) <= 100) {
            this.playersArray[this.focusIndex].focused = false;
            this.focusIndex = i;
            this.playersArray[this.focusIndex].focused = true;
            if (Math.abs(random.nextInt() % (this.playersArray[i].stamina * 10)) == 1) {
              phase = 15;
              this.knockOn = true;
            }
            else {
              phase = 0;
              if (this.side == 0) {
                phase = 9;
              }
            }
            moveNorth();
            this.setFormation();
            i = 13;
          }
        }
      }
    }
    // Only the team on side 0 can intercept a pass in flight, and carded or binned players are
    // skipped. A catchTolerance of 0 needs the exact ball position; any other value accepts 99 on
    // each axis.
    if (phase == 1 && ballState == 1 && this.side == 0) {
      for (int i = 0; i < 13; ++i) {
        if (!this.playersArray[i].redCard && !this.playersArray[i].yellowCard && !this.playersArray[i].bloodBin && !this.playersArray[i].sinBin) {
          if (this.catchTolerance == 0) {
            if (this.playersArray[i].posX == ballX && this.playersArray[i].posY == ballY) {
              intercepted = true;
            }
          }
          else if (Math.abs(this.playersArray[i].posX - ballX) < 100 && Math.abs(this.playersArray[i].posY - ballY) < 100) {
            intercepted = true;
          }
          if (intercepted) {
            // The interception is dropped about once in stamina * 5 tries, about once in 25 for
            // stamina 5. Otherwise the interceptor takes the ball and phase becomes 9.
            if (Math.abs(random.nextInt() % (this.playersArray[i].stamina * 5)) == 1) {
              intercepted = false;
            }
            else {
              this.playersArray[this.focusIndex].focused = false;
              this.focusIndex = i;
              this.playersArray[this.focusIndex].focused = true;
              stepX = this.playersArray[this.focusIndex].velX;
              stepY = this.playersArray[this.focusIndex].velY;
              passDirection = this.playersArray[this.focusIndex].direction;
              ballState = 0;
              phase = 9;
              this.setFormation();
              i = 13;
            }
          }
        }
      }
    }
    if (this.direction > 0 && this.side == 1) {
      // highlight the nearest receiver within passing range on each side
      int westReceiver = -1;
      int westDistance = 6500;
      for (int i = 0; i < 13; ++i) {
        // Every marker is reset in this first loop, so a player who was highlighted last frame is
        // cleared before the new nearest receivers are marked.
        this.playersArray[i].markerColor = 0;
        if (!this.playersArray[i].bloodBin && !this.playersArray[i].sinBin) {
          int dx = (this.playersArray[this.focusIndex].posX - this.playersArray[i].posX) / 100;
          int dy = (this.playersArray[this.focusIndex].posY - this.playersArray[i].posY) / 100;
          int range = (this.playersArray[this.focusIndex].stamina + 1) / 2 * 7;
          // Uses the same reach as the pass methods, so a marked player is one that passLeft or
          // passRight would not refuse for range.
          if (dx > 0 && Math.abs(dx) <= range && Math.abs(dy) <= range) {
            int distance = dx * dx + dy * dy;
            if (westReceiver == -1) {
              westDistance = distance;
              westReceiver = i;
            }
            else if (distance < westDistance) {
              westDistance = distance;
              westReceiver = i;
            }
          }
        }
      }
      if (westReceiver != -1) {
        this.playersArray[westReceiver].markerColor = 3381742;
      }
      int eastReceiver = -1;
      int eastDistance = -6500;
      for (int i = 0; i < 13; ++i) {
        if (!this.playersArray[i].bloodBin && !this.playersArray[i].sinBin) {
          int dx = (this.playersArray[this.focusIndex].posX - this.playersArray[i].posX) / 100;
          int dy = (this.playersArray[this.focusIndex].posY - this.playersArray[i].posY) / 100;
          int range = (this.playersArray[this.focusIndex].stamina + 1) / 2 * 7;
          if (dx < 0 && Math.abs(dx) <= range && Math.abs(dy) <= range) {
            int distance = dx * dx + dy * dy;
            if (eastReceiver == -1) {
              eastDistance = distance;
              eastReceiver = i;
            }
            else if (distance < eastDistance) {
              eastDistance = distance;
              eastReceiver = i;
            }
          }
        }
      }
      if (eastReceiver != -1) {
        this.playersArray[eastReceiver].markerColor = 3381742;
      }
    }
    // Every on-field player moves toward their targets using the focus position, the side, the
    // catch tolerance and the focus player's speed, after all the decisions above have set those
    // targets.
    for (int i = 0; i < 13; ++i) {
      this.playersArray[i].update(this.playersArray[this.focusIndex].posX, this.playersArray[this.focusIndex].posY, this.side, this.catchTolerance, this.playersArray[this.focusIndex].speed);
    }
  }
}
