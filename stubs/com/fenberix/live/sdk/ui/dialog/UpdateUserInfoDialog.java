/*
 * Stand-in for the live-video SDK's text edit dialog (the SDK is not part of this project): a
 * title, the text to edit (at most maxLength characters), yes and no. Either button reports to the
 * listener with the edit field and its text, then closes the dialog.
 */
package com.fenberix.live.sdk.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.widget.EditText;

import com.fenberix.live.sdk.interfaces.logic.b.a_2;

public class UpdateUserInfoDialog extends AlertDialog {

    public UpdateUserInfoDialog(Context context, String title, String text, int maxLength,
            final a_2 listener) {
        super(context);
        final EditText edit = new EditText(context);
        edit.setSingleLine(true);
        edit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        if (text != null) {
            edit.setText(text);
        }
        setTitle(title);
        setView(edit);
        setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(edit, true, edit.getText().toString());
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(edit, false, edit.getText().toString());
            }
        });
    }
}
