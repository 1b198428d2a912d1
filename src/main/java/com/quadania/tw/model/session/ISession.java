package com.quadania.tw.model.session;

import com.quadania.tw.model.MSessionKey;

/**
 * 接口类，用于APP大部分地方公用的字段和方法
 *
 */
public interface ISession {

    /**
     * 得到当前的cover类型
     *
     * @return
     */
    String getSessionType();

    /**
     * 得到会话id
     *
     * @return
     */
    String getSessionId();

    /**
     * 获得cover没读消息总条数
     *
     * @return
     */
    long getNoReadCnt();

    /**
     * 生成cover的key
     *
     * @return
     */
    MSessionKey generateSessionKey();
}
