/*
 * Keeps a submit view enabled only while every field of a form passes its rules. bind attaches one
 * watcher per field, and each edit sets that field's error and reruns update over all fields.
 * unbind detaches the watchers by position, since watcher i was made for field i.
 */
package com.elmetia.form;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.ArrayList;

/**
 * A form's submit view and its fields: while bound, the submit view is enabled only while every
 * field passes its rules, and a field that is edited shows the message of the rule it fails.
 */
public class Action {
    private final View submit;
    private final ArrayList<Field> fields = new ArrayList<Field>();
    private final ArrayList<TextWatcher> watchers = new ArrayList<TextWatcher>();

    public Action(View submit) {
        this.submit = submit;
    }

    public void addField(Field field) {
        fields.add(field);
    }

    /** Starts watching the fields. */
    public void bind() {
        for (final Field field : fields) {
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A null message clears the error, so a field that has been corrected loses
                    // its mark.
                    field.view.setError(field.check());
                    update();
                }
            };
            field.view.addTextChangedListener(watcher);
            watchers.add(watcher);
        }
        // Sets the first state before any edit, without showing errors on fields nobody has
        // touched.
        update();
    }

    /** Stops watching the fields. */
    public void unbind() {
        for (int i = 0; i < watchers.size(); i++) {
            fields.get(i).view.removeTextChangedListener(watchers.get(i));
        }
        watchers.clear();
    }

    private void update() {
        boolean passes = true;
        for (Field field : fields) {
            // &= still checks every field; with one empty required field, passes ends false and
            // submit is disabled.
            passes &= field.check() == null;
        }
        submit.setEnabled(passes);
    }
}
