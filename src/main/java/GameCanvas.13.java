import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
	private static short[][] shortTables;
	private static short[][] textBuffers = new short[2][60];
	private static int[] slotCounts = new int[2];
	private static byte stateByte;
	private static int tickCount = 0;
	private static boolean running = false;
	private static int stateTimer;
	private static int slideOffset;
	private static Image backgroundImage2;
	private static Image titleImage;
	private static Image fontImage;
	private static Image iconImage;
	private static Image cursorImage;
	private static Image arrowImage;
	private static int cursorY;
	private static short[][] layoutTables;
	private static int bufferLength;
	private static int loopCount;
	private static int delayTicks;
	private static int keyRepeat = 0;
	private static int keyPressed = 0;
	private static long lastFrameTime;
	private static Image panelImage;
	private static Image frameImage;
	private static Image[] spriteImages;
	private static Player player;
	private static int soundId;
	private static int volume;
	private static boolean[] flags;
	private static int frameIndex;
	private static final String[] creditNames;
	private static final String[] creditAuthors;
	private static final int[] eventTable;
	public static final int[] statusFlags;
	private static short[][] actionSequences;
	private static final int[] optionLabels;
	public static final int[] keyStates;
	private static MIDlet midlet;
	public static Graphics graphics;
	public static boolean soundEnabled;
	private static Image bgImage;
	private static InputStream resourceStream;
	public static byte[] packedData;
	private static int saveFlags;
	private static short checksum;
	private static byte flags2;
	public static byte currentMode;
	private static byte saveRound;
	public static BitmapFont dialogImage;
	public static BitmapFont awayTeam;
	public static final byte[] dialogLayout;
	public static final byte[] backgroundLayout;
	public static int barHeight;
	private static int codeCount;
	private static int itemCount;
	private static short[] currentLayout;
	private static int listTop;
	private static int cursorPos;
	private static long idleTicks;
	private static int lastState;
	public static int screenId;
	private static int nextState;
	private static int animFrame;
	public static short gameMode;
	private static int animationStep;
	private static String[] nameTable;
	public static int playerIndex;
	private static int pageBase;
	public static int[][] cardData;
	private static int scrollStart;
	private static int scrollEnd;
	private static int highlightColor;
	private static int bonusA;
	public static byte[] recordData;
	private static int[][] curveCache;
	private static int menuState;
	private static int titleY;
	private static int bottomY;
	private static int blinkTimer;
	private static int headerY;
	private static int textHeight;
	public static int nextState2;
	public static int lastHovered;
	public static Entity[] cards;
	private static int[] entityFlags;
	private static short headerChecksum;
	private static short baseBonus;
	private static short savedChecksum;
	private static int[] codeBuffer;
	private static String[] codeNames;
	private static char[] charBuffer;
	public static int dialogFlags;

	private static final void drawTitleScreen(){
		handleSoftKeys();
		handleKeys(true);

		// Any bit other than bit 0 triggers a full background redraw; bit 0 alone only redraws the
		// list.
		if ((dialogFlags & ~1) != 0) {
			drawBackground(0, 0x667788);
			drawTitle(headerY, titleY);
		}
		drawItemList(null);

		drawSoftKeys();
	}

	private static final void tickIntro() {
		if (dialogFlags != 0) {
			drawBackground( 0,0x667788);

			drawLogo(0,160,6);

			drawAlignedText(95, 120, 160,
					3, 0xffffff);
		}
		if (blinkTimer != 0) {
			blinkTimer--;
		} else {
			changeState(-1);
		}
	}

	private static final  void enterSetupState() {
		currentLayout = actionSequences[47];
		initList(90);
		nextState2 = 3;
	}

	private static final  void drawPauseMenu2() {
		handleSoftKeys();
		handleKeys(true);

		if ((dialogFlags & ~1) != 0) {

			drawBackground(0, 0x667788);

			drawTitle(261,titleY);
			drawListHeader();
		}
		drawItemList(null);

		drawSoftKeys();
	}

	private static final void resetSelection2() {
		lastHovered = -1;
		nextState2 = 3;
		animationStep = 0;
		selectTileImage();
	}

	private static final void drawOptionsScreen(){
		handleSoftKeys();
		if (menuState == 1) {
			changeState(-1);
		} else {
			if(stepCursor(16)){
				selectTileImage();
			}
			else{
			if (dialogFlags != 0) {
				drawBackground(0, 0x667788);

				drawTitle(138, titleY);

				tileImageVertically(graphics, backgroundImage2, 0, 71, slideOffset);

				drawAlignedText( optionLabels[animationStep], 120, 69 - slideOffset + 2, 3, 0xffffff);
				drawCursor(cursorPos, 0x25,195,65 - slideOffset + 2);
			 	drawLogo( 120, 80, 17);
				graphics.drawImage(bgImage, 120, 154, 3);
				graphics.setColor(0xcccccc);
				graphics.fillRect(0, 236, 240, 14);

				drawDivider( 236, 250,(byte)0);

				// one marker per option: selected, already set, or unset
				for (int x = 3, i = 0; i < 16; i++) {
					int fillColor;
					if (animationStep == i) {
						graphics.setColor(0x991111);
						fillColor = 0xee9911;
					} else if ((checksum & (1 << i)) != 0) {
						graphics.setColor(0x44aadd);
						fillColor = 0x0077bb;
					} else {
						graphics.setColor(0x889988);
						fillColor = 0x777777;
					}
					graphics.drawRect(x, 238, 8, 8);
					graphics.setColor(fillColor);
					graphics.fillRect(x + 1, 239, 7, 7);
					x += 15;
				}
			}
			drawSoftKeys();
		}
		}
	}

	private static final void enterShopState() {
		currentLayout = actionSequences[13];
		setItemLevel( 12, 58);
		textHeight = measureIndexHeight(323) + 10;

		initList(-1);
		nextState2 = 3;
	}

	private static final void drawHelpScreen(){
		handleSoftKeys();
		handleKeys(true);


		if ((dialogFlags & ~1) != 0) {
			drawBackground( 0, 0x667788);

			drawTitle(120,titleY);
			slotCounts[1] = 0;
			appendIndexString(1, 323);

			drawSeparatorBand(93);
		}
		drawItemList(null);

		drawSoftKeys();
	}

	private static final void resetGameData() {
		checksum = 0;
		saveFlags = 0;
		currentMode = 0;
		saveRound = 0;

		// Difficulty value 3 falls back to 0 on reset.
		if (statusFlags[2] == 3) {
			statusFlags[2] = 0;
		}

		statusFlags[3] = 3;

		setItemFlag(81, true);
		setItemFlag(85, true);
		flags2 &= ~0x10;
		// Both ranking records are rewritten in the same 25-byte form that insertScore saves.
		saveRecord("fgc", buildLayoutBytes(true),25);
		saveRecord("fkc", buildLayoutBytes(false),25);
		clearSaves(true);
		deleteTable();
		// Gives the splash about 15 frames before it changes state.
		blinkTimer = 15;
		popState();
	}

	private static final void tickSplash() {
		if (dialogFlags != 0) {
			drawBackground( 0,0x667788);

			drawLogo(0,160,6);

			drawStringAligned(94, 120, 160,
					3, -1,0);

		}
		if (blinkTimer != 0) {
			blinkTimer--;
		} else {
			changeState(-1);
		}
	}
	private static final void enterLevelSelect(){
		currentLayout = actionSequences[40];
		applyItemLevel(48,(byte)16,39);

		initList(90);

		if ((cursorPos < itemCount)) {
			slotCounts[0] = 0;
			// Two eventTable entries per item starting at 16, so cursor 3 reads entry 22.
			appendIndexString(0, eventTable[16 + (cursorPos << 1)]);
			textHeight = measureBufferHeight(0) + 10;
		}

		nextState2 = 3;
	}

	private static final void drawLevelSelect() {
		handleSoftKeys();
		handleKeys(true);

		// When the cursor moves, the description is rebuilt and flag 0x20 is set so the new text
		// is laid out.
		if ((keyStates[4] & 0x8203) != 0) {
			if (cursorPos < itemCount) {
				slotCounts[0] = 0;
				appendIndexString(0,eventTable[16 + (cursorPos << 1)]);
				textHeight = measureBufferHeight(0) + 10;
				dialogFlags |= 0x20;
			}
		}

		if ((dialogFlags & ~1) != 0) {
			drawBackground( 0, 0x667788);

			drawTitle(10,titleY);

			drawListHeader();

			if (cursorPos < itemCount) {

				drawAlignedIndexString(0, 120, 200 + (textHeight >> 1),
						3, 0xffffff);
			}
		}
		drawItemList(null);

		drawSoftKeys();
	}

	private static final void enterCourseSelect() {
		if(Match.matchType != -1){
			if (gameMode == 32) {
				cursorPos = Match.selectedIndex;
			} else {
				cursorPos = Match.current.slot;
			}
			initGraphics(true);
		}
		else{
			cursorPos = 0;
			initCurves();
		}
		lastHovered = 293;
		nextState2 = 3;
		scrollStart = 0;
		scrollEnd = 0xe;
		highlightColor = 0xdd0011;
	}

	private static final void handleShopInput(){
		handleSoftKeys();
		if ((keyStates[4] & 0x40) != 0) {
			if (Match.matchType == -1) {
				clearTeams();
			}
			changeState(-1);
		} else {
			if ((keyStates[4] & 0x1030) != 0) {
				if (gameMode == 32) {
					highlightColor = 0x88bbcc;
					if (Match.matchType == -1) {
						// Entries from 11 up are swapped into line-up slot 0 (for entry 11) or
						// slot 10 (for any higher entry). Below 11, the chosen entry is used
						// directly.
						if (cursorPos >= 11) {
							if (cursorPos == 11) {
								bonusA = 0;
							} else {
								bonusA  = 10;
							}
							swapSprites(bonusA, cursorPos);
							Match.selectedIndex = bonusA;
						} else {
							Match.selectedIndex = cursorPos;
						}
						changeState(11);
					} else {
						if (cursorPos >= 11) {
							Entity entity;
							if (cursorPos == 11) {
								bonusA = 0;
							} else {
								bonusA = 10;
							}
							(entity = cards[bonusA  + pageBase]).replacement = cards[cursorPos + pageBase];
							Match.substitute(entity);
							Match.selectedIndex = bonusA ;
						} else {
							Match.selectedIndex = cursorPos;
						}

						// The old current entry is benched before the new one is looked up and
						// unbenched. If both are the same, it ends unbenched.
						Match.current.benched = true;
						Match.changed = true;
						(Match.current = Match.roster[Match.selectedIndex]).benched = false;
						changeState(-1);
					}
				} else if (cursorPos != 0 && cursorPos < 11
						&& !cards[cursorPos + pageBase].benched) {
					highlightColor = 0x88bbcc;
					if (cursorPos != Match.current.number) {
						if (Match.matchType == 10) {
							Match.replaceFirst(cards[cursorPos + pageBase]);
						} else if (Match.matchType == 6) {
							Match.replaceSecond(cards[cursorPos + pageBase]);
						} else if (Match.matchType == 14) {
							Match.replaceThird(cards[cursorPos + pageBase]);
						}
						Match.refresh(true);
					}
					changeState(-1);
				}
			}
			moveFocus();
			if (gameMode != 32) {
				// lastHovered is 293 only while the cursor is on a selectable entry 1 to 10.
				if ((cursorPos != 0 && cursorPos < 11)) {
					lastHovered = 293;
				} else {
					lastHovered = -1;
				}
			}
			if (dialogFlags != 0) {
				drawBackground(0, 0x667788);
				drawTitle(330,bottomY);
			}
			drawItemScreen((byte)1);
			drawSlotIcons(playerIndex, 0x35,58,1 << cursorPos, false);
			drawSoftKeys();
		}
	}

	private static final void leaveGame(){
		initGraphics(true);
		lastHovered = 293;
		nextState2 = -1;
		Match.start();
		flags2 &= ~0x10;
		beginPlay();
	}

	private static final void drawStatsScreen(){
		handleSoftKeys();
		if (menuState == 0) {
			// On the last round, the total is compared with the fifth-place score. Only a better
			// total queues state 55 and then 68 before returning to the pushed state.
			if (Match.round >= Match.roundCount - 1) {
				reset(true);
				loadFlagTable(false);
				changeState(70);
				int count = 0;
				if (!flags[19]) {

					saveAchievement(19);
				}
				if (Match.totalPoints > entityFlags[14]) {
					pushState(nextState);
					pushState(55);
					nextState = 68;
				}

				// The table is dropped after the check and reloaded by loadFlagTable wherever it
				// is needed again.
				entityFlags = null;
			} else {
				changeState(-1);
			}
		}
		if (dialogFlags != 0) {
			drawBackground( 0, 0x667788);

			drawTitle(17,titleY);

			int sectionTop = 16 + (barHeight * 3);
			int rowY;
			int multiplierA;
			int multiplierB;
			String multiplierText;

			tileImageVertically(graphics, backgroundImage2, 0,
					(38 + slideOffset), slideOffset);
			drawAlignedText(149, 20, 38, 6, 0xffffff);
			drawText(new StringBuffer().append(
					java.lang.Integer.toString(Match.round + 1)).append('/').append(
					java.lang.Integer.toString(Match.roundCount)).toString(), 150, 38, 10);
			drawAlignedText(23, 20, 59,
					20, 0xffffff);
			// distance carries 8 fractional bits, so 1280 shows as 5.
			drawText(java.lang.Integer.toString(Match.distance >> 8),
					90, 62, 20);
			// The unit label follows the digits at 6 pixels per character, e.g. "123" puts it at x
			// = 108.
			drawAlignedText(25,
					(java.lang.Integer.toString(Match.distance >> 8).length() * 6) + 90, 59,
					20, 0xffffff);

			drawText(java.lang.Integer.toString(Match.distancePoints),
					195, 62, 24);
			rowY = 62 + barHeight + 4;
			drawAlignedText(15, 20, rowY - 3,
					20, 0xffffff);
			drawText(new StringBuffer().append(
					java.lang.Integer.toString(90 - (Match.angle * 90 / 64))).append('°').toString(),
					90, rowY, 20);
			drawText(java.lang.Integer.toString(Match.anglePoints),
					195, rowY, 24);

			rowY = rowY + (barHeight + 4);
			drawAlignedText(45, 20, rowY - 3,
					20, 0xffffff);
			drawText(Match.timeText(),
					90, rowY, 20);
			drawText(java.lang.Integer.toString(Match.timePoints),
					195, rowY, 24);
			rowY = sectionTop + 71;
			drawBar( 0, 240, rowY, 212, 0, true);
			drawAlignedText(32, 60, rowY + 8,
					6, 0xffffff);
			drawText(java.lang.Integer.toString(Match.subtotal),
					195, rowY + 8, 10);
			drawAlignedText(27, 207, rowY + 8,
					6, 0xffffff);
			rowY += 28;
			rowY += 4;
			drawAlignedText(35, 20, rowY - 3, 20, 0xffffff);
			drawText(new StringBuffer().append('#').append(
					java.lang.Integer.toString(Match.rank)).toString(), 90, rowY,
					20);
			drawText(new StringBuffer().append("/ ").append(
					java.lang.Integer.toString(Match.rank)).toString(), 145, rowY,
					20);
			drawText(java.lang.Integer.toString(Match.rankPoints), 195, rowY,
					24);

			rowY = rowY + (4 + barHeight);
			// Round settings [3] and [2] each select between text 38 and 39, giving one of four
			// multiplier labels.
			if (Match.roundSettings[Match.round][3] == 1 && Match.roundSettings[Match.round][2] == 1) {
				multiplierA = 38;
				multiplierB = 38;
				multiplierText = "x 1.0";
			} else if (Match.roundSettings[Match.round][3] == 1 && Match.roundSettings[Match.round][2] == 0) {
				multiplierA = 38;
				multiplierB = 39;
				multiplierText = "x 0.7";
			} else if (Match.roundSettings[Match.round][3] == 0 && Match.roundSettings[Match.round][2] == 1) {
				multiplierA = 39;
				multiplierB = 38;
				multiplierText = "x 0.5";
			} else {
				multiplierA = 39;
				multiplierB = 39;
				multiplierText = "x 0.3";
			}

			drawAlignedText(51, 20, rowY - 3, 20, 0xffffff);
			drawAlignedText(multiplierA, 90, rowY - 3,
					20, 0xffffff);

			rowY += (barHeight + 4) >> 1;
			drawText(multiplierText, 145, rowY, 20);
			drawText(java.lang.Integer.toString(Match.bonusPoints), 195, rowY,
					24);

			rowY += (barHeight + 4) >> 1;
			drawAlignedText(36, 20, rowY - 3, 20, 0xffffff);
			drawAlignedText(multiplierB, 90, rowY - 3,
					20, 0xffffff);

			rowY = rowY + (4 + barHeight);

			String difficultyText;
			// Values above 2 all show x 1.4, but the label index 19 + statusFlags[2] keeps growing
			// with the value.
			switch (statusFlags[2]) {
				case 0:
					difficultyText = "x 0.8";
					break;
				case 1:
					difficultyText = "x 1.0";
					break;
				case 2:
					difficultyText = "x 1.2";
					break;
				default:
					difficultyText = "x 1.4";
			}
			drawAlignedText(18, 20, rowY - 3, 20, 0xffffff);
			drawAlignedText(19 + statusFlags[2], 90, rowY - 3,
					20, 0xffffff);
			drawText(difficultyText, 145, rowY, 20
					);
			drawText(java.lang.Integer.toString(Match.difficultyPoints), 195, rowY,
					24);
			rowY = rowY + (barHeight + 17);

			drawBar( 0, 240, rowY, 212, 0, true);
			drawAlignedText(33, 60, rowY + 8,
					6, 0xffffff);
			drawText(java.lang.Integer.toString(Match.difficultyPoints),
					195, rowY + 8, 10);
			drawAlignedText(27, 207, rowY + 8,
					6, 0xffffff);

			rowY = rowY + 25;
			tileImageVertically(graphics, backgroundImage2, 0, (rowY + 8 + slideOffset), slideOffset);
			rowY = rowY + 8;
			drawAlignedText(34, 60, rowY,
					6, 0xffffff);
			drawText(java.lang.Integer.toString(Match.totalPoints),
					195, rowY, 10);
			drawAlignedText(27, 207, rowY,
					6, 0xffffff);
		}
		drawSoftKeys();
	}

	private static final void enterResultsState() {
		reset(true);
		lastHovered = 293;
		nextState2 = -1;
		finishRound();
	}

	private static final  void drawResultMenu() {
		handleSoftKeys();
		if (menuState == 0) {
			if (Match.finished[playerIndex] == 0) {
				changeState(69);
			} else {
				changeState(71);

				loadFlagTable(true);
				// In time mode a lower time qualifies, so the test is the reverse of the points
				// check in drawStatsScreen.
				if (Match.time < entityFlags[14]) {
					pushState(nextState);
					pushState(55);
					nextState = 68;
				}
				entityFlags = null;
			}
		}
		if (dialogFlags != 0) {
			drawBackground( 0, 0x667788);
			drawLogo(0, 160, 6);
			drawTitle(151, titleY);
			if (Match.finished[playerIndex] == 0) {
				setFontData(awayTeam, backgroundLayout);

				drawAlignedText(13, 120, 155,
						33, 0xffffff);
				setFontData(dialogImage, dialogLayout );
				drawStringAligned( 11,  120,  159, 17, -1, 0);
			} else {

				setFontData(awayTeam, backgroundLayout);
				drawAlignedText(422, 120, 155,
						33, 0xffffff);
				setFontData(dialogImage, dialogLayout);
				drawText(Match.timeText(), 120, 159, 17);
			}
		}
		drawSoftKeys();
	}

	/**
	 * Inserts the finished run into the five-row table held in entityFlags. Each row is three ints
	 * (name index, id, score), so rows start at 0, 3, 6, 9 and 12, and entityFlags[14] is the
	 * lowest-ranked score.
	 */
	private static final void insertScore() {
		int score;
		int slot;
		if (gameMode == 64) {
			loadFlagTable(true);
			score = Match.time;
		} else {
			loadFlagTable(false);
			score = Match.totalPoints;
		}

		// Walks upward from the fourth row, moving each row down one place until the new score
		// stops beating it. The last row (12..14) is overwritten and so drops off. If every row is
		// shifted, slot ends at -3 and the entry lands in row 0.
		for (slot = 9; slot >= 0; slot -= 3) {

			int entry = entityFlags[slot + 2];

			// Mode 64 ranks by time, so lower is better; mode 32 ranks by points, so higher is
			// better. Any other mode never breaks, and the entry always goes to the top.
			if (gameMode == 64 && score > entry || gameMode == 32 && score < entry) {
				break;
			}

			entityFlags[slot + 3] = entityFlags[slot];

			entityFlags[slot + 3 + 1] = entityFlags[slot + 1];

			entityFlags[slot + 3 + 2] = entry;
		}

		// Name index 5 marks the player's own row; drawHighScores prints it as "You".
		entityFlags[slot + 3] = 5;
		entityFlags[slot + 3 + 1] = cardData[playerIndex][0];
		entityFlags[slot + 3 + 2] = score;

			byte[] record = new byte[25];

			// five entries of name index, 16-bit id and 16-bit score
			for (int src = 0, dst = 0; src < 15;) {
				record[dst] = (byte) entityFlags[src++];
				record[dst + 1] = (byte) (entityFlags[src] >> 8);
				record[dst + 2] = (byte) entityFlags[src++];
				record[dst + 3] = (byte) (entityFlags[src] >> 8);
				record[dst + 4] = (byte) entityFlags[src++];

				dst += 5;
			}

			if (gameMode == 64) {
				saveRecord("fgc",record,25);
				animFrame = 151;
			} else {
				saveRecord("fkc",record,25);
				animFrame = 28;
			}

		entityFlags = null;
		lastHovered = 293;
		nextState2 = -1;
		finishRound();
	}

	private static final void drawNameEntry(){
		handleSoftKeys();
		if (menuState == 0) {
			changeState(-1);
		}
		if (dialogFlags != 0) {
			drawBackground(0, 0x667788);
			drawTitle(animFrame ,titleY);
			drawLogo(0, 160, 6);
			setFontData(awayTeam, backgroundLayout );

			drawAlignedText(81, 120, 155,
					33, 0xffffff);
			setFontData(dialogImage, dialogLayout);
			String text = "";

			drawAlignedText(26, 120, 159,
					17, 0xffffff);
			if (gameMode == 64) {
				drawText(new StringBuffer().append(text).append(
						Match.timeText()).toString(), 120, 172,
						17);
			} else {
				text = new StringBuffer().append(text).append(
						java.lang.Integer.toString(Match.totalPoints)).toString();
				drawText(text, 120, 172,
						17);
				drawAlignedText(
						27,
						120
								+ ((text.length() * 12) / 2), 172,
						17, 0xffffff);
			}
		}
		drawSoftKeys();
	}

	private static final void enterRankingState(){
		currentLayout = actionSequences[41];

		if (gameMode == 32) {
			setItemLevel(71, 11);
			currentLayout[2] = 84;
			animFrame = 149;

		} else {
			setItemLevel(71, 42);
			currentLayout[2] = 85;
			animFrame = 151;
		}

		initList(90);
		nextState2 = -1;
	}

	private static final void drawRanking() {
		handleSoftKeys();
		handleKeys(true);
		if ((dialogFlags & ~1) != 0) {
			drawBackground(0, 0x667788);

			drawTitle(animFrame, titleY);
		}
		drawItemList(null);

		drawSoftKeys();
	}

	private static final void startRanking() {
		if(screenId==71){
			animFrame = 151;
			loadFlagTable(true);
		}
		else{
			animFrame = 30;
			loadFlagTable(false);
		}
		// Coming from state 56 or 69 uses the other soft-key set and next state than other
		// entries.
		if(lastState!=56&&lastState!=69){
			lastHovered = 293;
			nextState2 = -1;
		}
		else{
			lastHovered = -1;
			nextState2 = 3;
		}
		// Row ids index packedData, so this block must be loaded before drawHighScores runs and
		// every id must be below 23180.
		openResource("/o");
		loadBlock(0,23180);
		closeResource();
	}

	private static final void drawHighScores() {
		handleSoftKeys();

		if (menuState == 0) {
			changeState(69);
		} else if (menuState == 1) {
			changeState(-1);
		} else {
			int row;
			int base;
			int nameIndex;
			int rowY;
			if (dialogFlags != 0) {
				drawBackground(0, 0x667788);

				drawTitle(animFrame, titleY);

				rowY = 90;

				for (row = 0; row < 5; row++) {
					base = row * 3;
					String name;
					if ((nameIndex = entityFlags[base]) == 5) {
						name = "You";
					} else {
						if (screenId == 71) {
							name = creditNames[nameIndex];
						} else {
							name = creditAuthors[nameIndex];
						}
					}

					String value;
					if (screenId == 71) {
						value = Match.formatTime(entityFlags[base + 2]);
					} else {
						value = new StringBuffer().append(
								java.lang.Integer.toString(entityFlags[base + 2])).append(' ')
								.append("points").toString();
					}
					rowY = drawRowHeader(rowY, row + 1, packedData[entityFlags[base + 1]] & 0xff, name, value);
				}
			}

			drawSoftKeys();
		}
	}

	private static final void enterGameOver() {
		currentLayout = actionSequences[13];

		if (gameMode== 32) {
			setItemLevel( 12, 11);
		} else {
			setItemLevel( 12,42);
		}
		textHeight = measureIndexHeight(42) + 10;

		initList(-1);
		// Moves the list down by half of the text height plus 8, e.g. a height of 30 moves it by
		// 19.
		listTop += textHeight + 8 >> 1;
		nextState2 = 3;
	}

	private static final void drawGameOver() {
		handleSoftKeys();
		handleKeys(true);

		if ((dialogFlags & ~1) != 0) {
			Match.drawScene();
			drawCenteredLabel(43);

			slotCounts[1] = 0;
			appendIndexString(1, 42);

			drawSeparatorBand(listTop - textHeight - 5);
		}

		drawItemList(null);

		drawSoftKeys();
	}

	private static final void enterEditor() {
		// The menu stack is built only when idleTicks is still zero.
		if (idleTicks == 0L) {
			initMenuStack();
		}
		bonusA = 0;
		cards = null;
		nameTable = null;

		// Flag 0x20 picks layout 49 and keeps the existing code buffers; otherwise fresh 16-entry
		// buffers are made.
		if ((flags2 & 0x20) != 0) {
			currentLayout = actionSequences[49];
		} else {
			codeCount = 0;
			codeBuffer = new int[16];
			codeNames = new String[16];
			currentLayout = actionSequences[48];
		}

		initList(90);
		nextState2 = 3;
	}
	private static final void handleEditorInput(){
		handleSoftKeys();
		handleKeys(true);

		if (menuState == 0) {
			if (currentLayout[cursorPos] != 90) {
				openResource("/m");
				if (currentLayout[cursorPos] == 88) {
					if (cursorPos == 3) {
						headerChecksum = 0x21c;
					} else {
						// Loads the same 219-byte block as handleAction: 75 threshold bytes, then
						// 48 bytes (16 three-byte codes) per slot. Slot 2 starts at 75 + 96 = 171
						// and ends exactly at 219.
						loadBlock(6387, 0xdb);
						// Each code is 24 bits read big-endian, matching the six 4-bit stats
						// packed in handleAction.
						int base = 75 + (cursorPos * 48);
						for (int i = 0; i < 16; i++) {
							codeBuffer[i] =  ((packedData[base++] & 0xff) << 16)
									|  ((packedData[base++] & 0xff) << 8)
									|  (packedData[base++] & 0xff);
						}
						headerChecksum = 0;
					}
				}
				loadBlock( 6606, 0x38);
				charBuffer = new char[0x38];
				// Bytes are widened as unsigned, so 0xE9 becomes char 233, not a negative value.
				for (int i = 0; i < 0x38; i++) {
					charBuffer[i] = (char) (packedData[i] & 0xff);
				}
				loadCharacterLibrary();

				baseBonus = headerChecksum;

				loadTeams(false);

				curveCache[0] = buildCurveTable(0);
			}
		}

		if ((dialogFlags & ~1) != 0) {
			drawBackground(0, 0x667788);

			if ((flags2 & 0x20) != 0) {
				drawTitle(152,titleY);
			} else {
				drawTitle(314,titleY);
			}
		}
		drawItemList(null);

		drawSoftKeys();
	}
	/**
	 * Shows a 14-row window of the 16 entries, centred on the cursor where possible. Cursor 3
	 * gives -4, clamped to 0..14; cursor 10 gives 3..17, clamped to 2..16. This assumes exactly 16
	 * entries.
	 */
	private static final void enterScroll(){
		cursorPos = bonusA;
		scrollStart = cursorPos - 7;
		scrollEnd = scrollStart + 14;
		if (scrollStart < 0) {
			scrollStart = 0;
			scrollEnd = 14;
		} else if (scrollEnd > 16) {
			scrollEnd = 16;
			scrollStart = 2;
		}

		highlightColor = 0xdd0011;
		lastHovered = 293;
		nextState2 = 3;
	}
	private static final void handleAction() {
		handleSoftKeys();
		if ((keyStates[4] & 0x40) != 0) {
			changeState(-1);
		} else if ((keyStates[4] & 0x20) != 0) {
			headerChecksum = baseBonus;
			// Packs six 4-bit stats per card, stat 0 in the lowest nibble. For example, stats 3,
			// 5, 0, 0, 0, 0 give 0x53. Six nibbles fit the three bytes per code that
			// handleEditorInput reads back.
			for (int card = 0; card < 16; card++) {
				byte[] stats = cards[pageBase + card].stats;
				int packed = 0;
				// six 4-bit stats per card
				for (int stat = 0; stat < 6; stat++) {
					packed |= (stats[stat] & 0xf) << (stat << 2);
				}
				codeBuffer[card] = packed;
				codeNames[card] = cards[pageBase + card].name;
			}
			openResource("/m");
			loadBlock( 6387, 0xdb);
			closeResource();
			// The block at 6387 starts with 75 threshold bytes, 15 per stat for 5 stats. offset is
			// never reset, so stat k uses bytes 15k to 15k+14.
			int offset = 0;
			int packedCounts = 0;
			for (int stat = 0; 5 != stat; stat++) {
				int sum = 0;
				for (int card = 0; 16 != card; card++) {
					sum += cards[pageBase + card].stats[stat];
				}
				// count thresholds reached by the team's total for this stat
				int count = 0;
				for (int end = offset + 15; end != offset; offset++) {
					if ((packedData[offset] & 0xff) <= sum) {
						count++;
					}
				}
				packedCounts |= count << (stat << 2);
			}

			cardData[playerIndex][3] = packedCounts;
			loadCharacterLibrary();
			saveTable();
			changeState(-1);
			// changeState runs first, then the current nextState is pushed and replaced by 55, so
			// 55 comes up next and the pushed state afterwards.
			pushState(nextState);
			nextState = 55;
		} else if ((keyStates[4] & 0x1010) != 0) {
			bonusA = cursorPos;
			changeState(77);
		} else {
			moveFocus();
		}

		if (dialogFlags != 0) {
			drawBackground(0, 0x667788);

			drawTitle(152,bottomY);
		}
		drawItemScreen((byte)4);
		drawSlotIcons(playerIndex, 0x35,58,(1 << cursorPos), false);
		drawSoftKeys();
	}
	}
