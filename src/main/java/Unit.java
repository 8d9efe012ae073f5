/**
 * An animated actor in the game world: position, facing, animation and
 * simple steering toward waypoints, random points or the player.
 */
public class Unit
{
    /** Sub-pixel position: real pixel = posX >> 8. */
    int posY, posX;
    /**
     * Velocity in the same 1/256-pixel units as the position; update adds it to posX and posY, so
     * a velX of 256 moves one pixel per update.
     */
    int velY, velX;
    /**
     * Acceleration that update adds to the velocity before the position moves; setPose and
     * setFacing negate the X part for a mirrored unit.
     */
    int addVelY, addVelX;
    /**
     * Selects the shared SpriteFrames from GameCanvas.actors and the behaviour. Kinds 1 and 2
     * steer. Kind 1 groups its poses in sixes; other kinds group them in threes.
     */
    int kind;
    /**
     * Index 0 mirrors horizontally and is set when walking toward a smaller X. Index 1 mirrors
     * vertically. Index 2 freezes update. Index 4 is set on every active update.
     */
    boolean[] flags = new boolean[5];
    /** Current animation pose. */
    int pose;
    /**
     * Sprite frame to draw. It is -1 after setPose(-1), which makes update and advanceFrame return
     * at once.
     */
    int frame;
    /**
     * Position inside the current pose's frame list, kept below animation.poseLengths[pose].
     */
    int subFrame;
    /**
     * Counts advanceFrame(0) calls spent on the current subFrame. As a byte it wraps to -128 after
     * 127 and then stops advancing.
     */
    byte tick;
    /**
     * Set when advanceFrame tries to step past the last frame, and cleared only by setPose.
     */
    boolean finished;
    byte[] scratch = new byte[4];
    int[][] pairs = new int[4][2];
    /**
     * Left null by the no-argument constructor, so it must be assigned before setPose, render or a
     * frame advance reaches it.
     */
    SpriteFrames animation;

    /**
     * For steering units this is the row of GameCanvas.patrolRoutes. 15 selects wandering with
     * six-pose groups, and values below 10 enable detection. Kind 3 units in area (0,4) use it as
     * a loop countdown.
     */
    byte variant = -1;
    /**
     * Grid cell compared with the player's cell before detection or contact. A kind 3 unit spawned
     * in steer holds an objectTable row here instead.
     */
    byte gridX = -1;
    byte gridY = -1;
    /** Current waypoint index in the script row. */
    byte pathIndex = 2;
    /**
     * steer increments this once per update spent at the waypoint. The route moves on when it
     * exceeds 16, which is on the 18th such update.
     */
    byte waitTicks = 0;
    /**
     * Set to 1 by steer for variant 0 while objectTable[158][11] is 2. On arrival it parks the
     * unit with cooldown -1000 and switches the overlay image.
     */
    int altMode = 0;
    /** Detection countdown: set to 15 when the player is spotted, counts down to 1; negative after contact. */
    int cooldown = 0;
    /**
     * Steering target in world pixels, compared with posX >> 8. For variant 15, (0, 0) means no
     * random point has been picked yet.
     */
    int targetX = 0, targetY = 0;

    Unit()
    {
    }

    /**
     * The casts keep only the low byte, so grid values outside -128..127 wrap. No pose is set
     * here, so frame stays 0 until setPose is called.
     */
    public Unit(int newKind, int newVariant, int gx, int gy)
    {
        kind = newKind;
        animation = GameCanvas.actors[kind];
        variant = (byte) newVariant;
        gridX = (byte) gx;
        gridY = (byte) gy;
    }

