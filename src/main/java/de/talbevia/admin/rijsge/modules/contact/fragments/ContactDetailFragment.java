/*
 * Shows one contact's details and offers call, mail, web and add-to-contacts actions. The factory
 * stores the title and the contact's JSON in the arguments, and onCreate rebuilds the ContentItem
 * from them. onCreateView binds every view first and then fills them in populate. populate also
 * keeps the formatted name, company and address in fields, and saveToContacts later reads those
 * fields. All outward actions go through one LinkOpener created in onCreateView.
 */
package de.talbevia.admin.rijsge.modules.contact.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.modules.content.model.ContentItem;
import de.talbevia.admin.rijsge.uielements.ApptitanButtonFlat;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;
import de.talbevia.admin.rijsge.uielements.titanList.TitanImageView;
import de.talbevia.admin.rijsge.services.ImageUrlBuilder;
import de.talbevia.admin.rijsge.services.LinkOpener;
import de.opwoco.android.toolbox.media.image.model.ImageSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactDetailFragment extends Fragment implements OnClickListener{

    private TitanApp app;
    /**
     * Rebuilt in onCreate from the argument JSON; it stays null if that JSON cannot be parsed.
     */
    private ContentItem contact;
    private MainActivity activity;
    /**
     * Created in onCreateView before populate runs, because the click handlers that populate wires
     * up all use it.
     */
    private LinkOpener linkOpener;

    //stores the contact data
    private String fullName;
    /**
     * Like fullName and postalAddress, this is assembled in populate and later read by
     * saveToContacts, so it is only set once the view has been created.
     */
    private String companyInfo;
    private String postalAddress;
    private String telephone;
    private String mobile;
    private String email;
    private String website;
    private String title;

    //Bindings for Views
    private TitanImageView photo;
    private ApptitanTextView fullNameView;
    private ApptitanTextView companyView;
    private ApptitanTextView addressView;
    private ApptitanTextView descriptionView;
    private LinearLayout telephoneContainer;
    private ApptitanTextView telephoneText;
    private LinearLayout mobileContainer;
    private ApptitanTextView mobileText;
    private LinearLayout faxContainer;
    private ApptitanTextView faxText;
    private LinearLayout mailContainer;
    private ApptitanTextView mailText;
    private LinearLayout websiteContainer;
    private ApptitanTextView websiteText;
    private LinearLayout iconBar;
    private LinearLayout dataContainer;
    private LinearLayout callContainer;
    private LinearLayout mailActionContainer;
    private LinearLayout webActionContainer;
    private LinearLayout iconSeparator;
    private LinearLayout dataSeparator;
    private ApptitanButtonFlat addToContactsButton;

    /**
     * The contact is passed as its JSON string because a Bundle holds strings, not ContentItem
     * objects. onCreate parses that string back.
     */
    public static ContactDetailFragment newInstance(String title, ContentItem contact) {

        ContactDetailFragment fragment = new ContactDetailFragment();
        Bundle args = new Bundle();
        args.putString("fragTitle", title);
        args.putString("contactListItem", contact.getJson().toString());
        fragment.setArguments(args);
        return fragment;
    }
    public ContactDetailFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String contactItem = getArguments().getString("contactListItem");
            try {
                // The -1 passed here differs from the kinds the list screen uses; the detail
                // screen only reads fields through the getters.
                this.contact = new ContentItem(new JSONObject(contactItem), -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            title = getArguments().getString("fragTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View parent = inflater.inflate(R.layout.fragment_module_contact_detail, container, false);
        app = TitanApp.getInstance();
        activity = (MainActivity) getActivity();
        linkOpener = new LinkOpener();
        // The order matters: populate writes into the view fields, so bindViews must assign them
        // first.
        bindViews(parent);
        populate();

        return parent;
    }
    private void bindViews(View parent) {

        photo = (TitanImageView)parent.findViewById(R.id.contact_detail_person_image_view);
        fullNameView = (ApptitanTextView)parent.findViewById(R.id.contact_fullname);
        companyView = (ApptitanTextView)parent.findViewById(R.id.contact_company_info);
        addressView = (ApptitanTextView)parent.findViewById(R.id.contact_address);
        descriptionView = (ApptitanTextView)parent.findViewById(R.id.contact_description);
        telephoneContainer = (LinearLayout)parent.findViewById(R.id.contact_detail_telefone_container);
        telephoneText = (ApptitanTextView)parent.findViewById(R.id.contact_detail_telephone);
        mobileContainer = (LinearLayout)parent.findViewById(R.id.contact_detail_mobile_container);
        mobileText = (ApptitanTextView)parent.findViewById(R.id.contact_detail_mobile);
        faxContainer = (LinearLayout)parent.findViewById(R.id.contact_detail_telefax_container);
        faxText = (ApptitanTextView)parent.findViewById(R.id.contact_detail_telefax);
        mailContainer = (LinearLayout)parent.findViewById(R.id.contact_detail_mail_container);
        mailText = (ApptitanTextView)parent.findViewById(R.id.contact_detail_mail);
        websiteContainer = (LinearLayout)parent.findViewById(R.id.contact_detail_website_container);
        websiteText = (ApptitanTextView)parent.findViewById(R.id.contact_detail_website);
        iconBar = (LinearLayout)parent.findViewById(R.id.iconbar);
        dataContainer = (LinearLayout)parent.findViewById(R.id.data_container);
        callContainer = (LinearLayout)parent.findViewById(R.id.action_call_container);
        mailActionContainer = (LinearLayout)parent.findViewById(R.id.action_mail_container);
        webActionContainer = (LinearLayout)parent.findViewById(R.id.action_web_container);
        iconSeparator = (LinearLayout)parent.findViewById(R.id.seperator_icon_container);
        dataSeparator = (LinearLayout)parent.findViewById(R.id.seperator_data_container);
        addToContactsButton = (ApptitanButtonFlat)parent.findViewById(R.id.contacts_add_to_contacts_button);

    }
    private void populate() {

        // The theme accent colour is used for the clickable values, and the same value is fetched
        // again further down for the separators.
        int iconColor = app.getThemeColors().getAccentColor();

        //Profile Image
        if (app.hasText(contact.getFileSource())) {
            // With no image source, the bundled default avatar is shown in the else branch
            // instead.
            photo.setVisibility(View.VISIBLE);
            String url = ImageUrlBuilder.buildUrl(contact.getFileSource(), ImageSize.THUMBNAIL);
            photo.load(url).fit().show();
        } else {
            photo.load(R.drawable.avatar_default).fit().show();
        }

        //Full Name
        fullName = "";
        // Each part is added only when it is not null, and the separating space is written after
        // the title and the first name. For example, title "Dr" and first name "Anna" with no last
        // name give "Dr Anna " with a trailing space.
        if (contact.getTitle() != null) {
            fullName += (contact.getTitle() + " ");
        }
        if (contact.getFirstName() != null) {
            fullName += (contact.getFirstName()+ " ");
        }
        if (contact.getLastName() != null) {
            fullName += contact.getLastName();
        }

        // An empty result is hidden rather than shown as a blank line.
        if (!app.hasText(fullName)) {
            fullNameView.setVisibility(View.GONE);
        } else {
            fullNameView.setString(fullName);
        }

        //Company Details
        companyInfo = "";
        // A CRLF follows the company, so company "Acme" and department "Sales" give
        // "Acme\r\nSales". The displayed copy is trimmed, but the field that saveToContacts reads
        // keeps the untrimmed text.
        if (contact.getCompany() != null) {
            companyInfo += contact.getCompany() + "\r\n";
        }
        if (contact.getDepartment() != null) {
            companyInfo += contact.getDepartment();
        }

        if (!app.hasText(companyInfo)) {
            companyView.setVisibility(View.GONE);
        } else {
            companyView.setText(companyInfo.trim());
        }

        //Postal Address
        postalAddress = "";
        // Street, the zip/city line and country each take their own CRLF-separated line. Zip and
        // city share one line when both exist. For example, street "Main St 1", zip "12345", no
        // city and country "DE" give "Main St 1\r\n12345\r\nDE".
        if (contact.getStreet() != null) {
            postalAddress += contact.getStreet() + "\r\n";
        }
        if ((contact.getZipCode() != null) && (contact.getCity() != null)) {
            postalAddress += contact.getZipCode() + " " + contact.getCity() + "\r\n";
        } else if (contact.getZipCode() != null) {
            postalAddress += contact.getZipCode() + "\r\n";
        } else if (contact.getCity() != null){
            postalAddress += contact.getCity() + "\r\n";
        }
        if (contact.getCountry() != null) {
            postalAddress += contact.getCountry();
        }

        if (!app.hasText(postalAddress)) {
            addressView.setVisibility(View.GONE);
        } else {
            addressView.setText(postalAddress);
        }
        // The description is not cached in a field, so it is never passed to saveToContacts.
        if (contact.getDescription() != null) {
            descriptionView.setText(contact.getDescription().trim());
        }else {
            descriptionView.setVisibility(View.GONE);        }



        //Telephone
        telephone = contact.getTelephone();
        // The fax is kept only in a local variable. It is shown but not made clickable, and it is
        // not counted when deciding whether to show the icon bar.
        mobile = contact.getMobile();
        String fax = contact.getFax();
        email = contact.getMail();
        website = contact.getUrl();

        // A row is made visible only when its value is present. Otherwise it keeps whatever
        // visibility the layout gives it. Clicks on these texts go to this fragment's onClick.
        if (telephone != null) {
            telephoneText.setText(telephone);
            telephoneText.setOnClickListener(this);
            telephoneText.setTextColor(iconColor);
            telephoneContainer.setVisibility(View.VISIBLE);
        }
        if (mobile != null) {
            mobileText.setText(mobile);
            mobileText.setOnClickListener(this);
            mobileText.setTextColor(iconColor);
            mobileContainer.setVisibility(View.VISIBLE);
        }
        if (fax != null) {
            faxText.setText(fax);
            faxContainer.setVisibility(View.VISIBLE);
        }
        if (email != null) {
            mailText.setText(email);
            mailText.setOnClickListener(this);
            mailText.setTextColor(iconColor);
            mailContainer.setVisibility(View.VISIBLE);
        }
        if (website != null) {
            websiteText.setText(website);
            websiteText.setOnClickListener(this);
            websiteText.setTextColor(iconColor);
            websiteContainer.setVisibility(View.VISIBLE);
        }

        int backgroundColor = app.getThemeColors().getAccentColor();
        iconSeparator.setBackgroundColor(backgroundColor);
        dataSeparator.setBackgroundColor(backgroundColor);

        // The icon bar is hidden only when telephone, mobile, email and website are all null.
        // Otherwise each action container is hidden or wired up on its own.
        if (telephone == null && mobile == null && email == null && website == null) {
            iconBar.setVisibility(View.GONE);
        } else {
            if ((telephone == null) && (mobile == null)) {
                callContainer.setVisibility(View.GONE);
            } else {
                callContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When both numbers exist the user picks one in a dialog; when only one
                        // exists it is dialled directly.
                        if ((telephone != null) && (mobile != null)) {
                            showCallDialog();
                        } else if (telephone != null) {
                            linkOpener.dial(activity, telephone);
                        } else {
                            linkOpener.dial(activity, mobile);
                        }
                    }
                });
            }
            if (email != null) {
                mailActionContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The address is read again from the contact here, not from the cached
                        // email field, although both come from the same getter.
                        linkOpener.composeEmail(activity, "", contact.getMail(), null, null);
                    }
                });
            } else {
                mailActionContainer.setVisibility(View.GONE);
            }
            if (website != null) {
                webActionContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        linkOpener.open(activity, contact.getUrl());
                    }
                });
            } else {
                webActionContainer.setVisibility(View.GONE);
            }

        }

        // This is wired regardless of which fields are present. saveToContacts relies on populate
        // having already set fullName, companyInfo and postalAddress.
        addToContactsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveToContacts();
            }
        });


    }

    @Override
    public void onResume() {
        // The action bar title is set in onResume, not at creation, so it is applied again each
        // time this fragment returns to the foreground.
        super.onResume();
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(title);
    }

    /**
     * Within this class it is only called from the call action when both telephone and mobile are
     * non-null. That keeps the list at exactly two entries, telephone first.
     */
    public void showCallDialog() {
        List<CharSequence> items = new ArrayList<CharSequence>();

        if (telephone != null) {
            items.add(getString(R.string.contact_telephone_title) + " " + telephone);
        }
        if (mobile != null) {
            items.add(getString(R.string.contact_mobile_title) + " " + mobile);
        }

        // The list is converted to an array because AlertDialog.Builder.setItems takes a
        // CharSequence array.
        CharSequence[] cs = items.toArray(new CharSequence[items.size()]);

        //Builds the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(cs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The index maps to the order in which the items were added: 0 is the telephone
                // and 1 is the mobile. This holds only because both were present when the list was
                // built.
                if (which == 0) {
                    linkOpener.dial(activity,telephone);
                } else if (which == 1){
                    linkOpener.dial(activity, mobile);
                }
            }
        })
                .setNegativeButton(R.string.contact_phone_dialig_abort, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // One listener serves the four value texts and tells them apart by view id. Each case
        // reads the value fresh from the contact.
        switch (v.getId()) {
            case R.id.contact_detail_telephone:
                linkOpener.dial(activity, contact.getTelephone());
                break;
            case R.id.contact_detail_mobile:
                linkOpener.dial(activity, contact.getMobile());
                break;
            case R.id.contact_detail_mail:
                linkOpener.composeEmail(activity, "", contact.getMail(), null, null);
                break;
            case R.id.contact_detail_website:
                linkOpener.open(activity, contact.getUrl());
                break;
            default:
                break;
        }

    }

    /**
     * The map contains only the keys whose values are present. Empty strings from populate count
     * as absent, and so do null contact fields.
     */
    public void saveToContacts() {
        Map<String, String> contactData = new HashMap<String, String>();

        if (!fullName.equals("")) {
            contactData.put("name", fullName);
        }
        if (!companyInfo.equals("")) {
            contactData.put("company", companyInfo);
        }
        if (!postalAddress.equals("")) {
            contactData.put("postal", postalAddress);
        }
        if (telephone != null) {
            contactData.put("phone", telephone);
        }
        if (mobile != null) {
            contactData.put("secondary_phone", mobile);
        }
        if (email != null) {
            contactData.put("email", email);
        }
        if (website != null) {
            // The website is stored under the "notes" key, because the map has no dedicated
            // website entry.
            contactData.put("notes", website);
        }
        // Building the actual contact entry from this map is left to LinkOpener.addContact.
        linkOpener.addContact(activity, contactData);
    }

}
