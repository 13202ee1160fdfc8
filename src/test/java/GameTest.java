/*
 * Drives the whole game through Game.main on a daemon thread and finds its canvas as the first
 * child of a displayable JFrame. Private fields such as jumper, level, tiles, message and
 * waitingForKeyPress are read by reflection. Keys reach the game as synthetic KeyEvents dispatched
 * straight to the canvas, and the player is placed by writing its fields again and again until the
 * game pauses. Each test assigns game so that end can stop the loop and dispose the window.
 * Quitting is checked in a child JVM, because it ends the process.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs, through Game.main and Game's own key handler.
 */
public class GameTest {

    /**
     * The message the game must show before the first key press.
     */
    private static final String INTRO = "Use the arrow keys. Climb walls by moving into them and holding up. Avoid the spikes and reach the flag!";

    //the thread of the last game started
    static Thread loop;

    private Game game;

    //Starts Game.main on a daemon thread and returns its canvas once the loop runs
    static Game start() {
        // A daemon thread cannot keep the test JVM alive on its own once the tests finish.
        loop = new Thread(() -> Game.main(new String[0]));
        loop.setDaemon(true);
        loop.start();
        Game[] found = new Game[1];
        await(() -> {
            // When several frames match, the last one found wins. A nonzero lastLoopTime is taken
            // to mean the loop has run at least once.
            for (Frame frame : Frame.getFrames()) {
                if (frame.isDisplayable() && frame instanceof JFrame
                        && ((JFrame) frame).getContentPane().getComponentCount() > 0) {
                    found[0] = (Game) ((JFrame) frame).getContentPane().getComponent(0);
                }
            }
            // The cast to long requires lastLoopTime to be a long field; until the canvas is found
            // it is not read at all.
            return found[0] != null && (long) get(found[0], "lastLoopTime") != 0;
        }, "the game loop to start");
        return found[0];
    }

