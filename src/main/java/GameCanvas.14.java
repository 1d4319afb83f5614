import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    private static short[][] tileData;
    private static short[][] boardCells = new short[2][60];
    private static int[] slotCounts = new int[2];
    private static byte loadStatus;

    public static int frameCount = 0;
    private static boolean paused = false;
    private static int cursorX2;
    private static int slideOffset;
    private static Image backgroundImage2;
    private static Image logoImage;
    private static Image frameImage;
    private static Image iconImage2;
    private static Image bgImage2;
    private static Image bgImageAlt;
    private static Image buttonImage2;
    private static int scrollY;
    private static short[][] bufferTable;
    private static int inputDelay;
    private static int animC;
    private static boolean dialogOpen = false;
    private static Image barImage;
    private static Image barImageB;
    private static Image iconFrame;
    private static Player musicPlayer;
    private static boolean[] flags;
    private static boolean achievementActive;
    private static int cursorX;

    private static int cursorY;
    public static final int[] statusFlags;
    private static short[][] actionSequences;
    public static final int[] keyStates;
    private static MIDlet midlet;
    public static Graphics graphics;
    private static Image arrowImage;
    public static Image imgNumbers;
    private static InputStream dataStream;
    public static byte[] packedData;
    private static byte flags2;
    public static int currentAim;
    private static byte saveRound;
    public static int matchDuration;
    private static int bonusAmount;
    private static int cameraOffset;
    private static boolean isLoading;
    private static int[] dialogLayout2;
    public static BitmapFont dialogImage;
    public static BitmapFont awayTeam;
    public static final byte[] dialogLayout;
    public static final byte[] backgroundLayout;
    private static int frameCounter2;
    private static int currentLevel;
    private static int[] ballPath;
    private static short[] currentLayout;
    private static String[] menuLabels;
    private static int cursorPos;
    private static long idleTicks;
    private static int hintTimer;
    public static int screenId;
    private static int nextState;
    private static int animFrame;
    private static String pendingText;
    public static short gameMode;
    public static short keyHeld;
    private static int animationStep;
    private static String[] nameTable;
    public static int playerIndex;
    public static int awaySide;
    private static int[] levelStates;
    private static int[] aimIndices;
    public static int[][] cardData;
    private static int[] animPair;
    private static int highlightColor;
    private static int bonusA;
    private static int menuState;
    private static int titleY;
    private static int bottomY;
    private static int blinkTimer;
    private static int textHeight;
    public static int nextState2;
    public static int lastHovered;
    public static Entity[] cards;
    private static short baseBonus;
    private static short selectedCard;
    private static char[] charBuffer;
    private static byte[] cachedPanel;
    private static byte[] cachedPlayers;
    public static int frameTick;
    private static int frameRate;
    private static long endTime;

    public static int dialogFlags;
    private static boolean initialized;

    private static final void initPlayerSetup() {
        cursorPos = 0;
        highlightColor = 8960972;
        // Only the first entry copies the card, so returning to this screen keeps any edits still
        // pending.
        if (cachedPlayers == null) {
            animFrame = 0;
            selectedCard = 0;
            pendingText = cards[bonusA].name;
            cachedPlayers = new byte[6];
            System.arraycopy(cards[bonusA].values, 0, cachedPlayers, 0, 6);
            for (int i = 0; i < 6; i++) {
                byte value = cachedPlayers[i];
                // statusFlags[18 + 2i] holds stat i and statusFlags[19 + 2i] holds its upper
                // limit, min(value + baseBonus + 1, 16). Example: 9 + 3 gives 13, and 13 + 2 = 15
                // gives 16.
                statusFlags[18 + (i << 1)] = value;
                selectedCard += value;
                if (value + baseBonus < 15) {
                    statusFlags[18 + (i << 1) + 1] = value + baseBonus + 1;
                } else {
                    statusFlags[18 + (i << 1) + 1] = 16;
                }
            }
        }
        currentLayout = actionSequences[50];
        initList(143);
        lastHovered = -1;
        nextState2 = 3;
    }

    private static final void updatePlayerSetup() {
        pollInput();
        if (currentLayout[cursorPos] == 98 && menuState == 0) {
            // Row 98 with confirm resets: all six stats drop to 0, and their combined original
            // total, selectedCard, becomes the unspent pool in animFrame.
            animFrame = selectedCard;
            for (int i = 0; i < 6; i++) {
                statusFlags[18 + (i << 1)] = 0;
                cachedPlayers[i] = 0;
                if (baseBonus + animFrame < 15) {
                    statusFlags[18 + (i << 1) + 1] = baseBonus + animFrame + 1;
                } else {
                    statusFlags[18 + (i << 1) + 1] = 16;
                }
            }
            menuState = -1;
        } else {
            if (menuState == 0 && currentLayout[cursorPos] == 99) {
                // Row 99 commits: leftover points add to baseBonus for good, and the edited stats
                // and name are written back to the card.
                baseBonus += animFrame;
                animFrame = 0;
                System.arraycopy(cachedPlayers, 0, cards[bonusA].values, 0, 6);
                cards[bonusA].name = pendingText;
            }
            handleKeys(true);
            // Rows 91–96 must sit at list positions 0–5, because cursorPos is used directly as the
            // stat index.
            if (currentLayout[cursorPos] >= 91 && currentLayout[cursorPos] <= 96 && (keyStates[4] & 0x280c) != 0) {
                cachedPlayers[cursorPos] = (byte) statusFlags[18 + (cursorPos << 1)];
                int sum = 0;
                for (int j = 0; j < 6; j++) {
                    sum += cachedPlayers[j];
                }
                // Unspent points equal the original total minus the current sum. Each limit then
                // counts them in, so raising one stat lowers the room left for the others.
                animFrame = selectedCard - sum;
                for (int j = 0; j < 6; j++) {
                    int value;
                    if ((value = statusFlags[18 + (j << 1)]) + baseBonus + animFrame < 15) {
                        statusFlags[18 + (j << 1) + 1] = value + baseBonus + animFrame + 1;
                    } else {
                        statusFlags[18 + (j << 1) + 1] = 16;
                    }
                }
            }
        }
        if (dialogFlags != 0) {
            drawBackground(0, 6715272);
            drawTitle(114, bottomY);
            drawFrameRect(30, 42, false);
            drawText(pendingText, 20, 39, 6);
            slotCounts[0] = 0;
            appendDigits(0, String.valueOf(baseBonus + animFrame));
            appendShort(0, 2);
            appendIndexString(0, 27);
            drawAlignedIndexString(0, 208, 39, 10, 16777215);
            drawRadarPolygon(cards[bonusA].values, cachedPlayers, 1, currentLayout[cursorPos] == 96);
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void initNameEntry() {
        cursorPos = 0;
        lastHovered = 293;
        nextState2 = 3;
        int length;
        char[] chars = new char[length = pendingText.length()];
        pendingText.getChars(0, length, chars, 0);
        cachedPanel = new byte[12];
        // Every character of the name must appear in charBuffer, because the search has no bound.
        // Names longer than 12 are cut to 12, and shorter ones leave index 0 in the remaining
        // slots.
        for (int i = 0; i < 12 && i < length; i++) {
            int j = 0;
            while (charBuffer[j++] != chars[i]) {
            }
            cachedPanel[i] = (byte) (j - 1);
        }
    }

    private static final void updateNameEntry() {
        pollInput();
        if (menuState != -1) {
            changeState(-1);
            if (menuState == 0) {
                String text = "";
                for (int i = 0; i < 12; i++) {
                    text = new StringBuffer().append(text).append(charBuffer[cachedPanel[i]]).toString();
                }
                String trimmed;
                // A name that trims to empty is dropped, and the previous name stays.
                if ((trimmed = text.trim()).length() > 0) {
                    pendingText = trimmed;
                }
            }
            return;
        }
        if ((keyStates[4] & 0x2008) != 0) {
            cursorPos = (cursorPos + 1) % 12;
        } else if ((keyStates[4] & 0x804) != 0) {
            if (cursorPos == 0) {
                cursorPos = 12;
            }
            cursorPos--;
        } else if ((keyStates[4] & 0x8203) != 0) {
            int index = cachedPanel[cursorPos];
            if ((keyStates[4] & 0x8002) != 0) {
                // Each slot cycles through the 56 charBuffer entries in both directions, wrapping
                // at the ends.
                index = (index + 1) % 56;
            } else {
                if (index == 0) {
                    index = 56;
                }
                index--;
            }
            cachedPanel[cursorPos] = (byte) index;
        }
        if ((dialogFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            drawTitle(113, bottomY);
        }
        if (dialogFlags != 0) {
            graphics.setColor(7829367);
            graphics.fillRect(0, 128, 240, 65);
            drawDivider(128, 193, (byte) 3);
            graphics.setColor(10066329);
            setFontData(awayTeam, backgroundLayout);
            int x = 25;
            for (int i = 0; i < 12; i++) {
                drawText(String.valueOf(charBuffer[cachedPanel[i]]), x + 7, 165, 33);
                graphics.fillRect(x, 167, 14, 2);
                if (cursorPos == i) {
                    graphics.drawRegion(arrowImage, 0, 0, 11, 8, 1, x + 1, 138, 20);
                    graphics.drawImage(arrowImage, x + 1, 171, 20);
                }
                x += 16;
            }
            setFontData(dialogImage, dialogLayout);
        }
        drawSoftKeys();
    }

    private static final void initLevelNames() {
        // Pages hold 8 levels, so level 19 opens on page 2.
        animationStep = currentLevel / 8;
        currentLayout = actionSequences[51];
        initList(90);
        if (nameTable == null) {
            openResource("/o");
            loadBlock(0, 23180);
            closeResource();
            nameTable = new String[32];
            int i = 32;
            while (i-- > 0) {
                int offset = ballPath[i];
                try {
                    offset += 149;
                    // Each name is stored as a big-endian 2-byte length followed by its bytes, and
                    // readUTF needs both. Example: a prefix of 0x0005 gives a 7-byte slice. A name
                    // that fails to decode stays null.
                    int len = ((packedData[offset] & 0xff) << 8 | packedData[offset + 1] & 0xff) + 2;
                    String name = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(packedData, offset, len)));
                    nameTable[i] = name;
                } catch (Throwable e) {
                }
            }
        }
        releaseBuffers();
        menuLabels = new String[8];
        setupMenu(8, 101);
        nextState2 = 3;
    }

    private static final void updateLevelSelect2() {
        pollInput();
        if (stepCursor(4)) {
            setupMenu(8, 101);
        } else {
            handleKeys(true);
            if (menuState == 0) {
                statusFlags[2] = animationStep;
                // playerIndex must be 0 or 1; the other side gets the chosen level.
                awaySide = 1 - playerIndex;
                // Example: page 1 with the cursor on row 3 selects level 11.
                int index = (animationStep << 3) + cursorPos;
                levelStates[awaySide] = index;
                openResource("/o");
                loadBlock(0, 23180);
                closeResource();
                loadTeamInfo(awaySide, ballPath[index]);
                releaseBuffers();
                buildThumbnail(awaySide);
            }
        }
        if (dialogFlags != 0) {
            drawBackground(0, 6715272);
            drawTitle(112, titleY);
            tileImageVertically(graphics, backgroundImage2, 0, 50, slideOffset);
            drawAlignedText(102 + animationStep, 120, 50 - slideOffset, 3, 16777215);
            drawCursor(cursorPos, 62, 170, 46 - slideOffset);
        }
        drawItemList(menuLabels);
        drawSoftKeys();
    }

    private static final void initAimMenu() {
        // An empty state stack means no menu is underneath, so a default stack is rebuilt first.
        if (idleTicks == 0L) {
            initMenuStack();
        }
        GameState.entities = null;
        GameState.entitySlots = null;
        GameState.auxBuffer = null;
        GameState.auxTable = null;
        clearTeams();
        // The opening page is the one holding the highest unlocked aim, saveRound.
        animationStep = (currentLevel = saveRound) / 5;
        currentLayout = actionSequences[55];
        initList(90);
        if (nameTable == null) {
            nameTable = new String[20];
            int i = 20;
            while (i-- > 0) {
                nameTable[i] = new StringBuffer().append("aim ").append(i + 1).toString();
            }
        }
        menuLabels = new String[20];
        setupMenu(5, 106);
        nextState2 = 3;
    }

    private static final void updateAimMenu() {
        pollInput();
        if (stepCursor(4)) {
            setupMenu(5, 106);
        } else {
            handleKeys(true);
            if (menuState == 0) {
                int index;
                // 20 aims at 5 per page, so page 2 with the cursor on row 1 picks aim 11.
                currentAim = index = cursorPos + animationStep * 5;
                openResource("/m");
                byte[] bs = readBytes(6662, 198);
                releaseBuffers();
                // Skip the variable-length records of the aims before the chosen one
                int pos = 0;
                for (; 0 != index; index--) {
                    // Each aim record is 7 fixed bytes (two 16-bit team ids, duration, bonus,
                    // camera, count), then a count byte and count pairs of (card id, slot).
                    // Example: a count of 3 makes the record 7 + 1 + 6 = 14 bytes. The count is a
                    // signed byte, so it must stay below 128.
                    pos += 7;
                    pos += bs[pos] << 1;
                    pos++;
                }
                openResource("/o");
                loadBlock(0, 23180);
                closeResource();
                // Reads the record's fields in order: home team id, away team id, then duration,
                // bonus, camera, and the placement list.
                loadTeamInfo(0, (bs[pos++] & 0xff) << 8 | bs[pos++] & 0xff);
                levelStates[0] = cardData[0][1];
                buildThumbnail(0);
                loadTeamInfo(1, (bs[pos++] & 0xff) << 8 | bs[pos++] & 0xff);
                levelStates[1] = cardData[1][1];
                buildThumbnail(1);
                loadCupImage();
                animPair[0] = 0;
                animPair[1] = 1;
                GameState.entities = new Entity[5];
                GameState.entitySlots = new byte[10];
                GameState.counts[0] = 0;
                GameState.counts[1] = 0;
                GameState.counts[2] = 0;
                GameState.counts[3] = 0;
                GameState.counts[4] = 5;
                GameState.counts[5] = 5;
                matchDuration = bs[pos++];
                bonusAmount = bs[pos++];
                cameraOffset = bs[pos++];
                for (int count = bs[pos++]; 0 != count; count--) {
                    byte id = bs[pos++];
                    // The card id sets the team: ids 0–15 go to team 0 and 16–31 go to team 1.
                    Entity card;
                    (card = cards[id]).team = id / 16;
                    GameState.placeEntity(card.team, card, bs[pos++]);
                }
                releaseBuffers();
                setFontData(dialogImage, dialogLayout);
                slotCounts[1] = 0;
                if (0 != matchDuration) {
                    // A duration of 0 leaves out the duration line and its comparison text.
                    appendIndexString(1, 270 + matchDuration);
                    appendShort(1, 0);
                    // Runs after placement, so the text picked depends on which side received
                    // fewer entities.
                    if (GameState.counts[0] < GameState.counts[1]) {
                        appendIndexString(1, 284);
                    } else {
                        appendIndexString(1, 285);
                    }
                }
                appendIndexString(1, 279 + cameraOffset);
                appendShort(1, 0);
                // Bonus values are halved, so 2 and 3 both give string 277.
                appendIndexString(1, 276 + (bonusAmount >> 1));
            }
        }
        if (dialogFlags != 0) {
            drawBackground(0, 6715272);
            drawTitle(270, titleY);
            tileImageVertically(graphics, backgroundImage2, 0, 50, slideOffset);
            drawAlignedText(102 + animationStep, 120, 50 - slideOffset, 3, 16777215);
            drawCursor(cursorPos, 62, 170, 46 - slideOffset);
        }
        drawItemList(menuLabels);
        drawSoftKeys();
    }

    private static final void initResultScreen() {
        if (menuState == -1) {
            paused = true;
            idleTicks = 0L;
            resetKeys(true);
            nextState2 = -1;
            if (isLoading) {
                int unused = 0;
                slotCounts[0] = 0;
                appendIndexString(0, 275);
                // Progress advances only when the aim just won is the highest unlocked one, and it
                // stops at 19.
                if (saveRound < 19 && currentAim == saveRound) {
                    saveRound++;
                    saveHeader();
                }
                if (!flags[17] && saveRound == 19) {
                    saveAchievement(17);
                }
                EffectPlayer.play(10);
            } else {
                int unused = 0;
                slotCounts[0] = 0;
                appendIndexString(0, 274);
                EffectPlayer.play(11);
            }
        } else {
            nextState2 = 3;
        }
        setFontData(awayTeam, backgroundLayout);
        int width = measureIndexWidth(270);
        setFontData(dialogImage, dialogLayout);
        // Centres a box of width + 36 on x = 120 and returns the x just past the label. Example: a
        // width of 60 gives 120 − 48 + 63 = 135. The shift binds after the additions.
        animFrame = 120 - (width + 6 + 30 >> 1) + width + 3;
        (dialogLayout2 = new int[7])[0] = -1;
        dialogLayout2[1] = 9;
        dialogLayout2[4] = measureBufferHeight(1);
        dialogLayout2[5] = 180;
        dialogLayout2[6] = 78;
        // Text shorter than the 78 px clip starting at y 180 is placed at 219, the clip's middle.
        // Longer text starts at the clip top so it can scroll.
        if (dialogLayout2[4] < dialogLayout2[6]) {
            dialogLayout2[2] = 219;
            dialogLayout2[3] = 6;
        } else {
            dialogLayout2[2] = 180;
            dialogLayout2[3] = 20;
        }
        blinkTimer = 32;
        lastHovered = 293;
    }

    private static final void updateResultScreen2() {
        pollInput();
        if (menuState == 1) {
            changeState(-1);
            return;
        }
        if (menuState == 0) {
            // With an empty stack there is no screen to return to, so 81 is pushed and play goes
            // to 55.
            if (idleTicks == 0L) {
                pushState(81);
                nextState = 55;
                return;
            }
            changeState(5);
            return;
        }
        scrollText(0);
        if ((dialogFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            graphics.setColor(15658734);
            graphics.fillRect(animFrame + 3, titleY - 10, 30, 20);
            graphics.setColor(7829367);
            graphics.fillRect(animFrame + 4, titleY - 9, 28, 18);
            graphics.setColor(13421772);
            graphics.fillRect(animFrame + 5, titleY - 8, 26, 8);
            graphics.setColor(11184810);
            graphics.fillRect(animFrame + 5, titleY, 26, 8);
            setFontData(awayTeam, backgroundLayout);
            drawAlignedText(270, animFrame - 3, titleY, 10, 16777215);
            drawText(String.valueOf(currentAim + 1), animFrame + 18, titleY, 3);
            setFontData(dialogImage, dialogLayout);
            drawScoreScreen();
            drawStats();
            if (0L == idleTicks) {
                setFontData(awayTeam, backgroundLayout);
                drawAlignedIndexString(0, 120, 116, 3, 16777215);
                setFontData(dialogImage, dialogLayout);
            } else {
                graphics.setColor(7829367);
                graphics.fillRect(0, 72, 240, 59);
                drawDivider(72, 131, (byte) 0);
                drawSlotIcons(0, 62, 101, 0, false);
                drawSlotIcons(1, 178, 101, 0, true);
            }
            if (!paused) {
                tileImageVertically(graphics, backgroundImage2, 0, 167, slideOffset);
                drawAlignedText(100, 120, 167 - slideOffset, 3, 16777215);
            }
        }
        if (!paused) {
            graphics.setColor(2236962);
            graphics.fillRect(2, 179, 236, 80);
            int a1 = dialogLayout2[1];
            int a2 = dialogLayout2[2];
            int a3 = dialogLayout2[3];
            int color = 16777215;
            int b3 = a3;
            int b2 = a2;
            int b1 = a1;
            int zero = 0;
            int clipY = dialogLayout2[5];
            int clipH = dialogLayout2[6];
            graphics.setClip(0, clipY, 240, clipH);
            drawAlignedIndexString(1, b1, b2, b3, color);
            graphics.setClip(0, 0, 240, 320);
        }
        drawSoftKeys();
    }

    private static final void initKeyMenu() {
        if (gameMode == 64 && hintTimer == 60) {
            frameCounter2 = frameTick;
        }
        textHeight = 0;
        if (gameMode == 16) {
            if (keyHeld == -1) {
                currentLayout = actionSequences[17];
            } else {
                currentLayout = actionSequences[16];
            }
        } else if ((gameMode & 0x84) != 0) {
            currentLayout = actionSequences[15];
        } else {
            if (gameMode == 32) {
                currentLayout = actionSequences[18];
                setItemFlag(82, GameState.roundNumber > 2);
            } else if (gameMode == 64) {
                currentLayout = actionSequences[19];
            } else {
                currentLayout = actionSequences[14];
                setItemFlag(82, GameState.activeSide != playerIndex || GameState.activeEntity == null
                        || (GameState.activeEntity.actionType != 8 && GameState.activeEntity.altActionType != 8 && GameState.activeEntity.actionType != 3 && GameState.activeEntity.altActionType != 3 && GameState.activeEntity.actionType != 7 && GameState.activeEntity.altActionType != 7)
                        || Entity.counters[3 + playerIndex] > 0);
            }
            if (GameState.pendingCount > 0 && GameState.pendingEntity != null) {
                setItemFlag(62, false);
            } else {
                setItemFlag(62, true);
            }
        }
        if ((gameMode & 0xe0) != 0) {
            setLabel(61, 44);
        } else if (gameMode == 4) {
            setLabel(61, 325);
        } else if (gameMode == 16) {
            setLabel(61, 326);
        } else {
            setLabel(61, 324);
        }
        initList(-1);
        nextState2 = 3;
        frameRate = 13;
        dialogFlags |= 0xd0;
        blinkTimer = 0;
    }

    private static final void updateKeyMenu() {
        if (gameMode == 32) {
            if (blinkTimer > 0) {
                blinkTimer--;
            } else {
                nextState2 = 3;
            }
        }
        if (blinkTimer == 0) {
            pollInput();
            if (menuState == 0 && currentLayout[cursorPos] == 86) {
                // For 15 frames the banner shows and input is ignored. In mode 32 the countdown
                // then restores nextState2.
                blinkTimer = 15;
                menuState = -1;
                nextState2 = -1;
                lastHovered = -1;
                // The 9-byte save record is: phase, turn, elapsed as two bytes (high first), aim
                // index, card value as two bytes, active entity index, and statusFlags[2]. All
                // fields except the two 16-bit ones are cut to one byte. activeEntity must be
                // non-null here.
                byte[] bs;
                (bs = new byte[9])[0] = (byte) GameState.phase;
                bs[1] = (byte) GameState.turn;
                bs[2] = (byte) (GameState.elapsed >> 8);
                bs[3] = (byte) GameState.elapsed;
                bs[4] = (byte) aimIndices[playerIndex];
                bs[5] = (byte) (cardData[playerIndex][0] >> 8);
                bs[6] = (byte) cardData[playerIndex][0];
                bs[7] = (byte) GameState.activeEntity.index;
                bs[8] = (byte) statusFlags[2];
                saveRecord("fkcp", bs, 9);
                flags2 |= 0x10;
                saveHeader();
            } else {
                handleKeys(true);
            }
        }
        if ((dialogFlags & ~1) != 0) {
            GameState.draw();
            drawCenteredLabel(300);
        }
        drawItemList(null);
        if (blinkTimer > 0) {
            graphics.setColor(7829367);
            graphics.fillRect(0, 145, 240, 30);
            drawDivider(145, 175, (byte) 0);
            drawStringAligned(95, 120, 160, 3, -1, 0);
        }
        drawSoftKeys();
    }

    private static final void resetInput() {
        idleTicks = 0L;
        frameRate = 10;
        // initialized is used up once: only the first call after it is set marks the game as
        // resumed.
        if (initialized) {
            initialized = false;
            GameState.resumed = true;
        } else {
            GameState.resumed = false;
        }
        dialogFlags |= 0xd0;
        if ((gameMode & 0x94) == 0) {
            if (GameState.eventType == 0 || GameState.eventType == 16) {
                EffectPlayer.play(7, true);
                return;
            }
            if (GameState.lastEvent == 3 && 0 != (GameState.eventFlags & 0xc)) {
                EffectPlayer.play(7, false);
            }
        }
    }

    private static final void finishLevel() {
        // The state change takes effect later, so this frame still updates and draws the game.
        if (GameState.finished) {
            changeState(61);
        } else if (GameState.resumed) {
            changeState(59);
        }
        GameState.update();
        GameState.draw();
    }

    private static final void resetFrameTimer() {
        frameRate = 10;
        dialogFlags |= 0xd0;
    }

    private static final void handleMenuBack() {
        if (GameState.finished) {
            GameState.draw();
        } else {
            changeState(-1);
        }
    }

    private static final void initDisclaimer() {
        // A missing or unreadable disclaimer leaves pendingText null, and the screen moves
        // straight to state 83.
        openResource("/0");
        loadInto(dialogLayout, 23295, 127);
        (dialogImage = new BitmapFont(1, GameState.loadBytes(23422, 508), null)).setMetrics(0, GameState.loadTable(23930, 1328));
        BitmapFont font = dialogImage;
        byte[] data = GameState.loadBytes(25258, 444);
        int unusedIndex = 0;
        Object unused1 = null;
        font.pages[0] = data;
        dialogImage.build(0);
        setFontData(dialogImage, dialogLayout);
        releaseBuffers();
        pendingText = null;
        int unusedCount = 0;
        slotCounts[0] = 0;
        slotCounts[1] = 0;
        openResource("/disclaimer");
        if (dataStream != null) {
            try {
                byte[] raw = new byte[dataStream.available()];
                dataStream.read(raw);
                pendingText = new String(raw);
            } catch (IOException e) {
            }
        }
        releaseBuffers();
        if (pendingText == null) {
            changeState(83);
            return;
        }
        // Strip carriage returns and word-wrap the text with '|' line breaks
        int lastSpace = 0;
        int lastBreak = 0;
        int length = pendingText.length();
        for (int i = 0; i < length; i++) {
            // Removing '\r' shifts the next character to index i, so the '\n' test below sees it
            // in the same pass.
            if (pendingText.indexOf('\r', i) == i) {
                length = (pendingText = new StringBuffer().append(pendingText.substring(0, i)).append(pendingText.substring(i + 1, length)).toString()).length();
            }
            if (pendingText.indexOf('\n', i) == i) {
                length = (pendingText = new StringBuffer().append(pendingText.substring(0, i)).append('|').append(pendingText.substring(i + 1, length)).toString()).length();
                lastBreak = i;
            } else if (pendingText.charAt(i) == ' ' || pendingText.charAt(i) == '|') {
                int space = pendingText.indexOf(' ', lastSpace + 1);
                String word = pendingText.substring(lastBreak, space);
                Object unused2 = null;
                // Lines wider than 225 px break at the previous space, which is replaced by '|'.
                if (measureText(word) > 225) {
                    lastBreak = lastSpace;
                    pendingText = new StringBuffer().append(pendingText.substring(0, lastBreak)).append('|').append(pendingText.substring(lastBreak + 1, length)).toString();
                }
                lastSpace = space;
                i = space;
            }
        }
        // The text stays up for 40 frames before state 1, because the timer counts down past 0.
        blinkTimer = 39;
    }

    private static final void drawDisclaimer() {
        if (pendingText == null) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 240, 320);
            return;
        }
        if (dialogFlags != 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            drawAlignedIndexString(0, 120, 160, 3, 0);
        }
        new StringBuffer().append("s_iGameMenuTimer: ").append(blinkTimer).toString();
        if (--blinkTimer < 0) {
            changeState(1);
        }
    }

    private static final void updateOptions() {
        pollInput();
        if (menuState == 0) {
            changeState(25);
            // changeState(25) pushed this screen's id, and the pop throws it away again, so
            // backing out of state 25 skips this options screen.
            popState();
        } else if (menuState == 1) {
            changeState(-1);
        }
        if (dialogFlags != 0) {
            drawBackground(0, 6715272);
            drawTitle(137, titleY);
            slotCounts[1] = 0;
            appendIndexString(1, 99);
            drawSeparatorBand(160 - (textHeight >> 1));
        }
        drawSoftKeys();
    }

    public static final void changeState(int state) {
        if (achievementActive) {
            releaseResources();
        }
        if (state == -1) {
            nextState = popState();
            return;
        }
        // Any real state pushes the current screenId, so a later changeState(-1) comes back here.
        // Passing -1 pops the stack and pushes nothing.
        nextState = state;
        pushState(screenId);
    }

    // The state stack is packed into a long, 7 bits per entry
    private static final void pushState(int state) {
        // The state stack lives in idleTicks, 7 bits per entry with the newest entry lowest, so 9
        // entries fill 63 bits and a tenth push shifts the oldest out. Nothing masks the value
        // here, so a state of 128 or more would spill into the entry below. Example: pushing 3 and
        // then 4 gives 3 << 7 | 4 = 388.
        idleTicks = idleTicks << 7 | state;
    }

    private static final int popState() {
        // Popping an empty stack returns 0 and leaves idleTicks at 0. Other screens test idleTicks
        // == 0 to mean the stack is empty.
        int state = (int) (idleTicks & 0x7fL);
        idleTicks >>>= 7;
        return state;
    }

    private static final void initMenuStack() {
        idleTicks = 0L;
        pushState(3);
        if ((gameMode & 0x17eb) != 0) {
            pushState(4);
        }
        initSession();
    }

    /**
     * Repaints, then yields until 1000 / frameRate ms have passed since the previous frame ended.
     * frameRate must be nonzero: 10 gives 100 ms and 13 gives 76 ms.
     */
    public final void run() {
        ((Canvas) this).repaint();
        // Wait until the frame interval for the current frame rate has passed
        long next = endTime + 1000 / frameRate;
        do {
            Thread.yield();
        } while ((endTime = System.currentTimeMillis()) < next);
    }
}