    /**
     * Switches to a new animation pose. With applyMotion, pose 0 starts a
     * random number of frames in and the pose's velocity values are applied.
     */
    void setPose(int newPose, boolean applyMotion)
    {
        finished = false;
        pose = newPose;

        // Pose -1 parks the unit: frame and subFrame become -1, so update and advanceFrame do
        // nothing until another pose is set.
        if (pose == -1)
        {
            frame = -1;
            subFrame = -1;
        }
        else
        {
            subFrame = 0;
            // Each advanceFrame(0) call adds one tick and moves subFrame only when the frame's
            // duration is reached. The tick reset below discards any partial count, and if frame
            // was still -1 the calls do nothing.
            if (applyMotion && pose == 0)
            {
                // the random bound is drawn again on every iteration
                for (int i = 0; i < Painter.randomRange(0, 3); i++)
                    advanceFrame(0);
            }

            tick = 0;
            // The frame is refetched here because the loop above may have moved subFrame.
            frame = animation.getPoseFrame(pose, subFrame);

            if (applyMotion)
            {
                // Bits 1, 2, 4 and 8 select which of the pose's four motion values apply, laid out as
                // velX, velY, addVelX, addVelY. Pose 2 reads poseMotion[8..11]. Mirror flags negate
                // the X and Y pairs.
                byte motionBits = animation.motionFlags[pose];
                // Each bit is tested on its own. For example, motionBits 5 loads velX and addVelX
                // and leaves velY and addVelY at their previous values.
                if ((motionBits & 1) != 0)
                {
                    velX = animation.poseMotion[pose * 4 + 0];
                    if (this.flags[0])
                        velX = -velX;
                }
                if ((motionBits & 2) != 0)
                {
                    velY = animation.poseMotion[pose * 4 + 1];
                    if (this.flags[1])
                        velY = -velY;
                }
                if ((motionBits & 4) != 0)
                {
                    addVelX = animation.poseMotion[pose * 4 + 2];
                    if (this.flags[0])
                        addVelX = -addVelX;
                }
                if ((motionBits & 8) != 0)
                {
                    addVelY = animation.poseMotion[pose * 4 + 3];
                    if (this.flags[1])
                        addVelY = -addVelY;
                }
            }
        }
    }

    /**
     * Sets the grid cell the unit belongs to.
     */
    public void setGrid(int gx, int gy)
    {
        gridX = (byte) gx;
        gridY = (byte) gy;
    }

    /**
     * Draws this unit on screen at its world position offset by the camera.
     * Kind 2 units below variant 10 get an indicator above them depending on the cooldown.
     */
    public void render(int camX, int camY)
    {
        // Converts sub-pixels to pixels before applying the camera. For example, posX 25600 is 100
        // px, and with camX 40 that gives screenX 60.
        int screenX = (posX >> 8) - camX;
        int screenY = (posY >> 8) - camY;

        if (kind == 2 && variant < 10)
        {
            int overlayOffset = 0;
            // Only sideways poses (0 to 2) shift the indicator 20 px: toward negative X when
            // flags[0] is set, positive otherwise.
            if (pose / 3 == 0)
            {
                if (flags[0])
                    overlayOffset = -20;
                else
                    overlayOffset = 20;
            }

            // Within this class, values below -60 come only from the -1000 assignments in steer.
            // The indicator then shows until the cooldown climbs back past -60.
            if (cooldown < -60)
            {
                if (altMode == 1)
                    Painter.drawImagePart((byte) 16, screenX + overlayOffset, screenY - 50, 52, 1, 12, 13);
                else
                    Painter.drawImagePart((byte) 16, screenX + overlayOffset, screenY - 50, 41, 1, 11, 13);
            }
            else if (cooldown > 1)
            {
                // Shown during the detection countdown, from 15 down to 2.
                Painter.drawImagePart((byte) 16, screenX + overlayOffset, screenY - 50, 38, 1, 3, 13);
            }
        }

        // Drawing also ticks the animation, so animation speed follows render calls rather than
        // update calls.
        animation.drawFrame(screenX, screenY, flags[0], flags[1], frame);
        advanceFrame(0);
    }

    /**
     * Advances the animation by step frames; step 0 counts one tick and moves on
     * once the frame's duration has passed. Stops at the last frame and marks the
     * animation finished. Returns the current frame, or -1 if there is none.
     */
    int advanceFrame(int step)
    {
        if (frame < 0)
            return -1;

        if (step == 0)
        {
            // A negative tick, reached when the byte wraps, halts timed advancing for the current
            // frame.
            if (tick < 0)
                return -1;

            tick++;
            if (tick < animation.getFrameDuration(pose, subFrame))
                return frame;
            // Once the frame's duration has elapsed, the tick-based case is handled as a one-frame
            // step.
            step = 1;
        }

        subFrame += step;
        // Clamps to the last frame. With a pose length of 4, subFrame 3 + 1 returns to 3 and sets finished.
        if (subFrame >= animation.poseLengths[pose])
        {
            subFrame--;
            finished = true;
        }

        frame = animation.getPoseFrame(pose, subFrame);
        tick = 0;
        return frame;
    }

