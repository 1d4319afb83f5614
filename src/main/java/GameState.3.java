/*
 * Holds the shared static state of a game screen and draws its overlays. projectCamera turns a
 * world point into screen coordinates in cursorX and cursorY; tryAddEntry uses that projection to
 * cull items and queue the visible ones into drawQueue. moveCamera eases an anchor toward a target
 * with limits on speed and on change of speed. drawHud paints the top bar and a label panel,
 * chosen by Engine's mode and the local mode. drawFade darkens the screen while delayTicks counts
 * down and starts a step or phase when delayTicks reaches 4.
 */
import javax.microedition.lcdui.Image;

public final class GameState {
	private static final int[] carOffsetsA = {4, -2, 4, -3, 4, -4, 4, -5, 3, -2, 3, -3, 3, -4};
	public static final int[] scores = new int[6];
	private static final int[][] offsetTable = {{64, 96, 128}, {0, 32, 64}, {-32, 0, 32}, {-32, -16, 0}};
	/**
	 * Row 1 lists the values drawHud cycles through with selectIndex; row 0 is empty.
	 */
	private static int[][] frameIndices = {new int[0],
			{377, 378, 366, 367, 368, 369, 370, 371, 372, 373, 374, 375, 379, 380, 381, 382, 383}};
	public static boolean isPaused;
	private static int activeCount;
	private static int timeLimit;
	private static int spawnInterval;
	public static int gameMode;
	public static boolean mirrored;
	private static int holdTicks;
	private static int selectIndex;
	public static int cursorX;
	public static int cursorY;
	private static int[] layout;
	private static int anchorX;
	private static int anchorY;
	private static int anchorStepX;
	private static int anchorStepY;
	public static int centerX;
	public static int centerY;
	public static String[] labels;
	public static int phase2;
	private static int[][] drawQueue;
	private static int counterH;
	private static Image arrowUpIcon;
	private static Image arrowDownIcon;
	public static Image cursorImage;
	private static int delayTicks;
	private static int blinkTicks;
	public static GameObject[] objectB;
	public static int lastCommand = -1;
	public static int currentCommand = -1;
	public static int flags2;
	private static int focusIndex;
	public static int elapsed;
	public static int formationIndex;
	public static int bestRound;
	public static int auxCounter;
	public static int count;

	// Queues the entry for drawing when its projected bounds are on screen.
	private static final boolean tryAddEntry(int id, int x, int y, int w, int flags, int width, int height) {
		projectCamera(x, y, w, mirrored);
		int sx = cursorX;
		// Flag 8 right-aligns and flag 1 centres horizontally; otherwise x is the left edge. With
		// width 20, flag 1 and cursorX 100, sx becomes 90.
		if ((flags & 8) != 0) {
			sx -= width;
		} else if ((flags & 1) != 0) {
			sx -= width >> 1;
		}

		// Culled only when the box lies wholly outside columns 0 to 239.
		if (sx >= 240 || sx + width < 0) {
			return false;
		} else {
			int sy = cursorY;
			if ((flags & 32) != 0) {
				sy -= height;
			} else if ((flags & 2) != 0) {
				sy -= height >> 1;
			}

			// The visible band is rows 30 to 289, which keeps out the 30-pixel bar that drawHud
			// fills at the top.
			if (sy >= 290 || sy + height < 30) {
				return false;
			} else {
				// counterH is the next free slot, so callers must keep it below drawQueue.length.
				int[] entry = drawQueue[counterH];
				entry[0] = id;
				entry[1] = x;
				entry[2] = y;
				entry[3] = w;
				// The unadjusted projected point is stored, not the aligned sx and sy.
				entry[4] = cursorX;
				entry[5] = cursorY;
				++counterH;
				return true;
			}
		}
	}

