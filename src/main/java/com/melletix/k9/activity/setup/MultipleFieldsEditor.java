/*
 * Collects EditText fields so one Apply callback can be run on each in insertion order; addFields
 * returns the editor so calls can be chained.
 */
package com.melletix.k9.activity.setup;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;

public class MultipleFieldsEditor {
    private ArrayList<EditText> fields = new ArrayList<EditText>();

    public MultipleFieldsEditor addFields(EditText... fields) {
        Collections.addAll(this.fields, fields);
        return this;
    }

    public void apply(Apply apply) {
        for (EditText field : fields) {
            apply.apply(field);
        }
    }


    public interface Apply {
        void apply(EditText field);
    }
}
