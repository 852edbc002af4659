package com.m2.m2mod.avatar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

/**
 * 选项对话框：ActionSheet 从底部弹出，Alert 居中。
 * 点击条目回调 onItemClick(this, position)，position 为条目下标（destructive 在前，others 在后），取消为 -1。
 */
public class AlertView {
    public enum Style { ActionSheet, Alert }

    private static final int CANCEL_POSITION = -1;

    private final AlertDialog dialog;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener onItemClickListener) {
        int d = destructive == null ? 0 : destructive.length;
        int o = others == null ? 0 : others.length;
        String[] items = new String[d + o];
        if (d > 0) System.arraycopy(destructive, 0, items, 0, d);
        if (o > 0) System.arraycopy(others, 0, items, d, o);

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
        if (items.length > 0) {
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (onItemClickListener != null) onItemClickListener.onItemClick(AlertView.this, which);
                }
            });
        } else {
            builder.setMessage(msg);
        }
        if (cancel != null) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (onItemClickListener != null) onItemClickListener.onItemClick(AlertView.this, CANCEL_POSITION);
                }
            });
        }
        dialog = builder.create();
        if (style == Style.ActionSheet) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    public void show() {
        dialog.show();
    }
}