    /**
     * Mirrors horizontal facing and negates horizontal velocity/acceleration when flipping.
     */
    void setFacing(boolean newFlipX)
    {
        // Returns early so that repeated calls with the same facing do not flip the velocity sign
        // back and forth.
        if (flags[0] == newFlipX)
            return;
        flags[0] = newFlipX;
        // For example, velX 200 becomes -200, so the unit reverses direction together with its
        // mirrored sprite.
        velX = -velX;
        addVelX = -addVelX;
    }

    /**
     * Main unit update tick -- applies velocity, runs steering for kinds 1 and 2
     * and handles finished animations. Skipped when flags[2] is set or no frame is active.
     */
    public void update()
    {
        if (flags[2])
            return;

        if (frame == -1)
            return;

        // This flag is set here and never cleared in this class.
        flags[4] = true;
        // Acceleration is applied before the early return below, so a kind 1 unit in pose group
        // slot 5 keeps gaining velocity without moving or running advanceIfFinished.
        velX += addVelX;
        velY += addVelY;

        if (kind == 1 && pose % 6 == 5)
            return;

        // While gameState is 3, steering and detection stop, but velocity still moves the unit.
        if (GameCanvas.gameState != 3 && (kind == 1 || kind == 2))
        {
            // Variants 10 to 14 and those above 15 steer without detection. checkProximity runs
            // first so that steer sees this update's cooldown.
            if (variant < 10 || variant == 15)
                checkProximity();
            steer();
        }

        advanceIfFinished();
        posX += velX;
        posY += velY;
    }

    /**
     * Checks whether the player, in the same grid cell, is close to this unit or
     * in front of it. While detected, the cooldown counts down from 15 and at 1
     * the target is locked onto the player; otherwise a positive cooldown is reset.
     */
    void checkProximity()
    {
        // A negative cooldown left by contact climbs by one per call. After -30, thirty calls pass
        // before detection can start again.
        if (cooldown < 0)
            cooldown++;

        // Brings the unit into the same frame as the player's position: world pixels minus camera
        // tiles times 16, plus the offset. Wider or taller maps count the camera one tile further.
        int myScreenX = (posX >> 8) - GameCanvas.cameraX * 16 + GameCanvas.offsetX;
        int myScreenY = (posY >> 8) - GameCanvas.cameraY * 16 + GameCanvas.offsetY;

        if (GameCanvas.mapWidth > 11)
            myScreenX = (posX >> 8) - (GameCanvas.cameraX + 1) * 16 + GameCanvas.offsetX;
        if (GameCanvas.mapHeight > 13)
            myScreenY = (posY >> 8) - (GameCanvas.cameraY + 1) * 16 + GameCanvas.offsetY;

        // The player is detected in three cases, all requiring the same grid cell. First, dx +
        // 2·dy < 60 in any direction. Second, dx + 2·dy < 120 in a sideways pose facing the
        // player. Third, 2·dx + dy < 120 in pose group 2 with the player above, or group 1 with
        // the player below. For example, dx 50 and dy 10 give 70, which passes only the second
        // case.
        if ((Math.abs(myScreenX - (GameCanvas.player.posX >> 8)) + Math.abs(myScreenY - (GameCanvas.player.posY >> 8)) * 2 < 60
                || ((Math.abs(myScreenX - (GameCanvas.player.posX >> 8)) + Math.abs(myScreenY - (GameCanvas.player.posY >> 8)) * 2 < 120)
                && ((pose / 3 == 0 && kind != 1) || (pose / 6 == 0 && kind == 1))
                && ((myScreenX > GameCanvas.player.posX >> 8 && flags[0]) || (myScreenX < GameCanvas.player.posX >> 8 && !flags[0]))
                || ((Math.abs(myScreenX - (GameCanvas.player.posX >> 8)) * 2 + Math.abs(myScreenY - (GameCanvas.player.posY >> 8)) < 120)
                        && (myScreenY > GameCanvas.player.posY >> 8 && ((kind == 1 && pose / 6 == 2) || (kind != 1 && pose / 3 == 2))
                                || (myScreenY < GameCanvas.player.posY >> 8 && ((kind == 1 && pose / 6 == 1)
                                        || (kind != 1 && pose / 3 == 1)))))))
                && gridX == GameCanvas.player.gridX && gridY == GameCanvas.player.gridY)
        {
            // A countdown starts only from 0, so a negative post-contact cooldown blocks
            // detection. bonusFlags[1] is cleared here, so the text shows once.
            if (cooldown == 0)
            {
                cooldown = 15;
                if (GameCanvas.bonusFlags[1])
                {
                    GameCanvas.bonusFlags[1] = false;
                    GameCanvas.loadText(1, 17, 2);
                    GameCanvas.speakerPortrait = 0;
                    GameCanvas.setCase(5);
                }
            }

            // Counts 15 down to 1 over 14 in-range calls, then holds at 1 while the player stays
            // detected.
            if (cooldown > 1)
                cooldown--;

            if (cooldown == 1)
            {
                if (variant != 15)
                    GameCanvas.wantedTrack = 3;

                // Reverses the screen conversion above, so the player's position becomes a
                // world-pixel target that steer walks to.
                targetX = (GameCanvas.player.posX >> 8) + GameCanvas.cameraX * 16 - GameCanvas.offsetX;
                targetY = (GameCanvas.player.posY >> 8) + GameCanvas.cameraY * 16 - GameCanvas.offsetY;
                if (GameCanvas.mapWidth > 11)
                    targetX = (GameCanvas.player.posX >> 8) + (GameCanvas.cameraX + 1) * 16 - GameCanvas.offsetX;
                if (GameCanvas.mapHeight > 13)
                    targetY = (GameCanvas.player.posY >> 8) + (GameCanvas.cameraY + 1) * 16 - GameCanvas.offsetY;
            }
        }
        else if (cooldown > 0)
        {
            // Leaving range mid-countdown resets it to 0, so the next sighting restarts from 15.
            // Negative values are kept.
            cooldown = 0;
        }
    }

