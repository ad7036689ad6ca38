package com.valrinix.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrinix.ceresdroid.R;
import com.valrinix.ui.scaleview.ScaleEditText;

/**
 * The class <code>NoteTaker</code> is used to collect additional information entered by the user
 * as free text.
 */
public class NoteTaker extends Fragment {

    /**
     * Arguments key for the starting notes, read back in onCreateView.
     */
    public static final String KEY_NOTES = "notes";

    private String notes;

    /**
     * This method is an implementation of the factory pattern. It is used to construct a <code>NoteTaker</code>.
     *
     * @param notes - Any additional notes that were taken from this field.
     * @return the <code>NoteTaker</code> configured
     */
    public static NoteTaker newInstance(String notes) {

        NoteTaker noteTaker = new NoteTaker();

        Bundle args = new Bundle();
        args.putSerializable(KEY_NOTES, notes);
        noteTaker.setArguments(args);

        return noteTaker;
    }
    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.scale_edit_text_skeleton_layout, container, false);

        Bundle args = getArguments();

        // Without arguments, the text field gets no text, hint or listener, and notes stays null.
        if (args != null) {

            notes = (String) args.get(KEY_NOTES);

            // A missing note becomes "", so getNotes returns "" rather than null once the view
            // exists.
            if (notes == null) {
                notes = "";
            }

            ScaleEditText scaleEditText = view.findViewById(R.id.scale_edit_text_skeleton);

            // Allows notes to be brought forward.
            scaleEditText.setText(notes);

            scaleEditText.setHint("enter any additional information...");
            scaleEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Updated on every change, so getNotes always reflects the current text.
                    notes = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        }

        return view;
    }


    /**
     * @return additional information attached to this report for more details.
     */
    public String getNotes() {
        return notes;
    }
}
