// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

/** One item of a combo field's schema. */
public class ValueMapItem {
    private final String value;
    private final LocaleString name;

    public ValueMapItem(String value, LocaleString name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public LocaleString getName() {
        return name;
    }
}
