package de.talbevia.admin.rijsge.modules.form.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.viewholder.EmptyViewHolder;
import de.talbevia.admin.rijsge.modules.form.field.FormField;
import de.talbevia.admin.rijsge.modules.form.fragment.FormFragment;
import de.talbevia.admin.rijsge.modules.form.holder.CheckBoxItemHolder;
import de.talbevia.admin.rijsge.modules.form.holder.ImageItemHolder;
import de.talbevia.admin.rijsge.modules.form.holder.MultiLineTextHolder;
import de.talbevia.admin.rijsge.modules.form.holder.SingleLineTextHolder;
import de.talbevia.admin.rijsge.modules.form.holder.SubmitButtonHolder;

import java.util.ArrayList;

/**
 * Adapter to list form fields.
 * View types: 0 text field, 1 text area, 2 checkbox, 3 media, 4 submit button, 5 empty view.
 */
public class FormAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private ArrayList<FormField> items;
    private FormFragment fragment;


    /**
     * Constructor
     */
    public FormAdapter(FormFragment fragment, ArrayList<FormField> items)
    {
        // set items
        this.fragment = fragment;
        // Copies the list so later changes to the caller's list do not alter what the adapter
        // shows.
        this.items = new ArrayList<>(items);
    }


    /**
     * Called when RecyclerView needs a new RecyclerView.ViewHolder of the given type to represent
     * an item.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        RecyclerView.ViewHolder vh;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        // View type numbers must match getItemViewType; the holder class chosen here decides the
        // binding branch in onBindViewHolder.
        if (viewType == 5)
        {
            view = inflater.inflate(R.layout.viewholder_titan_empty_view, parent, false);
            vh = new EmptyViewHolder((LinearLayout)view);
        }
        else if (viewType == 0)
        {
            view = inflater.inflate(R.layout.item_module_form_list_edit_text, parent, false);
            vh = new SingleLineTextHolder((LinearLayout)view);
        }
        else if (viewType == 1)
        {
            view = inflater.inflate(R.layout.item_module_form_list_edit_text, parent, false);
            vh = new MultiLineTextHolder((LinearLayout)view);
        }
        else if (viewType == 2)
        {
            view = inflater.inflate(R.layout.item_module_form_list_checkbox, parent, false);
            vh = new CheckBoxItemHolder((LinearLayout)view);
        }
        else if (viewType == 3)
        {
            view = inflater.inflate(R.layout.item_module_form_list_media_image, parent, false);
            vh = new ImageItemHolder((LinearLayout)view);
        }
        else // submit button
        {
            // Everything not matched above, type 4 and any other number, becomes the submit button
            // footer.
            view = inflater.inflate(R.layout.fragment_module_form_footer_view, parent, false);
            vh = new SubmitButtonHolder((LinearLayout)view);
        }

        return vh;
    }

    /**
     * Called by RecyclerView to display the data at the specified position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The empty view binds nothing, but the field is still fetched for every position.
        FormField f = this.items.get(position);

        if (holder instanceof EmptyViewHolder)
        {
        }
        else if (holder instanceof SingleLineTextHolder)
        {
            SingleLineTextHolder sthVh = (SingleLineTextHolder)holder;
            sthVh.bind(f);
        }
        else if (holder instanceof MultiLineTextHolder)
        {
            MultiLineTextHolder mthVh = (MultiLineTextHolder)holder;
            mthVh.bind(f);
        }
        else if (holder instanceof CheckBoxItemHolder)
        {
            CheckBoxItemHolder cbVh = (CheckBoxItemHolder)holder;
            cbVh.bind(f);
        }
        else if (holder instanceof ImageItemHolder)
        {
            ImageItemHolder iiVh = (ImageItemHolder)holder;
            // The image holder gets the fragment and this adapter, so it can start image picking
            // and refresh the list.
            iiVh.bind(f, this.fragment, this);
        }
        else
        {
            // Default: submit button
            SubmitButtonHolder sbVh = (SubmitButtonHolder)holder;
            // The submit holder gets the fragment so it can run validation and send the form.
            sbVh.bind(f, this.fragment);
        }
    }

    /**
     * Returns total amount of items contained in this adapter.
     */
    @Override
    public int getItemCount()
    {
        // return item count
        return this.items.size();
    }


    /**
     * Returns type of item at the given position
     */
    @Override
    public int getItemViewType(int position)
    {
        FormField f = this.items.get(position);

        if (f.getJson() == null && f.getType() == null)
        {
            // A field without JSON and type is the placeholder added for an empty form; the submit
            // field of a form without a "submit" object has a type and stays the button.
            return 5;
        }
        if (f.getType().equals("textfield"))
        {
            return 0;
        }
        else if (f.getType().equals("textarea"))
        {
            return 1;
        }
        else if (f.getType().equals("checkbox"))
        {
            return 2;
        }
        else if (f.getType().equals("media"))
        {
            return 3;
        }
        else
        {
            // Any unknown type, including "submit", falls through to the submit button, so a new
            // field type needs its own branch here and in onCreateViewHolder.
            return 4;
        }
    }

}
