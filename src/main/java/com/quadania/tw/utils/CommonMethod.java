/*
 * Static helpers shared by screens: alert dialogs and toasts, hiding the keyboard, size and date
 * formatting, masking phone numbers and emails, regex input checks, opening a file in another app,
 * and mapping attachment models to CollectModel. No state is kept beyond the compiled patterns and
 * a day constant. Both file openers end in the private open, which turns a missing handler into a
 * toast.
 */
package com.quadania.tw.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import com.quadania.tw.model.AudioModel;
import com.quadania.tw.model.CollectModel;
import com.quadania.tw.model.CommonAddModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 常用方法: 提示框、键盘、格式化、校验、打开文件
 */
public class CommonMethod {

    /**
     * 86,400,000 ms, the unit for getParentId's age buckets.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Matches exactly 11 digits starting with 1. A leading + or a country code fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /**
     * The domain needs at least one dot segment, so name@host alone is rejected.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * 12, -3 and 4.50 pass, while 1., .5 and +2 fail.
     */
    private static final Pattern NUM = Pattern.compile("^-?\\d+(\\.\\d+)?$");

    /** 只有确定按钮的提示框 **/
    public static void dialogShow(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null).show();
    }

    public static void secondDialogShow(Context context, String title, String message, String ok) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(ok, null).show();
    }

    /** 无可用方式的提示框 **/
    public static void noDataDialogShow(Context context, String message) {
        new AlertDialog.Builder(context).setTitle("温馨提示").setMessage(message).setPositiveButton("确定", null).show();
    }

    public static void toShowNoData(Context context, String message) {
        noDataDialogShow(context, message);
    }

    public static void showDefaultToast(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showCenterToast(String text, Context context) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Centred with zero offsets instead of the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void hidenKeyborad(EditText editText) {
        if (editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /** 字节数转 KB/MB 显示 **/
    public static String bytes2kb(long bytes) {
        // From 1,048,576 bytes up the result is in MB, below that in KB, always with two decimals.
        // Locale.US forces a dot separator. For example, 1536 gives 1.50KB and 2,621,440 gives
        // 2.50MB.
        if (bytes >= 1024L * 1024) {
            return String.format(Locale.US, "%.2fMB", bytes / (1024f * 1024f));
        }
        return String.format(Locale.US, "%.2fKB", bytes / 1024f);
    }

    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getCurrentNetType(Context context) {
        return NetworkUtils.getNetTypeDetail(context);
    }

    public static boolean isWifi(Context context) {
        return NetworkUtils.isWifiAvailable(context);
    }

    /** date 之后 day 天的同一时刻 **/
    public static Date getDateAfter(Date date, int day) {
        // Calendar.add rolls over into later months and years. A negative day goes back in time.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, day);
        return c.getTime();
    }

    public static String longToStringDate(long time) {
        // Creates a fresh SimpleDateFormat on each call, because that class is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * 文件按修改时间分组: 4 一周内, 3 一周以上, 2 一个月以上, 1 两个月以上
     */
    public static int getParentId(long lastModified) {
        // Bounds are inclusive: 7 days old gives 4, 10 days gives 3, 45 days gives 2 and 61 days
        // gives 1. A future timestamp has a negative age and gives 4.
        long age = System.currentTimeMillis() - lastModified;
        if (age <= 7 * DAY) {
            return 4;
        } else if (age <= 30 * DAY) {
            return 3;
        } else if (age <= 60 * DAY) {
            return 2;
        }
        return 1;
    }

    /** 手机号中间四位打码: 138****1234 **/
    public static String getFormatPhoneNum(String phone) {
        // Input shorter than 7 characters comes back unchanged. Otherwise the first 3 and last 4
        // characters are kept around ****.
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** 邮箱用户名只留前两位: ab****@x.com **/
    public static String getFormatMailNum(String mail) {
        if (mail == null || mail.indexOf('@') < 0) {
            return mail;
        }
        // Splits at the first @. A name of one or two characters stays whole, so both ab@host and
        // abcdef@host become ab****@host.
        int at = mail.indexOf('@');
        String name = mail.substring(0, at);
        return (name.length() > 2 ? name.substring(0, 2) : name) + "****" + mail.substring(at);
    }

    public static boolean isMobileNum(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    public static boolean isNum(String s) {
        return s != null && NUM.matcher(s).matches();
    }

    /** 是否安装了某个应用 **/
    public static boolean isAvilible(Context context, String packageName) {
        // Checks for an exact name match over every installed package. A null list counts as not
        // installed.
        List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(0);
        if (infos != null) {
            for (PackageInfo info : infos) {
                if (info.packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 用其他应用打开文件 **/
    public static void openFile(Context context, File file) {
        String ext = FileUtils.getFileExtension(file);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        open(context, file, TextUtils.isEmpty(type) ? "*/*" : type);
    }

    public static void openMyPdfFile(Context context, File file) {
        open(context, file, "application/pdf");
    }

    private static void open(Context context, File file, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This flag lets a non-Activity context, such as the application, start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showDefaultToast("没有可以打开该文件的应用", context);
        }
    }

    /** 附件(语音等)转为文件预览页的收藏模型 **/
    public static CollectModel getCollectModel(AudioModel model) {
        CollectModel collect = new CollectModel();
        collect.setMediaId(model.getMediaId());
        // The original file name wins when it is non-empty. The single url fills both the image
        // and link fields.
        collect.setFileName(TextUtils.isEmpty(model.getOriginalFileName()) ? model.getFileName() : model.getOriginalFileName());
        collect.setImageUrl(model.getUrl());
        collect.setUrl(model.getUrl());
        collect.setIcon(model.getMediaIcon());
        collect.setSize(String.valueOf(model.getSize()));
        return collect;
    }

    public static CollectModel getCollectModelFromCommonAddModel(CommonAddModel model) {
        CollectModel collect = new CollectModel();
        collect.setId(model.getId());
        collect.setUuid(model.getUuid());
        // The title serves as both the file name and the title. The file size is passed through
        // unchanged.
        collect.setFileName(model.getTitle());
        collect.setTitle(model.getTitle());
        collect.setImageUrl(model.getUrl());
        collect.setUrl(model.getUrl());
        collect.setIcon(model.getMediaIcon());
        collect.setSize(model.getFileSize());
        collect.setCategory(model.getCategory());
        collect.setCompanyId(model.getCompanyId());
        collect.setThemeType(model.getThemeType());
        return collect;
    }
}
