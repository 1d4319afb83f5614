/**
 * Keeps the shared static state for two sides of eleven entities each: lining entities up before
 * play resumes, per-side X limits, score records and the point the camera aims at next.
 * arrangeLineup and resetPieces both follow the same pattern. Each moves the Controller or writes
 * offsetPair, sets the side limits, masks and formation boxes on Entity, places and sets modes on
 * chosen entities, then calls setFocus. setTarget, markTeammates and recordHolder fill
 * rightTarget, hitSprite and flags2. updateAim reads them in priority order and falls back to
 * recomputing the side limits. The shown code indexes sprites 0 to 21, with block 0-10 and block
 * 11-21 for the two sides.
 */
public final class GameState
{
	private static final int[] carOffsetsA = 
	{
		4, -2,
		4, -3,
		4, -4,
		4, -5,
		3, -2,
		3, -3,
		3, -4
	};

	/**
	 * Read at side + 3, side + 6 and 12 + side. addEntity raises side + 6 to the current score
	 * and, from there, side + 3, so side + 3 never drops below side + 6 after a goal is recorded.
	 */
	public static final int[] scoreCounts = 
	{
		0, 0, 4,
		0, 0, 335,
		0, 0, 336,
		0, 0, 84,
		0, 0, 136,
		0, 0, 297
	};	
	
    /**
     * Only indices 0 and 1 are used, one per side; their sum is the next free slot in entities.
     */
    public static final int[] scores;
	
	static 
	{
		scores = new int[6];
	}
	
	private static final int[][] offsetTable =
	{
		{64, 96, 128},
		{0, 32, 64},
		{-32, 0, 32},
		{-32, -16, 0}	
	};
	
	/**
	 * Element 0 gets a signed X depending on side (for example 12160 or -12160) and element 1 is
	 * zeroed, by both lineup methods.
	 */
	private static int[] counters2 = new int[2];
	/**
	 * Entries 0 and 1 are per-side X limits from computeSideLimit, reset to 13440 and -13440;
	 * entries 2 and 3 are snapshots copied by markTeammates.
	 */
	public static final int[] counters = new int[4];
	
	/**
	 * Set from a limit as (limit + 14336) / 896, so a limit of 0 gives 16 and 6000 gives 22.
	 */
	public static final int[] selectedIndices = new int[2];
	/**
	 * Row formationIndex is read in game mode 32: a zero in column 2 cancels the lineup, a zero in
	 * column 3 marks sprites[11] dead.
	 */
	public static final int[][] layoutTable;
	private static int stateTimer;
	private static int aimX;
	private static int aimY;
	/**
	 * updateAim takes its timed branch once activeCount reaches timeLimit + extraCount.
	 */
	private static int activeCount;
	private static int timeLimit;
	private static int extraCount;
	/**
	 * Parallel to entityData, which holds two bytes per slot: the minute byte, then the side.
	 */
	public static Entity[] entities;
	public static byte[] entityData;
	public static String statusText;
	private static int anchorX;
	private static int anchorY;
	private static int anchorStepX;
	private static int anchorStepY;
	/**
	 * Allocated only in arrangeLineup; resetPieces writes into it without allocating, so
	 * arrangeLineup must run first.
	 */
	private static int[] offsetPair;
	public static int side;
	private static int otherSide;
	public static Entity[] sprites;
	/**
	 * Lets updateAim's timed branch fire even when Controller.posX is outside the -4480 to 4480
	 * band, depending on which side this entity is on.
	 */
	public static Entity backupTarget;
	public static Entity cursorItem;
	
	/**
	 * Zero means nobody is lined up; otherwise 2, 3 or 4 entities, chosen from the camera
	 * position.
	 */
	private static int formationSize;
	private static int maxLevel;
	
	
	/**
	 * Starts at -1; updateAim sets it to 3 whenever it picks a camera point, and setPhase
	 * overwrites it.
	 */
	public static int lastPressed;
	static 
	{
		lastPressed = -1;
	}
	

	public static int cursorX2;
	private static int cameraX;
	private static int cameraY;
	/**
	 * Bit set: setTarget acts only while it is zero and then sets 512 or 1024 plus 0x800 or
	 * 0x1000; updateAim ORs in 0x100, the controller buttons or 0x2000; resetPieces reads 0x10 and
	 * 0x40.
	 */
	public static int flags2;
	
