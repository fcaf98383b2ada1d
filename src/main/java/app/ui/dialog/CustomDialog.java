/*
 * AlertDialog that inflates the custom_dialog layout in onCreate, points both buttons at itself
 * and dismisses on either click. Because a view keeps one click listener, any listener set on a
 * button later replaces this dismiss handling.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.calvitec.google2.R;

public class CustomDialog extends AlertDialog implements View.OnClickListener {

    public Button cancelButton;
    public Button confirmButton;

    public CustomDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        this.setCancelable(true);

        TextView tv = (TextView) this.findViewById(R.id.custom_dialog_dialog_message_text_view_id);

        // These fields stay null until onCreate runs, which happens when the dialog is first
        // shown, so callers must show the dialog before using the buttons.
        cancelButton = (Button) this.findViewById(R.id.custom_dialog_cancel_button_id);
        cancelButton.setOnClickListener(this);
        confirmButton = (Button) this.findViewById(R.id.custom_dialog_confirm_button_id);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_dialog_cancel_button_id:
            case R.id.custom_dialog_confirm_button_id:
                this.dismiss();
                break;
            default:
                break;
        }
    }
}
