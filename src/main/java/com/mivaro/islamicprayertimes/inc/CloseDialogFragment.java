/*
 * Shows a yes/no confirmation dialog: Yes finishes the hosting activity, and No only dismisses the
 * dialog.
 */
package com.mivaro.islamicprayertimes.inc;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.mivaro.islamicprayertimes.R;

public class CloseDialogFragment  extends DialogFragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Has to be requested before the dialog window gets the view returned here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
       View v = inflater.inflate(R.layout.fragment_close_dialog, container, false);
      final Button buttonCloseYes = v.findViewById(R.id.buttonCloseYes);
      final Button buttonCloseNo = v.findViewById(R.id.buttonCloseNo);
        buttonCloseYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the activity also destroys this dialog fragment along with it, so no
                // separate dismiss is made.
                getActivity().finish();
            }
        });

        buttonCloseNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
        return v;
    }
}
