/*
 * Enumerates locale codes; each constant holds its lowercase hyphenated tag, and toString returns
 * that tag, so EN_US prints as en-us rather than its constant name.
 */
package app.locale;

public enum LocaleTag {
    DE("de"),
    EN_US("en-us"),
    ES("es"),
    ES_SP("es-sp"),
    FI("fi"),
    FR("fr"),
    IT("it"),
    NL("nl"),
    PT_BR("pt-br"),
    PT_PT("pt-pt"),
    SV_SE("sv-se"),
    TR("tr"),
    JA("ja"),
    ZH_HANS("zh-hans"),
    ZH("zh");

    public final String tag;

    private LocaleTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return tag;
    }
}
