/*
 * A dialog fragment that shows a title, a message and two buttons: the positive button opens a
 * link and the negative one just closes the dialog. Callers build it through newInstance, which
 * packs every value into the fragment arguments. onCreateDialog reads them back, so the content is
 * rebuilt the same way if the system recreates the fragment.
 */
package dictionary.japanese;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class MessageActivity extends DialogFragment {
    private boolean savePositive;
    private String positiveButton;
    private String negativeButton;
    private String title;
    private String message;
    private String url1;
    private String url2;

    /**
     * savePositive makes the positive button also record rateDone in DataFile; url2 is the
     * fallback link used when no app can open url1.
     */
    static MessageActivity newInstance(boolean savePositive, String positiveButton, String negativeButton, String title, String message, String url1, String url2) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("savePositive", savePositive);
        bundle.putString("positiveButton", positiveButton);
        bundle.putString("negativeButton", negativeButton);
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("url1", url1);
        bundle.putString("url2", url2);
        MessageActivity messageActivity = new MessageActivity();
        messageActivity.setArguments(bundle);
        return messageActivity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each value defaults to empty text if its key is absent; when there are no arguments at
        // all, the fields stay null.
        if (getArguments() != null) {
            savePositive = getArguments().getBoolean("savePositive", false);
            positiveButton = getArguments().getString("positiveButton", "");
            negativeButton = getArguments().getString("negativeButton", "");
            title = getArguments().getString("title", "");
            message = getArguments().getString("message", "");
            url1 = getArguments().getString("url1", "");
            url2 = getArguments().getString("url2", "");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setTitle(title)
                .setIcon(R.drawable.about)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (savePositive){
                            saveData();
                        }
                        // url1 is tried first; if no installed app handles it, url2 is opened
                        // instead, and a failure on url2 is not caught here.
                        try{
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url1)));
                        }
                        catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url2)));
                        }
                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        return builder.create();
    }

    /**
     * Does nothing when the fragment is detached, since there is then no activity to reach the
     * preferences through.
     */
    private void saveData(){
        if (getActivity()!=null) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("DataFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("rateDone", true );
            editor.apply();
        }
    }
}
