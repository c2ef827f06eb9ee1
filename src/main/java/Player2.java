/*
 * Simulates and draws one player: position, velocity, stats, energy, and card and bin timers.
 * update takes a reference point, a control mode, a side and the ball carrier's speed. It sets the
 * marker and proximity, and in phases 0 to 2 it calls updateMovement. updateMovement either
 * advances a card or bin timer, or picks a target, steers, drifts, moves, rescales speed from
 * energy and clamps to the pitch. steerTowardTarget turns per-axis signs into one of eight
 * headings using the shared static tables. draw and drawRow pick sprite frames through the same
 * frame fields and refresh timer, so their calls on one instance affect each other.
 */
import javax.microedition.lcdui.Graphics;

public final class Player2 {

    /**
     * Heading indices run clockwise from north. They are the values stored in direction and
     * facing, and they index rows of directionOffsets and unitDirections.
     */
    private static final int COMPASS_NORTH      = 0;
    private static final int COMPASS_NORTH_EAST = 1;
    private static final int COMPASS_EAST       = 2;
    private static final int COMPASS_SOUTH_EAST = 3;
    private static final int COMPASS_SOUTH      = 4;
    private static final int COMPASS_SOUTH_WEST = 5;
    private static final int COMPASS_WEST       = 6;
    private static final int COMPASS_NORTH_WEST = 7;

    /**
     * Built from GameCanvas.gameSpeed when the class loads, so resetDirectionOffsets must run after the
     * gameSpeed changes. Diagonals use 10 against 14 on straights because 10 × √2 ≈ 14, which
     * keeps speed about equal in all eight headings. The index order matches the COMPASS_
     * constants and unitDirections.
     */
    public static int[][] directionOffsets = {{0, -14 * GameCanvas.gameSpeed}, {10 * GameCanvas.gameSpeed, -10 * GameCanvas.gameSpeed}, {14 * GameCanvas.gameSpeed, 0}, {10 * GameCanvas.gameSpeed, 10 * GameCanvas.gameSpeed}, {0, 14 * GameCanvas.gameSpeed}, {-10 * GameCanvas.gameSpeed, 10 * GameCanvas.gameSpeed}, {-14 * GameCanvas.gameSpeed, 0}, {-10 * GameCanvas.gameSpeed, -10 * GameCanvas.gameSpeed}};
    /**
     * Sign vector per heading, with negative Y meaning north. steerTowardTarget finds a heading by
     * matching (stepDirX, stepDirY) against these rows.
     */
    public static int[][] unitDirections = {{0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}};
    /**
     * Bin durations are fixed fractions of GameCanvas.matchLength, computed once when the class
     * initialises. updateMovement compares them with millisecond differences, so matchLength
     * 160000 gives a 20000 ms sin bin and a 10000 ms blood bin.
     */
    public static final long sinBinDelay = GameCanvas.matchLength / 8;
    public static final long bloodBinDelay = GameCanvas.matchLength / 16;
    /**
     * Energy taken per tick from a focused player. In update's rest phases it is also the amount
     * regained and a multiplier on the regain interval.
     */
    public static int energyDrain = 1;
    /**
     * Divisor from energy to bar width in drawRow, so full energy of 500 draws a 100-pixel bar.
     */
    public static int energyBarScale = 5;
    /**
     * Static, so every player shares the value from the most recent update call. In mode 0,
     * unfocused players chase the ball. In mode 1, they are pulled back to the support line and
     * face GameState.passDirection.
     */
    public static int controlMode;
    /**
     * Colour of the triangle drawn above the player in draw; 0 or below draws no marker.
     */
    public int markerColor;
    /**
     * Only the face methods change direction. steerTowardTarget changes velocity and facing but
     * leaves direction as it was, so drift and wall resets still follow the last faced heading.
     */
    public int direction;
    public int facing;
    /**
     * Per-step displacement in pitch units. The prev fields hold the values from before the latest
     * change, which steerTowardTarget uses to detect a heading that has held.
     */
    public int velX;
    public int velY;
    public int prevVelX;
    public int prevVelY;
    /**
     * Countdown of unchanged steering steps before facing may turn. It starts at 6 and is reset to
     * 5 after each turn.
     */
    public int turnGate = 6;
    public int laneX;
    public int yOffset;
    /**
     * Pitch position, clamped in updateMovement to 1..6499 in X and 100..11900 in Y.
     */
    public int posX;
    public int posY;
    /**
     * Where steerTowardTarget heads. Each axis pursues its target only while its steering flag is
     * set, and stepDir holds that axis's last sign of -1, 0 or 1.
     */
    public int targetX;
    public int targetY;
    public int stepDirX;
    public int stepDirY;
    public boolean steeringX;
    public boolean steeringY;
    /**
     * Stored ×100. engageRange is compared with the laneX to support gap, and leashRange caps how
     * far drift may take posX from laneX.
     */
    public int engageRange;
    public int leashRange;
    public int shirtNumber;
    /**
     * A start time of 0 means the timer has not begun. The first updateMovement call after the
     * flag is set stamps the current time.
     */
    public long redCardStart;
    public long yellowCardStart;
    public boolean focused;
    public boolean redCard;
    public boolean yellowCard;
    public boolean injured;
    /**
     * 3 while focused in mode 0, otherwise 2, 1 or 0 by distance to the reference point.
     */
    public int proximity;
    public int speed;
    /**
     * speed lowered by energy bands, never below 1. It multiplies every velocity computed in this
     * class.
     */
    public int effectiveSpeed;
    public int passing;
    public int kicking;
    public int stamina;
    public int agility;
    public int energyInterval;
    /**
     * Ranges 0 to 500. lastEnergyTick is the time of the last drain or regain, shared by both
     * paths.
     */
    public long energy;
    public long lastEnergyTick;
    public long sinBinStart;
    public long bloodBinStart;
    public boolean sinBin;
    public boolean bloodBin;
    public String name = "Jordan";
    /**
     * Value 2 draws images[81] over the sprite in both draw and drawRow.
     */
    public int overlayType = 0;
    /**
     * One-shot requests that draw consumes: each is cleared in draw once its frame is chosen, or
     * when the HUD is hidden.
     */
    public boolean showPositionCard;
    public boolean showSubCard;
    public boolean showStatusCard;
    public boolean showLeftCard;
    public boolean showRightCard;
    public boolean hideHud;
    /**
     * Static point written by draw for the visibility test. Binned players are parked at X 7000
     * instead of their pitch position.
     */
    public static int screenX;
    public static int screenY;
    /**
     * Static and shared by all players. It lets a HUD refresh happen, and draw clears it after one
     * refresh while GameCanvas.waitingForKey is set.
     */
    public static boolean hudRedraw = true;
    /**
     * Time of the next allowed frame change. It is read and written by both draw and drawRow.
     */
    public long nextHudRefresh = 0;
    /**
     * Source rectangle within the sprite sheet. Each facing group of four is 78 pixels wide (three
     * 26-pixel frames) and each row is 32 pixels high.
     */
    public int frameWidth;
    public int frameHeight;
    public int frameX;
    public int frameY;
    /**
     * Walk cycle counter 0..3, advanced once per walking frame change.
     */
    public int walkStep;
    /**
     * Row of the badge strip in images[80]; -1 skips the badge entirely.
     */
    public int badgeRow;
    /**
     * Cycles 0..7 so drawRow shows the sprite turning through all eight facings.
     */
    public int hudFrame = 0;
    /**
     * Centres the 156-pixel HUD row: a 125-pixel box, a 6-pixel gap, a 24-pixel box and the
     * one-pixel overhang from drawRect. Screen width 240 gives 42.
     */
    public static int hudX = (GameCanvas.screenWidth - 156) / 2;