	// Projects a world position to screen coordinates, stored in cursorX and cursorY.
	public static final void projectCamera(int x, int depth, int height, boolean mirror) {
		if (mirror) {
			x = -x;
		}

		// Depth is scaled by 208/256 and 149/256 in fixed point.
		int rx = depth * 208 >> 8;
		int ry = depth * 149 >> 8;
		// The scale falls as depth grows, so far points sit closer to centerX.
		int scale = 133124608 / (rx - -37744);
		// The product is 16.16 fixed point, and the shift by 16 turns it into pixels.
		cursorX = centerX + (scale * x >> 16);
		// Screen y grows downward, so depth and height are subtracted from centerY.
		cursorY = centerY - (scale * ry + height * 4197 >> 16);
	}

	/**
	 * Moves the anchor toward (x, y), optionally offset by the current cursor and clamped to the
	 * play area.
	 */
	private static final void moveCamera(int x, int y, int maxStep, int maxDist, boolean scaled, boolean clamp) {
		if (scaled) {
			y += (cursorY * -37744 << 8) / (cursorY * 208 + 77482682 >> 8);
		}

		if (clamp) {
			if (y <= -8448) {
				y = -8448;
			} else if (y >= 6912) {
				y = 6912;
			}
		}

		if (scaled) {
			// This uses the y already clamped above, so the order of these steps matters.
			x += cursorX * (y * 208 - -9662464) / 520018;
		}

		if (clamp) {
			if (x < -12928) {
				x = -12928;
			} else if (x > 12928) {
				x = 12928;
			}
		}

		// When delayTicks is exactly 4, the anchor snaps to the target and its velocity resets;
		// drawFade starts its transition on the same count.
		if (4 == delayTicks) {
			anchorX = x;
			anchorY = y;
			anchorStepX = 0;
			anchorStepY = 0;
		} else {
			int dx = x - anchorX;
			int dy = y - anchorY;
			// ex and ey are how far the wanted move differs from the last step; capping that
			// difference at maxDist limits acceleration. With a last step of (10, 0), a wanted
			// delta of (40, 0) and maxDist 8: ex is 30, f is 68, stepX is 7, so dx becomes 17.
			int ex = dx - anchorStepX;
			int ey = dy - anchorStepY;
			int len;
			if ((len = MathUtil.length(ex, ey)) > maxDist) {
				int f = (maxDist << 8) / len;
				int stepX = ex * f >> 8;
				int stepY = ey * f >> 8;
				dx = anchorStepX + stepX;
				dy = anchorStepY + stepY;
			}

			int len2;
			// Caps speed: in the example above, dx 17 with maxStep 12 gives a step of 12.
			if ((len2 = MathUtil.length(dx, dy)) > maxStep) {
				anchorStepX = dx * maxStep / len2;
				anchorStepY = dy * maxStep / len2;
			} else {
				anchorStepX = dx;
				anchorStepY = dy;
			}

			anchorX += anchorStepX;
			anchorY += anchorStepY;
		}
	}