	/**
	 * Written once by recordHolder while null and cleared by resetLimits; updateAim aims at it
	 * when no rightTarget is pending.
	 */
	private static Entity hitSprite;
	private static Entity rightTarget;
	public static Entity focus;
	public static int formationIndex;
	public static int lastIndex;
	public static int bonusPoints;
	public static int rating;
	
	/**
	 * Clamps the camera point, picks focus, moves the Controller there, lines up formationSize
	 * opposing entities, places focus 1280 units behind the Controller and scatters teammates.
	 */
	public static final void arrangeLineup(Entity presetFocus)
	{
		int camX = cameraX;
		int camY = cameraY;

		// Past ±9216 toward the side's end and within ±5161 vertically, focus is chosen with mask
		// 254. Beyond ±12032 and within ±2345 the point snaps to a corner, so (12500, 1000)
		// becomes (12032, 2345).
		if (side == 1 && camX > 9216 || side == 0 && camX < -9216)
		{
			if (camY < 5161 && camY > -5161)
			{
				if (presetFocus == null)
				{
					focus = findNearest(side, 254, false, true);
				}
				else
				{
					focus = presetFocus;
				}

				if (camX > 12032 || camX < -12032)
				{
					if (camY < 2345 && camY > -2345)
					{
						if (camX > 0)
						{
							camX = 12032;
						}
						else
						{
							camX = -12032;
						}
							
						if (camY > 0)
						{
							camY = 2345;
						}
						else
						{
							camY = -2345;
						}
					}
				}
			}
			else
			{
				if (presetFocus == null)
				{
					focus = findNearest(side, 7, false, true);
				}
				else
				{
					focus = presetFocus;
				}

				// Any other point is clamped to the ±13440 by ±8704 rectangle.
				if (camX < -13440)
				{
					camX = -13440;
				}
				else if (camX > 13440)
				{
					camX = 13440;
				}
					
				if (camY < -8704)
				{
					camY = -8704;
				}
				else if (camY > 8704)
				{
					camY = 8704;
				}
			}
		}
		else
		{
			if (presetFocus == null)
			{
				focus = findNearest(side, 7, false, true);
			}
			else
			{
				focus = presetFocus;
			}

			if (camX < -13440)
			{
				camX = -13440;
			}
			else if (camX > 13440)
			{
				camX = 13440;
			}
				
			if (camY < -8704)
			{
				camY = -8704;
			}
			else if (camY > 8704)
			{
				camY = 8704;
			}
		}
			
		Controller.setPosition(camX, camY, 36, true);

		int dx;
		
		// Together with max = -camY, this makes (dx, max) the vector from the camera to (13440, 0)
		// for side 0 or (-13440, 0) for side 1.
		if (side == 0)
		{
			dx = 13440 - camX;
		}
		else
		{
			dx = -13440 - camX;
		}

		int max = -camY;
		
		// Size 2 beyond ±9216, size 3 outside the ±5161 band, otherwise size 4. Size 4 shifts the
		// aim point to y = ±1093 on the camera's side of zero.
		if (side == 0 && camX > 3200)
		{
			counters2[1] = 0;
			
			if (camX > 9216)
			{
				formationSize = 2;
				
				if (GameCanvas.gameMode == 32)
				{
					counters2[0] = 12160;
				}
				else
				{
					counters2[0] = 10880;
				}
			}
			else if (camY > 5161 || camY < -5161)
			{
				formationSize = 3;
				counters2[0] = 12160;
			}
			else
			{
				formationSize = 4;
				counters2[0] = 12160;
				if (camY < 0)
				{
					max -= 1093;
				}
				else
				{
					max += 1093;
				}
			}
		}
		else if (side == 1 && camX < -3200)
		{
			counters2[1] = 0;
			
			if (camX < -9216)
			{
				formationSize = 2;
				counters2[0] = -10880;
			}
			else if (camY > 5161 || camY < -5161)
			{
				formationSize = 3;
				counters2[0] = -12160;
			}
			else
			{
				formationSize = 4;
				counters2[0] = -12160;
				if (camY < 0)
				{
					max -= 1093;
				}
				else
				{
					max += 1093;
				}
			}
		}
		else
		{
			// Within 3200 of the centre line on the side's own half, nobody is lined up.
			formationSize = 0;
		}

		if (GameCanvas.gameMode == 32)
		{
			// Keeps only focus alive among sprites 0-10, and only sprites 12 to 11 + formationSize
			// in the other block.
			resetState(true);
			int idx = 0;
			
			while (idx < 11)
			{
				sprites[idx].dead = focus != sprites[idx];
				idx++;
			}
			
			if (layoutTable[formationIndex][2] == 0)
			{
				formationSize = 0;
			}
			
			sprites[11].dead = layoutTable[formationIndex][3] == 0;
			idx = 1;
			
			while (idx < 11)
			{
				sprites[11 + idx].dead = idx > formationSize;
				idx++;
			}
		}
		
		// A floor of 1 keeps the divisions below from dividing by zero when the camera sits on the
		// target point.
		int len = MathUtil.max(MathUtil.length(dx, max), 1);
		
		int val;
		int val2;
		
		int slotY;
		 int slotX;
		
		// point 512 units from the camera along (dx, max)
		offsetPair = new int[2];
		// dx * val >> 8 equals dx * 512 / len with truncation: dx 3000, max 4000, len 5000 gives
		// val 26 and an X offset of 304 rather than 307.
		val = 131072 / len;
		offsetPair[0] = camX + (dx * val >> 8);
		offsetPair[1] = camY + (max * val >> 8);
		// With a preset focus, the anchor is pinned to this point and does not step.
		if (presetFocus != null)
		{
			anchorX = offsetPair[0];
			anchorY = offsetPair[1];
			anchorStepX = 0;
			anchorStepY = 0;
		}
	
		if (formationSize == 0)
		{
			if (side == 0)
			{
				// Target boxes start 1280 and 2560 ahead of the camera toward the side's end,
				// within ±5161 vertically.
				Entity.setFormationTargets(0, camX + 1280, 9216, -5161, 5161);
				Entity.setFormationTargets(1, camX + 2560, 9216, -5161, 5161);
			}
			else
			{
				Entity.setFormationTargets(0, -9216, camX - 2560, -5161, 5161);
				Entity.setFormationTargets(1, -9216, camX - 1280, -5161, 5161);
			}
	
			Entity.resetToTargets();
			
			if (GameCanvas.gameMode != 32)
			{
				cursorX2 = 3;
			}
			else
			{
				cursorX2 = 0;
				stateTimer = 15;
			}
		}
		else
		{
			int val3;
			int val4;
			
			// The vertical range of the boxes covers the whole band when outside ±5161, otherwise
			// it is biased toward the half the camera is in.
			if (camY < -5161 || camY > 5161)
			{
				val = -3753;
				val2 = 3753;
			}
			else
			{
				if (camY < 0)
				{
					val = -2345;
					val2 = 5161;
				}
				else
				{
					val = -5161;
					val2 = 2345;
				}
			}
	
			if (side == 0)
			{
				Entity.setFormationTargets(0, 0, 12032, val, val2);
				Entity.setFormationTargets(1, 9216, 12032, val, val2);
			}
			else
			{
				Entity.setFormationTargets(0, -12032, -9216, val, val2);
				Entity.setFormationTargets(1, -12032, 0, val, val2);
			}
	
			Entity.resetToTargets();
			// 599552 / len puts the row centre 2342 units along (dx, max). val = 65536 / len gives
			// 256-unit steps, and the >> 9 start offset is half the row, so four entities run from
			// +384 to -384 across the line.
			int reach = 599552 / len;
			val3 = camX + (dx * reach >> 8);
			val4 = camY + (max * reach >> 8);
			val = 65536 / len;
			slotX = val3 + (max * val * (formationSize - 1) >> 9);
			slotY = val4 - (dx * val * (formationSize - 1) >> 9);
			
			Entity group[];
			
			int typeMask = GameCanvas.gameMode == 32 ? 1 : 7;

			// line the chosen entities up one step apart, perpendicular to (dx, max)
			for (int i = (group = findNearestN(otherSide, formationSize, typeMask, false, true)).length; i-- > 0;)
			{
				// Null slots and entities with flag bit 1 are skipped, and they take no step in
				// the row.
				if (group[i] != null && (group[i].flags & 1) == 0)
				{
					group[i].posX = slotX;
					group[i].posY = slotY;
					group[i].setMode(29, true);
					slotX -= max * val >> 8;
					slotY += dx * val >> 8;
				}
			}
	
			cursorX2 = 0;
			stateTimer = 15;
		}
	
		Entity.setSideLimit(1792, side);
		Entity.setSideLimit(2342, otherSide);
		Entity.setSideMask(98, side);
		Entity.setSideMask(98, otherSide);
		Entity.setGlobalFlag(150);
		// The heading ignores the ±1093 shift in max, so focus faces (±13440, 0). The Y clamp that
		// follows is asymmetric: -9270 to 9310.
		focus.heading = MathUtil.angle(dx, -camY);
		focus.posX = Controller.posX - (MathUtil.cos(focus.heading) * 1280 >> 8);
		focus.posY = Controller.posY - (MathUtil.sin(focus.heading) * 1280 >> 8);
	
		if (focus.posY < -9270)
		{
			focus.posY = -9270;
		}
		else if (focus.posY > 9310)
		{
			focus.posY = 9310;
		}
	
		focus.velX2 = 0;
		focus.velY2 = 0;
		
		// Only the player's side gets mode 8 and a setFocus here; the other side gets mode 31.
		if (focus.side == GameCanvas.playerIndex)
		{
			focus.setMode(8, true);
			setFocus(focus);
		}
		else
		{
			focus.setMode(31, true);
		}
	
		if (formationSize != 0)
		{
			Entity group[];

			for (int idx = (group = findNearestN(side, 5, 7, false, true)).length; idx-- > 0;)
			{
				Entity mate;
				
				if ((mate = group[idx]) == focus)
				{
					continue;
				}
				
				if (mate == null)
				{
					continue;
				}
				
				if (side == 0)
				{
					// X lands at 9600 or -11648 plus random(2048). Y covers the full band when the
					// camera is outside ±5161, otherwise the half opposite the camera's Y sign.
					mate.posX = 9600 + MathUtil.random(2048);
				}
				else
				{
					mate.posX = -11648 + MathUtil.random(2048);
				}
	
				if (camY > 5161 || camY < -5161)
				{
					mate.posY = -5161 + (MathUtil.random(5161) << 1);
				}
				else
				{
					if (camY < 0)
					{
						mate.posY = MathUtil.random(5161);
					}
					else
					{
						mate.posY = -5161 + MathUtil.random(5161);
					}
				}
	
				mate.setMode(30, true);
			}
	
			Entity support;
			
		    // Only size 3 places an extra mask-249 entity 2342 units from the camera, turned 21
		    // heading units to one side chosen by camY's sign XOR side.
		    if (formationSize == 3 && (support = findNearest(side, 249, false, true)) != focus && support != null)
		    {
		    	int angle;
		    	
		    	if (((camY < 0 ? 1 : 0) ^ (side == 1 ? 1 : 0)) != 0)
		    	{
		    		angle = focus.heading + 21;
		    	}
		    	else
		    	{
		    		angle = focus.heading - 21;
		    	}
		    	
			    support.posX = camX + (2342 * MathUtil.cos(angle) >> 8);
		        support.posY = camY + (2342 * MathUtil.sin(angle) >> 8);
		        support.setMode(30, true);
		    }
		}
	
		// Runs after any setFocus above, taking the other side's mask-249 entity with the first
		// flag true.
		setFocus(findNearest(otherSide, 249, true, true));
	}
	
