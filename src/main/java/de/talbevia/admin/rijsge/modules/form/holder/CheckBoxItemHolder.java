package de.talbevia.admin.rijsge.modules.form.holder;

import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.modules.form.field.FormField;

/**
 * Holder for a checkbox field: the label is the checkbox text, and its state is kept in the
 * field's value as "true" or "false" (an untouched box keeps the empty value).
 */
public class CheckBoxItemHolder extends RecyclerView.ViewHolder
{

    private CheckBox checkBox;
    private FormField field;


    public CheckBoxItemHolder(LinearLayout itemView)
    {
        super(itemView);

        checkBox = (CheckBox) itemView.findViewById(R.id.form_item_checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // While binding the field is null, so the state set there is not written back.
                if (field != null)
                {
                    field.setValue(isChecked ? "true" : "false");
                    // Any change clears the required-field flag and its error.
                    field.setFlagged(false);
                    checkBox.setError(null);
                }
            }
        });
    }

    public void bind(FormField f)
    {
        // Cleared first, so that setChecked below fires the listener without writing to the old or
        // the new field.
        field = null;

        checkBox.setText(f.isRequired() ? f.getLabel() + " *" : f.getLabel());
        // The value must not be null; anything other than "true" shows as unchecked.
        checkBox.setChecked(f.getValue().equals("true"));
        checkBox.setError(f.isFlagged() ? itemView.getContext().getString(R.string.form_field_required) : null);

        // Set last, so that only taps by the user write to this field.
        field = f;
    }
}
