/*
 * Stand-in for the PhotoEdit library's DrawingBoardView (cn.jarlen.photoedit, not served): the
 * photo (set by ScrawlTools) with the finger's strokes and text objects over it. In MODE_DRAW a
 * finger draws in the paint colour; in any other mode it drags a text object, and a tap on one
 * reaches MyListener.onClick.
 */
package cn.jarlen.photoedit.scrawl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.jarlen.photoedit.operate.TextObject;

public class DrawingBoardView extends View {

    public static final int MODE_DRAW = 4097;

    public interface MyListener {
        void onClick(TextObject tObject);
    }

    private int mode = MODE_DRAW;
    private Bitmap background;
    private int paintColor = Color.RED;
    private float strokeWidth = 8f;
    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> pathPaints = new ArrayList<>();
    private final List<TextObject> items = new ArrayList<>();
    private TextObject selected;
    private MyListener listener;
    private float downX, downY, lastX, lastY;
    private final Paint selectionPaint = new Paint();

    public DrawingBoardView(Context context) {
        this(context, null);
    }

    public DrawingBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setColor(Color.WHITE);
        selectionPaint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    void setBackgroundBitmap(Bitmap bitmap) {
        background = bitmap;
        paths.clear();
        pathPaints.clear();
        invalidate();
    }

    void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public void addItem(TextObject item) {
        items.add(item);
        selected = item;
        invalidate();
    }

    /** Removes the selected text object, or else the last one added. */
    public void deleteItem() {
        TextObject item = selected != null ? selected : (items.isEmpty() ? null : items.get(items.size() - 1));
        if (item != null) {
            items.remove(item);
            selected = null;
            invalidate();
        }
    }

    public List<TextObject> getImgLists() {
        return items;
    }

    /** Takes back the last stroke. */
    public void oneRevoke() {
        if (!paths.isEmpty()) {
            paths.remove(paths.size() - 1);
            pathPaints.remove(pathPaints.size() - 1);
            invalidate();
        }
    }

    /** Ends editing: no text object stays selected, so a drawing of the board shows no frame. */
    public void save() {
        selected = null;
        invalidate();
    }

    public void setOnListener(MyListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (background != null) {
            canvas.drawBitmap(background, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), pathPaints.get(i));
        }
        for (TextObject item : items) {
            item.draw(canvas);
        }
        if (selected != null) {
            canvas.drawRect(selected.getBounds(), selectionPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (mode == MODE_DRAW) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Path path = new Path();
                    path.moveTo(x, y);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(paintColor);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paths.add(path);
                    pathPaints.add(paint);
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    if (!paths.isEmpty()) {
                        paths.get(paths.size() - 1).lineTo(x, y);
                    }
                    break;
            }
            invalidate();
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selected = null;
                for (int i = items.size() - 1; i >= 0 && selected == null; i--) {
                    if (items.get(i).contains(x, y)) {
                        selected = items.get(i);
                    }
                }
                downX = lastX = x;
                downY = lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) {
                    selected.moveBy(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                float slop = 10 * getResources().getDisplayMetrics().density;
                if (selected != null && listener != null && Math.abs(x - downX) < slop && Math.abs(y - downY) < slop) {
                    listener.onClick(selected);
                }
                break;
        }
        invalidate();
        return true;
    }
}