	public static final void resetPieces(Entity presetFocus)
	{
		Entity[] entTargets;

		// Bits 0x10 and 0x40 of flags2 pick the X sign and the Y of the point stored in
		// offsetPair.
		if ((flags2 & 0x10) != 0)
		{
			offsetPair[0] = -12928;
		}
		else
		{
			offsetPair[0] = 12928;
		}

		if ((flags2 & 0x40) != 0)
		{
			offsetPair[1] = 6912;
		}
		else
		{
			offsetPair[1] = -8448;
		}
			
		if (presetFocus != null)
		{
			anchorX = offsetPair[0];
			anchorY = offsetPair[1];
			anchorStepX = 0;
			anchorStepY = 0;
		}

		if (side == 0)
		{
			counters2[0] = 12160;
		}
		else
		{
			counters2[0] = -12160;
		}
			
		counters2[1] = 0;
		Entity.setSideLimit(1792, side);
		Entity.setSideLimit(2342, otherSide);
		Entity.setSideMask(98, 0);
		Entity.setSideMask(98, 1);
		Entity.setGlobalFlag(105);
		
		if (side == 0)
		{
			Entity.setFormationTargets(0, 1920, 12032, -2581, 2580);
			Entity.setFormationTargets(1, 9216, 12032, -2581, 2580);
		}
		else
		{
			Entity.setFormationTargets(0, -12032, -9216, -2581, 2580);
			Entity.setFormationTargets(1, -12032, -1920, -2581, 2580);
		}

		Entity.resetToTargets();
		
		if (presetFocus == null)
		{
			// pick the candidate with the highest sum of timers 1 and 3
			entTargets = findNearestN(side, 4, 193, false, true);
			// Element 0 seeds the search, so findNearestN must return at least one non-null entity
			// here.
			focus = entTargets[0];
			int best = focus.timers[3] + focus.timers[1];
			
			for (int entI = 1; entI < entTargets.length; entI++)
			{
				Entity candidate = entTargets[entI];
				int other = candidate.timers[3] + candidate.timers[1];
				if (best < other)
				{
					focus = candidate;
					best = other;
				}
			}
		}
		else
		{
			// The old focus is restored to its indexF mode before being replaced.
			focus.setMode(focus.indexF, true);
			focus = presetFocus;
		}

		if (side == GameCanvas.playerIndex)
		{
			setFocus(focus);
			cursorItem.setMode(3, true);
		}
		else
		{
			focus.setMode(20, true);
		}

		cursorX2 = 0;
		stateTimer = 15;
		int entI = 0;
		entTargets = findNearestN(side, 5, 7, false, true);
		
		while (entI < entTargets.length)
		{
			Entity ent;
			if ((ent = entTargets[entI]) != focus)
			{
				int magic = 0;
	
				// Fixed slots by array position: 0 and 1 at 10624 and ±1280, 2 at 11264 and 0, 3
				// and 4 at 11392 and ±1280. X is mirrored for side 1; focus's slot stays empty.
				switch (entI)
				{
				case 0:
					magic = 10624;
					ent.posY = -1280;
					break;
				case 1:
					magic = 10624;
					ent.posY = 1280;
					break;
				case 2:
					magic = 11264;
					ent.posY = 0;
					break;
				case 3:
					magic = 11392;
					ent.posY = -1280;
					break;
				case 4:
					magic = 11392;
					ent.posY = 1280;
					break;
				default:
					break;
				}
	
				if (side == 0)
				{
					ent.posX = magic;
				}
				else
				{
					ent.posX = -magic;
				}
				
				ent.setMode(30, true);
			}
			entI++;
		}
	
		Entity ent;
		if ((ent = findNearest(otherSide, 249, false, true)) != null)
		{
			if ((flags2 & 0x10) != 0)
			{
				ent.posX = -13184;
			}
			else
			{
				ent.posX = 13184;
			}
			
			if ((flags2 & 0x40) != 0)
			{
				ent.posY = 1093;
			}
			else
			{
				ent.posY = -1093;
			}
			
			ent.setMode(29, true);
		}
	
		// The first entity of the opposite block goes to (±13184, 0): sprites[11] for side 0,
		// sprites[0] for side 1.
		if (side == 0)
		{
			sprites[11].posX = 13184;
			sprites[11].posY = 0;
			sprites[11].setMode(29, true);
		}
		else
		{
			sprites[0].posX = -13184;
			sprites[0].posY = 0;
			sprites[0].setMode(29, true);
		}
	
		setFocus(findNearest(otherSide, 199, true, true));
		refreshMoves(true);
	}
	
