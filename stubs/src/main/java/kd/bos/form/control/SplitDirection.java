// Stand-in for the host platform's SplitDirection.
package kd.bos.form.control;

public enum SplitDirection {
    left, right, up, down
}
