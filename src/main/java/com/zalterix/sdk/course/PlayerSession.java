/*
 * Holds one boolean flag, false by default, that marks whether the player runs in a test
 * environment, with a plain getter and setter.
 */
package com.zalterix.sdk.course;

/**
 * 播放器会话
 */
public class PlayerSession {

    /**
     * 是否是测试环境
     */
    private boolean isTestEnvironment = false;

    /**
     * 是否是测试环境
     * @return 是测试环境返回true，否则返回false
     */
    public boolean isTestEnvironment() {
        return isTestEnvironment;
    }

    /**
     * 设置是否是测试环境
     *
     * @param testEnvironment 是测试环境传true，否则传false
     */
    public void setTestEnvironment(boolean testEnvironment) {
        isTestEnvironment = testEnvironment;
    }
}
