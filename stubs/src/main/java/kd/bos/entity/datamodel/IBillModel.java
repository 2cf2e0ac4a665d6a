// Stand-in for the host platform's IBillModel: the model of a bill form.
package kd.bos.entity.datamodel;

public interface IBillModel extends IDataModel {
}
