/*
 * Loads images into ImageViews from three tiers in turn: a shared in-memory LRU cache, then a file
 * in the configured cache directory decoded on a pool thread, then a download through NetCore.
 * Each request is wrapped in an ImageViewPkg. Requests waiting on a disk task sit in diskCache,
 * and those waiting on a download sit in paramsCache, where network callbacks find them by id,
 * deliver the bitmap or fail image, and drop them. The single instance must come from newInstance
 * or newInstace before displayImageView, because init creates mInfo, the cache and the network
 * core.
 */
package com.braredex.chat.socket.Image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.braredex.chat.socket.ConfigueDownLoadInfo;
import com.braredex.chat.socket.Log.BnLog;
import com.braredex.chat.socket.Net.Async.AsyncBitmapProcessEventListener;
import com.braredex.chat.socket.Net.NetCore;
import com.braredex.chat.socket.Net.NetParamsReg;
import com.braredex.chat.socket.Util.ThreadPoolUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <code>图像下载管理器</code>
 *
 */
public class ImageDownload {
    /**
     * Process-wide instance; the constructor ignores its context, so setContext on each factory
     * call supplies it.
     */
    private static ImageDownload mImageLoad;

    private static final String TAG = ImageDownload.class.getName();

    private ConfigueDownLoadInfo mInfo;

    private Context context;

    private ImageLruCache cache;

    private NetCore netCore;

    /**
     * Requests waiting on a network download; several entries may share one id when a newer
     * request joins a download already in flight.
     */
    private List<ImageViewPkg> paramsCache = new LinkedList<ImageViewPkg>();

    /**
     * Requests whose disk lookup task has started but has not yet reached onPostExecute.
     */
    private List<ImageViewPkg> diskCache = new LinkedList<ImageViewPkg>();

    private ImageDownload(Context context) {
    }

    /**
     * Each call replaces the context and re-runs init, so netCore is reassigned from
     * NetCore.newInstance and startService runs again; mInfo keeps any configuration set earlier.
     */
    public static ImageDownload newInstance(Context context) {
        if (mImageLoad == null) {
            mImageLoad = new ImageDownload(context);
        }
        mImageLoad.setContext(context);
        mImageLoad.init();
        return mImageLoad;
    }

