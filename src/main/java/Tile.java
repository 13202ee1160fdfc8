/**
 * A tile of the level's graphics. The game only draws it; the collision map decides what it does.
 */
public class Tile extends Entity {

    /**
     * The game argument is not kept; only the image path and position reach Entity.
     */
    public Tile(Game game, String ref, int x, int y) {
        super(ref, x, y);
    }

    @Override
    public void collidedWith(Entity other) {

    }
}
