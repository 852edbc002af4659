/*
 * Thin wrapper over a platform AlertDialog that shows a list of choices at the bottom of the
 * window and reports the tapped index to an OnItemClickListener.
 */
package com.m2.m2mod.avatar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

/**
 * 选项对话框：ActionSheet 从底部弹出。
 * 点击条目回调 onItemClick(this, position)，position 为 others 的下标。
 */
public class AlertView {
    public enum Style { ActionSheet }

    private final AlertDialog dialog;

    /**
     * Only the others array becomes list rows, and which is the index into others. For example,
     * tapping the second entry calls onItemClick(this, 1). The cancel button only dismisses the
     * dialog.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener onItemClickListener) {
        dialog = new AlertDialog.Builder(context).setTitle(title)
                .setItems(others, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        onItemClickListener.onItemClick(AlertView.this, which);
                    }
                })
                .setNegativeButton(cancel, null)
                .create();
        // Gravity is set on the window of the created dialog before show(), which places the
        // dialog at the bottom of the screen.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    public void show() {
        dialog.show();
    }
}