	public static final void setupSpecialLayout(Entity focusEnt)
	{
		int entI;
		
		// Pulls every sprite back to X 9216 (side 0) or -9216 (side 1) and sets mode 29 before
		// picking focus and handing it to initPlayers.
		for (entI = sprites.length; entI-- > 0;)
		{
			Entity ent = sprites[entI];
			
			if (side == 0)
			{
				if (ent.posX > 9216)
				{
					ent.posX = 9216;
				}
			}
			else if (ent.posX < -9216)
			{
				ent.posX = -9216;
			}

			ent.setMode(29, true);
		}
		
		if (focusEnt == null)
		{
			focus = findNearest(side, 7, false, true);
		}
		else
		{
			focus = focusEnt;
		}
		
		initPlayers(focus);
	}
	
	private static final void updateSideFlags(int side)
	{
		int baseI;
		
		baseI = side == 0 ? 0 : 11;
		
		for (int entI = baseI + 11; entI-- > baseI;)
		{
			Entity ent = sprites[entI];
			// Side 0 sets bit 0 when posX > counters[0]; for side 1 the XOR flips the test, so bit
			// 0 is set when posX <= counters[1].
			if (((side == 1 ? 1 : 0) ^ (ent.posX > counters[side] ? 1 : 0)) != 0)
			{
				ent.animFrame |= 1;
			}
			else
			{
				ent.animFrame &= ~1;
			}
		}
	}

