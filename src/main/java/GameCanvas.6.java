import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    private static short[][] boardCells = new short[2][60];
    private static int[] slotCounts = new int[2];
    private static boolean paused = false;
    private static int cursorX2;
    private static Image iconImage2;
    private static Image bgImageAlt;
    private static int hoverIndex = 0;
    private static int focusIndex = 0;
    private static Image[] digitImages;
    private static int frameDelay;
    private static int listStart;
    private static int characterCount;
    private static final int[] altValuesA;
    private static final int[] altValuesB;
    private static short[] codes;
    public static final int[] statusFlags;
    private static MIDlet midlet;
    public static Graphics graphics;
    private static Image backgroundImage;
    public static Image[] iconImages;
    private static Image headerImage;
    private static InputStream dataStream;
    public static byte[] packedData;
    private static RecordStore recordStore;
    private static int saveFlags;
    private static byte gameMode2;
    private static short checksum;
    private static byte flags2;
    public static byte currentMode;
    private static int cupSize;
    private static int goalsHome;
    private static int cupScState;
    private static int playerCount;
    private static int[] levelOffsets;
    public static int backgroundStyle;
    private static byte saveRound;
    private static int currentRound;
    private static int currentLevel;
    private static int levelCount;
    private static int columnCount;
    private static int[] ballPath;
    private static int boardSize;
    private static int extraTiles;
    private static int listLimit;
    private static short[] entries;
    private static byte[] benchIndices;
    public static byte[] audioBytes;
    private static byte[] extraData;
    private static int cursor;
    private static byte boardFlags;
    private static boolean flagA;
    private static int levelCount2;
    private static byte[] edgeWeights;
    private static int[] fixtureOrder;
    private static boolean completed;
    private static boolean flagC;
    private static int[] extraIds;
    public static short gameMode;
    private static String[] nameTable;
    private static int itemTotal;
    public static int playerIndex;
    public static int[][] cardData;
    private static int[] entityFlags;
    private static short headerChecksum;
    private static int[] rgbColors;
    private static String[] codeNames;

    // Record layout: version hash, mode, option bits, progress flags and the sizes of the saved competitions.
    private static final byte[] buildHeader() {
        // The first four bytes change whenever MIDlet-Version changes.
        int versionHash = midlet.getAppProperty("MIDlet-Version").hashCode();
        byte[] header = new byte[21];
        header[0] = (byte)(versionHash >> 24);
        header[1] = (byte)(versionHash >> 16);
        header[2] = (byte)(versionHash >> 8);
        header[3] = (byte)versionHash;
        // Byte 5 is never written and stays zero.
        header[4] = gameMode2;
        header[6] = (byte)((statusFlags[6] << 1) + (statusFlags[2] << 2) + (statusFlags[0] << 4));
        header[7] = currentMode;
        header[8] = saveRound;
        header[9] = (byte)saveFlags;
        header[10] = flags2;
        // The 16-bit fields are big-endian, and higher bits of these ints are dropped.
        header[11] = (byte)(cupSize >> 8);
        header[12] = (byte)cupSize;
        header[13] = (byte)(goalsHome >> 8);
        header[14] = (byte)goalsHome;
        header[15] = (byte)(cupScState >> 8);
        header[16] = (byte)cupScState;
        header[17] = (byte)(playerCount >> 8);
        header[18] = (byte)playerCount;
        header[19] = (byte)(checksum >> 8);
        header[20] = (byte)checksum;
        return header;
    }

    public static final void saveConfig() {
        saveRecord("cnf", buildHeader(), 21);
    }

    private static final void saveTable() {
        byte[] record;
        int length;
        (record = new byte[262])[0] = (byte)currentLevel;
        record[1] = (byte)(headerChecksum >> 8);
        record[2] = (byte)headerChecksum;
        int cardValue = cardData[playerIndex][3];
        record[3] = (byte)(cardValue >> 16);
        record[4] = (byte)(cardValue >> 8);
        record[5] = (byte)cardValue;
        int colorPos = 6;
        int namePos = 54;
        for(int slot = 0; slot < 16; ++slot) {
            int color = rgbColors[slot];
            record[colorPos++] = (byte)(color >> 16);
            record[colorPos++] = (byte)(color >> 8);
            record[colorPos++] = (byte)color;
            // A null name is stored as a zero length byte. All names plus their length bytes must
            // fit in the 208 bytes from byte 54 on, and each name length must fit in one byte.
            if (codeNames[slot] != null) {
                byte[] nameBytes = codeNames[slot].getBytes();
                length = nameBytes.length;
                record[namePos++] = (byte)length;
                System.arraycopy(nameBytes, 0, record, namePos, length);
            } else {
                ++namePos;
                length = 0;
            }

            namePos += length;
        }

        saveRecord("et", record, 262);
        // Bit 32 of flags2 marks the table as saved, and saveConfig writes it out so the header
        // matches the record.
        flags2 |= 32;
        saveConfig();
    }

    private static final void deleteTable() {
        // -33 clears bit 32 of flags2 and -5 clears bit 4 of saveFlags.
        flags2 &= -33;
        saveFlags &= -5;
        String recordName = "et";

        try {
            // Deleting a store that does not exist throws. The throw is ignored so the flags are
            // cleared either way.
            RecordStore.deleteRecordStore(recordName);
        } catch (Throwable ignored) {
        }

        saveConfig();
    }

    private static final byte[] buildLayoutBytes(boolean alternate) {
        byte[] layout = new byte[25];
        openResource("/m");
        loadBlock(5476, 911);
        closeResource();
        // The first byte at levelOffsets[0] is the item count, and two-byte values follow it.
        itemTotal = packedData[levelOffsets[0]] & 255;
        int offset = levelOffsets[0] + 1;
        openResource("/o");
        loadSecondBlock(0, 23180);
        closeResource();
        int[] values = new int[5];
        int[] picks = new int[5];

        for(int pick = 0; pick < 5; ++pick) {
            picks[pick] = MathUtil.nextInt(itemTotal);
        }

        int count = 0;

        // Values are filled in item order, not pick order, and a repeated pick reads one more
        // value. offset only moves when a pick matches.
        for(int item = 0; item < itemTotal; ++item) {
            for(int pick = 0; pick < 5; ++pick) {
                if (picks[pick] == item) {
                    values[count++] = (packedData[offset++] & 255) << 8 | packedData[offset++] & 255;
                }
            }
        }

        releaseBuffers();
        int pos = 0;

        // This builds five records of five bytes: index, 16-bit value, and a 16-bit value from
        // altValuesA or altValuesB. loadFlagTable reads this same layout.
        for(int index = 0; index < 5; ++index) {
            layout[pos] = (byte)index;
            layout[pos + 1] = (byte)(values[index] >> 8);
            layout[pos + 2] = (byte)values[index];
            if (alternate) {
                layout[pos + 3] = (byte)(altValuesA[index] >> 8);
                layout[pos + 4] = (byte)altValuesA[index];
            } else {
                layout[pos + 3] = (byte)(altValuesB[index] >> 8);
                layout[pos + 4] = (byte)altValuesB[index];
            }

            pos += 5;
        }

        return layout;
    }

    private static final void loadFlagTable(boolean alternate) {
        byte[] record;
        if (alternate) {
            record = readRecord("fgc");
        } else {
            record = readRecord("fkc");
        }

        entityFlags = new int[15];
        int target = 0;

        // Each 5-byte record becomes three ints: index, first value, second value.
        for(int pos = 0; pos < 25; pos += 5) {
            entityFlags[target] = record[pos];
            entityFlags[target + 1] = ((record[pos + 1] & 255) << 8) + (record[pos + 2] & 255);
            entityFlags[target + 2] = ((record[pos + 3] & 255) << 8) + (record[pos + 4] & 255);
            target += 3;
        }

    }

    private static final void initLayout(byte flags) {
        flagA = false;
        cursor = 0;
        columnCount = 0;
        extraTiles = 0;
        boardFlags = 0;
        extraIds = null;
        int teamCount;
        int entryCount;
        // 2560 is 2048 | 512, the modes saved as "uefa" and "cup".
        if ((gameMode & 2560) != 0) {
            int fieldsPerTeam;
            // Styles below 6 start with groups (bit 1). When flags is not -1, it replaces the
            // per-style bits entirely.
            if (backgroundStyle < 6) {
                boardFlags = (byte)(boardFlags | 1);
                switch(backgroundStyle) {
                    case 3:
                        teamCount = 16;
                        levelCount = 6;
                        levelCount2 = 2;
                        columnCount = 3;
                        break;
                    case 4:
                        teamCount = 32;
                        levelCount = 10;
                        levelCount2 = 1;
                        columnCount = 6;
                        boardFlags |= 6;
                        break;
                    case 5:
                        teamCount = 48;
                        extraTiles = 8;
                        levelCount = 11;
                        levelCount2 = 1;
                        columnCount = 6;
                        boardFlags |= 6;
                        break;
                    default:
                        teamCount = 32;
                        levelCount = 7;
                        levelCount2 = 3;
                        columnCount = 3;
                }

                if (flags != -1) {
                    boardFlags = flags;
                }

                if ((boardFlags & 1) != 0) {
                    fieldsPerTeam = 7;
                    boardSize = teamCount;
                    benchIndices = new byte[teamCount];
                    int index = boardSize;

                    while(index-- > 0) {
                        benchIndices[index] = (byte)index;
                    }

                    if ((boardFlags & 2) != 0) {
                        // This allows 18 bytes per group of four; for example, 32 teams give 8
                        // groups and 144 bytes.
                        edgeWeights = new byte[(boardSize >> 2) * 18];
                    }

                    statusFlags[8] = 0;
                } else {
                    fieldsPerTeam = 3;
                    // This is half the field plus the extra tiles; for example, style 5 gives 48 /
                    // 2 + 8 = 32 teams.
                    teamCount = (teamCount >> 1) + extraTiles;
                    extraTiles = 0;
                    if ((boardFlags & 32) != 0) {
                        // boardSize halves with each level past columnCount and stops shrinking
                        // two levels before the end. For example, 16 teams with columnCount 6 at
                        // level 7 give 16 >> 1 = 8.
                        if (currentLevel >= levelCount - 2) {
                            boardSize = teamCount >> levelCount - 2 - columnCount;
                        } else {
                            boardSize = teamCount >> currentLevel - columnCount;
                        }

                        benchIndices = new byte[boardSize];
                    } else {
                        boardSize = teamCount;
                    }

                    if ((boardFlags & 4) == 0) {
                        statusFlags[8] = 1;
                    } else {
                        statusFlags[8] = 0;
                    }
                }
            } else {
                fieldsPerTeam = 3;
                teamCount = 16;
                boardSize = 16;
                levelCount = 4;
                levelCount2 = 3;
                statusFlags[8] = 1;
            }

            entryCount = teamCount * fieldsPerTeam;
        } else {
            if (gameMode == 1024) {
                teamCount = 16;
                entryCount = 112;
                levelCount = 15;
                completed = false;
                fixtureOrder = new int[16];
                benchIndices = new byte[16];
                int index = 16;

                while(index-- > 0) {
                    benchIndices[index] = (byte)index;
                }

                flagC = false;
            } else {
                if (backgroundStyle >= 6) {
                    teamCount = 20;
                    // 38 levels fits 20 teams each meeting the other 19 twice; 16 teams use 15
                    // levels, meeting each other once.
                    levelCount = 38;
                    boardFlags = (byte)(boardFlags | 4);
                } else {
                    teamCount = 16;
                    levelCount = 15;
                }

                entryCount = teamCount * 7;
                benchIndices = new byte[teamCount];
                int index = teamCount;

                while(index-- > 0) {
                    benchIndices[index] = (byte)index;
                }
            }

            boardSize = teamCount;
            levelCount2 = 0;
            statusFlags[8] = 0;
        }

        // ballPath holds three ints per listed team: data offset, the cell byte drawn in the
        // bracket, and the packed rating.
        listLimit = teamCount + extraTiles;
        ballPath = new int[listLimit * 3];
        entries = new short[entryCount];
    }

    private static final void clearLayout() {
        ballPath = null;
        entries = null;
        benchIndices = null;
        audioBytes = null;
        extraData = null;
        edgeWeights = null;
        fixtureOrder = null;
        extraIds = null;
        boardFlags = 0;
        flagC = false;
        completed = false;
    }

    private static final int modeCode() {
        switch(backgroundStyle) {
            case 0:
            case 2:
                return 0;
            case 3:
                return 8;
            case 6:
                return 2;
            case 7:
                return 1;
            case 8:
                return 4;
            case 9:
                return 3;
            default:
                // Styles 1, 4, 5 and any above 9 have no code and return -1.
                return -1;
        }
    }

    private static final void copyEntry(int source, int target, String[] names, int[] data, int selected) {
        // currentRound holds the selected team's index, so it follows that team to its new
        // position.
        if (source == selected) {
            currentRound = target;
        }

        names[target] = nameTable[source];
        source *= 3;
        target *= 3;
        data[target] = ballPath[source];
        data[target + 1] = ballPath[source + 1];
        data[target + 2] = ballPath[source + 2];
    }

    private static final void setEntries(int count, String[] names, int[] data) {
        boardSize = count;
        extraTiles = 0;
        listLimit = boardSize + extraTiles;
        nameTable = names;
        ballPath = data;
        // The caller's arrays are taken over as they are, and entries is allocated fresh with
        // three slots per team.
        entries = new short[count * 3];
    }

    // Skips the first length-prefixed entry after the record header and reads the UTF string behind it.
    private static final String readUtfString(int offset) {
        try {
            offset += 149;
            // For example, if the two bytes at offset+149 read 5, the string starts at
            // offset+149+7, past the 2-byte length and five bytes of the first entry.
            int start = offset + (((packedData[offset] & 255) << 8 | packedData[offset + 1] & 255) + 2);
            // The length includes the 2-byte prefix, because readUTF reads that prefix itself.
            int length = ((packedData[start] & 255) << 8 | packedData[start + 1] & 255) + 2;
            return DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(packedData, start, length)));
        } catch (Throwable ignored) {
            // Any bad offset or malformed string gives null instead of an exception, so nameTable
            // can hold nulls.
            return null;
        }
    }

    private static final void loadNames() {
        // Names are loaded only once; nameTable must be null to reload. The ballPath offsets must
        // already be filled.
        if (nameTable != null) {
            return;
        }
        openResource("/o");
        loadBlock(0, 23180);
        closeResource();
        nameTable = new String[listLimit];

        for(int index = 0; index < listLimit; ++index) {
            nameTable[index] = readUtfString(ballPath[index * 3]);
        }

        releaseBuffers();
    }

    // Rolls a score from both teams' packed ratings and tallies every goal into the result slots.
    private static final void decodeMatch(int home, int away, int[] result) {
        int homePacked = ballPath[home * 3 + 2];
        int awayPacked = ballPath[away * 3 + 2];
        int homeRating = 5;
        int awayRating = 5;

        // Each rating is 5 plus the five low 4-bit nibbles of the packed value, so it lies between
        // 5 and 80. Bits above bit 19 play no part.
        for(int nibble = 0; nibble < 5; ++nibble) {
            homeRating += homePacked >> (nibble << 2) & 15;
            awayRating += awayPacked >> (nibble << 2) & 15;
        }

        int bonus = MathUtil.nextInt(6) == 5 ? MathUtil.nextInt(3) : 0;
        // The roll spans one and a half times the summed ratings, so a draw always takes about a
        // third of the range. For example, with home 40 and away 20, a roll below 40 is a home
        // win, 40 to 59 an away win, and 60 to 89 a draw.
        int roll = MathUtil.nextInt(homeRating + awayRating + (homeRating + awayRating >> 1));
        int homeGoals;
        int awayGoals;
        if (roll < homeRating) {
            awayGoals = MathUtil.nextInt(2);
            // The winner always scores at least one more than the loser. The bonus widens the
            // margin only on the rolls where nextInt(6) gave 5.
            homeGoals = awayGoals + 1 + MathUtil.nextInt(3 - awayGoals + bonus);
        } else if (roll < homeRating + awayRating) {
            homeGoals = MathUtil.nextInt(2);
            awayGoals = homeGoals + 1 + MathUtil.nextInt(3 - homeGoals + bonus);
        } else {
            // A draw uses one nextInt(2) result for both sides, so the two scores always match.
            homeGoals = MathUtil.nextInt(2);
            awayGoals = homeGoals;
        }

        result[0] = homeGoals;
        result[1] = awayGoals;
        if (homeGoals != 0) {
            int goal = homeGoals;

            // Slots 4 to 6 collect the home goals and slots 7 to 9 the away goals. They are added
            // with +=, so the caller must zero them first. Slots 2 and 3 are left untouched.
            while(goal-- > 0) {
                result[4 + MathUtil.nextInt(3)] += 1;
            }
        }

        if (awayGoals != 0) {
            int goal = awayGoals;

            while(goal-- > 0) {
                result[7 + MathUtil.nextInt(3)] += 1;
            }
        }

    }

    private static final void clearSaves(boolean all) {
        // Each mode owns one record store and one flags2 bit: "cup" bit 2, "lg" bit 1, "sc" bit 4,
        // "uefa" bit 8. Passing all as true clears every one.
        if (gameMode == 512 || all) {
            flags2 = (byte)(flags2 & -3);
            cupSize = 0;
            String recordName = "cup";

            try {
                RecordStore.deleteRecordStore(recordName);
            } catch (Throwable ignored) {
            }
        }

        if (gameMode == 256 || all) {
            flags2 = (byte)(flags2 & -2);
            goalsHome = 0;
            String recordName = "lg";

            try {
                RecordStore.deleteRecordStore(recordName);
            } catch (Throwable ignored) {
            }
        }

        if (gameMode == 1024 || all) {
            flags2 &= -5;
            cupScState = 0;
            String recordName = "sc";

            try {
                RecordStore.deleteRecordStore(recordName);
            } catch (Throwable ignored) {
            }
        }

        if (gameMode == 2048 || all) {
            flags2 = (byte)(flags2 & -9);
            playerCount = 0;
            String recordName = "uefa";

            try {
                RecordStore.deleteRecordStore(recordName);
            } catch (Throwable ignored) {
            }
        }

        // The header is written once after all deletions so the cleared bits and counts persist.
        saveConfig();
    }

    private static final String appendRoundText(int round, int groupLevels, String text) {
        if ((boardFlags & 1) != 0 && currentLevel < groupLevels) {
            appendText(0, 79);
            appendGlyph(0, 1);
            appendText(0, 96);
            wrapLine(0, slotCounts[0] - 2);
            setLineText(0, slotCounts[0] - 1, text);
        } else if (round == 1) {
            appendText(0, 74);
        } else if ((boardFlags & 4) != 0) {
            appendString(0, "1");
            appendGlyph(0, 17);
            appendString(0, String.valueOf(round));
            appendGlyph(0, 2);
            appendText(0, 74);
            appendGlyph(0, 1);
            if ((boardFlags & 8) != 0) {
                appendText(0, 78);
            } else {
                appendText(0, 77);
            }
        } else {
            appendString(0, "1");
            appendGlyph(0, 17);
            appendString(0, String.valueOf(round));
            appendGlyph(0, 2);
            appendText(0, 74);
        }

        // Text goes to line slot 0; the return value is always empty.
        return "";
    }

    private static final void loadState() {
        byte[] record;
        if (gameMode == 512) {
            record = readRecord("cup");
        } else if (gameMode == 256) {
            record = readRecord("lg");
        } else if (gameMode == 1024) {
            record = readRecord("sc");
        } else {
            record = readRecord("uefa");
        }

        int pos = 0;
        // Byte 0 packs backgroundStyle in the high nibble and statusFlags[2] in the low one.
        backgroundStyle = (record[pos] & 240) >> 4;
        statusFlags[2] = record[pos++] & 15;
        currentLevel = record[pos++] & 255;
        boardFlags = record[pos++];
        // initLayout allocates ballPath, entries, benchIndices and edgeWeights from these flags,
        // so it must run before any of them is filled below.
        initLayout(boardFlags);
        currentRound = record[pos++] & 255;
        // The team offsets read next index into this block, so it stays loaded until every name
        // and rating is read.
        openResource("/o");
        loadBlock(0, 23180);
        closeResource();
        nameTable = new String[listLimit];

        for(int team = 0; listLimit != team; ++team) {
            int dataOffset = (record[pos++] & 255) << 8 | record[pos++] & 255;
            int base = team * 3;
            ballPath[base] = dataOffset;
            ballPath[base + 1] = packedData[dataOffset] & 255;
            // The three bytes at 113 past the team offset hold the 24-bit packed rating that
            // decodeMatch splits into nibbles.
            ballPath[base + 2] = (packedData[dataOffset + 113] & 255) << 16 | (packedData[dataOffset + 113 + 1] & 255) << 8 | packedData[dataOffset + 113 + 2] & 255;
            nameTable[team] = readUtfString(dataOffset);
        }

        releaseBuffers();
        if ((gameMode & 2560) != 0) {
            if ((boardFlags & 1) != 0) {
                if ((boardFlags & 2) != 0) {
                    // edgeWeights was sized in initLayout at 18 bytes per group of four, and
                    // exactly that many bytes are consumed here.
                    for(int index = 0; index < edgeWeights.length; ++index) {
                        edgeWeights[index] = record[pos++];
                    }
                }

                pos = readResults(record, pos);
            } else {
                if ((boardFlags & 32) != 0) {
                    for(int index = 0; index < benchIndices.length; ++index) {
                        benchIndices[index] = record[pos++];
                    }
                }

                // Knockout data is three unsigned bytes per listed team.
                for(int team = 0; listLimit != team; ++team) {
                    int base = team * 3;
                    entries[base] = (short)(record[pos++] & 255);
                    entries[base + 1] = (short)(record[pos++] & 255);
                    entries[base + 2] = (short)(record[pos++] & 255);
                }
            }
        } else {
            if (gameMode != 256) {
                for(int index = 0; boardSize != index; ++index) {
                    fixtureOrder[index] = (record[pos++] & 255) << 8 | record[pos++] & 255;
                }

                // A marker byte of 15 means the competition is completed.
                if (record[pos++] == 15) {
                    completed = true;
                }
            }

            pos = readResults(record, pos);
        }

        // This is an optional trailer: a count byte followed by that many 4-byte big-endian ids. A
        // count of zero leaves extraIds null.
        int extraCount = record[pos++] & 255;
        if (extraCount != 0) {
            extraIds = new int[extraCount];

            for(int index = 0; extraCount != index; ++index) {
                extraIds[index] = (record[pos++] & 255) << 24 | (record[pos++] & 255) << 16 | (record[pos++] & 255) << 8 | record[pos++] & 255;
            }
        }

        if ((boardFlags & 1) != 0) {
            // Groups are fixed blocks of four consecutive teams.
            int groupCount = boardSize >> 2;

            for(int group = 0; groupCount != group; ++group) {
                int first = group << 2;
                computeOrder(first, first + 4);
            }
        } else if ((gameMode & 1280) != 0) {
            computeOrder(0, boardSize);
            // At the final level of "sc", flagC is set when the selected team holds one of the
            // first two places of benchIndices. Once completed is set, places 14 and 15 count
            // instead.
            if (gameMode == 1024 && currentLevel == levelCount) {
                if (!completed) {
                    if (benchIndices[0] == currentRound || benchIndices[1] == currentRound) {
                        flagC = true;
                    }
                } else if (benchIndices[15] == currentRound || benchIndices[14] == currentRound) {
                    flagC = true;
                }
            }
        }

        if (gameMode == 2048) {
            backgroundImage = null;
            loadCupImage();
        }

    }

    private static final void drawLogo(int x, int y, int anchor) {
        graphics.drawImage(headerImage, x, y, anchor);
    }

    private static final void advanceRound(boolean drawNext) {
        // In two-leg rounds (bit 4) the level only moves on after the second leg, which is when
        // bit 8 is set.
        if ((boardFlags & 4) == 0 || (boardFlags & 8) != 0) {
            ++currentLevel;
        }

        if (currentLevel == levelCount - 1) {
            // Only bit 32 survives into the final level, so group, two-leg and redraw handling
            // stop there.
            boardFlags &= 32;
            statusFlags[8] = 1;
        }

        // Bits 8 and 16 together trigger a redraw. The winners are the teams whose stored count
        // equals currentLevel - columnCount.
        if (drawNext && (boardFlags & 24) == 24) {
            int half = boardSize >> 1;
            int[] winners = new int[half];
            int count = 0;

            for(int index = 0; index < boardSize; ++index) {
                byte team = benchIndices[index];
                if (entries[team * 3] == currentLevel - columnCount) {
                    winners[count++] = team;
                }
            }

            benchIndices = new byte[half];

            for(count = 0; count < half; ++count) {
                // Draw a random winner that has not been placed yet.
                while(true) {
                    // Entries already placed are marked -1 and retried, so each pass places one
                    // remaining winner. Passes get slower as fewer unplaced entries remain.
                    int pick = MathUtil.nextInt(half);
                    int team = winners[pick];
                    if (team != -1) {
                        winners[pick] = -1;
                        benchIndices[count] = (byte)team;
                        break;
                    }
                }
            }

            boardSize = half;
        }

        // Random redraws stop two levels before the end.
        if ((boardFlags & 16) != 0 && currentLevel == levelCount - 2) {
            boardFlags &= -17;
        }

        if ((boardFlags & 4) != 0) {
            // Java binds & before ^ before |, so this keeps every other bit and flips bit 8. A
            // two-leg round therefore alternates between its first and second leg.
            boardFlags = (byte)(boardFlags & -9 | boardFlags & 8 ^ 8);
        } else {
            boardFlags &= -9;
        }

    }

    private static final int pickColor(int team) {
        // The team at index currentRound is drawn in the highlight colour.
        return team == currentRound ? 10083822 : 15658734;
    }

    // Draws the red path a team took through the bracket, one step per round it has won.
    private static final void drawBars(int x, int y, int step, int slot, int depth, boolean rightSide) {
        int team = slot;
        if ((boardFlags & 32) != 0) {
            team = benchIndices[team];
        }

        int wins;
        // Wins are counted from the first knockout level. For example, style 4 subtracts 10 - 6 -
        // 2 = 2 from the stored count.
        if ((wins = entries[team * 3] - (levelCount - columnCount - (levelCount2 + 1))) > 0) {
            graphics.setColor(16711680);

            for(int round = 0; round < wins; ++round) {
                // Past depth, the path becomes a 37-pixel line toward the centre.
                if (round >= depth) {
                    if (!rightSide) {
                        graphics.fillRect(x, y, 37, 1);
                    } else {
                        graphics.fillRect(x - 37, y, 37, 1);
                    }
                } else {
                    if (rightSide) {
                        x -= 7;
                    }
                    graphics.fillRect(x, y, 7, 1);
                    if (!rightSide) {
                        x += 7;
                    }
                    // Bit r of slot tells whether the team came from the upper or lower branch in
                    // round r. step doubles because each level up spans twice the height.
                    if ((slot & 1 << round) != 0) {
                        graphics.drawLine(x, y, x, y - step);
                        y -= step;
                    } else {
                        graphics.drawLine(x, y, x, y + step);
                        y += step;
                    }

                    step <<= 1;
                }
            }

        }
    }

    private static final void drawBracketNode(int x, int y, int slot, int level, int depth, boolean rightSide) {
        // Heights halve per level: 120, 60, 30 and so on.
        int height = 120 >> level;
        int top = y - (height >> 1);
        int bottom = y + (height >> 1);
        graphics.setColor(6710886);
        graphics.drawLine(x, top, x, bottom);
        // Horizontal stubs point outward: left of the line on the left side, right of it on the
        // right.
        if (!rightSide) {
            x -= 7;
        }
        graphics.fillRect(x, top, 7, 1);
        graphics.fillRect(x, bottom, 7, 1);
        if (rightSide) {
            x += 7;
        }
        int second = slot << 1;
        if (++level >= depth) {
            if (rightSide) {
                // Right-hand slots are numbered after the 1 << depth left-hand ones.
                second += 1 << depth;
            }

            int first = second;
            ++second;
            drawBars(x, top, height >> 1, first, depth, rightSide);
            drawBars(x, bottom, height >> 1, second, depth, rightSide);
            if (!rightSide) {
                x -= 23;
            }
            // The 22×15 boxes are centred on the branch ends.
            int topBox = top - 8;
            int bottomBox = bottom - 8;
            if ((boardFlags & 32) != 0) {
                first = benchIndices[first];
                second = benchIndices[second];
            }

            graphics.setColor(pickColor(first));
            graphics.drawRect(x, topBox, 22, 15);
            drawCell(x + 1, topBox + 1, ballPath[first * 3 + 1], 0);
            graphics.setColor(pickColor(second));
            graphics.drawRect(x, bottomBox, 22, 15);
            drawCell(x + 1, bottomBox + 1, ballPath[second * 3 + 1], 0);
        } else {
            drawBracketNode(x, top, second, level, depth, rightSide);
            drawBracketNode(x, bottom, second + 1, level, depth, rightSide);
        }

    }

}
