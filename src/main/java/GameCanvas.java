/*
 * Runs a side-scrolling MIDP game on one canvas. A background thread calls tick, repaints and
 * sleeps frameDelay ms in a loop. Each tick draws the current screen into an off-screen image, and
 * paint only copies that image to the display. The state field picks the screen: the menu leads to
 * the speed or keys screens and back, Play goes through a level intro into play, and play ends in
 * game over or, after level three, a win screen. Sprites live in parallel arrays indexed by slot
 * (0–7 platforms and pickups, 8–11 hazards, 12 the player, 13 the one projectile). Per-level
 * scripts keyed on scriptStep spawn them as the view scrolls, while key callbacks only set
 * pressedKey and keyDown for the loop to read.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so the same object is both the drawing surface and the body of the loop
 * thread that start() creates.
 */
public final class GameCanvas extends Canvas implements Runnable {
    // anchors: 20 - TOP|LEFT, 17 - TOP|HCENTER
    Display display;
    /**
     * Canvas size read once in the constructor; the off-screen buffer and all centring use these
     * values.
     */
    int width, height;
    Font smallFont, largeFont;
    /**
     * Every frame is drawn through bufferGraphics into this image, so a frame is complete before
     * run() asks for it to be shown.
     */
    Image buffer;
    Graphics bufferGraphics;
    /**
     * Used only by the constructor to scatter the spark positions.
     */
    static Random random = new Random( );
    /**
     * Loop flag read by run() at the top of each pass; stop() and shutdown() set it and start()
     * clears it, so the loop ends after the tick in progress.
     */
    boolean stopped;
    Thread thread;
    int centerX, centerY;
    Image backgroundImage, groundImage, decorRightImage, decorLeftImage;
    /**
     * Current level, 1 to 3; updateGame picks the script from it and restartLevel builds the image
     * names "/b" + level and "/p" + level from it.
     */
    int level = 1;
    /**
     * frameDelay is the sleep in ms after each tick (30, 20 or 10 from the speed screen, so lower
     * is faster); menuTick drives the blink of the selected menu line; stateTimer counts ticks on
     * the win and game-over screens; introTimer counts intro ticks.
     */
    int frameDelay, menuTick, state, stateTimer, introTimer;
    /**
     * Both selections run from 1 to 3 and index the lines of their menus top to bottom; speed
     * starts at 2 to match the default frameDelay of 20.
     */
    int menuSelection, speedSelection;
    /**
     * tick compares state against these values; no screen uses the value 3.
     */
    final int stateMenu = 0;
    final int stateLevelIntro = 1;
    final int stateGame = 2;
    final int stateGameOver = 4;
    final int stateSpeed = 5;
    final int stateKeys = 6;
    final int stateWin = 7;
    /**
     * Pixels the world scrolls this tick: updateGame sets it to 0 every game tick and back to 4
     * only when the player pushes right at the scroll threshold, and the hazard loop tests it for
     * exactly 4.
     */
    int scrollSpeed = 4;
    /**
     * Counts ticks of the rise phase of a jump; it is cleared when the rise ends.
     */
    int jumpCounter = 0;
    /**
     * Player behaviour states; updateGame moves between them from input, platform contact and the
     * shooting wind-up.
     */
    final int actionRun = 0;
    final int actionJump = 1;
    final int actionAirborne = 2;
    final int actionStand = 3;
    final int actionShootStanding = 4;
    final int actionShootFalling = 5;
    /**
     * Starts airborne so the player falls until checkPlatformLanding finds support.
     */
    int action = actionAirborne;
    String speedLabel = "Speed", lowLabel = "Low", mediumLabel = "Medium", highLabel = "High";
    String levelLabel = "Level ", gameOverText = "Game Over";
    String congratsText = "Congratulations", winText = "You have completed the game";
    String titleText = "Cupid 2", playLabel = "Play", optionsLabel = "Options", infoLabel = "Info", keysLabel = "Keys";
    String jumpKeyText = "'2' - Jump", leftKeyText = "'4' - Left", rightKeyText = "'6' - Right", fireKeyText = "'5' - Fire";
    /**
     * Prepended to scoreText whenever the score is drawn.
     */
    String scorePrefix = "";
    /**
     * Scroll offsets in pixels; drawScrollingBackground wraps each back to 0 once it passes its
     * tile width.
     */
    int bgScroll = 0;
    int bgY, bgTileWidth, groundScroll = 0, groundY, groundTileWidth;
    /**
     * Screen rectangle covered by the centred background image, clamped to the screen; it bounds
     * player movement, the clip during play, the spark fall and the score position.
     */
    int playLeft, playRight, playTop, playBottom;
    int score = 0;
    /**
     * Score always shown with at least five digits; addScore keeps it in step with score.
     */
    String scoreText = "00000";
    /**
     * checkPlatformLanding tests slots firstCheckIndex to firstCheckIndex + hitCheckCount - 1,
     * which is slots 0 to 6 with these values.
     */
    int hitCheckCount = 7;
    /**
     * Number of non-player slots, 0 to 11, walked by the draw and reset loops.
     */
    int spriteCount = 12;
    /**
     * pressedKey keeps the game action of the last key pressed even after release, and keyDown
     * says whether a key is still held, so readers test both; 0 stands for no key because it
     * matches none of the game actions the screens test.
     */
    int pressedKey = 0;
    boolean keyDown = false;
    int firstCheckIndex = 0;
    /**
     * The projectile and the player sit past the twelve scripted slots, so spawn scripts and the
     * 0..11 loops never touch them.
     */
    int projectileSlot = 13;
    int playerSlot = 12;
    /**
     * Each value is a start offset into frameTable, not an image index; a slot's current image is
     * sprites[frameTable[frameIndex + animFrame]].
     */
    int frameCloudA = 15, frameCloudB = 20, frameRun = 140, frameAirborne = 50, frameStand = 55, frameFall = 25, frameShoot = 95;
    int frameHitA = 60, frameHitB = 70, frameHitC = 80, frameHitD = 85;
    int frameBirdA = 110, frameBirdB = 115, frameBirdC = 120, frameBirdD = 130, frameBirdE = 135;
    int frameBirdF = 160, frameBirdG = 165, frameBirdH = 170, frameBirdI = 175, frameBirdJ = 180;
    /**
     * Entries are indices into sprites and each animation is a run of entries ended by -1;
     * repeating an entry holds that image for more ticks. For example frameRun = 140 shows images
     * 1,1,1,2,2,2,... for 18 ticks before the -1 at 158, and frameFall = 25 runs 21 entries (6 ×4,
     * 7 ×4, 8 ×4, 9 ×9) up to the -1 at 46.
     */
    int[] frameTable = {1, 2, 1, 3, 4, 3, -1, -1, -1, -1,
                       13, 14, 15, -1, -1,
                        16, -1, -1, -1, -1,
                        17, -1, -1, -1, -1,
                         6,  6,  6,  6,
                         7,  7,  7,  7,
                         8,  8,  8,  8,
                         9,  9,  9,  9,  9,  9,  9,  9,  9,
                         -1, -1, -1, -1,
                         2, -1, -1, -1, -1,
                         0, -1, -1, -1, -1,
                        27, 27, 28, 28, -1, -1, -1, -1, -1, -1,
                        10, 10, 11, 11, -1, -1, -1, -1, -1, -1,
                        29, -1, -1, -1, -1,
                        13, 13, 13, 14, 14, 14, 15, 15, 15, -1,
                        30, 30, 31, 31, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                        25, -1, -1, -1, -1,
                        26, -1, -1, -1, -1,
                        20, 20, 20, 21, 21, 21, -1, -1, -1, -1,
                        23, 23, 24, 24, -1, 18, 18, 19, 19, -1,
                        1, 1, 1, 2, 2, 2, 1, 1, 1, 3, 3, 3, 4, 4, 4, 3, 3, 3, -1, -1,
                        34, 34, 35, 35, -1, 33, -1, -1, -1, -1,
                        32, -1, -1, -1, -1, 36, 36, 37, 37, -1,
                        38, 38, 39, 39, -1};
    /**
     * scriptStep counts scrolled ticks in the current level; the level scripts spawn at multiples
     * of 50 and the level ends at 1050.
     */
    int frameIndex[], scriptStep = 0;
    /**
     * Images "/s0" to "/s39"; indices come from frameTable, plus fixed image 6 for sparks and 22
     * for the projectile.
     */
    Image sprites[];
    /**
     * Per-slot parallel arrays of length 14; a slot's width and height come from the first image
     * of its animation when it is spawned.
     */
    int spriteX[], spriteY[], spriteWidth[], spriteHeight[], spriteStatus[], animFrame[];
    /**
     * Motion parameters copied from a motionTable row: each axis walks an index from its start,
     * adding its step each tick, and the walk restarts when the index reaches the end value.
     */
    int moveStart[], moveEnd[], moveStepX[], moveProgress[];
    int moveStartY[], moveEndY[], moveStepY[], moveProgressY[];
    /**
     * Empty slots are skipped, active slots move, animate and collide, and dying slots only play
     * their animation while sliding right.
     */
    final int statusEmpty = 0;
    final int statusActive = 1;
    final int statusDying = 2;
    /**
     * Sixteen falling decorations shared by the intro and win screens; even indices are drawn
     * behind the title text and odd ones in front.
     */
    int sparkX[], sparkY[];
    /**
     * Per-tick position deltas: entries 1 to 255 are built from the sine table, entries 256 to 258
     * are fixed leftward steps with no vertical move.
     */
    int dxTable[], dyTable[];
    /**
     * Offsets of 6-entry rows in motionTable, so each value must be a multiple of 6.
     */
    final int motionStraight = 0;
    final int motionHop = 6;
    final int motionDive = 12;
    final int motionLoop = 24;

