/*
 * Renders one game frame in one of two modes: live play, or replay of recorded frames. In live
 * mode renderFrame first steers the camera toward a focus entity, a cue point, the active unit or
 * the selector. It then projects bullet specs and entities into visibleEntries, depth-sorts them
 * and draws them. While pendingAdvance is set, it also records every drawn item into a 100-slot
 * ring held in gridCells. When frozen, it loads a ring slot, temporarily swaps in the saved camera
 * and selector state, replays the recorded items, restores the live state and handles the step,
 * play and exit keys, then returns before any live HUD is drawn.
 */
import javax.microedition.lcdui.Image;

public final class GameState {

	/**
	 * Slots 0 and 1 are the score pair shown in the banner. Slots 2 and 3 hold a total in the low
	 * byte and 2-bit round marks from bit 8 upward. Slots 4 and 5 are added to those totals in
	 * mode 5.
	 */
	public static final int[] scores = new int[6];

	private static final int[][] offsetTable = {
			   { 64, 96, 128 },
			           { 0, 32, 64 },
			          { -32, 0, 32 },
			         { -32, -16, 0 }
	};
	/**
	 * Used as dot < speed*headingThreshold, which is true when the velocity's component along the
	 * unit's heading is below speed times the sine of 12.
	 */
	private static final int headingThreshold = MathUtil.sinOf(12);
	/**
	 * The replay progress bar draws one 1-pixel row per palette colour, so its frame is
	 * paletteSize+1 pixels tall.
	 */
	private static final int paletteSize = (Controller.colorPalette.length);
	public static final int[] counters = new int[4];
	public static boolean paused;
	public static int gameMode;
	public static boolean indicateRadius;
	public static String statusText;
	public static int flags;
	/**
	 * projectCamera writes its screen result into this pair. The camera code also sets them to a
	 * ±24/0 lead offset just before calling moveCamera.
	 */
	public static int cursorX, cursor;
	private static int[] layout;
	private static int anchorX, anchorY;
	public static int centerX, centerY;
	private static boolean targetLocked;
	private static int lastTargetX, lastTargetY;
	private static Entity focusEntity;
	private static int[] offsetPair;
	private static int cameraDelay;
	private static int cueTimer;
	private static int lastDir;
	public static Entity[] sprites;
	public static Entity activeUnit;
	public static Entity cursorItem;
	/**
	 * Each row holds [0] a type code (0 to 3 for special items, 32|index for sprites), [1..3]
	 * world coordinates, and [4..5] the projected screen position.
	 */
	private static int[][] visibleEntries;
	private static int counterH;
	public static boolean autoTarget;
	public static boolean hasSelection;
	private static Image teamIconHome;
	private static Image teamIconAway;
	private static Image gaugeFrame;
	private static Image gaugeFill;
	private static Image markerImage;
	private static Image menuBottom;
	private static Image tallyBar;
	private static Image tallyBarShort;
	public static Image cursorImage;
	private static Font animator;
	private static int delayTicks;
	private static int animTick;
	private static int highlightX;
	private static int highlightY;
	/**
	 * Ring of recorded frames. A record holds [0..1] the view center, [2] the sprites index of
	 * Selector.holder or -1, [3..5] the selector coordinates and [6] its frame. After that come
	 * groups of op, x, y, plus one extra word for types 0 and 1 and for sprite codes.
	 */
	public static int[][] gridCells;
	/**
	 * Both indices wrap modulo 100. historyWrite is the next slot to fill, and replay stepping
	 * never moves historyRead onto it.
	 */
	private static int historyRead, historyWrite;
	public static int historyCount;
	private static boolean active;
	public static boolean frozen;
	private static boolean pendingAdvance;
	private static int recordDelay, fireTicks;
	private static boolean forceFlag;
	public static Entity[] enemies;
	public static int lastHovered = -1;
	public static int lastPressed = -1;
	public static int flags2;
	private static Entity hitSprite;
	public static int bestRound;
	public static int angleScore;

