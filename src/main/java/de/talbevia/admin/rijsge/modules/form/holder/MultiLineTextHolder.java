package de.talbevia.admin.rijsge.modules.form.holder;

import android.text.InputType;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Holder for a multi-line text field ("textarea"): the single line holder with an EditText of
 * several lines.
 */
public class MultiLineTextHolder extends SingleLineTextHolder
{

    public MultiLineTextHolder(LinearLayout itemView)
    {
        super(itemView);
    }

    /**
     * Runs from the SingleLineTextHolder constructor and replaces its single-line settings. The
     * text starts at the top.
     */
    @Override
    protected void setupInput()
    {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setSingleLine(false);
        editText.setMinLines(4);
        editText.setGravity(Gravity.TOP | Gravity.START);
    }
}
