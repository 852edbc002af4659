/*
 * Single callback through which FacebookHelper reports every share outcome.
 */
package com.pn.sdk.thirdHelper;

/**
 * 分享结果回调：error为空表示分享成功，否则是失败原因
 */
public interface IFeedListener {
    void onFeedComplete(String error);
}
