/*
 * Answers group-permission questions from a GroupModel and the current user's id. The inputs are
 * the group type ("ORG", "OFFICIAL" or anything else), the creator id, the admin and manager id
 * lists, and the invitation, dissolution, public and delete flags. Most checks start from true and
 * clear it at each failing condition in turn, so every condition must hold. Id-list membership is
 * decided by StringUtils.containInIds. A creator id of "-1" blocks setting admins, leaving,
 * transferring and dissolving. myId must be non-null wherever it is compared with equals.
 */
package com.quadania.tw.utils;

import android.text.TextUtils;

import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;

public class PermissionUtils {

    /**
     * ORG groups never allow renaming. In OFFICIAL groups a manager may rename; otherwise, as in
     * any other group, the creator or an admin may. For example, an OFFICIAL admin who is not a
     * manager still passes through the else branch.
     */
    public static boolean canAlterNameAtGroup(String myId, GroupModel groupModel) {
        boolean isCanAlterName = false;
        if (!"ORG".equals(groupModel.getType())) {
            if ("OFFICIAL".equals(groupModel.getType()) && StringUtils.containInIds(myId, groupModel.getGroupManagerIds())) {
                isCanAlterName = true;
            } else {
                if (myId.equals(groupModel.getCreatorId()) || StringUtils.containInIds(myId, groupModel.getAdminMembers())) {
                    isCanAlterName = true;
                }
            }
        }
        return isCanAlterName;
    }

    /**
     * Unlike renaming, ORG groups are not excluded here. An ORG admin passes the first branch, and
     * an ORG creator who is not an admin passes the final else.
     */
    public static boolean canAlterDescAtGroup(String myId, GroupModel groupModel) {
        boolean isCanAlterDesc = false;
        if ("ORG".equals(groupModel.getType()) && StringUtils.containInIds(myId, groupModel.getAdminMembers())) {
            isCanAlterDesc = true;
        } else if ("OFFICIAL".equals(groupModel.getType()) && StringUtils.containInIds(myId, groupModel.getGroupManagerIds())) {
            isCanAlterDesc = true;
        } else {
            if (myId.equals(groupModel.getCreatorId()) || StringUtils.containInIds(myId, groupModel.getAdminMembers())) {
                isCanAlterDesc = true;
            }
        }

        return isCanAlterDesc;
    }

    /**
     * True only for members with a non-empty account type that MemberModel.isOrdinary rejects;
     * null members and empty types give false.
     */
    public static boolean isTWSysServerId(MemberModel memberModel) {
        if (memberModel != null) {
            String accountType = memberModel.getAccountType();
            if (!TextUtils.isEmpty(accountType) && !MemberModel.isOrdinary(accountType)) {
                return true;
            }
        }
        return false;
    }

    public static boolean canAddMemberAtGroup(String myId, GroupModel groupModel) {
        boolean isCanAdd = false;
        // An invitation flag of 1 lets anyone add members, before type or role is checked.
        // Otherwise the group must not be ORG, an OFFICIAL group needs the user among its
        // managers, and the user must also be the creator or an admin.
        if (1 == groupModel.getInvitationFlag()) {
            return true;
        }
        if (!"ORG".equals(groupModel.getType())
                && (!"OFFICIAL".equals(groupModel.getType()) || StringUtils.containInIds(myId, groupModel.getGroupManagerIds()))) {
            if (myId.equals(groupModel.getCreatorId()) || StringUtils.containInIds(myId, groupModel.getAdminMembers())) {
                isCanAdd = true;
            }
        }
        return isCanAdd;
    }

    /**
     * Requesting needs a group that is not dissolved (flag other than 1), is not ORG, and that the
     * user is not already in according to isInGroup.
     */
    public static boolean canRequestToGroup(String myId, GroupModel groupModel) {
        boolean isCanRequest = true;
        isCanRequest = 1 != groupModel.getDissolutionFlag() ? isCanRequest : false;
        isCanRequest = !"ORG".equals(groupModel.getType()) ? isCanRequest : false;
        isCanRequest = !isInGroup(myId, groupModel) ? isCanRequest : false;
        return isCanRequest;
    }

