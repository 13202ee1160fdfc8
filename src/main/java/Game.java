import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferStrategy;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Window, game loop and level state. The constructor never returns, since it ends in gameLoop().
 * No code here sets gameRunning to false, so the loop ends only through System.exit.
 */
public class Game extends Canvas {

    //The strategy that allows us to use accelerated page flipping
    private BufferStrategy strategy;
    // true if we're waiting for a key to be pressed
    private boolean waitingForKeyPress = true;
    // true if the left cursor key is currently pressed
    private boolean leftPressed = false;
    // true if the right cursor key is currently pressed
    private boolean rightPressed = false;
    // true if we're pressing the jump key
    private boolean jumpPressed = false;
    //true while a jump is in progress
    private boolean jump = false;
    // true if game logic needs to be applied this loop, normally as a result of a game event, only exists so multiple entities can tell game logic is needed
    private boolean logicRequiredThisLoop = false;
    // true while the game loop should keep running
    private boolean gameRunning = true;
    // the time at which the last loop iteration started
    private long lastLoopTime = 0;
    // the time when the player last jumped
    private long lastJump = 0;
    //the level that is currently being played
    private int level = 1;
    //the starting X coordinate of player
    private int startX = 310;
    //the starting Y coordinate of player
    private int startY = 520;
    //tile entity to be placed on the screen
    private Entity tile;
    //collision map of the current level
    private Collision map = new Collision(level);
    // the list of all the entities that exist in our game
    private ArrayList entities = new ArrayList();
    // the list of entities to be drawn, but not interacted with
    private ArrayList tiles = new ArrayList();
    // the list of entities that need to be removed from the game this loop
    private ArrayList removeEntities = new ArrayList();
    // held by the game loop for each frame and by a typed key while it restarts the level, so the
    // lists change only between frames; fair, so the busy loop cannot starve the key
    private ReentrantLock frameLock = new ReentrantLock(true);
    // the entity representing the player
    private Entity jumper;
    //speed of the player
    private double moveSpeed = 250; // horizontal speed in pixels per second
    // the message to display while waiting for a key press
    private String message = "";

    //Construct our game and set it running.
    public Game() {
        //Set the Message
        message = "Use the arrow keys. Climb walls by moving into them and holding up. Avoid the spikes and reach the flag!";
        // create a frame to contain our game
        JFrame container = new JFrame("Reach the Top");
        // get hold the content of the frame and set up the resolution of the game
        JPanel panel = (JPanel) container.getContentPane();
        //Create the size of the Game
        panel.setPreferredSize(new Dimension(600, 600));
        // With a null layout, the setBounds call below is what sizes the canvas to the 600x600
        // panel.
        panel.setLayout(null);
        setBounds(0, 0, 600, 600);
        panel.add(this);
        // make sure repainting is managed by hand not the OS
        setIgnoreRepaint(true);
        // finalise the GUI
        container.pack();
        container.setResizable(false);
        // The frame is made visible before createBufferStrategy below, because AWT only creates a
        // buffer strategy for a displayable canvas.
        container.setVisible(true);
        // add a listener to respond to the user closing the window. If they do we want to close the game
        container.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        // add a key input listener (defined below) to our canvas so we can respond to key pressed
        addKeyListener(new KeyInputHandler());
        // request the focus so key events come to us
        requestFocus();
        // create the buffering strategy which will allow AWT to manage our accelerated graphics
        createBufferStrategy(2);
        strategy = getBufferStrategy();
        // initialise the entities in our game so there's something to see at startup
        initEntities();
        //initialize the tiles in our game
        initTiles(level);
        // start the game
        gameLoop();
    }

    //Initializes the player
    private void initEntities() {
        //create the player at the start position
        jumper = new Player(this, "sprites/right.png", startX, startY, level);
        entities.add(jumper);
    }