	/**
	 * Puts both limits and index pairs back to the values computeSideLimit uses when it finds too
	 * few entities, and clears all animFrame bits and hitSprite.
	 */
	private static final void resetLimits()
	{
		counters[0] = 13440;
		counters[1] = -13440;
		selectedIndices[0] = 32;
		selectedIndices[1] = 0;
	
		for (int entI = sprites.length; entI-- > 0;)
		{
			sprites[entI].animFrame = 0;
		}
	
		hitSprite = null;
	}

	private static final void computeSideLimit(int side)
	{
		int baseI;
		
		// Side 0 scans the block 11-21 and side 1 scans 0-10.
		if (side == 0)
		{
			baseI = 11;
		}
		else
		{
			baseI = 0;
		}
	
		Entity ent = null;
		int limit = 0;
		int count = 0;
	
		for (int entI = baseI + 11; entI-- > baseI;)
		{
			Entity scan;
			// Starts from 0 and keeps a running maximum (side 0) or minimum (side 1) of live
			// entities. count is the number of times that extreme improved, not the number of
			// entities.
			if (((side == 1 ? 1 : 0) ^ (limit < (scan = sprites[entI]).posX ? 1 : 0)) != 0 && !scan.dead)
			{
				limit = scan.posX;
				ent = scan;
				count++;
			}
		}
	
		if (count <= 2)
		{
			if (side == 0)
			{
				counters[0] = 13440;
				selectedIndices[0] = 32;
				return;
			}
			else
			{
				counters[1] = -13440;
				selectedIndices[1] = 0;
				return;
			}
		}
	
		// The second pass finds the next extreme, excluding ent, and the Controller replaces it if
		// further. For example, scanned X 2000, 6000, 11000 and Controller at 4000 give a limit of
		// 6000 and index 22.
		int scanLimit = 0;
	
		for (int entI = baseI + 11; entI-- > baseI;)
		{
			Entity scan;
			if ((scan = sprites[entI]) != ent && ((side == 1 ? 1 : 0) ^ (scanLimit < scan.posX ? 1 : 0)) != 0 && !scan.dead)
			{
				scanLimit = scan.posX;
			}
		}
	
		if (((side == 1 ? 1 : 0) ^ (scanLimit < Controller.posX ? 1 : 0)) != 0)
		{
			scanLimit = Controller.posX;
		}
	
		counters[side] = scanLimit;
		selectedIndices[side] = (scanLimit + 14336) / 896;
	}

