import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * This is the single canvas for the whole game. Each paint call is one frame: it derives key edges
 * and taps, runs the exit handler of the old state and the entry handler of the new one when
 * nextState changes, updates the current state, draws the popup and finishes the frame. All game
 * state is static.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Each glyph entry holds the two point counts in bytes 0 and 1, followed by 3 bytes per point.
     */
    private static byte[][] glyphData;
    private static short[][] glyphIndex;
    private static short[][] lineTables = new short[2][60];
    private static int[] textScroll = new int[2];
    private static byte loadStep;
    private static boolean firstFrame = true;
    private static int frameTimer = 0;
    public static int menuOffset = 0;
    private static boolean overlayActive = false;
    private static int[] layoutHeights = {279, 221, 259};
    private static int posX;
    private static int posY;
    private static Image iconImage;
    private static Image arrowImage;
    private static Image frameImage;
    private static Image introImage;
    private static boolean tallScreen = false;
    private static int layoutY;
    private static int scrollSpeed = 80;
    private static short[][] pageTables;
    private static int baseColor;
    private static int fadeLevel = 0;
    private static boolean hasSavedGame = false;
    private static Image panelImage;
    private static Image buttonImage;
    private static Image cursorImage;
    private static Image[] digitImages;
    private static Image cachedImage = null;
    private static int[][] cellTable;
    private static int itemCount;
    private static int keyRepeat;
    private static int lastKey;
    private static int popupX;
    private static boolean popupVisible;
    private static int popupY;
    private static Image bannerTop;
    private static Image bannerBottom;
    private static Image bannerLeft;
    private static Image bannerRight;
    private static int screenLeft;
    private static int screenTop;
    private static int screenRight;
    private static int screenBottom;
    private static int[] menuTextIds;
    private static final int[] textIds;
    private static final int screenWidth;
    private static short[] menuTargets;
    public static final int[] settings;
    private static short[][] menus;
    private static int keyState;
    /**
     * Beyond the slots named in paint, keys[2] is the repeat countdown, [3] the set of keys not
     * held, [7] the last pressed set, [8] the number of frames without a press and [9] a set
     * cleared as keys are released.
     */
    public static final int[] keys;
    private static MIDlet midlet;
    public static Graphics graphics;
    public static boolean twoPlayerMode;
    private static byte versusType;
    private static boolean inGameMenu;
    private static Image splashImage;
    private static Image splashOverlay;
    private static Image introBackground;
    private static Image resultImage;
    private static Image loadingIcon;
    private static Image optionsImage;
    private static Image titleImage;
    private static Image menuBackground;
    private static Image teamImage;
    private static Image cupImage;
    private static Image trophyImage;
    private static Image medalImage;
    public static byte[] teamData;
    /**
     * Bits 1, 2 and 4 are set by a title win, a first single-match win and finishing the round-31
     * challenge.
     */
    private static int unlockFlags;
    private static byte configOption;
    private static short savedCounter;
    /**
     * Bits 1, 2, 4 and 8 mark saved league, cup, sc and uefa records. Bit 0x10 is cleared when the
     * stored config belongs to another version.
     */
    private static byte savedSlots;
    public static byte audioSetting;
    private static int cupSaveSize;
    private static int leagueSaveSize;
    private static int scSaveSize;
    private static int uefaSaveSize;
    public static int gameMode;
    private static final int[] returnStates;
    private static byte savedControl;
    private static int teamCursor;
    private static int teamScroll;
    private static int[] pickerState;
    private static int savedFrame;
    private static int userTeam;
    public static int userFixture;
    private static int round;
    private static int roundCount;
    private static int roundOffset;
    /**
     * Each team has 3 ints. The third is an attribute word whose low five 4-bit fields weight
     * shootouts.
     */
    private static int[] teamRecords;
    private static int teamCount;
    private static int fixtureCursor;
    private static int entryCount;
    /**
     * Knockout rounds use 3 shorts per team. League and group rounds use 7.
     */
    private static short[] standings;
    private static byte[] bracket;
    /**
     * Each fixture takes two bytes, home team then away team.
     */
    public static byte[] fixtures;
    private static byte[] roundResults;
    private static int fixtureCount;
    /**
     * Bit 1 means groups and bit 2 group and head-to-head data. Bit 4 means two legs, and bit 8 is
     * toggled each league round while bit 4 is set. Bit 0x20 means the bracket is saved.
     */
    private static byte tournamentFlags;
    private static boolean tournamentOver;
    private static int scrollPos;
    private static byte[] groupData;
    private static int[] teamIds;
    private static boolean secondLeg;
    private static boolean advanced;
    private static int[] extraData;
    private static int listTop;
    private static int listBottom;
    private static int menuItemCount;
    private static short[] menuItems;
    private static String[] messageLines;
    private static int messageIndex;
    private static int menuIndex;
    /**
     * This is set for the one frame the loading icon is shown before entering state 41.
     */
    private static boolean transitionShown;
    private static int animFrame;
    private static long stateTimer;
    private static int prevState;
    public static int state;
    private static int nextState;
    private static int menuContext;
    private static String inputText;
    public static short competition;
    private static int infoPage;
    private static int optionCount;
    private static String[] teamNames;
    private static int dialogResult;
    public static int userSide;
    private static int selectionIndex;
    public static int cpuSide;
    private static int[] sideProgress;
    private static int[] sideSelection;
    public static int[][] sideSquads;
    private static int fadeStep;
    private static int listOffset;
    private static int listSize;
    private static int optionValue;
    private static int pauseChoice;
    private static int pauseIndex;
    private static int groupStart;
    private static int rowCount;
    private static int highlightColor;
    private static int selectedRow;
    public static byte[] replayData;
    /**
     * 0 or 1 is set by the state's own handling, and -1 means not set.
     */
    private static int exitCode;
    private static int scrollX;
    private static int scrollY;
    private static int fadeCounter;
    private static long splashEndTime;
    private static int returnState;
    private static int textHeight;
    public static int leftSoftkey;
    public static int rightSoftkey;
    private static int[] statsTable;
    private static int barX;
    private static int barY;
    private static int barWidth;
    private static short bonusPoints;
    private static byte[] replayBuffer;
    private static byte[] downloadBuffer;
    public static int frameCount;
    private static int blinkTimer;
    private static long currentTime;
    /**
     * This is the time of the previous paint. A gap over 1500 ms during a match is handled as a
     * suspension.
     */
    private long lastPaintTime;
    private static boolean resumePending;

    /**
     * A frame runs in this order: key bookkeeping, state switch (exit before entry), update,
     * popup, finishFrame, then scheduling of the next frame. The Graphics is stored statically for
     * the helpers called from here.
     */
    public final void paint(Graphics gfx) {
        graphics = gfx;
        frameCount++;
        // keys[0] held, [1] repeat, [4] pressed, [5] single tap, [6] double tap
        keys[0] = keyState;
        // keys[3] is the set of keys not held. keys[4] then keeps only presses still held, and
        // keys[9] keeps only bits for keys that have been released.
        keys[3] = ~keys[0];
        keys[4] &= keys[0];
        keys[9] &= keys[3];
        keys[5] = 0;
        keys[6] = 0;
        // keys[8] counts frames with no press, and any press resets it. A press of the same key
        // set as keys[7] after fewer than 3 such frames is reported once as a double tap.
        if (keys[4] != 0) {
            if (keys[4] != keys[7]) {
                keys[7] = keys[4];
            } else if (keys[8] < 3) {
                keys[6] = keys[7];
            }
            keys[8] = 0;
        } else {
            // On the third frame after release, the last pressed set is reported once as a single
            // tap. A double tap resets the counter too, so it is still followed by a single tap
            // three frames after release.
            keys[8]++;
            if (keys[8] == 3) {
                keys[5] = keys[7];
            }
        }
        int held;
        // Only bits in 0x1ef0f repeat. While any of them is held, keys[1] tracks them and keys[2]
        // restarts at 8. After release, keys[1] keeps the last set for 8 more frames and then
        // clears.
        if ((held = keys[0] & 0x1ef0f) != 0) {
            keys[1] = held;
            keys[2] = 8;
        } else if (keys[2] != 0) {
            keys[2]--;
        } else {
            keys[1] = 0;
        }
        frame: {
            if (nextState != state) {
                new StringBuffer().append("Exit state: ").append(state).toString();
                // state 41 first shows the loading icon for one frame
                if (!transitionShown && (0x20000000000L & 1L << nextState) != 0L) {
                    transitionShown = true;
                    // Anchor 24 is Graphics.TOP | RIGHT, which pins the icon's top-right corner at
                    // x 239.
                    graphics.drawImage(loadingIcon, 239, 1, 24);
                    // Breaking out skips the exit and entry handlers, the update and finishFrame
                    // for this frame. callSerially below still runs, so the transition completes
                    // next frame with transitionShown set.
                    break frame;
                }
                transitionShown = false;
                switch (state) {
                    case 1:
                        splashImage = null;
                        splashOverlay = null;
                        finishSplash();
                        loadMenuResources(true);
                        break;
                    case 2:
                        introBackground = null;
                        introImage = null;
                        break;
                    case 4:
                        leaveState4();
                        break;
                    case 5:
                        inputText = null;
                        textScroll[0] = 0;
                        keyState = 0;
                        break;
                    case 12:
                        saveSettings();
                        break;
                    case 14:
                        if (nextState == 59) {
                            prepareMatch();
                        }
                        break;
                    case 18:
                    case 19:
                        pickerState = null;
                        break;
                    case 20:
                        pickerState = null;
                        break;
                    case 24:
                    case 49:
                        inputText = null;
                        textScroll[1] = 0;
                        if (exitCode == 0 && prevState != 3) {
                            updateSelection(true);
                            // Inside case 24/49, state != 24 means this detour to 22 happens only
                            // when leaving 49.
                            if (twoPlayerMode && versusType != 2 && state != 24) {
                                pushState(nextState);
                                nextState = 22;
                            }
                        }
                        break;
                    case 25:
                        saveSettings();
                        if ((competition & 0xf00) == 0) {
                            optionsImage = null;
                        }
                        break;
                    case 26:
                        leaveState26();
                        break;
                    case 27:
                        if (exitCode == 0) {
                            if (gameMode == 0) {
                                sideSelection[userSide] = 0;
                                break;
                            }
                            if (competition == 2048) {
                                if (4 == gameMode) {
                                    try {
                                        // This holds the paint thread for 350 ms before sound 9
                                        // plays.
                                        Thread.sleep(350L);
                                    } catch (Exception e) {}
                                    GameApp.playSound(9);
                                }
                                resultImage = null;
                                prepareResult();
                            }
                        }
                        break;
                    case 30:
                        closePack();
                        break;
                    case 31:
                    case 32:
                        if (exitCode == 0) {
                            // menuTargets holds 3 shorts per menu item, and the first of them is
                            // used as the return state.
                            returnState = menuTargets[menuItems[menuIndex] * 3];
                            sideSelection[userSide] = computeSelection();
                            round = 0;
                        }
                        break;
                    case 33:
                        if (exitCode == 0) {
                            resetTournament();
                        }
                        teamImage = null;
                        break;
                    case 34:
                        cupImage = null;
                        break;
                    case 39:
                        if (exitCode == 0) {
                            int target;
                            if (!twoPlayerMode) {
                                target = returnStates[menuContext << 1];
                            } else if (versusType != 1) {
                                target = 9;
                            } else {
                                target = 10;
                            }
                            // Until the user side has a squad, the choice goes to the user side.
                            // After that it goes to the CPU side.
                            if (sideSquads[userSide] == null) {
                                sideSelection[userSide] = target;
                                break;
                            }
                            sideSelection[cpuSide] = target;
                        }
                        break;
                    case 42:
                        if (exitCode == 0 && menuItems[menuIndex] == 75) {
                            Match.setPhase(3);
                        }
                        break;
                    case 44:
                        pickerState = null;
                        break;
                    case 45:
                        if (nextState == 59) {
                            prepareMatch();
                        }
                        break;
                    case 46:
                        setMenuFlag(61, false);
                        if (exitCode == 1) {
                            Match.reset(true);
                            prepareMatch();
                        }
                        break;
                    case 50: {
                        short item;
                        // Items 67, 68 and 0 leave this screen without processing any result.
                        if ((item = menuItems[menuIndex]) != 67 && item != 68 && item != 0) {
                            stateTimer = 0L;
                            if (twoPlayerMode && versusType != 2) {
                                pushState(nextState);
                                nextState = 22;
                            }
                            if (competition == 4096) {
                                // Bit 0 of Match.resultFlags holds the winning side. Progress
                                // counts only when the user wins and the CPU side's progress
                                // equals the current round.
                                if ((unlockFlags & 4) == 0 && (Match.resultFlags & 1) == userSide
                                        && sideProgress[cpuSide] == round) {
                                    // Progress stops at round 31. Winning that round sets unlock
                                    // bit 4, and that bit blocks this branch from then on.
                                    if (round < 31) {
                                        round++;
                                    } else {
                                        unlockFlags |= 4;
                                    }
                                    bonusPoints += 5;
                                    storeProgress();
                                    // Both the original target and 55 are pushed so they follow
                                    // state 51.
                                    pushState(nextState);
                                    pushState(55);
                                    nextState = 51;
                                }
                            } else if ((competition & 0xf00) != 0) {
                                int savedRound = round;
                                byte savedFlags = 0;
                                int result;
                                if ((competition & 0x500) == 0 && (tournamentFlags & 1) == 0) {
                                    // knockout round: play every fixture and advance the winners
                                    savedFlags = tournamentFlags;
                                    int status = 0;
                                    // roundResults uses 8 bytes per fixture: [0] winning team or
                                    // -1, [1] result bits, [2]/[3] goals, [4]/[5] shootout,
                                    // [6]/[7] aggregates.
                                    roundResults = new byte[fixtureCount << 3];
                                    for (int fixture = 0; fixtureCount != fixture; fixture++) {
                                        int base = fixture << 3;
                                        byte home = fixtures[fixture << 1];
                                        byte away = fixtures[(fixture << 1) + 1];
                                        int winner = -1;
                                        if (userFixture == fixture) {
                                            // The user's slot in the fixture pair is userSide (0
                                            // home, 1 away), and the opponent is read from the
                                            // cpuSide slot. All roundResults and standings indexes
                                            // below are offset by side the same way.
                                            byte opponent = fixtures[(userFixture << 1) + cpuSide];
                                            int userRow = userTeam * 3;
                                            int opponentRow = opponent * 3;
                                            roundResults[base + 2 + userSide] = (byte) Match.goals[userSide];
                                            roundResults[base + 4 + userSide] = (byte) ((Match.goals[2 + userSide] & 0xff)
                                                    + Match.goals[4 + userSide]);
                                            // In this branch standings has 3 shorts per team: [0]
                                            // ties won, [1] goals scored as the home side, [2]
                                            // goals scored as the away side. Goals add up across
                                            // legs until the tie is won, so [1] + [2] is the
                                            // aggregate.
                                            standings[userRow + 1 + userSide] += (short) Match.goals[userSide];
                                            roundResults[base + 2 + cpuSide] = (byte) Match.goals[cpuSide];
                                            roundResults[base + 4 + cpuSide] = (byte) ((Match.goals[2 + cpuSide] & 0xff)
                                                    + Match.goals[4 + cpuSide]);
                                            standings[opponentRow + 1 + cpuSide] += (short) Match.goals[cpuSide];
                                            // With flag 4 (two legs) the tie is decided only when
                                            // flag 8 is also set. Otherwise no winner is chosen,
                                            // roundResults[base] stays -1 and both teams keep
                                            // their first-leg goals in standings.
                                            if ((tournamentFlags & 4) == 0 || (tournamentFlags & 8) != 0) {
                                                int winnerRow;
                                                if ((Match.resultFlags & 1) == userSide) {
                                                    winnerRow = userRow;
                                                    winner = userTeam;
                                                } else {
                                                    winnerRow = opponentRow;
                                                    winner = opponent;
                                                    status = 1;
                                                }
                                                roundResults[base + 1] = (byte) (Match.resultFlags & 0x30);
                                                roundResults[base + 6 + userSide] = (byte) (standings[userRow + 1]
                                                        + standings[userRow + 2]);
                                                // The aggregate bytes [6] and [7] must be written
                                                // before the winner's counters are zeroed below.
                                                // Swapping the order would record 0 for the side
                                                // that went through.
                                                roundResults[base + 6 + cpuSide] = (byte) (standings[opponentRow + 1]
                                                        + standings[opponentRow + 2]);
                                                // Only the winner's row is touched. The loser's
                                                // counters keep their final values.
                                                standings[winnerRow]++;
                                                standings[winnerRow + 1] = 0;
                                                standings[winnerRow + 2] = 0;
                                            }
                                            recordUserMatch();
                                        } else {
                                            int[] score = new int[10];
                                            int homeRow = home * 3;
                                            int awayRow = away * 3;
                                            simulateMatch(home, away, score);
                                            roundResults[base + 2] = (byte) score[0];
                                            standings[homeRow + 1] += (short) score[0];
                                            roundResults[base + 3] = (byte) score[1];
                                            standings[awayRow + 2] += (short) score[1];
                                            if (isTwoLegged()) {
                                                // When decideTie returns -1, the tie is settled by
                                                // the same shootout as a drawn single match.
                                                if ((winner = decideTie(homeRow, awayRow, null)) == -1) {
                                                    winner = 2;
                                                }
                                            } else if ((tournamentFlags & 4) == 0) {
                                                if (score[0] > score[1]) {
                                                    winner = 0;
                                                } else if (score[0] < score[1]) {
                                                    winner = 1;
                                                } else {
                                                    winner = 2;
                                                }
                                            }
                                            if (winner == 2) {
                                                // settle a draw by a shootout weighted by the teams' attribute sums
                                                int homeAttributes = teamRecords[home * 3 + 2];
                                                int awayAttributes = teamRecords[away * 3 + 2];
                                                int homeWeight = 5;
                                                int awayWeight = 5;
                                                for (int shift = 0; shift < 5; shift++) {
                                                    homeWeight += homeAttributes >> (shift << 2) & 0xf;
                                                    awayWeight += awayAttributes >> (shift << 2) & 0xf;
                                                }
                                                int pick = RandomUtil.nextInt(homeWeight + awayWeight);
                                                int loserGoals;
                                                // The shootout winner always gets one more than the
                                                // loser's count. When the loser has fewer than 4, a
                                                // random extra may be added. For example, a loser
                                                // count of 2 gives 3 or 4, and 6 gives exactly 7.
                                                int winnerGoals = (loserGoals = RandomUtil.nextInt(8)) + 1;
                                                if (loserGoals < 4) {
                                                    winnerGoals += RandomUtil.nextInt(2);
                                                }
                                                if (pick < homeWeight) {
                                                    score[3] = loserGoals;
                                                    score[2] = winnerGoals;
                                                } else {
                                                    score[2] = loserGoals;
                                                    score[3] = winnerGoals;
                                                }
                                                roundResults[base + 4] = (byte) score[2];
                                                roundResults[base + 5] = (byte) score[3];
                                                // Bit 0x10 marks a shootout result. Bit 0 picks away
                                                // (1) or home (0), which the winner & 1 test below
                                                // relies on.
                                                if (score[2] > score[3]) {
                                                    winner = 16;
                                                } else {
                                                    winner = 17;
                                                }
                                            }
                                            if (winner != -1) {
                                                roundResults[base + 6] = (byte) (standings[homeRow + 1] + standings[homeRow + 2]);
                                                roundResults[base + 7] = (byte) (standings[awayRow + 1] + standings[awayRow + 2]);
                                                // Only the 0x30 bits are kept in byte [1], as for
                                                // the user's fixture. Byte [0] gets the winning team
                                                // index once the bit test below has replaced the
                                                // code.
                                                roundResults[base + 1] = (byte) (winner & 0x30);
                                                int winnerRow;
                                                if ((winner & 1) == 0) {
                                                    winner = home;
                                                    winnerRow = homeRow;
                                                } else {
                                                    winner = away;
                                                    winnerRow = awayRow;
                                                }
                                                standings[winnerRow]++;
                                                standings[winnerRow + 1] = 0;
                                                standings[winnerRow + 2] = 0;
                                            }
                                            applyMatchStats(score, home, away);
                                        }
                                        roundResults[base] = (byte) winner;
                                    }
                                    // status 0 means play goes on, 1 means the user lost its tie,
                                    // and 2 means the user came through the last round. The
                                    // bracket is advanced only while the user is still in.
                                    if (status == 0) {
                                        advanceBracket(true);
                                        if (round == roundCount) {
                                            status = 2;
                                        }
                                    }
                                    updateTable();
                                    buildFixtures(false);
                                    result = status;
                                } else {
                                    // league or group round: play every fixture and update the table
                                    roundResults = new byte[fixtureCount << 3];
                                    for (int fixture = 0; fixtureCount != fixture; fixture++) {
                                        int base = fixture << 3;
                                        byte home = fixtures[fixture << 1];
                                        byte away = fixtures[(fixture << 1) + 1];
                                        roundResults[base] = -1;
                                        if (userFixture == fixture) {
                                            roundResults[base + 2] = (byte) Match.goals[0];
                                            roundResults[base + 3] = (byte) Match.goals[1];
                                            // League and group standings use 7 shorts per team
                                            // (index * 7), not the 3 used in knockout rounds.
                                            updateStandings(home * 7, away * 7, (short) Match.goals[0], (short) Match.goals[1]);
                                            recordUserMatch();
                                            if ((tournamentFlags & 2) != 0) {
                                                recordHeadToHead(home, away, (short) Match.goals[0], (short) Match.goals[1]);
                                            }
                                        } else {
                                            int[] score = new int[10];
                                            simulateMatch(home, away, score);
                                            roundResults[base + 2] = (byte) score[0];
                                            roundResults[base + 3] = (byte) score[1];
                                            updateStandings(home * 7, away * 7, (short) score[0], (short) score[1]);
                                            applyMatchStats(score, home, away);
                                            if ((tournamentFlags & 2) != 0) {
                                                recordHeadToHead(home, away, (short) score[0], (short) score[1]);
                                            }
                                        }
                                    }
                                    int status = 0;
                                    if ((tournamentFlags & 1) != 0) {
                                        // Teams are grouped in fours, each sorted within its own
                                        // 4-entry range. For example, 32 teams give 8 groups
                                        // starting at 0, 4, … 28.
                                        int groups = teamCount >> 2;
                                        for (int group = 0; groups != group; group++) {
                                            int first = group << 2;
                                            sortTable(first, first + 4);
                                        }
                                        // This rounds the user's index down to the first team of
                                        // its group, so userTeam 9 gives 8.
                                        int groupFirst = userTeam >> 2 << 2;
                                        // round still holds the round just played, so this test
                                        // fires after the last group round. The user is out unless
                                        // it sits in one of the first two sorted slots of its
                                        // group.
                                        if (round == roundOffset - 1 && bracket[groupFirst] != userTeam
                                                && bracket[groupFirst + 1] != userTeam) {
                                            status = 1;
                                        }
                                    } else {
                                        sortTable(0, teamCount);
                                    }
                                    if (status == 0) {
                                        if ((competition & 0x100) != 0 && (tournamentFlags & 4) != 0) {
                                            // This flips bit 8 and leaves the other bits alone.
                                            // For example, 0x0C becomes 0x04 and 0x04 becomes
                                            // 0x0C, so the legs alternate each round.
                                            tournamentFlags = (byte) (tournamentFlags & ~8 | tournamentFlags & 8 ^ 8);
                                        }
                                        // At season end, first place wins outright. For 1024 this
                                        // holds only once secondLeg is set. Without secondLeg,
                                        // first or second place sets advanced; with secondLeg, the
                                        // last two slots (14, 15) set it. For 1024 neither case
                                        // sets status.
                                        if (++round == roundCount) {
                                            if (bracket[0] == userTeam && (competition != 1024 || secondLeg)) {
                                                status = 2;
                                            } else if (competition == 1024) {
                                                if (!secondLeg && (bracket[0] == userTeam || bracket[1] == userTeam)
                                                        || secondLeg && (bracket[15] == userTeam || bracket[14] == userTeam)) {
                                                    advanced = true;
                                                }
                                            } else {
                                                status = 1;
                                            }
                                        }
                                    }
                                    updateTable();
                                    buildFixtures(false);
                                    result = status;
                                }
                                if (result != 0) {
                                    tournamentOver = true;
                                    writeConfig(false);
                                }
                                if (result == 1) {
                                    nextState = 53;
                                }
                                // For result 1 the screens run 55 then 53. For result 2 they run
                                // 51, then 55, then the original target. For result 0 they run 55
                                // then the original target.
                                pushState(nextState);
                                nextState = 55;
                                if (result != 1) {
                                    if (result == 0) {
                                        // save the running tournament
                                        int extraCount;
                                        if (extraData == null) {
                                            extraCount = 0;
                                        } else {
                                            extraCount = extraData.length;
                                        }
                                        // The header is 4 bytes, then 2 bytes per entry, then a
                                        // count byte and 4 bytes per extra value. For example, 16
                                        // entries and no extra data give 4 + 32 + 1 = 37.
                                        int headerSize = 4 + (entryCount << 1) + 1 + (extraCount << 2);
                                        int total;
                                        int slotBit;
                                        String recordName;
                                        if (competition == 256) {
                                            total = headerSize + teamCount * 6;
                                            slotBit = 1;
                                            recordName = "lg";
                                        } else if (competition == 1024) {
                                            // Each team takes 8 bytes here: a 2-byte id plus the 6
                                            // bytes reserved for its standings. The extra 1 is the
                                            // secondLeg marker byte.
                                            total = headerSize + ((teamCount << 3) + 1);
                                            slotBit = 4;
                                            recordName = "sc";
                                        } else {
                                            if ((tournamentFlags & 1) != 0) {
                                                if ((tournamentFlags & 2) != 0) {
                                                    headerSize += groupData.length;
                                                }
                                                total = headerSize + teamCount * 6;
                                            } else {
                                                if ((tournamentFlags & 0x20) != 0) {
                                                    headerSize += bracket.length;
                                                }
                                                // Each entry stores its three standings values as
                                                // single bytes, so values above 127 do not survive
                                                // the round trip.
                                                total = headerSize + entryCount * 3;
                                            }
                                            if (competition == 512) {
                                                slotBit = 2;
                                                recordName = "cup";
                                            } else {
                                                slotBit = 8;
                                                recordName = "uefa";
                                            }
                                        }
                                        byte[] data = new byte[total];
                                        int pos = 0;
                                        // The high nibble holds gameMode and the low part holds
                                        // settings[2]. settings[2] is read back from config as 2
                                        // bits (0..3), so it never reaches the high nibble.
                                        data[pos++] = (byte) (((gameMode & 0xf) << 4) + settings[2]);
                                        data[pos++] = (byte) round;
                                        data[pos++] = tournamentFlags;
                                        data[pos++] = (byte) userTeam;
                                        for (int entry = 0; entryCount != entry; entry++) {
                                            int row = entry * 3;
                                            // Only the low 16 bits of each record's first value
                                            // are written.
                                            data[pos++] = (byte) (teamRecords[row] >> 8);
                                            data[pos++] = (byte) teamRecords[row];
                                        }
                                        int end;
                                        if (competition == 256) {
                                            end = writeStandings(data, pos);
                                            leagueSaveSize = total;
                                        } else if (competition == 1024) {
                                            int offset = pos;
                                            for (int team = 0; teamCount != team; team++) {
                                                data[offset++] = (byte) (teamIds[team] >> 8);
                                                data[offset++] = (byte) teamIds[team];
                                            }
                                            if (secondLeg) {
                                                // The marker is 15 when secondLeg is set and 0
                                                // otherwise.
                                                data[offset++] = 15;
                                            } else {
                                                data[offset++] = 0;
                                            }
                                            end = writeStandings(data, offset);
                                            scSaveSize = total;
                                        } else {
                                            int offset = pos;
                                            int groupEnd;
                                            if ((tournamentFlags & 1) != 0) {
                                                if ((tournamentFlags & 3) == 3) {
                                                    for (int index = 0; index < groupData.length; index++) {
                                                        data[offset++] = groupData[index];
                                                    }
                                                }
                                                groupEnd = writeStandings(data, offset);
                                            } else {
                                                if ((tournamentFlags & 0x20) != 0) {
                                                    for (int index = 0; index < bracket.length; index++) {
                                                        data[offset++] = bracket[index];
                                                    }
                                                }
                                                for (int entry = 0; entryCount != entry; entry++) {
                                                    int row = entry * 3;
                                                    data[offset++] = (byte) standings[row];
                                                    data[offset++] = (byte) standings[row + 1];
                                                    data[offset++] = (byte) standings[row + 2];
                                                }
                                                groupEnd = offset;
                                            }
                                            end = groupEnd;
                                            if (competition == 512) {
                                                cupSaveSize = total;
                                            } else {
                                                uefaSaveSize = total;
                                            }
                                        }
                                        // The extra count is written in one byte, so it must stay
                                        // below 256 for the record to read back. Values follow
                                        // big-endian, 4 bytes each.
                                        data[end++] = (byte) extraCount;
                                        for (int index = 0; extraCount != index; index++) {
                                            data[end++] = (byte) (extraData[index] >> 24);
                                            data[end++] = (byte) (extraData[index] >> 16);
                                            data[end++] = (byte) (extraData[index] >> 8);
                                            data[end++] = (byte) extraData[index];
                                        }
                                        // Each competition has its own slot bit and record: 1
                                        // "lg", 2 "cup", 4 "sc", 8 "uefa". The matching size field
                                        // is the one read back from config bytes 11–18 at startup.
                                        savedSlots |= slotBit;
                                        saveRecord(recordName, data, total);
                                        saveSettings();
                                        // The flags captured before the knockout loop are put back
                                        // in memory once the record is saved. The saved copy keeps
                                        // the updated flags. savedFlags is only meaningful in this
                                        // knockout case.
                                        if ((competition & 0xa00) != 0 && (tournamentFlags & 1) == 0) {
                                            tournamentFlags = savedFlags;
                                        }
                                        // The record keeps the advanced round, but memory goes
                                        // back to the round just played. The exception is 1024 at
                                        // season end, where round stays at roundCount.
                                        if (competition != 1024 || round < roundCount) {
                                            round = savedRound;
                                        }
                                    } else {
                                        pushState(nextState);
                                        nextState = 51;
                                    }
                                    int oldUnlocks = unlockFlags;
                                    boolean newTrophy = false;
                                    if (tournamentOver) {
                                        boolean champion;
                                        if ((competition & 0x500) != 0) {
                                            champion = bracket[0] == userTeam;
                                        } else {
                                            // A knockout champion has won every round after the
                                            // first roundOffset ones. For example, roundCount 7
                                            // with roundOffset 3 needs 4 ties won.
                                            champion = standings[userTeam * 3] == roundCount - roundOffset;
                                        }
                                        if (champion) {
                                            // The first title on settings[2] == 2 sets unlock bit
                                            // 1 and forces settings[3] to 4. Startup reapplies
                                            // both from the stored flags.
                                            if ((unlockFlags & 1) == 0 && settings[2] == 2) {
                                                unlockFlags |= 1;
                                                settings[3] = 4;
                                                newTrophy = true;
                                            }
                                            returnState = 81;
                                        }
                                    } else if (competition == 1024 && advanced) {
                                        if (!secondLeg) {
                                            returnState = 81;
                                        } else {
                                            returnState = 384;
                                        }
                                        pushState(nextState);
                                        nextState = 51;
                                    }
                                    if (unlockFlags != oldUnlocks) {
                                        clearTextBox(1);
                                        setText(1, 6);
                                        layoutText(1, 0);
                                        if (newTrophy) {
                                            setText(1, 8);
                                            layoutText(1, 0);
                                        }
                                    }
                                }
                            } else {
                                boolean newTrophy = false;
                                if (!twoPlayerMode) {
                                    int oldUnlocks = unlockFlags;
                                    // A first single-match win against the CPU sets unlock bit 2
                                    // and clears menu flags 81 and 85. Startup does the same when
                                    // the stored bit is present.
                                    if ((unlockFlags & 2) == 0 && Match.goals[userSide] > Match.goals[cpuSide]) {
                                        unlockFlags |= 2;
                                        newTrophy = true;
                                        setMenuFlag(81, false);
                                        setMenuFlag(85, false);
                                    }
                                    if (unlockFlags != oldUnlocks) {
                                        if (stateTimer == 0L) {
                                            pushState(nextState);
                                            nextState = 55;
                                        }
                                        pushState(nextState);
                                        nextState = 52;
                                        returnState = 81;
                                        clearTextBox(1);
                                        setText(1, 6);
                                        layoutText(1, 0);
                                        if (newTrophy) {
                                            setText(1, 7);
                                            layoutText(1, 0);
                                        }
                                    }
                                }
                            }
                            updateSelection(false);
                        }
                        break;
                    }
                    case 51:
                        teamImage = null;
                        clearTextBox(1);
                        break;
                    case 52:
                        clearTextBox(1);
                        break;
                    case 53:
                        if (menuItems[menuIndex] == 73) {
                            resetTournament();
                            int slot;
                            if (secondLeg) {
                                slot = 14;
                            } else {
                                slot = 0;
                            }
                            byte first = bracket[slot];
                            byte second = bracket[slot + 1];
                            if (advanced) {
                                secondLeg = !secondLeg;
                            }
                            openPack("/o");
                            readTeamTable(0, 23180);
                            finishDataLoad();
                            int row = 0;
                            for (int team = 0; team < teamCount; team++) {
                                int previous = teamRecords[row];
                                // When advanced is true, every team except the two taken from the
                                // bracket slots is replaced. Otherwise only those two are
                                // replaced. row advances 3 per team on both paths, so it always
                                // equals team * 3.
                                if (advanced ^ (first == team || second == team)) {
                                    int id = teamIds[team];
                                    teamRecords[row++] = id;
                                    teamRecords[row++] = teamData[id] & 0xff;
                                    teamRecords[row++] = (teamData[id + 113] & 0xff) << 16
                                            | (teamData[id + 113 + 1] & 0xff) << 8 | teamData[id + 113 + 2] & 0xff;
                                    teamNames[team] = teamName(id);
                                    // The replaced slot's id becomes the id of the record it
                                    // displaced.
                                    teamIds[team] = previous;
                                } else {
                                    row += 3;
                                }
                                bracket[team] = (byte) team;
                            }
                            closePack();
                            round = 0;
                            // 112 shorts is 16 teams of 7, the league layout.
                            standings = new short[112];
                            advanced = false;
                            extraData = null;
                        }
                        break;
                    case 59:
                        if (exitCode == 1) {
                            if (competition == 32 && Match.pendingEvent) {
                                Match.triggerEvent(11);
                                Match.pendingEvent = false;
                                break;
                            }
                            if (competition == 64) {
                                frameCount = savedFrame;
                                break;
                            }
                            if (competition == 4) {
                                Match.start(false, true);
                                break;
                            }
                            if (competition == 16) {
                                Match.resume();
                            }
                            break;
                        }
                        if (menuItems[menuIndex] == 62) {
                            Match.restart(false);
                        }
                        break;
                    case 60:
                        // Presses still pending from this state are dropped so they do not carry
                        // into the next one.
                        keys[4] = 0;
                        GameApp.stopSound();
                        break;
                    case 63: {
                        // The glyph library is read while leaving state 63, inside this paint
                        // call, so the frame waits for it. If reading fails, the remaining glyph
                        // slots stay null and the other text tables below still load.
                        graphics.setColor(0);
                        String path = "/characterLib.bin";
                        InputStream stream = null;
                        int glyphCount = 0;
                        loadStep = 0;
                        try {
                            stream = GameApp.instance.getClass().getResourceAsStream(path);
                            glyphData = new byte[614][];
                            new StringBuffer().append("available is :").append(stream.available()).toString();
                            for (int glyph = 0; glyph < 614; glyph++) {
                                // Each count is built from two reads as (a << 4) + b, so 1 and 2
                                // give 18. A glyph holds both counts, then 3 bytes per point for
                                // the first list and then the second. Counts of 2 and 1 give 2 + 9
                                // = 11 bytes.
                                int firstCount = (readByte(stream) << 4) + readByte(stream);
                                int secondCount = (readByte(stream) << 4) + readByte(stream);
                                glyphData[glyph] = new byte[2 + 3 * (firstCount + secondCount)];
                                // Counts are stored as signed bytes, so any count above 127 reads
                                // back negative.
                                glyphData[glyph][0] = (byte) firstCount;
                                glyphData[glyph][1] = (byte) secondCount;
                                for (int point = 0; point < firstCount; point++) {
                                    glyphData[glyph][2 + point * 3] = readByte(stream);
                                    glyphData[glyph][2 + point * 3 + 1] = readByte(stream);
                                    glyphData[glyph][2 + point * 3 + 2] = readByte(stream);
                                }
                                for (int point = 0; point < secondCount; point++) {
                                    glyphData[glyph][2 + firstCount * 3 + point * 3] = readByte(stream);
                                    glyphData[glyph][2 + firstCount * 3 + point * 3 + 1] = readByte(stream);
                                    glyphData[glyph][2 + firstCount * 3 + point * 3 + 2] = readByte(stream);
                                }
                                glyphCount++;
                            }
                            new StringBuffer().append("characterLib.bin loading over....totalNum is :")
                                    .append(glyphCount).toString();
                        } catch (Exception e) {
                            System.out.println(new StringBuffer().append("error in chCharacterLibLoad ")
                                    .append(e.toString()).toString());
                        } finally {
                            try {
                                if (stream != null) {
                                    stream.close();
                                }
                            } catch (Exception e) {
                                System.out.println(new StringBuffer().append("characterLib.bin loading over....")
                                        .append(e.toString()).toString());
                            }
                        }
                        loadLineIndex("/drawTextLinesIndex.bin");
                        loadGpGlyphs("/gp_characterLib.bin");
                        loadGpLineIndex("/gp_drawTextLinesIndex.bin");
                        loadTcGlyphs("/tc_characterLib.bin");
                        loadTcLineIndex("/tc_drawTextLinesIndex.bin");
                        initText();
                        inputText = null;
                        textScroll[0] = 0;
                        break;
                    }
                    case 64:
                        clearTextBox(0);
                        break;
                    case 65:
                        if (Match.selectedPlayer != -1) {
                            prepareMatch();
                        }
                        break;
                    case 66:
                        if (Match.stage < Match.stageCount - 1) {
                            prepareMatch();
                        }
                        break;
                    case 69:
                        if (menuItems[menuIndex] != 71 && menuItems[menuIndex] != 72) {
                            break;
                        }
                        stateTimer = 0L;
                        break;
                    case 70:
                    case 71:
                        closePack();
                        statsTable = null;
                        break;
                    case 72:
                        if (exitCode == 0) {
                            updateSelection(true);
                            stateTimer = 0L;
                        }
                        break;
                    case 73:
                        teamImage = null;
                        break;
                    case 77:
                        if (exitCode == 1) {
                            downloadBuffer = null;
                        }
                        break;
                    case 78:
                        replayBuffer = null;
                        break;
                    case 79:
                        messageLines = null;
                        break;
                    case 81:
                        messageLines = null;
                        break;
                    case 82:
                        if (leftSoftkey == -1) {
                            updateSelection(false);
                            overlayActive = false;
                        }
                        break;
                    case 83:
                        leaveState83();
                        break;
                    case 86:
                        if (bannerTop != null || bannerBottom != null || bannerLeft != null) {
                            bannerTop = null;
                            bannerBottom = null;
                            bannerLeft = null;
                            bannerRight = null;
                        }
                        System.gc();
                        break;
                    default:
                        break;
                }
                prevState = state;
                new StringBuffer().append("Enter state: ").append(nextState).toString();
                switch (state = nextState) {
                    case 0:
                        stateTimer = 0L;
                        menuItems = menus[0];
                        setupMenu(-1);
                        if (hasSavedGame) {
                            menuIndex = 1;
                        } else {
                            menuIndex = 0;
                        }
                        leftSoftkey = -1;
                        break;
                    case 1: {
                        openPack("/0");
                        splashImage = decodeImage(0, 360);
                        splashOverlay = decodeImage(360, 681);
                        closePack();
                        byte[] config;
                        // The first 4 config bytes, read big-endian, must equal the hash of the
                        // MIDlet-Version property, or the stored config is discarded. When they
                        // match, loadRecord must return at least 21 bytes.
                        if (midlet.getAppProperty("MIDlet-Version").hashCode() != (((config = loadRecord("cnf"))[0] & 0xff)
                                << 24) + ((config[1] & 0xff) << 16) + ((config[2] & 0xff) << 8) + (config[3] & 0xff)) {
                            // stored config belongs to another version
                            savedSlots &= ~0x10;
                            deleteRecord("fgc");
                            deleteRecord("fkc");
                            writeConfig(true);
                        } else {
                            configOption = config[4];
                            // config[6] packs three fields: bit 1 is settings[6], bits 2–3 are
                            // settings[2] and bits 4–5 are settings[0]. For example, 0x26 gives 1,
                            // 1 and 2.
                            settings[6] = config[6] >> 1 & 1;
                            settings[2] = config[6] >> 2 & 3;
                            settings[0] = config[6] >> 4 & 3;
                            audioSetting = config[7];
                            savedControl = config[8];
                            unlockFlags = config[9] & 0xff;
                            savedSlots = config[10];
                            // Four 16-bit big-endian record sizes follow, for cup, league, sc and
                            // uefa, then a 16-bit counter at bytes 19–20.
                            cupSaveSize = ((config[11] & 0xff) << 8) + (config[12] & 0xff);
                            leagueSaveSize = ((config[13] & 0xff) << 8) + (config[14] & 0xff);
                            scSaveSize = ((config[15] & 0xff) << 8) + (config[16] & 0xff);
                            uefaSaveSize = ((config[17] & 0xff) << 8) + (config[18] & 0xff);
                            savedCounter = (short) (((config[19] & 0xff) << 8) + (config[20] & 0xff));
                            // Stored unlocks are reapplied only outside two-player mode.
                            if (!twoPlayerMode) {
                                if ((unlockFlags & 1) != 0) {
                                    settings[3] = 4;
                                }
                                if ((unlockFlags & 2) != 0) {
                                    setMenuFlag(81, false);
                                    setMenuFlag(85, false);
                                }
                            }
                        }
                        fadeCounter = -1;
                        // The splash stays for 1500 ms from the current frame time.
                        splashEndTime = currentTime + 1500L;
                        layoutY = layoutHeights[2];
                        // tallScreen is true only when layoutY is below 239. The table value 259
                        // gives 559 - 259 = 300, so tallScreen starts false.
                        if (559 - layoutY > 320) {
                            tallScreen = true;
                            break;
                        }
                        tallScreen = false;
                        break;
                    }
                    case 2:
                        GameApp.playSound(8);
                        break;
                    case 3:
                        if (4 == gameMode) {
                            GameApp.stopSound();
                        }
                        stateTimer = 0L;
                        if (inGameMenu) {
                            if (twoPlayerMode) {
                                menuItems = menus[4];
                            } else {
                                menuItems = menus[3];
                            }
                        } else if (twoPlayerMode && versusType != 2) {
                            menuItems = menus[2];
                        } else {
                            menuItems = menus[1];
                        }
                        setupMenu(90);
                        setMenuOption(26, (byte) 8, 25);
                        leftSoftkey = -1;
                        resetMenu();
                        break;
                    case 4:
                        resetMenu();
                        setMenuOption(23, (byte) 1, 25);
                        setMenuOption(24, (byte) 2, 25);
                        setMenuOption(25, (byte) 4, 25);
                        setMenuOption(87, (byte) 32, 75);
                        menuItems = menus[5];
                        setupMenu(90);
                        clearTextBox(0);
                        // The menuIndex < menuItemCount test keeps a leftover index from reading
                        // past the new item list.
                        if (menuIndex < menuItemCount && (menuItems[menuIndex] == 87 || menuItems[menuIndex] == 105)) {
                            if (menuItems[menuIndex] == 89) {
                                clearTextBox(0);
                                setText(0, textIds[22]);
                            } else {
                                clearTextBox(0);
                                setText(0, textIds[24]);
                            }
                            textHeight = textBoxHeight(0) + 10;
                        } else {
                            clearTextBox(0);
                        }
                        leftSoftkey = 3;
                        break;
                    case 5:
                        enterState5();
                        break;
                    case 7:
                        menuItems = menus[6];
                        setupMenu(90);
                        rightSoftkey = -1;
                        leftSoftkey = 3;
                        break;
                    case 11:
                        enterState11();
                        break;
                    case 12:
                        enterState12();
                        break;
                    case 14:
                        enterState14();
                        break;
                    case 15:
                        enterState15();
                        break;
                    case 16:
                        enterState15();
                        break;
                    case 17:
                        enterState15();
                        break;
                    case 18:
                        enterState18();
                        break;
                    case 19:
                        enterState18();
                        break;
                    case 20:
                        pickerState = new int[7];
                        initPicker(0, menuTextIds[menuIndex], 55, 68, 0, false);
                        rightSoftkey = -1;
                        leftSoftkey = 3;
                        break;
                    case 21:
                        optionCount = 3;
                        menuIndex = 0;
                        rightSoftkey = -1;
                        leftSoftkey = 3;
                        break;
                    case 22:
                        enterState22();
                        break;
                    case 23:
                        enterState22();
                        break;
                    case 24:
                        enterState24();
                        break;
                    case 25:
                        // The options image is loaded only when competition is 128 or less.
                        // Leaving 25 drops it only when no 0xf00 bits are set.
                        if (competition > 128) {
                            menuItems = menus[8];
                        } else {
                            menuItems = menus[7];
                            openPack("/k");
                            optionsImage = decodeImage(0, 4545);
                            closePack();
                        }
                        setupMenu(90);
                        leftSoftkey = 3;
                        rightSoftkey = 293;
                        break;
                    case 26:
                        enterState26();
                        break;
                    case 27:
                        enterState27();
                        break;
                    case 28:
                        fadeCounter = 15;
                        break;
                    case 29:
                        loadOptions();
                        menuItems = menus[37];
                        setupMenu(90);
                        leftSoftkey = 3;
                        break;
                    case 30:
                        rightSoftkey = -1;
                        leftSoftkey = 3;
                        // The team and squad tables stay loaded for this screen. Leaving state 30
                        // calls closePack.
                        openPack("/o");
                        readTeamTable(0, 23180);
                        finishDataLoad();
                        openPack("/p");
                        readSquadTable(0, 32694);
                        finishDataLoad();
                        break;
                    case 31:
                        enterState31();
                        break;
                    case 32:
                        enterState31();
                        break;
                    case 33:
                        enterState33();
                        break;
                    case 34:
                        rightSoftkey = 293;
                        leftSoftkey = 3;
                        openPack("/k");
                        cupImage = decodeImage(20999, 2506);
                        closePack();
                        break;
                    case 35:
                        enterState35();
                        break;
                    case 36:
                        menuIndex = 0;
                        // This is the first team of the user's group of four, so userTeam 9 gives
                        // 8.
                        groupStart = userTeam >> 2 << 2;
                        rightSoftkey = 293;
                        leftSoftkey = 3;
                        loadGroupView();
                        break;
                    case 37:
                        enterState37();
                        break;
                    case 39:
                        enterState39();
                        break;
                    case 40:
                        enterState40();
                        break;
                    case 41:
                        enterState41();
                        break;
                    case 42:
                        enterState42();
                        break;
                    case 43:
                        menuIndex = 0;
                        rightSoftkey = -1;
                        leftSoftkey = 3;
                        groupStart = 0;
                        rowCount = 14;
                        selectedRow = -1;
                        highlightColor = 14483473;
                        break;
                    case 44:
                        enterState44();
                        break;
                    case 45:
                        if (prevState == 59) {
                            setMatchPaused(true);
                        }
                        menuItems = menus[23];
                        setupMenu(90);
                        leftSoftkey = 3;
                        break;
                    case 46:
                        enterState46();
                        break;
                    case 47:
                        enterState47();
                        break;
                    case 48:
                        enterState48();
                        break;
                    case 49:
                        enterState24();
                        break;
                    case 50:
                        enterState50();
                        break;
                    case 51:
                        enterState51();
                        break;
                    case 52:
                        enterState52();
                        break;
                    case 53:
                        enterState53();
                        break;
                    case 55:
                        fadeCounter = 15;
                        prepareResult();
                        break;
                    case 56:
                        enterState56();
                        break;
                    case 57:
                        enterState57();
                        break;
                    case 58:
                        enterState58();
                        break;
                    case 59:
                        enterState59();
                        break;
                    case 60:
                        enterState60();
                        break;
                    case 61:
                        enterState61();
                        break;
                    case 62:
                        saveSettings();
                        break;
                    case 63:
                        enterState63();
                        break;
                    case 64:
                        enterState64();
                        break;
                    case 65:
                        enterState65();
                        break;
                    case 66:
                        enterState66();
                        break;
                    case 67:
                        enterState67();
                        break;
                    case 68:
                        enterState68();
                        break;
                    case 69:
                        enterState69();
                        break;
                    case 70:
                        enterState70();
                        break;
                    case 71:
                        enterState70();
                        break;
                    case 72:
                        enterState72();
                        break;
                    case 73:
                        enterState73();
                        break;
                    case 74:
                        textHeight = textHeightFor(99) + 10;
                        rightSoftkey = 293;
                        leftSoftkey = 3;
                        break;
                    case 75:
                        enterState75();
                        break;
                    case 76:
                        enterState76();
                        break;
                    case 77:
                        enterState77();
                        break;
                    case 78:
                        enterState78();
                        break;
                    case 79:
                        enterState79();
                        break;
                    case 80:
                        menuItems = menus[54];
                        setupMenu(90);
                        rightSoftkey = -1;
                        leftSoftkey = 3;
                        break;
                    case 81:
                        enterState81();
                        break;
                    case 82:
                        enterState82();
                        break;
                    case 83:
                        enterState83();
                        break;
                    case 84:
                        enterState84();
                        break;
                    case 85:
                        enterState85();
                        break;
                    case 86:
                        enterState86();
                        break;
                    default:
                        break;
                }
                // Exit handlers read exitCode (0 or 1) as set while the state ran. It goes back to
                // -1 on every entry, so a state that never sets it reads no stale choice.
                exitCode = -1;
            }
            switch (state) {
                case 0:
                    updateState0();
                    break;
                case 1:
                    updateState1();
                    break;
                case 2:
                    updateState2();
                    break;
                case 3:
                    updateState3();
                    break;
                case 4:
                    updateState4();
                    break;
                case 5:
                    updateState5();
                    break;
                case 7:
                    updateState7();
                    break;
                case 11:
                    updateState11();
                    break;
                case 12:
                    updateState12();
                    break;
                case 14:
                    updateState14();
                    break;
                case 15:
                case 16:
                case 17:
                    updateState15();
                    break;
                case 18:
                case 19:
                    updateState18();
                    break;
                case 20:
                    updateState20();
                    break;
                case 21:
                    updateState21();
                    break;
                case 22:
                case 23:
                    updateState22();
                    break;
                case 24:
                case 49:
                    updateState24();
                    break;
                case 25:
                    updateState25();
                    break;
                case 26:
                    updateState26();
                    break;
                case 27:
                    updateState27();
                    break;
                case 28:
                    updateState28();
                    break;
                case 29:
                    updateState29();
                    break;
                case 30:
                    updateState30();
                    break;
                case 31:
                case 32:
                    updateState31();
                    break;
                case 33:
                    updateState33();
                    break;
                case 34:
                    updateState34();
                    break;
                case 35:
                    updateState35();
                    break;
                case 36:
                    updateState36();
                    break;
                case 37:
                    updateState37();
                    break;
                case 39:
                    updateState39();
                    break;
                case 40:
                    updateState40();
                    break;
                case 41:
                    updateState41();
                    break;
                case 42:
                    updateState42();
                    break;
                case 43:
                    updateState43();
                    break;
                case 44:
                    updateState44();
                    break;
                case 45:
                    updateState45();
                    break;
                case 46:
                    updateState46();
                    break;
                case 47:
                    updateState47();
                    break;
                case 48:
                    updateState48();
                    break;
                case 50:
                    updateState50();
                    break;
                case 51:
                    updateState51();
                    break;
                case 52:
                    updateState52();
                    break;
                case 53:
                    updateState53();
                    break;
                case 55:
                    updateState55();
                    break;
                case 56:
                    updateState56();
                    break;
                case 57:
                    updateState57();
                    break;
                case 58:
                    updateState58();
                    break;
                case 59:
                    updateState59();
                    break;
                case 60:
                    updateState60();
                    break;
                case 61:
                    updateState61();
                    break;
                case 62:
                    midlet.notifyDestroyed();
                    break;
                case 63:
                    updateState63();
                    break;
                case 64:
                    updateState64();
                    break;
                case 65:
                    updateState65();
                    break;
                case 66:
                    updateState66();
                    break;
                case 67:
                    updateState67();
                    break;
                case 68:
                    updateState68();
                    break;
                case 69:
                    updateState69();
                    break;
                case 70:
                case 71:
                    updateState70();
                    break;
                case 72:
                    updateState72();
                    break;
                case 73:
                    updateState73();
                    break;
                case 74:
                    updateState74();
                    break;
                case 75:
                    updateState75();
                    break;
                case 76:
                    updateState76();
                    break;
                case 77:
                    updateState77();
                    break;
                case 78:
                    updateState78();
                    break;
                case 79:
                    updateState79();
                    break;
                case 80:
                    updateState80();
                    break;
                case 81:
                    updateState81();
                    break;
                case 82:
                    updateState82();
                    break;
                case 83:
                    updateState83();
                    break;
                case 84:
                    updateState84();
                    break;
                case 85:
                    updateState85();
                    break;
                case 86:
                    updateState86();
                    break;
                default:
                    break;
            }
            if (popupVisible) {
                drawPopup(graphics, popupX, popupY);
            }
            finishFrame();
        }
        // callSerially queues this object's run() after the current paint. It runs every frame,
        // including the transition frame, which keeps the loop going.
        GameApp.display.callSerially(this);
        // a long gap between frames during a match means the app was suspended
        if (state == 60 && System.currentTimeMillis() - lastPaintTime > 1500L) {
            // Calling hideNotify then showNotify stops sound, marks the match interrupted, clears
            // held keys and forces a repaint.
            hideNotify();
            showNotify();
        }
        // This is updated on every frame, so the gap checked above is the time since the previous
        // paint.
        lastPaintTime = System.currentTimeMillis();
    }

    public final void hideNotify() {
        GameApp.stopSound();
        // Only the match state (60) and the state 5 screen record the interruption. All other
        // states just lose their sound.
        if (state == 60) {
            Match.interrupted = true;
        }
        if (state == 5) {
            resumePending = true;
        }
    }

    public final void showNotify() {
        // Keys held before the canvas was hidden are dropped, so none stay down after it returns.
        keyState = 0;
        repaint();
        serviceRepaints();
    }
}