    /**
     * Each row is moveStart, moveEnd, moveStartY, moveEndY, stepX, stepY. motionStraight moves x
     * by dxTable[256] = -1 every tick and walks y through dyTable indices 0, 3, ..., 255, an
     * 86-tick bob; motionLoop bobs over 128 ticks with step 2. motionHop keeps both indices at 256
     * with zero steps, a flat slide of -1, and motionDive does the same at 257, -2.
     */
    int motionTable[] = {
        256, 256, 0, 255, 2, 3,
        256, 256, 256, 256, 0, 0,
        257, 257, 257, 257, 0, 0,
        258, 258, 258, 258, 0, 0,
        256, 256, 0, 255, 2, 2,
        257, 257, 0, 255, 2, 3,
        0, 255, 0, 255, 2, 3};

    /**
     * Sine scaled to ±255 with 256 entries per full turn (0 at 0, peaks near 64 and 192, 0 again
     * at 128 and 256); the 320 entries continue past one turn so the cosine read at i + 64 for i
     * up to 255 stays inside the table.
     */
    int sinTable[] = {
        0, 6, 13, 19, 25, 31, 37, 44, 50, 56, 62, 68, 74, 80, 86, 92, 98, 103, 109, 115, 120, 126, 131, 136, 142, 147, 152, 157, 162, 167, 171, 176,
        180, 185, 189, 193, 197, 201, 205, 208, 212, 215, 219, 222, 225, 228, 231, 233, 236, 238, 240, 242, 244, 246, 247, 249, 250, 251, 252, 253,
        254, 254, 255, 255, 255, 255, 255, 254, 254, 253, 252, 251, 250, 249, 247, 246, 244, 242, 240, 238, 236, 233, 231, 228, 225, 222, 219, 215,
        212, 208, 205, 201, 197, 193, 189, 185, 180, 176, 171, 167, 162, 157, 152, 147, 142, 136, 131, 126, 120, 115, 109, 103, 98, 92, 86, 80, 74,
        68, 62, 56, 50, 44, 37, 31, 25, 19, 13, 6, 0, -6, -13, -19, -25, -31, -37, -44, -50, -56, -62, -68, -74, -80, -86, -92, -98, -103, -109,
        -115, -120, -126, -131, -136, -142, -147, -152, -157, -162, -167, -171, -176, -180, -185, -189, -193, -197, -201, -205, -208, -212, -215,
        -219, -222, -225, -228, -231, -233, -236, -238, -240, -242, -244, -246, -247, -249, -250, -251, -252, -253, -254, -254, -255, -255, -255,
        -255, -255, -254, -254, -253, -252, -251, -250, -249, -247, -246, -244, -242, -240, -238, -236, -233, -231, -228, -225, -222, -219, -215,
        -212, -208, -205, -201, -197, -193, -189, -185, -180, -176, -171, -167, -162, -157, -152, -147, -142, -136, -131, -126, -120, -115, -109,
        -103, -98, -92, -86, -80, -74, -68, -62, -56, -50, -44, -37, -31, -25, -19, -13, -6, 0, 6, 13, 19, 25, 31, 37, 44, 50, 56, 62, 68,
        74, 80, 86, 92, 98, 103, 109, 115, 120, 126, 131, 136, 142, 147, 152, 157, 162, 167, 171, 176, 180, 185, 189, 193, 197,
        201, 205, 208, 212, 215, 219, 222, 225, 228, 231, 233, 236, 238, 240, 242, 244, 246, 247, 249, 250, 251, 252, 253, 254, 254, 255, 255
    };

    /**
     * Images that fail to load leave their field null; later code draws and measures
     * backgroundImage, groundImage and the menu decorations directly.
     */
    public GameCanvas(Display display) {
        // get and init display
        this.display = display;
        // Read once here; the buffer below is created at this size.
        width = getWidth();
        height = getHeight();

        buffer = Image.createImage(width, height);
        bufferGraphics = buffer.getGraphics();

        // Halves by shift; for a 176-pixel width centerX is 88.
        centerX = width >> 1;
        centerY = height >> 1;

        // Each load failure is swallowed, so the field stays null rather than the constructor
        // failing.
        try {
            backgroundImage = Image.createImage("/b1");
        } catch (Exception e) {
        }

        try {
            groundImage = Image.createImage("/p1");
        } catch (Exception e) {
        }

        try {
            decorRightImage = Image.createImage("/a");
        } catch (Exception e) {
        }

        try {
            decorLeftImage = Image.createImage("/it");
        } catch (Exception e) {
        }

        stopped = false;

        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

        // Centre the background image, then clamp each edge to the screen, so on a screen smaller
        // than the image the play area is the whole screen.
        playLeft = centerX - (backgroundImage.getWidth() >> 1);
        if (playLeft < 0) {
            playLeft = 0;
        }

        playRight = playLeft + backgroundImage.getWidth();
        if (playRight > width) {
            playRight = width;
        }

        playTop = centerY - (backgroundImage.getHeight() >> 1);
        if (playTop < 0) {
            playTop = 0;
        }

        playBottom = playTop + backgroundImage.getHeight();
        if (playBottom > height) {
            playBottom = height;
        }


        // Start from a black frame in case paint runs before the first tick.
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, width, height);

        // One animation offset per slot, matching the 14 slots initSprites allocates below.
        frameIndex = new int[14];
        // Must follow the play-area bounds, because the vertical amplitude uses playBottom -
        // playTop.
        initTrigTables();
        // Fourteen sprite slots and forty images.
        initSprites(14, 40);

        // init background

        bgTileWidth = backgroundImage.getWidth();
        // Same as playTop before clamping, so a background taller than the screen is drawn partly
        // above it.
        bgY = centerY - (backgroundImage.getHeight() >> 1);

        // init ground
        groundTileWidth = groundImage.getWidth();
        // Aligns the ground image's bottom edge with the bottom of the play area.
        groundY = playBottom - groundImage.getHeight();


        stopped = false;
        // Medium speed; speedSelection 2 matches it.
        frameDelay = 20;
        menuTick = 0;

        stateTimer = 0;
        state = stateMenu;
        introTimer = 0;
        menuSelection = 1;

        speedSelection = 2;

        sparkX = new int[16];
        sparkY = new int[16];

