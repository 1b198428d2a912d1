package com.quadania.tw.activity.company.attestation;

/**
 * Status codes for a company attestation application; the attachment codes below are strings
 * because they go out as text keys, not as numbers.
 */
public  class  AttestConstant {
    /**
     * 认证状态-未申请
     */
    public static final int ATTEST_STATUS_NO_APPLY = 1;
    /**
     * 认证状态-审核中
     */
    public static final  int ATTEST_STATUS_APPLYED = 2;
    /**
     * 认证状态-认证通过
     */
    public static final  int ATTEST_STATUS_PASSED = 3;
    /**
     * 认证状态-认证退回
     */
    public static final  int ATTEST_STATUS_RETURNED = 4;

    /**
     * Attestation type codes; the attestation screens pass them to each other as the "type" extra,
     * so these values must not change.
     */
    public static final int ATTEST_TYPE_ENTERPRISE = 1;

    public static final int ATTEST_TYPE_GOVERNMENT = 2;

    public static final int ATTEST_TYPE_OTHER = 3;

    //认证附件
    /**
     * 1 代表申请人身份证正面
     */
    public static final String ATTEST_ATTACH_PROPOSER_ID_PHOTO_1 ="1";
    /**
     * 2 代表申请人身份证反面
     */
    public static final String ATTEST_ATTACH_PROPOSER_ID_PHOTO_2 ="2";
    /**
     * 3 代表营业执照
     */
    public static final String ATTEST_ATTACH_LICENSE_PHOTO ="3";
    /**
     * 4 代表授权函
     */
    public static final String ATTEST_ATTACH_AUTHORIZATION_PHOTO ="4";
    /**
     * 5 代表营业执照副本
     */
    public static final String ATTEST_ATTACH_LICENSE2_PHOTO ="5";


}
