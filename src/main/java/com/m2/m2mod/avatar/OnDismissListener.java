/*
 * Package-private callback named onDismiss that receives a single Object argument.
 */
package com.m2.m2mod.avatar;

interface OnDismissListener {
    void onDismiss(Object o);
}