    /**
     * Steering core: picks a target (waypoint script, effect position, random point
     * or the player), walks toward it X first then Y, handles contact with the
     * player and chooses the next pose.
     */
    void steer()
    {
        // Kept so the pose chosen below can be compared with the pose the update started in.
        int entryPose = this.pose;
        // -1 means the current pose is kept unless a later step picks one.
        int newPose = -1;
        int i;

        if (cooldown == 0)
        {
            if (variant == 15)
            {
                // An effect position of (0, 0) means none. A random point is then picked only when
                // no target exists yet; later points are picked on arrival.
                if (GameCanvas.effectX == 0 && GameCanvas.effectY == 0)
                {
                    if (targetX == 0 && targetY == 0)
                    {
                        targetX = posX >> 8;
                        targetY = posY >> 8;
                        // Moves the target along one randomly chosen axis and clamps it. For
                        // example, y 80 with -30 gives 50, which is raised to 74.
                        i = Painter.randomRange(0, 2);
                        if (i == 0)
                        {
                            targetY += Painter.randomRange(-30, 30);
                            if (targetY < 74)
                                targetY = 74;
                            if (targetY > GameCanvas.mapHeight * 16 - 8)
                                targetY = GameCanvas.mapHeight * 16 - 8;
                        }
                        else
                        {
                            targetX += Painter.randomRange(-50, 50);
                            if (targetX < 30)
                                targetX = 30;
                            if (targetX > GameCanvas.mapWidth * 16 - 28)
                                targetX = GameCanvas.mapWidth * 16 - 28;
                        }
                    }
                }
                else
                {
                    // Effect coordinates are in tiles, so they are scaled by 16 to world pixels.
                    targetX = GameCanvas.effectX * 16;
                    targetY = GameCanvas.effectY * 16;
                }
            }
            else
            {
                targetX = GameCanvas.patrolRoutes[variant][pathIndex] * 16;
                targetY = GameCanvas.patrolRoutes[variant][pathIndex + 1] * 16;
            }
        }

        // Because cooldown >= 0 includes the countdown and the lock, this fixed target replaces a
        // locked player position for variant 0.
        if (GameCanvas.objectTable[158][11] == 2 && cooldown >= 0 && variant == 0)
        {
            altMode = 1;
            targetX = 239;
            targetY = 138;
        }

        // Walking is chosen only while patrolling (0) or locked on (1). The poses' motion values
        // move the unit, and X is aligned before Y.
        if (cooldown == 0 || cooldown == 1)
        {
            if (posX >> 8 != targetX)
            {
                // Within 4 px the unit snaps to the target and drops its sub-pixel part. For
                // example, x 102 with target 100 becomes exactly 100 << 8.
                if (posX >> 8 > targetX)
                {
                    if (posX >> 8 < targetX + 4)
                        posX = targetX << 8;
                    else
                    {
                        if (variant == 15)
                            newPose = 1;
                        else
                            newPose = 1;
                        flags[0] = true;
                    }
                }
                else if (posX >> 8 < targetX)
                {
                    if (posX >> 8 > targetX - 4)
                        posX = targetX << 8;
                    else
                    {
                        if (variant == 15)
                            newPose = 1;
                        else
                            newPose = 1;
                        flags[0] = false;
                    }
                }
            }

            // Y is handled only once X matches, using a 3 px snap window. Pose group 1 walks
            // toward larger Y and group 2 toward smaller Y.
            if (posX >> 8 == targetX)
            {
                if (posY >> 8 > targetY)
                {
                    if (posY >> 8 < targetY + 3)
                        posY = targetY << 8;
                    else
                    {
                        if (variant == 15)
                            newPose = 13;
                        else
                            newPose = 7;
                    }
                }
                else if (posY >> 8 < targetY)
                {
                    if (posY >> 8 > targetY - 3)
                        posY = targetY << 8;
                    else
                    {
                        if (variant == 15)
                            newPose = 7;
                        else
                            newPose = 4;
                    }
                }
            }
        }

        // When locked on, a walking pose moves to the next pose of its group, for example 4 to 5
        // or 7 to 8. A newPose of -1 is unaffected, since -1 % 3 is -1.
        if (cooldown == 1)
        {
            if (variant == 15)
            {
                if (newPose % 6 == 1)
                    newPose++;
            }
            else if (newPose % 3 == 1)
                newPose++;
        }
        else if (cooldown > 1)
        {
            // During the countdown the unit stops on its group's first pose; for example,
            // entryPose 5 gives 3.
            if (variant == 15)
                newPose = (entryPose / 6) * 6;
            else
                newPose = (entryPose / 3) * 3;
        }

        int myScreenX = (posX >> 8) - GameCanvas.cameraX * 16 + GameCanvas.offsetX;
        int myScreenY = (posY >> 8) - GameCanvas.cameraY * 16 + GameCanvas.offsetY;
        if (GameCanvas.mapWidth > 11)
            myScreenX = (posX >> 8) - (GameCanvas.cameraX + 1) * 16 + GameCanvas.offsetX;
        if (GameCanvas.mapHeight > 13)
            myScreenY = (posY >> 8) - (GameCanvas.cameraY + 1) * 16 + GameCanvas.offsetY;

        // Contact needs the same grid cell, a distance sum under 10 (or under 40 for kind 1), and
        // a non-negative cooldown.
        if (gridX == GameCanvas.player.gridX && gridY == GameCanvas.player.gridY
                && ((Math.abs(myScreenX - (GameCanvas.player.posX >> 8)) + Math.abs(myScreenY - (GameCanvas.player.posY >> 8)) < 10
                        && kind != 1)
                        || (Math.abs(myScreenX - (GameCanvas.player.posX >> 8)) + Math.abs(myScreenY - (GameCanvas.player.posY >> 8)) < 40
                                && kind == 1))
                && cooldown >= 0)
        {
            // A kind 1 unit within 15 px starts slot 3 of its group (for example, pose 7 becomes
            // 9) and skips the rest of this update.
            if (kind == 1 && (this.pose % 6 != 3 && this.pose % 6 != 4)
                    && Math.abs(myScreenX - (GameCanvas.player.posX >> 8)) + Math.abs(myScreenY - (GameCanvas.player.posY >> 8)) < 15)
            {
                setPose((this.pose / 6) * 6 + 3, true);
                return;
            }

            // Other kinds strike on contact at once; kind 1 strikes only when slot 4 has finished.
            if ((kind == 1 && (this.pose % 6 == 4 && finished)) || kind != 1)
            {
                GameCanvas.player.setPose(15, true);
                GameCanvas.aimState = 0;
                if ((this.pose / 3 == 0 && kind != 1) || (kind == 1 && this.pose / 6 == 0))
                {
                    // Since + binds tighter than <<, this is ((posX >> 8) ± 33) << 8: a
                    // whole-pixel jump that drops the sub-pixel part.
                    if (flags[0])
                        posX = (posX >> 8) + 33 << 8;
                    else
                        posX = (posX >> 8) - 33 << 8;
                }

                if (kind != 1)
                    GameCanvas.strengthDrain += 50;
                else
                    GameCanvas.strengthDrain += 80;

                if (flags[0])
                    GameCanvas.player.slideCount = 15;
                else
                    GameCanvas.player.slideCount = -15;

                // A cooldown of -30 blocks both contact and detection until checkProximity has
                // counted it back up to 0.
                cooldown = -30;

                if (kind != 1)
                    newPose = (this.pose / 3) * 3;
                else
                    newPose = (this.pose / 6) * 6;
            }
        }

        // Arrival handling runs only on an exact pixel match, which the snapping above produces.
        if (posX >> 8 == targetX && posY >> 8 == targetY)
        {
            if (variant == 15)
            {
                if (cooldown == 0)
                {
                    // Picks the next wander point from here. This clamp uses 20 and width·16 − 8
                    // on X.
                    targetX = posX >> 8;
                    targetY = posY >> 8;
                    i = Painter.randomRange(0, 2);
                    if (i == 0)
                    {
                        targetY += Painter.randomRange(-30, 30);
                        if (targetY < 74)
                            targetY = 74;
                        if (targetY > GameCanvas.mapHeight * 16 - 8)
                            targetY = GameCanvas.mapHeight * 16 - 8;
                    }
                    else
                    {
                        targetX += Painter.randomRange(-50, 50);
                        if (targetX < 20)
                            targetX = 20;
                        if (targetX > GameCanvas.mapWidth * 16 - 8)
                            targetX = GameCanvas.mapWidth * 16 - 8;
                    }
                    newPose = (this.pose / 6) * 6;
                }
            }
            else if (altMode == 1 && cooldown >= 0)
            {
                // A cooldown of -1000 stops walking and contact until it climbs back; the unit
                // rests on its group's first pose.
                cooldown = -1000;
                newPose = (this.pose / 3) * 3;
            }
            else if (cooldown == 0)
            {
                if (waitTicks > 16)
                {
                    pathIndex += 2;
                    // The route entry at the new index is read before any bounds check, so each
                    // route row must end with a -1 x value.
                    if (GameCanvas.patrolRoutes[variant][pathIndex] == -1)
                        pathIndex = 2;
                    waitTicks = 0;
                }
                else
                {
                    waitTicks++;
                }
                newPose = (this.pose / 3) * 3;
            }
        }

        // Kind 1 slots 3 and 4 override any steering pose: slot 3 runs to its end, then slot 4
        // plays and is held.
        if (kind == 1 && (this.pose % 6 == 3 || this.pose % 6 == 4))
        {
            newPose = this.pose;
            if (this.pose % 6 == 3 && finished)
                newPose = this.pose + 1;
            if (this.pose % 6 == 4 && finished)
            {
                if (cooldown >= 0)
                {
                    // A finished slot 4 returns to its group's first pose; for example, pose 10
                    // goes to 6.
                    newPose = this.pose - 4;
                    cooldown = -30;
                }
                if (GameCanvas.cutsceneMode == 6 && GameCanvas.hitObject > 20)
                {
                    // The unit must be within 30 px in X of the object's point, and within 24 px
                    // in Y of that point plus 64.
                    if (posX >> 8 > GameCanvas.objectTable[GameCanvas.hitObject][3] * 16 + GameCanvas.objectTable[GameCanvas.hitObject][5] - 30
                            && posX >> 8 < GameCanvas.objectTable[GameCanvas.hitObject][3] * 16 + GameCanvas.objectTable[GameCanvas.hitObject][5] + 30
                            && posY >> 8 > GameCanvas.objectTable[GameCanvas.hitObject][4] * 16 + GameCanvas.objectTable[GameCanvas.hitObject][6] + 64 - 24
                            && posY >> 8 < GameCanvas.objectTable[GameCanvas.hitObject][4] * 16 + GameCanvas.objectTable[GameCanvas.hitObject][6] + 64 + 24)
                    {
                        // Fills the first empty slot of the three. When all slots are taken,
                        // nothing spawns and actorHealth is unchanged.
                        for (i = 0; i < 3; i++)
                        {
                            if (GameCanvas.bossSprites[i] == null)
                            {
                                // The spawned unit takes the objectTable row index as gridX.
                                // advanceIfFinished later clears entries of that row.
                                GameCanvas.bossSprites[i] = new Unit(3, 5, GameCanvas.hitObject, 0);
                                // The spawned unit is mirrored when this unit stands at a larger X
                                // than the object's point.
                                if (posX >> 8 > GameCanvas.objectTable[GameCanvas.hitObject][3] * 16 + GameCanvas.objectTable[GameCanvas.hitObject][5])
                                    GameCanvas.bossSprites[i].flags[0] = true;
                                else
                                    GameCanvas.bossSprites[i].flags[0] = false;
                                GameCanvas.bossSprites[i].setPose(0, true);
                                GameCanvas.bossSprites[i].setPosition(
                                        GameCanvas.objectTable[GameCanvas.hitObject][3] * 16 + GameCanvas.objectTable[GameCanvas.hitObject][5] + 14,
                                        GameCanvas.objectTable[GameCanvas.hitObject][4] * 16 + GameCanvas.objectTable[GameCanvas.hitObject][6] + 38);
                                GameCanvas.activeActor.setPose((GameCanvas.activeActor.pose / 6) * 6 + 5, true);
                                // Resetting newPose undoes the choice made above, so this unit
                                // keeps its held slot-4 pose.
                                newPose = -1;
                                GameCanvas.actorHealth -= 25;
                                break;
                            }
                        }
                    }
                    // Cleared whether or not a unit spawned, so each hit is processed only once.
                    GameCanvas.hitObject = 0;
                }
            }
        }

        if (kind == 2 && (variant == 5 || variant == 6 || ((variant >= 10) && (variant <= 13))))
        {
            // Once below -200 the cooldown is pinned at -1000 on every update, so checkProximity's
            // +1 never brings these variants back.
            if (cooldown < -200)
                cooldown = -1000;

            // For variants 5 and 6, a group-start pose of 0 or 3 becomes pose 6.
            if (newPose % 3 == 0 && (variant == 5 || variant == 6))
                newPose = 6;
        }

        if (newPose != -1)
        {
            // A repeated pose is restarted only after it finishes, except kind 1 slot 4, which
            // must stay held for steer to detect its end.
            if (newPose == entryPose)
            {
                if (finished && ((kind != 1) || (newPose % 6 != 4)))
                    setPose(newPose, true);
            }
            else
            {
                setPose(newPose, true);
            }
        }
    }