    /**
     * Requires a group that is not dissolved and is neither ORG nor OFFICIAL, and a user who is
     * the creator or an admin.
     */
    public static boolean canOpenRequestToGroup(String myId, GroupModel groupModel) {
        boolean isCanOpenRequest = true;
        isCanOpenRequest = 1 != groupModel.getDissolutionFlag() ? isCanOpenRequest : false;
        isCanOpenRequest = !"ORG".equals(groupModel.getType()) ? isCanOpenRequest : false;
        isCanOpenRequest = !"OFFICIAL".equals(groupModel.getType()) ? isCanOpenRequest : false;
        isCanOpenRequest = myId.equals(groupModel.getCreatorId()) || StringUtils.containInIds(myId, groupModel.getAdminMembers()) ? isCanOpenRequest : false;
        return isCanOpenRequest;
    }

    /**
     * Only the creator may set admins, and never when the creator id is "-1".
     */
    public static boolean canSetAdminAtGroup(String myId, GroupModel groupModel) {
        boolean isCanSetAdmin = true;
        isCanSetAdmin = !"-1".equals(groupModel.getCreatorId()) ? isCanSetAdmin : false;
        isCanSetAdmin = myId.equals(groupModel.getCreatorId()) ? isCanSetAdmin : false;

        return isCanSetAdmin;
    }

    /**
     * Returns true for every input; neither argument is read.
     */
    public static boolean canSendChatAtGroup(String myId, GroupModel groupModel) {
        return true;
    }

    /**
     * Requires a group that is not ORG, a manager role in OFFICIAL groups, and a creator or admin
     * role in every case. The manager branch leaves the flag as it was.
     */
    public static boolean canReduceMemberAtGroup(String myId, GroupModel groupModel) {
        boolean isCanReduce = true;
        isCanReduce = !"ORG".equals(groupModel.getType()) ? isCanReduce : false;
        if ("OFFICIAL".equals(groupModel.getType())) {
            if (StringUtils.containInIds(myId, groupModel.getGroupManagerIds())) {
                isCanReduce = isCanReduce ? isCanReduce : false;
            } else {
                isCanReduce = false;
            }
        }
        isCanReduce = myId.equals(groupModel.getCreatorId()) || StringUtils.containInIds(myId, groupModel.getAdminMembers()) ? isCanReduce : false;
        return isCanReduce;
    }

    /**
     * A group can be recommended when it is not ORG and its public flag is non-zero; no user is
     * checked.
     */
    public static boolean canRecommendGroup(GroupModel groupModel) {
        boolean isCanRecommend = true;
        isCanRecommend = !"ORG".equals(groupModel.getType()) ? isCanRecommend : false;
        isCanRecommend = (groupModel.getPublicFlag() != 0) ? isCanRecommend : false;

        return isCanRecommend;
    }

    /**
     * Creator or admin, regardless of group type; canDeleteGroupFile uses this same rule.
     */
    public static boolean canManageGroup(String myId, GroupModel groupModel) {
        boolean isCanManage = false;
        if (myId.equals(groupModel.getCreatorId()) || StringUtils.containInIds(myId, groupModel.getAdminMembers())) {
            isCanManage = true;
        }
        return isCanManage;
    }

    public static boolean canDeleteGroupFile(String myId, GroupModel groupModel) {
        return canManageGroup(myId, groupModel);
    }

