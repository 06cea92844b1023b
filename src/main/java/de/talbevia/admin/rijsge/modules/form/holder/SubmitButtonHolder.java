/*
 * Turns the last row of the form into its submit button, labelled from the bound field. A click
 * first asks FormFragment.validate(); if that fails, required fields without a value are flagged,
 * every row is redrawn, and a toast asks for them. If it passes, a loading indicator is shown and
 * a FormSubmitRequest with the fragment's fields and parameterUuid is queued.
 */
package de.talbevia.admin.rijsge.modules.form.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.modules.form.field.FormField;
import de.talbevia.admin.rijsge.modules.form.fragment.FormFragment;
import de.talbevia.admin.rijsge.modules.form.request.FormSubmitRequest;
import de.talbevia.admin.rijsge.services.LoadingIndicator;
import de.opwoco.android.lunamas.response.ResponseCallbacks;

/**
 * Holder for the submit button at the end of the form: a valid form is sent as a
 * FormSubmitRequest; otherwise every required field without a value is flagged and nothing is
 * sent.
 */
public class SubmitButtonHolder extends RecyclerView.ViewHolder
{

    private Button submitButton;


    public SubmitButtonHolder(LinearLayout itemView)
    {
        super(itemView);

        submitButton = (Button) itemView.findViewById(R.id.form_submit_button);
    }

    /**
     * The click listener is replaced on every bind, so it always uses the fragment from the latest
     * bind.
     */
    public void bind(FormField f, final FormFragment fragment)
    {
        submitButton.setText(f.getLabel());

        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final TitanApp app = TitanApp.getInstance();

                if (!fragment.validate())
                {
                    markRequiredFields(fragment, app);
                    Toast.makeText(app, R.string.form_fill_required_fields, Toast.LENGTH_SHORT).show();
                    return;
                }

                LoadingIndicator.show(fragment.getActivity());

                FormSubmitRequest request = new FormSubmitRequest(fragment.fields, fragment.getActivity(), fragment.parameterUuid, true)
                {
                    @Override
                    public void onSuccess(ResponseCallbacks.ApiResponse response)
                    {
                        super.onSuccess(response);
                        // Each of the three outcomes hides the indicator after the request's own
                        // handling; any outcome that skipped this would leave it on screen.
                        LoadingIndicator.hide();
                        Toast.makeText(app, R.string.form_submit_success, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(ResponseCallbacks.ApiErrorResponse response)
                    {
                        super.onError(response);
                        LoadingIndicator.hide();
                        Toast.makeText(app, R.string.form_submit_failed, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(ResponseCallbacks.ApiFailureResponse response)
                    {
                        super.onFailure(response);
                        LoadingIndicator.hide();
                        Toast.makeText(app, R.string.form_submit_failed, Toast.LENGTH_LONG).show();
                    }
                };

                // The request is only queued here; the callbacks above run later, when the queue
                // delivers a response.
                app.getDefaultConfig().getRequestQueue().add(request);
            }
        });
    }

    /**
     * Flags the required fields without a value (as FormFragment.validate() checks them), clears
     * the others, and redraws the form.
     */
    private void markRequiredFields(FormFragment fragment, TitanApp app)
    {
        for (FormField field : fragment.fields)
        {
            // The submit row itself is never flagged.
            if (!field.getType().equals("submit"))
            {
                // Recomputed for every field, so a field flagged on an earlier attempt is cleared
                // once it has a value.
                field.setFlagged(field.isRequired() && !app.hasText(field.getValue()));
            }
        }

        // The holder's view sits directly in the RecyclerView, so its parent is the list;
        // notifyDataSetChanged rebinds every row, so each holder reads its new flag.
        RecyclerView recyclerView = (RecyclerView) itemView.getParent();
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