    //initialize the tiles
    private void initTiles(int level) {
        // create the graphics tiles (based on the graphics code)
        int entry = -1;
        String lines[];
        // graphicsN.txt must hold at least 900 lines, one integer each. A missing file gives null
        // here, and the parse loop runs outside the try below.
        lines = getFileContents("graphics" + level + ".txt");
        int tileCodes[] = new int[900];
        for (int i = 0; i < 900; i++) {
            tileCodes[i] = Integer.parseInt(lines[i]);
        }
        try {
            for (int i = 0; i < 30; i++) {
                for (int j = 0; j < 30; j++) {
                    // Row-major order: entry i*30+j is the tile at x=j*20, y=i*20, so entry 31 is
                    // x=20, y=20. A value of 0 means no tile; any other value n loads
                    // sprites/n.png.
                    entry++;
                    int tileCode = tileCodes[entry];
                    if (tileCode != 0) {
                        tile = new Tile(this, "sprites/" + tileCode + ".png", j * 20, i * 20);
                        tiles.add(tile);
                    }
                }
                System.out.println();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Notification from a game entity that the logic of the game
    //should be run at the next opportunity (normally as a result of some game event)
    public void updateLogic() {
        logicRequiredThisLoop = true;
    }

    // Remove an entity from the game. The entity removed will no longer move or be drawn.
    public void removeEntity(Entity entity) {
        removeEntities.add(entity);
    }

    //Notification that the player has died
    public void notifyDeath() {
        message = "Game over. Press any key to retry.";
        waitingForKeyPress = true;
    }

    //Starts a jump if the player is standing on something
    public void jump() {
        try {
            // A jump starts only when the pixel 40 below the position, under the feet, is
            // non-empty. A position outside the map refuses the jump. While up is held this runs
            // every frame, so lastJump keeps resetting until the feet leave the ground.
            if (map.pixels[jumper.getX()][jumper.getY() + 40] == 0) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        jump = true;
        lastJump = System.currentTimeMillis();
    }

    //Notification that the player has completed the level
    public void notifyWin() {
        message = "You beat the level! Congratulations.";
        // The level stops at 3, so beating level 3 only shows the message. startX/startY are set
        // before startGame() because initEntities() reads them there.
        if (level < 3) {
            level++;
            if (level == 2) {
                startX = 50;
                startY = 500;
            }
            if (level == 3) {
                startX = 265;
                startY = 360;
            }
            startGame();
            map = new Collision(level);
        }
        waitingForKeyPress = true;
    }

    //Main game loop
    public void gameLoop() {
        lastLoopTime = System.currentTimeMillis();

        // Each frame moves the entities (skipped while paused), draws the player and then the
        // tiles, tests collisions, applies removals and logic, then flips. Input is applied after
        // the flip, so it affects the next frame's move.
        while (gameRunning) {
            frameLock.lock();
            if (jumpPressed) {
                jump();
            }

            // work out how long its been since the last update
            long delta = System.currentTimeMillis() - lastLoopTime;
            lastLoopTime = System.currentTimeMillis();

            // get hold of the graphics context for the accelerated
            // surface and blank it out
            Graphics2D g = (Graphics2D) strategy.getDrawGraphics();
            g.setColor(Color.black);
            g.fillRect(0, 0, 600, 600);

            // cycle round asking each entity to move itself
            if (!waitingForKeyPress) {
                for (int i = 0; i < entities.size(); i++) {
                    Entity entity = (Entity) entities.get(i);

                    entity.move(delta);
                }
            }

            // cycle round drawing all the entities we have in the game
            for (int i = 0; i < entities.size(); i++) {
                Entity entity = (Entity) entities.get(i);

                entity.draw(g);
            }

            //cycle through tile entities to be drawn
            for (int i = 0; i < tiles.size(); i++) {
                Entity tile = (Entity) tiles.get(i);
                try {
                    tile.draw(g);
                } catch (Exception e) {

                }
            }

            // check any of the entities have collided with their own logic.
            for (int i = 0; i < entities.size(); i++) {
                // j starts at i+1, so each pair is tested once and both entities are notified.
                for (int j = i + 1; j < entities.size(); j++) {
                    Entity me = (Entity) entities.get(i);
                    Entity him = (Entity) entities.get(j);

                    if (me.collidesWith(him)) {
                        me.collidedWith(him);
                        him.collidedWith(me);
                    }
                }
            }

            // remove any entity that has been marked for clear up and then allow the collided entity
            // to do some logic
            entities.removeAll(removeEntities);
            removeEntities.clear();

            //If some game event has taken place requiring us to update the game logic
            if (logicRequiredThisLoop) {
                for (int i = 0; i < entities.size(); i++) {
                    Entity entity = (Entity) entities.get(i);
                    entity.doLogic();
                }
                logicRequiredThisLoop = false;
            }

            // if we're waiting for an "any key" press then draw the
            // current message
            if (waitingForKeyPress) {
                g.setColor(Color.white);
                g.drawString(message, (600 - g.getFontMetrics().stringWidth(message)) / 2, 220);
                g.drawString("Press any key to start. Use arrow keys to move.", (600 - g.getFontMetrics().stringWidth("Press any key to start. Use arrow keys to move.")) / 2, 300);
            }

            // finally, we've completed drawing so clear up the graphics
            // and flip the buffer over
            g.dispose();
            strategy.show();

            // resets the game movement to nothing
            jumper.setHorizontalMovement(0);

            //respond to user left-right pressing
            if (leftPressed && !rightPressed) {
                jumper.setHorizontalMovement(-moveSpeed);
            } else if (rightPressed && !leftPressed) {
                jumper.setHorizontalMovement(moveSpeed);
            }
            if (jump) {
                // Upward speed starts at -400 and shrinks by 0.398 per ms since the jump. That
                // gives -300.5 after 250 ms and zero near 1005 ms, after which it becomes a fall.
                jumper.setVerticalMovement((-400) + (0.398 * (System.currentTimeMillis() - lastJump)));
            }
            // A head inside a platform ends the jump. dy = 1 rather than 0 keeps dy >= 0, so
            // Player.move's floor and fall checks take over instead of its ceiling check.
            if (map.pixels[jumper.getX()][jumper.getY()] == 1) {
                jump = false;
                jumper.setVerticalMovement(1);
            }
            frameLock.unlock();
        }

    }

    //Starts a new Game
    private void startGame() {
        // This can run from inside gameLoop's move loop when a level is won. That loop re-reads
        // entities.size() on every pass, so clearing and refilling the list here does not throw.
        // The key flags are reset because key releases during a pause are ignored.
        entities.clear();
        tiles.clear();
        initEntities();
        initTiles(level);
        leftPressed = false;
        rightPressed = false;
        jumpPressed = false;
    }

    //Handles keyboard input
    private class KeyInputHandler extends KeyAdapter {
        /**
         * A value of 1 lets the very first typed key start the game. After that, each pause needs
         * two typed keys: the first only raises the count back to 1.
         */
        private int pressCount = 1;

        @Override
        //Notification from AWT that a key has been pressed.
        public void keyPressed(KeyEvent e) {
            //If we're waiting for an "any key" typed then it isn't an
            //arrow key that has been pressed
            if (waitingForKeyPress) {
                return;
            }

            if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                leftPressed = true;
            }
            if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                rightPressed = true;
            }
            if (e.getKeyCode() == KeyEvent.VK_UP) {
                jumpPressed = true;
            }
        }

        //Notification from AWT that a key has been released.
        public void keyReleased(KeyEvent e) {
            //It the game is waiting for an "any key" press and we've
            //got here then we're not interested in releasing the arrow keys
            if (waitingForKeyPress) {
                return;
            }

            if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                leftPressed = false;
            }
            if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                rightPressed = false;
            }
            if (e.getKeyCode() == KeyEvent.VK_UP) {
                jumpPressed = false;
            }
        }

        //Notification from AWT that a key has been typed.
        public void keyTyped(KeyEvent e) {
            // if we're waiting for a "any key" type then check if we've received any recently. Or consumed one.
            if (waitingForKeyPress) {
                if (pressCount == 1) {
                    // since we've now received our key typed, must wait for another press.
                    frameLock.lock();
                    waitingForKeyPress = false;
                    startGame();
                    frameLock.unlock();
                    pressCount = 0;
                } else {
                    pressCount++;
                }
            }

            // if we hit escape, then quit the game
            if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
                // This check runs whether or not the game is paused.
                System.exit(0);
            }
        }
    }

    //Reads the contents of the input file
    public static String[] getFileContents(String fileName) {
        // Returns one string per line. It returns null when the resource is missing or unreadable,
        // and then only prints an error.
        String[] contents = null;
        int length = 0;

        try {
            //open a stream
            InputStream input = Game.class.getResourceAsStream(fileName);

            //If we could not find it, try again using the classloader
            if (input == null) {
                // Class.getResourceAsStream resolves the name relative to Game's package, while
                // the classloader resolves it from the classpath root.
                input = Game.class.getClassLoader().getResourceAsStream(fileName);
            }

            //create a reader and read the file
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            // The mark lets the line-counting pass rewind. reset() may fail for files longer than
            // Short.MAX_VALUE (32767) characters; that failure lands in the catch and returns
            // null.
            in.mark(Short.MAX_VALUE);
            while (in.readLine() != null) {
                length++;
            }
            in.reset();
            contents = new String[length];
            for (int i = 0; i < length; i++) {
                contents[i] = in.readLine();
            }
            in.close();

        } catch (Exception e) {
            System.out.println("File Input Error");
        }
        return contents;
    }

    //Entry point
    public static void main(String[] args) {
        //Instantiate the class
        new Game();
    }

}