    /**
     * Coordinates use 100 units per unit of the arguments, so offset, engageRange and leashRange
     * are multiplied by 100. laneX is (position + 1) × 500; for example, position 4 gives 2500,
     * while position 12 is set to 3000 instead of 6500. Positions outside 0 to 12 keep zero stats
     * and a zero energyInterval. Energy starts at 500, the same cap used in update.
     */
    public Player2(int position, int offset, int engageRange, int leashRange) {
        yOffset = offset * 100;
        if (position == 12) {
            this.laneX = 3000;
        } else {
            laneX = (1 + position) * 5 * 100;
        }
        // posY is not set here, so it keeps Java's default of 0 until updateMovement's clamp lifts
        // it to 100.
        posX = 0;
        targetX = 0;
        targetY = 0;
        this.shirtNumber = position;
        this.engageRange = engageRange * 100;
        this.leashRange = leashRange * 100;
        focused = false;
        redCard = false;
        yellowCard = false;
        sinBin = false;
        bloodBin = false;
        injured = false;
        redCardStart = 0L;
        yellowCardStart = 0L;
        sinBinStart = 0L;
        bloodBinStart = 0L;
        proximity = 0;
        // base stats depend on the field position
        switch (position) {
            case 0:
            case 1:
            case 10:
            case 11:
                passing = 1;
                speed = 4;
                kicking = 3;
                stamina = 1;
                agility = 1;
                energyInterval = 400;
                break;
            case 2:
            case 3:
            case 8:
            case 9:
            case 12:
                passing = 2;
                speed = 3;
                kicking = 5;
                stamina = 3;
                agility = 2;
                energyInterval = 600;
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                passing = 3;
                speed = 2;
                kicking = 7;
                stamina = 2;
                agility = 3;
                energyInterval = 500;
                break;
            default:
                break;
        }
        // These overrides run after the switch, so position 12 ends with speed 4 instead of 3 and
        // position 5 with kicking 8 instead of 7.
        if (position == 12) {
            speed = 4;
        }
        if (position == 5) {
            kicking = 8;
        }
        energy = 500L;
        // Starts at full speed; updateMovement recomputes it from energy after each move.
        effectiveSpeed = speed;
        // No marker until update assigns a colour.
        markerColor = 0;
    }

    /**
     * Rebuilds the offset table with the current GameCanvas.gameSpeed.
     */
    public static void resetDirectionOffsets() {
        // A new array is assigned, so at gameSpeed 2 the north row becomes {0, -28} and the
        // diagonals ±20.
        directionOffsets
            = new int[][]{{0, -14 * GameCanvas.gameSpeed}, {10 * GameCanvas.gameSpeed, -10 * GameCanvas.gameSpeed}, {14 * GameCanvas.gameSpeed, 0}, {10 * GameCanvas.gameSpeed, 10 * GameCanvas.gameSpeed}, {0, 14 * GameCanvas.gameSpeed}, {-10 * GameCanvas.gameSpeed, 10 * GameCanvas.gameSpeed}, {-14 * GameCanvas.gameSpeed, 0}, {-10 * GameCanvas.gameSpeed, -10 * GameCanvas.gameSpeed}};
    }

