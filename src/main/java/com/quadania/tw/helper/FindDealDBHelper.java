/*
 * Caches JSON responses in the FindDBHelper database, keyed by the request URL that toGetMyUrl
 * builds. Inserts stamp the creation and use times with the current clock. Reads return the cached
 * content, delete entries older than FindConstant.USE_TIME, and record that result in the static
 * isOverTime flag for the caller to check. Every operation opens the shared FindDBHelper, does one
 * step and closes it again.
 */
package com.quadania.tw.helper;

import android.annotation.SuppressLint;
import android.content.Context;

import com.quadania.tw.db.FindDBHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.model.FindTableModel;
import com.quadania.tw.utils.FindConstant;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.ParseException;

@SuppressLint("SimpleDateFormat")
public class FindDealDBHelper {
    /**
     * Set by toGetMyData for the last entry it found; a lookup that finds no entry leaves it
     * unchanged.
     */
    public static boolean isOverTime = false;


    public static void toInsertFindDB(Context context, String myUrl, String myResultJson, String groupId) {
        FindDBHelper findDBHelper = null;
        FindTableModel myItem = new FindTableModel();
        long currentTime = System.currentTimeMillis(); //当前时间
        myItem.setContent(myResultJson);
        myItem.setCreateDatetime(currentTime);
        myItem.setUseDatetime(currentTime);
        myItem.setOverDatetime(FindConstant.USE_TIME);
        myItem.setId(myUrl);
        myItem.setGroupId(groupId);

        findDBHelper = FindDBHelper.getInstance();
        findDBHelper.openDatabase();
        findDBHelper.toUpdate(myItem);
        findDBHelper.closeDatabase();
    }

    public static String toGetMyData(Context context, String myUrl) {
        String myResultJson = "";
        FindDBHelper findDBHelper = null;

        findDBHelper = FindDBHelper.getInstance();
        findDBHelper.openDatabase();
        FindTableModel myItem = findDBHelper.findModel(myUrl);

        if (myItem == null) {
            findDBHelper.closeDatabase();
        } else {
            // An expired entry's content is still returned once and then deleted, so the caller
            // must test isOverTime to know the data is stale.
            myResultJson = myItem.getContent();
            boolean isOver = isOverTime(myItem.getCreateDatetime());
            if (isOver) {
                isOverTime = true;
                findDBHelper.delete(myUrl);
            } else {
                isOverTime = false;
            }
            findDBHelper.closeDatabase();
        }
        return myResultJson;
    }


    /**
     * For example, an entry created at time T counts as expired when read at T + USE_TIME + 1 ms,
     * but not at exactly T + USE_TIME.
     */
    public static boolean isOverTime(long endTime) {
        boolean earlier = false;
        try {
            long currentTime = System.currentTimeMillis();
            long duration = currentTime - endTime;
            if (duration > FindConstant.USE_TIME) {
                earlier = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return earlier;
    }

    public static String toGetMyUrl(String apiPath, XHttpParams myParams) {
        // Equal path and parameter strings give the same key, so a repeated request finds the
        // earlier row.
        String myUrl = apiPath + "?" + myParams.toString();
        return myUrl;
    }

    public static String longToString(long currentTime) throws ParseException {
        String strTime = "";
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; the
        // time zone is the device default.
        SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        strTime = sdformat.format(new Date(currentTime));

        return strTime;
    }

    public static void toDeleteTopicList(Context context, String findId) {
        FindDBHelper findDBHelper = null;
        findDBHelper = FindDBHelper.getInstance();
        findDBHelper.openDatabase();
        findDBHelper.deleteList(findId);
        findDBHelper.closeDatabase();
    }

}
