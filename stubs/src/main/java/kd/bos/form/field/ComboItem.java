// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

/** An option shown by a combo control. */
public class ComboItem {
    private LocaleString caption;
    private String value;

    public ComboItem() {
    }

    public ComboItem(LocaleString caption, String value) {
        this.caption = caption;
        this.value = value;
    }

    public ComboItem(LocaleString caption, String value, boolean disable, String imageKey) {
        this(caption, value);
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value + "=" + caption;
    }
}
