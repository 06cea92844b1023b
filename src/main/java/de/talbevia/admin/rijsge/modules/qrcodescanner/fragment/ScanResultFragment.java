/*
 * Shows one scanned string and works out whether it is a web link, an email, a phone number, a
 * vCard or plain text. It then labels an action button to match. onCreate reads the string and the
 * title from the arguments, and onCreateView runs bindViews, resolveResultType and
 * setupActionButton in that order. The order matters because the click listener acts on the type
 * and cleaned display text that resolveResultType sets. A LinkOpener carries out the actions and
 * is reused when a permission result with code 7 arrives.
 */
package de.talbevia.admin.rijsge.modules.qrcodescanner.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.services.LinkOpener;
import de.talbevia.admin.rijsge.uielements.ApptitanButtonFlat;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;

public class ScanResultFragment extends Fragment
{
    /* CLASS ATTRIBUTES */
    private ResultType resultType = ResultType.TEXT;
    /**
     * scanResult is the raw string, normalizedResult drops line feeds for the type checks only,
     * and displayText is what is shown and handed to most actions.
     */
    private String scanResult, normalizedResult, title, displayText;
    private LinkOpener linkHandler = new LinkOpener();

    /* UI ELEMENTS */
    private LinearLayout rootLayout;
    private ApptitanTextView resultText;
    private ApptitanButtonFlat actionButton;

    public static ScanResultFragment newInstance(String title, String scanResult)
    {
        ScanResultFragment frag = new ScanResultFragment();

        Bundle args = new Bundle();

        args.putString("fragTitle", title);
        args.putString("scanresult", scanResult);

        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            scanResult = getArguments().getString("scanresult");
            title = getArguments().getString("fragTitle");
        }

        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState)
    {
        /*
         * inflate root layout
         */
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_module_qrcodescanner_result, container, false);


        bindViews();

        resolveResultType();

        setupActionButton();

        return rootLayout;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ((MainActivity)getActivity()).getSupportActionBar().setTitle(title);
    }

    private void bindViews()
    {
        resultText = (ApptitanTextView) rootLayout.findViewById(R.id.qrcode_scanner_result);
        actionButton = (ApptitanButtonFlat) rootLayout.findViewById(R.id.qrcode_scanner_result_button);
    }

    private void resolveResultType()
    {
        String buttonTitle;

        // Only line feeds are removed here. displayText below starts again from the raw
        // scanResult, so a vCard keeps its line breaks on screen.
        normalizedResult = scanResult.replaceAll("\\n", "");

        // The checks run in order and the first match wins. A string that matches the URL pattern
        // is WEB even if it also contains mailto: or tel:.
        if (Patterns.WEB_URL.matcher(normalizedResult).matches())
        {
            resultType = ResultType.WEB;
            buttonTitle = getString(R.string.qrcode_module_scan_result_button_title_web);
        }
        else if (Patterns.EMAIL_ADDRESS.matcher(normalizedResult).matches() || normalizedResult.contains("mailto:"))
        {
            resultType = ResultType.EMAIL;
            buttonTitle = getString(R.string.qrcode_module_scan_result_button_title_mail);
        }
        else if (Patterns.PHONE.matcher(normalizedResult).matches() || normalizedResult.contains("tel:"))
        {
            resultType = ResultType.PHONE;
            buttonTitle = getString(R.string.qrcode_module_scan_result_button_title_phone);
        }
        else if (normalizedResult.contains("BEGIN:VCARD") && normalizedResult.contains("END:VCARD"))
        {
            // A vCard needs both the begin and end markers somewhere in the string.
            resultType = ResultType.VCARD;
            buttonTitle = getString(R.string.qrcode_module_scan_result_button_title_vcard);
        }
        else
        {
            resultType = ResultType.TEXT;
            buttonTitle = getString(R.string.qrcode_module_scan_result_button_title_text);
        }

        /*
         * setup button
         */
        actionButton.setText(buttonTitle);

        /*
         * process and display result text
         */
        displayText = scanResult;

        // WEB and TEXT keep the raw string unchanged.
        switch (resultType)
        {
            case EMAIL:
                displayText = displayText.replace("mailto:", "");
                break;

            case PHONE:
                displayText = displayText.replace("tel:", "");
                break;

            case VCARD:
                /*
                 * strip the vcard markers and put each field on its own line
                 */
                displayText = displayText.replace("BEGIN:VCARD", "");
                displayText =  displayText.replace("END:VCARD", "");
                // Example: BEGIN:VCARD, line break, N:A;B, line break, END:VCARD loses both
                // markers, and its semicolon becomes a line break, leaving N:A and B on separate
                // lines with blank edges.
                displayText =  displayText.replaceAll(";", "\n");
                break;
        }

        resultText.setString(displayText);
    }

    private void setupActionButton()
    {
        actionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Kept in a field so the permission callback for request code 7 can reuse it.
                linkHandler = new LinkOpener();

                // Every action except VCARD uses the cleaned displayText. saveContact gets the raw
                // scanResult so that the vCard markers are still present.
                switch (resultType)
                {
                    case EMAIL:
                        linkHandler.composeEmail(getActivity(), "", displayText, "", null);
                        break;

                    case PHONE:
                        linkHandler.dial(getActivity(), displayText);
                        break;

                    case TEXT:
                        linkHandler.share(getActivity(), null, null, displayText);
                        break;

                    case VCARD:
                        linkHandler.saveContact(getActivity(), scanResult);
                        break;

                    case WEB:
                        linkHandler.open(getActivity(), displayText);
                        break;
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 7:
                // An empty result array counts as a denial. On a grant, the contact save is
                // retried with the raw scan.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    linkHandler.saveContact(getActivity(), scanResult);
                }
                else
                {
                    Toast.makeText(TitanApp.getInstance().getActivity(), TitanApp.getInstance().getString(R.string.apptitan_no_permission), Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }

    /**
     * The five kinds of content the action button can act on. TEXT is both the starting value and
     * the fallback when nothing else matches.
     */
    private enum ResultType
    {
        WEB, TEXT, EMAIL, VCARD, PHONE;
    }
}
