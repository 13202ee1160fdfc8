/*
 * Checks the rules without driving a window. Collision(level).pixels holds 0 for empty, 1 for
 * platform, 2 for spike and 3 for exit. The file checks cover Game.getFileContents on a present
 * and a missing file. Player.move is run on the level 1 and 3 maps with a null game.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on: the collision maps, the level files and the player's moves.
 */
public class RulesTest {

    @Test
    void collisionMaps() {
        // pixels is indexed [x][y]: one[350][401] is x 350, y 401.
        byte[][] one = new Collision(1).pixels;
        //later calls overwrite earlier ones: spike(13) over platform(13) where both reach
        assertEquals(2, one[130][250]);
        assertEquals(1, one[500][250]);
        //a platform row of height 22 covers y 420-439, a spike row of height 21 covers y 401-420
        assertEquals(0, one[420][419]);
        assertEquals(1, one[420][420]);
        assertEquals(0, one[350][400]);
        assertEquals(2, one[350][401]);
        assertEquals(2, one[350][420]);
        assertEquals(1, one[350][421]);
        //the exit of level 1 spans x 300-319, y 100-139, and that of level 2 x 540-559, y 40-79
        assertEquals(3, one[300][100]);
        assertEquals(3, one[319][139]);
        assertEquals(1, one[320][139]);
        assertEquals(1, one[300][140]);
        assertEquals(3, new Collision(2).pixels[559][40]);
        //any other level is empty
        for (byte[] column : new Collision(4).pixels) {
            for (byte pixel : column) {
                assertEquals(0, pixel);
            }
        }
    }

    @Test
    void fileContents() {
        // graphics1.txt gives 900 entries, while a missing file gives null rather than an
        // exception.
        assertEquals(900, Game.getFileContents("graphics1.txt").length);
        assertNull(Game.getFileContents("missing.txt"));
    }

    @Test
    void playerMoves() throws Exception {
        //stays on the floor
        Player player = new Player(null, "sprites/right.png", 310, 520, 1);
        // At the level 1 start, 310,520, a 10 ms move leaves both y and dy unchanged.
        player.move(10);
        assertEquals(520, player.getY());
        assertEquals(0, player.dy);

        //falls with growing speed over empty space
        player = new Player(null, "sprites/right.png", 300, 300, 1);
        player.move(0);
        // Real time passes between the moves, and dy is compared after each one.
        Thread.sleep(50);
        player.move(10);
        double first = player.dy;
        Thread.sleep(50);
        player.move(10);
        assertTrue(first > 0 && player.dy > first, first + " then " + player.dy);
        assertTrue(player.y > 300);

        //wraps from the left side to the right
        player = new Player(null, "sprites/right.png", 0, 320, 1);
        // x of -0.5 with dx -250 and a delta of 0 ends at 589, on the right side.
        player.x = -0.5;
        player.setHorizontalMovement(-250);
        player.move(0);
        assertEquals(589, player.getX());

        //is nudged back off the wall of the block left of the start
        player = new Player(null, "sprites/right.png", 119, 520, 1);
        player.setHorizontalMovement(-250);
        // Starting at 119, inside the block that spans x 0-119, the player is pushed out to 120.
        player.move(0);
        assertEquals(120, player.getX());

        //feet in the floor are not taken for a right wall
        player = new Player(null, "sprites/right.png", 300, 362, 3);
        // Ten 4 ms moves from the level 3 position with no speed must leave x at 300.
        for (int i = 0; i < 10; i++) {
            player.move(4);
        }
        assertEquals(300, player.getX());

        //a head in the ceiling is not taken for a left wall
        player = new Player(null, "sprites/right.png", 310, 459, 1);
        for (int i = 0; i < 10; i++) {
            player.move(4);
        }
        assertEquals(310, player.getX());

        //runs left out of the right side wall
        player = new Player(null, "sprites/right.png", 596, 520, 1);
        player.setHorizontalMovement(-250);
        for (int i = 0; i < 10; i++) {
            player.move(4);
        }
        // Starting at 596 inside the right wall, running left must bring x below 595.
        assertTrue(player.getX() < 595, "x " + player.getX());
    }
}