	public static final void renderFrame() {
		if (delayTicks >= 0) {
			// While delayTicks is nonnegative, redraw bits 208 are forced on every frame so the
			// fade covers fresh areas.
			Controller.redrawFlags |= 208;
		}
		if (frozen) {
			// replay: redraw a recorded frame from the history buffer
			Controller.graphics.setColor(6710886);
			Controller.graphics.fillRect(0, 290, 240, 30);
			Controller.graphics.setColor(3359812);
			Controller.graphics.fillRect(0, 290, 240, 2);
			Controller.graphics.setClip(0, 30, 240, 260);
			// The saved live state below is overwritten by the record's values so that drawField
			// and the selector calls draw the past frame; all of it is restored after the two
			// passes.
			int[] data = gridCells[historyRead];
			int savedCenterX = centerX;
			int savedCenterY = centerY;
			boolean savedAutoTarget = autoTarget;
			boolean savedHasSelection = hasSelection;
			Entity savedSelected = (Selector.holder);
			int savedX = Selector.selectedX;
			int savedY = Selector.selectedY;
			int savedZ = Selector.selectedZ;
			int savedPoseD = (Selector.anim.frame);
			centerX = data[0];
			centerY = data[1];
			MenuScreen.drawField();
			if (hitSprite != null) {
				int projectedX;
				// projectCamera returns its result in cursorX/cursor, so the first endpoint is
				// copied out before the second call overwrites it.
				projectedX = counters[hitSprite.facing+2];
				GameState.projectCamera(projectedX, 8704, 0, indicateRadius);
				int hitX = cursorX;
				int hitY = cursor;
				GameState.projectCamera(projectedX, -8704, 0, indicateRadius);
				Controller.graphics.setColor(16776960);
				Controller.graphics.drawLine(hitX, hitY, cursorX, cursor);
			}
			autoTarget = false;
			hasSelection = false;
			int selectedIndex = data[2];
			if (-1 == selectedIndex) {
				Selector.holder = null;
			}else {
				Selector.holder = sprites[selectedIndex];
			}
			Selector.selectedX = data[3];
			Selector.selectedY = data[4];
			Selector.selectedZ = data[5];
			(Selector.anim.frame) = data[6];
			int dataLength = data.length;
			int pos = 7;
			// First pass only positions items: sprites get placeSprite with the recorded frame and
			// tint, and the selector entry runs finishTurn. Words are skipped so pos stays aligned
			// with the record layout, since types 0 and 1 carry one extra word and type 2 carries
			// none.
			while (pos != dataLength) {
				int op = data[pos++];
				int argA = data[pos++];
				int argB = data[pos++];
				int code;
				switch (code = op&63) {
				case 0:
				case 1:
					pos++;
					continue;
				case 2:
					continue;
				case 3:
					Selector.finishTurn();
					continue;
				default:
					{
						int spriteIndex = code&31;
						int packed = data[pos++];
						Entity ent;
						// The extra word packs frame<<3|tint, so tint uses the low 3 bits. For
						// example, 83 gives frame 10 and tint 3. The live frame and tint are put
						// back straight afterward.
						int savedFrame = (ent = sprites[spriteIndex]).anim.frame;
						int savedTint = ent.anim.tint;
						ent.anim.frame = packed >> 3;
						ent.anim.tint = packed&7;
						ent.placeSprite(argA, argB);
						ent.anim.frame = savedFrame;
						ent.anim.tint = savedTint;
						continue;
					}
				}
			}
			int pos2 = 7;
			// Second pass draws in the recorded order, which was already depth-sorted when it was
			// captured.
			while (pos2 != dataLength) {
				int op = data[pos2++];
				int argA = data[pos2++];
				int argB = data[pos2++];
				int code = op&63;
				// Bit 64 was set at capture when the item's world x was zero or less. It maps back
				// to tint 0 here, and to tint 2 otherwise, matching the live branch.
				int flip = 0 == (op&64) ? 2 : 0;
				switch (code) {
				case 0:
				case 1:
					{
						int savedFrame = animator.frame;
						animator.frame = data[pos2++];
						Font font = animator;
						int facing = flip;
						Object unusedRef = null;
						font.tint = facing;
						animator.draw(argA, argB, 1-code, true);
						animator.frame = savedFrame;
						continue;
					}
				case 2:
					Controller.graphics.drawImage(markerImage, argA, argB, 36);
					continue;
				case 3:
					Selector.moveCursorTo(argA, argB);
					continue;
				default:
					{
						int spriteIndex = code&31;
						int packed = data[pos2++];
						Entity ent;
						int savedFrame = (ent = sprites[spriteIndex]).anim.frame;
						int savedTint = ent.anim.tint;
						ent.anim.frame = packed >> 3;
						ent.anim.tint = packed&7;
						ent.draw(argA, argB);
						ent.anim.frame = savedFrame;
						ent.anim.tint = savedTint;
						continue;
					}
				}
			}
			centerX = savedCenterX;
			centerY = savedCenterY;
			autoTarget = savedAutoTarget;
			hasSelection = savedHasSelection;
			Selector.holder = savedSelected;
			Selector.selectedX = savedX;
			Selector.selectedY = savedY;
			Selector.selectedZ = savedZ;
			(Selector.anim.frame) = savedPoseD;
			Controller.graphics.setClip(0, 0, 240, 320);
			Controller.leftSoftKey = 3;
			Controller.rightSoftKey = active ? 322 : 300;
			Controller.redrawFlags |= 128;
			Controller.drawSoftKeys();
			Controller.graphics.setColor(4473924);
			Controller.graphics.drawRect(59, 304, 121, paletteSize+1);
			int barWidth;
			if (historyCount > 1) {
				// slot is how far historyRead lies from the oldest frame. With historyCount 50 and
				// historyWrite 50, a read of 49 gives (50-1-49+50)%50 = 0, so slot 49 and a width
				// of 120; a read of 0 gives slot 0 and a width of 0.
				int slot = historyCount-1-(historyWrite-1-historyRead+historyCount)%historyCount;
				int unusedSlot = 0;
				barWidth = slot*120/(historyCount-1);
			}else    {
				barWidth = 120;
			}
			int barY = 305;
			for (int bar = 0; bar < Controller.colorPalette.length; bar++) {
				Controller.graphics.setColor(Controller.colorPalette[bar]);
				Controller.graphics.fillRect(60, barY++, barWidth, 1);
			}
			int menuY;
			// When flag bits 4 or 8 are set and a status text exists, the HUD and status line take
			// the top area and the transport row moves down to y 32. Otherwise the top bar is
			// cleared and the row sits at y 8.
			if (0 != (flags2&12) && statusText != null) {
				menuY = 32;
				drawHud();
				Controller.drawText(statusText, 8, 288, 36);
			}else    {
				Controller.graphics.setColor(6710886);
				Controller.graphics.fillRect(0, 0, 240, 30);
				Controller.graphics.setColor(3359812);
				Controller.graphics.fillRect(0, 28, 240, 2);
				menuY = 8;
			}
			if (0 == (Controller.frameTicks&8)) {
				Controller.drawAlignedText(321, 8, menuY, 20, 0);
			}
			Controller.graphics.setColor(0);
			Controller.graphics.fillRect(207, menuY, 25, 7);
			// The four transport glyphs light up as follows: a left triangle while a key in mask
			// 2052 is held, two bars when playback is holding, a right triangle when playback is
			// running, and bars plus a triangle while a key in mask 8200 is held.
			boolean z1 = 0 != (Controller.keyStates[0]&2052);
			boolean z2 = 0 != (Controller.keyStates[0]&8200);
			int playLeft = !z1 && !z2 && active ? 1 : 0;
			int playRight = !z1 && !z2 && !active ? 1 : 0;
			Controller.graphics.setColor(z1 ? 16777215 : 7829367);
			Controller.graphics.fillRect(208, menuY+3, 1, 1);
			Controller.graphics.fillRect(209, menuY+2, 1, 3);
			Controller.graphics.fillRect(210, menuY+1, 1, 5);
			Controller.graphics.setColor(playLeft != 0 ? 16777215 : 7829367);
			Controller.graphics.fillRect(214, menuY+1, 1, 5);
			Controller.graphics.fillRect(216, menuY+1, 1, 5);
			Controller.graphics.setColor(playRight != 0 ? 16777215 : 7829367);
			Controller.graphics.fillRect(220, menuY+1, 1, 5);
			Controller.graphics.fillRect(221, menuY+2, 1, 3);
			Controller.graphics.fillRect(222, menuY+3, 1, 1);
			Controller.graphics.setColor(z2 ? 16777215 : 7829367);
			Controller.graphics.fillRect(226, menuY+1, 1, 5);
			Controller.graphics.fillRect(228, menuY+1, 1, 5);
			Controller.graphics.fillRect(229, menuY+2, 1, 3);
			Controller.graphics.fillRect(230, menuY+3, 1, 1);
			// Holding the 2052 keys steps one frame back per render, down to the oldest slot. That
			// slot is historyWrite once the ring is full (historyCount 99), and 0 before that.
			if (playLeft == 0) {
				if (playRight == 0 && !z2) {
					int wrapPoint = 99 == historyCount ? historyWrite : 0;
					if (historyRead != wrapPoint) {
						historyRead = (historyRead+100-1)%100;
					}
				}else    {
					int nextRead;
					// Running playback advances every frame. With the 8200 keys held it advances
					// only on odd frameTicks, so at half speed.
					if (z2 && 0 == (Controller.frameTicks&1)) {
						nextRead = historyRead;
					}else    {
						nextRead = (historyRead+1)%100;
					}
					// Reaching the newest frame either counts 20 frames and then leaves replay
					// (paused) or starts an 8-tick fade (when forceFlag is set), or else switches
					// to holding.
					if (nextRead != historyWrite) {
						historyRead = nextRead;
					}else if (forceFlag) {
						if (20 == ++fireTicks) {
							if (paused) {
								frozen = false;
							}else    {
								forceFlag = false;
								delayTicks = 8;
							}
						}
					}else    {
						active = true;
					}
				}
			}
			// The exit key leaves replay at once when paused; otherwise it starts the fade unless
			// one is already running.
			if (0 != (Controller.keyStates[4]&64)) {
				if (paused) {
					frozen = false;
				}else    if (0 >= delayTicks) {
					forceFlag = false;
					delayTicks = 8;
				}
			}else    if (0 == (Controller.keyStates[4]&4144)) {
				active |= z1|z2;
			}else    {
				active = !active;
				if ((historyRead+1)%100 == historyWrite) {
					historyRead = 99 == historyCount ? historyWrite : 0;
				}
				forceFlag = false;
			}
			if (!paused) {
				drawFade();
				// Replay ends partway through the fade, once delayTicks reads 4, so the live frame
				// appears under the rest of it.
				if (!forceFlag && 4 == delayTicks) {
					frozen = false;
				}
			}
			return;
		}
		Controller.graphics.setClip(0, 30, 240, 260);
		if (!paused) {
			// Camera target priority: a live focus entity, then the cue offsetPair, then the
			// active unit when its kind, state and action frame qualify, then the selector.
			if (focusEntity != null && !focusEntity.removed) {
				moveCamera(focusEntity.x, focusEntity.y, cameraDelay, 8388607, false, false);
			}else    if (offsetPair != null) {
				moveCamera(offsetPair[0], offsetPair[1], cueTimer, 8388607, false, false);
			}else    if (lastHovered != 1 && lastHovered != 9 && activeUnit != null && !activeUnit.removed
					&& ((activeUnit.kind&1) == 0 && (activeUnit.state&2) != 0 && (activeUnit.action != 38
							|| (0x1f8270L&(1L << activeUnit.actionFrame)) == 0)
							|| (activeUnit.kind&1) != 0 && Selector.holder != null)
					) {
				int sinH = MathUtil.sinOf(activeUnit.heading);
				int cosH = MathUtil.cosOf(activeUnit.heading);
				int dot = activeUnit.vx*sinH+activeUnit.vy*cosH;
				int speedLimit = MathUtil.hypot(activeUnit.vx, activeUnit.vy);
				int dx = activeUnit.x-lastTargetX;
				int dy = activeUnit.y-lastTargetY;
				GameState.projectCamera(activeUnit.x, activeUnit.y, 0, indicateRadius);
				// The camera locks onto a point once the unit stops moving along its heading, or
				// during the listed frames of action 38 for odd kinds. The lock is released when
				// the unit leaves the screen box 45..195 x 45..275, or moves more than 512 units
				// (262144 = 512²) from where the lock began.
				if ((activeUnit.kind&1) == 0 && dot < speedLimit*headingThreshold
						|| (activeUnit.kind&1) != 0 && activeUnit.action == 38
						&& (0xfe8002000L&(1L << activeUnit.actionFrame)) != 0) {
					targetLocked = true;
				}
				if (cursorX < 45 || cursorX > 195 || cursor < 45 || cursor > 275 || dx*dx+dy*dy > 262144) {
					targetLocked = false;
				}
				if (!targetLocked) {
					lastTargetX = activeUnit.x;
					lastTargetY = activeUnit.y;
					cursor = 0;
					if (activeUnit.facing == 0) {
						cursorX = 24;
					}else {
						cursorX = -24;
					}
					int zoom;
					int spread;
					if ((activeUnit.kind&1) != 0 && Selector.holder != null) {
						Font ctrl = activeUnit.anim;
						Object unusedRef = null;
						// Sequences 52, 46 and 51 for a unit holding the selector use zoom 51 and
						// an unbounded spread; everything else uses 256 and 150.
						if (ctrl.sequence>>1 == 52 || activeUnit.anim.sequence>>1 == 46 || activeUnit.anim.sequence>>1 == 51) {
							zoom = 51;
							spread = 8388607;
						}else {
							zoom = 256;
							spread = 150;
						}
					}else {
						zoom = 256;
						spread = 150;
					}
					lastDir = activeUnit.facing;
					moveCamera(activeUnit.x, activeUnit.y, zoom, spread, true, true);
				}
			}else    if (lastHovered != 1 && lastHovered != 9) {
				if (lastDir == 0) {
					cursorX = 24;
				}else {
					cursorX = -24;
				}
				cursor = 0;
				boolean z1 = (flags2&195) == 0 && (Selector.getInput(20)&195) == 0;
				moveCamera(Selector.selectedX, Selector.selectedY, 640, 370, true, z1);
			}else {
				moveCamera(Selector.selectedX, Selector.selectedY, 640, 370, false, true);
			}
			int shiftX;
			if (!indicateRadius) {
				shiftX = anchorX;
			}else {
				shiftX = -anchorX;
			}
			// Perspective from the anchor: a larger anchorY enlarges the divisor and shrinks the
			// scale. With anchorY 0 the scale is 133124608/37744 = 3527, so anchorX 1000 gives a
			// centerX of 120-(3527000>>16) = 67.
			int rx = (anchorY)*208>>8;
			int ry = (anchorY)*149>>8;
			int scale = 133124608/(rx- -37744);
			centerX = 120-(scale*shiftX>>16);
			centerY = 160+(scale*ry>>16);
			MenuScreen.updateView();
		}
		MenuScreen.drawField();
		counterH = 0;
		int shapeCount = 0;
		// bulletSpecs rows give [0] the type, [1..3] world coordinates, [4] alignment flags,
		// [5..6] a screen offset and [7..8] a size. Flags 8 and 32 align to the right and bottom
		// edges, while 1 and 2 center the item.
		int bulletIndex = bulletSpecs.length;
		while (bulletIndex-- > 0) {
			short[] spec;
			projectCamera((spec = bulletSpecs[bulletIndex])[1], spec[2], spec[3], false);
			short flagsS = spec[4];
			int spriteX = cursorX+spec[5];
			if ((flagsS&8) != 0) {
				spriteX-=spec[7];
			}else if ((flagsS&1) != 0) {
				spriteX-=spec[7]>>1;
			}
			int visible;
			// Only items that overlap the 240-pixel width and the field band between y 30 and 290
			// get an entry.
			if (spriteX < 240 && spriteX+spec[7] >= 0) {
				int spriteY = cursor+spec[6];
				if ((flagsS&32) != 0) {
					spriteY-=spec[8];
				}else if ((flagsS&2) != 0) {
					spriteY-=spec[8]>>1;
				}
				if (spriteY < 290 && spriteY+spec[8] >= 30) {
					int[] slot;
					(slot = visibleEntries[counterH])[0] = spec[0];
					slot[1] = spec[1];
					slot[2] = spec[2];
					slot[3] = spec[3];
					slot[4] = cursorX;
					slot[5] = cursor;
					counterH++;
					visible = 1;
				}else {
					visible = 0;
				}
			}else {
				visible = 0;
			}
			if (visible != 0) {
				switch (visibleEntries[counterH-1][0]) {
				case 0:
				case 1:
					// Types 0 and 1 each add one word to a record, so they are counted for the
					// output array size.
					shapeCount++;
					continue;
				default:
					continue;
				}
			}
		}
		int focusIndex = -1;
		int startCount = counterH;
		int entityIndex = sprites.length;
		while (entityIndex-- > 0) {
			Entity ent;
			if (!(ent = sprites[entityIndex]).removed && ent.visible) {
				if (Selector.holder == ent) {
					focusIndex = entityIndex;
				}
				int ex = ent.x;
				int ey = ent.y;
				Font ctrl = ent.anim;
				Object unusedRef = null;
				// The 32|index code sends sprites to the default drawing branch, where code&31
				// recovers the index, so only indices below 32 map back correctly.
				if (GameState.tryAddEntry(32|entityIndex, ex, ey, 0, ctrl.size, 36, 36)) {
					ent.updateState2();
					ent.placeSprite(visibleEntries[counterH-1][4], visibleEntries[counterH-1][5]);
					continue;
				}
				// For an entity off screen, only the auto-target item or the selected player's
				// enemy gets an edge arrow. The arrow is clamped along the screen edge the entity
				// lies beyond and rotated with a drawRegion transform.
				ent.stopMoving();
				int selFlag;
				int hovFlag;
				if (autoTarget && ent == cursorItem) {
					hovFlag = 1;
					selFlag = 0;
				}else {
					if (!hasSelection || ent != enemies[Controller.selectedPlayer]) {
						continue;
					}
					hovFlag = 0;
					if ((ent.traits&1) != 0) {
						selFlag = 1;
					}else {
						selFlag = 0;
					}
				}
				// off-screen arrow pointing at the entity
				int transform;
				int drawX;
				int drawY;
				int anchor;
				if (cursor < 30) {
					transform = 1;
					drawX = MathUtil.clampTo(235, MathUtil.scaleBy(5, cursorX));
					drawY = 30;
					anchor = 17;
				}else if (cursor > 290) {
					transform = 0;
					drawX = MathUtil.clampTo(235, MathUtil.scaleBy(5, cursorX));
					drawY = 290;
					anchor = 33;
				}else if (cursorX < 0) {
					transform = 5;
					drawX = 0;
					drawY = -20+MathUtil.clampTo(285, MathUtil.scaleBy(35, cursor));
					anchor = 6;
				}else if (cursorX > 240) {
					transform = 6;
					drawX = 232;
					drawY = -20+MathUtil.clampTo(285, MathUtil.scaleBy(35, cursor));
					anchor = 6;
				}else {
					continue;
				}
				int srcY;
				// The arrow row in cursorImage is 0 for the hover target, 6 for an enemy without
				// trait bit 1, and 12 for one with it.
				if (hovFlag != 0) {
					srcY = 0;
				}else if (selFlag == 0) {
					srcY = 6;
				}else {
					srcY = 12;
				}
				Controller.graphics.drawRegion(cursorImage, 0, srcY, 10, 6, transform, drawX, drawY, anchor);
			}
		}
		// Counts sprite entries, each of which adds one word (frame<<3|tint) to the record. The
		// selector entry is added after this count because it carries no extra word.
		int added = counterH-startCount;
		if (Selector.holder == null && Selector.canSelect()) {
			tryAddEntry(3, Selector.selectedX, Selector.selectedY, Selector.selectedZ, 3, 0, 0);
			Selector.finishTurn();
		}
		int outPos = 7;
		// Exact size: a 7-word header, 3 words per entry, and one extra word per sprite and per
		// type 0/1 item. The array is built every frame but only stored when recording.
		int[] outData = new int[7+counterH*3+added+shapeCount];
		int recording;
		// Recording runs only while unpaused with pendingAdvance set. A nonzero recordDelay counts
		// down and clears pendingAdvance when it reaches zero.
		if ((recording = !paused && pendingAdvance ? 1 : 0) != 0) {
			if (0 != recordDelay) {
				recordDelay--;
				if (0 == recordDelay) {
					pendingAdvance = false;
				}
			}
			outData[0] = centerX;
			outData[1] = centerY;
			outData[2] = focusIndex;
		}
		if (counterH > 0) {
			int frontIndex = -1;
			int selectorIndex = -1;
			int sortEnd;
			int scan = sortEnd = counterH;
			// Scanning downward leaves frontIndex at the lowest type 1 entry.
			while (scan-- > 0) {
				int type;
				if ((type = visibleEntries[scan][0]) == 1) {
					frontIndex = scan;
					continue;
				}
				if (type == 3) {
					selectorIndex = scan;
				}
			}
			if (frontIndex != -1) {
				// The type 1 entry is moved to the tail so it is drawn after the sorted rest. If
				// the selector's z is at least as large, the selector takes the very last slot
				// instead.
				if (selectorIndex != -1 && visibleEntries[selectorIndex][3] >= visibleEntries[frontIndex][3]) {
					int[] swap = visibleEntries[--sortEnd];
					visibleEntries[sortEnd] = visibleEntries[selectorIndex];
					visibleEntries[selectorIndex] = swap;
				}
				int[] swap = visibleEntries[--sortEnd];
				visibleEntries[sortEnd] = visibleEntries[frontIndex];
				visibleEntries[frontIndex] = swap;
			}
			// sort the remaining entries by depth
			while (sortEnd-- > 1) {
				int other = sortEnd;
				while (other-- > 0) {
					if (visibleEntries[other][2] < visibleEntries[sortEnd][2]) {
						int[] swap = visibleEntries[other];
						visibleEntries[other] = visibleEntries[sortEnd];
						visibleEntries[sortEnd] = swap;
					}
				}
			}
			for (int n = 0; n < counterH; n++) {
				if (recording != 0) {
					outData[outPos++] = visibleEntries[n][0]|(visibleEntries[n][1] <= 0 ? 64 : 0);
					outData[outPos++] = visibleEntries[n][4];
					outData[outPos++] = visibleEntries[n][5];
				}
				int type;
				switch (type = visibleEntries[n][0]) {
				case 0:
				case 1:
					if (visibleEntries[n][1] <= 0) {
						animator.tint = 0;
					}else {
						animator.tint = 2;
					}
					animator.draw(visibleEntries[n][4], visibleEntries[n][5], 1-type, true);
					if (recording != 0) {
						outData[outPos++] = animator.frame;
					}
					break;
				case 2:
					Controller.graphics.drawImage(markerImage, visibleEntries[n][4], visibleEntries[n][5], 36);
					break;
				case 3:
					Selector.moveCursorTo(visibleEntries[n][4], visibleEntries[n][5]);
					break;
				default:
					{
						int spriteIndex = visibleEntries[n][0]&31;
						Entity ent = sprites[spriteIndex];
						if (recording != 0) {
							outData[outPos++] = ent.anim.frame << 3|ent.anim.tint;
						}
						ent.draw(visibleEntries[n][4], visibleEntries[n][5]);
						break;
					}
				}
			}
		}
		if (recording != 0) {
			gridCells[historyWrite] = outData;
			// The ring wraps after 100 slots, and when full the oldest frame is overwritten. The
			// selector fields are stored after drawing, once moveCursorTo has run.
			historyCount = MathUtil.scaleBy(historyWrite = (historyWrite+1)%100, historyCount);
			outData[3] = Selector.selectedX;
			outData[4] = Selector.selectedY;
			outData[5] = Selector.selectedZ;
			outData[6] = Selector.anim.frame;
		}
		Controller.graphics.setClip(0, 0, 240, 320);
		if ((flags&8) != 0) {
			drawHud();
			// Redraw bits 134 repaint the bottom bar. The name box shows the auto-target item,
			// with a yellow tag when its marker bit 8 is set.
			if ((Controller.redrawFlags&134) != 0) {
				Controller.graphics.setColor(6710886);
				Controller.graphics.fillRect(0, 290, 240, 30);
				Controller.graphics.setColor(3359812);
				Controller.graphics.fillRect(0, 290, 240, 2);
				if (!paused) {
					Controller.graphics.setColor(1127219);
					Controller.graphics.fillRect(layout[21], layout[22], 104, 14);
					if (autoTarget && cursorItem != null) {
						Controller.drawText(cursorItem.name, layout[23], layout[24], 6);
						if ((cursorItem.markers&8) != 0) {
							Controller.graphics.setColor(16768256);
							Controller.graphics.fillRect(layout[25], layout[26], 6, Controller.fontHeight);
							Controller.graphics.setColor(0);
							Controller.graphics.drawRect(layout[25], layout[26], 6, Controller.fontHeight-1);
						}
					}
				}
			}
			if (!paused) {
				if (autoTarget && cursorItem != null && Entity.gauges[3] > 0) {
					int gaugeX = layout[18];
					int gaugeY = layout[19];
					Controller.graphics.drawImage(gaugeFrame, gaugeX, gaugeY, 20);
					// The fill width scales gauges[3] as a fraction of 256. With layout[20] at 100
					// and a gauge of 128, 50 pixels are shown.
					Controller.graphics.drawRegion(gaugeFill, 0, 0, layout[20]*Entity.gauges[3] >> 8, 3, 0, gaugeX+1, gaugeY+1, 20);
				}
				if (gameMode == 4 && menuBottom != null) {
					Controller.graphics.drawRegion(tallyBar, 0, 0, 88, 15, 1, layout[27], layout[29], 40);
					Controller.graphics.drawRegion(tallyBar, 0, 0, 88, 15, 0, layout[27], layout[30], 40);
					int iconX = layout[28]+9;
					Controller.graphics.drawImage(teamIconHome, iconX, layout[32], 3);
					Controller.graphics.drawImage(teamIconAway, iconX, layout[31], 3);
					int markX = layout[28]+18+1;
					for (int round = 0; round < 5; round++) {
						// Round r uses bits 8+2r and 8+2r+1: a value of 1 draws the first 8x8 cell
						// of menuBottom and 2 draws the second. Round 2, for example, reads bits
						// 12–13.
						int homeMark = scores[2] >> 8+(round << 1)&3;
						int awayMark = scores[3] >> 8+(round << 1)&3;
						int markCenter = markX+6;
						if (homeMark == 1) {
							Controller.graphics.drawRegion(menuBottom, 0, 0, 8, 8, 0, markCenter, layout[32]+1, 3);
						}else if (homeMark == 2) {
							Controller.graphics.drawRegion(menuBottom, 8, 0, 8, 8, 0, markCenter, layout[32]+1, 3);
						}
						if (awayMark == 1) {
							Controller.graphics.drawRegion(menuBottom, 0, 0, 8, 8, 0, markCenter, layout[31]+1, 3);
						}else if (awayMark == 2) {
							Controller.graphics.drawRegion(menuBottom, 8, 0, 8, 8, 0, markCenter, layout[31]+1, 3);
						}
						markX += 14;
					}
				}else if (gameMode == 5 && menuBottom != null) {
					Controller.graphics.drawRegion(tallyBarShort, 0, 0, 32, 15, 1, layout[33], layout[35], 40);
					Controller.graphics.drawRegion(tallyBarShort, 0, 0, 32, 15, 0, layout[33], layout[36], 40);
					int iconX = layout[34]+9;
					Controller.graphics.drawImage(teamIconHome, iconX, layout[38], 3);
					Controller.graphics.drawImage(teamIconAway, iconX, layout[37], 3);
					int markX = layout[34]+18+6;
					// Mode 5 shows a single mark, read from bits 18–19.
					int homeMark = scores[2] >> 18&3;
					int awayMark = scores[3] >> 18&3;
					if (homeMark == 1) {
						Controller.graphics.drawRegion(menuBottom, 0, 0, 8, 8, 0, markX, layout[38]+1, 3);
					}else if (homeMark == 2) {
						Controller.graphics.drawRegion(menuBottom, 8, 0, 8, 8, 0, markX, layout[38]+1, 3);
					}
					if (awayMark == 1) {
						Controller.graphics.drawRegion(menuBottom, 0, 0, 8, 8, 0, markX, layout[37]+1, 3);
					}else if (awayMark == 2) {
						Controller.graphics.drawRegion(menuBottom, 8, 0, 8, 8, 0, markX, layout[37]+1, 3);
					}
				}else if (Controller.settings[6] == 1) {
					// minimap of the pitch
					Controller.graphics.setClip(0, 30, 240, 260);
					Controller.graphics.setColor(16777215);
					Controller.graphics.drawRect(layout[39]-34, layout[40]-24, 34, 48);
					Controller.graphics.drawRect(layout[39], layout[40]-24, 34, 48);
					Controller.graphics.drawRect(layout[39]-34, layout[40]-13, 10, 26);
					Controller.graphics.drawRect(layout[39]+34-10, layout[40]-13, 10, 26);
					Controller.graphics.drawRect(layout[39]-34, layout[40]-5, 2, 10);
					Controller.graphics.drawRect(layout[39]+34-2, layout[40]-5, 2, 10);
					Controller.graphics.drawArc(layout[39]-6, layout[40]-6, 12, 12, 0, 360);
					// The two sides swap drawing order every 16 frames, so neither side stays
					// permanently drawn on top.
					if (!paused && 0 != (Controller.frameTicks&16)) {
						drawSide(0);
						drawSide(1);
					}else {
						drawSide(1);
						drawSide(0);
					}
					drawBallMarker(Selector.selectedX, Selector.selectedY);
					drawHighlight(highlightX, highlightY);
					Controller.graphics.setClip(0, 0, 240, 320);
				}
			}
		}else if (Controller.redrawFlags != 0) {
			Controller.graphics.setColor(6710886);
			Controller.graphics.fillRect(0, 0, 240, 30);
			Controller.graphics.fillRect(0, 290, 240, 30);
			Controller.graphics.setColor(3359812);
			Controller.graphics.fillRect(0, 28, 240, 2);
			Controller.graphics.fillRect(0, 290, 240, 2);
		}
		Controller.drawOverlay(160, true);
		if (0 != animTick) {
			// animTick values above 40 only count down. From 40 to 1 a band centered at y 210
			// grows over the last two ticks and shrinks over the first two; at 39 its height is
			// (40-39)*22/2 = 11.
			if (animTick <= 40) {
				int bandHeight;
				if (animTick >= 38) {
					bandHeight = (40-animTick)*22/2;
				}else if (2 < animTick) {
					bandHeight = 22;
				}else {
					bandHeight = animTick*22/2;
				}
				int bandTop;
				int bandBottom = (bandTop = 210-(bandHeight >> 1))+bandHeight;
				if (2 < animTick && animTick < 38) {
					int textX = 0;
					int textWidth = Controller.textWidth(statusText)+2;
					int lineWidth;
					if (animTick > 35) {
						// The rule lines slide in over ticks 37–36 and out over ticks 5–3. At tick
						// 4 the width is (4-2)*240/3 = 160, and the text offset moves in step with
						// it.
						lineWidth = (38-animTick)*240/3;
						if (Controller.displayMode != 128) {
							textX = (38-animTick)*textWidth/3;
						}
					}else if (animTick > 5) {
						lineWidth = 240;
						if (Controller.displayMode != 128) {
							textX = textWidth;
						}
					}else {
						lineWidth = (animTick-2)*240/3;
						if (Controller.displayMode != 128) {
							textX = (animTick-2)*textWidth/3;
						}
					}
					Controller.graphics.setColor(13421772);
					Controller.graphics.fillRect(240-lineWidth, bandTop-1, lineWidth, 1);
					Controller.graphics.fillRect(0, bandBottom, lineWidth, 1);
					if (Controller.displayMode != 128) {
						// With flags2 bit 4 set the status text enters from the right edge;
						// otherwise it enters from the left.
						if ((flags2&4) != 0) {
							textX = 240-textX;
						}else {
							textX -= textWidth;
						}
					}
					if (lineWidth == 240) {
						Controller.graphics.drawImage(Controller.teamBadges[0], 45, 210, 6);
						Controller.graphics.drawImage(Controller.teamBadges[1], 195, 210, 10);
						// Display mode 128 shows the packed totals, adding slots 4 and 5 in mode
						// 5. Otherwise it shows slots 0 and 1, with the side flagged in flags2
						// blinking every 4 frames.
						if (Controller.displayMode == 128) {
							int homeTotal = scores[2]&255;
							int awayTotal = scores[3]&255;
							if (gameMode == 5) {
								homeTotal += scores[4];
								awayTotal += scores[5];
							}
							Controller.setFont(Controller.scoreFont, Controller.scoreFontColor);
							Controller.drawText(String.valueOf(homeTotal), 100, 210, 10);
							Controller.drawText(String.valueOf(awayTotal), 140, 210, 6);
							Controller.setFont(Controller.textFont, Controller.textFontColor);
							Controller.drawText("-", 120, 210, 3);
						}else {
							Controller.setFont(Controller.scoreFont, Controller.scoreFontColor);
							if (paused || 0 == (flags2&8) || 0 == (Controller.frameTicks&4)) {
								Controller.drawText(String.valueOf(scores[0]), 100, 210, 10);
							}
							if (paused || 0 == (flags2&4) || 0 == (Controller.frameTicks&4)) {
								Controller.drawText(String.valueOf(scores[1]), 140, 210, 6);
							}
							Controller.setFont(Controller.textFont, Controller.textFontColor);
							Controller.drawText("-", 120, 210, 3);
							Controller.drawText(statusText, textX+1, bandBottom+10+2, 20);
						}
					}
				}
			}
			if (!paused) {
				animTick--;
			}
		}
		drawFade();
		if (!paused && !frozen) {
			if ((flags&8) == 0) {
				Controller.rightSoftKey = -1;
				Controller.leftSoftKey = 338;
				Controller.drawSoftKeys();
			}
			// Blinks a small triangle in the bottom-left corner, every other 8 frames.
			if (0 == (Controller.frameTicks&8)) {
				Controller.graphics.setColor(1127219);
				Controller.graphics.fillRect(4, 318, 1, 1);
				Controller.graphics.fillRect(3, 317, 3, 1);
				Controller.graphics.fillRect(2, 316, 5, 1);
				Controller.graphics.fillRect(1, 315, 7, 1);
			}
		}
		// Pause is checked after the whole frame is drawn, so it takes effect on the next call.
		if (!paused && (Controller.keyStates[4]&32) != 0) {
			paused = true;
		}
	}

}
