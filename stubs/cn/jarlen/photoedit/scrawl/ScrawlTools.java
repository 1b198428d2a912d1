/*
 * Stand-in for the PhotoEdit library's ScrawlTools (cn.jarlen.photoedit, not served): puts the
 * photo on a DrawingBoardView and sets its brush.
 */
package cn.jarlen.photoedit.scrawl;

import android.content.Context;
import android.graphics.Bitmap;

public class ScrawlTools {

    private final DrawingBoardView board;

    public ScrawlTools(Context context, DrawingBoardView board, Bitmap photo) {
        this.board = board;
        board.setBackgroundBitmap(photo);
    }

    /** The brush: its stroke is half the brush image's width (4 to 40 px), in the colour given. */
    public void createDrawPainter(Bitmap brush, int color) {
        if (brush != null) {
            board.setStrokeWidth(Math.max(4, Math.min(40, brush.getWidth() / 2)));
        }
        board.setPaintColor(color);
    }
}
