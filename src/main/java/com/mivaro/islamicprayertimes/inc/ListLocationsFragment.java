/*
 * Shows every saved setting row as a list in a title-less dialog that covers most of the screen,
 * with a close icon. The rows are read once, from a short-lived database handle, when the view is
 * built. The optional listener is called after the dialog's own dismiss handling.
 */
package com.mivaro.islamicprayertimes.inc;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.mivaro.islamicprayertimes.R;

/**
 * Dialog listing every saved location. ListLocationsAdapter gets this dialog, and dismisses it
 * once a location is made active.
 */
public class ListLocationsFragment extends DialogFragment {
    /**
     * Optional. It is forwarded from onDismiss so the host can reload its screen.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // No dialog exists when the fragment is shown as a plain embedded fragment, so there is no
        // window to size.
        if (getDialog() == null)
            return;
        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // The dialog takes 95% of the visible width and 70% of the height, e.g. a 1080 by 1920
        // frame gives 1026 by 1344.
        getDialog().getWindow().setLayout((int) (displayRectangle.width() * 0.95f), (int) (displayRectangle.height() * 0.7f));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This must run before the dialog gets its content view, which is why it sits here rather
        // than in onStart.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.fragment_list_locations, container, false);
        Textview_icon close = v.findViewById(R.id.imageViewCloseFragmentDialogListLocations);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
        ListView listViewListLocations = v.findViewById(R.id.listViewListLocations);
        DataBaseH db = new DataBaseH(getContext());
        listViewListLocations.setAdapter(new ListLocationsAdapter(getContext(), db.getAllSettings(), getDialog()));
        // The handle is only needed for this one read, so it is closed before returning.
        db.close();
        return v;
    }
}
