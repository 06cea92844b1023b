/*
 * Shows one voucher whose JSON arrives as a string in the fragment arguments. onCreate parses that
 * JSON, and onCreateView wraps it in a Voucher, binds the views and fills them through populate.
 * The void button opens a confirmation dialog. Confirming it records the voucher uuid in
 * VoucherPrefs and swaps the button for the devalued overlay. Whether a voucher is voided is read
 * back from VoucherPrefs every time populate runs, so the state survives the view being rebuilt.
 */
package de.talbevia.admin.rijsge.modules.voucher.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.drawee.drawable.ScalingUtils;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.modules.voucher.model.Voucher;
import de.talbevia.admin.rijsge.modules.voucher.prefs.VoucherPrefs;
import de.talbevia.admin.rijsge.services.ImageUrlBuilder;
import de.talbevia.admin.rijsge.uielements.ApptitanButtonRaised;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;
import de.talbevia.admin.rijsge.uielements.titanList.TitanImageView;
import de.opwoco.android.toolbox.media.image.model.ImageSize;

import org.json.JSONException;
import org.json.JSONObject;

public class VoucherDetailFragment extends Fragment {
    private JSONObject voucherJson;
    private Voucher voucher;
    private String title;

    private TitanApp app;

    TitanImageView imageView;
    LinearLayout devaluedScreen;
    ApptitanTextView titleView;
    ApptitanTextView statusView;
    ApptitanTextView descriptionView;

    ApptitanButtonRaised voidButton;

    /**
     * The JSON is stored as a string under "itemJsonObject" because a Bundle cannot hold a
     * JSONObject, and onCreate parses it back. jsonObject must be non-null because toString is
     * called on it.
     */
    public static VoucherDetailFragment newInstance(String title, JSONObject jsonObject) {
        VoucherDetailFragment fragment = new VoucherDetailFragment();

        Bundle args = new Bundle();
        args.putString("fragTitle", title);
        args.putString("itemJsonObject", jsonObject.toString());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            String jsonString = getArguments().getString("itemJsonObject");
            try {
                // On a parse error voucherJson stays null and the exception is only printed.
                voucherJson = new JSONObject(jsonString);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            title =  getArguments().getString("fragTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = TitanApp.getInstance();

        // A new Voucher is built every time the view is created, from the JSON that onCreate
        // parsed earlier in the lifecycle.
        voucher = new Voucher(voucherJson);

        View layout = inflater.inflate(
                R.layout.fragment_module_voucher_detail,
                container,
                false
        );

        imageView = (TitanImageView) layout.findViewById(R.id.voucher_image_view);
        devaluedScreen = (LinearLayout) layout.findViewById(R.id.voucher_devalued_screen);
        titleView = (ApptitanTextView) layout.findViewById(R.id.voucher_title);
        statusView = (ApptitanTextView) layout.findViewById(R.id.voucher_status);
        descriptionView = (ApptitanTextView) layout.findViewById(R.id.voucher_description);
        voidButton = (ApptitanButtonRaised) layout.findViewById(R.id.voucher_void_button);

        voidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVoidDialog();
            }
        });

        // Runs only after every view field above is assigned, because populate writes to all of
        // them.
        populate();

        return layout;
    }

    @Override
    public void onResume() {
        // The title is reapplied on each resume, which needs the host activity to be a
        // MainActivity for the cast.
        super.onResume();

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    private void populate() {
        titleView.setString(voucher.getTitle());
        descriptionView.setString(voucher.getDescription());
        voidButton.setTitleText(getResources().getString(R.string.voucher_devalue_button_title));

        // getImage returns null only when the "image" key is absent, and in that case the image
        // area is removed from the layout entirely.
        if (voucher.getImage() == null) {
            imageView.setVisibility(View.GONE);
        }
        else {
            imageView.setVisibility(View.VISIBLE);

            String imageUrl = ImageUrlBuilder.buildUrl(
                    voucher.getImage(),
                    ImageSize.SCALE_TO_WIDTH
            );

            // The URL asks for width scaling, and FIT_CENTER keeps the whole image visible inside
            // the view.
            imageView.load(imageUrl)
                    .scaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .show();
        }

        String validFrom = voucher.getValidFrom();
        String validUntil = voucher.getValidUntil();

        if (validFrom == null && validUntil == null) {
            statusView.setVisibility(View.GONE);
        }
        else {
            // For example, dates A and B give prefix + "A " + separator + "B". With only an end
            // date the text is prefix + separator + "B". With only a start date it is prefix + "A
            // ".
            String statusText = getString(R.string.voucher_date_prefix);
            if (validFrom != null) statusText += validFrom + " ";
            if (validUntil != null) statusText += getString(R.string.voucher_date_seperator) + validUntil;

            statusView.setText(statusText);
            statusView.setVisibility(View.VISIBLE);
        }

        // The overlay and the button are mutually exclusive: exactly one of them is visible.
        if (VoucherPrefs.isVoided(voucher.getUuid())) {
            devaluedScreen.setVisibility(View.VISIBLE);
            voidButton.setVisibility(View.GONE);
        }
        else {
            devaluedScreen.setVisibility(View.GONE);
            voidButton.setVisibility(View.VISIBLE);
        }
    }

    public void showVoidDialog() {
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so
        // only the two buttons close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.voucher_devalue_dialog_message)
                .setCancelable(false)
                .setPositiveButton(
                        R.string.voucher_devalue_dialog_pos,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // markVoided commits synchronously, so the uuid is stored before
                                // the UI below changes.
                                VoucherPrefs.markVoided(voucher.getUuid());

                                Toast.makeText(
                                        app.getActivity(),
                                        R.string.voucher_devalue_toast,
                                        Toast.LENGTH_SHORT
                                ).show();

                                // Mirrors the voided branch of populate without rebuilding the
                                // rest of the view.
                                devaluedScreen.setVisibility(View.VISIBLE);
                                voidButton.setVisibility(View.GONE);
                            }
                        }
                )
                .setNegativeButton(
                        R.string.voucher_devalue_dialog_neg,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Declining stores nothing and leaves the button visible.
                                dialog.cancel();
                            }
                        }
                );
        builder.create().show();
    }
}
