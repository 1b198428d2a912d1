/*
 * Lets the user crop a picture loaded from a file path, with a free aspect ratio and quarter-turn
 * rotation, and saves the crop as a new JPEG. The path comes from the "path" argument in
 * onCreateView, or later from setImagePath; both go through showCropImage, which needs the crop
 * view inflated in onCreateView. Touching the crop frame notifies the host through
 * OnTextChangeListener and, two seconds later, replaces the shown image with the cropped region.
 * The host activity is cast to that interface in onAttach.
 */
package com.quadania.tw.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.jarlen.photoedit.crop.CropImageView;
import cn.jarlen.photoedit.listener.OnCorpTouchListener;

import com.quadania.tw.R;
import com.quadania.tw.activity.common.ImageEditActivity;
import com.quadania.tw.utils.FileUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 图片裁剪Fragment
 */
public class ImageCropFragment extends Fragment {
    private CropImageView cropImage;
    private View rootView;


    private String mPath = null;

    /**
     * Call only after onCreateView, because showCropImage uses the crop view assigned there.
     */
    public void setImagePath(String path) {
        this.mPath = path;
        showCropImage();
    }

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ImageEditActivity) {
            this.listener = (OnTextChangeListener) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.listener = (OnTextChangeListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.crop_image, container, false);

        // Requires arguments that carry a "path" string.
        this.mPath = getArguments().getString("path");

        cropImage = (CropImageView) rootView.findViewById(R.id.cropmageView);
        showCropImage();

        return rootView;
    }

    /**
     * 显示需要裁剪的图片
     */
    public void showCropImage() {
        Bitmap bitmap = BitmapFactory.decodeFile(mPath);
        Bitmap cornerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.crop_button);
        cropImage.setCropOverlayCornerBitmap(cornerBitmap);
        cropImage.setImageBitmap(getActivity(), bitmap, false);
        cropImage.setGuidelines(1);
        cropImage.setFixedAspectRatio(false);
        // Each call installs the touch listener again, and each crop-frame touch both notifies the
        // host and schedules a reset.
        cropImage.setOnCropTouchListener(new OnCorpTouchListener() {
            @Override
            public void onTouchOn() {
                resetCropView();
                listener.onTextChange();
            }
        });

    }

    /**
     * 图片裁剪，保存裁剪后图片路径
     *
     * @return 保存后的图片路径
     */
    public String cropImage() {
        Bitmap cropImageBitmap = cropImage.getCroppedImage();
        // The toast reports the size of the cropped bitmap in pixels, width first.
        Toast.makeText(getActivity(), "已保存到相册；" + "剪切大小为 " + cropImageBitmap.getWidth() + " x " + cropImageBitmap.getHeight(), Toast.LENGTH_SHORT).show();

        // Saved in the cache picture-editor folder as photo_edit_ plus the current milliseconds,
        // so each call gets a new file name; the returned path is whatever
        // FileUtils.saveBitmapRePath gives back.
        String filePath = FileUtils.getCaChePictureEditorPath() + File.separator + "photo_edit_" + System.currentTimeMillis() + ".jpg";
        return FileUtils.saveBitmapRePath(cropImageBitmap, filePath);
    }

    /**
     * 图片旋转
     */
    public void rotateImage() {
        // Each call turns the image by 270 degrees, so four calls bring it back to where it
        // started.
        cropImage.rotateImage(270);
    }

    /**
     * 触摸裁剪框后延迟重置裁剪视图
     */
    private void resetCropView() {
        // Every touch starts its own two-second timer. The result is observed on the main thread
        // because it updates the view, and getActivity is checked because the fragment may be
        // detached by then.
        Observable.timer(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        Bitmap cropImageBitmap = cropImage.getCroppedImage();
                        if (getActivity() != null) {
                            cropImage.setImageBitmap(getActivity(), cropImageBitmap, true);
                        }
                    }
                });
    }

    private OnTextChangeListener listener;

    /**
     * 判断编辑信息是否改变
     */
    public interface OnTextChangeListener {
        void onTextChange();
    }
}
