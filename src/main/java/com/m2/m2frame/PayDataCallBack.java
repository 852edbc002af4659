/*
 * Declares the single callback PayData uses to hand back a result code and message.
 */
package com.m2.m2frame;

public interface PayDataCallBack {
    /**
     * *  getPayData结果回调：ret=0成功，ret=1失败
     **/
    void getPayDataResult(int ret, String msg);
}
