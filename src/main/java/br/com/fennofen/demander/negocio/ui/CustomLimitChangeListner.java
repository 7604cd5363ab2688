/*
 * The object is set up through the fluent setters and then setFilters, which caps the field and
 * registers this watcher, so that each edit rewrites the label from the text captured at setup.
 */
package br.com.fennofen.demander.negocio.ui;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Limits a text field to intLimit characters and keeps its label showing how many are used, e.g.
 * "Observações (12/200)". A limit of 0 or less leaves the field unlimited and the label unchanged.
 */
public class CustomLimitChangeListner implements TextWatcher {

    private TextView objTextView;
    private EditText objEditText;
    private int intLimit;
    /**
     * The label's text at the moment setFilters ran; every update appends the count to this text,
     * not to the current label.
     */
    private String textoLabel;

    public CustomLimitChangeListner setObjTextView(TextView objTextView) {
        this.objTextView = objTextView;
        return this;
    }

    public CustomLimitChangeListner setObjEditText(EditText objEditText) {
        this.objEditText = objEditText;
        return this;
    }

    public CustomLimitChangeListner setIntLimit(int intLimit) {
        this.intLimit = intLimit;
        return this;
    }

    public void setFilters() {
        if (intLimit <= 0) {
            return;
        }
        textoLabel = objTextView.getText().toString();
        // Replaces any filters the field already had with this single length cap.
        objEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(intLimit)});
        objEditText.addTextChangedListener(this);
        // Shows the count at once for text already in the field, before any edit triggers the
        // watcher.
        atualizarLabel(objEditText.getText().length());
    }

    private void atualizarLabel(int usados) {
        objTextView.setText(String.format("%s (%d/%d)", textoLabel, usados, intLimit));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text beyond the cap is cut by the length filter, so the count shown here does not exceed
        // intLimit.
        atualizarLabel(s.length());
    }
}
