/*
 * Keeps a most-recent-first list of recommended members as JSON in SharedHelper, and reads it back
 * in filtered views. setRecommend moves a member to the front, drops any earlier entry with the
 * same id, and saves the whole list. Every reader goes through getRecommendListAll and returns at
 * most five entries. Parse and lookup failures are swallowed, so readers return empty or partial
 * lists rather than throwing.
 */
package com.quadania.tw.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.model.ContactsModel;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MemberRecommendUtils {

    /**
     * Returns an empty list when nothing is stored or fromJson throws, and calls often() on each
     * parsed member before returning them.
     */
    private static List<MemberModel> getRecommendListAll(Context context) {
        List<MemberModel> result = new ArrayList<>();
        String listJson = SharedHelper.getUserRecommendList(context);
        if (!TextUtils.isEmpty(listJson)) {
            try {
                Type listType = new TypeToken<List<MemberModel>>() {
                }.getType();
                result = new Gson().fromJson(listJson, listType);
                for (MemberModel item : result) {
                    item.often();
                }
            } catch (Exception e) {

            }
        }
        return result;
    }


    public static List<MemberModel> getRecommendListByCompanyId(Context context, String companyId) {
        List<MemberModel> result = new ArrayList<>();
        List<MemberModel> recommendList = getRecommendListAll(context);
        // A member matches on its own companyId, or when its sameCompanyIds string contains
        // companyId; contains is a substring test on that string. Order stays most recent first.
        if (recommendList != null && !recommendList.isEmpty() && !TextUtils.isEmpty(companyId)) {
            try {
                for (MemberModel item : recommendList) {
                    if (!TextUtils.isEmpty(item.getCompanyId()) && item.getCompanyId().equals(companyId)) {
                        result.add(item);
                    } else if (!TextUtils.isEmpty(item.getSameCompanyIds()) && item.getSameCompanyIds().contains(companyId)) {
                        result.add(item);
                    }
                }
            } catch (Exception e) {

            }
            //获得前5位
            result = result.size() > 5 ? result.subList(0, 5) : result;
        }
        return result;
    }


    public static List<MemberModel> getRecommendList(Context context) {
        List<MemberModel> recommendList = getRecommendListAll(context);
        // subList returns a view of the parsed list, not a copy, holding the five most recent
        // entries.
        recommendList = recommendList.size() > 5 ? recommendList.subList(0, 5) : recommendList;
        return recommendList;
    }

    public static void setRecommend(Context context, MemberModel model) {
        if (model == null || TextUtils.isEmpty(model.getId())) {
            return;
        }
        List<MemberModel> recommendList = getRecommendListAll(context);
        // When nothing is stored yet, the list starts with this model alone.
        if (recommendList != null) {
            // Only the first entry with the same id is removed, and the break ends the loop before
            // iteration could continue over the modified list. Adding at index 0 keeps the newest
            // recommendation first. The stored list is not trimmed; the readers cap at five.
            for (MemberModel m : recommendList) {
                if (!TextUtils.isEmpty(m.getId()) && m.getId().equals(model.getId())) {
                    recommendList.remove(m);
                    break;
                }
            }
            recommendList.add(0, model);
            SharedHelper.setUserRecommendList(context, new Gson().toJson(recommendList));
        }
    }


    public static List<MemberModel> getRecommendListByModels(Context context, List<MemberModel> models) {
        List<MemberModel> result = new ArrayList<>();
        List<MemberModel> recommendList = getRecommendListAll(context);
        if (recommendList != null && !recommendList.isEmpty() && models != null && !models.isEmpty()) {
            try {
                // Result order follows the given models, not recency. A model whose id is null
                // throws inside the try, which ends the scan with the matches found so far.
                for (MemberModel model : models) {
                    for (MemberModel recommend : recommendList) {
                        if (model.getId().equals(recommend.getId())) {
                            result.add(recommend);
                        }
                    }
                }
            } catch (Exception e) {

            }
            //获得前5位
            result = result.size() > 5 ? result.subList(0, 5) : result;
        }
        return result;
    }


    public static List<MemberModel> getRecommendListByGroup(Context context, GroupModel groupModel) {
        List<MemberModel> result = new ArrayList<>();
        List<MemberModel> recommendList = getRecommendListAll(context);
        //所有可选联系人
        if (recommendList != null && !recommendList.isEmpty()) {
            try {
                // Members is a comma-separated id string. A null group or member string lands in
                // the catch and yields an empty result. Result order follows the group's member
                // order.
                String[] memberIds = groupModel.getMembers().split("\\,");
                for (String memberId : memberIds) {
                    for (MemberModel recommend : recommendList) {
                        if (memberId.equals(recommend.getId())) {
                            result.add(recommend);
                        }
                    }
                }
            } catch (Exception e) {

            }
            //获得前5位
            result = result.size() > 5 ? result.subList(0, 5) : result;
        }
        return result;
    }

    public static List<ContactsModel> getRecommendListToSend(Context context) {
        List<ContactsModel> result = new ArrayList<>();
        List<MemberModel> recommendList = getRecommendListAll(context);
        if (recommendList != null && !recommendList.isEmpty()) {
            try {
                // Each member becomes a ContactsModel of type "1" marked as often, keeping recency
                // order; only the first five are returned.
                for (MemberModel item : recommendList) {
                    ContactsModel cm = new ContactsModel();
                    cm.setId(item.getId());
                    cm.setType("1");
                    cm.setAvatar(item.getAvatar());
                    cm.setName(item.getName());
                    cm.setOften(true);
                    result.add(cm);
                }
            } catch (Exception e) {
            }
            //获得前5位
            result = result.size() > 5 ? result.subList(0, 5) : result;
        }
        return result;
    }

}
