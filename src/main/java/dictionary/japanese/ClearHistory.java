/*
 * Shows a yes/no confirmation dialog for clearing the lookup history. Choosing yes clears history
 * in both FirstDataBaseHelper and SecondDataBaseHelper, closes them, then shows a centred toast.
 * Choosing no only dismisses the dialog.
 */
package dictionary.japanese;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

public class ClearHistory extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.clear_history_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Both helpers are opened before either is closed and are built from the
                        // hosting activity, so this click must arrive while the fragment is still
                        // attached.
                        FirstDataBaseHelper dbh = new FirstDataBaseHelper(getActivity());
                        dbh.clearHistory();
                        SecondDataBaseHelper dbh2 = new SecondDataBaseHelper(getActivity());
                        dbh2.clearHistory();
                        dbh.close();
                        dbh2.close();

                        // The click can come after the fragment has been detached, when
                        // getActivity returns null. Without this check, building the toast would
                        // throw, although both histories have already been cleared by then.
                        if (getActivity() != null) {
                            Toast toast = Toast.makeText(getActivity().getApplicationContext(),
                                    "History Cleared", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
