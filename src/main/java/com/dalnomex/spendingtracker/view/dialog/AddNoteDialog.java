/*
 * Shows a dialog with one text field for adding or editing a note and reports the outcome to a
 * NoteListener. The arguments "note" and "id" set the starting text and decide the result path: id
 * -1, the default, calls onNoteAdded, and any other id calls onNoteUpdated with that id. The
 * listener has to be set before the dialog is shown; without one, OK only hides the keyboard.
 */
package com.dalnomex.spendingtracker.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dalnomex.spendingtracker.R;

public class AddNoteDialog extends DialogFragment {
    private NoteListener listener;
    private EditText noteEdit;

    public AddNoteDialog() {
        super();

    }

    public void setListener(NoteListener listener){
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_add_note, null);
        noteEdit = (EditText) view.findViewById(R.id.add_note);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle args;
        if (getArguments() != null) {
            args = getArguments();
        }
        else {
            args = new Bundle();
        }

        // Without arguments the field starts empty and the id is -1, which makes this a new note.
        final String note = args.getString("note", "");
        final long noteId = args.getLong("id",-1);
        noteEdit.setText(note);
        builder.setView(view);
        builder.setTitle("Add note");
        builder.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                InputMethodManager keyboard = (InputMethodManager)
                        getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the listener is told about the note.
                keyboard.hideSoftInputFromWindow(noteEdit.getWindowToken(), 0);
                if (listener != null) {
                    String noteNew = noteEdit.getText().toString();
                    if (noteId == -1) {
                        listener.onNoteAdded(noteNew);
                    } else {
                        listener.onNoteUpdated(noteId, noteNew);
                    }
                }
            }
        });
        builder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                InputMethodManager keyboard = (InputMethodManager)
                        getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(noteEdit.getWindowToken(), 0);
            }
        });

        AlertDialog alertDialog = builder.create();
        // Asks for the soft keyboard to open as soon as the dialog appears.
        alertDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return alertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every way the dialog closes, so after OK the listener gets onNoteAdded or
        // onNoteUpdated and then this call.
        if (listener != null)
            listener.onNoteDialogDismissed();

    }

    public interface NoteListener {
        public void onNoteAdded(String note);
        public void onNoteUpdated(long id, String note);
        public void onNoteDialogDismissed();
    }
}