    /**
     * Each face method sets direction and facing together and keeps the old velocity in prevVel
     * before writing the full-speed velocity for that heading.
     */
    public final void faceNorth() {
        direction = COMPASS_NORTH;
        facing = direction;
        prevVelX = velX;
        // This divides before it multiplies, so the truncation gets scaled up. At gameSpeed 1,
        // north gives 14 / 4 = 3, times speed 4 = 12. A diagonal gives 10 / 4 = 2, times 4 = 8 per
        // axis.
        velX = directionOffsets[direction][0] / 4 * effectiveSpeed;
        prevVelY = velY;
        velY = directionOffsets[direction][1] / 4 * effectiveSpeed;
    }

    /**
     * At gameSpeed 1 and effectiveSpeed 3, 10 / 4 = 2 gives velocity (6, -6).
     */
    public final void faceNorthEast() {
        direction = COMPASS_NORTH_EAST;
        facing = direction;
        prevVelX = velX;
        velX = directionOffsets[direction][0] / 4 * effectiveSpeed;
        prevVelY = velY;
        velY = directionOffsets[direction][1] / 4 * effectiveSpeed;
    }

    /**
     * At gameSpeed 1 and effectiveSpeed 3, 14 / 4 = 3 gives velocity (9, 0).
     */
    public final void faceEast() {
        direction = COMPASS_EAST;
        facing = direction;
        prevVelX = velX;
        velX = directionOffsets[direction][0] / 4 * effectiveSpeed;
        prevVelY = velY;
        velY = directionOffsets[direction][1] / 4 * effectiveSpeed;
    }

    /**
     * Same quarter-scale rule as faceNorthEast, with both components positive.
     */
    public final void faceSouthEast() {
        direction = COMPASS_SOUTH_EAST;
        facing = direction;
        prevVelX = velX;
        velX = directionOffsets[direction][0] / 4 * effectiveSpeed;
        prevVelY = velY;
        velY = directionOffsets[direction][1] / 4 * effectiveSpeed;
    }

    /**
     * Mirror of faceNorth. Java division truncates toward zero, so -14 / 4 and 14 / 4 differ only
     * in sign.
     */
    public final void faceSouth() {
        direction = COMPASS_SOUTH;
        facing = direction;
        prevVelX = velX;
        velX = directionOffsets[direction][0] / 4 * effectiveSpeed;
        prevVelY = velY;
        velY = directionOffsets[direction][1] / 4 * effectiveSpeed;
    }

    /**
     * At effectiveSpeed 2 and gameSpeed 1, -10 / 4 = -2 gives velocity (-4, 4).
     */
    public final void faceSouthWest() {
        direction = COMPASS_SOUTH_WEST;
        facing = direction;
        prevVelX = velX;
        velX = directionOffsets[direction][0] / 4 * effectiveSpeed;
        prevVelY = velY;
        velY = directionOffsets[direction][1] / 4 * effectiveSpeed;
    }

    /**
     * At effectiveSpeed 4 and gameSpeed 1, -14 / 4 = -3 gives velocity (-12, 0).
     */
    public final void faceWest() {
        direction = COMPASS_WEST;
        facing = direction;
        prevVelX = velX;
        velX = directionOffsets[direction][0] / 4 * effectiveSpeed;
        prevVelY = velY;
        velY = directionOffsets[direction][1] / 4 * effectiveSpeed;
    }

    /**
     * Both components negative; -10 / 4 truncates to -2 before scaling.
     */
    public final void faceNorthWest() {
        direction = COMPASS_NORTH_WEST;
        facing = direction;
        prevVelX = velX;
        velX = directionOffsets[direction][0] / 4 * effectiveSpeed;
        prevVelY = velY;
        velY = directionOffsets[direction][1] / 4 * effectiveSpeed;
    }

    /**
     * Picks one of the eight headings from the signs toward (targetX, targetY). A steering axis
     * steps by ±1 toward its target. It stops steering once it reaches the target or would have to
     * reverse its current step, except while GameState.phase is 2, when reversing is allowed. A
     * non-steering axis takes the sign of the current direction.
     */
    public final void steerTowardTarget() {
        // Set when an axis has reached its target or would have to reverse. The axis then drops
        // back to the sign from direction and stops steering.
        int blockFlagY = 0;
        int blockFlagX = 0;
        if (!steeringX) {
            stepDirX = unitDirections[direction][0];
        } else {
            if (posX < targetX) {
                if (stepDirX >= 0 || GameState.phase == 2) {
                    stepDirX = 1;
                } else {
                    blockFlagX = 1;
                }
            } else if (posX > targetX) {
                if (stepDirX <= 0 || GameState.phase == 2) {
                    stepDirX = -1;
                } else {
                    blockFlagX = 1;
                }
            } else {
                // Landing exactly on the target ends steering on this axis.
                blockFlagX = 1;
            }
            if (blockFlagX != 0) {
                stepDirX = unitDirections[direction][0];
                steeringX = false;
            }
        }
        if (!steeringY) {
            stepDirY = unitDirections[direction][1];
        } else {
            if (posY < targetY) {
                if (stepDirY >= 0 || GameState.phase == 2) {
                    stepDirY = 1;
                } else {
                    blockFlagY = 1;
                }
            } else if (posY > targetY) {
                if (stepDirY <= 0 || GameState.phase == 2) {
                    stepDirY = -1;
                } else {
                    blockFlagY = 1;
                }
            } else {
                blockFlagY = 1;
            }
            if (blockFlagY != 0) {
                stepDirY = unitDirections[direction][1];
                steeringY = false;
            }
        }
        // The first row equal to (stepDirX, stepDirY) gives the heading, and its quarter-scale
        // offsets become the new velocity.
        for (int heading = 0; heading < 8; heading++) {
            if (stepDirX == unitDirections[heading][0] && stepDirY == unitDirections[heading][1]) {
                prevVelX = velX;
                prevVelY = velY;
                velX = directionOffsets[heading][0] / 4 * effectiveSpeed;
                velY = directionOffsets[heading][1] / 4 * effectiveSpeed;
                // only turn the sprite after the heading has held for a few steps
                if (prevVelX == velX && prevVelY == velY) {
                    // Decrements only while velocity is unchanged; a changed velocity leaves the
                    // count where it is.
                    turnGate--;
                }
                if (turnGate <= 0) {
                    facing = heading;
                    turnGate = 5;
                }
                // Zeroing a non-steering step lets that axis move either way when steering next
                // turns on, because 0 passes both the >= 0 and the <= 0 test.
                if (!steeringY) {
                    stepDirY = 0;
                }
                if (!steeringX) {
                    stepDirX = 0;
                }
                // Setting the index to 8 ends the loop after the first match.
                heading = 8;
            }
        }
    }

