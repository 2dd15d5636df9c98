// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.entity.property;

public interface IBasedataField {
    /** The number of the referenced entity. */
    String getBaseEntityId();
}