	public static final void markTeammates(Entity ent)
	{
		if (hitSprite != null)
		{
			return;
		}
		
		for (int entI = sprites.length; entI-- > 0;)
		{
			Entity mate;
			
			// Bit 1 (value 2) marks same-side teammates that already carry bit 0 from
			// updateSideFlags; everyone else, ent included, has it cleared.
			if ((mate = sprites[entI]) != ent && mate.side == ent.side && (mate.animFrame & 1) != 0)
			{
				mate.animFrame |= 2;
			}
			else
			{
				mate.animFrame &= ~2;
			}
		}
		
		counters[ent.side + 2] = counters[ent.side];
	}

	public static final void recordHolder(Entity ent)
	{
		// Only the first qualifying holder is kept, and never in game modes with bits 0x14.
		if (hitSprite != null || (GameCanvas.gameMode & 0x14) != 0)
		{
			return;
		}
		
		if ((ent.animFrame & 2) != 0)
		{
			hitSprite = ent;
		}
	}

	public static final void setTarget(Entity ent, int x, int y, int type)
	{
		if (flags2 != 0)
		{
			return;
		}
		
		if ((GameCanvas.gameMode & 0x14) == 0)
		{
			rightTarget = ent;
		}
		else
		{
			// In game modes with bits 0x14, the target is the first entity of the awaySide block
			// instead of ent.
			rightTarget = sprites[GameCanvas.awaySide * 11];
		}
		
		aimX = x;
		aimY = y;
		
		// flags2 is 512 when the aim lies inside ±9216 by ±5161 at the target side's own end, else
		// 1024.
		if (aimY > -5161 && aimY < 5161 && (rightTarget.side == 0 && aimX < -9216 || rightTarget.side == 1 && aimX > 9216))
		{
			flags2 = 512;
		}
		else
		{
			flags2 = 1024;
		}

		if ((GameCanvas.gameMode & 0x14) == 0)
		{
			// randomly lower the type, more often when below maxLevel
			int scoreCount = scoreCounts[12 + ent.side];
			int behind = 0;
			if (scoreCount < maxLevel)
			{
				behind = 1;
			}

			// The steps cascade, so a type 2 lowered to 1 can drop again to 0 in the same call;
			// type 0 adds no bit.
			if (type == 2)
			{
				int chance;
				
				if (behind != 0)
				{
					chance = 80;
				}
				else
				{
					chance = 50;
				}
				
				if (MathUtil.random(100) < chance)
				{
					type = 1;
				}
			}

			if (type == 1)
			{
				int chance;
				
				if (behind != 0)
				{
					chance = 50;
				}
				else
				{
					chance = 33;
				}
				
				if (MathUtil.random(100) < chance)
				{
					type = 0;
				}
			}

			if (type == 2)
			{
				flags2 |= 0x1000;
				return;
			}

			if (type == 1)
			{
				flags2 |= 0x800;
			}
		}
	}

