/*
 * Stand-in for Huawei's hmf OnFailureListener: a task's failure.
 */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
