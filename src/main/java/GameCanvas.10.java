import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * All state is static, so only one screen is live at a time. Screens come as init/update pairs. An
 * update runs once per frame, reads input, acts on menuAction, redraws only when repaintFlags asks
 * for it, and closes the frame with endFrame.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static short[][] textBuffers = new short[2][60];
    private static int[] textLengths = new int[2];
    private static boolean running = false;
    private static int panelOffset;
    private static Image bannerImage;
    private static Image bannerImage4;
    private static Image highlightImage;
    private static Image bannerImage5;
    private static Image iconImage;
    private static Image frameImage;
    private static int tick;
    private static int lastKey;
    private static int keyRepeat = 0;
    private static boolean dirty = false;
    private static Image overlayImage;
    private static int delay;
    private static int elapsed;
    private static byte[] roundSeeds;
    private static int[] manualPages;
    private static final int[] primaryTextLayout;
    private static final int[] secondaryTextLayout;
    public static final int[] settings;
    private static short[][] menus;
    public static final int[] keyState;
    public static Graphics graphics;
    public static byte[] teamData;
    public static byte[] stringData;
    private static RecordStore recordStore;
    public static int edition;
    private static int[] lineStarts;
    private static String[] saveNames;
    private static String[] saveDetails;
    public static GameData gameData;
    private static int playerTeam;
    public static int playerFixture;
    private static int round;
    private static int finalRound;
    private static int stageStartRound;
    private static int[] teamGraphics;
    private static int teamCount;
    private static int extraTeams;
    private static short[] teamStats;
    private static byte[] bracket;
    public static byte[] fixtures;
    private static byte[] results;
    private static int fixtureCount;
    private static byte cupFlags;
    private static boolean playerEliminated;
    private static int pendingScreen;
    private static byte[] groupTable;
    private static boolean firstLeg;
    private static int[] topScorers;
    private static int timer;
    private static int timerLimit;
    private static int pageCount;
    private static short[] currentMenu;
    private static int listTop;
    private static int page;
    private static int pageOffset;
    private static long roundSchedule;
    private static int previousScreen;
    public static int currentScreen;
    private static int menuOffset;
    private static int screenValue;
    private static String titleKey;
    public static short competitionType;
    private static int volume;
    private static int vibration;
    private static String[] teamNames;
    private static int language;
    public static int playerSide;
    private static int scrollSpeed;
    public static int opponentSide;
    private static int[] matchTeams;
    private static int cursorX;
    private static int cursorY;
    private static int listOffset;
    private static int listEnd;
    private static int menuAction;
    private static int titleY;
    private static int delayTicks;
    private static int textTitle;
    public static int leftSoftKey;
    public static int rightSoftKey;
    public static int repaintFlags;

    /**
     * Shows the group tables one group at a time and, on confirm, builds the next stage from the
     * standings. bracket holds four team indexes per group in table order, so bracket[g * 4] is a
     * group winner and bracket[g * 4 + 1] is its runner-up.
     */
    private static final void updateGroupDraw() {
        // There are four teams per group, so 32 teams give 8 groups.
        int groupCount = teamCount >> 2;
        pollInput();
        if (menuAction == 1) {
            setScreen(-1);
        } else if (menuAction == 0) {
            if (round != stageStartRound) {
                if (topScorers != null && !playerEliminated) {
                    setScreen(29);
                } else {
                    setScreen(37);
                }
            } else {
                if (!playerEliminated) {
                    if ((cupFlags & 2) != 0) {
                        // The pots take the winners and runners-up of every group plus extraTeams,
                        // half in each pot. With 32 teams and no extras that is 16 teams, 8 per
                        // pot.
                        int total = (teamCount >> 1) + extraTeams;
                        int seededCount = teamCount >> 2;
                        int half;
                        int[] firstPot = new int[half = total >> 1];
                        int[] secondPot = new int[half];
                        for (int idx = 0; idx < seededCount; idx++) {
                            firstPot[idx] = bracket[idx << 2];
                            secondPot[idx] = bracket[(idx << 2) + 1];
                        }
                        // Extra teams take indexes from teamCount upward. Even ones go into the
                        // first pot and odd ones into the second.
                        for (int idx = 0; idx < extraTeams >> 1; idx++) {
                            firstPot[seededCount + idx] = teamCount + (idx << 1);
                            secondPot[seededCount + idx] = teamCount + (idx << 1) + 1;
                        }
                        int pairCount = total >> 1;
                        String[] names = new String[total];
                        int[] entries = new int[total * 3];
                        bracket = new byte[total];
                        int team = playerTeam;
                        // The draw is reproducible for a given player team
                        Rng.setSeed((long) playerTeam);
                        // The random draw stops two pairs early. With two pairs left, a pairing
                        // without equal pot indexes always exists. With only one left it might
                        // not, and the retry loop below would then never end.
                        for (int pair = 0; pair < pairCount - 2; pair++) {
                            int slot = pair << 1;
                            int first;
                            int firstTeam;
                            do {
                                first = Rng.nextInt(half);
                            } while ((firstTeam = firstPot[first]) == -1);
                            firstPot[first] = -1;
                            int second;
                            int secondTeam;
                            do {
                                second = Rng.nextInt(half);
                            } while ((secondTeam = secondPot[second]) == -1 || first == second);
                            secondPot[second] = -1;
                            bracket[slot] = (byte) slot;
                            fillTeamEntry(firstTeam, slot, names, entries, team);
                            bracket[slot + 1] = (byte) (slot + 1);
                            fillTeamEntry(secondTeam, slot + 1, names, entries, team);
                        }
                        // The last two pairs are placed by hand so no team meets its own pot partner
                        int[] lastFirst = {-1, -1};
                        int firstFound = 0;
                        int[] lastSecond = {-1, -1};
                        int secondFound = 0;
                        // When a first-pot and a second-pot team share an index, the second-pot
                        // team goes into the other slot, moving any team already there across.
                        // secondFound then points at the slot still open for an unmatched
                        // second-pot team.
                        for (int idx = 0; idx < pairCount; idx++) {
                            if (firstPot[idx] != -1) {
                                lastFirst[firstFound] = firstPot[idx];
                                firstPot[idx] = -1;
                                if (secondPot[idx] != -1) {
                                    if (lastSecond[1 - firstFound] != -1) {
                                        lastSecond[firstFound] = lastSecond[1 - firstFound];
                                    } else {
                                        secondFound = firstFound;
                                    }
                                    lastSecond[1 - firstFound] = secondPot[idx];
                                    secondPot[idx] = -1;
                                }
                                firstFound++;
                            } else if (secondPot[idx] != -1) {
                                lastSecond[secondFound++] = secondPot[idx];
                                secondPot[idx] = -1;
                            }
                        }
                        int lastIndex = 0;
                        for (int pair = pairCount - 2; pair < pairCount; pair++) {
                            int slot = pair << 1;
                            bracket[slot] = (byte) slot;
                            fillTeamEntry(lastFirst[lastIndex], slot, names, entries, team);
                            bracket[slot + 1] = (byte) (slot + 1);
                            fillTeamEntry(lastSecond[lastIndex++], slot + 1, names, entries, team);
                        }
                        setTeamList(total, names, entries);
                        groupTable = null;
                        // Clears bits 1 and 8 (group fixtures, swapped home and away) and sets
                        // 0x10 and 0x20. The next fixtures then come straight from bracket pairs,
                        // and knockout blocks look teams up through bracket.
                        cupFlags = (byte) (cupFlags & ~9 | 0x10 | 0x20);
                    } else {
                        settings[8] = 1;
                        int total;
                        int[] order = new int[total = (teamCount >> 1) + extraTeams];
                        int pos = 0;
                        // Works on two groups at a time, so teamCount must be a multiple of 8.
                        // With 16 teams total is 8. order[0] and order[1] get winner A and
                        // runner-up B, while order[4] and order[5] get runner-up A and winner B.
                        // Teams from one group therefore land in opposite halves.
                        for (int t = 0; t < teamCount; t += 8) {
                            order[pos] = bracket[t];
                            order[pos + 1] = bracket[t + 5];
                            order[pos + (total >> 1)] = bracket[t + 1];
                            order[pos + (total >> 1) + 1] = bracket[t + 4];
                            pos += 2;
                        }
                        String[] names = new String[total];
                        int[] entries = new int[total * 3];
                        int team = playerTeam;
                        for (int t = 0; t < total; t++) {
                            fillTeamEntry(order[t], t, names, entries, team);
                        }
                        setTeamList(total, names, entries);
                        // Without the 0x20 flag, later rounds use team indexes directly as block
                        // positions, so bracket is not read again.
                        bracket = null;
                        cupFlags &= ~9;
                    }
                    if ((cupFlags & 0x10) != 0) {
                        setScreen(28);
                    } else {
                        setScreen(34);
                    }
                    // The new stage is saved before leaving. This path returns without drawing or
                    // calling endFrame.
                    saveProgress(true);
                    releaseResources();
                    return;
                }
                setScreen(37);
            }
        } else if ((keyState[4] & 0x804) != 0) {
            if ((listOffset -= 4) < 0) {
                // This parses as (groupCount - 1) << 2. listOffset steps by four and wraps to the
                // first team of the last group.
                listOffset = groupCount - 1 << 2;
            }
        } else if ((keyState[4] & 0x2008) != 0 && (listOffset += 4) > groupCount - 1 << 2) {
            listOffset = 0;
        }
        if ((repaintFlags & ~1) != 0) {
            fillBackground(0, 6715272);
            drawTitle(90, titleY);
            Image banner;
            if (edition == 4) {
                banner = bannerImage4;
            } else if (edition == 5) {
                banner = bannerImage5;
            } else {
                banner = bannerImage;
            }
            drawPanel(graphics, banner, 0, 83, panelOffset);
            int line = 0;
            // listOffset / 4 is the group number, so offset 0 shows 'A' and offset 8 shows 'C'.
            char groupLetter = (char) (65 + (listOffset >> 2));
            textLengths[0] = 0;
            appendString(0, String.valueOf(groupLetter));
            appendText(0, 164);
            drawBuffer(0, 120, 83 - panelOffset, 3, 16777215);
            drawTextBlock(0, 62, 170, 79 - panelOffset);
            drawArrows(4, 91);
        }
        endFrame();
    }

    /**
     * Shows the progress screen for delayTicks frames, then moves on to the knockout or league
     * screen.
     */
    private static final void updateDrawDelay() {
        if (repaintFlags != 0) {
            fillBackground(0, 6715272);
            drawProgress(0, 160, 6);
            drawText(107, 120, 160, 3, 16777215);
        }
        if (delayTicks != 0) {
            delayTicks--;
            return;
        }
        if ((cupFlags & 0x10) != 0) {
            setScreen(29);
        } else {
            setScreen(34);
        }
        releaseResources();
    }

    private static final void updateTextScreen() {
        pollInput();
        handleScroll(true);
        if ((repaintFlags & ~1) != 0) {
            fillBackground(0, 6715272);
            drawTitle(textTitle, titleY);
        }
        drawSoftKeys((String[]) null);
        endFrame();
    }

    private static final void updateScorersScreen() {
        pollInput();
        // menuAction 1 sets the previous screen but does not return, so this frame still draws.
        if (menuAction == 1) {
            setScreen(-1);
        }
        if (repaintFlags != 0) {
            fillBackground(0, 6715272);
            drawTitle(328, titleY);
            int y = 90;
            int rows;
            // Shows at most five rows. The loop also stops at the first entry with zero goals.
            if (topScorers.length > 5) {
                rows = 5;
            } else {
                rows = topScorers.length;
            }
            int scorer;
            // The top bits of an entry hold the goal count, the rest the team offset and player index
            for (int rank = 0; rank < rows && ((scorer = topScorers[rank]) & ~0x7fffff) >>> 23 != 0; rank++) {
                int teamOffset;
                // A player entry is two bytes at teamOffset + 116 + 2 * index and holds a
                // big-endian offset. The name starts at that offset + 5 in stringData. Example:
                // scorer = 3 << 23 | 0x120 << 4 | 2 gives 3 goals, team offset 0x120 and a player
                // entry at 0x120 + 116 + 4.
                int playerEntry = (teamOffset = (scorer & 0xffff0) >> 4) + 116 + ((scorer & 0xf) << 1);
                int nameOffset = ((teamData[playerEntry] & 0xff) << 8 | teamData[playerEntry + 1] & 0xff) + 5;
                try {
                    // The two-byte length prefix is counted in, since readUTF reads it from the
                    // stream itself.
                    int length = ((stringData[nameOffset] & 0xff) << 8 | stringData[nameOffset + 1] & 0xff) + 2;
                    String name = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(stringData, nameOffset, length)));
                    // A name that cannot be read skips the row without moving y.
                    y = drawTableRow(y, rank + 1, teamData[teamOffset] & 0xff, name, Integer.toString((scorer & ~0x7fffff) >>> 23));
                } catch (Throwable ignored) {}
            }
        }
        endFrame();
    }

    /**
     * Builds this round's fixtures only while fixtures is null, then sets the list window. Coming
     * back before the round is left shows the same draw.
     */
    private static final void initFixturesScreen() {
        // Continue is offered only while the player is still in and this is not the final round.
        if (!playerEliminated && round != finalRound) {
            rightSoftKey = 293;
        } else {
            rightSoftKey = -1;
        }
        if (roundSchedule != 0L) {
            if (fixtures == null) {
                if ((competitionType & 0xa00) != 0) {
                    int step;
                    if ((cupFlags & 0x11) != 0) {
                        fixtureCount = teamCount >> 1;
                        step = -1;
                    } else {
                        // Each block of size teams sends one survivor. Example: 16 teams with
                        // finalRound - round = 2 give blocks of 4 and 2 fixtures.
                        int size = teamCount >> finalRound - round;
                        fixtureCount = (byte) (teamCount / (size << 1));
                        step = size;
                    }
                    int blockSize = step;
                    if ((cupFlags & 1) != 0) {
                        int groups = teamCount >> 2;
                        fixtures = new byte[fixtureCount << 1];
                        Object unusedFirst = null;
                        byte[] pattern;
                        // With flag 2, each round takes four fixed offsets from roundSeeds.
                        // Otherwise a random pattern of two pairs is used. The same pattern
                        // applies to every group of four.
                        if ((cupFlags & 2) != 0) {
                            int seedIndex = round << 2;
                            byte[] seeds = {roundSeeds[seedIndex], roundSeeds[seedIndex + 1], roundSeeds[seedIndex + 2], roundSeeds[seedIndex + 3]};
                            Object unusedSecond = null;
                            pattern = seeds;
                        } else {
                            pattern = randomPairs(2);
                        }
                        for (int group = 0; groups != group; group++) {
                            int base = group << 2;
                            for (int slot = 0; 4 != slot; slot++) {
                                fixtures[base + slot] = (byte) (pattern[slot] + base);
                            }
                        }
                    } else if ((cupFlags & 0x10) != 0) {
                        fixtures = new byte[fixtureCount << 1];
                        for (int fixture = 0; fixture < fixtureCount; fixture++) {
                            int slot = fixture << 1;
                            if ((cupFlags & 8) != 0) {
                                fixtures[slot] = bracket[slot + 1];
                                fixtures[slot + 1] = bracket[slot];
                            } else {
                                fixtures[slot] = bracket[slot];
                                fixtures[slot + 1] = bracket[slot + 1];
                            }
                        }
                    } else {
                        int size;
                        fixtures = new byte[size = fixtureCount << 1];
                        int stage = round - stageStartRound;
                        int blockStart = 0;
                        int filled = 0;
                        // Take the first team of each block that is still in the competition
                        while (size != filled) {
                            int offset = 0;
                            while (blockSize != offset) {
                                int team;
                                if ((cupFlags & 0x20) != 0) {
                                    team = bracket[blockStart + offset];
                                } else {
                                    team = blockStart + offset;
                                }
                                // teamStats holds three values per team. The first must reach the
                                // current stage for the team to count as still in.
                                if (teamStats[team * 3] < stage) {
                                    offset++;
                                    continue;
                                }
                                // With flag 8, a team filling an odd slot is moved home and the
                                // earlier team is moved away.
                                if ((cupFlags & 8) != 0 && (filled & 1) != 0) {
                                    fixtures[filled] = fixtures[filled - 1];
                                    fixtures[filled - 1] = (byte) team;
                                } else {
                                    fixtures[filled] = (byte) team;
                                }
                                filled++;
                                break;
                            }
                            blockStart += blockSize;
                        }
                    }
                } else {
                    if (competitionType == 256) {
                        if (edition >= 6) {
                            fixtureCount = 10;
                        } else {
                            fixtureCount = 8;
                        }
                    } else {
                        fixtureCount = 8;
                    }
                    fixtures = randomPairs(fixtureCount);
                }
                // If the player team is in no fixture, playerFixture keeps its previous value.
                for (int fixture = 0; fixture < fixtureCount; fixture++) {
                    if (fixtures[fixture << 1] == playerTeam || fixtures[(fixture << 1) + 1] == playerTeam) {
                        playerFixture = fixture;
                        break;
                    }
                }
            }
            leftSoftKey = 3;
        } else {
            leftSoftKey = -1;
        }
        int maxRows;
        int rowHeight;
        // Row heights follow the extra 17-pixel lines drawn under each fixture. One result line
        // gives 22 + 17 = 39, and the added two-leg line gives 22 + 17 + 17 = 56.
        if (results != null && results[0] != -1) {
            if ((cupFlags & 2) != 0) {
                maxRows = 3;
                rowHeight = 56;
            } else {
                maxRows = 4;
                rowHeight = 39;
            }
        } else if (results == null && (cupFlags & 0xe) == 14) {
            maxRows = 4;
            rowHeight = 39;
        } else {
            maxRows = 10;
            rowHeight = 22;
        }
        listOffset = 0;
        int rows;
        if (fixtureCount > maxRows) {
            rows = maxRows;
            // This is the number of rows kept above the player's fixture: 4 for 10 rows, 1 for 4
            // rows and 1 for 3 rows. Example: with 16 fixtures, 10 rows and the player on fixture
            // 12, 12 is not below 11, so listOffset clamps to 6 and rows 6 to 15 show.
            int before = maxRows >> 1;
            if ((rows & 1) == 0) {
                before--;
            }
            // Scroll so that the player's fixture is visible
            if (playerFixture >= before) {
                if (playerFixture < fixtureCount - 1 - before) {
                    listOffset = playerFixture - before;
                } else {
                    listOffset = fixtureCount - rows;
                }
            }
        } else {
            rows = fixtureCount;
        }
        listEnd = listOffset + rows;
        // Centres the list on y = 175, with screenValue holding its bottom edge for the scroll
        // bar. Ten 22-pixel rows give listTop = 175 - 107 = 68 and a bottom edge of 282.
        screenValue = (listTop = 175 - (rows * rowHeight - 6 >> 1)) + rows * rowHeight - 6;
        switch (competitionType) {
            case 512:
            case 2048:
                {
                    textLengths[0] = 0;
                    appendRoundName(fixtureCount, stageStartRound, String.valueOf(round + 1));
                    break;
                }
            case 1024:
                textLengths[0] = 0;
                // Two-legged rounds append the leg number to titleKey.
                if (firstLeg) {
                    appendText(0, 423);
                    titleKey = new StringBuffer().append(titleKey).append(String.valueOf(1)).toString();
                } else {
                    appendText(0, 424);
                    titleKey = new StringBuffer().append(titleKey).append(String.valueOf(2)).toString();
                }
                appendChar(0, 1);
                appendText(0, 96);
                // Replaces a placeholder character of the round text with the 1-based round
                // number.
                removeChar(0, textLengths[0] - 2);
                insertString(0, textLengths[0] - 1, String.valueOf(round + 1));
                break;
            default:
                textLengths[0] = 0;
                appendText(0, 96);
                removeChar(0, 1);
                insertString(0, 1, String.valueOf(round + 1));
                break;
        }
        showScreen();
    }

    private static final void updateFixturesScreen() {
        // Taken before input, so scrolling keeps the window size.
        int visibleRows = listEnd - listOffset;
        pollInput();
        if (menuAction == 1) {
            setScreen(-1);
        } else {
            if (menuAction == 0) {
                // With roundSchedule 0 no fixtures are built for this round. Confirm leaves the
                // screen and clears fixtures and results, so the next round draws afresh.
                if (roundSchedule == 0L) {
                    if ((competitionType & 0x500) != 0) {
                        setScreen(35);
                        round++;
                    } else if ((cupFlags & 1) != 0) {
                        setScreen(36);
                        round++;
                    } else {
                        if ((cupFlags & 0x10) != 0) {
                            if ((cupFlags & 8) != 0) {
                                setScreen(28);
                            } else {
                                setScreen(29);
                            }
                        } else {
                            setScreen(34);
                        }
                        finishRound(false);
                    }
                    fixtures = null;
                    results = null;
                    releaseResources();
                    return;
                }
                // Finds the player's side so that matchTeams keeps both teams in home and away
                // order.
                int slot = playerFixture << 1;
                playerSide = 0;
                if (fixtures[slot + 1] == playerTeam) {
                    playerSide = 1;
                }
                opponentSide = 1 - playerSide;
                matchTeams[playerSide] = fixtures[slot + playerSide];
                matchTeams[opponentSide] = fixtures[slot + opponentSide];
                openResource("/o");
                skipResource(0, 23180);
                beginImages();
                // teamGraphics holds three values per team. The first picks the image loaded here
                // and the second picks the badge drawn in the list.
                loadTeamImage(playerSide, teamGraphics[playerTeam * 3]);
                loadTeamImage(opponentSide, teamGraphics[matchTeams[opponentSide] * 3]);
                closeResource();
                prepareTeam(playerSide);
                prepareTeam(opponentSide);
                setScreen(41);
                return;
            }
            if ((keyState[4] & 0x8203) != 0) {
                if ((keyState[4] & 0x201) != 0 && listOffset > 0) {
                    listOffset--;
                } else if ((keyState[4] & 0x8002) != 0 && listEnd < fixtureCount) {
                    listOffset++;
                }
                listEnd = listOffset + visibleRows;
            }
        }
        if ((repaintFlags & ~1) != 0) {
            fillBackground(0, 6715272);
            drawTitle(264, titleY);
            Image banner;
            if (edition == 4) {
                banner = bannerImage4;
            } else if (edition == 5) {
                banner = bannerImage5;
            } else {
                banner = bannerImage;
            }
            drawPanel(graphics, banner, 0, listTop - 22, panelOffset);
            drawBuffer(0, 120, listTop - 22, 3, 16777215);
            drawScrollBar(fixtureCount, 120, listTop - 10, screenValue + 2, 1);
            int y = listTop;
            // results has 8 bytes per fixture: the qualifier (-1 if none), a flag, and the score.
            // When the flag is 16 an extra score sits at 4 and 5. The second line's score sits at
            // 6 and 7.
            for (int row = 0; row < visibleRows; row++) {
                int fixture;
                int resultBase = (fixture = row + listOffset) << 3;
                byte home = fixtures[fixture << 1];
                byte away = fixtures[(fixture << 1) + 1];
                if (fixture == playerFixture) {
                    graphics.setColor(10083822);
                    drawPanel(graphics, highlightImage, 0, y, 16);
                } else if (results != null && results[0] != -1 || (cupFlags & 0xe) == 14) {
                    graphics.setColor(7829367);
                } else {
                    graphics.setColor(13421772);
                }
                drawBadge(30, y + 1, teamGraphics[home * 3 + 1], 0);
                drawString(teamNames[home], 55, y + 8, 6);
                drawBadge(189, y + 1, teamGraphics[away * 3 + 1], 0);
                drawString(teamNames[away], 185, y + 8, 10);
                if (results != null) {
                    drawScore(y, results[resultBase + 2], results[resultBase + 3]);
                    if (results[resultBase] != -1 && fixtureCount != 1) {
                        graphics.setColor(13421772);
                        if ((cupFlags & 2) != 0) {
                            y += 17;
                            drawText(1, 90, y + 8, 10, 16777215);
                            drawScore(y, results[resultBase + 6], results[resultBase + 7]);
                        }
                        y += 17;
                        String qualified = new StringBuffer().append(teamNames[results[resultBase]]).append(" (Q)").toString();
                        if (results[resultBase + 1] != 0) {
                            if (results[resultBase + 1] == 16) {
                                drawString(qualified, 90, y + 8, 10);
                                drawText(320, 150, y + 8, 6, 16777215);
                                drawScore(y, results[resultBase + 4], results[resultBase + 5]);
                            } else {
                                drawString("-", 120, y + 8, 3);
                                drawString(qualified, 105, y + 8, 10);
                                drawText(320, 150, y + 8, 6, 16777215);
                            }
                        } else {
                            drawString(qualified, 120, y + 8, 3);
                        }
                    }
                } else {
                    drawString("-", 120, y + 8, 3);
                    // With bits 2, 4 and 8 all set and nothing played yet, the second line shows a
                    // score taken from teamStats.
                    if ((cupFlags & 0xe) == 14) {
                        y += 17;
                        graphics.setColor(13421772);
                        drawText(1, 90, y + 8, 10, 16777215);
                        drawScore(y, teamStats[home * 3 + 2], teamStats[away * 3 + 1]);
                    }
                }
                y += 22;
            }
        }
        endFrame();
    }

    private static final void updateMessageScreen() {
        pollInput();
        handleScroll(true);
        fillBackground(0, 6715272);
        drawTitle(365, titleY);
        drawSoftKeys((String[]) null);
        endFrame();
    }

    private static final void initRoundEndScreen() {
        if ((competitionType & 4) != 0) {
            currentMenu = menus[10];
        } else {
            if (roundSchedule == 0L) {
                releaseResources();
                requestResource(64);
                requestResource(39);
                requestResource(40);
                if (competitionType == 32) {
                    requestResource(65);
                } else {
                    requestResource(39);
                    requestResource(40);
                    requestResource(41);
                }
                loadResources();
            }
            currentMenu = menus[11];
        }
        openDialog(90);
        rightSoftKey = 293;
        leftSoftKey = 3;
    }

    private static final void updateRoundEndScreen() {
        pollInput();
        if (menuAction == 0) {
            // For competition type 32, the match clock is reset before moving on.
            if (competitionType == 32) {
                Match.stage = 0;
                Match.period = 1;
                Match.minute = 0;
            }
            setScreen(5);
        } else {
            handleScroll(false);
        }
        if ((repaintFlags & ~1) != 0) {
            fillBackground(0, 6715272);
            drawTitle(155, titleY);
        }
        drawSoftKeys((String[]) null);
        endFrame();
    }

    private static final void initCompetitionEndScreen() {
        if (competitionType == 0) {
            currentMenu = menus[12];
            openDialog(90);
        } else {
            if (competitionType == 4) {
                currentMenu = menus[21];
            } else if (competitionType == 128) {
                currentMenu = menus[22];
            } else {
                currentMenu = menus[20];
            }
            openDialog(-1);
            repaintFlags |= 0xd0;
        }
        leftSoftKey = 3;
    }

    private static final void updateCompetitionEndScreen() {
        pollInput();
        handleScroll(true);
        if ((repaintFlags & ~1) != 0) {
            if (competitionType == 0) {
                fillBackground(0, 6715272);
                drawTitle(299, titleY);
                drawDialog();
            } else {
                Match.paint();
                drawCaption(299);
            }
        }
        drawSoftKeys((String[]) null);
        endFrame();
    }

    /**
     * Here screenValue holds the title text id. On the fixtures screen it is the list bottom, and
     * on text screens it is a layout height.
     */
    private static final void initNoticeScreen() {
        if (currentScreen == 17) {
            currentMenu = menus[45];
            screenValue = 82;
        } else if (currentScreen == 15) {
            currentMenu = menus[44];
            screenValue = 140;
        } else {
            currentMenu = menus[46];
            screenValue = 230;
        }
        openDialog(90);
        leftSoftKey = 3;
    }

    private static final void updateNoticeScreen() {
        pollInput();
        handleScroll(true);
        if ((repaintFlags & ~1) != 0) {
            fillBackground(0, 6715272);
            drawTitle(screenValue, titleY);
            drawDialog();
        }
        drawSoftKeys((String[]) null);
        endFrame();
    }

    private static final void updateManualScreen() {
        pollInput();
        if (menuAction == 1) {
            setScreen(-1);
        } else if ((keyState[4] & 0x280c) != 0) {
            if ((keyState[4] & 0x2008) != 0) {
                // Pages wrap in both directions, so pageCount must be above zero.
                page = (page + 1) % pageCount;
            } else if (--page < 0) {
                page = pageCount - 1;
            }
            layoutText(0, manualPages[page], 55, 68, 0, false);
        } else {
            scrollText(0);
        }
        if (repaintFlags != 0) {
            fillBackground(0, 6715272);
            Image banner;
            if (edition == 4) {
                banner = bannerImage4;
            } else if (edition == 5) {
                banner = bannerImage5;
            } else {
                banner = bannerImage;
            }
            drawPanel(graphics, banner, 0, 38 + panelOffset, panelOffset);
            drawText(185 + page, 120, 38, 3, 16777215);
            drawTextBlock(page, 42, 190, 34);
        }
        drawScrollIndicator();
        endFrame();
    }

    private static final void initSaveScreen() {
        // Saves are read again only when coming from screen 59.
        if (previousScreen == 59) {
            loadSaves(false);
        }
        // The save menu is used only when both names and details are loaded.
        if (saveDetails != null && saveNames != null) {
            currentMenu = menus[42];
        } else {
            currentMenu = menus[43];
        }
        openDialog(90);
        leftSoftKey = 3;
    }

    private static final void updateSaveScreen() {
        pollInput();
        handleScroll(true);
        if ((repaintFlags & ~1) != 0) {
            fillBackground(0, 6715272);
            drawTitle(166, titleY);
            drawDialog();
        }
        drawSoftKeys((String[]) null);
        endFrame();
    }

    private static final void initTextScreen() {
        lineStarts = new int[7];
        // Layout tables hold pairs of text id and layout height
        if (currentScreen == 19) {
            screenValue = primaryTextLayout[(page << 1) + 1];
            layoutText(0, primaryTextLayout[page << 1], 81, 200, screenValue, true);
            textTitle = 227;
        } else {
            screenValue = secondaryTextLayout[(page << 1) + 1];
            layoutText(0, secondaryTextLayout[page << 1], 81, 200, screenValue, true);
            textTitle = 141;
        }
        rightSoftKey = -1;
        leftSoftKey = 3;
    }
}
