// Stand-in for the host platform's IFormPlugin: a plug-in of a form.
package kd.bos.form;

public interface IFormPlugin {
}
