/*
 * An abstract moving sprite. The constructor loads an image from the classpath and sets a
 * position. move advances that position by the per-second speeds, scaled by the elapsed
 * milliseconds. draw and collidesWith both use the position truncated to int, with the image's own
 * size. Subclasses supply collidedWith.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Something drawn in the game: an image at a position in pixels, with a speed in pixels per
 * second.
 */
public abstract class Entity {

    //the current x position of this entity
    protected double x;
    //the current y position of this entity
    protected double y;
    //the horizontal speed of this entity in pixels per second
    protected double dx;
    //the vertical speed of this entity in pixels per second
    protected double dy;
    //the image that represents this entity
    private Image image;

    //Loads the image at classpath path ref and places the entity at x,y
    public Entity(String ref, int x, int y) {
        try {
            image = ImageIO.read(Entity.class.getClassLoader().getResource(ref));
        } catch (IOException e) {
            // A read failure becomes unchecked, so constructors of subclasses need no throws
            // clause.
            throw new RuntimeException("Can't load image: " + ref, e);
        }
        this.x = x;
        this.y = y;
    }

    //Moves the entity by its speed over delta milliseconds
    public void move(long delta) {
        // Speeds are per second, so delta is scaled by 1/1000: 16 ms at dx 250 gives 16*250/1000 =
        // 4 pixels. Double arithmetic keeps the fractions, so slow speeds still add up over many
        // frames.
        x += (delta * dx) / 1000;
        y += (delta * dy) / 1000;
    }

    //Moves the entity sideways by d pixels
    public void scroll(int d) {
        x += d;
    }

    public void setHorizontalMovement(double dx) {
        this.dx = dx;
    }

    public void setVerticalMovement(double dy) {
        this.dy = dy;
    }

    //Draws the entity's image at its position
    public void draw(Graphics g) {
        // The cast truncates toward zero, so x of -0.5 draws at 0.
        g.drawImage(image, (int) x, (int) y, null);
    }

    //Game logic run after Game.updateLogic(); nothing by default
    public void doLogic() {
    }

    public int getX() {
        return (int) x;
    }

    public int getY() {
        return (int) y;
    }

    //Checks whether this entity's image overlaps the other's
    public boolean collidesWith(Entity other) {
        // The boxes use the truncated positions and the full image sizes. Rectangle.intersects
        // needs a real overlap, so boxes whose edges only touch do not collide.
        Rectangle me = new Rectangle(getX(), getY(), image.getWidth(null), image.getHeight(null));
        Rectangle him = new Rectangle(other.getX(), other.getY(), other.image.getWidth(null), other.image.getHeight(null));
        return me.intersects(him);
    }

    //Notification that this entity collided with another
    public abstract void collidedWith(Entity other);
}
