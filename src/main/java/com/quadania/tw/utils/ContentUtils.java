/*
 * Collects the device's contacts into ContactModel entries. Each entry pairs a display name with
 * either a mobile number that StringUtils.checkMobileNO accepts or an address that
 * StringUtils.isEmail accepts. Emails are stored through setPhone as well, so callers get one list
 * of reachable values. getContactMap walks the Contacts table and, for each contact with a phone
 * number, runs two more queries keyed by that contact's lookup key: one for phone rows, one for
 * email rows. getContactMap2 reads the Phone and Email data tables directly, each sorted by sort
 * key, and also records that key. Both methods are static, share no state and close their cursors
 * in finally blocks.
 */
package com.quadania.tw.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.quadania.tw.model.ContactModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取手机联系人的电话号码和邮箱信息
 */
public class ContentUtils {

    /**
     * Builds the list one contact at a time: for each contact row whose has-phone flag is
     * positive, its phone entries come first, then its email entries, all under the same display
     * name. Contacts without a phone number contribute nothing, not even their emails. A contact
     * with two valid numbers and one valid email yields three models. Unlike getContactMap2,
     * nothing here skips an empty display name.
     */
    @SuppressWarnings("resource")
    public static List<ContactModel> getContactMap(Context context) {
        List<ContactModel> contactList = new ArrayList<ContactModel>();

        Cursor cursor = null;
        // The column order fixes the indices read below: 0 is the display name, 1 the has-phone
        // flag, 2 the lookup key.
        String[] projection = new String[] {
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER,
                ContactsContract.Contacts.LOOKUP_KEY,
        };

        // One selection string serves both the phone and the email queries; its single placeholder
        // is bound to the current contact's lookup key, so each query returns only that contact's
        // data rows.
        String selection = ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + "=?";

        // 查询联系人数据
        cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                projection,
                null, null, null);
        try {
        if (cursor.getCount() > 0) {
            // A failure inside this loop still closes the outer cursor, because it is closed in a
            // finally block.
            while (cursor.moveToNext()) {
                // 条件为联系人有电话号码时
                if (cursor.getInt(1) > 0) {
                    // 获取联系人姓名
                    String displayName = cursor.getString(0);
                    // The lookup key, not a row position, ties the phone and email data rows back
                    // to this contact.
                    String lookUp = cursor.getString(2);
                    Uri CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    String[] columns = new String[] {
                            Phone.NUMBER,
                    };
                    String[] whereArgs = new String[] {
                            lookUp,
                    };
                    Cursor pCurCur = null;
                    try {
                        // 获取电话号码
                        pCurCur = context.getContentResolver().query(
                                CONTENT_URI,
                                columns,
                                selection,
                                whereArgs,
                                null);
                        while (pCurCur.moveToNext()) {
                            String phoneNumber = pCurCur.getString(0);
                            // The value returned by checkMobileNO is stored, not the raw number;
                            // an empty result drops the row.
                            String checkedPhone = StringUtils.checkMobileNO(phoneNumber);
                            if (!TextUtils.isEmpty(checkedPhone)) {
                                ContactModel model = new ContactModel();
                                model.setName(displayName);
                                model.setPhone(checkedPhone);
                                contactList.add(model);
                            }
                        }
                    } finally {
                        if (pCurCur != null)
                            pCurCur.close();
                    }
                    // The email query reuses whereArgs from the phone query, so it matches the
                    // same contact's rows.
                    Cursor pEmailCur = null;
                    String[] emailcolumns = new String[] {
                            Email.ADDRESS,
                    };
                    try {
                        // 获取邮箱
                        pEmailCur = context.getContentResolver().query(
                                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                emailcolumns,
                                selection,
                                whereArgs,
                                null);
                        while (pEmailCur.moveToNext()) {
                            String email = pEmailCur.getString(0);
                            if (StringUtils.isEmail(email)) {
                                ContactModel model = new ContactModel();
                                model.setName(displayName);
                                // The address goes into the phone field, so the list mixes numbers
                                // and email addresses in that one field.
                                model.setPhone(email);
                                contactList.add(model);
                            }
                        }
                    } finally {
                        if (pEmailCur != null)
                            pEmailCur.close();
                    }

                }

            }
        }
        } finally {
        if (cursor != null)
            cursor.close();
        }
        return contactList;
    }

    /**
     * Returns all valid phone entries first, then all valid email entries. Each half is ordered by
     * sort key, but the combined list is not re-sorted, so every email entry follows every phone
     * entry. Rows with an empty display name are skipped, and a null cursor counts as no rows. A
     * contact with one phone and one email appears twice, once per value.
     */
    @SuppressWarnings("resource")
    public static List<ContactModel> getContactMap2(Context context) {
        List<ContactModel> contactList = new ArrayList<ContactModel>();
        Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // Indices read below: 0 display name, 1 number, 2 primary sort key.
        String[] phoneProjection = new String[] {
                Phone.DISPLAY_NAME,
                Phone.NUMBER,
                Phone.SORT_KEY_PRIMARY,
        };

        Cursor phoneCursor = null;
        try {
            // Ordering is left to the provider through the sort_key column in ascending order.
            phoneCursor = context.getContentResolver().query(phoneUri,
                    phoneProjection, null, null, "sort_key asc");
            if (phoneCursor != null) {
                while (phoneCursor.moveToNext()) {
                    // 从通讯录中得到手机号
                    String phoneNumber = phoneCursor.getString(1);
                    String contactName = phoneCursor.getString(0);
                    String sortKey = phoneCursor.getString(2);
                    String checkedPhone = StringUtils.checkMobileNO(phoneNumber);
                    if (!TextUtils.isEmpty(checkedPhone) && !TextUtils.isEmpty(contactName)) {
                        ContactModel model = new ContactModel();
                        model.setName(contactName);
                        model.setPhone(checkedPhone);
                        model.setSortKey(sortKey);
                        contactList.add(model);
                    }
                }
            }

        } finally {
            if (phoneCursor != null)
                phoneCursor.close();
        }
        // The email pass starts only after the phone cursor is closed, so at most one cursor is
        // open at a time.
        Uri emailUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        String[] emailProjection = new String[] {
                Email.DISPLAY_NAME,
                Email.ADDRESS,
                Email.SORT_KEY_PRIMARY,
        };

        Cursor emailCursor = null;
        try {
            emailCursor = context.getContentResolver().query(
                    emailUri,
                    emailProjection, null, null, "sort_key asc");
            if (emailCursor != null) {
                while (emailCursor.moveToNext()) {
                    // 从通讯录中得到邮箱
                    String displayName = emailCursor.getString(0);
                    String email = emailCursor.getString(1);
                    String sortKey = emailCursor.getString(2);
                    // Both conditions must hold: an address that fails isEmail or a row with an
                    // empty name adds nothing.
                    if (StringUtils.isEmail(email) && !TextUtils.isEmpty(displayName)) {
                        ContactModel model = new ContactModel();
                        model.setName(displayName);
                        model.setPhone(email);
                        model.setSortKey(sortKey);
                        contactList.add(model);
                    }
                }
            }
        } finally {
            if (emailCursor != null)
                emailCursor.close();
        }
        return contactList;
    }
}
