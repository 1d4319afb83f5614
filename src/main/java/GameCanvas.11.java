import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
	private static short[][] tileData;
	private static short[][] boardCells = new short[2][60];
	private static int[] slotCounts = new int[2];
	private static boolean layoutReady = false;
	private static int bannerOffset;
	private static Image backgroundImage2;
	private static Image logoImage;
	private static Image bgImage2;
	private static Image buttonImage2;
	private static Image iconImage2;
	private static Image frameImage;
	private static Image panelImage;
	private static Image overlayImage;
	private static byte[][] byteBlocks;
	private static int blockIndex;
	private static int animationTimer = 0;
	private static boolean redrawPending = false;
	private static Image borderImage;
	private static Image badgeImage;
	private static int[] motionOffsets = { 16, 14, 5, 1, -3, -2, 2 };
	private static int[] markerOffsets = { 18, 15, -2, 0 };
	private static Player musicPlayer;
	private static int soundState;
	public static final int[] colorPalette;
	private static final String[] stringTable;
	private static final int[] layoutStartsA;
	private static final int[] eventTable;
	private static final int[] creditEntries;
	private static final int boundsCount;
	public static final int[] statusFlags;
	private static short[][] actionSequences;
	public static final int[] keyStates;
	private static MIDlet midlet;
	public static Graphics graphics;
	public static boolean isBusy;
	private static String demoUrl;
	private static byte careerStage;
	private static Image cardImage;
	private static Image[] crowdImages;
	private static Image gridCellImage;
	public static Image[] iconImages;
	public static byte[] packedData;
	public static byte[] dataBuffer2;
	private static int[] levelOffsets;
	public static int backgroundStyle;
	private static final int[] keyMap;
	private static int[] dialogLayout2;
	private static String[] bodyLabels;
	private static String[] hintValues;
	private static int itemTotal;
	private static short[] currentLayout;
	private static int listTop;
	private static int cursorPos;
	private static long idleTicks;
	private static int hintTimer;
	public static int screenId;
	private static int animFrame;
	public static short gameMode;
	private static int animationStep;
	private static String[] nameTable;
	private static int[] detailValues;
	private static int listItemCount;
	public static int playerIndex;
	public static int awaySide;
	private static int[] levelStates;
	private static int[] aimIndices;
	public static int[][] cardData;
	private static int gridRows;
	private static int cardTimer;
	private static int gridX;
	private static int fullTimeTicks;
	private static int gridCols;
	private static int[] sideOrder;
	private static int animCounter;
	private static int scrollStart;
	private static int scrollEnd;
	private static int animationStep2;
	private static int animationStep3;
	private static int menuState;
	private static int titleY;
	private static int animationStep4;
	private static int headerY;
	private static int textHeight;
	public static int nextState2;
	public static int lastHovered;
	public static Entity[] cards;
	public static int dialogFlags;

	private static final void updateMenuScreen() {
		handleSoftKeys();
		if (menuState == 1) {
			// 0xFFFFFFFF is -1 as an int.
			changeState(0xFFFFFFFF);
		} else if ((keyStates[4] & 0x280c) != 0) {
			// Keys in 0x2008 move forward and wrap to 0; the other keys in 0x280c move back and
			// wrap to the last item. itemTotal must be nonzero for the modulo.
			if ((keyStates[4] & 0x2008) != 0) {
				cursorPos = (cursorPos + 1) % itemTotal;
			} else {
				--cursorPos;

				if (cursorPos < 0) {
					cursorPos = itemTotal - 1;
				}
			}

			if (screenId == 19) {
				// The table holds pairs: an even entry with the first text id and an odd entry
				// with its line count.
				animFrame = layoutStartsA[(cursorPos << 1) + 1];
				layoutText(0, layoutStartsA[cursorPos << 1], 81, 200, animFrame, true);
			} else {
				animFrame = eventTable[(cursorPos << 1) + 1];
				layoutText(0, eventTable[cursorPos << 1], 81, 200, animFrame, true);
			}
		} else {
			scrollText(0);
		}
		if (dialogFlags != 0) {
			drawBackground(0, 0x667788);
			Image bannerImage;
			if (backgroundStyle == 4) {
				bannerImage = logoImage;
			} else if (backgroundStyle == 5) {
				bannerImage = iconImage2;
			} else {
				bannerImage = backgroundImage2;
			}
			tileImageVertically(graphics, bannerImage, 0, 58, bannerOffset);
			// The banner text id is headerY offset by the cursor.
			drawAlignedText(headerY + cursorPos, 120, 58 - bannerOffset, 3, 0xffffff);
			drawCursor(cursorPos, 42, 190, 54 - bannerOffset);
		}
		if (animFrame > 1) {
			int firstLine = dialogLayout2[0];
			int lineY = dialogLayout2[2];

			for (int line = 0; line < animFrame; ++line) {
				int lineX = dialogLayout2[1];
				int id = firstLine + line;
				switch (id) {
					case 221:
					case 222:
					case 223:
						// Ids 221 to 223 show a 10x6 slice of one strip image, picked by line * 6.
						// After any icon, the text is indented to x 25.
						graphics.setClip(0, dialogLayout2[5], 240, dialogLayout2[6]);
						graphics.clipRect(lineX, lineY, 10, 6);
						graphics.drawImage(GameState.statusFlags, lineX, lineY - line * 6, 20);
						lineX = 25;
						break;
					
					case 225:
						graphics.setClip(0, dialogLayout2[5], 240, dialogLayout2[6]);
						GameState.drawMarker(lineX + 2, lineY + 2);
						lineX = 25;
						break;
						
					case 226:
						graphics.setClip(0, dialogLayout2[5], 240, dialogLayout2[6]);
						GameState.drawIcon(lineX + 2, lineY + 2, 0);
						lineX = 25;
						break;
					
					default:
						break;
				}
				drawStringAligned(firstLine + line, lineX, lineY, dialogLayout2[3], 0, 0xffffff);
				// Each line advances 8 px plus the measured height of its text.
				lineY = lineY + 8 + measureIndexHeight(firstLine + line);
			}
		} else {
			layoutCurrentText();
		}

		drawSoftKeys();
	}

	private static final void updateCreditsScreen() {
		handleSoftKeys();
		if (menuState == 1) {
			changeState(0xFFFFFFFF);
		} else if ((keyStates[4] & 0x804) != 0) {
			// Pages cycle 0, 1, 2, 3 forward and the reverse backward. Page 0 scrolls the credit
			// entries, and page 1 steps scrollStart by 3 up to 15 before leaving.
			switch (animationStep) {
				case 0:
					if (scrollStart == 0) {
						animationStep = 3;
					} else {
						updateScrollBackward(scrollStart);
					}
					break;

				case 1:
					if (scrollStart == 0) {
						animationStep = 0;
						updateScrollBackward(boundsCount);
					} else {
						scrollStart -= 3;
					}
					break;

				case 2:
					animationStep = 1;
					scrollStart = 17;
					scrollStart = 15;
					break;

				case 3:
					animationStep = 2;
					break;

				default:
					break;
			}
		} else if ((keyStates[4] & 0x2008) != 0) {
			switch (animationStep) {
				case 0:
					if (scrollEnd >= boundsCount) {
						animationStep = 1;
						scrollStart = 0;
					} else {
						updateScrollForward(scrollEnd);
					}
					break;

				case 1:
					if (scrollStart >= 15) {
						animationStep = 2;
					} else {
						scrollStart += 3;
					}
					break;

				case 2:
					animationStep = 3;
					break;

				case 3:
					animationStep = 0;
					updateScrollForward(0);
					break;

				default:
					break;
			}
		} else if (menuState == 1) {
			changeState(0xFFFFFFFF);
		}

		if (dialogFlags != 0) {
			drawBackground(0, 0x667788);
			drawTitle(0, titleY);
			tileImageVertically(graphics, backgroundImage2, 0, 75, bannerOffset);
			drawCursor(0, 47, 185, 75 - bannerOffset);
			graphics.setColor(7829367);
			int lineY = 90;
			String s;
			switch (animationStep) {
				case 0:
					drawAlignedText(425, 120, 78 - bannerOffset, 3, 0xffffff);
					for (int i = scrollStart; i < scrollEnd; i++) {
						s = "";
						int ai = -1;
						if (i == 0) {
							s = "PES2011";
						} else if ((ai = creditEntries[i << 1]) == 417) {
							s = new StringBuffer().append(s)
								.append("version 1.0.0")
								.toString();
							String build;
							if ((build = midlet.getAppProperty("MIDlet-Build")) != null) {
								s = new StringBuffer().append(s)
									.append(" - Build ")
									.append(build)
									.toString();
							}
						} else {
							s = hintValues[ai];
						}

						textHeight = measureLinesHeight(s) + 10;
						drawMultiLineText(s, '|', 12, lineY + (textHeight >> 1), 6, 0xFFFFFFFF);
						lineY += textHeight;
					}
					break;

				case 1:
					drawAlignedText(85, 120, 78 - bannerOffset, 3, 0xffffff);
					int remaining = 3;
					// Even i shows a hint value and odd i a label, alternating. remaining stops
					// the loop at the fourth value, so at most three pairs per view.
					for (int i = scrollStart << 1; i < 36; i++) {
						if ((i & 1) != 0) { // odd number
							s = bodyLabels[i >> 1];
						} else {
							if (remaining-- <= 0) {
								break;
							}
							s = hintValues[42 + (i >> 1)];
						}

						textHeight = measureLinesHeight(s) + 8;
						if ((i & 1) != 0) {
							drawMultiLineText(s, '|', 120, lineY + (textHeight >> 1), 3, 0xFFFFFFFF);
							lineY += textHeight + 8;
						} else {
							drawMultiLineText(s, '|', 12, lineY + (textHeight >> 1), 6, 0xFFFFFFFF);
							lineY += textHeight;
						}
					}
					break;

				case 2:
					drawAlignedText(85, 120, 78 - bannerOffset, 3, 0xffffff);
					textHeight = measureIndexHeight(97) + 32;
					drawStringAligned(97, 120, 90 + (textHeight >> 1), 3, 0xFFFFFFFF, 0xFFFFFF);
					break;
				case 3:
					try {
						drawAlignedText(428, 120, 78 - bannerOffset, 3, 0xffffff);
						textHeight = 95;

						graphics.setColor(0);
						graphics.setColor(16777215);
						graphics.drawString("\u793a\u4f8b\u65e0\u7ebf\u4ee3\u7406\u53d1\u884c", 12, 103, 20);
						drawCharacterString(1000, 12, 148, 20, 0xffffff);

						drawText("4001234567", 12, 161, 20);

						drawCharacterString(1001, 12, 174, 20, 0xffffff);
						drawText("support@publisher.example", 12, 187, 20);
					} catch (Exception e) {
						new StringBuffer().append("kefuxinxi err ").append(e.toString()).toString();
					}

					graphics.setColor(7829367);
					break;

				default:
					break;
			}
		}
		drawSoftKeys();
	}

	private static final void initDialogLayout() {
		itemTotal = 0;
		dialogLayout2 = new int[7];
		int id;
		if (screenId == 23) {
			id = 160;
			lastHovered = -1;
			nextState2 = 3;
		} else if ((idleTicks & 0x7fL) == hintTimer) {
			id = 158;
			lastHovered = -1;
			nextState2 = 3;
		} else {
			lastHovered = 293;
			if (demoUrl == null) {
				id = 158;
				nextState2 = 293;
				nextState2 = -1;
			} else {
				id = 156;
				if (hintTimer == 24) {
					nextState2 = 121;
				} else {
					nextState2 = 338;
				}
			}
		}
		layoutText(0, id, 90, 130, 0, true);
	}

	private static final void updateConnectScreen() {
		handleSoftKeys();
		// -1 keeps scrolling the text. A missing URL or any other state leaves without opening it.
		if (menuState == -1) {
			scrollText(0);
		} else if (demoUrl == null || menuState != 0) {
			changeState(0xFFFFFFFF);
		} else {
			try {
				midlet.platformRequest(demoUrl);
			} catch (Throwable e) {
				System.out.println(new StringBuffer().append("Error while trying to connect on the web browser:")
					.append(e.toString())
					.toString());
			}
			// The state changes to 62 whether or not the platform request threw.
			changeState(62);
		}
		if (dialogFlags != 0) {
			drawBackground(0, 0x667788);
			if (screenId == 23) {
				drawTitle(159, titleY);
			} else {
				drawTitle(157, titleY);
			}
			graphics.setColor(7829367);
			graphics.fillRect(0, 90, 240, textHeight);
			layoutCurrentText();
			drawDivider(90, 90 + textHeight, (byte) 1);
		}
		drawSoftKeys();
	}

	private static final void initPlayerSelect() {
		currentLayout = actionSequences[13];
		int breakPos;
		int id;
		if (screenId == 24) {
			setItemLevel(12, 85);
			headerY = 121;
			if (gameMode == 32) {
				id = 24;
			} else {
				id = 122;
			}
		} else {
			setItemLevel(12, 3);

			headerY = 262;
			if (gameMode == 32) {
				id = 29;
			} else {
				id = 327;
			}
		}

		// Mode 32, or any nonzero mode with none of bits 148 while not busy, uses the whole text
		// from id minus some breaks. Otherwise only the part up to the first break is kept.
		if (gameMode == 32 || gameMode != 0 && (gameMode & 148) == 0 && !isBusy) {
			if ((gameMode & '\u100b') != 0) {
				int id1 = findLineBreak(id, 1);
				int id2 = findLineBreak(id, 2);
				slotCounts[1] = 0;
				appendRange(1, id, 0, id2);
				removeAt(1, id1);
			} else if (gameMode == 32) {
				slotCounts[1] = 0;
				appendIndexString(1, id);
			} else {
				int id1 = findLineBreak(id, 1);
				int id2 = findLineBreak(id, 2);
				slotCounts[1] = 0;
				appendIndexString(1, id);
				removeAt(1, id2);
				removeAt(1, id1);
			}
		} else {
			breakPos = findLineBreak(id, 1);
			slotCounts[1] = 0;
			appendRange(1, id, 0, breakPos);
		}

		textHeight = measureBufferHeight(1) + 10;
		if (hintTimer != 59) {
			initList(90 + textHeight + 8);
		} else {
			initList(-1);
			// Addition binds before the shift: a textHeight of 30 moves the list down (30 + 8) >>
			// 1 = 19 px.
			listTop += textHeight + 8 >> 1;
		}

		nextState2 = 3;
	}

	private static final void updateSubmenu() {
		handleSoftKeys();
		handleKeys(true);
		// Bit 0 alone does not redraw the backdrop; any other flag bit does.
		if ((dialogFlags & -2) != 0) { // dialogFlags & 0xFFFFFFFE
			if (hintTimer != 59) {
				drawBackground(0, 0x667788);
				drawTitle(headerY, titleY);
				drawSeparatorBand(93);
			} else {
				GameState.drawBackdrop();
				drawCenteredLabel(headerY);
				drawSeparatorBand(listTop - textHeight - 5);
			}
		}

		drawItemList((String[]) null);
		drawSoftKeys();
	}

	private static final void initGridSelect() {
		if ((gameMode & 0xf00) != 0) {
			// fullTimeTicks is a bitmask of the items shown, and cardTimer is its bit count. 62
			// sets bits 1 to 5 (five cells), 63 sets bits 0 to 5 (six cells).
			gridCols = 3;
			cardTimer = 5;
			fullTimeTicks = 62;
			gridX = 52;
		} else {
			gridCols = 3;
			cardTimer = 6;
			fullTimeTicks = 63;
			gridX = 52;
		}

		// Rounds up: 5 cells in 3 columns give 2 rows, and 6 give 2.
		gridRows = cardTimer / gridCols;

		if (cardTimer % gridCols != 0) {
			gridRows++;
		}

		nextState2 = 3;
		lastHovered = 293;
		animFrame = 0;
		cursorPos = 0;

		// A zero idleTicks clears both sides' card, aim and level choices before the menu stack is
		// rebuilt.
		if (idleTicks == 0L) {
			cardData[0] = null;
			cardData[1] = null;
			aimIndices[0] = -1;
			aimIndices[1] = -1;
			levelStates[0] = -1;
			levelStates[1] = -1;
			initMenuStack();
			if (gameMode == 2) {
				pushState(25);
			} else if ((gameMode & 224) != 0) {
				pushState(64);
			}
		} else if (aimIndices[playerIndex] != -1) {
			int slot;
			if (aimIndices[awaySide] != -1) {
				slot = aimIndices[awaySide];
				aimIndices[awaySide] = -1;
			} else if (cardData[playerIndex] == null) {
				slot = aimIndices[playerIndex];
				aimIndices[playerIndex] = -1;
			} else {
				slot = -1;
			}

			if (!isBusy && slot > -1) {
				// Walks keyMap two ints per item until the even entry equals slot, counting the
				// masked-in items passed on the way. cursorPos ends as the item's position among
				// the visible cells. A slot that keyMap does not hold runs the index past the
				// array.
				for (int item = 0; slot != keyMap[item << 1]; ++item) {
					if ((fullTimeTicks & 1 << item) != 0) {
						animFrame = item;
						++cursorPos;
					}
				}
			}
		}

		if (aimIndices[playerIndex] != -1) {
			headerY = 332;
		} else if (gameMode == 256) {
			headerY = 331;
		} else {
			headerY = 333;
		}
	}

	private static final void updateGridScreen() {
		handleSoftKeys();

		if (menuState == 1) {
			changeState(0xFFFFFFFF);
		} else if (menuState == 0) {
			changeState(40);
		} else if (!isBusy) {
			advanceCursor(cardTimer, gridCols, gridRows, true);
		}
		if (dialogFlags != 0) {
			drawBackground(0, 0x667788);
			drawTitle(headerY, titleY);
			if (cardData[playerIndex] != null) {
				drawPanel(50, 35, true);
				drawCard(playerIndex, 52, -1, false, false);
			}

			drawDivider(110, gridRows * 54 + 110, (byte) 3);
			int cellX = gridX;
			int cellY = 117;
			int bit = 0;
			int shown = 0;

			// only items whose bit is set in the mask get a cell
			while (shown < cardTimer) {
				if ((fullTimeTicks & 1 << bit) != 0) {
					if (cursorPos == shown) {
						animFrame = bit;
						graphics.setColor(15658734);
						graphics.drawRect(cellX - 3, cellY - 3, 41, 45);
						graphics.setColor(13369361);
						graphics.drawRect(cellX - 2, cellY - 2, 39, 43);
					}
					int item = bit;
					int top = cellY;
					int left = cellX;
					graphics.setColor(6715238);
					graphics.setClip(left, top, 36, 40);
					// gridCellImage is a vertical strip of 40 px frames indexed by item; the 36x40
					// clip shows one frame.
					graphics.drawImage(gridCellImage, left, top - item * 40, 20);
					if (isBusy && item != 0) {
						int overlayY = top;
						// The overlay image is repeated every 12 px to cover the 40 px cell.
						do {
							graphics.drawImage(cardImage, left, overlayY, 20);
							overlayY += 12;
						} while (overlayY < top + 40);
					}
					graphics.setClip(0, 0, 240, 320);
					if (++shown % gridCols != 0) {
						cellX += 50;
					} else {
						cellX = gridX;
						// A last row shorter than gridCols is shifted by half the 50 px pitch.
						// With 5 cells and 3 columns, the second row starts at 52 + 25 = 77.
						if (cardTimer - shown < gridCols) {
							cellX += 25;
						}
						cellY += 54;
					}
				}
				bit++;
			}
			Image bannerImage;
			if (backgroundStyle == 4) {
				bannerImage = logoImage;
			} else if (backgroundStyle == 5) {
				bannerImage = iconImage2;
			} else {
				bannerImage = backgroundImage2;
			}
			tileImageVertically(graphics, bannerImage, 0, 99, bannerOffset);
			drawCursor(cursorPos, 47, 185, 95 - bannerOffset);
			drawAlignedText(keyMap[(animFrame << 1) + 1], 120, 99 - bannerOffset, 3,
				0xffffff);
		}
		drawSoftKeys();
	}

	private static final void initListScroll() {
		lastHovered = 293;
		nextState2 = 3;
		if (levelStates[awaySide] != -1) {
			if ((gameMode & 20) != 0) {
				cursorPos = levelStates[playerIndex];
				levelStates[playerIndex] = -1;
				cardData[playerIndex] = null;
				iconImages = null;
			} else {
				cursorPos = levelStates[awaySide];
				// In modes with bits 20, both sides share one selection, so the whole icon set is
				// dropped. Otherwise only the away side's icon is cleared.
				iconImages[awaySide] = null;
			}
			levelStates[awaySide] = -1;
			cardData[awaySide] = null;
		} else if (levelStates[playerIndex] != -1
			&& aimIndices[awaySide] == -1) {
			cursorPos = levelStates[playerIndex];
			levelStates[playerIndex] = -1;
			cardData[playerIndex] = null;
			iconImages = null;
		} else {
			cursorPos = 0;
		}

		if (levelStates[playerIndex] == -1) {
			headerY = 333;
			loadPairs(aimIndices[playerIndex]);
		} else {
			headerY = 332;
			loadPairs(aimIndices[awaySide]);
		}

		gridRows = listItemCount / 8;
		if (listItemCount % 8 != 0) {
			gridRows++;
		}

		int visibleRows;
		// While busy, only the first row counts, so the view never scrolls.
		if (!isBusy) {
			visibleRows = gridRows;
		} else {
			visibleRows = 1;
		}

		if (visibleRows > 4) {
			// Eight cells per row and four rows per page make a page of 32. The page starts on the
			// cursor's row but is pulled back so the last page is full. With 45 items (6 rows) and
			// the cursor at 40, the start becomes (6 - 4) << 3 = 16 and the end 45.
			scrollStart = (cursorPos / 8) << 3; // << 3 just does *8 automatically.
			if (scrollStart + 32 > listItemCount) {
				// The subtraction binds before the shift, so this is (visibleRows - 4) * 8.
				scrollStart = visibleRows - 4 << 3;
			}
		} else {
			scrollStart = 0;
		}

		scrollEnd = scrollStart + 32;
		if (scrollEnd > listItemCount) {
			scrollEnd = listItemCount;
		}
	}

	private static final void updateListScreen() 
	{
		handleSoftKeys();
		if (menuState == 1) 
		{
			changeState(0xFFFFFFFF);
		}
		else
		{
			if (menuState == 0) 
			{
				if (cardData[playerIndex] == null) 
				{
					levelStates[playerIndex] = cursorPos;
					assignTeam(playerIndex, levelStates[playerIndex]);
					if ((gameMode & 3840) != 0)
					{ 
						changeState(33);
					}
					else if ((gameMode & 20) != 0) {
						levelStates[awaySide] =
							levelStates[playerIndex];
						assignTeam(awaySide,
							levelStates[awaySide]);
						changeState(11);
					} else if ((gameMode & 0x60) != 0) {
						levelStates[awaySide] = 0;

						openResource("/m");
						loadBlock(5476, 911);
						int dataPos = levelOffsets[7] + 1;
						// Reads a big-endian 16-bit team id at levelOffsets[7] + 1. It is taken
						// here, before the buffers are released and the next resource is opened.
						int teamId = (packedData[dataPos] & 255) << 8
							| packedData[dataPos + 1] & 255;
						releaseBuffers();
						openResource("/o");
						loadBlock(0, 23180);
						loadTeamInfo(awaySide, teamId);
						releaseBuffers();

						buildThumbnail(awaySide);

						pushState(40);
						if (gameMode == 32) {
							changeState(65);
						} else {
							changeState(42);
						}
					} else {
						changeState(39);
					}
				} else {
					levelStates[awaySide] = cursorPos;
					assignTeam(awaySide, levelStates[awaySide]);
					changeState(41);
				}
				// detailValues is dropped once a choice is made, and the method returns without
				// drawing.
				detailValues = null;
				return;
			}

			if (!isBusy) {
				advanceCursor(listItemCount, 8, gridRows, false);
			} else if (careerStage != 1) {
				// While busy, the cursor is held to the first 7 cells, or 2 in career stage 1. The
				// draw loop covers the cells past that with cardImage.
				advanceCursor(7, 8, 1, false);
			} else {
				advanceCursor(2, 8, 1, false);
			}
		}

		if (dialogFlags != 0) {
			drawBackground(0, 0x667788);
			drawTitle(headerY, titleY);
			drawPanel(50, 35, true);
			drawRadar();

			if (cardData[playerIndex] == null) {
				drawCard(playerIndex, 52, -1, true, true);
			} else {
				drawCard(playerIndex, 52, -1, false, true);
				drawCard(awaySide, 52, -1, true, true);
			}
			Image backgroundImage;
			if (backgroundStyle == 4) {
				backgroundImage = logoImage;
			} else if (backgroundStyle == 5) {
				backgroundImage = iconImage2;
			} else {
				backgroundImage = backgroundImage2;
			}

			tileImageVertically(graphics, backgroundImage, 0,
				163 + 8, bannerOffset);
			drawText(nameTable[cursorPos << 1], 120, 163
				+ 8 - bannerOffset, 3);
			drawCursor(cursorPos, 42, 190, 163 + 4 - bannerOffset);
			int rowsHeight;
			if (gridRows > 4) {
				rowsHeight = 88;
			} else {
				// The list area is capped at four 22 px rows, 88 px.
				rowsHeight = 22 * gridRows;
			}

			for (int i = 0; i + scrollStart < listItemCount
				&& i + scrollStart < scrollEnd; i++) {
				int index = i + scrollStart;
				int cellX = 8 + 29 * (i % 8);
				int cellY = 186 + 22 * (i / 8);
				// The first side's chosen cell is framed only when both sides aim at the same
				// list.
				if (levelStates[0] == index
					&& aimIndices[0] == aimIndices[1]) {
					graphics.setColor(15658734);
					graphics.drawRect(cellX - 3, cellY - 3, 26, 19);
					graphics.setColor(13369361);
					graphics.drawRect(cellX - 2, cellY - 2, 24,
						17);
					graphics.setColor(6684672);
					graphics.drawRect(cellX - 1, cellY - 1, 22,
						15);
				}
				if (cursorPos == index) {
					graphics.setColor(13421772);
					graphics.drawRect(cellX - 2, cellY - 2, 24,
						17);
				}
				// detailValues holds five ints per list entry.
				drawCell(cellX, cellY, detailValues[index * 5 + 1],
					0);
				if (isBusy) {
					if (careerStage != 1 && i >= 7
						|| careerStage == 1 && i >= 2) {
						graphics.setClip(cellX + 1,
							cellY + 1, 19, 12);
						graphics.drawImage(cardImage,
							cellX + 1, cellY + 1, 20);
						graphics.setClip(0, 0, 240,
							320);
					}
				}
			}
			drawScrollArrows(listItemCount, 228, 169,
				rowsHeight + 182 + 5, 4);
		}

		drawSoftKeys();
	}

	private static final void loadImages() 
	{
		// Without cards, side order restarts as 0 then 1 and animCounter as 1.
		if (cards == null) {
			animCounter = 1;
			sideOrder[0] = 0;
			sideOrder[1] = 1;
		}

		if (crowdImages == null) {
			openResource("/o");
			crowdImages = new Image[8];
			dataBuffer2 = new byte[132];
			// Both sides' cardData must already be set here.
			int firstId = cardData[0][0] + 1;
			int secondId = cardData[1][0] + 1;
			// The two 66-byte records are always read in ascending id order. dataBuffer2 still
			// ends with the first side at 0 and the second at 66. Equal ids are read once and
			// copied.
			if (firstId >= secondId) {
				System.arraycopy(readBytes(secondId, 66), 0,
					dataBuffer2, 66, 66);
				if (secondId == firstId) {
					System.arraycopy(dataBuffer2, 66, dataBuffer2, 0,
						66);
				} else {
					System.arraycopy(readBytes(firstId, 66), 0,
						dataBuffer2, 0, 66);
				}
			} else {
				System.arraycopy(readBytes(firstId, 66), 0,
					dataBuffer2, 0, 66);
				System.arraycopy(readBytes(secondId, 66), 0,
					dataBuffer2, 66, 66);
			}
			closeResource();
			openResource("/q");
			loadBlock(0, 682);
			crowdImages[0] = copyAndCrc(56, 0, 33);
			crowdImages[1] = copyAndCrc(56, 33, 33);
			crowdImages[4] = copyAndCrc(56, 66, 33);
			crowdImages[5] = copyAndCrc(56, 99, 33);

			loadBlock(682, 249);
			crowdImages[2] = copyAndCrc(50, 0, 27);
			crowdImages[3] = copyAndCrc(50, 33, 27);
			crowdImages[6] = copyAndCrc(50, 66, 27);
			crowdImages[7] = copyAndCrc(50, 99, 27);
			releaseBuffers();
		}

		nextState2 = 3;
		lastHovered = 293;
	}

}
