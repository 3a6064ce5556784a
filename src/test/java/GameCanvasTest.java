/*
 * Drives GameCanvas deterministically, so that only the test calls tick. halted() starts the
 * MIDlet, then stops and joins its loop thread. press() holds a key for exactly one tick. From
 * there the tests cover menu navigation, speed choices, the keys screen, the level intro's length,
 * walking, jumping and scrolling, projectiles and pickups, death, level progression, score
 * padding, collision edges and key repeats. Each test reads the canvas's fields directly after
 * ticking.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The game's jobs, driven tick by tick: the MIDlet starts as MicroEmulator starts it, then its own
 * loop is stopped and the test presses keys and calls tick itself.
 */
public class GameCanvasTest {

    /**
     * The numeric keypad's 2, 4, 5, 6 and 8 serve as the directions and fire.
     */
    static final int UP = Canvas.KEY_NUM2, LEFT = Canvas.KEY_NUM4, FIRE = Canvas.KEY_NUM5;
    static final int RIGHT = Canvas.KEY_NUM6, DOWN = Canvas.KEY_NUM8;

    static GameCanvas halted() throws InterruptedException {
        GameCanvas game = Cupid2Test.start().screen;
        // Once the thread is joined, no loop thread can call tick concurrently with the test.
        game.stop();
        game.thread.join();
        return game;
    }

    /** From the menu through the first level's intro into the level's first tick. */
    static GameCanvas playing() throws InterruptedException {
        GameCanvas game = halted();
        press(game, FIRE);
        // The press's own tick enters the intro. The 91st tick after it switches to stateGame, and
        // the 92nd is the level's first game tick.
        ticks(game, 92);
        return game;
    }

    static void press(GameCanvas game, int key) {
        game.keyPressed(key);
        game.tick();
        // Releasing after the tick means later ticks see the key as released.
        game.keyReleased(key);
    }

    static void ticks(GameCanvas game, int n) {
        for (int i = 0; i < n; i++) {
            game.tick();
        }
    }