	private static final void drawHud() {
		// In these modes, or with command 0, only the plain full-width bar in the final branch is
		// drawn.
		if (Engine.gameMode != 16 && gameMode != 4 && gameMode != 5 && currentCommand != 0) {
			if (Engine.gameMode == 4) {
				if (Engine.statusFlags[14] == 1) {
					int i1 = selectIndex;
					// A new command jumps selectIndex to a fixed entry.
					if (lastCommand != currentCommand) {
						switch (currentCommand) {
						case 6:
							selectIndex = 15;
							break;
						case 9:
							selectIndex = 12;
							break;
						case 10:
							selectIndex = 14;
							break;
						case 14:
							selectIndex = 16;
							break;
						}
					} else if (holdTicks > 43) {
						if (objectB[Engine.playerIndex] != null && i1 != 6) {
							selectIndex = 6;
						} else if (selectIndex >= frameIndices[1].length - 1) {
							selectIndex = 0;
						} else {
							++selectIndex;
						}
					}

					// A change of selection restarts holdTicks and loads that entry's value into
					// Engine.frameCount.
					if (i1 != selectIndex) {
						holdTicks = 0;
						Engine.frameCount = frameIndices[1][selectIndex];
					} else if (!isPaused) {
						++holdTicks;
					}

					Engine.graphics.setColor(1127219);
					Engine.graphics.fillRect(0, 0, 240, 29);
					// The text shows for 40 ticks and is hidden for the last few before the
					// selection moves, which makes it blink.
					if (holdTicks < 40) {
						Engine.drawStringAligned(Engine.frameCount, 120, 14, 3, -1, 16777215);
					}
				} else {
					Engine.graphics.setColor(6710886);
					Engine.graphics.fillRect(0, 0, 240, 30);
					Engine.graphics.setColor(3359812);
					Engine.graphics.fillRect(0, 28, 240, 2);
				}
				return;
			} else if (Engine.gameMode != 32) {
				if ((Engine.dialogFlags & 70) != 0) {
					Engine.graphics.setColor(6710886);
					Engine.graphics.fillRect(120, 0, 120, 30);
					Engine.graphics.setColor(3359812);
					Engine.graphics.fillRect(120, 28, 120, 2);
					Engine.drawText(String.valueOf(scores[0]), layout[10], layout[11], 10);
					Engine.drawText("-", layout[8], layout[9], 6);
					Engine.drawText(String.valueOf(scores[1]), layout[12], layout[13], 6);
					Engine.graphics.drawImage(arrowUpIcon, layout[14], layout[15], 6);
					Engine.graphics.drawImage(arrowDownIcon, layout[16], layout[17], 10);
				}
			} else if ((Engine.dialogFlags & 22) != 0) {
				Engine.graphics.setColor(6710886);
				Engine.graphics.fillRect(120, 0, 120, 30);
				Engine.graphics.setColor(3359812);
				Engine.graphics.fillRect(120, 28, 120, 2);
				// Switches between the two texts every 10 counts of activeCount.
				if (activeCount % 20 < 10) {
					Engine.clearBuffer(0);
					Engine.appendIndexString(0, 14);
					Engine.appendShort(0, 2);
					Engine.appendDigits(0, String.valueOf(formationIndex + 1));
					Engine.appendShort(0, 17);
					Engine.appendDigits(0, String.valueOf(spriteDefCount));
				} else {
					Engine.clearBuffer(0);
					Engine.appendIndexString(0, 35);
					Engine.appendShort(0, 2);
					Engine.appendDigits(0, String.valueOf(count));
				}
				Engine.drawAlignedIndexString(0, layout[43], layout[45], 10, 16777215);
			}

			if (labels != null && !isPaused) {
				// The first half of labels goes in the upper panel and the second half below the
				// arrow; with an odd length the last label is never drawn.
				int i1 = labels.length >> 1;
				Engine.graphics.setColor(13426090);
				Engine.graphics.fillRect(5, 32, 110, 4 + i1 * (Engine.barHeight + 4));
				int i2 = 36;

				for (int i3 = 0; i3 < i1; ++i3) {
					Engine.drawText(labels[i3], 22, i2, 20);
					i2 += Engine.barHeight + 4;
				}

				Engine.graphics.setColor(1127219);
				Engine.graphics.fillRect(5, i2, 110, 4 + i1 * (Engine.barHeight + 4));
				if (Engine.playerIndex == 0) {
					Engine.graphics.drawImage(arrowUpIcon, 19, i2, 10);
				} else {
					Engine.graphics.drawImage(arrowDownIcon, 19, i2, 10);
				}

				Engine.graphics.drawRegion(cursorImage, 0, 0, 10, 6, 1, 103, i2 - 4, 36);
				i2 += 4;
				Engine.graphics.drawRegion(cursorImage, 0, 18, 10, 6, 0, 103, i2, 20);

				for (int i3 = 0; i3 < i1; ++i3) {
					Engine.drawText(labels[i1 + i3], 22, i2, 20);
					i2 += Engine.barHeight + 4;
				}

				// The panel disappears when blinkTicks counts down to zero.
				if (!isPaused && --blinkTicks == 0) {
					labels = null;
				}
			}

			if ((Engine.dialogFlags & 22) != 0) {
				Engine.graphics.setColor(6710886);
				Engine.graphics.fillRect(0, 0, 120, 30);
				Engine.graphics.setColor(3359812);
				Engine.graphics.fillRect(0, 28, 120, 2);
				if (Engine.gameMode != 64 && Engine.gameMode != 32) {
					if (activeCount < timeLimit) {
						int i1;
						switch (gameMode) {
						case 0:
							i1 = 363;
							break;
						case 1:
							i1 = 364;
							break;
						case 2:
							i1 = 361;
							break;
						default:
							i1 = 362;
						}

						Engine.drawAlignedText(i1, layout[0], layout[1], 3, 16777215);
						int i2;
						// activeCount*spawnInterval/10 gives whole seconds, split into minutes and
						// seconds. For example, activeCount 900 and spawnInterval 2 give 180,
						// shown as 03:00.
						int i3 = (i2 = activeCount * spawnInterval / 10) / 60;
						int i4 = i2 % 60;
						String s1;
						if (i3 < 10) {
							s1 = new StringBuffer().append('0').append(String.valueOf(i3)).toString();
						} else {
							s1 = String.valueOf(i3);
						}

						String s2;
						if (i4 < 10) {
							s2 = new StringBuffer().append('0').append(String.valueOf(i4)).toString();
						} else {
							s2 = String.valueOf(i4);
						}

						Engine.drawText(":", layout[2], layout[3], 6);
						Engine.drawText(s1, layout[4], layout[5], 10);
						Engine.drawText(s2, layout[6], layout[7], 6);
					} else {
						Engine.drawAlignedText(231, 2, layout[1], 6, 16777215);
					}
				} else {
					int i1 = layout[45];
					if (Engine.gameMode == 64 && focusIndex >= 0 && (flags2 & 8) == 0 && !isPaused) {
						// elapsed is the frames since focusIndex; it stops updating while paused
						// or while flag 8 of flags2 is set.
						elapsed = Engine.frameTick - focusIndex;
					}

					Engine.drawAlignedText(45, layout[41], i1, 6, 16777215);
					Engine.drawText(new StringBuffer().append(String.valueOf(' ')).append(formatTime()).toString(),
							layout[41] + 24, i1, 6);
				}
			}
		} else {
			Engine.graphics.setColor(6710886);
			Engine.graphics.fillRect(0, 0, 240, 30);
			Engine.graphics.setColor(3359812);
			Engine.graphics.fillRect(0, 28, 240, 2);
		}
	}

