/**
 * Runs a tick-driven state machine over static fields. A request for the next state is written to
 * lastPressed, and each call of updateState compares it with the current state in lastHovered: it
 * runs the old state's leaving actions, shifts the states along, runs the new state's entering
 * actions, then runs one tick of whatever state is current. Per-tick steps advance a sub-step in
 * cursorX2, count down stateTimer and request the next state through lastPressed, so a change
 * takes effect on the following call. flags2 holds event bits that decide what follows a stop,
 * while flags and scores hold the outcome. setRaceMode moves the activeCount and timeLimit window,
 * and computeScore turns the camera position, elapsed and count into points added to carryOver.
 */
public final class GameState {
	// Leaves the previous state and enters the requested one when it changed, then runs the current state for one tick.
	private static final void updateState() {
		// i is shared by the loops in several cases below, so each loop sets it again before use.
		int i;
		// Transitions run only when a new state has been requested; otherwise only the per-tick
		// switch at the end executes, and while both values are -1 nothing runs, since no case
		// matches -1.
		if(lastPressed != lastHovered) {
			// Leaving actions, keyed by the old current state before lastHovered is overwritten.
			switch(lastHovered) {
				case 0:
					// Picks the orientation by a coin flip from MathUtil.random(2) before leaving
					// the opening state.
					setOrientation(MathUtil.random(2) == 0);
					flags |= 8;
					cueTimer = 204;
					updateScores(false);
					break;
				case 1:
					focusTimer = 0;
					// focusIndex is stamped with the frame tick only in mode 64, and only while
					// the away side has no score.
					if(GameCanvas.gameMode == 64)
					{
						if(scores[GameCanvas.awaySide] == 0) {
							focusIndex = GameCanvas.frameTick;
						}
					}
					break;
				case 2:
					if(0x10 == GameCanvas.gameMode && 0 == GameCanvas.busyCount) {
						// In mode 16 at phase2 6, the flags2 bit of the local player (8 for player
						// 0, 4 for player 1) ends the phase, and the break skips the delay below.
						if(6 == phase2 && (0 == GameCanvas.playerIndex && 0 != (flags2 & 8) || 1 == GameCanvas.playerIndex && 0 != (flags2 & 4))) {
							endPhase();
							break;
						}
						// The short delay is primed on every exit from state 2 except an exit into
						// state 8.
						if(lastPressed != 8) {
							delayTicks = 8;
						}
					}
					break;
				case 3:
					lastDir = side;
					Entity.resetModeState();
					resetLimits();
					// Reordering is skipped when the next state is 16 or 4; leaving state 4 later
					// reorders both sides itself.
					if(lastPressed != 16 && lastPressed != 4) {
						reorderPieces(0);
						reorderPieces(1);
					}
					updateScores(false);
				// Leaving state 3 falls through into this case, so it also sets flag value 8.
				case 16:
					flags |= 8;
					break;
				case 4:
					lastDir = side;
					// Bit 4096, or bit 2048 on a target that already carries kindCode 8, marks the
					// target dead with kindCode 16. Otherwise the target only gains kindCode 8 and
					// a mode change, so a second 2048 event on the same target reaches the first
					// branch.
					if((flags2 & 4096) != 0 || (flags2 & 2048) != 0 && (rightTarget.kindCode & 8) != 0) {
						rightTarget.kindCode |= 16;
						rightTarget.dead = true;
						int deadCount = 11;
						// Walks the 11 sprites from rightTarget.slot, counting dead ones down from
						// 11. The fifth dead sprite brings deadCount to 6, below 7, which gives
						// this side 0 and the other side 3, writes the other side into the low
						// bits of flags while keeping bits 0x3c, and leaves the loop.
						for(i = rightTarget.slot + 11; i --> rightTarget.slot;) {
							if(sprites[i].dead && --deadCount < 7) {
								scores[rightTarget.side] = 0;
								scores[1 - rightTarget.side] = 3;
								flags = flags & 0x3c | 1 - rightTarget.side;
								entities[0] = null;
								// Outside mode 64 the outcome is shown through state 16; in mode
								// 64 control goes straight to canvas state 67.
								if(GameCanvas.gameMode != 64) {
									lastPressed = 16;
								} else {
									GameCanvas.changeState(67);
								}
								break;
							}
						}
						// A headerFlagB 2 link is cleared on both ends before the target is
						// removed.
						if(rightTarget.headerFlagB == 2) {
							rightTarget.leader.leader = null;
							rightTarget.leader.headerFlagB = 0;
							rightTarget.leader = null;
							rightTarget.headerFlagB = 0;
							GameCanvas.lastSelected++;
						}
						// A removed target with flags bit 1 swaps phase with the first living
						// entry of GameCanvas.cards in its side's block of 11, which starts at 0
						// for side 0 and at 16 otherwise.
						if((rightTarget.flags & 1) != 0) {
							int h = 0;
							if(!(rightTarget.side == 0)) {
								h = 16;
							}
							for(i = 0; i < 11; i++)	{
								Entity e;
								if(!(e = GameCanvas.cards[i + h]).dead) {
									GameCanvas.swapSprites(rightTarget.phase, (e).phase);
									break;
								}
							}
						}
					} else {
						rightTarget.kindCode |= 8;
						if((rightTarget.flags & 1) != 0) 
							rightTarget.setMode(32, true);
						else 
							rightTarget.setMode(17, true);
					}
					// Both branches end by clearing the followed entity, reordering both sides and
					// setting pendingAdvance, which entering state 4 clears again.
					focusEntity = null;
					reorderPieces(0);
					reorderPieces(1);
					pendingAdvance = true;
					break;
				case 5:
					lastDir = side;
					break;
				case 6:
					focus = null;
					break;
				case 9:
					finishFlag = false;
					break;
				case 10:
					if(GameCanvas.gameMode != 32) {
						focus = null;
					}
					offsetPair = null;
					cueTimer = 204;
					break;
				case 13:
					// The formation advances only when another one exists and flags2 holds bit 4
					// or 8; count restarts at 1 because computeScore divides by it.
					if(formationIndex < spriteDefCount - 1 && (flags2 & 12) != 0) {
						count = 1;
						formationIndex++;
					}
					focus.setSectorTime(0);
					break;
				case 14:
					focus = null;
					break;
			}
			// Shifts the history: the old current state becomes lastSelected and the requested
			// state becomes current before the entering actions run.
			lastSelected = lastHovered;
			lastHovered = lastPressed;
			// nCount and jCount carry the aim coordinates chosen when entering states 6 and 7.
			int nCount = 0, jCount = 0;
			int ground;
			// Entering actions of the new current state.
			switch (lastPressed) {
				case 0:
					GameCanvas.setScreen(0, 3);
					// colorIndexes, indexed by statusFlags[10], picks the scene: value 1 selects
					// the positionTable row, and value 2 being clear sets the orientation flag.
					byte entry = colorIndexes[GameCanvas.statusFlags[10]];
					sceneIndex = entry & 1;
					setOrientation((entry & 2) != 2);
					GameCanvas.openResource("/u");
					GameCanvas.releaseBuffers();
					// Each positionTable row holds six x,y pairs: the anchor, the first pan point,
					// then the waypoints the opening steps load into offsetPair one after another.
					anchorX = positionTable[sceneIndex][0];
					anchorY = positionTable[sceneIndex][1];
					focusEntity = null;
					offsetPair = new int[2];
					offsetPair[0] = positionTable[sceneIndex][2];
					offsetPair[1] = positionTable[sceneIndex][3];
					resetState(false);
					cursorX2 = 0;
					Controller.aimAt(0, 0, 0x24, true);
					Entity.setGlobalFlag(0x96);
					// i runs from sprites.length - 1 down to 0.
					for(i = sprites.length; i --> 0;) {
						sprites[i].setMode(12, true);
					}
					flags &= 3;
					EffectPlayer.play(7, true);
					autoTarget = false;
					hasSelection = false;
				break;
				case 1:
					// In mode 16, phase2 of 7 or more gives the start to the away side and
					// anything lower gives it to the local player; side, playerLane and otherSide
					// are set together.
					if(16 == GameCanvas.gameMode) {
						if(7 <= phase2) 
						{
							GameCanvas.statusFlags[16] = 3;
							side = GameCanvas.awaySide;
							playerLane = GameCanvas.awaySide;
							otherSide = GameCanvas.playerIndex;
						} else {
							GameCanvas.statusFlags[16] = 1;
							side = GameCanvas.playerIndex;
							playerLane = GameCanvas.playerIndex;
							otherSide = GameCanvas.awaySide;
						}
						resetPieces(false, true);
						sprites[11 * GameCanvas.awaySide].timers[5] = 0;
					}
					Controller.aimAt(0, 0, 0x24, true);
					focusEntity = null;
					offsetPair = null;
					anchorX = 0;
					anchorY = 0;
					// playerLane gains value 2 when a race window ends without a selection; XOR
					// with 3 clears that value and flips the low bit (2 becomes 1, 3 becomes 0),
					// and the side and orientation follow.
					if((playerLane & 2) != 0) {
						playerLane ^= 3;
						setSide(playerLane, false);
						setOrientation(!mirrored);
					}
					Entity.setLineSegment(0, -8704, 0, 8704, 0);
					Entity.setLineSegment(0, 8704, 0, -8704, 1);
					Entity.setSideLimit(2342, 0);
					Entity.setSideLimit(2342, 1);
					Entity.setSideMask(80, 0);
					Entity.setSideMask(80, 1);
					Entity.setGlobalFlag(0x96);
					Entity.setFormationTargets(0, -6720, 0, Entity.boundsTable[0][3] << 8, -Entity.boundsTable[0][3] << 8);
					Entity.setFormationTargets(1, 0, 6720, Entity.boundsTable[1][3] << 8, -Entity.boundsTable[1][3] << 8);
					for(i = sprites.length; i-- > 0;) {
						sprites[i].setMode(24, true);
						sprites[i].alive = true;
					}
					Entity[] pair;
					// The two nearest pieces are sorted so that pair[0] has the smaller goalY.
					// pair[0] gets mode 4 for the local player or 22 otherwise, and pair[1] gets
					// mode 23.
					if((pair = findNearestN(side, 2, 0x3f, false, true))[0].goalY > pair[1].goalY) {
						Entity tmp = pair[0];
						pair[0] = pair[1];
						pair[1] = tmp;
					}
					if(GameCanvas.playerIndex == side) {
						pair[0].setMode(4, true);
					} else {
						pair[0].setMode(22, true);
					}
					pair[1].setMode(23, true);
					setFocus(pair[0]);
					setFocus(findNearest(otherSide, 1, false, true));
					// The other side's two nearest pieces are moved only when both exist and
					// neither has flags bit 1. They go to goalY -2854 and 2854, with goalX 768 and
					// 512 signed by otherSide.
					if((pair = findNearestN(otherSide, 2, 0x3f, false, true))[0] != null && pair[1] != null && ((pair[0].flags | pair[1].flags) & 1) == 0) {
						if(pair[0].goalY > pair[1].goalY) {
							Entity tmp = pair[0];
							pair[0] = pair[1];
							pair[1] = tmp;
						}
						if(otherSide == 0) {
							pair[0].goalX = -768;
							pair[1].goalX = -512;
						} else {
							pair[0].goalX = 768;
							pair[1].goalX = 512;
						}
						pair[0].goalY = -2854;
						pair[1].goalY = 2854;
					}
					Entity temp2;
					if(GameCanvas.playerIndex == side && (temp2 = findNearest(otherSide, 193, false, false)) != null) {
						temp2.goalY = 0;
					}
					// Outside mode 16 a banner is shown; screen 123 is used only in race mode 2
					// while activeCount is still 0.
					if(GameCanvas.gameMode != 16) {
						if(gameMode == 2 && activeCount == 0) {
							GameCanvas.setScreen(123, 0);
						} else {
							GameCanvas.setScreen(232, 0);
						}
						EffectPlayer.play(3, false);
						pendingAdvance = true;
					}
					autoTarget = true;
					hasSelection = true;
				break;
				case 2:
					flags2 = 0;
					rightTarget = null;
					Entity.setSideMask(66, 0);
					Entity.setSideMask(66, 1);
					Entity.setGlobalFlag(durations[0]);
					// Modes with bit 4 or 16 reset the limits; other modes request a redraw and
					// save achievement 0 unless isFirstAchievement reports true.
					if((GameCanvas.gameMode & 20) != 0) {
						resetLimits();
					} else {
						needsRedraw = true;
						if(!GameCanvas.isFirstAchievement()) {
							GameCanvas.saveAchievement(0);
						}
					}
					autoTarget = true;
					hasSelection = true;
				break;
				case 3:
					needsRedraw = false;
					// flags2 bits 4 and 8 mark a scoring event. In modes with bit 4 or 16 the
					// state then only waits 40 ticks and hands the side to the local player.
					if(0 != (flags2 & 12)) {
						if((GameCanvas.gameMode & 20) != 0) {
							stateTimer = 40;
							setSide(GameCanvas.playerIndex, false);
							break;
						}
						goalTimer = 10;
						// temp is activeCount capped at timeLimit and scaled by spawnInterval /
						// 600, plus 90 in race modes above 1. It gains 1 while time remains, or
						// value 0x80 once time is up. Example: activeCount 300 with spawnInterval
						// 60 gives 30, plus 1 = 31.
						int temp = (activeCount < timeLimit ? activeCount : timeLimit) * spawnInterval / 600;
						if(gameMode > 1) {
							temp += 90;
						}
						if(activeCount < timeLimit) {
							temp++;
						} else {
							temp |= 0x80;
						}
						Entity temp3;
						if(backupTarget != null) {
							temp3 = backupTarget;
						} else {
							temp3 = activeUnit;
						}
						// Bit 4 passes 1 as addEntity's first argument; otherwise 0 is passed.
						if((flags2 & 4) != 0) {
							addEntity(1, temp3, temp);
						} else {
							addEntity(0, temp3, temp);
						}
						stateTimer = 90;
						EffectPlayer.stop();
						EffectPlayer.play(7, false);
						focusCamera();
						break;
					}
					// The chain below checks flags2 in priority order and shows the matching
					// banner. stateTimer sets how long state 3's per-tick step waits before
					// dispatching.
					if( 0 != (flags2 & 1536) ) {
						EffectPlayer.play(4, false);
						GameCanvas.setScreen(135, 0);
						stateTimer = 40;
						// scoreCounts keeps per-side tallies at base indices 9, 12 and 15, offset
						// by side.
						scoreCounts[12 + rightTarget.side]++;
					} else if(GameCanvas.gameMode != 64 && activeCount >= timeLimit) {
						if(gameMode == 3 || gameMode == 1) {
							EffectPlayer.play(6, false);
							GameCanvas.setScreen(119, 0);
						} else {
							EffectPlayer.play(5, false);
							GameCanvas.setScreen(165, 0);
						}
						stateTimer = 45;
					} else if(GameCanvas.gameMode == 64 && elapsed > 3000) {
						GameCanvas.setScreen(13, 0);
						stateTimer = 45;
					} else if((flags2 & 256) != 0) {
						EffectPlayer.play(4, false);
						GameCanvas.setScreen(296, 0);
						stateTimer = 40;
						scoreCounts[15 + hitSprite.side]++;
					} else if( 0 != (flags2 & 3) ) {
						if((GameCanvas.gameMode & 20) != 0) {
							rightTarget = sprites[11 * GameCanvas.awaySide];
							stateTimer = 40;
						} else {
							rightTarget = activeUnit;
							stateTimer = 40;
						}
						EffectPlayer.play(4, false);
						GameCanvas.setScreen(360, 0);
					} else if( 0 != (flags2 & 48) ) {
						if((GameCanvas.gameMode & 20) != 0) {
							rightTarget = sprites[11 * GameCanvas.awaySide];
							stateTimer = 40;
						} else {
							rightTarget = activeUnit;
							stateTimer = 40;
						}
						EffectPlayer.play(4, false);
						// Screen 83 is used when exactly one of these holds: bit 16 is set, or
						// rightTarget is on a nonzero side; otherwise screen 161 is used.
						if(((0 != (flags2 & 16)? 1 : 0) ^ (0 != rightTarget.side? 1 : 0)) != 0)
							GameCanvas.setScreen(83, 0);
						else
							GameCanvas.setScreen(161, 0);
					}
					Entity.setGlobalFlag(60);
				break;
				case 4:
					pendingAdvance = false;
					focusEntity = rightTarget;
					rightTarget.setSectorTime(-1);
					rightTarget.offsetX = 0;
					rightTarget.offsetY = 0;
					// The target is placed 256 units beyond the camera x, on the side of its sign,
					// at the camera's y.
					if(cameraX > 0) {
						rightTarget.posX = cameraX + 256;
					} else {
						rightTarget.posX = cameraX - 256;
					}
					rightTarget.posY = cameraY;
					rightTarget.setMode(29, true);
					Entity.setSideLimit(1280, 0);
					Entity.setSideLimit(1280, 1);
					Entity.setSideMask(98, 0);
					Entity.setSideMask(98, 1);
					Entity.setGlobalFlag(60);
					setFocus(rightTarget);
					if((flags2 & 4096) == 0 && (rightTarget.kindCode & 8) == 0) {
						currentScreen = 0xffff00;
					} else {
						currentScreen = 0xff0000;
					}
					GameCanvas.setScreen(-1, 5);
					stateTimer = 40;
				break;
				case 5:
					stateTimer = 30;
					// In race mode 4, each turn uses one of the side's remaining turns in scores[4
					// + side]. The low byte of scores[2 + side] counts successes, and each cycle
					// writes a two-bit code at bit 8 + 2 * cycleCount: 1 for success, 2 for
					// failure. Example: a success in cycle 2 adds 1 plus 1 << 12.
					if(gameMode == 4) {
						scores[4 + side]--;
						if( (flags2 & 0xC) != 0) {
							scores[2 + side]++;
							scores[2 + side] += 1 << (8 + (cycleCount << 1));
						} else {
							scores[2 + side] += 2 << (8 + (cycleCount << 1));
						}
						// The result is decided early once one side's successes exceed what the
						// other side can still reach with its remaining turns. flags keeps value
						// 8, gains 0x10, and its low bit names the winner.
						if( (scores[2] & 0xff) > (scores[3] & 0xff) + scores[5] ) {
							flags = flags & 8 | 0x10;
						} else if( (scores[2] & 0xff) + scores[4] < (scores[3] & 0xff) ) {
							flags = flags & 8 | 1 | 0x10;
						}
					} else {
						// In other race modes a success increments the turn count, and 0x40000 or
						// 0x80000 records this cycle's result. Counts are compared only after side
						// 1 has gone, and equal counts leave the outcome open.
						if( (flags2 & 0xC) != 0) {
							scores[4 + side]++;
							scores[2 + side] |= 0x40000;
						} else {
							scores[2 + side] |= 0x80000;
						}
						if(side == 1 && scores[4] != scores[5]) {
							if(scores[4] > scores[5]) {
								flags = flags & 8 | 0x10;
							} else {
								flags = flags & 8 | 1 | 0x10;
							}
						}
					}
					// Outside mode 128, a clear flags value 2 starts the result sequence;
					// otherwise the next available piece gets mode 37.
					if(GameCanvas.gameMode != 128 && (flags & 2) == 0) {
						lastPressed = 16;
					} else {
						nextAvailablePiece().setMode(37, true);
						autoTarget = true;
						hasSelection = false;
					}
				break;
				case 6:
					// The aim point takes its x sign from flags2 bit 16 and its y sign from bit
					// 64.
					offsetPair = new int[2];
					if((flags2 & 16) != 0) {
						nCount = -13259;
					} else {
						nCount = 13259;
					}
					if((flags2 & 64) != 0) {
						jCount = 8523;
					} else {
						jCount = -8523;
					}
					Controller.aimAt(nCount, jCount, 0x24, true);
					scoreCounts[9 + side]++;
					arrangeCorner(null);
					EffectPlayer.play(4, false);
					autoTarget = true;
					hasSelection = true;
				break;
				case 7:
					if((flags2 & 16) != 0) {
						nCount = -12032;
					} else {
						nCount = 12032;
					}
					if((flags2 & 64) != 0) {
						jCount = 2345;
					} else {
						jCount = -2345;
					}
					Controller.aimAt(nCount, jCount, 0x24, true);
					Entity.setGlobalFlag(200);
					Entity e;
					// The piece nearest for mask 0xfe becomes the actor: it gets mode 9 and focus
					// for the local player, or mode 34 otherwise; all other pieces get mode 21.
					e = findNearest(side, 0xfe, false, true);
					for(i = sprites.length; i --> 0;) {
						if(sprites[i] != e) {
							sprites[i].setMode(21, true);
						} else {
							if(side == GameCanvas.playerIndex) {
								sprites[i].setMode(9, true);
								setFocus(sprites[i]);
							} else {
								sprites[i].setMode(34, true);
							}
						}
					}
					Entity.setFormationTargets(0, -4480, 2240, Entity.boundsTable[0][3] << 8, -Entity.boundsTable[0][3] << 8);
					Entity.setFormationTargets(1, -2240, 4480, Entity.boundsTable[1][3] << 8, -Entity.boundsTable[1][3] << 8);
					Entity.resetToTargets();
					// If the piece nearest for mask 0xfb is not the actor, it moves to x ±8064 by
					// side and to y ±4352 by the sign of its y.
					temp2 = findNearest(side, 0xfb, false, true);
					if(temp2 != e) {
						if(side == 0) {
							temp2.posX = -8064;
						} else {
							temp2.posX = 8064;
						}
						if(temp2.posY > 0) {
							temp2.posY = 4352;
						} else {
							temp2.posY = -4352;
						}
					}
					EffectPlayer.play(4, false);
					autoTarget = true;
					hasSelection = true;
				break;
				case 8:
					lastDir = side;
					// laneStarts[side][0] gives the x of a vertical line used for both sides; the
					// direction it is drawn in depends on side.
					ground = laneStarts[side][0];
					if(side == 0) {
						Entity.setLineSegment(ground, 8704, ground, -8704, 0);
						Entity.setLineSegment(ground, 8704, ground, -8704, 1);
					} else {
						Entity.setLineSegment(ground, -8704, ground, 8704, 0);
						Entity.setLineSegment(ground, -8704, ground, 8704, 1);
					}
					Entity.setSideMask(82, 0);
					Entity.setSideMask(82, 1);
					autoTarget = true;
					hasSelection = true;
				break;
				case 9:
					// flags2 bit 2 picks the negative-y end; otherwise the positive-y end is used,
					// each with a matching line and view range.
					if( (flags2 & 2) != 0 ) {
						Controller.aimAt(cameraX, -8864, 512, true);
						Entity.setLineSegment(-13440, -8448, 13440, -8448, side);
						setViewRange(cameraX - 3360, -4352);
					} else {
						Controller.aimAt(cameraX, 9120, 512, true);
						Entity.setLineSegment(13440, 8192, -13440, 8192, side);
						setViewRange(cameraX - 3360, 8704);
					}
					Entity.setSideLimit(2432, otherSide);
					Entity.setSideMask(0x62, otherSide);
					Entity.setSideLimit(1792, side);
					Entity.setSideMask(0x72, side);
					Entity.setGlobalFlag(0x69);
					// For the local player, the nearest of three pieces gets mode 5, the second
					// gets focus, and the cursor and the third are moved aside. The other side's
					// two nearest are offset one unit further, and either of them may be null.
					if(side == GameCanvas.playerIndex) {
						Entity[] zones;
						(zones = findNearestN(side, 3, 0xc1, false, true))[0].setMode(5, true);
						setFocus(zones[1]);
						cursorItem.moveAside(768, 1280);
						cursorItem.setMode(6, true);
						zones[2].moveAside(-768, 3840);
						zones[2].setMode(26, true);
						if((zones = findNearestN(otherSide, 2, 0xc1, false, false))[0] != null) {
							zones[0].moveAside(768, 1281);
						}
						if(zones[1] != null) {
							zones[1].moveAside(-768, 3841);
						}
					} else {
						Entity zones[] = findNearestN(side, 3, 0xc1, false, true);
						zones[0].setMode(25, true);
						zones[1].moveAside(768, 1280);
						zones[1].setMode(27, true);
						zones[2].moveAside(-768, 3840);
						zones[2].setMode(26, true);
						setFocus(findNearest(otherSide, 0xc1, false, true));
						cursorItem.moveAside(0, 2432);
						cursorItem.setMode(6, true);
					}
					EffectPlayer.play(4, false);
					autoTarget = true;
					hasSelection = false;
				break;
				case 10:
					arrangeLineup(focus);
					GameCanvas.setScreen(149, 0);
					EffectPlayer.play(4, false);
					autoTarget = true;
					hasSelection = true;
				break;
				case 11:
					pendingAdvance = false;
					activeUnit = null;
					backupTarget = null;
					Entity.setLineSegment(0, -8704, 0, 8704, 0);
					Entity.setLineSegment(0, 8704, 0, -8704, 1);
					setOrientation(false);
					// layoutTable[formationIndex] supplies the start point; its entries 2 and 3
					// are the switches computeScore uses for scaling.
					anchorX = layoutTable[formationIndex][0];
					anchorY = layoutTable[formationIndex][1];
					cameraX = anchorX;
					cameraY = anchorY;
					Entity.resetModeState();
					setSide(0, false);
					resetLimits();
					updateScores(false);
					for(i = sprites.length; i -->  0;) {
						Entity p;
						if(((p = sprites[i]).flags & 1) != 0) {
							p.setMode(32, true);
						} else {
							p.setMode(17, true);
						}
					}
					// focusIndex and elapsed restart here so that elapsed measures only the new
					// attempt.
					focusIndex = 0;
					elapsed = 0;
					needsRedraw = true;
				break;
				case 0xc:
					flags2 = 0;
					rightTarget = null;
					Entity.setSideMask(66, 0);
					Entity.setSideMask(66, 1);
					Entity.setGlobalFlag(durations[0]);
					resetLimits();
					autoTarget = true;
					hasSelection = true;
					// Requires focus to be set, because setSectorTime is called on it.
					focus.setSectorTime(-1);
				break;
				case 0xd:
					stateTimer = 40;
				break;
				case 0xe:
					lastDir = side;
					arrangeFreeKick((Entity)null);
					GameCanvas.setScreen(150, 0);
					EffectPlayer.play(4, false);
					autoTarget = true;
					hasSelection = false;
				break;
				case 0xF:
					lastDir = side;
					flags2 = 0;
					rightTarget = null;
					setOrientation(side == 1);
					for(i = sprites.length; i --> 0;) {
						Entity s = sprites[i];
						// Pieces are scattered around their cameraStep column: x is cameraStep *
						// 256 - 1536 plus a random offset, and y is a random distance into the
						// positive half for side 0 or the negative half otherwise.
						s.posX = (s.cameraStep << 8) - 1536 + MathUtil.random(256);
						if(s.side == 0) {
							s.posY = 256 + MathUtil.random(1024);
						} else {
							s.posY = -256 - MathUtil.random(1024);
						}
						s.setMode(29, true);
					}
					Entity p;
					// The next available piece is set up, and its label becomes statusText.
					initPlayers(p= nextAvailablePiece());
					if(GameCanvas.gameMode != 128 && gameMode == 4 && side == 0 && cycleCount == 0) {
						GameCanvas.setScreen(301, 0);
					}
					EffectPlayer.play(4, false);
					statusText = (p).label;
					resetState(true);
					autoTarget= true;
					hasSelection= false;
				break;
				case 16:
					// Mode 128 jumps to the final step with a 40-tick wait. Otherwise flags value
					// 2 gives a 10-tick wait; if that value is clear, the camera follows
					// Entity.leader2 and the path depends on whether flags' low bits match the
					// local player: step 0 on a match, else step 2, or step 1 in race modes 4 and
					// 5.
					if(GameCanvas.gameMode == 128) {
						animTick = 40;
						stateTimer = 40;
						cursorX2 = 7;
						flags |= 2;
					} else {
						if((flags & 2) != 0) {
							EffectPlayer.play(7, true);
							stateTimer = 10;
							cursorX2 = 7;
						} else {
							EffectPlayer.play(7, true);
							focusCamera();
							focusEntity = Entity.leader2;
							resultFade = 128;
							if((flags & 3) == GameCanvas.playerIndex) {
								cursorX2 = 0;
								GameCanvas.openResource("/u");
								GameCanvas.releaseBuffers();
							} else {
								if(gameMode != 4 && gameMode != 5) {
									cursorX2 = 2;
								} else {
									cursorX2 = 1;
								}
							}
							// flags & 0x33 clears values 4 and 8 and keeps the result bits.
							flags &= 0x33;
							autoTarget = false;
							hasSelection = false;
						}
					}
				break;
			}
		}
		// Per-tick step of the current state. Most cases return early while waiting or fall
		// through to cursorX2++ to advance a sub-step.
		switch (lastHovered) {
			case 0:
				// keyStates[4] bit 64 skips the opening by jumping to step 9 with 3 ticks left,
				// which then counts down in the default branch.
				if((cursorX2 < 9 || stateTimer > 3) && (GameCanvas.keyStates[4] & 64) != 0) {
					stateTimer = 3;
					cursorX2 = 9;
				}
				switch(cursorX2) {
					case 0:
					case 1: case 5: case 8:
						// Steps 0, 1, 5 and 8 wait until the pan point is within 204 of the
						// anchor. Only the move from 0 to 1 loads the next waypoint; from 5 and 8
						// the increment moves on to 6 or 9.
						if(MathUtil.distance(offsetPair[0] - anchorX, offsetPair[1] - anchorY) < 204 && ++cursorX2 == 1) {
							offsetPair[0] = positionTable[sceneIndex][4];
							offsetPair[1] = positionTable[sceneIndex][5];
						}
						return;
					case 2:
						// Waits until the first living sprite from slot 11 onward, in laneMap
						// order, has indexI above 1, then loads waypoint pair 6,7.
						for(i = 0; i < Entity.laneMap.length; i++) {
							Entity p;
							if(!(p=sprites[11 + Entity.laneMap[i]]).dead) {
								if(p.indexI > 1) {
									offsetPair[0] = positionTable[sceneIndex][6];
									offsetPair[1] = positionTable[sceneIndex][7];
									cueTimer = 153;
									cursorX2++;
								}
								return;
							}
						}
						return;
					case 3:
					case 6:
						// Step 3 watches sprites from slot 11 and step 6 from slot 0; the first
						// living one in laneMap order must stop (speed 0) before a 20-tick wait
						// begins.
						i = cursorX2 == 3? 11 : 0;
						for(int j = 0; j < Entity.laneMap.length; j++) {
							Entity p;
							if(!(p=sprites[i + Entity.laneMap[j]]).dead) {
								if(p.speed == 0) {
									stateTimer = 20;
									cursorX2++;
								}
								return;
							}
						}
						return;
					// After the wait the next waypoint is loaded and break reaches cursorX2++, so
					// step 4 becomes 5 and step 7 becomes 8.
					case 4:
						if(stateTimer != 0) {
							stateTimer--;
							return;
						} else {
							offsetPair[0] = positionTable[sceneIndex][8];
							offsetPair[1] = positionTable[sceneIndex][9];
						}
					break;
					case 7:
						if(stateTimer != 0) {
							stateTimer--;
							return;
						} else {
							offsetPair[0] = positionTable[sceneIndex][10];
							offsetPair[1] = positionTable[sceneIndex][11];
							stateTimer = 20;
						}
					break;
					default:
						if(stateTimer != 0) {
							// delayTicks is primed with 2 ticks left; at 0 the sound stops and
							// state 1 is requested.
							if(--stateTimer == 2) {
								delayTicks = 8;
							}
							return;
						} else {
							EffectPlayer.stop();
							lastPressed = 1;
						}
						return;
				}
				cursorX2++;
			break;
			case 1:
			break;
			case 2:
				focusCamera2();
			break;
			case 3:
				if(stateTimer != 0) {
					stateTimer--;
					// During a scoring wait outside modes with bit 4 or 16, the camera follows
					// leader2 at tick 75, the screen changes and flags gains value 4 at tick 60,
					// and animTick starts at tick 50. The skip key cuts the wait to 2.
					if( (flags2 & 12) != 0 && (GameCanvas.gameMode & 20) == 0 ) {
						if(stateTimer == 75) {
							focusEntity = Entity.leader2;
						} else if(stateTimer == 60) {
							GameCanvas.setScreen(0, 1);
							flags = flags & 3 | 4;
							autoTarget = false;
							hasSelection= false;
						} else if(stateTimer == 50) {
							animTick = 40;
						}
						if(stateTimer > 2 && (GameCanvas.keyStates[4] & 64) != 0) {
							stateTimer = 2;
							animTick = 0; 
						}
					} else if( (flags2 & 1536) == 0 && (gameMode == 1 || gameMode == 3) && activeCount >= timeLimit) {
						if(stateTimer == 25) {
							int j = -1;
							if(GameCanvas.isFlagsValid()) {
								j = GameCanvas.comparePieces(GameCanvas.audioBytes[GameCanvas.activePlayer << 1] * 3, GameCanvas.audioBytes[(GameCanvas.activePlayer << 1) + 1] * 3, scores);
							} else if(scores[0] > scores[1]) {
								j = 0;
							} else if (scores[0] < scores[1]) {
								j = 1;
							} else if(GameCanvas.statusFlags[8] == 0) {
								j = 2;
							}
							if(j != -1) {
								// A decisive result replaces the low two bits of flags while
								// keeping 0x3c; a draw ORs in value 2.
								if(j != 2) {
									flags &= 0x3c;
								}
								flags |= j;
								lastPressed = 16;
								return;
							}
						}
					}
					if(stateTimer == 2) {
						delayTicks = 8;
					}
					return;
				}
				// When the wait ends, the next state is chosen from flags2 in this order, and the
				// first matching bit wins.
				if(GameCanvas.gameMode == 64 && elapsed > 3000) {
					GameCanvas.changeState(67);
				} else if((flags2 & 12) != 0) {
					EffectPlayer.stop();
					if(GameCanvas.gameMode == 64 && (flags2 & 8) != 0) {
						GameCanvas.changeState(67);
					} else {
						if((GameCanvas.gameMode & 20) == 0) {
							startRun(true);
						}
						lastPressed= 1;
					}
				} else if( (flags2 & 6144) != 0) {
					lastPressed = 4;
				} else if((flags2 & 512) != 0) {
					setSide(rightTarget.side, true);
					lastPressed= 14;
				} else if((flags2 & 1024) != 0) {
					setSide(rightTarget.side, true);
					lastPressed= 10;
				} else if(GameCanvas.gameMode != 64 && activeCount >= timeLimit) {
					// The race window has run out, so play moves to the next race mode and the
					// menu labels are set. Race mode 3 goes straight to state 15 and returns.
					resetState(false);
					switch(gameMode) {
						case 0:
							setRaceMode(1);
							GameCanvas.menuTitleY = 165;
							GameCanvas.menuOption = 349;
							break;
							case 1:
								setRaceMode(2);
								GameCanvas.menuTitleY = 265;
								GameCanvas.menuOption = 347;
								break;
								case 2:
									setRaceMode(3);
									GameCanvas.menuTitleY = 165;
									GameCanvas.menuOption = 349;
									break;
									case 3:
										setRaceMode(4);
										setSide(0, false);
										lastPressed = 15;
										if(!GameCanvas.handleSelect(false)) {
											GameCanvas.menuTitleY = 265;
											GameCanvas.menuOption = 348;
											GameCanvas.changeState(46);
										}
										return;
										default:
											setRaceMode(gameMode + 1);
											break;
					}
					// When handleSelect returns true, state 17 follows. Otherwise playerLane is
					// marked with value 2 for the next entry into state 1, and control moves to
					// canvas state 46.
					if(GameCanvas.handleSelect(false)) {
						lastPressed = 17;
					} else {
						playerLane |= 2;
						lastPressed= 1;
						GameCanvas.changeState(46);
					}
				} else if((flags2 & 256) != 0) {
					setSide(hitSprite.side, true);
					lastPressed= 10;
					hitSprite.lastIndex = 0;
					hitSprite = null;
				} else if( (flags2 & 3) != 0 ) {
					setSide(rightTarget.side, true);
					lastPressed= 9;
				} else if((flags2 & 16) != 0) {
					// Bit 16 gives side 0 with state 7 when rightTarget is on a nonzero side,
					// otherwise side 1 with state 6; bit 32 mirrors that choice.
					if(rightTarget.side != 0) {
						setSide(0, false);
						lastPressed= 7;
					} else {
						setSide(1, false);
						lastPressed= 6;
					}
				} else if((flags2 & 32) != 0) {
					if(rightTarget.side == 0) {
						setSide(1, false);
						lastPressed= 7;
					} else {
						setSide(0, false);
						lastPressed= 6;
					}
				} else if((flags2 & 17) == 0) {
					lastPressed= 2;
				}
			break;
			case 4:
				Controller.aimAt(cameraX, cameraY, 0x24, true);
				// When the wait ends, the side passes to rightTarget's side and the next state
				// follows the same 512/1024 priority as state 3, falling back to state 2.
				if(stateTimer == 0) {
					setSide(rightTarget.side, true);
					if((flags2 & 512) != 0) {
						lastPressed= 14;
					} else if((flags2 & 1024) != 0) {
						lastPressed= 10;
					} else {
						lastPressed= 2;
					}
				} else if(--stateTimer == 2) {
					delayTicks = 8;
				}
			break;
			case 5:
				if(stateTimer != 0) {
					if(--stateTimer == 2 && (flags & 2) != 0) {
						delayTicks = 8;
					}
					return;
				}
				// With flags value 2 clear the turns are over and the result sequence starts;
				// otherwise the turn passes on, and a full cycle ends each time side is 0 again.
				if((flags & 2) == 0) {
					nextAvailablePiece().setMode(29, true);
					lastPressed = 16;
				} else {
					setSide(side, true);
					if(side == 0)
					{
						cycleCount++;
						if(gameMode == 5) 
						{
							// Race mode 5 clears the per-cycle result bits every cycle; in other
							// modes the fifth cycle switches to race mode 5.
							scores[2] &=  ~0xc0000;
							scores[3] &=  ~0xc0000;
						} else if(cycleCount == 5)
						{
							setRaceMode(5);
						}
					}
					lastPressed = 15;
				}
			break;
			case 6:
				// States 6 and 10 run the same pan: wait, swap offsetPair with savedOffset to pan
				// to the saved point, hold there, then pan back. When the turn belongs to the
				// other side, the pan is skipped by jumping to step 3.
				switch(cursorX2) {
					case 0:
						if(stateTimer != 0) {
							stateTimer--;
							if((GameCanvas.gameMode & 20) == 0 && stateTimer == 5) {
								EffectPlayer.play(7, false);
							}
							return;
						}
						if(side == GameCanvas.playerIndex) {
							int swap = savedOffset[0];
							savedOffset[0] = offsetPair[0];
							offsetPair[0] = swap;
							swap = savedOffset[1];
							savedOffset[1] = offsetPair[1];
							offsetPair[1] = swap;
							cueTimer = 384;
							stateTimer = 25;
						} else {
							cursorX2 = 3;
							return;
						}
					break;
					case 1:
						// Any key other than bit 64, or the end of the hold, restores the original
						// pan point and moves on. The hold counts down only while the anchor is
						// within 204 on both axes.
						if(stateTimer == 0 || ((GameCanvas.keyStates[4] & ~64) != 0)) {
							offsetPair[0] = savedOffset[0];
							offsetPair[1] = savedOffset[1];
							break;
						}
						if(MathUtil.abs(offsetPair[0] - anchorX) < 204 && MathUtil.abs(offsetPair[1] - anchorY) < 204) {
							stateTimer--;
							return;
						}
					return;
					case 2:
						if(MathUtil.abs(offsetPair[0] - anchorX) < 204 && MathUtil.abs(offsetPair[1] - anchorY) < 204) {
							break;
						}
					return;
					case 3:
						if(backupTarget != null) {
							offsetPair = null;
							cueTimer = 204;
							Entity.setSideMask(66, 0);
							Entity.setSideMask(66, 1);
							flags2 = 0;
							rightTarget = null;
							if((GameCanvas.gameMode & 20) == 0) {
								needsRedraw = true;
							}
							cursorX2++;
						}
					return;
					default:
						focusCamera2();
						// Returns to state 2 once stickX is within ±10624, or is positive for side
						// 1, or is negative for side 0.
						if(Controller.stickX < 10624 && Controller.stickX > -10624 || Controller.stickX > 0 && side == 1 || Controller.stickX < 0 && side == 0) {
							lastPressed = 2;
						}
					return;
				}
				cursorX2++;
			break;
			case 7:
			 	if(Controller.stickY != 0) {
					lastPressed = 2;
				}
			break;
			case 8:
				updateFocus();
			break;
			case 9:
				// Returns to state 2 when deltaY is within ±8704 or deltaX is at most 0x24.
				if(Controller.deltaY < 8704 && Controller.deltaY > -8704 || Controller.deltaX <= 0x24) {
					lastPressed = 2;
				}
			break;
			case 10:
				switch(cursorX2) {
					case 0:
						if(stateTimer != 0) {
							stateTimer--;
							if((GameCanvas.gameMode & 52) == 0 && stateTimer == 5) {
								EffectPlayer.play(7, false);
							}
							return;
						}
						if(side == GameCanvas.playerIndex) {
							int swap = savedOffset[0];
							savedOffset[0] = offsetPair[0];
							offsetPair[0] = swap;
							swap = savedOffset[1];
							savedOffset[1] = offsetPair[1];
							offsetPair[1] = swap;
							cueTimer = 384;
							stateTimer = 25;
						} else {
							cursorX2 = 3;
							return;
						}
					break;
					case 1:
						if(stateTimer == 0 || ((GameCanvas.keyStates[4] & ~64) != 0)) {
							offsetPair[0] = savedOffset[0];
							offsetPair[1] = savedOffset[1];
							break;
						}
						if(MathUtil.abs(offsetPair[0] - anchorX) < 204 && MathUtil.abs(offsetPair[1] - anchorY) < 204) {
							stateTimer--;
							return;
						}
					return;
					case 2:
						// Step 2 also waits for busyCount 0; in mode 32 it records activeCount in
						// focusIndex, so the elapsed value below counts from this point.
						if(MathUtil.abs(offsetPair[0] - anchorX) < 204 && MathUtil.abs(offsetPair[1] - anchorY) < 204 && GameCanvas.busyCount == 0) { 
							if(GameCanvas.gameMode == 32) {
								focusIndex = activeCount;
							}
							cursorX2++;
						}
					return;
					default:
						if(GameCanvas.gameMode == 32) {
							elapsed = activeCount - focusIndex;
						}
						// Once backupTarget is set, mode 32 moves on to state 12 and other modes
						// to state 2; until then, side flags and limits are recomputed every tick.
						if(backupTarget != null) {
							if(GameCanvas.gameMode == 32) {
								lastPressed = 12;
							} else {
								lastPressed= 2;
							}
							return;
						}
						updateSideFlags(0);
						updateSideFlags(1);
						computeSideLimit(0);
						computeSideLimit(1);
					return;
				}
				cursorX2++;
			break;
			case 11:
				// State 11 lasts a single tick before requesting state 10.
				lastPressed = 10;
				return;
			case 12:
				elapsed = activeCount - focusIndex;
				// Mask bits 4 or 8 end the attempt and carry those bits into flags2. Otherwise the
				// attempt ends with 0x4000 added as soon as stick and buttons are idle, another
				// button appears in the mask, or backupTarget or activeUnit is an entity other
				// than focus (activeUnit may also be sprites[11]).
				if((Controller.buttonMask & 12) != 0) {
					flags2 |= Controller.buttonMask;
					lastPressed= 13;
				} else {
					if(!((Controller.stickY != 0 || Controller.fireButton != 0 || Controller.pressed != 0) && Controller.buttonMask == 0 && (backupTarget == null || backupTarget == focus) 
					&& (activeUnit == null || activeUnit == focus || activeUnit == sprites[11]))) {
						flags2 |= Controller.buttonMask | 0x4000;
						lastPressed= 13;
					}
				}
				return;
			case 13:
				stateTimer--;
				// Without scoring bits, delayTicks is primed when 2 ticks remain.
				if((flags2 & 12) == 0 && stateTimer == 2) {
					delayTicks = 8;
				}
				// Scoring bits send control to canvas state 66; otherwise count grows, so
				// computeScore divides by more attempts, and state 11 restarts the attempt.
				if(stateTimer <= 0) {
					if((flags2 & 12) != 0) {
						GameCanvas.changeState(66);
					} else {
						count++;
					}
					lastPressed = 11;
				}
			break;
			case 14:
				if(Controller.stickY != 0) {
					offsetPair = null;
					lastPressed = 2;
				} else {
					updateSideFlags(0);
					updateSideFlags(1);
					computeSideLimit(0);
					computeSideLimit(1);
				}
			break;
			case 15:
				// Stick y moves the pan point to x ±12416 at y 0, signed by side. A button, or a
				// stick/fire distance under 51 while activeUnit is set, requests state 5 with the
				// buttons merged into flags2.
				if(Controller.stickY != 0) {
					offsetPair[1] = 0;
					if(side == 0) {
						offsetPair[0] = 12416;
					} else {
						offsetPair[0] = -12416;
					}
				}
				if(Controller.buttonMask != 0 || (activeUnit != null && MathUtil.distance(Controller.stickY, Controller.fireButton) < 51)) {
					flags2 |= Controller.buttonMask;
					lastPressed = 5;
				}
			break;
			case 16:
				// The skip key jumps to step 7 with no wait, as long as step 7 has not been
				// passed.
				if(cursorX2 <= 7 && (GameCanvas.keyStates[4] & 64) != 0) {
					stateTimer = 0;
					cursorX2 = 7;
				}
				switch(cursorX2) {
					case 0:
						// Step 0 waits until focusEntity is within 768 of the camera target, then
						// pans to a point 2235 above it and waits 40 ticks in step 7.
						if(MathUtil.distance(focusEntity.posX - Entity.cameraTargetX, focusEntity.posY - Entity.cameraTargetY) > 768) 
							return;
						offsetPair = new int[2];
						offsetPair[0] = focusEntity.posX;
						offsetPair[1] = focusEntity.posY + 2235;
						focusEntity = null;
						stateTimer = 40;
						cursorX2 = 7;
					return;
					case 1:
						if(MathUtil.distance(focusEntity.posX - anchorX, focusEntity.posY - anchorY) > 768)
							return;
						stateTimer = 20;
						cursorX2 = 7;
					return;
					// Steps 2, 4 and 6 wait for focusEntity to reach the anchor and then wait 10
					// ticks; steps 3 and 5 pick the next local entity to follow.
					case 2: case 4: case 6:
						if(MathUtil.distance(focusEntity.posX - anchorX, focusEntity.posY - anchorY) > 768)
							return;
						stateTimer = 10;
					break;
					case 3:
						if(stateTimer != 0) {
							stateTimer--;
							return;
						}
						focusEntity = findNearest(GameCanvas.playerIndex, focusEntity.flags, true, true);
						break;
					case 5:
						if(stateTimer != 0) {
							stateTimer--;
							return;
						}
						focusEntity = findNearest(GameCanvas.playerIndex, 0xfe, true, true);
					break;
					// Step 7 runs once: afterwards cursorX2 becomes 8, and the default case
					// returns on every tick.
					case 7:
						if(stateTimer != 0) {
							stateTimer--;
							return;
						}
						EffectPlayer.stop();
						if(GameCanvas.gameMode == 128) {
							GameCanvas.changeState(50);
						} else if(!GameCanvas.handleSelect(true)) {
							GameCanvas.changeState(47);
						}
					break;
					default:
					return;
				}
				cursorX2++;
			break;
		}
	}
	//end updateState
	private static void setRaceMode(int v) {
		// Race modes 0 to 3 set a window: with spawnInterval 60, mode 0 runs activeCount from 0 to
		// 450 and mode 1 from 450 to 900, while modes 2 and 3 use halves of 150. Other values
		// change only gameMode, and spawnInterval must be nonzero.
		gameMode = v;
		switch(v) {
			case 0:
				activeCount = 0;
				timeLimit = 27000 / spawnInterval;
				break;
				case 1:
					activeCount = 27000 / spawnInterval;
					timeLimit = 54000 / spawnInterval;
					break;
					case 2:
						activeCount = 0;
						timeLimit = 9000 / spawnInterval;
						break;
						case 3:
							activeCount = 9000 / spawnInterval;
							timeLimit = 18000 / spawnInterval;
							break;
		}
	}
	/**
	 * Adds a distance part, an angle part and a time part, all measured against the point (13440,
	 * 0), divides the sum by count, scales it by layout and by statusFlags[2], and accumulates the
	 * result in carryOver.
	 */
	public static final void computeScore() {
		// Each unit of distance beyond 0x1900 earns 60/256 and each unit inside it earns 105/256,
		// on top of 100; for example, a distance of 6656 gives (256 * 60 >> 8) + 100 = 160.
		if( (cameraDistance = MathUtil.distanceOf(cameraX - 13440, cameraY)) > 0x1900 ) {
			distanceScore = ((cameraDistance - 0x1900) * 60 >> 8) + 100;
		} else {
			distanceScore = ((0x1900 - cameraDistance) * 105 >> 8) + 100;
		}
		bonusPoints = distanceScore;
		// Angles above 0x80 are mirrored back, so the angle lies in 0 to 0x80 and bestRound in 100
		// to 1892.
		if( (angleScore = MathUtil.angleOf(13440 - cameraX, -cameraY)) > 0x80 ) {
			angleScore = 0x100 - angleScore;
		}
		bonusPoints += (bestRound = angleScore * 14 + 100);
		// elapsed under 80 earns 15 per tick left; for example, elapsed 40 gives (40 * 3840 >> 8)
		// + 100 = 700.
		if(elapsed >= 80) {
			lastIndex = 100;
		} else {
			lastIndex = ((80 - elapsed) * 3840 >> 8) + 100;
		}
		bonusPoints += lastIndex;
		// count must be at least 1; it is reset to 1 when a formation is cleared.
		rating = bonusPoints / count;
		// The layout entries 3 and 2 scale the rating by 1, 179/256, 128/256 or 76/256.
		if(layoutTable[formationIndex][3] == 1 && layoutTable[formationIndex][2] == 1) {
			auxTimer = rating;
		} else if(layoutTable[formationIndex][3] == 1 && layoutTable[formationIndex][2] == 0) {
			auxTimer = rating * 179 >> 8;
		} else if(layoutTable[formationIndex][3] == 0 && layoutTable[formationIndex][2] == 1) {
			auxTimer = rating << 7 >> 8;
		} else {
			auxTimer = rating * 76 >> 8;
		}
		finalScore = auxTimer; 
		// statusFlags[2] values 0, 2 and 3 scale by 204, 307 and 358 over 256; any other value
		// leaves the score unchanged.
		switch(GameCanvas.statusFlags[2]) {
			case 0:
				finalScore = 204 * finalScore >> 8;
				break;
				case 2:
					finalScore = 307 * finalScore >> 8;
					break;
					case 3:
						finalScore = 358 * finalScore >> 8;
						break;
		}
		carryOver += finalScore;
	}
	//end computeScore
	public static final int[] counters = new int[4];
	public static boolean mirrored;
	private static int[] lapTargets = {3, 5, 10};