        for (int j = 0; j < 16; j++) {
            // The remainder of a random int lies in (-range, range), so its absolute value is in
            // [0, range); for a range of 176 the position is 0 to 175.
            sparkX[j] = Math.abs(random.nextInt() % (playRight - playLeft));
            sparkY[j] = Math.abs(random.nextInt() % (playBottom - playTop));
        }

    }

    /**
     * Adds points and rebuilds scoreText by padding with zeros to five digits; for example a score
     * of 300 becomes "00300", while 100000 and above are shown unpadded.
     */
    final void addScore(int points) {
        score += points;
        if (score < 10) {
            scoreText = "0000" + score;
        } else if (score >= 10 && score < 100) {
            scoreText = "000" + score;
        } else if (score >= 100 && score < 1000) {
            scoreText = "00" + score;
        } else if (score >= 1000 && score < 10000) {
            scoreText = "0" + score;
        } else {
            scoreText = String.valueOf(score);
        }

    }

    /**
     * Hazards in slots 8 to 11 kill the player on an overlap with a 4-pixel inset and die when the
     * projectile touches them with no inset, scoring 100; a hazard scores only once because
     * overlapsSprite ignores it after it stops being active. Once the player is dying, its later
     * tests in the loop return false.
     */
    final void checkCollisions() {
        for (int i = 8; i < 12; i++) {
            if (overlapsSprite(playerSlot, i, 4)) {
                spriteStatus[playerSlot] = statusDying;
                animFrame[playerSlot] = 0;
                frameIndex[playerSlot] = frameFall;
            }
            if (overlapsSprite(projectileSlot, i, 0)) {
                spriteStatus[i] = statusDying;
                addScore(100);
            }
        }
        // Pickups in slots 6 and 7 are emptied at once instead of dying, so they vanish without
        // the slide-off animation and add 200.
        for (int i = 6; i < 8; i++) {
            if (overlapsSprite(playerSlot, i, 4)) {
                spriteStatus[i] = statusEmpty;
                addScore(200);
            }
        }

    }

    /**
     * Looks for a platform in slots 0 to 6 under the player, snaps the player onto it and turns
     * airborne into standing; the snap keeps the player touching the same platform on the next
     * tick.
     */
    final void checkPlatformLanding() {
        boolean onPlatform = false;

        for (int i = 0; i < hitCheckCount; i++) {
            if (collidesWithSprite(playerSlot, firstCheckIndex + i)) {
                // Puts the player's bottom edge 10 pixels below the platform top;
                // collidesWithSprite accepts a bottom edge from that depth on, so a resting player
                // still tests as supported next tick.
                spriteY[playerSlot] = spriteY[firstCheckIndex + i] + 9
                        - spriteHeight[playerSlot] + 1;
                if (action == actionAirborne) {
                    action = actionStand;
                    animFrame[playerSlot] = 0;
                }
                onPlatform = true;
            }
        }
        // Standing states lose support when no platform is under the player. Jump and shooting
        // states are left alone here, so they keep their own timing.
        if (!onPlatform) {
            if (action == actionRun || action == actionStand) {
                animFrame[playerSlot] = 0;
                action = actionAirborne;
            }
        }

    }

    /**
     * dxTable[i] is the difference of consecutive scaled cosines and dyTable[i] of consecutive
     * scaled sines, so adding a run of entries tracks w·cos or h·sin. For example with h = 200,
     * dyTable[1] = (6 * 200 >> 8) - (0 * 200 >> 8) = 4.
     */
    final void initTrigTables() {
        dxTable = new int[300];
        dyTable = new int[300];
        // Horizontal amplitude is a little over half the screen; vertical is the play-area height
        // less 24.
        int w = centerX + 16;
        int h = playBottom - playTop - 24;
        dxTable[0] = sinTable[0] * w >> 8;
        dyTable[0] = sinTable[0] * h >> 8;
        for (int i = 1; i < 256; i++) {
            dxTable[i] = (sinTable[i + 64] * w >> 8)
                    - (sinTable[(i + 64) - 1] * w >> 8);
            dyTable[i] = (sinTable[i] * h >> 8)
                    - (sinTable[i - 1] * h >> 8);
        }
        // Fixed steps of 1, 2 and 3 pixels left with no vertical change; motion rows that start at
        // 256 or 257 read only these.
        dxTable[256] = -1;
        dyTable[256] = 0;
        dxTable[257] = -2;
        dyTable[257] = 0;
        dxTable[258] = -3;
        dyTable[258] = 0;
    }

    /**
     * Only sets the flag; run() finishes its current tick, repaint and sleep before it sees it.
     */
    final void stop() {
        stopped = true;
    }

    /**
     * Draws the string at the eight surrounding one-pixel offsets in outlineColor, then once in
     * fillColor on top, giving a 1-pixel outline. It leaves font and fillColor set on
     * bufferGraphics for later draws.
     */
    final void drawOutlinedText(String s, Font font, int outlineColor, int fillColor,
            int x, int y, int anchor) {
        bufferGraphics.setFont(font);
        bufferGraphics.setColor(outlineColor);
        bufferGraphics.drawString(s, x - 1, y - 1, anchor);
        bufferGraphics.drawString(s, x - 1, y, anchor);
        bufferGraphics.drawString(s, x - 1, y + 1, anchor);
        bufferGraphics.drawString(s, x, y - 1, anchor);
        bufferGraphics.drawString(s, x, y + 1, anchor);
        bufferGraphics.drawString(s, x + 1, y - 1, anchor);
        bufferGraphics.drawString(s, x + 1, y, anchor);
        bufferGraphics.drawString(s, x + 1, y + 1, anchor);
        bufferGraphics.setColor(fillColor);
        bufferGraphics.drawString(s, x, y, anchor);
    }

    /**
     * Shows "Level N" over falling sparks for 91 ticks, then sets up the level and switches to
     * play.
     */
    final void drawLevelIntro() {
        bufferGraphics.setColor(0xffb0ff);
        bufferGraphics.fillRect(0, 0, width, height);
        bufferGraphics.setFont(largeFont);
        String levelText = levelLabel + level;
        // Spark i falls 1 + i/2 pixels per tick, so spark 0 moves 1 pixel and spark 14 moves 8.
        for (int i = 0; i < 16; i += 2) {
            sparkY[i] += 1 + (i >> 1);
            // A spark that passes the bottom of the play area restarts just above its top, one
            // image height up, so it slides back into view.
            if (sparkY[i] > playBottom) {
                sparkY[i] = playTop - sprites[6].getHeight();
            }
            bufferGraphics.drawImage(sprites[6], sparkX[i], sparkY[i], 17);
        }
        drawOutlinedText(levelText, largeFont, 0, 0xffff00, centerX, centerY
                - (largeFont.getHeight() >> 1), 17);
        for (int i = 1; i < 16; i += 2) {
            sparkY[i] += 1 + (i >> 1);
            if (sparkY[i] > playBottom) {
                sparkY[i] = playTop - sprites[6].getHeight();
            }
            bufferGraphics.drawImage(sprites[6], sparkX[i], sparkY[i], 17);
        }
        // introTimer is compared before it increments, so the switch happens on the 91st tick.
        if (introTimer++ == 90) {
            // restartLevel sets state to stateLevelIntro itself, so stateGame must be assigned
            // after this call; the clip and small font are set here because play never resets
            // them.
            restartLevel();
            introTimer = 0;
            bufferGraphics.setClip(playLeft, playTop, playRight - playLeft, playBottom - playTop);
            bufferGraphics.setFont(smallFont);
            state = stateGame;
        }

    }

    /**
     * Runs one frame of whichever screen state selects; every branch draws into the buffer and may
     * change state for the next tick.
     */
    final void tick() {
        int spriteIndex;
        if (state == stateMenu) {
            drawMenu();
        } else if (state == stateSpeed) {
            drawSpeedScreen();
        } else if (state == stateKeys) {
            drawKeysScreen();
        } else if (state == stateLevelIntro) {
            drawLevelIntro();
        } else if (state == stateGame) {
            // While the player is dying the world stops: nothing moves or scrolls and only the
            // player's fall animation advances.
            if (spriteStatus[playerSlot] == statusDying) {
                drawScrollingBackground();
                for (int s = 0; s < spriteCount; s++) {
                    if (spriteStatus[s] == statusActive) {
                        // animFrame is not advanced here, so every other sprite holds its current
                        // image; dying hazards and the projectile are not drawn.
                        spriteIndex = frameIndex[s] + animFrame[s];
                        bufferGraphics.drawImage(sprites[frameTable[spriteIndex]], spriteX[s], spriteY[s], 20);
                    }
                }
                // drawAnimation returns true when the fall animation reaches its -1, which ends
                // the game.
                if (drawAnimation(playerSlot, spriteX[playerSlot], spriteY[playerSlot])) {
                    state = stateGameOver;
                }
                // The black copy one pixel down and right acts as a shadow behind the red score.
                int scoreWidth = smallFont.stringWidth(scorePrefix + scoreText);
                bufferGraphics.setColor(0);
                bufferGraphics.drawString(scorePrefix + scoreText, playRight + 8 - scoreWidth + 1, playTop + 2, 17);
                bufferGraphics.setColor(0xff0000);
                bufferGraphics.drawString(scorePrefix + scoreText, playRight + 8 - scoreWidth, playTop + 1, 17);
            } else {
                updateGame();
            }
        } else if (state == stateGameOver) {
            updateGameOver();
        } else if (state == stateWin) {
            drawWinScreen();
        }

    }

    /**
     * Overwrites whatever the slot held, restarts its animation and both motion walks, and marks
     * it active. Width and height come from the first image of the animation; motion must be a
     * motionTable row offset.
     */
    final void spawnSprite(int slot, int frame, int x, int y, int motion) {
        frameIndex[slot] = frame;
        spriteWidth[slot] = sprites[frameTable[frameIndex[slot]]].getWidth();
        spriteHeight[slot] = sprites[frameTable[frameIndex[slot]]].getHeight();
        spriteX[slot] = x;
        spriteY[slot] = y;
        animFrame[slot] = 0;
        moveProgress[slot] = 0;
        moveProgressY[slot] = 0;
        moveStart[slot] = motionTable[motion];
        moveEnd[slot] = motionTable[motion + 1];
        moveStartY[slot] = motionTable[motion + 2];
        moveEndY[slot] = motionTable[motion + 3];
        moveStepX[slot] = motionTable[motion + 4];
        moveStepY[slot] = motionTable[motion + 5];
        spriteStatus[slot] = statusActive;
    }

    /**
     * Draws the current image, advances the frame and looks one entry ahead. If the next entry is
     * -1 it rewinds to the start and returns true, so a one-image animation such as frameAirborne
     * (50, with -1 at 51) returns true on every call and always shows the same image.
     */
    final boolean drawAnimation(int slot, int x, int y) {
        int frame = frameIndex[slot] + animFrame[slot];
        bufferGraphics.drawImage(sprites[frameTable[frame]], x, y, 20);
        animFrame[slot]++;
        if (frameTable[frame + 1] == -1) {
            animFrame[slot] = 0;
            return true;
        }
        return false;
    }

    /**
     * Both boxes are shrunk by offset on the left, right and top edges, so a larger offset needs a
     * deeper overlap before a hit counts. Only sprites in the active state collide, so dying and
     * empty slots are ignored.
     */
    final boolean overlapsSprite(int a, int b, int offset) {
        if (spriteStatus[a] != statusActive || spriteStatus[b] != statusActive) {
            return false;
        }
        int aRight = spriteX[a] + spriteWidth[a] - offset;
        int bRight = spriteX[b] + spriteWidth[b] - offset;
        int aBottom = spriteY[a] + spriteHeight[a];
        int bBottom = spriteY[b] + spriteHeight[b];
        // Each test rejects one separation: b wholly left of a, wholly right, wholly above, or
        // wholly below.
        if (bRight < spriteX[a] + offset) {
            return false;
        }
        if (spriteX[b] + offset > aRight) {
            return false;
        }
        if (bBottom < spriteY[a] + offset) {
            return false;
        }
        if (spriteY[b] + offset > aBottom) {
            return false;
        }
        return true;
    }

    /**
     * Loads images "/s0" to "/s" + (frames - 1) and allocates n-slot parallel arrays; an image
     * that fails to load leaves its entry null.
     */
    final void initSprites(int n, int frames) {
        sprites = new Image[frames];
        for (int i = 0; i < frames; i++) {
            try {
                sprites[i] = Image.createImage("/s" + i);
            } catch (Exception e) {
            }
        }
        spriteX = new int[n];
        spriteY = new int[n];
        spriteWidth = new int[n];
        spriteHeight = new int[n];
        spriteStatus = new int[n];
        animFrame = new int[n];
        moveStart = new int[n];
        moveStartY = new int[n];
        moveEnd = new int[n];
        moveEndY = new int[n];
        moveStepX = new int[n];
        moveStepY = new int[n];
        moveProgress = new int[n];
        moveProgressY = new int[n];
        // All slots start empty so no sprite moves or draws until it is spawned.
        for (int i = 0; i < n; i++) {
            spriteStatus[i] = statusEmpty;
        }
    }

    /**
     * The step is multiplied by scrollSpeed, which updateGame sets to 0 on every tick unless the
     * view is scrolling. Sprites moved only through this method therefore stand still against the
     * backdrop until the player pushes right. With dxTable[256] = -1 and scrollSpeed 4, a sprite
     * moves 4 px left per scrolled tick.
     */
    final boolean advanceScrollX(int slot) {
        int index = moveStart[slot] + moveProgress[slot];
        spriteX[slot] += dxTable[index] * scrollSpeed;
        moveProgress[slot] += moveStepX[slot];
        // With moveStart equal to moveEnd, as in every motion row that starts at 256, the index
        // never leaves its start and the same delta repeats each tick.
        if (index + 1 >= moveEnd[slot]) {
            moveProgress[slot] = 0;
            return true;
        }
        return false;
    }

    /**
     * This is the same as advanceScrollX without the scrollSpeed factor, so hazards in slots 8..11
     * keep drifting even while the view is still.
     */
    final boolean advanceDriftX(int slot) {
        // Uses the same index walk and reset rule as advanceScrollX, so only the size of the step
        // differs between the two.
        int index = moveStart[slot] + moveProgress[slot];
        spriteX[slot] += dxTable[index];
        moveProgress[slot] += moveStepX[slot];
        if (index + 1 >= moveEnd[slot]) {
            moveProgress[slot] = 0;
            return true;
        }
        return false;
    }

    /**
     * Vertical counterpart of advanceDriftX: adds dyTable at the current index, steps, and
     * restarts once the index reaches moveEndY - 1; it returns true on the tick the walk restarts.
     */
    final boolean advanceY(int slot) {
        int index = moveStartY[slot] + moveProgressY[slot];
        spriteY[slot] += dyTable[index];
        moveProgressY[slot] += moveStepY[slot];
        if (index + 1 >= moveEndY[slot]) {
            moveProgressY[slot] = 0;
            return true;
        }
        return false;
    }

    /**
     * Tests whether a stands on b: they must overlap horizontally by more than a 4-pixel inset on
     * each side, a's top must be at or above b's top + 2, and a's bottom + 2 must reach b's top +
     * 12 or lower.
     */
    final boolean collidesWithSprite(int a, int b) {
        if (spriteStatus[a] != statusActive || spriteStatus[b] != statusActive) {
            return false;
        }
        int aRight = spriteX[a] + spriteWidth[a];
        int bRight = spriteX[b] + spriteWidth[b];
        int aBottom = spriteY[a] + spriteHeight[a] + 2;
        int bTop = spriteY[b] + 2;
        if (bRight < spriteX[a] + 4) {
            return false;
        }
        if (spriteX[b] + 4 > aRight) {
            return false;
        }
        if (bTop < spriteY[a]) {
            return false;
        }
        if (spriteY[b] + 12 > aBottom) {
            return false;
        }
        return true;
    }

    /**
     * Shows the end-of-game message over sparks for 201 ticks, then returns to the menu.
     */
    final void drawWinScreen() {
        // 0x00ffff, cyan.
        bufferGraphics.setColor(0xffff);
        bufferGraphics.fillRect(0, 0, width, height);
        for (int i = 0; i < 16; i += 2) {
            sparkY[i] += 1 + (i >> 1);
            if (sparkY[i] > playBottom) {
                sparkY[i] = playTop - sprites[6].getHeight();
            }
            bufferGraphics.drawImage(sprites[6], sparkX[i], sparkY[i], 17);
        }
        drawOutlinedText(congratsText, largeFont, 0, 0xff0000, centerX, centerY
                - (largeFont.getHeight() >> 1), 17);
        drawOutlinedText(winText, smallFont, 0, 0xffb000, centerX, centerY
                + (largeFont.getHeight() >> 1), 17);
        for (int i = 1; i < 16; i += 2) {
            sparkY[i] += 1 + (i >> 1);
            if (sparkY[i] > playBottom) {
                sparkY[i] = playTop - sprites[6].getHeight();
            }
            bufferGraphics.drawImage(sprites[6], sparkX[i], sparkY[i], 17);
        }
        // pressedKey is cleared so the key that was held cannot act on the menu; the level-one
        // background is reloaded before the menu is shown.
        if (stateTimer++ == 200) {
            pressedKey = 0;
            try {
                backgroundImage = Image.createImage("/b1");
            } catch (Exception e) {
            }
            state = stateMenu;
        }

    }

    /**
     * One play tick: run the level script, update the player from action and input, test
     * collisions, draw the backdrop, move and draw sprites, move the projectile, check for falling
     * off the bottom, and draw the score. A level script can change state mid-tick; the rest of
     * the tick still runs and the new screen shows next tick.
     */
    final void updateGame() {
        // Runs before any movement, so sprites spawned on this tick already move and draw in this
        // tick.
        switch (level) {
            case 1:
                runLevelOne();
                break;
            case 2:
                runLevelTwo();
                break;
            case 3:
                runLevelThree();
        }

        // Cleared before input handling, which sets it back to 4 only if the view scrolls this
        // tick.
        scrollSpeed = 0;

        // The jump lifts the player 4 px per tick for 11 ticks, 44 px in all, and then hands
        // over to falling.
        if (action == actionJump) {
            // jumpCounter is compared before it increments, so the player rises on counts 0 to 10
            // and turns airborne on the twelfth tick.
            frameIndex[playerSlot] = frameAirborne;
            if (jumpCounter++ < 11) {
                spriteY[playerSlot] -= 4;
            } else {
                jumpCounter = 0;
                animFrame[playerSlot] = 0;
                action = actionAirborne;
            }
        } else {
            // Skipped while rising so a platform passed on the way up does not snap the player
            // down onto it.
            checkPlatformLanding();
        }

        if (action == actionAirborne) {
            // Falls at the same 4 pixels per tick as the jump rises.
            spriteY[playerSlot] += 4;
            frameIndex[playerSlot] = frameAirborne;
        } else if (action == actionShootFalling) {
            spriteY[playerSlot] += 4;
            if (animFrame[playerSlot] < 3) {
                frameIndex[playerSlot] = frameShoot;
            } else {
                // Fires only if no projectile is in flight, so at most one exists; it starts at
                // the player's right edge, two pixels below mid-height.
                if (spriteStatus[projectileSlot] == statusEmpty) {
                    spriteStatus[projectileSlot] = statusActive;
                    spriteX[projectileSlot] = spriteX[playerSlot] + spriteWidth[playerSlot];
                    spriteY[projectileSlot] = spriteY[playerSlot] + (spriteHeight[playerSlot] >> 1) + 2;
                }
                animFrame[playerSlot] = 0;
                action = actionAirborne;
                frameIndex[playerSlot] = frameAirborne;
            }
        } else if (action == actionShootStanding) {
            // This variant does not fall during the wind-up and returns to standing afterwards.
            if (animFrame[playerSlot] < 3) {
                frameIndex[playerSlot] = frameShoot;
            } else {
                // Same one-projectile rule, starting 6 pixels inside the right edge and 3 pixels
                // above mid-height.
                if (spriteStatus[projectileSlot] == statusEmpty) {
                    spriteStatus[projectileSlot] = statusActive;
                    spriteX[projectileSlot] = spriteX[playerSlot] + spriteWidth[playerSlot] - 6;
                    spriteY[projectileSlot] = spriteY[playerSlot] + (spriteHeight[playerSlot] >> 1) - 3;
                }
                animFrame[playerSlot] = 0;
                action = actionStand;
            }
        } else if (action == actionRun) {
            // Running loops the 18-tick run animation starting at frameRun.
            frameIndex[playerSlot] = frameRun;
        } else if (action == actionStand) {
            // Standing shows a single image, so animFrame is held at 0.
            animFrame[playerSlot] = 0;
            frameIndex[playerSlot] = frameStand;
        }

        // Input is applied after the action update, so a key takes effect from this tick and its
        // movement shows in this frame's draw.
        if (keyDown) {
            if (pressedKey == Canvas.LEFT) {
                if (action == actionStand) {
                    animFrame[playerSlot] = 0;
                    action = actionRun;
                }
                // move left
                if (spriteX[playerSlot] > playLeft) {
                    // Stops once x is at or left of playLeft; with a 3-pixel step the player can
                    // end up to 2 pixels past it.
                    spriteX[playerSlot] -= 3;
                }
            } else if (pressedKey == Canvas.RIGHT) {
                if (action == actionStand) {
                    animFrame[playerSlot] = 0;
                    action = actionRun;
                }
                // The player walks right only up to a quarter of the screen width (for width 176,
                // x < 44); beyond that the world scrolls instead.
                if (spriteX[playerSlot] < centerX - (centerX >> 1)) {
                    spriteX[playerSlot] += 3;
                } else {
                    scrollSpeed = 4;
                    // The background moves 3 pixels and the ground 4 for a parallax effect;
                    // scriptStep counts only scrolled ticks, so the level script advances only
                    // while the player pushes right.
                    bgScroll += scrollSpeed - 1;
                    groundScroll += scrollSpeed;
                    scriptStep++;
                }
            } else if (pressedKey == Canvas.UP) {
                // Jumping starts only from standing, so a running player must stop first.
                if (action == actionStand) {
                    animFrame[playerSlot] = 0;
                    action = actionJump;
                }
            } else if (pressedKey == Canvas.FIRE) {
                // The wind-up restarts at 0 on every tick FIRE is held, so the shot leaves only
                // after the key is released. In the air the falling variant is chosen, otherwise
                // the standing one.
                animFrame[playerSlot] = 0;
                if (action == actionJump || action == actionAirborne || action == actionShootFalling) {
                    action = actionShootFalling;
                } else {
                    action = actionShootStanding;
                }
            }
        } else if (action == actionRun) {
            // Letting go while running returns to standing.
            action = actionStand;
        }

        // Uses the player's position from this tick against the other sprites' positions from the
        // previous tick, since they move below.
        checkCollisions();
        drawScrollingBackground();

        // Slots 0 to 7 are emptied once wholly off the left edge, whatever their status; active
        // ones move only while the view scrolls because advanceScrollX multiplies by scrollSpeed.
        for (int s = 0; s < 8; s++) {
            if (spriteX[s] < -spriteWidth[s]) {
                spriteStatus[s] = statusEmpty;
            } else if (spriteStatus[s] == statusActive) {
                advanceScrollX(s);
                advanceY(s);
            }
        }

        // Hazards move at scroll speed while scrolling and keep drifting at their base speed
        // otherwise.
        for (int s = 8; s < 12; s++) {
            if (spriteX[s] < -spriteWidth[s]) {
                spriteStatus[s] = statusEmpty;
            } else if (spriteStatus[s] == statusActive) {
                if (scrollSpeed == 4) {
                    advanceScrollX(s);
                } else {
                    advanceDriftX(s);
                }
                advanceY(s);
            }
        }

        // Drawn after the backdrop so sprites appear in front of it; dying slots slide 8 pixels
        // right per tick and are emptied once past the right edge of the screen.
        for (int s = 0; s < 12; s++) {
            if (spriteStatus[s] == statusActive) {
                drawAnimation(s, spriteX[s], spriteY[s]);
            } else if (spriteStatus[s] == statusDying) {
                spriteX[s] += 8;
                drawAnimation(s, spriteX[s], spriteY[s]);
                if (spriteX[s] > width) {
                    spriteStatus[s] = statusEmpty;
                }
            }
        }

        // The projectile moves 8 pixels right per tick and is removed once its x passes the screen
        // width.
        if (spriteStatus[projectileSlot] == statusActive) {
            if (spriteX[projectileSlot] > width) {
                spriteStatus[projectileSlot] = statusEmpty;
            } else {
                spriteX[projectileSlot] += 8;
            }
        }

        if (spriteStatus[projectileSlot] == statusActive) {
            // Drawn with fixed image 22, not through frameTable.
            bufferGraphics.drawImage(sprites[22], spriteX[projectileSlot], spriteY[projectileSlot], 20);
        }

        if (spriteStatus[playerSlot] == statusActive) {
            // The player is drawn last so it sits in front of all other sprites.
            drawAnimation(playerSlot, spriteX[playerSlot], spriteY[playerSlot]);
        }

        // Falling so the player's bottom would pass below the play area starts the dying fall
        // animation, which tick plays on following ticks before game over.
        if (spriteY[playerSlot] > playBottom - spriteHeight[playerSlot]) {
            spriteStatus[playerSlot] = statusDying;
            animFrame[playerSlot] = 0;
            frameIndex[playerSlot] = frameFall;
        }

        // Same shadowed score drawing as the dying branch of tick.
        String scoreDisplay = scorePrefix + scoreText;
        int textWidth = smallFont.stringWidth(scoreDisplay);

        bufferGraphics.setColor(0);
        bufferGraphics.drawString(scoreDisplay, playRight + 8 - textWidth + 1, playTop + 2, 17);
        bufferGraphics.setColor(0xff0000);
        bufferGraphics.drawString(scoreDisplay, playRight + 8 - textWidth, playTop + 1, 17);

    }

    /**
     * Draws the message over the last play frame without clearing it, and returns to the menu on
     * FIRE or after the timer.
     */
    final void updateGameOver() {
        drawOutlinedText(gameOverText, largeFont, 0, 0xffb0ff, centerX, centerY
                - (largeFont.getHeight() >> 1), 17);
        // && binds tighter than ||, so while FIRE is held the timer is not incremented; otherwise
        // the exit comes on the tick the timer reads 300.
        if (keyDown && pressedKey == Canvas.FIRE || stateTimer++ == 300) {
            pressedKey = 0;
            try {
                backgroundImage = Image.createImage("/b1");
            } catch (Exception e) {
            }
            state = stateMenu;
        }
    }

    /**
     * Shows the key list in a box sized for the widest line plus two characters, then returns to
     * the menu on FIRE.
     */
    final void drawKeysScreen() {
        // The clip is reset because the level intro leaves it limited to the play area.
        bufferGraphics.setClip(0, 0, width, height);
        int textWidth = smallFont.stringWidth("xx" + rightKeyText);
        // Four rows, each the font height plus 2 pixels of spacing.
        int boxHeight = (smallFont.getHeight() + 2) * 4;
        int x = centerX - (textWidth >> 1);
        int y = centerY - (boxHeight >> 1);

        bufferGraphics.setColor(0x7f);
        bufferGraphics.fillRect(0, 0, width, height);
        drawOutlinedText(keysLabel, smallFont, 0, 0xffcf00, centerX, y
                - smallFont.getHeight() - 8, 17);

        bufferGraphics.setColor(0);
        bufferGraphics.drawRect(x, y, textWidth, boxHeight);
        bufferGraphics.setColor(96);
        bufferGraphics.fillRect(x + 1, y + 1, textWidth - 1, boxHeight - 1);
        bufferGraphics.setColor(0xffffff);

        bufferGraphics.drawString(jumpKeyText, centerX, y + 2, 17);
        bufferGraphics.drawString(leftKeyText, centerX, y + smallFont.getHeight() + 2, 17);
        bufferGraphics.drawString(rightKeyText, centerX, y + (smallFont.getHeight() + 2)
                * 2, 17);
        bufferGraphics.drawString(fireKeyText, centerX, y + (smallFont.getHeight() + 2)
                * 3, 17);

        // Footer text drawn just below the box.
        drawOutlinedText("\u00a9 www.studio.example", smallFont, 0, 0xffff00, centerX, y
                + (smallFont.getHeight() + 2) * 4, 17);

        if (keyDown && pressedKey == Canvas.FIRE) {
            pressedKey = 0;
            state = stateMenu;
        }
    }

    /**
     * Starts a new game from level 1 with score 0, then sets up the level through restartLevel,
     * which also enters the level intro.
     */
    final void resetGame() {
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, width, height);
        level = 1;
        scriptStep = 0;

        stateTimer = 0;

        score = 0;

        scoreText = "00000";

        restartLevel();
    }

    /**
     * Resets the player, empties slots 0 to 11, loads the current level's images and enters the
     * level intro; the intro calls it again just before play begins.
     */
    final void restartLevel() {
        pressedKey = 0;
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, width, height);
        scriptStep = 0;

        stateTimer = 0;

        action = actionStand;
        // The player starts 10 pixels from the left edge, vertically centred, with its size taken
        // from the first run image.
        spriteX[playerSlot] = 10;
        frameIndex[playerSlot] = frameRun;
        spriteY[playerSlot] = centerY
                - (sprites[frameTable[frameIndex[playerSlot]]].getHeight() >> 1);
        spriteWidth[playerSlot] = sprites[frameTable[frameIndex[playerSlot]]].getWidth();
        spriteHeight[playerSlot] = sprites[frameTable[frameIndex[playerSlot]]].getHeight();
        spriteStatus[playerSlot] = statusActive;
        animFrame[playerSlot] = 0;

        // The loop covers slots 0 to 11 only, so the player marked active above keeps that status.
        for (int i = 0; i < spriteCount; i++) {
            spriteStatus[i] = statusEmpty;
            animFrame[i] = 0;
        }

        spriteStatus[8] = statusEmpty;

        try {
            // The level number becomes part of the image names, for example "/b2" and "/p2" on
            // level 2; a failed load keeps the previous image.
            backgroundImage = Image.createImage("/b" + level);
        } catch (Exception e) {
        }
        try {
            groundImage = Image.createImage("/p" + level);
        } catch (Exception e) {
        }

        state = stateLevelIntro;

    }

    /**
     * Draws the title, three menu lines and corner decorations; the selected line blinks and UP,
     * DOWN and FIRE act on it.
     */
    final void drawMenu() {
        bufferGraphics.setClip(0, 0, width, height);
        // The box width comes from the longest label plus two characters of padding.
        int textWidth = smallFont.stringWidth("xx" + optionsLabel);
        int boxHeight = (smallFont.getHeight() + 2) * 3;

        int menuX = centerX - (textWidth >> 1);
        int menuY = centerY - (boxHeight >> 1);

        bufferGraphics.setColor(0x7f);
        bufferGraphics.fillRect(0, 0, width, height);

        bufferGraphics.drawImage(decorLeftImage, 0, height - decorLeftImage.getHeight(), 20);
        bufferGraphics.drawImage(decorRightImage, width - decorRightImage.getWidth(), height
                - decorRightImage.getHeight(), 20);

        drawOutlinedText(titleText, smallFont, 0, 0xffcf00, centerX, menuY
                - smallFont.getHeight() - 8, 17);
        bufferGraphics.setFont(smallFont);

        bufferGraphics.setColor(0);
        bufferGraphics.drawRect(menuX, menuY, textWidth, boxHeight);
        bufferGraphics.setColor(96);
        bufferGraphics.fillRect(menuX + 1, menuY + 1, textWidth - 1, boxHeight - 1);
        bufferGraphics.setColor(0xffffff);
        // Only the selected line increments menuTick, once per tick, so it cycles 0 to 9 and the
        // line shows on counts 6 to 9, four ticks in ten.
        if (menuSelection == 1) {
            if (menuTick++ > 5) {
                bufferGraphics.drawString(playLabel, centerX, menuY + 2, 17);
            }
        } else {
            bufferGraphics.drawString(playLabel, centerX, menuY + 2, 17);
        }
        if (menuSelection == 2) {
            if (menuTick++ > 5) {
                bufferGraphics.drawString(optionsLabel, centerX, menuY + smallFont.getHeight()
                        + 2, 17);
            }
        } else {
            bufferGraphics.drawString(optionsLabel, centerX, menuY + smallFont.getHeight()
                    + 2, 17);
        }
        if (menuSelection == 3) {
            if (menuTick++ > 5) {
                bufferGraphics.drawString(infoLabel, centerX, menuY
                        + (smallFont.getHeight() + 2) * 2, 17);
            }
        } else {
            bufferGraphics.drawString(infoLabel, centerX, menuY
                    + (smallFont.getHeight() + 2) * 2, 17);
        }
        menuTick %= 10;

        // Clearing pressedKey after each step means a held key moves the selection once per press,
        // not once per tick.
        if (keyDown) {
            if (pressedKey == Canvas.UP && menuSelection > 1) {
                pressedKey = 0;
                menuSelection--;
            } else if (pressedKey == Canvas.DOWN && menuSelection < 3) {
                pressedKey = 0;
                menuSelection++;
            } else if (pressedKey == Canvas.FIRE && menuSelection == 1) {
                // resetGame enters the level intro and clears pressedKey, so FIRE does not carry
                // into play.
                resetGame();
            } else if (pressedKey == Canvas.FIRE && menuSelection == 2) {
                pressedKey = 0;
                state = stateSpeed;
            } else if (pressedKey == Canvas.FIRE && menuSelection == 3) {
                pressedKey = 0;
                state = stateKeys;
            }
        }
    }

    /**
     * Game actions and keypad digits map to one shared code, the game action: 2 is UP, 4 LEFT,
     * 6 RIGHT, 8 DOWN and 5 FIRE. Only the latest key is kept.
     */
    public void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        switch (gameAction) {
            case Canvas.LEFT:
                pressedKey = Canvas.LEFT;
                keyDown = true;
                break;
            case Canvas.UP:
                pressedKey = Canvas.UP;
                keyDown = true;
                break;
            case Canvas.RIGHT:
                pressedKey = Canvas.RIGHT;
                keyDown = true;
                break;
            case Canvas.DOWN:
                pressedKey = Canvas.DOWN;
                keyDown = true;
                break;
            case Canvas.FIRE:
                pressedKey = Canvas.FIRE;
                keyDown = true;
                break;
        }
        // The digit checks run after the game-action mapping, so on a device where a digit key
        // also maps to another game action, the digit's meaning wins.
        if (keyCode == Canvas.KEY_NUM4) {
            pressedKey = Canvas.LEFT;
            keyDown = true;
        } else if (keyCode == Canvas.KEY_NUM6) {
            pressedKey = Canvas.RIGHT;
            keyDown = true;
        } else if (keyCode == Canvas.KEY_NUM2) {
            pressedKey = Canvas.UP;
            keyDown = true;
        } else if (keyCode == Canvas.KEY_NUM8) {
            pressedKey = Canvas.DOWN;
            keyDown = true;
        } else if (keyCode == Canvas.KEY_NUM5) {
            pressedKey = Canvas.FIRE;
            keyDown = true;
        }
    }

    /**
     * One flag serves all keys, so releasing any mapped key clears keyDown even if another is
     * still held; pressedKey is left as it was.
     */
    public void keyReleased(int keyCode) {
        int gameAction = getGameAction(keyCode);
        switch (gameAction) {
            case Canvas.LEFT:
                keyDown = false;
                break;
            case Canvas.UP:
                keyDown = false;
                break;
            case Canvas.RIGHT:
                keyDown = false;
                break;
            case Canvas.DOWN:
                keyDown = false;
                break;
            case Canvas.FIRE:
                keyDown = false;
                break;
        }
        if (keyCode == Canvas.KEY_NUM4) {
            keyDown = false;
        } else if (keyCode == Canvas.KEY_NUM6) {
            keyDown = false;
        } else if (keyCode == Canvas.KEY_NUM2) {
            keyDown = false;
        } else if (keyCode == Canvas.KEY_NUM8) {
            keyDown = false;
        } else if (keyCode == Canvas.KEY_NUM5) {
            keyDown = false;
        }
    }

    /**
     * FIRE is not handled on repeat; a held FIRE relies on keyDown staying true from the first
     * press.
     */
    public void keyRepeated(int keyCode) {
        int gameAction = getGameAction(keyCode);
        switch (gameAction) {
            case Canvas.LEFT:
                pressedKey = Canvas.LEFT;
                keyDown = true;
                break;
            case Canvas.UP:
                pressedKey = Canvas.UP;
                keyDown = true;
                break;
            case Canvas.RIGHT:
                pressedKey = Canvas.RIGHT;
                keyDown = true;
                break;
            case Canvas.DOWN:
                pressedKey = Canvas.DOWN;
                keyDown = true;
                break;
        }
        if (keyCode == Canvas.KEY_NUM4) {
            pressedKey = Canvas.LEFT;
            keyDown = true;
        } else if (keyCode == Canvas.KEY_NUM6) {
            pressedKey = Canvas.RIGHT;
            keyDown = true;
        } else if (keyCode == Canvas.KEY_NUM2) {
            pressedKey = Canvas.UP;
            keyDown = true;
        } else if (keyCode == Canvas.KEY_NUM8) {
            pressedKey = Canvas.DOWN;
            keyDown = true;
        }
    }

    /**
     * Same layout and blink as the main menu; FIRE sets frameDelay and returns to the menu.
     */
    final void drawSpeedScreen() {
        bufferGraphics.setClip(0, 0, width, height);
        int textWidth = smallFont.stringWidth("xx" + mediumLabel);
        int boxHeight = (smallFont.getHeight() + 2) * 3;

        int menuX = centerX - (textWidth >> 1);
        int menuY = centerY - (boxHeight >> 1);

        bufferGraphics.setColor(0x7f);
        bufferGraphics.fillRect(0, 0, width, height);
        drawOutlinedText(speedLabel, smallFont, 0, 0xffcf00, centerX, menuY
                - smallFont.getHeight() - 8, 17);

        bufferGraphics.setColor(0);
        bufferGraphics.drawRect(menuX, menuY, textWidth, boxHeight);
        bufferGraphics.setColor(96);
        bufferGraphics.fillRect(menuX + 1, menuY + 1, textWidth - 1, boxHeight - 1);
        bufferGraphics.setColor(0xffffff);

        if (speedSelection == 1) {
            if (menuTick++ > 5) {
                bufferGraphics.drawString(lowLabel, centerX, menuY + 2, 17);
            }
        } else {
            bufferGraphics.drawString(lowLabel, centerX, menuY + 2, 17);
        }
        if (speedSelection == 2) {
            if (menuTick++ > 5) {
                bufferGraphics.drawString(mediumLabel, centerX, menuY + smallFont.getHeight() + 2,
                        17);
            }
        } else {
            bufferGraphics.drawString(mediumLabel, centerX, menuY + smallFont.getHeight() + 2,
                    17);
        }
        if (speedSelection == 3) {
            if (menuTick++ > 5) {
                bufferGraphics.drawString(highLabel, centerX, menuY
                        + (smallFont.getHeight() + 2) * 2, 17);
            }
        } else {
            bufferGraphics.drawString(highLabel, centerX, menuY
                    + (smallFont.getHeight() + 2) * 2, 17);
        }

        menuTick %= 10;

        if (keyDown) {
            if (pressedKey == Canvas.UP && speedSelection > 1) {
                pressedKey = 0;
                speedSelection--;
            } else if (pressedKey == Canvas.DOWN && speedSelection < 3) {
                pressedKey = 0;
                speedSelection++;
            } else if (pressedKey == Canvas.FIRE && speedSelection == 1) {
                // Low, Medium and High set the sleep after each tick to 30, 20 and 10 ms.
                frameDelay = 30;
                pressedKey = 0;
                state = stateMenu;
            } else if (pressedKey == Canvas.FIRE && speedSelection == 2) {
                frameDelay = 20;
                pressedKey = 0;
                state = stateMenu;
            } else if (pressedKey == Canvas.FIRE && speedSelection == 3) {
                frameDelay = 10;
                pressedKey = 0;
                state = stateMenu;
            }
        }
    }

    /**
     * Copies the finished off-screen frame; the null check covers a paint before the constructor
     * has made the buffer.
     */
    protected void paint(Graphics g) {
        if (buffer != null) {
            g.drawImage(buffer, 0, 0, 20);
        }
    }

    /**
     * Same effect as stop().
     */
    final void shutdown() {
        stopped = true;
    }

    /**
     * Each pass draws one frame with tick, shows it, then sleeps frameDelay ms, so the real frame
     * time is the sleep plus the drawing time.
     */
    public final void run() {
        while (!stopped) {
            Runtime runtime = Runtime.getRuntime();
            // Asks for a garbage collection when less than 5000 bytes are free.
            if (runtime.freeMemory() < 5000L) {
                runtime.gc();
            }
            tick();
            repaint();
            // serviceRepaints waits until the pending paint has run, so the next tick does not
            // draw into the buffer while it is being copied.
            serviceRepaints();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Spawn schedule for level 1: on each scriptStep that matches a case, the listed sprites are
     * spawned into their slots, replacing whatever the slots held.
     */
    final void runLevelOne() {

        if (scriptStep < 350) {
            switch (scriptStep) {
                case 0:
                    // Moves the step off 0 so the opening wave is not spawned again on every tick
                    // before the player first scrolls.
                    scriptStep++;
                    spawnSprite(0, frameBirdA, 0, centerY, motionHop);
                    spawnSprite(8, frameBirdD, 200, centerY - 10, motionStraight);
                    spawnSprite(1, frameBirdA, 100, centerY, motionHop);
                    spawnSprite(2, frameBirdB, 200, centerY + 10, motionStraight);
                    spawnSprite(3, frameBirdA, 270, centerY - 10, motionHop);
                    break;
                case 50:
                    spawnSprite(4, frameBirdA, 200, centerY, motionHop);
                    spawnSprite(5, frameBirdA, 270, centerY, motionHop);
                    spawnSprite(0, frameBirdB, 360, centerY - 10, motionLoop);
                    spawnSprite(8, frameBirdE, 170, centerY - 10, motionStraight);
                    spawnSprite(7, frameHitD, 368, centerY - 20, motionLoop);
                    break;
                case 100:
                    spawnSprite(1, frameBirdA, 250, centerY + 30, motionHop);
                    spawnSprite(2, frameBirdA, 320, centerY + 30, motionHop);
                    spawnSprite(3, frameBirdA, 390, centerY + 30, motionHop);
                    spawnSprite(9, frameHitA, 470, centerY - 10, motionStraight);
                    break;
                case 150:
                    spawnSprite(0, frameBirdB, 300, centerY, motionStraight);
                    spawnSprite(10, frameHitC, 250, centerY + 26, motionDive);
                    break;
                case 200:
                    spawnSprite(1, frameBirdB, 200, centerY + 10, motionLoop);
                    spawnSprite(7, frameHitD, 208, centerY, motionLoop);
                    spawnSprite(11, frameBirdD, 250, centerY, motionDive);
                    spawnSprite(2, frameBirdA, 270, centerY, motionHop);
                    break;
                case 250:
                    spawnSprite(3, frameBirdA, 180, centerY, motionHop);
                    spawnSprite(8, frameBirdD, 250, centerY, motionLoop);
                    spawnSprite(0, frameBirdA, 280, centerY - 10, motionStraight);
                    break;
                case 300:
                    spawnSprite(9, frameHitB, 250, centerY, motionLoop);
                    spawnSprite(1, frameBirdA, 200, centerY - 10, motionHop);
                    spawnSprite(5, frameBirdB, 290, centerY, motionStraight);
                    break;

            }
        } else if (scriptStep < 700) {
            switch (scriptStep) {
                case 350:
                    spawnSprite(4, frameBirdA, 200, centerY + 20, motionHop);
                    spawnSprite(3, frameBirdA, 260, centerY + 20, motionHop);
                    break;
                case 400:
                    spawnSprite(2, frameBirdA, 200, centerY + 30, motionHop);
                    spawnSprite(1, frameBirdA, 270, centerY + 30, motionHop);
                    spawnSprite(0, frameBirdB, 360, centerY - 20, motionStraight);
                    spawnSprite(8, frameBirdD, 170, centerY + 2, motionStraight);
                    spawnSprite(7, frameHitD, 368, centerY - 30, motionStraight);
                    break;
                case 450:
                    spawnSprite(5, frameBirdA, 250, centerY, motionHop);
                    spawnSprite(4, frameBirdA, 320, centerY, motionHop);
                    spawnSprite(3, frameBirdA, 390, centerY, motionHop);
                    spawnSprite(9, frameHitB, 470, centerY - 28, motionDive);
                    break;
                case 500:
                    spawnSprite(2, frameBirdB, 300, centerY - 20, motionStraight);
                    spawnSprite(7, frameHitD, 308, centerY - 30, motionStraight);
                    spawnSprite(10, frameBirdD, 250, centerY - 24, motionDive);
                    break;
                case 550:
                    spawnSprite(1, frameBirdB, 200, centerY, motionStraight);
                    spawnSprite(11, frameHitB, 250, centerY, motionDive);
                    spawnSprite(0, frameBirdA, 270, centerY, motionHop);
                    break;
                case 600:
                    spawnSprite(5, frameBirdA, 180, centerY + 10, motionHop);
                    spawnSprite(8, frameHitA, 250, centerY, motionStraight);
                    spawnSprite(4, frameBirdA, 280, centerY - 10, motionStraight);
                    break;
                case 650:
                    spawnSprite(9, frameBirdD, 250, centerY, motionStraight);
                    spawnSprite(3, frameBirdA, 200, centerY, motionHop);
                    spawnSprite(2, frameBirdB, 280, centerY - 10, motionStraight);
                    break;
            }
        }
        // This check is not chained to the ones above; for steps below 700 no case here matches,
        // so nothing extra spawns. From 1050 on the level ends and the intro of the next level
        // follows.
        if (scriptStep < 1050) {
            switch (scriptStep) {
                case 700:
                    spawnSprite(1, frameBirdB, 190, centerY - 20, motionLoop);
                    spawnSprite(0, frameBirdB, 250, centerY, motionStraight);
                    break;
                case 750:
                    spawnSprite(4, frameBirdB, 180, centerY + 20, motionHop);
                    spawnSprite(5, frameBirdB, 260, centerY, motionStraight);
                    spawnSprite(3, frameBirdB, 340, centerY - 20, motionLoop);
                    spawnSprite(8, frameBirdD, 240, centerY - 20, motionStraight);
                    break;
                case 800:
                    spawnSprite(2, frameBirdA, 250, centerY, motionHop);
                    spawnSprite(1, frameBirdA, 320, centerY, motionHop);
                    spawnSprite(0, frameBirdA, 390, centerY, motionHop);
                    spawnSprite(9, frameBirdE, 450, centerY - 20, motionDive);
                    break;
                case 850:
                    spawnSprite(5, frameBirdB, 300, centerY - 10, motionLoop);
                    spawnSprite(10, frameHitB, 250, centerY - 24, motionLoop);
                    break;
                case 900:
                    spawnSprite(4, frameBirdB, 200, centerY + 10, motionStraight);
                    spawnSprite(7, frameHitD, 208, centerY, motionStraight);
                    spawnSprite(11, frameHitB, 250, centerY, motionDive);
                    spawnSprite(3, frameBirdA, 270, centerY, motionHop);
                    break;
                case 950:
                    spawnSprite(2, frameBirdA, 180, centerY, motionHop);
                    spawnSprite(8, frameBirdE, 250, centerY, motionLoop);
                    spawnSprite(1, frameBirdA, 280, centerY - 10, motionStraight);
                    break;
                case 1000:
                    spawnSprite(9, frameHitB, 250, centerY, motionLoop);
                    spawnSprite(0, frameBirdA, 200, centerY, motionHop);
                    break;
            }
        } else {
            level++;
            state = stateLevelIntro;
        }
    }

    /**
     * Spawn schedule for level 2, with the same layout of cases every 50 steps and the same end at
     * step 1050.
     */
    final void runLevelTwo() {
        if (scriptStep < 350) {
            switch (scriptStep) {
                case 0:
                    scriptStep++;
                    spawnSprite(0, frameCloudA, 0, centerY, motionHop);
                    spawnSprite(6, frameHitD, 108, centerY - 20, motionLoop);
                    spawnSprite(1, frameCloudB, 100, centerY - 10, motionLoop);
                    spawnSprite(2, frameCloudA, 220, centerY, motionStraight);
                    spawnSprite(3, frameCloudA, 300, centerY - 20, motionLoop);
                    break;
                case 50:
                    spawnSprite(4, frameCloudA, 200, centerY, motionHop);
                    spawnSprite(5, frameCloudA, 270, centerY, motionHop);
                    spawnSprite(0, frameCloudB, 360, centerY - 20, motionHop);
                    spawnSprite(8, frameBirdF, 170, centerY + 2, motionLoop);
                    spawnSprite(7, frameHitD, 368, centerY - 30, motionHop);
                    break;
                case 100:
                    spawnSprite(1, frameCloudA, 250, centerY, motionHop);
                    spawnSprite(2, frameCloudA, 320, centerY, motionHop);
                    spawnSprite(3, frameCloudA, 390, centerY, motionHop);
                    spawnSprite(9, frameBirdC, 470, centerY, motionLoop);
                    break;
                case 150:
                    spawnSprite(0, frameCloudB, 300, centerY - 20, motionStraight);
                    spawnSprite(7, frameHitD, 308, centerY - 30, motionStraight);
                    spawnSprite(10, frameHitC, 250, centerY - 12, motionDive);
                    break;
                case 200:
                    spawnSprite(1, frameCloudB, 200, centerY, motionLoop);
                    spawnSprite(11, frameBirdC, 250, centerY, motionStraight);
                    spawnSprite(2, frameCloudA, 270, centerY + 20, motionHop);
                    break;
                case 250:
                    spawnSprite(3, frameCloudA, 180, centerY, motionHop);
                    spawnSprite(8, frameBirdF, 250, centerY, motionLoop);
                    spawnSprite(0, frameCloudA, 280, centerY - 10, motionLoop);
                    break;
                case 300:
                    spawnSprite(9, frameBirdC, 250, centerY, motionLoop);
                    spawnSprite(1, frameCloudA, 250, centerY + 10, motionHop);
                    break;
            }
        } else if (scriptStep < 700) {
            switch (scriptStep) {
                case 350:
                    // Moves the step past 350 so this wave is spawned once even while the player
                    // waits at this point.
                    scriptStep++;
                    spawnSprite(2, frameCloudA, 200, centerY, motionStraight);
                    spawnSprite(3, frameCloudA, 280, centerY - 20, motionLoop);
                    break;
                case 400:
                    spawnSprite(4, frameCloudA, 200, centerY, motionHop);
                    spawnSprite(5, frameCloudA, 270, centerY, motionHop);
                    spawnSprite(0, frameCloudB, 360, centerY - 20, motionHop);
                    spawnSprite(8, frameBirdC, 170, centerY + 16, motionLoop);
                    spawnSprite(7, frameHitD, 368, centerY - 30, motionHop);
                    break;
                case 450:
                    spawnSprite(1, frameCloudA, 250, centerY + 30, motionHop);
                    spawnSprite(2, frameCloudA, 320, centerY + 30, motionHop);
                    spawnSprite(3, frameCloudA, 390, centerY + 30, motionHop);
                    spawnSprite(9, frameBirdF, 470, centerY - 28, motionLoop);
                    break;
                case 500:
                    spawnSprite(0, frameCloudB, 300, centerY - 20, motionStraight);
                    spawnSprite(10, frameBirdC, 250, centerY, motionDive);
                    break;

                case 550:
                    spawnSprite(1, frameCloudB, 200, centerY - 10, motionLoop);
                    spawnSprite(6, frameHitD, 208, centerY - 20, motionLoop);
                    spawnSprite(11, frameBirdF, 250, centerY, motionStraight);
                    spawnSprite(2, frameCloudA, 270, centerY + 20, motionHop);
                    break;
                case 600:
                    spawnSprite(3, frameCloudA, 180, centerY, motionHop);
                    spawnSprite(8, frameBirdC, 250, centerY, motionStraight);
                    spawnSprite(0, frameCloudA, 280, centerY, motionLoop);
                    break;
                case 650:
                    spawnSprite(9, frameBirdF, 250, centerY, motionStraight);
                    spawnSprite(1, frameCloudA, 250, centerY + 10, motionHop);
                    break;
            }
        } else if (scriptStep < 1050) {
            switch (scriptStep) {
                case 700:
                    spawnSprite(2, frameCloudA, 200, centerY + 10, motionHop);
                    spawnSprite(3, frameCloudA, 300, centerY - 20, motionLoop);
                    break;
                case 750:
                    spawnSprite(4, frameCloudA, 200, centerY, motionHop);
                    spawnSprite(5, frameCloudA, 270, centerY, motionHop);
                    spawnSprite(0, frameCloudB, 360, centerY - 20, motionHop);
                    spawnSprite(8, frameBirdC, 170, centerY + 2, motionLoop);
                    spawnSprite(7, frameHitD, 368, centerY - 30, motionHop);
                    break;
                case 800:
                    spawnSprite(1, frameCloudA, 250, centerY, motionStraight);
                    spawnSprite(2, frameCloudA, 320, centerY, motionStraight);
                    spawnSprite(3, frameCloudA, 390, centerY, motionStraight);
                    spawnSprite(9, frameBirdC, 470, centerY, motionDive);
                    break;
                case 850:
                    spawnSprite(0, frameCloudB, 300, centerY - 10, motionHop);
                    spawnSprite(10, frameBirdF, 250, centerY - 10, motionLoop);
                    break;

                case 900:
                    spawnSprite(1, frameCloudB, 200, centerY, motionLoop);
                    spawnSprite(11, frameBirdC, 250, centerY, motionStraight);
                    spawnSprite(2, frameCloudA, 270, centerY + 10, motionHop);
                    break;
                case 950:
                    spawnSprite(3, frameCloudA, 180, centerY, motionHop);
                    spawnSprite(8, frameBirdC, 250, centerY, motionLoop);
                    spawnSprite(0, frameCloudA, 280, centerY, motionHop);
                    break;
                case 1000:
                    spawnSprite(9, frameBirdF, 250, centerY, motionLoop);
                    spawnSprite(1, frameCloudA, 200, centerY + 10, motionHop);
                    break;
            }
        } else {
            level++;
            state = stateLevelIntro;
        }
    }

    /**
     * Spawn schedule for level 3; reaching step 1050 leads to the win screen instead of another
     * level.
     */
    final void runLevelThree() {
        if (scriptStep < 350) {
            switch (scriptStep) {
                case 0:
                    scriptStep++;
                    spawnSprite(0, frameBirdH, 0, centerY, motionLoop);
                    spawnSprite(6, frameHitD, 258, centerY - 16, motionStraight);
                    spawnSprite(1, frameBirdH, 80, centerY - 10, motionStraight);
                    spawnSprite(2, frameBirdH, 160, centerY - 20, motionLoop);
                    spawnSprite(3, frameBirdH, 250, centerY, motionStraight);
                    break;
                case 50:
                    spawnSprite(4, frameBirdH, 180, centerY, motionLoop);
                    spawnSprite(5, frameBirdH, 260, centerY, motionStraight);
                    spawnSprite(0, frameBirdH, 340, centerY - 20, motionLoop);
                    spawnSprite(9, frameBirdI, 240, centerY - 10, motionLoop);
                    spawnSprite(10, frameHitB, 270, centerY, motionStraight);
                    break;
                case 100:
                    spawnSprite(1, frameBirdH, 250, centerY, motionStraight);
                    spawnSprite(2, frameBirdG, 310, centerY, motionLoop);
                    spawnSprite(3, frameBirdH, 390, centerY, motionStraight);
                    spawnSprite(8, frameBirdI, 450, centerY - 20, motionLoop);
                    break;
                case 150:
                    spawnSprite(0, frameBirdH, 300, centerY - 10, motionStraight);
                    spawnSprite(11, frameBirdJ, 250, centerY - 24, motionLoop);
                    spawnSprite(9, frameHitB, 280, centerY - 24, motionLoop);
                    break;
                case 200:
                    spawnSprite(1, frameBirdH, 200, centerY + 10, motionStraight);
                    spawnSprite(7, frameHitD, 208, centerY, motionStraight);
                    spawnSprite(11, frameHitC, 250, centerY, motionDive);
                    spawnSprite(2, frameBirdG, 270, centerY, motionLoop);
                    break;
                case 250:
                    spawnSprite(3, frameBirdG, 180, centerY, motionStraight);
                    spawnSprite(8, frameBirdI, 250, centerY, motionLoop);
                    spawnSprite(10, frameBirdI, 280, centerY, motionStraight);
                    spawnSprite(0, frameBirdG, 280, centerY - 10, motionStraight);
                    break;
                case 300:
                    spawnSprite(9, frameBirdJ, 250, centerY, motionStraight);
                    spawnSprite(11, frameBirdJ, 290, centerY, motionLoop);
                    spawnSprite(1, frameBirdG, 240, centerY + 10, motionLoop);
                    break;

            }
        } else if (scriptStep < 700) {
            switch (scriptStep) {
                case 350:
                    spawnSprite(3, frameBirdG, 190, centerY, motionStraight);
                    break;
                case 400:
                    spawnSprite(4, frameBirdH, 170, centerY + 20, motionHop);
                    spawnSprite(5, frameBirdH, 260, centerY, motionStraight);
                    spawnSprite(0, frameBirdG, 340, centerY - 20, motionLoop);
                    spawnSprite(8, frameBirdJ, 240, centerY - 20, motionLoop);
                    break;
                case 450:
                    spawnSprite(1, frameBirdG, 280, centerY, motionStraight);
                    spawnSprite(3, frameBirdG, 360, centerY, motionHop);
                    spawnSprite(9, frameBirdI, 450, centerY - 20, motionDive);
                    spawnSprite(10, frameBirdI, 480, centerY - 20, motionStraight);
                    break;
                case 500:
                    spawnSprite(0, frameBirdH, 300, centerY, motionLoop);
                    spawnSprite(11, frameHitB, 250, centerY - 24, motionLoop);
                    break;

                case 550:
                    spawnSprite(1, frameBirdH, 200, centerY - 10, motionStraight);
                    spawnSprite(7, frameHitD, 208, centerY - 20, motionStraight);
                    spawnSprite(8, frameBirdI, 250, centerY, motionDive);
                    spawnSprite(2, frameBirdG, 270, centerY, motionHop);
                    break;
                case 600:
                    spawnSprite(3, frameBirdG, 180, centerY, motionHop);
                    spawnSprite(9, frameBirdJ, 250, centerY, motionLoop);
                    spawnSprite(0, frameBirdG, 280, centerY - 10, motionStraight);
                    break;

                case 650:
                    spawnSprite(10, frameBirdI, 250, centerY, motionStraight);
                    spawnSprite(1, frameBirdG, 200, centerY + 10, motionHop);
                    break;
            }
		} else if (scriptStep < 1050) {
            switch (scriptStep) {
                case 700:
                    spawnSprite(2, frameBirdH, 160, centerY - 20, motionLoop);
                    spawnSprite(3, frameBirdH, 250, centerY, motionStraight);
                    spawnSprite(11, frameHitC, 200, centerY, motionDive);
                    break;
                case 750:
                    spawnSprite(4, frameBirdH, 180, centerY, motionLoop);
                    spawnSprite(5, frameBirdH, 260, centerY, motionStraight);
                    spawnSprite(0, frameBirdH, 340, centerY - 20, motionLoop);
                    spawnSprite(9, frameHitB, 240, centerY - 10, motionLoop);
                    spawnSprite(7, frameHitD, 268, centerY - 10, motionStraight);
                    break;
                case 800:
                    spawnSprite(1, frameBirdG, 250, centerY, motionHop);
                    spawnSprite(3, frameBirdG, 390, centerY, motionHop);
                    spawnSprite(10, frameHitC, 450, centerY - 20, motionDive);
                    break;
                case 850:
                    spawnSprite(0, frameBirdH, 300, centerY - 10, motionStraight);
                    spawnSprite(11, frameHitC, 250, centerY, motionDive);
                    spawnSprite(8, frameHitB, 280, centerY - 24, motionStraight);
                    break;

                case 900:
                    spawnSprite(1, frameBirdH, 200, centerY + 10, motionHop);
                    spawnSprite(7, frameHitD, 208, centerY, motionHop);
                    spawnSprite(9, frameBirdI, 250, centerY, motionDive);
                    spawnSprite(2, frameBirdG, 270, centerY, motionHop);
                    break;
                case 950:
                    spawnSprite(3, frameBirdG, 180, centerY, motionHop);
                    spawnSprite(8, frameBirdJ, 250, centerY, motionStraight);
                    spawnSprite(10, frameBirdJ, 280, centerY, motionLoop);
                    spawnSprite(0, frameBirdG, 280, centerY - 10, motionStraight);
                    break;
                case 1000:
                    spawnSprite(11, frameHitB, 250, centerY - 10, motionStraight);
                    spawnSprite(1, frameBirdG, 200, centerY + 10, motionLoop);
                    break;
            }
        } else {
            // level is left at 3; resetGame sets it back to 1 when Play is chosen again.
            state = stateWin;
        }

    }

    /**
     * Each layer is drawn twice side by side, the second copy one tile width to the right, so the
     * gap left by the first is filled. An offset past the tile width wraps to 0; for a 176-pixel
     * tile the background offset runs 0, 3, ..., 177 and then restarts.
     */
    final void drawScrollingBackground() {
        if (bgScroll > bgTileWidth) {
            bgScroll = 0;
        }

        bufferGraphics.drawImage(backgroundImage, -bgScroll, bgY, 20);
        bufferGraphics.drawImage(backgroundImage, -bgScroll + bgTileWidth, bgY, 20);

        if (groundScroll > groundTileWidth) {
            groundScroll = 0;
        }

        bufferGraphics.drawImage(groundImage, -groundScroll, groundY, 20);
        bufferGraphics.drawImage(groundImage, -groundScroll + groundTileWidth, groundY, 20);

    }

    final void start() {
        try {
            // The canvas is made current before the loop starts, so the first repaint has a
            // visible target.
            display.setCurrent(this);
            // A loop still running goes on; a stopped one, for example after pause, gets a new
            // thread, so a resume never spawns a second loop.
            stopped = false;
            if (thread == null || !thread.isAlive()) {
                thread = new Thread(this);
            }
            if (!thread.isAlive()) {
                thread.start();
            }
        } catch (Exception e) {
        }
    }
}