    /**
     * Reads only the top-left ARGB pixel, a cheap way to tell resource images apart.
     */
    static int pixel(Image image) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0];
    }

    @Test
    public void menuSelectionStaysWithinItsEntriesAndPlayStartsALevel() throws Exception {
        GameCanvas game = halted();
        for (int i = 0; i < 3; i++) {
            press(game, DOWN);
        }
        // Three downs reach 3.
        assertEquals(3, game.menuSelection);
        for (int i = 0; i < 3; i++) {
            press(game, UP);
        }
        // Three ups from 3 stop at 1, so the selection does not go below 1.
        assertEquals(1, game.menuSelection);
        press(game, FIRE);
        assertEquals(game.stateLevelIntro, game.state);
    }

    @Test
    public void speedChoicesSetTheFrameDelayAndReturnToTheMenu() throws Exception {
        GameCanvas game = halted();
        // One down from the starting entry selects the speed entry. Two downs select the keys
        // entry, as the next test shows.
        press(game, DOWN);
        int[] delays = {30, 20, 10};
        for (int choice = 0; choice < 3; choice++) {
            press(game, FIRE);
            assertEquals(game.stateSpeed, game.state);
            // Two ups reach the first of the three speed choices whichever was last picked, then
            // choice downs select delays[choice].
            press(game, UP);
            press(game, UP);
            for (int i = 0; i < choice; i++) {
                press(game, DOWN);
            }
            press(game, FIRE);
            assertEquals(delays[choice], game.frameDelay);
            assertEquals(game.stateMenu, game.state);
        }
    }

    @Test
    public void keysScreenReturnsToTheMenuOnFire() throws Exception {
        GameCanvas game = halted();
        press(game, DOWN);
        press(game, DOWN);
        press(game, FIRE);
        assertEquals(game.stateKeys, game.state);
        press(game, FIRE);
        assertEquals(game.stateMenu, game.state);
    }

    @Test
    public void levelIntroLasts91TicksThenTheLevelStarts() throws Exception {
        GameCanvas game = halted();
        press(game, FIRE);
        ticks(game, 90);
        assertEquals(game.stateLevelIntro, game.state);
        game.tick();
        assertEquals(game.stateGame, game.state);
        assertEquals(game.statusActive, game.spriteStatus[game.playerSlot]);
        // A new level puts the player at x 10 and loads the ground art from /p1.
        assertEquals(10, game.spriteX[game.playerSlot]);
        assertEquals(pixel(Image.createImage("/p1")), pixel(game.groundImage));
    }

    @Test
    public void playerJumpsAndLandsWalksLeftAndScrollsRight() throws Exception {
        GameCanvas game = playing();
        int player = game.playerSlot;
        int y = game.spriteY[player];
        press(game, UP);
        // Twelve ticks after the jump starts, the player is 44 px higher. Twenty more bring it
        // back to its starting y, standing.
        ticks(game, 11);
        assertEquals(y - 44, game.spriteY[player]);
        ticks(game, 20);
        assertEquals(y, game.spriteY[player]);
        assertEquals(game.actionStand, game.action);

        press(game, LEFT);
        // One LEFT press moves the player from x 10 to 7, which is 3 px.
        assertEquals(7, game.spriteX[player]);

        // RIGHT stays held, since it is never released.
        game.keyPressed(RIGHT);
        ticks(game, 14);
        int x = game.spriteX[player], step = game.scriptStep, bg = game.bgScroll;
        // Fourteen ticks bring the player to at least a quarter of the width. From then on, a tick
        // keeps x fixed and advances the script by 1 and the background by 3 instead.
        assertTrue(x >= game.width / 4);
        game.tick();
        assertEquals(x, game.spriteX[player]);
        assertEquals(step + 1, game.scriptStep);
        assertEquals(bg + 3, game.bgScroll);
    }

    @Test
    public void projectileKnocksAHazardOutAndAPickupScores() throws Exception {
        GameCanvas game = playing();
        int player = game.playerSlot;
        // Puts a hazard in slot 8 at x 100 on the player's row. The fired projectile then knocks
        // it out within 20 ticks for 100 points.
        game.spawnSprite(8, game.frameBirdC, 100, game.spriteY[player], game.motionHop);
        press(game, FIRE);
        ticks(game, 20);
        assertFalse(game.spriteStatus[8] == game.statusActive);
        assertEquals("00100", game.scoreText);

        // A pickup spawned on the player is cleared in one tick and adds 200, giving 300.
        game.spawnSprite(6, game.frameHitD, game.spriteX[player], game.spriteY[player], game.motionHop);
        game.tick();
        assertEquals(game.statusEmpty, game.spriteStatus[6]);
        assertEquals("00300", game.scoreText);
    }

    @Test
    public void hazardOrFallKillsThePlayerThroughTheFallAnimation() throws Exception {
        GameCanvas game = playing();
        int player = game.playerSlot;
        game.spawnSprite(8, game.frameBirdC, game.spriteX[player], game.spriteY[player], game.motionHop);
        game.tick();
        assertEquals(game.statusDying, game.spriteStatus[player]);
        // The fall animation keeps stateGame for 20 ticks, and the 21st tick shows game over.
        ticks(game, 20);
        assertEquals(game.stateGame, game.state);
        game.tick();
        assertEquals(game.stateGameOver, game.state);
        press(game, FIRE);
        assertEquals(game.stateMenu, game.state);

        press(game, FIRE);
        ticks(game, 92);
        // Dropping the player to playBottom kills it just as a hazard does.
        game.spriteY[player] = game.playBottom;
        game.tick();
        assertEquals(game.statusDying, game.spriteStatus[player]);
    }

    @Test
    public void levelsFollowEachOtherAndTheLastEndsInTheWinScreen() throws Exception {
        GameCanvas game = playing();
        // Real art differs in size from frame to frame: the next level sizes the player by its running frame.
        game.sprites[game.frameTable[game.frameIndex[game.playerSlot]]] = Image.createImage(20, 30);
        // Setting scriptStep to 1050 ends the level on the next tick.
        game.scriptStep = 1050;
        game.tick();
        assertEquals(2, game.level);
        assertEquals(game.stateLevelIntro, game.state);
        ticks(game, 91);
        assertEquals(game.stateGame, game.state);
        assertEquals(pixel(Image.createImage("/b2")), pixel(game.backgroundImage));
        // Expects 24, not the 30 px of the image replaced above.
        assertEquals(24, game.spriteHeight[game.playerSlot]);

        game.scriptStep = 1050;
        // One tick ends level 2 and 91 more run level 3's intro.
        ticks(game, 92);
        assertEquals(3, game.level);
        game.scriptStep = 1050;
        game.tick();
        assertEquals(game.stateWin, game.state);
        // The win screen holds for 201 ticks and returns to the menu on the 201st.
        ticks(game, 200);
        assertEquals(game.stateWin, game.state);
        game.tick();
        assertEquals(game.stateMenu, game.state);
    }

    @Test
    public void scoreIsPaddedToFiveDigitsBelowTenThousand() throws Exception {
        GameCanvas game = halted();
        String[] texts = {"00009", "00010", "09999", "10000"};
        // Points add up cumulatively: 9, 10, 9999 and 10000. Zeros pad the score to five digits,
        // and 10000 already has five.
        int[] points = {9, 1, 9989, 1};
        for (int i = 0; i < 4; i++) {
            game.addScore(points[i]);
            assertEquals(texts[i], game.scoreText);
        }
    }

    /** Puts the 16x24 player at 50,50 and checks each edge: touching there, not one px further. */
    static void assertEdges(GameCanvas game, int slot, int frame, int[][] edges) {
        int player = game.playerSlot;
        game.spawnSprite(player, game.frameStand, 50, 50, game.motionHop);
        // Slots below hitCheckCount are tested with the landing check, and the others with
        // overlapsSprite at slack 4.
        boolean landing = slot < game.hitCheckCount;
        for (int i = 0; i < edges.length; i++) {
            game.spawnSprite(slot, frame, 50 + edges[i][0], 50 + edges[i][1], game.motionHop);
            assertTrue(landing ? game.collidesWithSprite(player, slot) : game.overlapsSprite(player, slot, 4));
            // The nudge goes 1 px outward along the tested axis, and signum leaves the other axis
            // unchanged.
            game.spriteX[slot] += Integer.signum(edges[i][0]);
            game.spriteY[slot] += Integer.signum(edges[i][1]);
            assertFalse(landing ? game.collidesWithSprite(player, slot) : game.overlapsSprite(player, slot, 4));
        }
    }

    @Test
    public void hitsAndLandingsCountUpToTheEdgesOfTheirSlack() throws Exception {
        GameCanvas game = halted();
        // The bird hits from dx −8 to 8 and dy −12 to 20 around the player.
        assertEdges(game, 8, game.frameBirdC, new int[][] {{-8, 0}, {8, 0}, {0, -12}, {0, 20}});
        // Landing on the cloud counts from dx −36 to 12 and dy −2 to 14.
        assertEdges(game, 0, game.frameCloudA, new int[][] {{-36, 0}, {12, 0}, {0, -2}, {0, 14}});
        game.spawnSprite(0, game.frameCloudA, 50, 50, game.motionHop);
        assertTrue(game.collidesWithSprite(game.playerSlot, 0));
        // A dying sprite can no longer be landed on.
        game.spriteStatus[0] = game.statusDying;
        assertFalse(game.collidesWithSprite(game.playerSlot, 0));
    }

    @Test
    public void repeatedKeysMapLikePressedOnesButNeverToFire() throws Exception {
        GameCanvas game = halted();
        // Covers both the numeric keys and the device's game-action codes for the four directions.
        int[] keys = {UP, LEFT, RIGHT, DOWN, game.getKeyCode(Canvas.UP), game.getKeyCode(Canvas.LEFT),
                game.getKeyCode(Canvas.RIGHT), game.getKeyCode(Canvas.DOWN)};
        for (int i = 0; i < keys.length; i++) {
            game.keyPressed(keys[i]);
            int code = game.pressedKey;
            game.pressedKey = 0;
            game.keyRepeated(keys[i]);
            // A repeat must set the same pressedKey as the press did.
            assertEquals(code, game.pressedKey);
        }
        // With keyDown cleared, neither fire code may set it again on repeat.
        game.keyDown = false;
        game.keyRepeated(FIRE);
        game.keyRepeated(game.getKeyCode(Canvas.FIRE));
        assertFalse(game.keyDown);
    }
}
