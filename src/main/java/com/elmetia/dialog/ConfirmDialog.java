/*
 * Builds and shows a two-button confirmation dialog from a fixed layout in one static call; the
 * private constructor makes show the only way to get one. The title, message and button views are
 * found by their IdRes ids after setContentView has run. The confirm listener runs after dismiss,
 * so the dialog is already closed when the listener runs.
 */
package com.elmetia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elmetia.res.R;
import com.lanvotec.resource.ResourceIds.IdRes;

/**
 * A question with two buttons. The confirm button closes the dialog and calls the listener with
 * BUTTON_POSITIVE; the cancel button only closes it. Its views are found through ResourceIds, so
 * ResourceIds.loadIds must have run.
 */
public class ConfirmDialog extends Dialog {

    private ConfirmDialog(Context context) {
        super(context);
        // The feature has to be requested before setContentView, which Android requires. Without
        // it, the window's own title bar would appear above the layout's title row.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lanvotec_dialog);
    }

    /**
     * Shows the dialog. A null or empty title hides the title row; the button texts are string
     * resources; cancelable lets the back key close it as the cancel button does.
     */
    public static ConfirmDialog show(Context context, String title, String message, int confirmText, int cancelText,
            final DialogInterface.OnClickListener listener, boolean cancelable) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setCancelable(cancelable);
        if (title == null || title.length() == 0) {
            dialog.findViewById(IdRes.dialogTitleContainer).setVisibility(View.GONE);
        } else {
            ((TextView) dialog.findViewById(IdRes.dialogTitle)).setText(title);
        }
        ((TextView) dialog.findViewById(IdRes.dialogMessage)).setText(message);

        TextView confirm = (TextView) dialog.findViewById(IdRes.dialogPositiveButton);
        confirm.setText(confirmText);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        TextView cancel = (TextView) dialog.findViewById(IdRes.dialogNegativeButton);
        cancel.setText(cancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel, unlike dismiss, also runs any cancel listener set on the dialog; the
                // listener passed to show is not called for this button.
                dialog.cancel();
            }
        });
        dialog.show();
        return dialog;
    }
}