	/**
	 * Divisor for the race windows in setRaceMode, and multiplier in the value passed to
	 * addEntity.
	 */
	private static int spawnInterval;
	public static boolean autoTarget;
	public static boolean hasSelection;
    /**
     * delayTicks is set to 8 when 2 ticks remain in many waits; animTick is set by the scoring and
     * result steps.
     */
    private static int delayTicks, animTick;
	/**
	 * pendingAdvance is set when leaving state 4 and when entering state 1 outside mode 16, and
	 * cleared when entering states 4 and 11.
	 */
	private static boolean pendingAdvance, finishFlag;
	public static int currentScreen;

	public static int gameMode;
	public static int sceneIndex;
	private static final int[][] offsetTable = {
		{0x40, 0x60, 0x80},
		{0x00, 0x20, 0x40},
		{-0x20, 0x00, 0x20},
		{-0x20, -0x10, 0x00}
	};
	public static int lastIndex;

	/**
	 * State entries increment the per-side tallies at indices 9/10, 12/13 and 15/16; the other
	 * entries are preset.
	 */
	public static final int[] scoreCounts = {
		0, 0, 0x4, 0, 0, 0x14F, 0, 0, 0x150, 0, 0, 0x54, 0, 0, 0x88, 0, 0, 0x129
	};
	/**
	 * Indices 0 and 1 hold the main result; 2 and 3 pack round results with a success count in the
	 * low byte; 4 and 5 hold turn counts.
	 */
	public static final int[] scores = new int[6];
	public static int bonusPoints;
	public static int rating;
	public static int auxTimer;
	public static int finalScore;
	public static int carryOver;
	public static int count;
	private static final byte[] colorIndexes = {
		0, 2, 1, 2, 3, 0
	};
	public static int[][] laneStarts;
	/**
	 * Previous, requested and current state, where -1 means none.
	 */
	public static int lastSelected = -1;
	public static int lastPressed = -1;
	public static int lastHovered = -1;
	/**
	 * Countdown shared by the waits of every state, decremented by the per-tick steps.
	 */
	private static int stateTimer;
	public static int cameraDistance;
	/**
	 * Sub-step of the current state's per-tick sequence.
	 */
	public static int cursorX2;
	private static int cameraX;
	private static int cameraY;
	/**
	 * activeCount runs against timeLimit; reaching timeLimit ends the race window.
	 */
	private static int activeCount;
	private static int timeLimit;
	/**
	 * The low two bits hold the result side (0 or 1) or value 2. Value 4 is set during the scoring
	 * wait, value 8 by several exits, and 0x10 once a round result is decided.
	 */
	public static int flags;
	/**
	 * Event bits that choose what follows a stop in state 3; entering states 2, 12 and 15 clears
	 * them.
	 */
	public static int flags2;
	private static Entity hitSprite;
	private static Entity rightTarget;
	public static Entity focus;
	/**
	 * Start stamp that elapsed is measured from in modes 32 and 12-state attempts.
	 */
	private static int focusIndex;
	public static int elapsed;
	public static int formationIndex;
	public static int distanceScore;
	public static int angleScore;
	public static int bestRound;
	/**
	 * One row per sceneIndex; each row holds the anchor and the pan waypoints of the opening.
	 */
	private static final int[][] positionTable = {
		{
			6582, 15784, 10378, 15784, 15500, 11658, 0x0800, 10240, -2048, 10240, 0, 10240
		},
		{
			-6582, 15784, 6582, 15784, 0, 11658, -2048, 10240, 0x0800, 10240, 0, 10240
		}
	};
	private static Entity focusEntity;
	public static Entity activeUnit;
	public static Entity backupTarget;
	private static int cueTimer;
	/**
	 * Point the view pans toward; null when no pan target is in use.
	 */
	private static int[] offsetPair;
	// holds the other target point, swapped with offsetPair while the camera pans
	private static int[] savedOffset = new int[2];
	private static int resultFade;
	private static int goalTimer;
	private static boolean needsRedraw;
	/**
	 * Number of completed turn cycles, which also selects the two-bit slot in scores[2] and
	 * scores[3].
	 */
	private static int cycleCount;
	public static String statusText;
	public static int phase2;
	public static int side;
	/**
	 * Copied from side on several transitions.
	 */
	private static int lastDir;
	private static int otherSide;
	/**
	 * The low bit is a side; value 2 marks a pending flip that is handled when entering state 1.
	 */
	private static int playerLane;
	public static Entity cursorItem;
	public static int[] durations;
	public static Entity[] sprites;
	public static Entity[] entities;
	private static int anchorX;
	private static int anchorY;
	public static int focusTimer;
	private static final int[] carOffsetsA = {
		4, -2, 4, -3, 4, -4, 4, -5, 3, -2, 3, -3, 3, -4
	};
	private static final int[] carOffsetsB = {
		-2, -2, -2, -3, -2, -4, -1, -2, -1, -3, -1, -4, -1, -5
	};

	public static final int[][] layoutTable;
}
//end GameState
