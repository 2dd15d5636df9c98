// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.entity.property;

public class TextAreaProp extends TextProp {
    public TextAreaProp(String name, String caption) {
        super(name, caption);
    }
}