    /**
     * supportX and supportY are the reference point from update. side and carrierSpeed only matter
     * in control mode 0.
     */
    private void updateMovement(int supportX, int supportY, int side, int carrierSpeed) {
        // While any card or bin flag is set, only one timer advances per call, in the order red,
        // yellow, sin, blood. The moving branch below does not run, so position is frozen.
        if (redCard || yellowCard || sinBin || bloodBin) {
            if (redCard) {
                if (redCardStart == 0L) {
                    redCardStart = System.currentTimeMillis();
                } else {
                    // A red card clears after 1000 ms. The yellow card below clears after 500 ms.
                    if (System.currentTimeMillis() - redCardStart > 1000L) {
                        redCardStart = 0L;
                        redCard = false;
                    }
                }
            } else {
                if (yellowCard) {
                    if (yellowCardStart == 0L) {
                        yellowCardStart = System.currentTimeMillis();
                    } else {
                        if (System.currentTimeMillis() - yellowCardStart > 500L) {
                            yellowCardStart = 0L;
                            yellowCard = false;
                        }
                    }
                } else {
                    if (sinBin) {
                        if (sinBinStart == 0L) {
                            sinBinStart = System.currentTimeMillis();
                            // Entering the sin bin zeroes velocity, so the player has no leftover
                            // motion when released.
                            velY = 0;
                            velX = 0;
                        } else {
                            if (System.currentTimeMillis() - sinBinStart > sinBinDelay) {
                                sinBinStart = 0L;
                                sinBin = false;
                                // The sign of yOffset tells the team, and positive is home. After
                                // release the player steers back to laneX and to the support line
                                // plus yOffset.
                                if (yOffset > 0) {
                                    GameCanvas.homeTeam.sinBins--;
                                    GameCanvas.homeTeam.refreshLineup();
                                } else {
                                    GameCanvas.awayTeam.sinBins--;
                                    GameCanvas.awayTeam.refreshLineup();
                                }
                                targetY = supportY + yOffset;
                                targetX = laneX;
                                steeringY = true;
                                steeringX = true;
                            }
                        }
                    } else {
                        if (bloodBin) {
                            if (bloodBinStart == 0L) {
                                // Entering the blood bin also zeroes velocity. On release the
                                // player steers to the same lane and line as after the sin bin.
                                velY = 0;
                                velX = 0;
                                bloodBinStart = System.currentTimeMillis();
                            } else {
                                if (System.currentTimeMillis() - bloodBinStart > bloodBinDelay) {
                                    bloodBinStart = 0L;
                                    bloodBin = false;

                                    targetY = supportY + yOffset;
                                    targetX = laneX;
                                    steeringY = true;
                                    steeringX = true;
                                    if (yOffset > 0) {
                                        GameCanvas.homeTeam.bloodBins--;
                                    } else {
                                        GameCanvas.awayTeam.bloodBins--;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // A focused player does not steer. If stopped, it gets a 1/6-scale velocity along
            // direction: north at gameSpeed 1 and speed 4 is -14 / 6 = -2, times 4 = -8. It drains
            // energyDrain per energyInterval.
            if (focused) {
                if (velY == 0 && velX == 0) {
                    velX = directionOffsets[direction][0] / 6 * effectiveSpeed;
                    velY = directionOffsets[direction][1] / 6 * effectiveSpeed;
                }
                if (System.currentTimeMillis() - lastEnergyTick >= energyInterval) {
                    energy -= energyDrain;
                    lastEnergyTick = System.currentTimeMillis();
                    if (energy < 0L) {
                        energy = 0L;
                    }
                }
            } else {
                if (yOffset > 0) {
                    // In mode 1, home players are only pulled toward the line while their Y is
                    // below it. The away branch mirrors this with the comparison reversed.
                    if (posY < supportY + yOffset && !steeringY && controlMode == 1) {
                        targetY = supportY + yOffset;
                        steeringY = true;
                    }
                    if (controlMode == 0) {
                        int limitY = GameState.ballY;
                        // For side 1 with the player past the ball, the limit shifts by yOffset.
                        // Ball Y 5000 and yOffset 1000 give limitY 4000.
                        if (side == 1 && posY > GameState.ballY) {
                            limitY = GameState.ballY - yOffset;
                        }
                        // pressAmount is the product of the X and Y gaps to the ball. Below 900
                        // (for example 30 by 30), a player slower than carrierSpeed may still
                        // intercept.
                        int pressAmount = Math.abs(posY - GameState.ballY) * Math.abs(posX - GameState.ballX);
                        if (posY < limitY && (speed >= carrierSpeed || pressAmount < 900) && GameState.phase != 2) {
                            // Leads the ball by passWeight times its step vector, where passWeight
                            // is the smaller gap capped at 300. For example, gaps of 500 in Y and
                            // 200 in X with GameState.stepY of -2 give targetY = GameState.ballY - 400.
                            int passWeight = Math.abs(posY - GameState.ballY);
                            if (Math.abs(posX - GameState.ballX) < passWeight) {
                                passWeight = Math.abs(posX - GameState.ballX);
                            }
                            if (passWeight > 300) {
                                passWeight = 300;
                            }
                            targetY = GameState.ballY + GameState.stepY * passWeight;
                            targetX = GameState.ballX + GameState.stepX * passWeight;
                            steeringY = true;
                            steeringX = true;
                        } else {
                            // If not intercepting, the player runs at the ball's Y. X is chased
                            // too only in phase 2.
                            targetY = GameState.ballY;
                            steeringY = true;
                            if (GameState.phase == 2) {
                                targetX = GameState.ballX;
                                steeringX = true;
                            }
                        }
                    }
                } else {
                    // Away players have a negative yOffset, so their line supportY + yOffset lies
                    // on the lower-Y side of the support point.
                    if (posY > supportY + yOffset && !steeringY && controlMode == 1) {
                        targetY = supportY + yOffset;
                        steeringY = true;
                    }
                    if (controlMode == 0) {
                        int limitY = GameState.ballY;
                        if (side == 1 && posY < GameState.ballY) {
                            limitY = GameState.ballY - yOffset;
                        }
                        int pressAmount = Math.abs(posY - GameState.ballY) * Math.abs(posX - GameState.ballX);
                        // The away side only intercepts while GameState.stepY is negative, and its lead
                        // target is clamped before steering.
                        if (posY > limitY && GameState.stepY < 0 && (speed >= carrierSpeed || pressAmount < 900) && GameState.phase != 2) {
                            int passWeight = Math.abs(posY - GameState.ballY);
                            if (Math.abs(posX - GameState.ballX) < passWeight) {
                                passWeight = Math.abs(posX - GameState.ballX);
                            }
                            if (passWeight > 300) {
                                passWeight = 300;
                            }
                            targetY = GameState.ballY + GameState.stepY * passWeight;
                            targetX = GameState.ballX + GameState.stepX * passWeight;
                            // Lead target clamp for the away side: Y is floored at 100, and X is
                            // kept at 100 or above and pulled back when it passes 6500.
                            if (targetY < 100) {
                                targetY = 100;
                            }
                            if (targetX < 100) {
                                targetX = 100;
                            } else if (targetX > 6500) {
                                targetX = 6400;
                            }
                            steeringY = true;
                            steeringX = true;
                        } else {
                            targetY = GameState.ballY;
                            steeringY = true;
                            if (GameState.phase == 2) {
                                targetX = GameState.ballX;
                                steeringX = true;
                            }
                        }
                    }
                }
                // Steering runs only when an axis is active, so a player with no target keeps its
                // current velocity here.
                if (steeringX || steeringY) {
                    steerTowardTarget();
                }
                // drift sideways around the home line while not chasing a target
                if (!steeringX) {
                    // If laneX is engageRange or more from supportX, the player holds still
                    // sideways. Within 500 of supportX it moves against its heading's X. Otherwise
                    // it moves with the heading unless the next step would reach leashRange from
                    // laneX.
                    if (Math.abs(laneX - supportX) >= engageRange) {
                        velX = 0;
                    } else if (Math.abs(posX - supportX) <= 500) {
                        // The sign flip runs before the division. For east at gameSpeed 1 and
                        // speed 3, -14 / 6 = -2, times 3 gives velX -6.
                        velX = directionOffsets[direction][0] * -1 / 6 * effectiveSpeed;
                    } else {
                        // Uses the current velX to look one step ahead. With laneX 2500, posX
                        // 2900, velX 8 and leashRange 400, nextX is 2908, the gap is 408 and velX
                        // becomes 0.
                        int nextX = posX + velX;
                        if (Math.abs(laneX - nextX) >= leashRange) {
                            velX = 0;
                        } else {
                            velX = directionOffsets[direction][0] / 6 * effectiveSpeed;
                        }
                    }
                }
                // Unfocused players drain 1 per energyInterval × (matchLength / 180000) + 1 ms.
                // With matchLength 360000 and interval 400 that is 801 ms. Below 180000 the factor
                // truncates to 0, which leaves 1 ms.
                if (System.currentTimeMillis() - lastEnergyTick >= energyInterval * (GameCanvas.matchLength / 180000) + 1) {
                    energy -= 1L;
                    lastEnergyTick = System.currentTimeMillis();
                    if (energy < 0L) {
                        energy = 0L;
                    }
                }
            }
            // Velocity is divided here, so small values truncate: velX 4 moves 0 when GameState.phase is
            // 1 (4 / 5). Out of energy or injured, movement is one seventh.
            if (energy > 0L && !injured) {
                if (GameState.phase == 1) {
                    posY += velY / 5;
                    posX += velX / 5;
                } else {
                    posY += velY;
                    posX += velX;
                }
            } else {
                posY += velY / 7;
                posX += velX / 7;
            }
            // Bands: above 75 gives full speed, 51 to 75 gives speed - 1, 26 to 50 gives speed -
            // 2, and 25 or less gives speed - 3, floored at 1. Speed 2 at energy 40 gives 0,
            // raised to 1. The new value only affects velocities computed from the next call on.
            if (energy > 75L) {
                effectiveSpeed = speed;
            } else if (energy > 50L) {
                effectiveSpeed = speed - 1;
            } else if (energy > 25L) {
                effectiveSpeed = speed - 2;
            } else {
                effectiveSpeed = speed - 3;
            }
            if (effectiveSpeed <= 0) {
                effectiveSpeed = 1;
            }
            // At an edge, the position is pinned, steering on that axis ends, and velocity on that
            // axis is reset to the 1/6-scale component of direction.
            if (posX >= 6499) {
                velX = directionOffsets[direction][0] / 6 * effectiveSpeed;
                posX = 6499;
                steeringX = false;
            } else {
                if (posX <= 1) {
                    velX = directionOffsets[direction][0] / 6 * effectiveSpeed;
                    posX = 1;
                    steeringX = false;
                }
            }
            if (posY >= 11900) {
                velY = directionOffsets[direction][1] / 6 * effectiveSpeed;
                posY = 11900;
                steeringY = false;
            } else {
                if (posY <= 100) {
                    velY = directionOffsets[direction][1] / 6 * effectiveSpeed;
                    posY = 100;
                    steeringY = false;
                }
            }
            // In mode 1 outside phase 2 this overrides any facing set by steerTowardTarget earlier
            // in the call.
            if (controlMode == 1 && GameState.phase != 2) {
                facing = GameState.passDirection;
            }
        }
    }

    /**
     * playerX and playerY become updateMovement's support point. newControlMode is written to the
     * shared static before anything else reads it.
     */
    public final void update(int playerX, int playerY, int newControlMode, int side, int carrierSpeed) {
        controlMode = newControlMode;
        if (controlMode == 0) {
            if (focused) {
                // A focused player in mode 0 gets this marker colour and proximity 3, whatever its
                // distance.
                markerColor = 16711680;
                proximity = 3;
            } else {
                // proximity is 2 within 100 of (playerX, playerY) on both axes, 1 within
                // 200, and 0 otherwise; it is 3 while focused.
                if (Math.abs(playerX - posX) <= 100 && Math.abs(playerY - posY) <= 100) {
                    markerColor = 0;
                    proximity = 2;
                } else {
                    if (Math.abs(playerX - posX) <= 200 && Math.abs(playerY - posY) <= 200) {
                        markerColor = 0;
                        proximity = 1;
                    } else {
                        markerColor = 0;
                        proximity = 0;
                    }
                }
            }
        } else {
            if (focused) {
                // In other modes a focused player gets a different colour. Unfocused away players
                // are cleared to 0, and unfocused home players keep whatever colour they had.
                markerColor = 2237098;
            } else {
                if (yOffset < 0) {
                    markerColor = 0;
                }
            }
        }
        // Only GameState.phase 0 to 2 moves players. Modes 3 to 5 restore energyDrain once per
        // energyInterval × energyDrain ms, up to 500. Other modes change nothing here.
        if (GameState.phase == 0 || GameState.phase == 2 || GameState.phase == 1) {
            updateMovement(playerX, playerY, side, carrierSpeed);
        } else {
            // energy recovers during breaks in play
            if (GameState.phase == 3 || GameState.phase == 4 || GameState.phase == 5) {
                // With energyInterval 500 and energyDrain 1, energy rises by 1 every 500 ms up to
                // 500.
                if (System.currentTimeMillis() - lastEnergyTick >= energyInterval * energyDrain) {
                    energy += energyDrain;
                    lastEnergyTick = System.currentTimeMillis();
                    if (energy > 500L) {
                        energy = 500L;
                    }
                }
            }
        }
    }

    public final void draw(Graphics g) {
        // Binned players are drawn off the pitch at X 7000, one row per shirt number. Home rows
        // start at 6500 and away rows at 3500, so home shirt 4 is drawn at Y 6900.
        if (!sinBin && !bloodBin) {
            screenX = posX;
            screenY = posY;
        } else if (yOffset > 0) {
            screenX = 7000;
            screenY = 6500 + shirtNumber * 100;
        } else {
            screenX = 7000;
            screenY = 3500 + shirtNumber * 100;
        }
        // Invisible players return before any animation state changes, so their walk cycle and
        // cards wait until they are on screen.
        if (!GameCanvas.isPointVisible(screenX, screenY)) {
            return;
        }
        if (!GameCanvas.waitingForKey) {
            hudRedraw = true;
        }

        // While hidden, or in phases 13, 6 and 11, the standing frame is used and the card flags
        // and redCard are cleared. hideHud itself is cleared, so it only lasts one call.
        if (hideHud || GameState.phase == 13 || GameState.phase == 6 || GameState.phase == 11) {
            badgeRow = 0;
            // Example: facing 5 gives frameX 5 / 4 × 78 = 78 and frameY 5 % 4 × 32 = 32.
            frameX = facing / 4 * 78;
            frameY = facing % 4 * 32;
            frameHeight = 32;
            frameWidth = 26;
            showPositionCard = false;
            showSubCard = false;
            showStatusCard = false;
            redCard = false;

            hideHud = false;
        } else {
            // && binds tighter than ||. A refresh happens when the timer has passed and hudRedraw
            // is set, or at once if any card flag is pending.
            if (System.currentTimeMillis() >= nextHudRefresh && hudRedraw || showPositionCard || showSubCard || showStatusCard) {
                int animationDelay = 50;
                if (velX == 0 && velY == 0) {
                    badgeRow = 0;
                    frameX = facing / 4 * 78;
                    frameY = facing % 4 * 32;
                    frameHeight = 32;
                    frameWidth = 26;
                } else {
                    animationDelay = 100;
                    // The walk cycle shows column offsets 0, 26, 0, 52 within the facing group,
                    // with badge rows 0, 1, 0, 2 to match.
                    switch (walkStep) {
                        case 0:
                        case 2:
                            badgeRow = 0;
                            frameX = facing / 4 * 78;
                            frameY = facing % 4 * 32;
                            frameHeight = 32;
                            frameWidth = 26;
                            break;
                        case 1:
                            badgeRow = 1;
                            frameX = 26 + facing / 4 * 78;
                            frameY = facing % 4 * 32;
                            frameHeight = 32;
                            frameWidth = 26;
                            break;
                        case 3:
                            badgeRow = 2;
                            frameX = 52 + facing / 4 * 78;
                            frameY = facing % 4 * 32;
                            frameHeight = 32;
                            frameWidth = 26;
                            break;
                        default:
                            break;
                    }
                    walkStep++;
                    if (walkStep > 3) {
                        walkStep = 0;
                    }
                }

                // Side cards override the walk frame. Facings 0, 1, 6 and 7 use the 64 row and the
                // rest use the 96 row; right uses column 156 and left uses 180.
                if (showLeftCard || showRightCard) {
                    animationDelay = 200;
                    boolean rightCard = showRightCard;

                    showLeftCard = false;
                    showRightCard = false;

                    frameHeight = 32;
                    frameWidth = 24;

                    switch (facing) {
                        case 0:
                        case 1:
                        case 6:
                        case 7:
                            frameY = 64;
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            frameY = 96;
                            break;
                        default:
                            break;
                    }

                    if (rightCard) {
                        badgeRow = 3;
                        frameX = 156;
                    } else {
                        badgeRow = 4;
                        frameX = 180;
                    }
                }

                // Later blocks overwrite earlier frame choices, so a sub card beats the status
                // card and a position card beats both. The 16-pixel rows are picked by facing / 2,
                // so facing 5 gives frameY 32.
                if (redCard || showStatusCard) {
                    badgeRow = -1;
                    // The sub card survives only while a yellow card is shown alongside the red or
                    // status card.
                    if (!yellowCard) {
                        showSubCard = false;
                    }

                    animationDelay = 200;

                    frameY = facing / 2 * 16;
                    frameX = 156;
                    frameHeight = 16;
                    frameWidth = 38;
                }

                if (showSubCard) {
                    badgeRow = -1;
                    animationDelay = 100;

                    frameY = facing / 2 * 16;
                    frameX = 194;
                    frameHeight = 16;
                    frameWidth = 32;
                    showPositionCard = false;
                }

                if (showPositionCard) {
                    badgeRow = -1;
                    animationDelay = 100;

                    frameX = 204;
                    frameHeight = 32;
                    frameWidth = 22;

                    switch (facing) {
                        case 0:
                        case 1:
                        case 6:
                        case 7:
                            frameY = 64;
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            frameY = 96;
                            break;
                        default:
                            break;
                    }

                    showPositionCard = false;
                }

                // The last delay assigned wins: 50 ms standing, 100 ms walking or for sub and
                // position cards, and 200 ms for side and status cards.
                nextHudRefresh = System.currentTimeMillis() + animationDelay;
                if (GameCanvas.waitingForKey) {
                    hudRedraw = false;
                }
            }
        }

        // Binned players always use this fixed frame and facing, overriding any animation chosen
        // above.
        if (sinBin || bloodBin) {
            facing = 6;
            frameX = 78;
            frameY = 64;
            frameHeight = 32;
            frameWidth = 26;
        }

        // The marker needs no pending key wait, a phase other than 16, a positive colour and not
        // the excluded away colour.
        if (!GameCanvas.waitingForKey) {
            if (GameState.phase != 16) {
                if (!(yOffset < 0 && markerColor == 3381742)) {
                    if (markerColor > 0) {
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                        // marker triangle above the player's head
                        g.setColor(markerColor);
                        // Five rows, 9 down to 1 pixels wide, fill a downward triangle above the
                        // sprite. The three colour-0 lines then outline it.
                        g.drawLine(GameCanvas.projectedX - 4, GameCanvas.projectedY - frameHeight + 0, GameCanvas.projectedX + 4, GameCanvas.projectedY - frameHeight + 0);
                        g.drawLine(GameCanvas.projectedX - 3, GameCanvas.projectedY - frameHeight + 1, GameCanvas.projectedX + 3, GameCanvas.projectedY - frameHeight + 1);
                        g.drawLine(GameCanvas.projectedX - 2, GameCanvas.projectedY - frameHeight + 2, GameCanvas.projectedX + 2, GameCanvas.projectedY - frameHeight + 2);
                        g.drawLine(GameCanvas.projectedX - 1, GameCanvas.projectedY - frameHeight + 3, GameCanvas.projectedX + 1, GameCanvas.projectedY - frameHeight + 3);
                        g.drawLine(GameCanvas.projectedX - 0, GameCanvas.projectedY - frameHeight + 4, GameCanvas.projectedX + 0, GameCanvas.projectedY - frameHeight + 4);
                        g.setColor(0);
                        g.drawLine(GameCanvas.projectedX, GameCanvas.projectedY - frameHeight + 5, GameCanvas.projectedX - 5, GameCanvas.projectedY - frameHeight);
                        g.drawLine(GameCanvas.projectedX, GameCanvas.projectedY - frameHeight + 5, GameCanvas.projectedX + 5, GameCanvas.projectedY - frameHeight);
                        g.drawLine(GameCanvas.projectedX - 5, GameCanvas.projectedY - frameHeight - 1, GameCanvas.projectedX + 5, GameCanvas.projectedY - frameHeight - 1);
                    }
                }
            }
        }

        if (badgeRow >= 0) {
            // The clip exposes one 28 × 13 cell of images[80], with the column chosen by facing
            // and the row by badgeRow.
            g.setClip(10 + GameCanvas.projectedX - frameWidth / 2, GameCanvas.projectedY + 5, 28, 13);
            g.drawImage(GameCanvas.images[80], 10 + GameCanvas.projectedX - frameWidth / 2 - facing * 28, GameCanvas.projectedY + 5 - badgeRow * 13, 0);
        }
        // The sheet is drawn offset by (frameX, frameY) so the chosen frame lands inside the clip,
        // 8 pixels below the usual head line.
        g.setClip(GameCanvas.projectedX - frameWidth / 2, GameCanvas.projectedY - frameHeight + 8, frameWidth, frameHeight);

        // The sign of yOffset picks the sheet: images[78] for home and images[79] for away.
        if (yOffset > 0) {
            g.drawImage(GameCanvas.images[78], GameCanvas.projectedX - frameWidth / 2 - frameX, GameCanvas.projectedY - frameHeight + 8 - frameY, 0);
        } else {
            g.drawImage(GameCanvas.images[79], GameCanvas.projectedX - frameWidth / 2 - frameX, GameCanvas.projectedY - frameHeight + 8 - frameY, 0);
        }

        if (overlayType == 2) {
            g.drawImage(GameCanvas.images[81], GameCanvas.projectedX - frameWidth / 2 - frameX, GameCanvas.projectedY - frameHeight + 8 - frameY, 0);
        }
    }

    /**
     * Draws one HUD row at y: name and stats in the wide box, a turning sprite in the narrow box,
     * and a status line. opIndex numbers rows from 0.
     */
    public final void drawRow(Graphics g, int y, int opIndex) {
        g.setColor(0x2554A5);
        g.fillRect(hudX, y, 125, 36);
        g.fillRect(hudX + 125 + 6, y, 24, 36);
        g.setColor(0xC49A36);
        g.drawRect(hudX, y, 125, 36);
        g.drawRect(hudX + 125 + 6, y, 24, 36);
        g.drawLine(hudX, y + 24, hudX + 125, y + 24);

        GameCanvas.drawText(name, hudX + 3, y - 1);
        GameCanvas.drawText("P:" + passing + " S:" + speed + " K:" + kicking + " A:" + agility, hudX + 3, y + 10);

        // Advances the turning sprite every 200 ms. It shares nextHudRefresh and the frame fields
        // with draw.
        if (System.currentTimeMillis() >= nextHudRefresh) {
            hudFrame++;
            hudFrame %= 8;

            // Example: hudFrame 5 gives frameX 78 and frameY 32, the same layout draw uses for
            // facing 5.
            frameX = hudFrame / 4 * 78;
            frameY = hudFrame % 4 * 32;
            frameHeight = 32;
            frameWidth = 26;

            nextHudRefresh = System.currentTimeMillis() + 200;
        }

        g.setClip(hudX + 130, y + 4, frameWidth, frameHeight);
        g.drawImage(GameCanvas.images[78], hudX + 130 - frameX, y + 4 - frameY, 0);

        if (overlayType == 2) {
            g.drawImage(GameCanvas.images[81], hudX + 130 - frameX, y + 4 - frameY, 0);
        }

        // The clip is reset to the full screen so the status line and text below are not cut to
        // the sprite box.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // With interchange on, the strip shows the bin state or the energy bar. With it off, it
        // labels rows 0 to 12 as Position 1 to 13, rows 13 to 16 as Sub 1 to 4, and later rows as
        // Spare.
        if (LeagueSchedule.interchange) {
            if (bloodBin || sinBin) {
                g.setColor(0xBB2222);
                g.fillRect(hudX + 1, y + 25, 124, 11);
                if (bloodBin) {
                    GameCanvas.drawText("Blood Bin", hudX + 3, y + 23);
                } else {
                    GameCanvas.drawText("Sin Bin", hudX + 3, y + 23);
                }
            } else {
                g.setColor(0x22AA22);
                // The bar width is energy / energyBarScale: 500 gives 100 pixels and 123 gives 24.
                // The value is printed at the bar's end.
                g.fillRect(hudX + 1, y + 25, (int) energy / energyBarScale, 11);
                GameCanvas.drawText(energy + "", hudX + 3 + (int) (energy / energyBarScale), y + 23);

                // Rows past 12 also get a Sub label, which overlaps the start of the energy bar.
                if (opIndex > 12) {
                    GameCanvas.drawText("Sub " + (opIndex - 12), hudX + 3, y + 23);
                }
            }
        } else {
            if (opIndex < 13) {
                GameCanvas.drawText("Position: " + (opIndex + 1), hudX + 3, y + 23);
            } else {
                if (opIndex < 17) {
                    GameCanvas.drawText("Sub " + (opIndex - 12), hudX + 3, y + 23);
                } else {
                    GameCanvas.drawText("Spare", hudX + 3, y + 23);
                }
            }
        }
    }
}
