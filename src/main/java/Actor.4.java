public final class Actor
{

	private static int scaleA = MathUtil.sqrt(4096);
	private static int distScale = MathUtil.sqrt(4194304);

	public int side;
	public int slot;
	public int homeX;
	public int homeY;
	public byte[] stats = new byte[6];
	public int role;
	public int timer;
	public Actor marker;
	public static int activeCount;
	public static int turn;
	public int flags;
	public int posX;
	public int posY;
	public int aimX2;
	public int aimY2;
	public int speed2;
	public int angle2;
	private int vecX;
	private int vecY;
	public int distance;
	public Actor opponent;
	public boolean dead;
	public static byte[] buffer;
	private static final byte[][] sideTables = new byte[2][];
	private boolean selected;
	public static int cameraX;
	public static int cameraY;
	public static int cameraZ;
	public static int extraDist;
	public int abilities;
	public int extraA;
	public int extraB;
	public int extraC;
	public Animator animator;
	public int action = -1;
	public static Actor controlled;
	public static final int[] reversedOrder = {9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 10};
	private static short[][][] frameTable;
	private Actor targetActor;
	private int targetX2;
	private int targetY;
	private boolean hasTarget2;

	private final boolean act(int frameCount)
	{
		// Only the side's focus unit acts; every other unit returns false.
		if (RaceScene.focusUnits[side] != this) return false;
		int behaviorIndex = sortedIndices[2 + side];
		boolean acted = false;

		switch (behaviorIndex)
		{
			case 4:
				if (chaseUnit(RaceScene.lastTargets[side], 0, 355, false, frameCount)) {
					RaceScene.markStep(3);
					acted = true;
				}
				break;

			case 64:
				// For example, a factor of 128 gives 256 + 49 = 305.
				int maxSpeed = 256 + (sortedIndices[6 + side] * 99 >> 8);
				if (alignHeading(950, maxSpeed, frameCount)) {
					RaceScene.markStep(5);
					acted = true;
				}
				break;

			case 8:
				if (pursue(RaceScene.lastTargets[side], false, frameCount)) {
					acted = true;
				}
				break;

			case 512:
				if (patrol(frameCount)) acted = true;
				break;

			case 16:
				if (approachUnit(RaceScene.lastTargets[side], false, frameCount)) {
					RaceScene.markStep(4);
					acted = true;
				}
				break;

			case 128:
				if (engage(frameCount)) {
					RaceScene.markStep(5);
					acted = true;
				}
				break;

			case 1024:
				if (tryDock(frameCount)) {
					queueCommand(38, 21, frameCount);
					acted = true;
				}
				break;
		}

		if (acted) return true;
		// Behavior 1 is the value resetSlot stores, so a freshly reset unit still tries approach.
		if (speed2 != 0 || sortedIndices[2 + side] == 1)
		{
			return approach(frameCount);
		}
		return false;
	}

	private boolean approach(int frameCount)
	{
		if (!isNearPlayer() || (abilities & 4) == 0) return false;

		Actor u = this;
		int dx;
		int dy;

		// With hasTarget2 set, the target fields are an absolute point; otherwise they are already
		// an offset.
		if (u.hasTarget2)
		{
			dx = u.targetX2 - u.posX;
			dy = u.targetY - u.posY;
		}
		else
		{
			dx = u.targetX2;
			dy = u.targetY;
		}

		int dist;
		// A zero distance would divide by zero in the scale below.
		if ((dist = MathUtil.hypot(dx, dy)) == 0) return false;

		int speedLimit;

		if ((GameCanvas.keyState2[0 + u.side] & 0x01EF0F) != 0)
		{
			if (u.speed2 >= 97)
				speedLimit = 155;
			else if (u.speed2 > 33)
				speedLimit = 113;
			else if (u.speed2 > 14)
				speedLimit = 56;
			else
				speedLimit = 0;
		}
		else if ((speedLimit = MathUtil.sqrt((RaceScene.hitCount << 1) * u.speed2 * GameCanvas.keyState2[4 + u.side])) < 33)
		{
			return false;
		}

		// This is an 8.8 scale, so (extraA, extraB) has length speedLimit. For example, speedLimit
		// 113 over dist 226 gives 128, which halves dx.
		int scale = (speedLimit << 8) / dist;
		u.extraA = (dx * scale >> 8);
		u.extraB = (dy * scale >> 8);
		u.extraC = 0;

		u.repelOverlapping(17);
		ShipPhysics.followObject(u, false);
		u.setAction(frameCount, true);
		return true;
	}

	public static final void resetIfExpired(int n)
	{
		// A slot expires 27 ticks after it was last reset.
		if (sortedIndices[n] + 27 <= GameCanvas.flags)
		{
			resetSlot(n);
		}
	}

	public static final void resetSlot(int n)
	{
		sortedIndices[n + 2] = 1;
		sortedIndices[n + 6] = 0;
		sortedIndices[n + 4] = 0;
		sortedIndices[n] = GameCanvas.flags;
		sortedIndices[n + 8] = 0;
		sortedIndices[n + 10] = 0;
		RaceScene.focusTimers[n] = 0;
	}

	/**
	 * Returns 4 when the target is at this position, 1 when limitApproach rejects it, 2 when the
	 * heights rule it out, 3 when the aim is clamped or kept on the ground, and 0 otherwise; the
	 * aim fields hold the result.
	 */
	public final int computeApproach(int x, int y, int nominalSpeed, int z, int bombDist, boolean limitApproach)
	{
		int targetZ;
		boolean highClearance;
		int clampZ;

		aimX = x - posX;
		aimY = y - posY;
		if ((aimDist = MathUtil.hypot(aimX, aimY)) == 0)
		{
			aimZ = (aimSpeed = 0);
			return 4;
		}

		approachSpeed = (aimX * MathUtil.cos(angle2) + aimY * MathUtil.sin(angle2)) / aimDist;
		targetZ = ShipPhysics.posZ;
		highClearance = (aimDist <= cameraY && targetZ <= 36 && nominalSpeed <= 36);
		clampZ = aimDist <= cameraY && nominalSpeed <= 36 ? targetZ + 64 : z;

		if (highClearance)
		{
			if (aimDist > cameraX)
			{
				int scale = (MathUtil.sqrt((RaceScene.hitCount << 1) * aimDist + cameraZ) - extraDist << 8) / aimDist;
				aimX = (aimX * scale >> 8);
				aimY = (aimY * scale >> 8);
				aimZ = 42;
				aimSpeed = MathUtil.length3(aimX, aimY, aimZ);
			}
			else
			{
				int scale = ((aimSpeed = MathUtil.sqrt((RaceScene.hitCount << 1) * aimDist + 16384)) << 8) / aimDist;
				aimX = (aimX * scale >> 8);
				aimY = (aimY * scale >> 8);
				aimZ = 0;
			}
		}
		else if (clampZ <= 36)
		{
			if (targetZ <= 36 && nominalSpeed <= 36)
			{
				if (limitApproach && !isReachable(bombDist))
				{
					return 1;
				}
				aimZ = 0;
				aimSpeed = aimDist;
				return 3;
			}
			return 2;
		}
		else if (clampZ < targetZ || clampZ < nominalSpeed)
		{
			return 2;
		}
		else
		{
			int factor = MathUtil.sqrt(clampZ - targetZ << 8)
			           + MathUtil.sqrt(clampZ - nominalSpeed << 8);
			factor = factor * distScale >> 8;

			aimX = (aimX << 8) / factor;
			aimY = (aimY << 8) / factor;
			aimZ = (factor = MathUtil.sqrt(clampZ - targetZ << 8) * scaleA >> 8);
			aimSpeed = MathUtil.length3(aimX, aimY, aimZ);
			// Returns 3 without rescaling the aim; findOpenTarget scales it down to maxSpeed
			// itself.
			if (aimSpeed > bombDist)
			{
				if (limitApproach && !isReachable(bombDist))
				{
					return 1;
				}
				return 3;
			}
		}

		if (limitApproach && !isReachable(aimSpeed))
		{
			return 1;
		}
		return 0;
	}

	private static int lastTick;
	private static Actor lastUnit;
	private static boolean framesLoaded;

	// result is cached per tick for the last unit asked
	private final boolean isNearPlayer()
	{
		boolean result;

		if (lastTick != GameCanvas.flags)
		{
			lastTick = GameCanvas.flags;
		}
		else if (lastUnit == this)
		{
			return framesLoaded;
		}
		lastUnit = this;

		if (GameCanvas.exitTimer != 0 || RaceScene.labels != null)
		{
			result = framesLoaded = false;
		}
		else if (ShipPhysics.lockedObject != null)
		{
			if (ShipPhysics.lockedObject == this)
			{
				result = framesLoaded = true;
			}
			else
			{
				result = framesLoaded = false;
			}
		}
		else if (vecX * ShipPhysics.velX + vecY * ShipPhysics.velY > 0)
		{
			// Moving toward the player, the radius is a fixed 646; otherwise it grows by 15 per
			// unit of player speed, e.g. speed 10 gives 796.
			result = framesLoaded = distance <= 646;
		}
		else
		{
			result = framesLoaded = distance
					<= 646 + MathUtil.hypot(ShipPhysics.velX, ShipPhysics.velY) * 15;
		}

		return result;
	}

	/**
	 * Divides by aimSpeed, so it expects a non-zero aimSpeed from a prior computeApproach. It
	 * scans 11 consecutive units starting at 11 - slot, e.g. 11 to 21 for slot 0.
	 */
	public final boolean isPathClear(int tolerance)
	{
		int timeScaled = aimDist / aimSpeed;
		// 12321 is 111 squared, matching the factor of 111 in the time comparison below.
		int speed2 = aimSpeed * aimSpeed - 12321 >> 8;

		int i = 11 - slot;
		int end = i + 11;
		for (; i != end; i++)
		{
			Actor unit;
			if (((unit = RaceScene.units[i]).dead)) continue;

			int dx = unit.posX - posX;
			int dy = unit.posY - posY;
			int dot;
			if ((dot = (dx * aimX + dy * aimY + 26640) >> 8) >= 0 || speed2 <= 0)
			{
				// Squared distance less 240 squared, in the same >> 8 scale as dot.
				int square = (dx * dx + dy * dy) - 57600 >> 8;

				int t;
				if (speed2 == 0)
				{
					// With no relative speed and no approach, there is no crossing time, so this
					// also avoids dividing by zero.
					if (dot == 0) continue;
					t = square / (dot << 1);
				}
				else
				{
					int det;
					// A negative discriminant means the paths never come that close, so this unit
					// cannot block.
					if ((det = dot * dot - speed2 * square) < 0) continue;
					t = (dot - MathUtil.sqrt(det)) / speed2;
				}

				if ((t - timeScaled) * 111 < tolerance)
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Always reachable under 170. Up to 213 the required approachSpeed is baseThreshold, above 355
	 * it is coneThreshold, and in between it rises linearly; at 284 it is halfway between the two.
	 */
	private static boolean isReachable(int distance)
	{
		return distance < 170
			|| approachSpeed >= (distance > 355
				? coneThreshold
				: distance <= 213
					? baseThreshold
					: baseThreshold + ((distance - 213) * speedSlope >> 8)
			);
	}

	private final boolean chooseManeuver(int frameCount)
	{
		int dotX;
		int dotY;
		int actionIndex;

		dotX = MathUtil.cos(angle2);
		dotY = MathUtil.sin(angle2);

		switch (action)
		{
			case 5: case 25:
				actionIndex = 27;
				break;

			case 35: case 10:
				if ((aimSpeed <= 355 && aimZ <= 42))
				{
					actionIndex = 12;
				}
				else
				{
					actionIndex = 11;
				}
				break;

			default:
			{
				boolean found = false;
				// Each empty branch rules out action 18; only when all fail does the
				// predicted-path check run.
				if ((posX > -9216 && posX < 9216) || (posY > 5161 || posY < -5161))
				{
				}
				else if (((dotX >= 0) ^ (aimX > 0)) || MathUtil.abs(dotY) >= MathUtil.abs(dotX << 1))
				{
				}
				else if (((dotX >= 0) ^ (ShipPhysics.velX > 0)) && MathUtil.abs(ShipPhysics.velY) <= MathUtil.abs(ShipPhysics.velX))
				{
				}
				else if (animator.isValid(28))
				{
					ShipPhysics.predictCollision(4);
					int ballDx = ShipPhysics.nextX - posX;
					int ballDy = ShipPhysics.nextY - posY;
					int ballDist;

					if ((ballDist = MathUtil.hypot(ballDx, ballDy)) >= 240 && !((ballDx >= 0) ^ (aimX > 0))
						&& MathUtil.abs(ballDy) < MathUtil.abs(ballDx << 1))
					{
						boolean hit = false;
						// The scale gives steps of about 83 units toward the ball; e.g. ballDist
						// 332 gives scale 64, so stepX is ballDx / 4.
						int scale = 21248 / ballDist;
						int stepX = ballDx * scale >> 8;
						int stepY = ballDy * scale >> 8;
						int vecStartX = posX + (stepX << 2) + (stepX * 740 >> 8);
						int vecStartY = posY + (stepY << 2) + (stepY * 740 >> 8);

						// walk the predicted path and look for a reachable height
						for (int i = 4; i < 8; i++)
						{
							if (MathUtil.hypot(ShipPhysics.nextX - vecStartX, ShipPhysics.nextY - vecStartY) <= 160)
							{
								if (i < 6)
								{
									if (ShipPhysics.nextZ >= 312 && ShipPhysics.nextZ <= 405)
									{
										hit = true;
										break;
									}
								}
								else if (ShipPhysics.nextZ >= 140 && ShipPhysics.nextZ <= 312)
								{
									hit = true;
									break;
								}
							}
							if (i < 8)
							{
								ShipPhysics.predictCollision(i + 1);
								vecStartX += stepX;
								vecStartY += stepY;
							}
						}

						if (hit)
						{
							// Caps the aim length at the ball's speed plus 142, shrinking all
							// three components by the same factor.
							int step = MathUtil.length3(ShipPhysics.velX, ShipPhysics.velY, ShipPhysics.velZ) + 142;
							if (aimSpeed > step)
							{
								int factor = (step << 8) / aimSpeed;
								aimX = (aimX * factor >> 8);
								aimY = (aimY * factor >> 8);
								aimZ = (aimZ * factor >> 8);
								aimSpeed = step;
							}
							found = true;
						}
					}
				}
				if (found)
				{
					actionIndex = 18;
					// Breaking here skips the frame offset below, which is the only path where
					// tier is left unassigned.
					break;
				}

				boolean highShot = false;
				if ((posX > -4480 && posX < 4480) || !animator.isValid(36))
				{
				}
				else if (stats[0] + stats[1] >= 28 && aimSpeed > 355 && !((dotX >= 0) ^ (aimX < 0)))
				{
					ShipPhysics.predictCollision(6);
					highShot = ShipPhysics.nextZ >= 405 && ShipPhysics.nextZ <= 468;
				}

				int tier;
				if (highShot)
				{
					tier = 6;
					actionIndex = 20;
				}
				else
				{
					boolean tidied = false;
					if (animator.isValid(25) && animator.isValid(26)
						&& (dotX * ShipPhysics.velX + dotY * ShipPhysics.velY) <= 0)
					{
						ShipPhysics.predictCollision(3);
						if (ShipPhysics.nextZ >= 405 && ShipPhysics.nextZ <= 468)
						{
							int yFactor_ = MathUtil.length3(ShipPhysics.velX, ShipPhysics.velY, ShipPhysics.velZ);
							// The margin is 71 when the heading agrees with extraA and lies mostly
							// along x, otherwise 142; the result is capped at 355 below.
							if (!((dotX >= 0) ^ (extraA < 0)) && MathUtil.abs(dotY) < MathUtil.abs(dotX << 1))
								yFactor_ += 71;
							else
								yFactor_ += 142;
							if (yFactor_ > 355)
							{
								yFactor_ = 355;
							}
							if (aimSpeed > yFactor_)
							{
								int yFactor = (yFactor_ << 8) / aimSpeed;
								aimX = (aimX * yFactor >> 8);
								aimY = (aimY * yFactor >> 8);
								aimZ = (aimZ * yFactor >> 8);
								aimSpeed = yFactor_;
							}
							tidied = true;
						}
					}
					if (tidied)
					{
						tier = 3;
						actionIndex = 16;
					}
					else
					{
						if (animator.isValid(24) && animator.isValid(27)
							&& (dotX * ShipPhysics.velX + dotY * ShipPhysics.velY) <= 0)
						{
							ShipPhysics.predictCollision(3);
							if (ShipPhysics.nextZ >= 468 && ShipPhysics.nextZ <= 530)
							{
								int yFactor_ = MathUtil.length3(ShipPhysics.velX, ShipPhysics.velY, ShipPhysics.velZ);
								if (!((dotX >= 0) ^ (extraA < 0)) && MathUtil.abs(dotY) < MathUtil.abs(dotX << 1))
									yFactor_ += 71;
								else
									yFactor_ += 142;
								if (yFactor_ > 355)
								{
									yFactor_ = 355;
								}
								if (aimSpeed > yFactor_)
								{
									int yFactor = (yFactor_ << 8) / aimSpeed;
									aimX = (aimX * yFactor >> 8);
									aimY = (aimY * yFactor >> 8);
									aimZ = (aimZ * yFactor >> 8);
									aimSpeed = yFactor_;
								}
								tidied = true;
							}
						}
						if (tidied)
						{
							tier = 3;
							actionIndex = 17;
						}
						else
						{
							if (aimSpeed > 355 && !((dotX >= 0) ^ (aimX > 0)) && animator.isValid(35))
							{
								ShipPhysics.predictCollision(3);
								tidied = ShipPhysics.nextZ >= 140 && ShipPhysics.nextZ <= 312;
							}
							if (tidied)
							{
								tier = 3;
								actionIndex = 19;
							}
							else
							{
								if (aimZ > 42)
								{
									int yaw = aimX * dotX + aimY * dotY;
									int targetDist = MathUtil.hypot(aimX, aimY);

									if (yaw > targetDist * coneThreshold)
									{
										if (aimSpeed < 355 && animator.isValid(19))
										{
											tier = 4;
											actionIndex = 7;
										}
										else if (animator.isValid(11))
										{
											tier = 3;
											actionIndex = 5;
										}
										else
										{
											return false;
										}
									}
									else if (yaw < -targetDist * coneThreshold)
									{
										return false;
									}
									else if (aimSpeed < 355 && MathUtil.abs(dotY) < MathUtil.abs(dotX >> 1) && animator.isValid(20) && animator.isValid(21))
									{
										tier = 5;
										actionIndex = 8;
									}
									else if (animator.isValid(17) && animator.isValid(18))
									{
										tier = 4;
										actionIndex = 6;
									}
									else return false;
								}
								else if (speed2 > 33 && animator.isValid(10))
								{
									tier = 1;
									actionIndex = 9;
								}
								else if (animator.isValid(9))
								{
									tier = 1;
									actionIndex = 15;
								}
								else return false;

								// Predicts the ball at the chosen animation's tier and rejects the
								// move if it is then above 140.
								ShipPhysics.predictCollision(tier);

								if (ShipPhysics.nextZ > 140)
								{
									return false;
								}
							}
						}
					}
				}

				int posVecX = posX;
				int posVecY = posY;

				// offset by the animation's travel, rotated into the heading
				if (actionIndex <= 13)
				{
					int sumDotX = 0;
					int sumDotY = 0;

					// frameTable needs at least tier rows for every actionIndex up to 13.
					short[][] frameRows = frameTable[actionIndex];

					for (int i = 0; i < tier; i++)
					{
						sumDotX += frameRows[i][0];
						sumDotY += frameRows[i][1];
					}
					posVecX += (dotX * sumDotX - dotY * sumDotY >> 8);
					posVecY += (dotY * sumDotX + dotX * sumDotY >> 8);
				}

				int safeX = ShipPhysics.nextX - posVecX;
				int safeY = ShipPhysics.nextY - posVecY;

				int threshold = (safeX * dotX + safeY * dotY < 0) ? 120 : 240;

				int safeDist;
				// Within threshold minus 20 no move is needed, and beyond threshold plus 150 the
				// maneuver is abandoned. In between, the actor is shifted toward the ball so that
				// it ends up at threshold minus 20; e.g. threshold 240 and safeDist 300 shift it
				// by 80.
				if ((safeDist = MathUtil.hypot(safeX, safeY)) > threshold - 20)
				{
					if (safeDist > threshold + 150)
					{
						return false;
					}
					else
					{
						int scale = ((safeDist - threshold + 20) << 8) / safeDist;
						posX += safeX * scale >> 8;
						posY += safeY * scale >> 8;

						// The position has just changed, so the target vector is refreshed before
						// the command is queued.
						updateTargetVector();
					}
				}
				break;
			}
		}

		extraA = aimX;
		extraB = aimY;
		extraC = aimZ;
		queueCommand(38, actionIndex, frameCount);
		return true;
	}

	private static final int baseThreshold = MathUtil.cos(80);

	private static final int coneThreshold = MathUtil.cos(32);
	/**
	 * 142 is 355 minus 213, so the interpolated threshold in isReachable meets coneThreshold
	 * exactly at distance 355.
	 */
	private static final int speedSlope = ((coneThreshold - baseThreshold) << 8) / 142;

	private static final int targetSpeedLimit = MathUtil.cos(32);

	/**
	 * There are two entries per field, one for each side n. Entry n holds the tick of the last
	 * reset, entry n + 2 the behavior code, and entry n + 6 the speed factor read by act.
	 */
	public static final int[] sortedIndices = new int[12];

	/**
	 * These aim fields are static scratch shared by every actor: computeApproach, moveToward and
	 * moveAtAngle write them, and isPathClear and chooseManeuver read them, so one actor's
	 * sequence must finish before another actor's starts.
	 */
	private static int aimX;
	private static int aimY;
	private static int aimZ;
	private static int aimSpeed;
	private static int aimDist;
	private static int approachSpeed;

	public final Actor findOpenTarget(int nominalSpeed, int maxSpeed, boolean isBombing, boolean limitApproach)
	{
		Actor bestTarget;
		int bestDistSq;
		boolean bestClear;

		// 8388607 is 2 to the 23rd minus 1, larger than any expected aimDist.
		bestDistSq = 8388607;

		boolean atCleanFlag = isBombing;

		int saveBestAx = 0;
		int saveBestAy = 0;
		int saveBestAz = 0;
		int saveBestAs = 0;

		bestTarget = null;
		bestClear = false;

		byte[] array = RaceScene.orderTable[side];
		int j;
		// A dead unit ends the scan, so nothing after it in the order is considered. When bombing,
		// reaching this actor also ends the scan.
		for (int i = 0; i < 11; i++)
		{
			Actor enemy;

			j = array[i];
			if ((enemy = RaceScene.units[j]) == this)
			{
				if (atCleanFlag)
					break;
				continue;
			}
			else if (enemy.dead)
			{
				break;
			}
			else if (enemy.action == 29)
			{
				continue;
			}
			else if (atCleanFlag && (enemy.flags & 1) != 0)
			{
				continue;
			}
			else if (enemy.aimX2 > 13440 || enemy.aimX2 < -13440)
			{
				continue;
			}
			else if (enemy.aimY2 > 8704 || enemy.aimY2 < -8704)
			{
				continue;
			}

			int result;
			if ((result = computeApproach(enemy.aimX2, enemy.aimY2, 0, nominalSpeed, maxSpeed, limitApproach)) == 0)
			{
				boolean clear;
				// The first clear candidate that also meets the speed rule, or any clear candidate
				// when bombing, wins immediately.
				if ((clear = isPathClear(1024)) && (atCleanFlag || approachSpeed > targetSpeedLimit))
				{
					return enemy;
				}
				else if (!bestClear && (clear || !atCleanFlag && aimDist < bestDistSq))
				{
					bestTarget = enemy;
					bestDistSq = aimDist;
					bestClear = clear;
					saveBestAx = aimX;
					saveBestAy = aimY;
					saveBestAz = aimZ;
					saveBestAs = aimSpeed;
				}
			}
			else if (result == 3)
			{
				if (!bestClear && !atCleanFlag && aimDist < bestDistSq)
				{
					bestTarget = enemy;
					bestDistSq = aimDist;
					// j is reused as an 8.8 factor that scales the aim down to maxSpeed.
					j = (maxSpeed << 8) / aimSpeed;
					saveBestAx = (aimX * j >> 8);
					saveBestAy = (aimY * j >> 8);
					saveBestAz = (aimZ * j >> 8);
					saveBestAs = maxSpeed;
				}
			}
		}

		// Later calls to computeApproach overwrote the aim fields, so the saved best aim is
		// restored.
		if (bestTarget != null)
		{
			aimX = saveBestAx;
			aimY = saveBestAy;
			aimZ = saveBestAz;
			aimSpeed = saveBestAs;
		}

		return bestTarget;
	}

	private final boolean moveToward(int ax, int ay)
	{
		if (!isNearPlayer()
				? false
				: true)
		{
			aimSpeed = MathUtil.length3(aimX = ax, aimY = ay, (aimZ = 0));
			return chooseManeuver(24);
		}
		else
		{
			return false;
		}
	}

	private final boolean moveAtAngle(int targetZ, int moveSpeed, int frameCount)
	{
		if (!isNearPlayer()
				? false
				: true)
		{
			int radialSpeed;
			if (targetZ <= ShipPhysics.posZ)
			{
				radialSpeed = moveSpeed;
				aimZ = 0;
			}
			else
			{
				// deltaZ is 16 times the climb. aimZ and radialSpeed split moveSpeed so that their
				// squares sum to moveSpeed squared; e.g. speed 100 and deltaZ 1600 give aimZ 40
				// and radialSpeed about 91.
				int deltaZ = (targetZ - ShipPhysics.posZ << 3) << 1;
				radialSpeed = MathUtil.sqrt(moveSpeed * moveSpeed - deltaZ);
				aimZ = MathUtil.sqrt(deltaZ);
			}

			aimX = radialSpeed * MathUtil.cos(angle2) >> 8;
			aimY = radialSpeed * MathUtil.sin(angle2) >> 8;
			aimSpeed = moveSpeed;

			return chooseManeuver(frameCount);
		}
		else
		{
			return false;
		}
	}

}