    private void init() {

        this.cache = ImageLruCache.newInstance(this.context);

        // A default configuration is built only when none is set; newInstace assigns mInfo before
        // init, so a supplied configuration wins and a null one falls back to this default.
        if (mInfo == null) {
            mInfo = new ConfigueDownLoadInfo.Build().build();
        }
        // 启动服务
        netCore = NetCore.newInstance(NetCore.STREAM.BIGSTREAM);
        netCore.startService();
        netCore.setMax(mInfo.max);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public static ImageDownload newInstace(Context context,
                                           ConfigueDownLoadInfo info) {
        if (mImageLoad == null) {
            mImageLoad = new ImageDownload(context);
        }
        mImageLoad.setConfigueDownLoadInfo(info);
        mImageLoad.setContext(context);
        mImageLoad.init();
        return mImageLoad;
    }

    public void setConfigueDownLoadInfo(ConfigueDownLoadInfo info) {
        mInfo = info;
    }

    public void displayImageView(String url, ImageView view,
                                 Map<String, String> params,
                                 onImageLoadEventLisenter lisenter, ImageSize imageSize) {
        ImageViewPkg pkg = getImageViewPkg(url, view, null, lisenter, null,
                imageSize);
        // 首先显示预设的图片
        if (mInfo.showDefaultImage != -1) {
            // The placeholder is set before the url check, so an empty url leaves the view showing
            // the default image.
            view.setImageResource(mInfo.showDefaultImage);
        }
        // 地址为空时没有可下载的内容
        if (pkg == null) {
            return;
        }
        boolean inExist = false;
        // Both checks must run because of their side effects: the disk check retags older disk
        // tasks for this view, and the params check removes older network entries for it.
        if (isPkgInDiskCache(pkg)) {
            inExist = true;
        }
        // True means a download with the same id is already running and this package was queued to
        // share its result, so no new fetch starts.
        if (isPkgInParamsCache(pkg)) {
            inExist = true;
        }
        if (!inExist) {
            fetchPicture(pkg);
            return;
        }
    }

    /**
     * Same flow as the overload above, but a non-empty name overrides the derived cache file name
     * that the disk lookup reads.
     */
    public void displayImageView(String url, ImageView view,
                                 Map<String, String> params,
                                 onImageLoadEventLisenter lisenter, String name,
                                 ImageSize imagesize) {
        ImageViewPkg pkg = getImageViewPkg(url, view, null, lisenter, name,
                imagesize);
        // 首先显示预设的图片
        if (mInfo.showDefaultImage != -1) {
            view.setImageResource(mInfo.showDefaultImage);
        }
        // 地址为空时没有可下载的内容
        if (pkg == null) {
            return;
        }
        boolean inExist = false;
        if (isPkgInDiskCache(pkg)) {
            inExist = true;
        }
        if (isPkgInParamsCache(pkg)) {
            inExist = true;
        }
        if (!inExist) {
            fetchPicture(pkg);
            return;
        }
    }

    // 从内存缓存获取图片
    private boolean fetchPictureFromMemory(ImageViewPkg pkg) {
        boolean isMemory = false;
        Bitmap bitmap = cache.getDrawable(pkg.url);
        if (bitmap != null) {
            BnLog.d(TAG, "bitmap from memory");
            isMemory = true;
            // When a listener is set, it takes over delivery and the view is not touched here;
            // disk and network results follow the same rule.
            if (pkg._l != null) {
                pkg._l.onFinshCallBackBitmap(pkg.url, bitmap, pkg.view);
            } else {
                pkg.view.setImageBitmap(bitmap);
            }
        }
        return isMemory;
    }

    private void fetchPicture(ImageViewPkg pkg) {
        if (fetchPictureFromMemory(pkg)) {
            return;
        }
        fetchPictureFromDisk(pkg);
    }

    // 从本地缓存下载
    private void fetchPictureFromDisk(final ImageViewPkg pkg) {
        AsyncTask<ImageViewPkg, Void, Bitmap> task = new AsyncTask<ImageViewPkg, Void, Bitmap>() {

            // The task's own copy of the package is filled in doInBackground and read in
            // onPostExecute; it hides the outer parameter.
            private ImageViewPkg pkg = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Bitmap doInBackground(ImageViewPkg... params) {
                pkg = params[0];
                return doFetchPictureFromDisk(params[0]);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                BnLog.d(TAG, "onPostExecute");
                // The entry is removed whether or not decoding worked, so later view checks no
                // longer see this task.
                diskCache.remove(pkg);
                if (result != null) {
                    BnLog.d(TAG, "bitmap from disk");

                    // 判断ID
                    if (pkg.id == pkg.allocateID()) {
                        BnLog.d(TAG, "P" + pkg.id);
                        if (pkg._l != null) {
                            pkg._l.onFinshCallBackBitmap(pkg.url, result,
                                    pkg.view);
                        } else {
                            pkg.view.setImageBitmap(result);
                        }
                        // 写入缓存
                        if (mInfo.isCacheMemory) {
                            cache2Memory(pkg.url, result);
                        }
                    }
                } else {
                    // A null bitmap means the file was missing or could not be decoded, so the
                    // request falls back to the network.
                    fetchPictureFromNet(pkg);
                }
                super.onPostExecute(result);
            }
        };
        // The package is registered before the task starts, so a following displayImageView for
        // the same view can find and retag it.
        diskCache.add(pkg);
        task.executeOnExecutor(ThreadPoolUtil.getInstance()
                .getThreadPoolExecutor(), pkg);
        BnLog.d(TAG, "pkg id : " + pkg.id);
    }

    /**
     * Delivers a bitmap to every diskCache entry sharing the package's id. The matches are removed
     * after the loop, since removing inside a for-each over a LinkedList would throw
     * ConcurrentModificationException.
     */
    private void onDealWithPostExecute(ImageViewPkg pkg, Bitmap response) {
        int flag = pkg.id;
        List<ImageViewPkg> tempCache = new LinkedList<ImageViewPkg>();
        for (ImageViewPkg item : diskCache) {
            if (item.id == flag) {
                tempCache.add(item);

                if (item._l != null) {
                    item._l.onFinshCallBackBitmap(pkg.url, response, item.view);
                } else {
                    if (response != null) {
                        item.view.setImageBitmap(response);
                    }
                }
                // 写入缓存
                if (response != null && mInfo.isCacheMemory) {
                    cache2Memory(item.url, response);
                }
            }
        }

        diskCache.removeAll(tempCache);
    }

    // 缓存
    private void cache2Memory(String uri, Bitmap bitmap) {
        cache.addDrawable(uri, bitmap);
    }

    private void fetchPictureFromNet(ImageViewPkg pkg) {
        BnLog.d(TAG, "fetchPictureFromNet");
        // The request carries the same fileName that doFetchPictureFromDisk looks up.
        NetParamsReg params = NetParamsReg.build(pkg.url, pkg.params);
        params.setFileName(pkg.fileName);
        // The package is queued before doGet, so the start and progress callbacks can find it by
        // id.
        paramsCache.add(pkg);
        AsyncBitmapProcessEventListener<Bitmap> lisenter = new AsyncBitmapProcessEventListener<Bitmap>() {

            @Override
            public void onAsyncStart(NetParamsReg params) {
                BnLog.d(TAG, "start : " + params.initFileName());
                onDealwithStart(params);
            }

            @Override
            public void onAsyncDownBufferd(NetParamsReg params,
                                           long current, long len, long total) {
                onDealwithDownBufferd(params, current, len, total);
            }

            @Override
            public void onAsyncComplished(NetParamsReg params,
                                          Bitmap response) {
                // A completed download with a null bitmap is handled as a failure: the fail image
                // is shown if configured and the entries are dropped.
                if (response != null) {
                    onDealwithComplished(params, response);
                } else {
                    onDealwithFailed(params);
                }
            }

            @Override
            public void onAsyncFailed(NetParamsReg params,
                                      Exception paramException) {
                BnLog.d(TAG, "onAsyncFailed : " + params.initFileName());
                onDealwithFailed(params);
            }

        };

        lisenter.setImageSize(pkg.imageSize);
        lisenter.setConfigueDownLoadInfo(mInfo);
        netCore.doGet(params, lisenter);
    }

    private void onDealwithStart(NetParamsReg params) {
        // Only listeners hear about the start; entries without a listener are skipped.
        int flag = params.getId();
        for (ImageViewPkg item : paramsCache) {
            if (flag == item.id) {
                if (item._l != null) {
                    item._l.onStart();
                }
            }
        }
    }

    private void onDealwithDownBufferd(NetParamsReg params,
                                       long current, long len, long total) {
        int flag = params.getId();
        for (ImageViewPkg item : paramsCache) {
            // Progress is passed on to every listener waiting on this id.
            if (item.id == flag && item._l != null) {
                item._l.onDownBufferd(item.url, current, len, total);
            }
        }
    }

    /**
     * Failed packages are always removed; the fail image is shown only when one is configured.
     */
    private void onDealwithFailed(NetParamsReg params) {
        int flag = params.getId();
        List<ImageViewPkg> tempCache = new LinkedList<ImageViewPkg>();
        for (ImageViewPkg item : paramsCache) {
            if (item.id == flag) {
                if (mInfo != null && mInfo.showFailImage != -1) {
                    item.view.setImageResource(mInfo.showFailImage);
                }
                tempCache.add(item);
            }
        }
        paramsCache.removeAll(tempCache);
    }

    /**
     * Delivers one downloaded bitmap to every queued package with the matching id, so all views
     * waiting on the same download are filled, and caches the bitmap under each package's url.
     */
    private void onDealwithComplished(NetParamsReg params, Bitmap response) {
        int flag = params.getId();
        List<ImageViewPkg> tempCache = new LinkedList<ImageViewPkg>();
        for (ImageViewPkg item : paramsCache) {

            if (item.id == flag) {
                tempCache.add(item);

                if (item._l != null) {
                    item._l.onFinshCallBackBitmap(item.url, response,
                            item.view);
                } else {
                    if (response != null) {
                        item.view.setImageBitmap(response);
                    }
                }
                // 写入缓存
                if (response != null && mInfo.isCacheMemory) {
                    cache2Memory(item.url, response);
                }
            }
        }

        paramsCache.removeAll(tempCache);
    }

    private Bitmap doFetchPictureFromDisk(final ImageViewPkg pkg) {
        // Looks in getSmallStreamPath() joined with the package's fileName; a missing path or a
        // non-regular file returns null without decoding.
        String path = mInfo.getSmallStreamPath() + File.separator + pkg.fileName;
        Bitmap bip = null;
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            BnLog.d(TAG, "file is exists");
            // Scaling applies only when both target dimensions are positive; otherwise the file is
            // decoded at full size.
            if (pkg.imageSize != null && pkg.imageSize.isScaleBySize()) {
                bip = getBitmapByImageSize(path, pkg.imageSize);
            } else {
                bip = BitmapFactory.decodeFile(path);
            }
        }

        if (bip != null) {
            BnLog.d(TAG,
                    "Bitmap size value" + " width is : " + bip.getWidth()
                            + "|| height :" + bip.getHeight());
        }
        return bip;
    }

