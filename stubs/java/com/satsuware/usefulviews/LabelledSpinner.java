// Stand-in for com.satsuware.usefulviews.LabelledSpinner, which no registry serves: a label over a
// Spinner, with only the members the app calls. Written from the app's callers.
package com.satsuware.usefulviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class LabelledSpinner extends LinearLayout {

    /**
     * Told of every selection; the first argument is this LabelledSpinner, so one listener can
     * serve several of them by id.
     */
    public interface OnItemChosenListener {
        void onItemChosen(View labelledSpinner, AdapterView<?> adapterView, View itemView, int position, long id);

        void onNothingChosen(View labelledSpinner, AdapterView<?> adapterView);
    }

    private final TextView label;
    private final Spinner spinner;

    public LabelledSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        spinner = new Spinner(context);
        addView(label);
        addView(spinner);
    }

    public void setItemsArray(String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    public void setLabelText(CharSequence text) {
        label.setText(text);
    }

    /**
     * Colours the label with a colour resource.
     */
    public void setColor(int colorRes) {
        label.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setOnItemChosenListener(final OnItemChosenListener listener) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View itemView, int position, long id) {
                listener.onItemChosen(LabelledSpinner.this, adapterView, itemView, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                listener.onNothingChosen(LabelledSpinner.this, adapterView);
            }
        });
    }
}
