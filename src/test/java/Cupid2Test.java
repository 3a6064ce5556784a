/*
 * Starts the Cupid2 MIDlet headless through MicroEmulator and checks its lifecycle: it opens on
 * the menu, its loop runs again after a pause and resume, and its End command destroys it. Each
 * test gets the running MIDlet from start(). The first two tests stop the game's loop themselves,
 * while the third relies on the End command to stop it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** The game's jobs, each run on the MIDlet as MicroEmulator starts it. */
public class Cupid2Test {

    /**
     * The cast below only succeeds if MicroEmulator loads Cupid2 through the same class loader as
     * this test, which is what the system class loader option asks for.
     */
    static Cupid2 start() {
        Headless.main(new String[] {"--appclassloader", "system", "Cupid2"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        assertTrue(midlet instanceof Cupid2);
        return (Cupid2) midlet;
    }

    @Test
    public void startShowsTheMenuOverTheFirstBackdrop() {
        GameCanvas game = start().screen;
        assertEquals(game.stateMenu, game.state);
        // The play area's width and height are expected to match the first backdrop image exactly.
        assertEquals(game.backgroundImage.getWidth(), game.playRight - game.playLeft);
        assertEquals(game.backgroundImage.getHeight(), game.playBottom - game.playTop);
        game.stop();
    }

    @Test
    public void resumeAfterPauseRunsTheLoopAgain() throws Exception {
        Cupid2 midlet = start();
        GameCanvas game = midlet.screen;
        MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
        host.pauseApp();
        // Joining waits until the paused loop thread has exited, so menuTick can no longer change
        // before it is read.
        game.thread.join();
        int tick = game.menuTick;
        host.startApp();
        // Polls up to 2000 times at 5 ms, about 10 seconds, for the resumed loop to advance
        // menuTick.
        for (int wait = 0; wait < 2000 && game.menuTick == tick; wait++) {
            Thread.sleep(5);
        }
        assertTrue(game.menuTick != tick);
        assertTrue(game.thread.isAlive());
        game.stop();
    }

    @Test
    public void endCommandDestroysTheMidletAndStopsTheLoop() throws Exception {
        Cupid2 midlet = start();
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // The display may not have a current UI right after start, so this waits for one before
        // reading its commands.
        for (int wait = 0; wait < 2000 && display.getCurrentUI() == null; wait++) {
            Thread.sleep(5);
        }
        // The End command is expected to be the first command on the canvas.
        CommandUI end = (CommandUI) display.getCurrentUI().getCommandsUI().firstElement();
        assertEquals("End", end.getCommand().getLabel());
        display.commandAction(end.getCommand(), midlet.screen);
        assertTrue(midlet.screen.stopped);
        // After destroy, the bridge no longer reports this MIDlet as current.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
