// Stand-in for the host platform's IDataEntityProperty: a field of an entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    String getAlias();
}