    /**
     * Handles the end of the current animation: kind 1 goes from pose 3 to 4 and
     * holds pose 4; other units restart the same pose.
     */
    void advanceIfFinished()
    {
        // Restarts happen without applyMotion, so velocities are kept and no random frame skip
        // occurs.
        if (finished)
        {
            if (kind == 1)
            {
                if (pose % 6 == 3)
                    setPose(pose + 1, false);
                else if (pose % 6 != 4)
                    setPose(pose, false);
            }
            else
            {
                if (GameCanvas.areaX == 0 && GameCanvas.areaY == 4 && kind == 3)
                {
                    // A spawned variant-5 unit reaches -10 after 15 finished loops of pose 0,
                    // while pose 1 sets -10 directly. The check follows the decrement, so it fires
                    // only from pose 0.
                    if (pose == 1)
                        variant = -10;
                    if (pose == 0)
                    {
                        variant--;
                        if (variant == -10)
                        {
                            GameCanvas.objectTable[gridX][0] = -1;
                            GameCanvas.objectTable[gridX][12] = 0;
                            // pose is 0 here, so the active actor is set to pose 0.
                            GameCanvas.activeActor.setPose((pose / 6) * 6, true);
                        }
                    }
                }
                setPose(pose, false);
            }
        }
    }

    /**
     * Sets sub-pixel position from integer pixel coordinates.
     */
    void setPosition(int px, int py)
    {
        posX = px << 8;
        posY = py << 8;
    }

    public void setPosY(int py)
    {
        // Subtraction binds tighter than <<, so this stores (py − 1) << 8. For example, py 100
        // stores 25344, and getPosY returns 99.
        posY = py - 1 << 8;
    }

    public int getPosX()
    {
        // The arithmetic shift rounds toward negative infinity, so a posX of -1 reads as -1 px.
        return posX >> 8;
    }

    public int getPosY()
    {
        return posY >> 8;
    }
}
