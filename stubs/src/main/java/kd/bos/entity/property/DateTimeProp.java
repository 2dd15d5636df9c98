// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {
    public DateTimeProp(String name, String caption) {
        super(name, caption);
    }
}
