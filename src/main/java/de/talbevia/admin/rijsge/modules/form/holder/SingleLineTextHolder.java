package de.talbevia.admin.rijsge.modules.form.holder;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.modules.form.field.FormField;

/**
 * Holder for a single line text field ("textfield"): label, with a star when required, and an
 * EditText whose text is kept in the bound field's value.
 */
public class SingleLineTextHolder extends RecyclerView.ViewHolder
{

    protected TextView label;
    protected EditText editText;
    protected FormField field;


    public SingleLineTextHolder(LinearLayout itemView)
    {
        super(itemView);

        label = (TextView) itemView.findViewById(R.id.form_item_label);
        editText = (EditText) itemView.findViewById(R.id.form_item_edit_text);
        // Called from the constructor, so an override runs before any subclass constructor body.
        // An override may only rely on label and editText, which are set above.
        setupInput();

        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                // While binding the field is null, so the text set there is not written back.
                if (field != null)
                {
                    field.setValue(s.toString());
                    field.setFlagged(false);
                }
            }
        });
    }

    /**
     * Input settings of the text field; the multi-line holder overrides them.
     */
    protected void setupInput()
    {
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setSingleLine(true);
    }

    /**
     * Shows the field's label and value, and an error on the text field when it is flagged.
     */
    public void bind(FormField f)
    {
        // A recycled holder still points at the previous field. Clearing it first keeps the
        // setText below from writing this field's text into that one.
        field = null;

        label.setText(f.isRequired() ? f.getLabel() + " *" : f.getLabel());
        editText.setText(f.getValue());
        editText.setError(f.isFlagged() ? itemView.getContext().getString(R.string.form_field_required) : null);

        // Set only after the text is shown, so from here on typing updates f.
        field = f;
    }
}
