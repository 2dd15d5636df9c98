// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface IDataEntityProperty extends IMetadata {
    /** The type that holds this property. */
    DynamicObjectType getParent();

    /** The caption shown for the property. */
    String getCaption();
}