    /**
     * Leaving needs a real creator id (not "-1"), a group that is neither ORG nor OFFICIAL, the
     * user in the members list, and the user not being the creator, so creators cannot leave.
     */
    public static boolean canDropoutAtGroup(String myId, GroupModel groupModel) {
        boolean isCanDropout = true;
        isCanDropout = !"-1".equals(groupModel.getCreatorId()) ? isCanDropout : false;
        isCanDropout = !"ORG".equals(groupModel.getType()) ? isCanDropout : false;
        isCanDropout = !"OFFICIAL".equals(groupModel.getType()) ? isCanDropout : false;
        isCanDropout = StringUtils.containInIds(myId, groupModel.getMembers()) ? isCanDropout : false;
        isCanDropout = !myId.equals(groupModel.getCreatorId()) ? isCanDropout : false;
        return isCanDropout;
    }

    /**
     * A null group returns false before myId is compared. Otherwise only the creator of a group
     * that is neither ORG nor OFFICIAL, and whose creator id is not "-1", may transfer it.
     */
    public static boolean canTransferGroup(String myId, GroupModel groupModel) {
        boolean isCanTransfer = false;
        if (groupModel == null) {
            return false;
        }
        if (myId.equals(groupModel.getCreatorId())) {
            isCanTransfer = true;
        }
        isCanTransfer = !"ORG".equals(groupModel.getType()) ? isCanTransfer : false;
        isCanTransfer = !"OFFICIAL".equals(groupModel.getType()) ? isCanTransfer : false;
        isCanTransfer = "-1".equals(groupModel.getCreatorId()) ? false : isCanTransfer;

        return isCanTransfer;
    }

    /**
     * Same conditions as canTransferGroup, but groupModel must be non-null here.
     */
    public static boolean canDissolveGroup(String myId, GroupModel groupModel) {
        boolean isCanDissolve = true;
        isCanDissolve = myId.equals(groupModel.getCreatorId()) ? isCanDissolve : false;
        isCanDissolve = !"ORG".equals(groupModel.getType()) ? isCanDissolve : false;
        isCanDissolve = !"OFFICIAL".equals(groupModel.getType()) ? isCanDissolve : false;
        isCanDissolve = !"-1".equals(groupModel.getCreatorId()) ? isCanDissolve : false;

        return isCanDissolve;
    }

    /**
     * Checks only for a creator or admin role; the group type is not considered.
     */
    public static boolean canSetGroupPublic(String myId, GroupModel groupModel) {
        boolean isCanSetPublic = true;
        isCanSetPublic = myId.equals(groupModel.getCreatorId()) || StringUtils.containInIds(myId, groupModel.getAdminMembers()) ? isCanSetPublic : false;
        return isCanSetPublic;
    }

    /**
     * Requires a group that is neither ORG nor OFFICIAL, and a user who is the creator or an
     * admin.
     */
    public static boolean canSetGroupInvite(String myId, GroupModel groupModel) {
        boolean isCanSetInvite = true;
        isCanSetInvite = !"ORG".equals(groupModel.getType()) ? isCanSetInvite : false;
        isCanSetInvite = !"OFFICIAL".equals(groupModel.getType()) ? isCanSetInvite : false;
        isCanSetInvite = myId.equals(groupModel.getCreatorId()) || StringUtils.containInIds(myId, groupModel.getAdminMembers()) ? isCanSetInvite : false;
        return isCanSetInvite;
    }

    /**
     * Sharing depends only on the invitation flag being 1.
     */
    public static boolean canShareGroup(GroupModel groupModel) {
        boolean isCanSetInvite = true;
        isCanSetInvite = 1 == groupModel.getInvitationFlag() ? isCanSetInvite : false;
        return isCanSetInvite;
    }

    /**
     * Returns true for every group; the argument is not read.
     */
    public static boolean canSaveAtGroup(GroupModel groupModel) {
        return true;
    }

    /**
     * Membership needs the id in the members list and a delete flag of 0.
     */
    public static boolean isInGroup(String id, GroupModel model) {
        return StringUtils.containInIds(id, model.getMembers()) && model.getDelete() == 0;
    }


}