	public static final void addEntity(int side, Entity ent, int minute)
	{
		Entity[] oldEntities;
		byte oldData[];

		int varSlot = scores[0] + scores[1];
		int length = entities.length;
		
		// grow both arrays by five slots when full
		if (varSlot >= length)
		{
			oldEntities = entities;
			oldData = entityData;
			entities = new Entity[length + 5];
			entityData = new byte[length + 5 << 1];
			System.arraycopy(oldEntities, 0, entities, 0, length);
			System.arraycopy(oldData, 0, entityData, 0, length << 1);
		}
		
		entities[varSlot] = ent;
		// The byte keeps the low 8 bits; bit 0x80 later adds " +" and only minute & 0x7F is shown.
		entityData[varSlot << 1] = (byte)minute;
		entityData[(varSlot << 1) + 1] = (byte)side;
		
		if (GameCanvas.gameMode == 64)
		{
			statusText = ent.label;
		}
		else
		{
			statusText = ent.label + ' ' + String.valueOf(minute & 0x7F) + " '";
			if ((minute & 0x80) != 0)
			{
				statusText += " +";
			}
		}

		if (side != ent.side)
		{
			statusText += " (OG)";
		}
		
		scores[side]++;
		
		if (scoreCounts[side + 6] < scores[side])
		{
			scoreCounts[side + 6] = scores[side];
			if (scoreCounts[side + 3] < scores[side])
			{
				scoreCounts[side + 3] = scores[side];
			}
		}
		
		setSide(side, true);
		setFocus(ent);
		GameCanvas.dialogFlags |= 0x40;
	}

	private static final void updateAim()
	{
		// Priority order: pending target, recorded holder, controller buttons, then the timed
		// check. Only the fallback recomputes limits, and it does so before the flags, which read
		// counters.
		if (rightTarget != null)
		{
			cameraX = aimX;
			cameraY = aimY;
			lastPressed = 3;
			
		}
		else if (hitSprite != null)
		{
			flags2 |= 0x100;
			cameraX = hitSprite.posX;
			cameraY = hitSprite.posY;
			lastPressed = 3;
		}
		else if (Controller.buttons != 0)
		{
			flags2 |= Controller.buttons;
			cameraX = Controller.posX;
			cameraY = Controller.posY;
			lastPressed = 3;
		}
		else if (GameCanvas.gameMode != 64 && activeCount >= timeLimit + extraCount && (Controller.posX > -4480 || backupTarget != null && backupTarget.side == 0) && (Controller.posX < 4480 || backupTarget != null && backupTarget.side == 1))
		{
			flags2 |= 0x2000;
			cameraX = Controller.posX;
			cameraY = Controller.posY;
			lastPressed = 3;
		}
		else
		{
			computeSideLimit(0);
			computeSideLimit(1);
			updateSideFlags(0);
			updateSideFlags(1);
			Entity.resetIfExpired();
		}

		// Runs on every path, after the camera point or the limits are updated.
		updateFocus();
	}

	public static final void setPhase(int phase)
	{
		// updateAim overwrites this with 3 whenever it picks a camera point.
		lastPressed = phase;
	}
	
}
