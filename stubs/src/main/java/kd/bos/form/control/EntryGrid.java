// Stand-in for the host platform's EntryGrid: the grid of an entry, with its selected rows and footer.
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

public class EntryGrid extends Control {

    private int[] selectRows = new int[0];
    private Map<String, String> floatButtomData = new HashMap<>();

    public int[] getSelectRows() {
        return selectRows;
    }

    /** Set by the stand-in view when the user selects rows. */
    public void setSelectRows(int... selectRows) {
        this.selectRows = selectRows;
    }

    public Map<String, String> getFloatButtomData() {
        return floatButtomData;
    }

    public void setFloatButtomData(Map<String, String> floatButtomData) {
        this.floatButtomData = floatButtomData;
    }
}
