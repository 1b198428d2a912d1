/*
 * Stand-in for the PhotoEdit library's crop-touch callback (cn.jarlen.photoedit, not served):
 * CropImageView calls it when a drag of the crop frame ends.
 */
package cn.jarlen.photoedit.listener;

public interface OnCorpTouchListener {

    void onTouchOn();
}