    /**
     * Two-pass decode: the first pass reads only the bounds, and the second decodes with
     * inSampleSize. Example: a 1000x800 file with a 200x200 target gives widthDiv 5 and heightDiv
     * 4, so inSampleSize is 4 and about 250x200 is decoded. If either ratio is 1 or less, nothing
     * is subsampled. The caller only gets here with positive width and height, so the divisions
     * never divide by zero.
     */
    private Bitmap getBitmapByImageSize(String path, ImageSize imageSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        final int outWidth = options.outWidth;
        final int outHeight = options.outHeight;
        int widthDiv = outWidth / imageSize.width;
        int heightDiv = outHeight / imageSize.height;
        int div = 1;
        // The smaller ratio keeps the subsampled image at least as large as the target in both
        // dimensions.
        if (widthDiv > 1 && heightDiv > 1) {
            if (widthDiv > heightDiv) {
                div = heightDiv;
            } else {
                div = widthDiv;
            }
        } else {
            div = 1;
        }
        options.inSampleSize = div;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            // The final scaling forces exactly width by height, so a target with a different
            // aspect ratio stretches the image.
            bitmap = Bitmap.createScaledBitmap(bitmap, imageSize.width,
                    imageSize.height, true);

        }
        return bitmap;
    }

    /**
     * Removes every queued network entry for the same view, so an older download finishing later
     * cannot fill it. It then reports whether any entry had an allocateID equal to the new id; if
     * so, the new package is queued to receive that download's result.
     */
    private boolean isPkgInParamsCache(ImageViewPkg item) {
        boolean flag = false;
        List<ImageViewPkg> tempDelete = new LinkedList<ImageViewPkg>();
        for (ImageViewPkg reg : paramsCache) {
            if (reg == null) {
                continue;
            }
            if (reg.view == item.view) {
                tempDelete.add(reg);
            }

            if (reg.allocateID() == item.id) {
                flag = true;
                BnLog.d(TAG, "change param value");
            }
        }

        paramsCache.removeAll(tempDelete);

        if (flag)
            paramsCache.add(item);

        return flag;
    }

    /**
     * Tags every pending disk task for the same view with id -1 and flag 1000; onPostExecute later
     * compares that id against allocateID().
     */
    private boolean isPkgInDiskCache(ImageViewPkg item) {
        boolean flag = false;
        for (ImageViewPkg tempKg : diskCache) {
            if (tempKg.view == item.view) {
                BnLog.d(TAG,
                        "---------------d----------------:" + tempKg.hashCode());
                tempKg.id = -1;
                tempKg.flag = 1000;
            }
        }

        return flag;
    }

    /**
     * Returns null for an empty or null url, which callers treat as nothing to download; the id is
     * fixed here from allocateID() and compared against it later.
     */
    private ImageViewPkg getImageViewPkg(String url, ImageView view,
                                         Map<String, String> map, onImageLoadEventLisenter item,
                                         String name, ImageSize imageSize) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        ImageViewPkg pkg = new ImageViewPkg();
        pkg.imageSize = imageSize;
        pkg.url = url;
        pkg.params = map;
        pkg.view = view;
        pkg._l = item;
        pkg.id = pkg.allocateID();
        if (!TextUtils.isEmpty(name)) {
            pkg.fileName = name;
        } else {
            pkg.fileName = pkg.initFileName();
        }
        return pkg;
    }

    /**
     * Callbacks for callers that handle the bitmap themselves: onStart and onDownBufferd come only
     * from network downloads, while onFinshCallBackBitmap may come from memory, disk or network.
     */
    public interface onImageLoadEventLisenter {
        public void onStart();

        public void onDownBufferd(String url, long current, long len, long total);

        public void onFinshCallBackBitmap(String url, Bitmap response,
                                          ImageView view);
    }
}