	private static final void drawFade() {
		if (delayTicks > 0) {
			// The argument to MathUtil.random grows as delayTicks falls (1 at 4, 7 at 1), so which
			// of the two fills is drawn changes over the fade.
			int i1 = (MathUtil.random(9 - (delayTicks << 1)) >> 1) - 1;
			int i2 = 0;
			if (i1 < 0) {
				Engine.graphics.setColor(0);
				Engine.graphics.fillRect(0, 0, 240, 320);
			} else {
				Engine.graphics.setColor(0);

				// Blacks out every other row, half-darkening the screen.
				for (int i3 = 0; i3 < 320; i3 += 2) {
					Engine.graphics.fillRect(0, i3, 240, 1);
				}
			}

			if (!isPaused) {
				--delayTicks;
				// Acts only once, on the tick delayTicks reaches 4 in Engine mode 16.
				if (16 == Engine.gameMode && 4 == delayTicks) {
					if (12 == phase2) {
						// The header is saved only when Engine is not busy, but the intro step
						// runs either way.
						if (!Engine.isBusy) {
							Engine.currentMode = 3;
							Engine.saveHeader();
						}

						runIntroStep();
					} else {
						currentCommand = 1;
						startPhase();
					}
				}
			}
		} else if (delayTicks == 0) {
			--delayTicks;
		}
	}

}
