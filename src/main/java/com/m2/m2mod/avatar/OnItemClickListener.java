/*
 * Action sheet item callback: receives an object and the chosen item's position.
 */
package com.m2.m2mod.avatar;

interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
