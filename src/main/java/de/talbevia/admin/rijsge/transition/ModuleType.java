package de.talbevia.admin.rijsge.transition;

/**
 * All moduletype available
 */
public enum ModuleType {
    /**
     * The POI-Modultype
     */
    POI("poi"),
    /**
     * The Gallery-Modultype
     */
    GALLERY("gallery"),
    /**
     * The Web-Modultype
     */
    WEB("web"),
    /**
     * The RemoteUI-Modultype
     */
    REMOTE_UI("remote_ui"),
    /**
     * The SubmenuUI-Modultype
     */
    MENU("menu"),
    /**
     * The News-Modultype
     */
    NEWS("news"),
    /**
     * The Contact-Modultype
     */
    CONTACT("contact"),
    /**
     * The Event-Modultype
     */
    EVENT("event"),
    /**
     * The Form-Modultype
     */
    FORM("form"),
    /**
     * The Twitter-Modultype
     */
    TWITTER("twitter"),
    /**
     * The HtmlView-Modultype
     */
    HTML_VIEW("html_view"),
    /**
     * The Chat-Modultype
     */
    CHAT("chat"),
    /**
     * The PDF-Modultype
     */
    PDF("pdf"),
    /**
     * The Route-Modultype
     */
    ROUTE("route"),
    /**
     * The Weather-Modultype
     */
    WEATHER("weather"),
    /**
     * The Legal-Modultype
     */
    LEGAL("legal"),
    /**
     * The faq-Modultype
     */
    FAQ("faq"),
    /**
     * The Custom-Modultype
     */
    CUSTOM("custom"),
    /**
     * The ContactExt-Modultype
     */
    CONTACT_EXT("contact_ext"),
    /**
     * The QRcode-Modultype
     */
    QRCODE("qrcode"),
    /**
     * The Audio-Modultype
     */
    AUDIO("audio"),
    /**
     * The Youtube-Modultype
     */
    YOUTUBE("youtube"),
    /**
     * The Voucher-Modultype
     */
    VOUCHER("voucher"),
    /**
     * The Garbage-Modultype
     */
    GARBAGE("garbage");

    /**
     * The key is only stored here; no code in this enum reads it.
     */
    private String key;

    /**
     * Each constant binds its lowercase key, e.g. REMOTE_UI holds "remote_ui".
     */
    ModuleType(String key) {
        this.key = key;
    }
}
