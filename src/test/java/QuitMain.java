/*
 * Run in its own JVM by GameTest.quit. It starts the game, then either types Escape or closes the
 * window. GameTest checks its exit code.
 */
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

/**
 * Child program for the quit test: starts the game, then sends it Escape or closes its window.
 */
public class QuitMain {

    public static void main(String[] args) {
        Game game = GameTest.start();
        if (args[0].equals("escape")) {
            // VK_ESCAPE cast to char yields the escape character, sent as a typed key.
            GameTest.type(game, (char) KeyEvent.VK_ESCAPE);
        } else {
            Frame frame = (Frame) SwingUtilities.getWindowAncestor(game);
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        }
    }
}
