/*
 * Builds a dialog with a single text field and passes the trimmed text to a caller-supplied
 * callback when the positive button is pressed. The dialog is created once in the constructor, so
 * show and dismiss act on that one instance. The callback must be set before the user confirms, or
 * the text is not delivered.
 */
package com.dorvonor.china.jstx.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class SendMessageDialog {
    private Context context;
    private AlertDialog.Builder builder;
    private TextView cancle;
    private TextView confirm;
    private EditText messageEt;
    SendDialogCallBack callBack;
    private Dialog dialog;

    public SendMessageDialog(Context context){
        this.context=context;
        init();
    }

    private void init() {
        builder=new AlertDialog.Builder(context);
        builder.setTitle("验证申请");
        messageEt=new EditText(context);
        builder.setView(messageEt);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Trimming makes whitespace-only input count as empty; for example "  " becomes ""
                // and takes the toast branch.
                String message=messageEt.getText().toString().trim();
                if(!"".equals(message)){
                    // With no callback set, the text is dropped and this listener does not call
                    // dismiss itself.
                    if(callBack!=null){
                        callBack.callBack(message);
                        dialog.dismiss();
                    }
                }else {
                    Toast.makeText(context,"请您输入信息",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Creating the dialog here rather than in show lets repeated show calls reuse one dialog.
        dialog=builder.create();
    }
    public SendDialogCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(SendDialogCallBack callBack) {
        this.callBack = callBack;
    }

    public void show(){
        if(dialog!=null){
            dialog.show();
        }
    }

    public void dismiss(){
        if(dialog!=null){
            dialog.dismiss();
        }
    }
    public interface SendDialogCallBack{
        void callBack(String message);
    }
}
