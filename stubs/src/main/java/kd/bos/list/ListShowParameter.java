// Stand-in for the host platform's ListShowParameter: shows a list (also the list of an F7 picker).
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private String billFormId;
    /**
     * The platform's list applies these three flags when it opens; this stub only stores them and
     * never reads them.
     */
    private boolean isolationOrg = true;
    private boolean showFilter = true;
    private boolean showQuickFilter = true;

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void setIsolationOrg(boolean isolationOrg) {
        this.isolationOrg = isolationOrg;
    }

    public void setShowFilter(boolean showFilter) {
        this.showFilter = showFilter;
    }

    public void setShowQuickFilter(boolean showQuickFilter) {
        this.showQuickFilter = showQuickFilter;
    }

    @Override
    public String toString() {
        return super.toString() + " list of " + billFormId + " " + listFilterParameter.getQFilters()
                + (listFilterParameter.getFilter() == null ? "" : " " + listFilterParameter.getFilter());
    }
}
