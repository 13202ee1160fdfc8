/**
 * The player entity. It checks the current level's collision map on each move and reports deaths
 * and wins to the Game.
 */
public class Player extends Entity {

    //The game in which the Player exists
    private Game game;
    //used for logging a when free-falling to calculate gravity forces
    private boolean logTime = true;
    //the last time the jumper started falling
    private long lastFall = 0;
    //the level whose map is used for collisions
    private int level =0;

    public Player(Game game, String ref, int newX, int newY, int level) {
        super(ref, newX, newY);
        this.game = game;
        this.level = level;
    }

    @Override
    //Jumper movement
    public void move(long delta) {
        //builds the collision map of the current level
        Collision map = new Collision(level);
        //wraps the side-to-side movement of jumper
        if (dx < 0 && x < 0) {
            super.scroll(590);
        }
        if (dx > 0 && x > 599) {
            super.scroll(-590);
        }

        //checks for ceiling collisions
        if (dy <= 0 && map.pixels[getX()][getY()] == 1) {
            //stops vertical movement
            dy = 0;
            //stops the logging of time
            logTime = true;
        }
        //checks for floor collisions
        if (dy >= 0 && map.pixels[getX()][getY() + 40] == 1) {
            //stops vertical movement
            dy = 0;
            //stops the logging of time
            logTime = true;
        } else if (dy >= 0 && map.pixels[getX()][getY() + 40] == 0) {
            // Fall speed grows by 0.398 per ms from the start of the fall, about 199 after 500 ms.
            // Landing sets logTime again, so the next fall restarts the timer.
            if (logTime) {
                //starts logging
                lastFall = System.currentTimeMillis();
                logTime = false;
            }
            //accelerates the falling
            dy = (0.398 * (System.currentTimeMillis() - lastFall));
        }

        //checks for left wall collisions, probing below the head so that a ceiling is no wall
        if ((dx <= 0 && map.pixels[getX()][getY() + 35] == 1) || (dx <= 0 && map.pixels[getX()][getY() + 1] == 1)) {
            //nudges the jumper, unless its left edge is already in the right side walls
            if (getX() < 595) {
                super.scroll(1);
            }
            if (map.pixels[getX()][getY() + 40] != 1) {
                super.scroll(0);
            }
        }
        //checks for right wall collisions, probing above the feet so that a floor is no wall
        if ((dx >= 0 && map.pixels[getX()][getY() + 35] == 1) || (dx >= 0 && map.pixels[getX()][getY() + 1] == 1)) {
            // getX()+35 can go past x 599; the resulting exception only skips this check.
            try {
                if (map.pixels[getX() + 35][getY() + 39] != 1) {
                    super.scroll(0);
                }
            } catch(Exception e) {

            }
            super.scroll(-1);
        }

        //checks for spikes
        if (map.pixels[getX()][getY() + 40] == 2) {
            // Spikes and the exit are detected only at the pixel under the feet. The floor and
            // fall branches above leave dy unchanged over them.
            game.notifyDeath();
        }

        //checks for the exit tile
        if (map.pixels[getX()][getY() + 40] == 3) {
            // This raises only this Player's level. notifyWin() replaces the Player with a new one
            // built for the next level.
            level++;
            game.notifyWin();
        }


        //normal move call
        super.move(delta);
    }

    @Override
    public void collidedWith(Entity other) {

    }
}
