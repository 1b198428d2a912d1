package com.quadania.tw.activity.photo;

/**
 * 考勤、签到、拍照上报的拍照页：与 TakePhotoOnlyActivity 同一个相机页，结果同样以
 * "path"（图片路径）与 "isFromCamera" 返回，这些调用方从 "path" 读取图片
 */
public class TakePhotoActivity extends TakePhotoOnlyActivity {
}
