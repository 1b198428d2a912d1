/*
 * Stand-in for the PhotoEdit library's TextObject (cn.jarlen.photoedit, not served): a line of
 * text placed on a DrawingBoardView; setText and setColor take effect at commit().
 */
package cn.jarlen.photoedit.operate;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class TextObject {

    private String text;
    private int color = Color.RED;
    private float x;
    private float y;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    TextObject(String text, float x, float y, float textSize) {
        this.text = text;
        this.x = x;
        this.y = y;
        paint.setTextSize(textSize);
        commit();
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Applies the text and colour set since the last commit. */
    public void commit() {
        paint.setColor(color);
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        bounds.set(x + r.left, y + r.top, x + r.right, y + r.bottom);
    }

    /** Stand-in's own members below: used by DrawingBoardView. */
    public boolean contains(float px, float py) {
        RectF hit = new RectF(bounds);
        hit.inset(-paint.getTextSize() / 2, -paint.getTextSize() / 2);
        return hit.contains(px, py);
    }

    public void moveBy(float dx, float dy) {
        x += dx;
        y += dy;
        bounds.offset(dx, dy);
    }

    public RectF getBounds() {
        return bounds;
    }

    public void draw(Canvas canvas) {
        canvas.drawText(text, x, y, paint);
    }
}