    //Reads a field of the game by reflection
    static Object get(Game game, String name) {
        try {
            Field field = Game.class.getDeclaredField(name);
            // setAccessible allows reading private fields. Checked reflection errors become
            // unchecked, so the lambdas passed to await can call this.
            field.setAccessible(true);
            return field.get(game);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    //Polls until the condition holds, or fails after 10 seconds
    static void await(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 10000;
        // Busy-waits with onSpinWait rather than sleeping. The deadline is checked only while the
        // condition is false, so a condition that already holds returns at once.
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.onSpinWait();
        }
    }

    static void type(Game game, char c) {
        // Component.dispatchEvent handles the event on the calling thread before it returns, so
        // assertions written right after a call see its effect. Typed events carry the character
        // with VK_UNDEFINED; key events carry the code with CHAR_UNDEFINED.
        game.dispatchEvent(new KeyEvent(game, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
    }

    static void key(Game game, int id, int code) {
        game.dispatchEvent(new KeyEvent(game, id, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    private Player player() {
        return (Player) get(game, "jumper");
    }

    private boolean waiting() {
        return (boolean) get(game, "waitingForKeyPress");
    }

    //Waits until the value stays the same for 100 ms and returns it
    private int steady(IntSupplier value) {
        // The -1 is never returned. The result is the second of two readings taken 100 ms apart
        // that matched.
        int[] last = {-1};
        await(() -> {
            int before = value.getAsInt();
            long until = System.currentTimeMillis() + 100;
            while (System.currentTimeMillis() < until) {
                Thread.onSpinWait();
            }
            last[0] = value.getAsInt();
            return last[0] == before;
        }, "a steady value");
        return last[0];
    }

    //Keeps putting the player's feet at x, feetY until the game pauses for a death or a win
    private void standOn(int x, int feetY) {
        // The starting level is captured so that writes stop once a win has loaded the next level,
        // and its start position is not overwritten.
        int level = (int) get(game, "level");
        await(() -> {
            Player player = player();
            if ((int) get(game, "level") == level && !waiting()) {
                player.x = x;
                // feetY - 40 puts the player's top 40 pixels above the feet, which are the feet
                // the tests aim with.
                player.y = feetY - 40;
            }
            return waiting();
        }, "the player to reach " + x + "," + feetY);
    }

    /**
     * Counts the lines other than "0" in a level file; the tests expect this to equal the number
     * of tiles built.
     */
    private int nonZeroEntries(String file) {
        int count = 0;
        for (String line : Game.getFileContents(file)) {
            if (!line.equals("0")) {
                count++;
            }
        }
        return count;
    }

    @AfterEach
    void end() throws Exception {
        if (game != null) {
            // Clears gameRunning, waits up to 5 seconds for the loop thread, then disposes the
            // window, so the next start finds only its own frame.
            Field running = Game.class.getDeclaredField("gameRunning");
            running.setAccessible(true);
            running.set(game, false);
            loop.join(5000);
            SwingUtilities.getWindowAncestor(game).dispose();
        }
    }

    @Test
    void startShowsLevelOneAndWaits() throws Exception {
        game = start();
        assertEquals(nonZeroEntries("graphics1.txt"), ((List<?>) get(game, "tiles")).size());
        assertEquals(600, game.getWidth());
        assertEquals(600, game.getHeight());
        assertEquals(310, player().getX());
        assertEquals(520, player().getY());
        assertTrue(waiting());
        assertEquals(INTRO, get(game, "message"));
        //the floor tile at 0,580 and the player at 310,520 are on the screen
        Robot robot = new Robot();
        Point corner = game.getLocationOnScreen();
        // The top-left pixel of each sprite is compared with a screen pixel inside the area where
        // it is drawn. await allows time for the first paint.
        int tile = ImageIO.read(Game.class.getResource("/sprites/1.png")).getRGB(0, 0);
        int body = ImageIO.read(Game.class.getResource("/sprites/right.png")).getRGB(0, 0);
        await(() -> robot.getPixelColor(corner.x + 5, corner.y + 590).getRGB() == tile
                && robot.getPixelColor(corner.x + 315, corner.y + 540).getRGB() == body, "the level to be drawn");
    }

    @Test
    void typedKeyStartsAndRetries() {
        game = start();
        type(game, 'a');
        assertTrue(!waiting());
        // 350,410 puts the feet in a level 1 spike row, which covers y 401-420.
        standOn(350, 410);
        assertTrue(waiting());
        //the first key after a death only counts
        type(game, 'a');
        assertTrue(waiting());
        //the second rebuilds the level between frames, so no frame runs on it half built
        int full = nonZeroEntries("graphics1.txt");
        // The key is typed from a second thread while this one samples tiles. A count strictly
        // between 0 and full means a partly built list. Each distinct lastLoopTime seen at such a
        // moment counts as one frame.
        Thread retry = new Thread(() -> type(game, 'a'));
        retry.start();
        Set<Object> frames = new HashSet<>();
        while (retry.isAlive()) {
            int built = ((List<?>) get(game, "tiles")).size();
            if (built > 0 && built < full) {
                frames.add(get(game, "lastLoopTime"));
            }
        }
        assertTrue(frames.size() <= 2, frames.size() + " frames ran on a half-built level");
        assertTrue(!waiting());
        assertEquals(310, player().getX());
        assertEquals(520, player().getY());
    }

    @Test
    void rightRunsAndReleaseStops() {
        game = start();
        type(game, 'a');
        key(game, KeyEvent.KEY_PRESSED, KeyEvent.VK_RIGHT);
        await(() -> player().dx != 0, "the player to run");
        // At 250 pixels per second, going from 310 to 330 takes about 80 ms.
        assertEquals(250, player().dx);
        await(() -> player().getX() >= 330, "the player to move right");
        key(game, KeyEvent.KEY_RELEASED, KeyEvent.VK_RIGHT);
        int x = steady(() -> player().getX());
        // x below 400 limits how far the player may drift after the release.
        assertTrue(x < 400, "stopped at " + x);
    }

    @Test
    void upJumpsAndLands() {
        game = start();
        type(game, 'a');
        key(game, KeyEvent.KEY_PRESSED, KeyEvent.VK_UP);
        await(() -> player().getY() < 500, "the player to rise");
        key(game, KeyEvent.KEY_RELEASED, KeyEvent.VK_UP);
        // Any y from 520 to 529 counts as back on the starting floor.
        await(() -> player().getY() >= 520, "the player to fall back");
        int y = steady(() -> player().getY());
        assertTrue(y >= 520 && y < 530, "landed at " + y);
    }

    @Test
    void movingIntoTheWallAndHoldingUpClimbsIt() {
        game = start();
        type(game, 'a');
        key(game, KeyEvent.KEY_PRESSED, KeyEvent.VK_LEFT);
        // x below 121 means the player is against the block's right edge at 120.
        await(() -> player().getX() < 121, "the player to reach the wall");
        key(game, KeyEvent.KEY_PRESSED, KeyEvent.VK_UP);
        //the block left of the start spans x 0-119, y 520-559
        //x below 100 is only reached over the top of the block
        await(() -> player().getX() < 100, "the player to climb the block");
        // Feet at y 522 or above the player, rather than below, mean it stands on the block, whose
        // top is at 520.
        assertTrue(player().getY() + 40 <= 522, "feet at " + (player().getY() + 40));
    }

    @Test
    void feetOnSpikeEndsTheGame() {
        game = start();
        type(game, 'a');
        standOn(350, 410);
        assertTrue(waiting());
        assertEquals("Game over. Press any key to retry.", get(game, "message"));
    }

    @Test
    void feetOnExitGoesToTheNextLevel() {
        game = start();
        type(game, 'a');
        // 305,120 lies inside the level 1 exit, x 300-319 and y 100-139.
        standOn(305, 120);
        assertEquals(2, get(game, "level"));
        assertTrue(waiting());
        assertEquals("You beat the level! Congratulations.", get(game, "message"));
        assertEquals(nonZeroEntries("graphics2.txt"), ((List<?>) get(game, "tiles")).size());
        assertEquals(50, player().getX());
        assertEquals(500, player().getY());
        // As after a death, the first key only counts and the second resumes play.
        type(game, 'a');
        type(game, 'a');
        assertTrue(!waiting());
        // 545,60 lies inside the level 2 exit, x 540-559 and y 40-79; level 3 starts at 265,360.
        standOn(545, 60);
        assertEquals(3, get(game, "level"));
        assertEquals(265, player().getX());
        assertEquals(360, player().getY());
    }

    //Runs QuitMain in a child JVM and returns its exit code
    private int quit(String how) throws Exception {
        // Uses the test JVM's own java binary and classpath, and inheritIO shows the child's
        // output here. A child still running after 30 seconds is killed and reported as -1, which
        // fails the assertion.
        Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "QuitMain", how).inheritIO().start();
        if (!child.waitFor(30, TimeUnit.SECONDS)) {
            child.destroyForcibly();
            return -1;
        }
        return child.exitValue();
    }

    @Test
    void escapeOrClosingTheWindowQuits() throws Exception {
        assertEquals(0, quit("escape"));
        assertEquals(0, quit("close"));
    }
}
