/*
 * Hosts a drawing board and a mosaic view over one image file for editing, with only one of them
 * visible at a time. On creation it reads "path" and "isFromCamera" from the arguments, and
 * compressed decodes and scales the image. It then sizes the board to the scaled bitmap and builds
 * a ScrawlTools painter for it. setMode switches which view is shown; oneRevoke and getImagePath
 * act on whichever view is visible. Text items come back as results from AddTextActivity under
 * request code 4098. The touch listener casts the host to ImageEditActivity, so the fragment must
 * live in that activity.
 */
package com.quadania.tw.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import android.app.Activity;

import cn.jarlen.photoedit.mosaic.MosaicView;
import cn.jarlen.photoedit.operate.OperateUtils;
import cn.jarlen.photoedit.operate.TextObject;
import cn.jarlen.photoedit.scrawl.DrawingBoardView;
import cn.jarlen.photoedit.scrawl.ScrawlTools;

import com.quadania.tw.R;
import com.quadania.tw.activity.common.AddTextActivity;
import com.quadania.tw.activity.common.ImageEditActivity;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.Utils;

import java.io.File;

public class DrawBaseFragment extends Fragment {

    private View rootView;
    private String mPath;
    /**
     * The field instance builds text objects in onActivityResult; compressed uses its own local
     * instance.
     */
    OperateUtils operateUtils;
    public int mTextColor;
    /**
     * Holds the last text returned from AddTextActivity; deleteTextObject resets it to an empty
     * string.
     */
    public String mAddText;
    private DrawingBoardView drawView;
    private LinearLayout drawLayout;
    /**
     * Stays null until compressed has decoded an image. setPaintColor dereferences it, so it
     * relies on a successful load first.
     */
    private ScrawlTools casualWaterUtil = null;
    private MosaicView mosaicView;
    private boolean mIsFromCamera;//是否照相

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.layout_draw, container, false);
        drawView = rootView.findViewById(R.id.drawView);
        mosaicView = rootView.findViewById(R.id.mosaicView);
        drawLayout = rootView.findViewById(R.id.drawLayout);
        // The bottom bar is hidden while a finger moves and shown again on release. Returning
        // false leaves the touch for the board itself.
        drawView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        ((ImageEditActivity) getActivity()).showOrHideBottomLayout(View.GONE);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((ImageEditActivity) getActivity()).showOrHideBottomLayout(View.VISIBLE);
                        break;
                }
                return false;
            }
        });
        Bundle bundle = getArguments();
        mPath = bundle.getString("path");
        // When the flag is missing, the image is treated as coming from the camera.
        mIsFromCamera = bundle.getBoolean("isFromCamera", true);
        mTextColor = getResources().getColor(R.color.paint_red);
        operateUtils = new OperateUtils(getActivity());
        setMode(4097);
        compressed(true);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setMode(int mode) {
        // 4100: mosaic mode
        if (mode == 4100) {
            mosaicView.setVisibility(View.VISIBLE);
            drawView.setVisibility(View.GONE);
        } else {
            drawView.setVisibility(View.VISIBLE);
            mosaicView.setVisibility(View.GONE);
        }
        drawView.setMode(mode);
    }

    public int getMode() {
        return drawView.getMode();
    }

    public void setMosaicViewSrcPath(String path) {
        mosaicView.setSrcPath(path);
    }

    /**
     * 更新图片
     */
    public void updateFragment(String path, boolean withdraw, boolean init, int status) {
        setMode(status);
        // The image is reloaded only on withdraw, when no path is set yet, or when the path
        // changes. The same path without withdraw only changes the mode.
        if (withdraw || TextUtils.isEmpty(mPath) || !mPath.equals(path)) {
            mPath = path;
            compressed(init);
            drawView.invalidate();
        }
    }

    public void oneRevoke() {
        if (drawView.getVisibility() == View.VISIBLE) {
            drawView.oneRevoke();
        } else if (mosaicView.getVisibility() == View.VISIBLE) {
            mosaicView.oneRevoke();
        }
    }

    /**
     * 图片压缩处理，以适应图片与画笔同步缩放
     *
     * @param init true 是初次加载
     */
    private void compressed(boolean init) {
        final OperateUtils operateUtils = new OperateUtils(getActivity());
        // An unreadable file decodes to null, which leaves the board, its size and the painter
        // unchanged.
        Bitmap bit = BitmapFactory.decodeFile(mPath);
        if (bit != null) {
            Bitmap resizeBmp = operateUtils.compressionFiller(bit, mPath);
            if (resizeBmp != null) {
                // The board gets the exact size of the scaled bitmap, so strokes line up with the
                // image pixels.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(resizeBmp.getWidth(),
                        resizeBmp.getHeight());
                drawView.setLayoutParams(layoutParams);
                // Each reload replaces the painter tools with new ones bound to the new bitmap.
                casualWaterUtil = new ScrawlTools(getActivity(), drawView, resizeBmp);
                if (init) {
                    // The first painter uses the crayon drawable; setPaintColor then rebuilds it
                    // at once with the marker drawable in red.
                    Bitmap paintBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.crayon);
                    casualWaterUtil.createDrawPainter(paintBitmap, -5392195);
                    setPaintColor(getResources().getColor(R.color.paint_red));
                    if (!mIsFromCamera) {
                        setMode(4097);
                    }
                }
            }
        }
    }

    public String getImagePath() {
        if (drawView.getVisibility() == View.VISIBLE) {
            // The board saves first and is then drawn into a bitmap. The copy is written as a
            // timestamped JPEG in the editor cache folder.
            drawView.save();
            Bitmap bmp = getBitmapByView(drawView);
            if (bmp != null) {
                String path = FileUtils.getCaChePictureEditorPath() + File.separator + "photo_edit_" + System.currentTimeMillis() + ".jpg";
                return FileUtils.saveBitmapRePath(bmp, path);
            }
        } else if (mosaicView.getVisibility() == View.VISIBLE) {
            if (mosaicView.save()) {
                return mosaicView.getOutPath();
            }
        }
        // An empty string means neither view produced a file.
        return "";
    }

    /**
     * 获取View生成的bitmap
     */
    public Bitmap getBitmapByView(View v) {
        // The bitmap takes the view's laid-out size. createBitmap rejects a zero width or height,
        // so the view must already be measured.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    public void setPaintColor(int color) {
        Bitmap paintBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker);
        casualWaterUtil.createDrawPainter(paintBitmap, color);
        if (paintBitmap != null)
            paintBitmap.recycle();
        drawView.setPaintColor(color);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // 4098 is the request code this fragment uses when it starts AddTextActivity.
                    case 4098:
                        if (data != null) {
                            mAddText = data.getStringExtra("addText");
                            // Coming back with empty text deletes the current text item instead of
                            // adding one.
                            if (!TextUtils.isEmpty(mAddText)) {
                                // The fallback value is the resolved red paint color.
                                mTextColor = data.getIntExtra("paintColor", getResources().getColor(R.color.paint_red));
                                // When the board holds exactly one text object, that object is
                                // edited in place. Otherwise a new one is created at the given
                                // position and added.
                                if (drawView.getImgLists() != null && drawView.getImgLists().size() == 1) {
                                    TextObject textObj = drawView.getImgLists().get(0);
                                    textObj.setText(mAddText);
                                    textObj.setColor(mTextColor);
                                    textObj.commit();
                                    drawView.invalidate();
                                } else {
                                    TextObject textObj = operateUtils.getTextObject(mAddText, drawView, 5, 150, 100);
                                    if (textObj != null) {
                                        textObj.setColor(mTextColor);
                                        textObj.commit();
                                        drawView.addItem(textObj);
                                    }
                                }
                                // Tapping a text item reopens AddTextActivity with the current
                                // text, with fast double taps ignored. Its result comes back
                                // through this same 4098 branch.
                                drawView.setOnListener(new DrawingBoardView.MyListener() {
                                    @Override
                                    public void onClick(TextObject tObject) {
                                        if (!Utils.isFastDoubleClick()) {
                                            Intent intent = new Intent(getContext(), AddTextActivity.class);
                                            intent.putExtra("text", mAddText);
                                            startActivityForResult(intent, 4098);
                                        }
                                    }
                                });
                            } else {
                                drawView.deleteItem();
                            }
                        }
                        break;
                }
                break;
        }

    }

    /**
     * Removes the board's current text item and forgets its text, so a later tap does not reopen
     * the old string.
     */
    public void deleteTextObject() {
        drawView.deleteItem();
        mAddText = "";
    }
}
