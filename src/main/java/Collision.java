/**
 * Collision map for one level, indexed pixels[x][y] over the 600x600 window. Each cell holds one
 * of the block types listed below.
 */
public class Collision {

    //type of blocks:
    //0: empty (air, sky or background)
    //1: platform
    //2: spike
    //3: end of level

    public byte pixels[][] = new byte[600][600];

    /**
     * Fills the map by painting rectangles in call order, so a later call overwrites any cell an
     * earlier one set. Cells that no call touches keep Java's default byte 0, which is empty.
     */
    public Collision(int level) {

        // The level number picks one fixed layout. Player builds its own Collision from its level
        // and reads cells relative to its position, such as getY() + 40 under the feet.
        switch (level) {
            case 1 -> {
                // Row 30 spans y 580 to 599, the bottom strip of the window, and row 1 spans y 0
                // to 19.
                platform(30, 0, 600);
                platform(1, 0, 600);
                platform(29, 0, 600);
                platform(28, 0, 120);
                platform(27, 0, 120);

                platform(23, 60, 450);
                platform(22, 60, 450);

                platform(21, 450, 60);
                platform(20, 450, 60);
                platform(21, 0, 240);
                platform(20, 0, 240);

                platform(16, 420, 180);
                platform(15, 420, 180);

                platform(14, 120, 450);
                platform(13, 120, 450);
                // Painted after the platform, these spikes replace it. Spike row 13 covers y 241
                // to 260 over x 120 to 459, so it also overwrites y 260, the top line of platform
                // row 14.
                spike(13, 120, 340);
                spike(12, 120, 340);
                spike(10, 120, 340);

                platform(9, 0, 480);
                platform(8, 0, 480);

                platform(8, 250, 120);
                platform(7, 250, 120);
                platform(6, 250, 120);

                // Painted after the platforms, the exit turns x 300 to 319, y 100 to 139 into
                // value 3, which Player treats as the end of the level when that value lies under
                // its feet.
                exit(7, 300, 20);
                exit(6, 300, 20);

                spike(21, 300, 100);

                //sides
                platform(30, 595, 5);
                // Five-pixel columns at x 595 to 599 form the right-edge walls; the calls with
                // indent 0 and length 5 do the same at x 0 to 4.
                platform(29, 595, 5);
                platform(28, 595, 5);
                platform(27, 595, 5);
                platform(21, 595, 5);
                platform(20, 595, 5);
                platform(15, 0, 5);
                platform(16, 0, 5);
                platform(9, 595, 5);
                platform(8, 595, 5);
            }
            // Level 2 first lays spike row 29 (y 561 to 580) across the full width. Platform rows
            // 29 and 28 at x 0 to 99 then take over y 540 to 579 there, leaving only y 580 as
            // spike.
            case 2 -> {
                //spikes at bottom
                spike(29, 0, 600);

                //left bottom well
                platform(29, 0, 100);
                platform(28, 0, 100);
                // Length 41 makes this column span x 60 to 100, and rows 22 to 27 stack it into a
                // wall from y 420 to 539.
                platform(27, 60, 41);
                platform(26, 60, 41);
                platform(25, 60, 41);
                platform(24, 60, 41);
                platform(23, 60, 41);
                platform(22, 60, 41);
                // Spikes at x 40 to 59 line the wall's left face. Spike rows sit one pixel lower
                // than platform rows, so row 25 here covers y 481 to 500.
                spike(25, 40, 20);
                spike(24, 40, 20);
                spike(23, 40, 20);
                spike(22, 40, 20);
                spike(21, 40, 20);
                platform(21, 60, 201);
                platform(20, 60, 201);

                //right bottom well
                platform(26, 440, 160);
                platform(25, 440, 160);

                //left middle
                platform(15, 0, 100);
                platform(16, 0, 100);

                //right middle
                platform(18, 340, 260);
                platform(17, 340, 260);

                //middle well
                platform(16, 340, 41);
                platform(15, 340, 41);
                platform(14, 340, 41);
                platform(13, 340, 41);
                platform(12, 340, 41);
                spike(16, 320, 20);
                spike(16, 420, 80);
                spike(15, 320, 20);
                spike(14, 320, 20);
                spike(13, 320, 20);
                spike(12, 320, 20);

                //right top
                platform(4, 320, 280);
                platform(5, 320, 280);

                //top spike line
                spike(7, 320, 100);

                //left top
                platform(6, 0, 280);
                platform(7, 0, 280);

                //top border
                platform(1, 0, 600);

                //right side
                platform(6, 595, 5);
                platform(7, 595, 5);
                platform(29, 595, 5);
                platform(28, 595, 5);
                platform(15, 595, 5);
                platform(16, 595, 5);

                //left side
                platform(26, 0, 5);
                platform(25, 0, 5);
                platform(18, 0, 5);
                platform(17, 0, 5);
                platform(4, 0, 5);
                platform(5, 0, 5);

                //exit
                exit(3, 540, 20);
                exit(4, 540, 20);
            }
            // Level 3 fills rows 21 to 30 (y 400 to 599) and rows 1 to 10 (y 0 to 199), leaving
            // only the band y 200 to 399 open, with no spike or exit cells.
            case 3 -> {

                platform(30, 0, 600);
                platform(29, 0, 600);
                platform(28, 0, 600);
                platform(27, 0, 600);
                platform(26, 0, 600);
                platform(25, 0, 600);
                platform(24, 0, 600);
                platform(23, 0, 600);
                platform(22, 0, 600);
                platform(21, 0, 600);
                platform(10, 0, 600);
                platform(9, 0, 600);
                platform(8, 0, 600);
                platform(7, 0, 600);
                platform(6, 0, 600);
                platform(5, 0, 600);
                platform(4, 0, 600);
                platform(3, 0, 600);
                platform(2, 0, 600);
                platform(1, 0, 600);
            }

            default -> {
                //any other level has an empty map
            }
        }
    }

    //each row (height) is 20 pixels tall; the block ends at the bottom of that row

    private void platform(int height, int indent, int length) {
        // Row height covers y from height*20-20 to height*20-1, so platform(30, 0, 600) sets y 580
        // to 599 for x 0 to 599. Height must be 1 to 30 and indent + length at most 600 to stay
        // inside the array.
        for (int j = 0; j < 20; j++) {
            for (int i = 0; i < length; i++) {
                pixels[indent + i][(height * 20 - 1) - j] = 1;
            }
        }
    }

    /**
     * y runs from height*20-19 to height*20, one pixel below a platform row, so height 29 gives y
     * 561 to 580 and height must be at most 29.
     */
    private void spike(int height, int indent, int length) {
        for (int j = 0; j < 20; j++) {
            for (int i = 0; i < length; i++) {
                pixels[indent + i][(height * 20) - j] = 2;
            }
        }
    }

    /**
     * Uses the same rectangle as platform but stores 3, and size is the width in pixels.
     */
    private void exit(int height, int indent, int size) {
        for (int j = 0; j < 20; j++) {
            for (int i = 0; i < size; i++) {
                pixels[indent + i][(height * 20 - 1) - j] = 3;
            }
        }
    }

}
