import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    private static short[][] shortTables;
    private static short[][] teamValues = new short[2][60];
    private static int[] pairValues = new int[2];
    private static int scrollOffset;
    private static boolean firstRun = true;
    private static int tick = 0;
    public static int frameCount = 0;
    private static boolean paused = false;
    private static int[] fixedValues = {279, 221, 259};
    private static int cursorX;
    private static int cursorY;
    private static int viewX;
    private static int viewY;
    private static Image overlayImage;
    private static Image menuImage;
    private static Image buttonImage;
    private static Image fieldImage;
    private static Image scoreImage;
    private static int animFrame;
    private static int speed = 80;
    private static Image splashImage;
    private static int timer;
    private static Player musicPlayer;
    private static boolean[] soundFlags;
    public static final int[] palette;
    private static final String[] resourceNames;
    private static short[] shortBuffer;
    private static int[] demoLockedIds;
    public static final int[] settings;
    private static short[][] itemTable;
    private static int menuCursor;
    public static final int[] counters;
    private static MIDlet midlet;
    public static Graphics graphics;
    public static boolean demoMode;
    private static String demoUrl;
    private static byte demoType;
    private static boolean upSell;
    private static String upSellUrl;
    private static Image demoImage;
    private static Image backgroundImage;
    private static Image panelImage;
    private static Image[] iconImages;
    private static Image cursorImage;
    private static Image badgeImage;
    private static Image groupsImage;
    private static Image backdropImage;
    public static Image[] playerImages;
    private static Image infoImage;
    private static Image logoImage;
    private static Image pitchImage;
    private static Image tableImage;
    private static InputStream resourceStream;
    private static int streamPosition;
    public static byte[] dataBuffer;
    public static byte[] dataBuffer2;
    public static int[] crcTable;
    private static RecordStore recordStore;
    private static int progressFlags;
    private static int cupRecordSize;
    private static int leagueRecordSize;
    private static int scRecordSize;
    private static int uefaRecordSize;
    private static int[] groupOffsets;
    public static int competition;
    private static String[] labelTexts;
    private static String[] messageTexts;
    private static int scheduleIndex;
    private static int[] schedule;
    private static int[] playerStatus;
    public static short gameMode;
    public static short keyHeld;
    private static String[] opponentNames;
    private static int[] opponentData;
    private static int opponentCount;
    public static int playerTeam;
    private static int teamCardBase;
    public static int opponentTeam;
    private static int[] selectedTeams;
    private static int[] pendingTeams;
    public static int[][] teamInfo;
    private static String[] teamNames;
    private static int[] teamOrder;
    public static byte[] bodyColors;
    public static byte[] Sprites;
    public static byte[] dataBytes;
    private static int[][] curveTables;
    public static Entity[] cards;
    private static int[] customAttributes;
    private static String[] customNames;
    private static int menuState;

    public GameCanvas(MIDlet owner) {
        midlet = owner;
        String s;
        // A mode of 2 keeps the demo URL, 1 drops it, and any other value leaves demoMode false. A
        // parse failure is ignored.
        if ((s = owner.getAppProperty("ms-demoMode")) != null && (demoUrl = midlet.getAppProperty("ms-demoUrl")) != null) {
            try {
                int mode;
                if ((mode = Integer.parseInt(s)) == 2) {
                    demoMode = true;
                } else if (mode == 1) {
                    demoMode = true;
                    demoUrl = null;
                }
                String s1;
                if ((s1 = midlet.getAppProperty("Glu-Demo-Type")) != null) {
                    if (Byte.parseByte(s1) == 1)
                        demoType = 1;
                }
            } catch (Throwable _ex) { }
        }
        if (demoMode) {
            // lock every entry listed for the demo
            int i = demoLockedIds.length;
            while (i-- > 0) {
                lockItem(demoLockedIds[i], true);
            }
            switch (demoType) {
                case 0:
                    applyDemoLimit(3, 74);
                    break;

                case 1:
                    itemTable[26][0] = 0;
                    settings[0] = 0;
                    break;

                case 2:
                default:
                    break;
            }
        }
        // The list is used only by the loop above; once cleared, that loop can run only once.
        demoLockedIds = null;
        if ((s = midlet.getAppProperty("ms-upSell")) != null && (upSellUrl = midlet.getAppProperty("ms-upSellUrl")) != null) {
            try {
                int mode;
                if ((mode = Integer.parseInt(s)) == 2) {
                    upSell = true;
                } else if (mode == 1) {
                    upSell = true;
                    upSellUrl = null;
                }
            } catch (Throwable _ex) { }
        }
        menuCursor = 0;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        // ~0 sets counters[3] to -1, all bits set.
        counters[3] = ~counters[0];
        counters[4] = 0;
        counters[5] = 0;
        counters[6] = 0;
        counters[7] = 0;
        counters[8] = 0;
        counters[9] = 0;
        menuState = 13;
        changeState(63);
        ((Canvas) (this)).setFullScreenMode(true);
        // quit unless the expected price and vendor attributes are present
        if (midlet.getAppProperty("Media-Price") == null || !midlet.getAppProperty("MIDlet-Vendor").equals("Example Games"))
            midlet.notifyDestroyed();
    }

    /**
     * Seeks only forward from the current position, so calls on one open stream must use ascending
     * offsets. Since skip may return less than asked, streamPosition holds where the stream really
     * is. Example: after 224 bytes at 4545 the position is 4769, so a following read at 4769 skips
     * nothing.
     */
    public static final byte[] readBytes(int i, int j) {
        try {
            streamPosition += resourceStream.skip(i - streamPosition);
        } catch (Throwable _ex) { }
        byte abyte0[] = new byte[j];
        int l = 0;
        // Loops until exactly j bytes have arrived; a failed read is retried.
        while (l != j) {
            try {
                l += resourceStream.read(abyte0, l, j - l);
            } catch (Throwable _ex) { }
        }

        streamPosition += j;
        return abyte0;
    }

    public static final void loadBlock(int i, int j) {
        // Dropping the old buffer first lets it be collected before the new one is allocated.
        dataBuffer = null;
        dataBuffer = readBytes(i, j);
    }

    public static final void loadSecondBlock(int i, int j) {
        dataBuffer2 = null;
        dataBuffer2 = readBytes(i, j);
    }

    public static final void releaseBuffers() {
        closeResource();
        dataBuffer = null;
        dataBuffer2 = null;
        crcTable = null;
    }

    public static final void closeResource() {
        if (resourceStream != null)
            try {
                resourceStream.close();
            } catch (Exception _ex) { }
        resourceStream = null;
    }

    public static final Image makeImageWithCrc(int i) {
        // build the standard CRC-32 lookup table on first call
        if (null == crcTable) {
            crcTable = new int[256];
            for (int n = 0; n != 256; n++) {
                int c = n;
                for (int k = 8; k != 0; k--) {
                    if (0 == (c & 1)) {
                        c >>>= 1;
                    } else {
                        c = 0xEDB88320 ^ (c >>> 1);
                    }
                }
                crcTable[n] = c;
            }
        }
        // checksum of bytes 37 .. i, stored big-endian at i
        int crc = 0xFFFFFFFF;
        for (int p = 37; p != i; p++) {
            crc = crcTable[(crc ^ dataBuffer[p]) & 0xFF] ^ (crc >>> 8);
        }
        crc = ~crc;
        // The four checksum bytes go to i..i+3, so dataBuffer must be at least i + 4 long; the
        // image is then decoded from the whole buffer.
        dataBuffer[i ] = (byte) (crc >> 24);
        dataBuffer[i + 1] = (byte) (crc >> 16);
        dataBuffer[i + 2] = (byte) (crc >> 8);
        dataBuffer[i + 3] = (byte) (crc);
        return createImage(0, dataBuffer.length);
    }

    public static final Image createImage(int i, int j) {
        return Image.createImage(dataBuffer, i, j);
    }

    public static final void openResource(String s) {
        // A new stream starts at offset 0, which readBytes relies on.
        resourceStream = ((Object)GameMidlet.instance).getClass().getResourceAsStream(s);
        streamPosition = 0;
    }

    private static final void loadTeams(boolean flag) {
        // Cards of the player's team start at 16 times playerTeam.
        teamCardBase = 16 * playerTeam;
        teamInfo[0][2] |= 0x1000;
        if (flag)
            teamInfo[1][2] |= 4096;
        openResource("/o");
        loadBlock(0, 23180);
        closeResource();
        int i = 16;
        // With flag set both teams are loaded, 32 cards in all.
        if (flag)
            i = 32;
        int ai[] = new int[i];
        int l = 0;
        int j1 = 0;
        for (int i1 = 0; i1 < i; i1++) {
            if (i1 == 0) {
                j1 = 0;
                l = teamInfo[0][0] + 116;
            } else
            if (i1 == 16) {
                j1 = 0;
                l = teamInfo[1][0] + 116;
            }
            // Each team has 16 big-endian shorts at its entry offset plus 116, each an offset into
            // the /p block. Example: card 3 reads bytes l + 6 and l + 7.
            ai[i1] = (dataBuffer[l + j1++] & 0xff) << 8 | dataBuffer[l + j1++] & 0xff;
        }

        // The offsets are kept in ai, because loading /p replaces dataBuffer.
        releaseBuffers();
        cards = new Entity[i];
        int j = 0;
        int i2 = 0;
        openResource("/p");
        loadBlock(0, 32694);
        closeResource();
        for (int k1 = 0; k1 < i; k1++) {
            // Cards 16..31 belong to the second team and use slot offset 11.
            if (k1 == 16) {
                j = 1;
                i2 = 11;
            }
            // The constructor gets the index within the team, 0..15.
            cards[k1] = new Entity(k1 & 0xf);
            Entity entity = cards[k1];
            int k = ai[k1];
            int j2;
            entity.team = j;
            entity.index = k1;
            entity.slotOffset = i2;
            // A custom team takes its attributes from customAttributes, but k still moves past the
            // three stored bytes so the fields after them stay aligned.
            if (gameMode == 4096 && k1 >= teamCardBase && k1 < teamCardBase + 16) {
                j2 = customAttributes[k1 - teamCardBase];
                k += 3;
            } else {
                j2 = (dataBuffer[k++] & 0xff) << 16 | (dataBuffer[k++] & 0xff) << 8 | dataBuffer[k++] & 0xff;
            }
            // j2 holds six 4-bit attributes, lowest nibble first. Example: 0x123456 gives
            // attributes[0] = 6 and attributes[5] = 1.
            for (int l1 = 6; l1-- > 0;)
                entity.attributes[l1] = (byte)(j2 >> (l1 << 2) & 0xf);

            // The high nibble picks one position bit, so a byte of 0x30 gives mask 8; the low
            // nibble is the style.
            entity.positionMask = 1 << ((dataBuffer[k] & 0xf0) >> 4);
            entity.style = dataBuffer[k++] & 0xf;
            entity.skill = dataBuffer[k++];
            try {
                // readUTF reads the 2-byte length prefix itself, so the span is that length plus
                // 2. On any failure the name stays null.
                int len = ((dataBuffer[k] & 0xff) << 8 | dataBuffer[k + 1] & 0xff) + 2;
                if (gameMode == 4096 && k1 >= teamCardBase && k1 < teamCardBase + 16 && customNames[k1 - teamCardBase] != null) {
                    entity.name = customNames[k1 - teamCardBase];
                } else {
                    entity.name = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(dataBuffer, k, len)));
                }
            } catch (Throwable _ex) { }
        }

        releaseBuffers();
    }

    private static final void assignPositions() {
        Entity.sharedData = new byte[44];
        loadTeams(true);
        // Mode 32 keeps the loaded line-up as it is, with no status flags and no substitutions.
        if (gameMode != 32) {
            if (playerStatus != null) {
                // Schedule entries are three ints; the first is matched against the status match
                // id.
                int i = schedule[scheduleIndex * 3];
                int j = playerStatus.length;
                // apply status flags to the matching players by slot id;
                // bit 4 or both low bits set mark the player as unavailable
                while (j-- > 0) {
                    int j2;
                    byte byte8;
                    // Status layout: bits 0..3 slot id, bits 4..19 match id, bits 20..22 flags.
                    // Example: 0x500231 gives match 0x23, flags 5 and slot 1; flags 5 has bit 4
                    // set, so that player becomes unavailable.
                    if (((j2 = playerStatus[j]) & 0xffff0) >> 4 == i && (byte8 = (byte)((j2 & 0x700000) >> 20)) != 0) {
                        int l = j2 & 0xf;
                        int k1 = 16;
                        while (k1-- > 0) {
                            Entity entity = cards[teamCardBase + k1];
                            if (l == entity.slotId) {
                                entity.flags = byte8;
                                if ((byte8 & 4) != 4 && (byte8 & 3) != 3)
                                    break;
                                entity.unavailable = true;
                                break;
                            }
                        }
                    }
                }
            }
            // The formation index times 32 is the base of its entry in dataBytes; starter i1 finds
            // its position bit every third byte, at k + 3 * i1 - 1.
            int k = getFormation(teamInfo[playerTeam][2]) << 5;
            // replace each unavailable starter with the first available bench
            // player whose position mask matches, widening the mask on each pass
            for (int i1 = 0; i1 < 11; i1++) // field only
                if (cards[teamCardBase + i1].unavailable) {
                    int k1 = 0;
                    for (int l1 = 0; l1 < 3; l1++) {
                        if (l1 == 0) {
                            // The keeper, starter 0, always looks for mask 1.
                            if (i1 == 0)
                                k1 = 1;
                            else
                                k1 = 1 << dataBytes[k + i1 * 3 - 1];
                        } else
                        if (l1 == 1) {
                            // The second pass widens a single bit to its group: bits 6-7 give 192,
                            // bits 3-5 give 56, anything else 6. The third pass accepts any
                            // position.
                            k1 = (k1 & 192) != 0 ? 192 : (k1 & 56) != 0 ? 56 : 6;
                        } else {
                            k1 = -1;
                        }
                        for (int l = 11; l < 16; l++) { // benchwarmers only
                            Entity entity;
                            if (!(entity = cards[teamCardBase + l]).unavailable
                            && (entity.positionMask & k1) != 0) {
                                swapSprites(teamCardBase + i1, teamCardBase + l);
                                // Ends the pass loop once a bench player has been swapped in.
                                l1 = 3;
                                break;
                            }
                        }
                    }
                }
        }
    }

    public static final Image loadImage(int i, int j) {
        loadBlock(i, j);
        return createImage(0, j);
    }

    // copy a block of dataBuffer2 into dataBuffer at the given offset,
    // recalculate the checksum and return the image
    private static Image copyAndCrc(int i, int j, int k) {
        System.arraycopy(dataBuffer2, j, dataBuffer, i, k);
        // The checksum covers bytes 37 up to the end of the copied block and is written right
        // after it.
        return makeImageWithCrc(i + k);
    }

    private static final byte[] openRecordBytes(String s) {
        byte abyte0[];
        // The buffer size depends on the store name; unknown names get 262 bytes.
        if (s.equals("fkcp"))
            abyte0 = new byte[9];
        else
        if (s.equals("fgc"))
            abyte0 = new byte[25];
        else
        if (s.equals("fkc"))
            abyte0 = new byte[25];
        else
        if (s.equals("cnf"))
            abyte0 = new byte[21];
        else
        if (s.equals("cup"))
            abyte0 = new byte[cupRecordSize];
        else
        if (s.equals("sc"))
            abyte0 = new byte[scRecordSize];
        else
        if (s.equals("lg"))
            abyte0 = new byte[leagueRecordSize];
        else
        if (s.equals("uefa"))
            abyte0 = new byte[uefaRecordSize];
        else
            abyte0 = new byte[262];
        // an empty store is filled with default contents
        try {
            recordStore = RecordStore.openRecordStore(s, true);
            // Only record 1 of a store is read; a failure returns the buffer as it stands.
            if (recordStore.getNumRecords() > 0) {
                recordStore.getRecord(1, abyte0, 0);
            } else
            if (s.equals("fgc")) {
                abyte0 = buildLayoutBytes(true);
                saveRecord("fgc", abyte0, 25);
            } else
            if (s.equals("fkc")) {
                abyte0 = buildLayoutBytes(false);
                saveRecord("fkc", abyte0, 25);
            } else {
                abyte0 = buildHeader();
                saveRecord("cnf", abyte0, 21);
            }
            recordStore.closeRecordStore();
        } catch (Throwable _ex) { }
        return abyte0;
    }

    private static final void saveRecord(String s, byte abyte0[], int i) {
        try {
            recordStore = RecordStore.openRecordStore(s, true);
            if (recordStore.getNumRecords() > 0) {
                // Each store keeps a single record: record 1 is overwritten, or added when the
                // store is empty. Errors are ignored.
                recordStore.setRecord(1, abyte0, 0, i);
            } else
                recordStore.addRecord(abyte0, 0, i);
            recordStore.closeRecordStore();
        } catch (Throwable _ex) { }
    }

    private static final void deleteRecord(String s) {
        try {
            // Deleting a store that does not exist is ignored.
            RecordStore.deleteRecordStore(s);
        } catch (Throwable _ex) { }
    }

    /**
     * Team entry layout: byte 0, byte 112 stored shifted left by 6, bytes 113..115 as one 24-bit
     * value, byte 148, then two UTF names from byte 149 into teamNames[2i] and [2i + 1].
     */
    private static final void loadTeamInfo(int i, int j) {
        teamInfo[i] = new int[5];
        teamInfo[i][0] = j;
        teamInfo[i][1] = dataBuffer[j] & 0xff;
        teamInfo[i][2] = dataBuffer[j + 112] & 0xff;
        teamInfo[i][2] <<= 6;
        teamInfo[i][3] = (dataBuffer[j + 113] & 0xff) << 16;
        teamInfo[i][3] |= (dataBuffer[j + 114] & 0xff) << 8;
        teamInfo[i][3] |= dataBuffer[j + 115] & 0xff;
        teamInfo[i][4] = dataBuffer[j + 148] & 0xff;
        try {
            j += 149;
            int k = ((dataBuffer[j] & 0xff) << 8 | dataBuffer[j + 1] & 0xff) + 2;
            teamNames[i << 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(dataBuffer, j, k)));
            int l = j + k;
            k = ((dataBuffer[l] & 0xff) << 8 | dataBuffer[l + 1] & 0xff) + 2;
            teamNames[(i << 1) + 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(dataBuffer, l, k)));
        } catch (Throwable _ex) { }
    }

    private static final void loadPairs(int i) {
        openResource("/m");
        loadBlock(5476, 911);
        closeResource();
        // The first byte at the group offset is the opponent count; each opponent gets two names
        // and five ints.
        String as[] = new String[(opponentCount = dataBuffer[groupOffsets[i]] & 0xff) << 1];
        int ai1[] = new int[opponentCount * 5];
        int j = 0, k = groupOffsets[i] + 1, l = 0;
        openResource("/o");
        // The opponent data goes to the second buffer because dataBuffer still holds the group
        // list read above.
        loadSecondBlock(0, 23180);
        closeResource();
        // 5 data values for each opponent
        for (int j1 = 0; j1 < opponentCount; j1++) {
            // Same entry layout as loadTeamInfo reads, five ints per opponent in the same order as
            // teamInfo.
            int j2 = (dataBuffer[k++] & 0xff) << 8 | dataBuffer[k++] & 0xff;
            ai1[j++] = j2;
            ai1[j++] = dataBuffer2[j2] & 0xff;
            ai1[j++] = (dataBuffer2[j2 + 112] & 0xff) << 6;
            ai1[j++] = (dataBuffer2[j2 + 113] & 0xff) << 16 | (dataBuffer2[j2 + 114] & 0xff) << 8 | dataBuffer2[j2 + 115] & 0xff;
            ai1[j++] = dataBuffer2[j2 + 148] & 0xff;
            try {
                j2 += 149;
                int l1 = ((dataBuffer2[j2] & 0xff) << 8 | dataBuffer2[j2 + 1] & 0xff) + 2;
                as[l << 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(dataBuffer2, j2, l1)));
                int k2 = j2 + l1;
                l1 = ((dataBuffer2[k2] & 0xff) << 8 | dataBuffer2[k2 + 1] & 0xff) + 2;
                as[(l << 1) + 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(dataBuffer2, k2, l1)));
            } catch (Throwable _ex) { }
            l++;
        }

        releaseBuffers();
        opponentNames = as;
        opponentData = ai1;
    }

    // reads the big-endian short at entry j of the table whose count byte is at i
    private static final int readShortAt(int i, int j) {
        // Entry j sits after the count byte, two bytes each. Example: j = 2 reads bytes i + 5 and
        // i + 6.
        int k = i + 1 + (j << 1);
        return (dataBuffer[k++] & 0xff) << 8 | dataBuffer[k] & 0xff;
    }

    // loads the texts, the group offset table and the menu images
    private static final void loadStaticImages() {
        labelTexts = openRecordBytesChars('x', 18);
        messageTexts = openRecordBytesChars('y', 60);
        openResource("/m");
        loadBlock(0, 5476);
        closeResource();
        int i = 0;
        groupOffsets = new int[11];
        // 11 big-endian shorts fill the first 22 bytes; the group image fills the rest, 22 + 5454
        // = 5476 bytes.
        for (int j = 0; j < 11; j++) {
            int k = dataBuffer[i++] & 0xff;
            groupOffsets[j] = k << 8 | dataBuffer[i++] & 0xff;
        }

        groupsImage = Image.createImage(dataBuffer, 22, 5454);
        releaseBuffers();
        openResource("/n");
        backdropImage = loadImage(0, 6998);
        releaseBuffers();
        openResource("/k");
        // Offsets rise in the order read: 4545 + 224 = 4769, 4769 + 95 = 4864, then 23505; outside
        // demo mode the stream skips straight from 4769 to 4864.
        cursorImage = loadImage(4545, 224);
        if (demoMode)
            demoImage = loadImage(4769, 95);
        logoImage = loadImage(4864, 710);
        pitchImage = loadImage(23505, 2001);
        releaseBuffers();
    }

    // loads the panel image, and the remaining panel images when flag is set
    private static final void loadPanels(boolean flag) {
        if (flag)
            loadTables();
        openResource("/l");
        // Same ascending order as readBytes needs: 0, 116, 272, then 903.
        panelImage = loadImage(0, 116);
        if (flag) {
            infoImage = loadImage(116, 156);
            tableImage = loadImage(272, 408);
            badgeImage = loadImage(903, 206);
        }
        releaseBuffers();
    }

    private static final void initGraphics(boolean flag) {
        GameState.preparePanels();
        loadPanels(flag);
        if (flag) {
            curveTables[0] = buildCurveTable(0);
            curveTables[1] = buildCurveTable(1);
        }
        menuState = 13;
    }

    // when no team is selected, picks two different teams from group 0 or 6
    private static final void initTeamOrder() {
        // Runs only while no cards are loaded; reset and clearTeams clear them.
        if (cards == null) {
            teamOrder[0] = 0;
            teamOrder[1] = 1;
            if (selectedTeams[0] == -1) {
                openResource("/m");
                loadBlock(5476, 911);
                int i;
                if (MathUtil.random(2) == 0)
                    i = 0;
                else
                    i = 6;
                int j = groupOffsets[i];
                int k = MathUtil.random(dataBuffer[j] & 0xff);
                int i1 = readShortAt(j, k);
                int j1 = dataBuffer[j] & 0xff;
                int l;
                // Redraws until the second team differs from the first, so the chosen group needs
                // at least two entries or this never returns.
                while ((l = MathUtil.random(j1)) == k) { }
                l = readShortAt(j, l);
                releaseBuffers();
                openResource("/o");
                loadBlock(0, 23180);
                closeResource();
                // i1 and l are offsets of team entries inside the /o block.
                loadTeamInfo(0, i1);
                loadTeamInfo(1, l);
                int k1 = i1 + 1;
                int l1 = l + 1;
                int i2 = l1 + 33;
                int j2 = 0;
                int k2 = 0;
                // compare 33 bytes of the first team against two spans of the second
                for (i = 0; 33 != i; i++) {
                    int l2 = dataBuffer[k1 + i] & 0xff;
                    j2 += MathUtil.abs(l2 - (dataBuffer[l1 + i] & 0xff));
                    k2 += MathUtil.abs(l2 - (dataBuffer[i2 + i] & 0xff));
                }

                // 2112 is 33 times 64, so the second span wins only when it is closer and differs
                // by under 64 per byte on average.
                if (k2 < 2112 && k2 < j2)
                    teamOrder[1] = 0;
                releaseBuffers();
                buildThumbnail(0);
                settings[10] = MathUtil.random(settings[11]);
            }
            buildThumbnail(1);
            assignPositions();
        }
    }

    // load the background image for the current competition
    private static void loadCupImage() {
        // Loads only when no background is held and no overlay is active.
        if (backgroundImage == null && GameState.overlayState == -1) {
            openResource("/j");
            if (competition == 4) {
                backgroundImage = loadImage(16981, 8113);
            } else
            if (competition == 5) {
                backgroundImage = loadImage(25094, 5323);
            } else {
                backgroundImage = loadImage(5118, 11863);
            }
            releaseBuffers();
        }
    }

    // dereference the panel images
    private static final void clearPanels() {
        infoImage = null;
        tableImage = null;
        badgeImage = null;
        curveTables[0] = null;
        curveTables[1] = null;
    }

    // drops the loaded byte tables and the panels
    private static final void releaseAll() {
        dataBytes = null;
        Sprites = null;
        bodyColors = null;
        clearPanels();
        GameState.release(true);
    }

    public static final void reset(boolean flag) {
        GameState.clearMenu();
        // Clearing cards makes initTeamOrder rebuild the teams.
        cards = null;
        loadStaticImages();
        if (flag)
            loadPanels(true);
    }

    // clean team data
    private static final void clearTeams() {
        cards = null;
        selectedTeams[0] = -1;
        selectedTeams[1] = -1;
        teamInfo[0] = null;
        teamInfo[1] = null;
        curveTables[0] = null;
        curveTables[1] = null;
        playerImages = null;
    }

    private static final void resetState() {
        settings[10] = 0;
        settings[8] = 1;
        // In mode 4096, setting 2 falls back from 3 to 1 unless progress bit 0 is set.
        if (gameMode == 4096 && (progressFlags & 1) == 0 && settings[2] == 3)
            settings[2] = 1;
        // The mode-2048 background is dropped so that loadCupImage below loads the default one.
        if (gameMode == 2048)
            backgroundImage = null;
        playerTeam = 0;
        opponentTeam = 1;
        keyHeld = -1;
        // gameMode and competition must be reset before loadCupImage, which chooses the image by
        // competition; -1 selects the image at offset 5118.
        gameMode = 0;
        competition = -1;
        loadCupImage();
        opponentData = null;
        opponentNames = null;
        customAttributes = null;
        customNames = null;
        selectedTeams[0] = -1;
        selectedTeams[1] = -1;
        pendingTeams[0] = -1;
        pendingTeams[1] = -1;
        playerImages = null;
        iconImages = null;
        cards = null;
        teamInfo[0] = null;
        teamInfo[1] = null;
        clearLayout();
    }
}
