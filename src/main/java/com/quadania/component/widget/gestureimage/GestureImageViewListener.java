package com.quadania.component.widget.gestureimage;

/**
 * Callbacks for position, scale and tap changes of the image.
 */
public interface GestureImageViewListener {

    /**
     * 
     * @param positionX
     *            X坐标位移
     * @param positionY
     *            Y坐标位移
     */
    void onPosition(float positionX, float positionY);

    /**
     * 缩放
     * 
     * @param zoom
     *            缩放率1.0对应原图
     */
    void onScale(float zoom);

    /**
     * 点击事件
     */
    void onTouch(float x, float y);
}
