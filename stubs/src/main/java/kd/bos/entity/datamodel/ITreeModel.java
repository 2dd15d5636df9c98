// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.entity.datamodel;

public interface ITreeModel {
    Object getCurrentNodeId();
}
