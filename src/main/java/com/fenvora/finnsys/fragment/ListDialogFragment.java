/*
 * Builds an alert dialog whose title, message and choices come from the arguments set in
 * newInstance, so the system restores them when it recreates the fragment. The listener is a plain
 * field set separately, not kept in the arguments, so a recreated dialog has none until
 * setListDialogListener is called again; until then a row tap only dismisses the dialog. The
 * cancel button dismisses without calling the listener.
 */
package com.fenvora.finnsys.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.fenvora.finnsys.R;

import java.util.ArrayList;

/**
 * A dialog with a title, a message and a list of choices. Tapping a row dismisses the dialog and
 * tells the ListDialogListener which row (its index in the given list) was picked.
 */
public class ListDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_ITEMS = "items";

    /**
     * While this is null, tapping a row only closes the dialog.
     */
    private ListDialogListener listDialogListener;

    public interface ListDialogListener {
        void onItemSelected(int which);
    }

    public static ListDialogFragment newInstance(String title, String message, ArrayList<String> items) {
        ListDialogFragment fragment = new ListDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putStringArrayList(ARG_ITEMS, items);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListDialogListener(ListDialogListener listDialogListener) {
        this.listDialogListener = listDialogListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No parent is given here because AlertDialog attaches the view itself through setView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_list, null);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(getArguments().getString(ARG_MESSAGE));

        ListView lvItems = view.findViewById(R.id.lvItems);
        lvItems.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_list_dialog, R.id.tvItem,
                getArguments().getStringArrayList(ARG_ITEMS)));
        // position is the row's index in the items list, since the adapter shows the list one row
        // per item in order.
        lvItems.setOnItemClickListener((parent, itemView, position, id) -> {
            // The dialog is dismissed first, so the listener runs while the dialog is already
            // closing.
            dismiss();
            if (listDialogListener != null) {
                listDialogListener.onItemSelected(position);
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE))
                .setView(view)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create();
    }
}
