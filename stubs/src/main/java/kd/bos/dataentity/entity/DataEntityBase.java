// Stand-in for the host platform's DataEntityBase: what every data entity has.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
