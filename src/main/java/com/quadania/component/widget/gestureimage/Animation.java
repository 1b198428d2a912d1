package com.quadania.component.widget.gestureimage;

/**
 * One step of an animation driven by elapsed time.
 */
public interface Animation {

    /**
     * 
     * 
     * @param image
     *            待移动的图片
     * @param deltaTime
     *            距离上一次移动到现在所花的时间，单位毫秒
     * @return 是否还需要进行下次update
     */
    boolean update(GestureImageView image, long deltaTime);
}
