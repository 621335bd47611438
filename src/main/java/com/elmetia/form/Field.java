/*
 * Holds one form input and its rules, which check runs in order against the view's current text
 * each time it is called; Action reads view and check.
 */
package com.elmetia.form;

import android.widget.TextView;

import java.util.ArrayList;

/**
 * One input of a form and the rules its text must pass, in the order they were added.
 */
public class Field {
    final TextView view;
    private final ArrayList<Rule> rules = new ArrayList<Rule>();

    public Field(TextView view) {
        this.view = view;
    }

    public void addRule(Rule rule) {
        rules.add(rule);
    }

    /**
     * @return the message of the first rule that the text fails, or null when it passes them all
     */
    String check() {
        String text = view.getText().toString();
        // Order matters: with RequiredRule added before a LengthRule, empty text gets the required
        // message. A field with no rules always passes with null.
        for (Rule rule : rules) {
            String message = rule.check(view.getContext(), text);
            if (message != null) {
                return message;
            }
        }
        return null;
    }
}
