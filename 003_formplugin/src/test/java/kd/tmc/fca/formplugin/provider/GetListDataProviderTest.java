/*
 * Opens the account group list and checks that its inner account column is filled, row by row,
 * from the CNY inner account linked to that row's sub account.
 */
package kd.tmc.fca.formplugin.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import standin.ListView;
import standin.SeedData;

/**
 * Group 51 (company 1, CNY) holds sub accounts 12 and 13; company 1's inner account 71 (CNY) is
 * linked to 12, inner account 72 (USD only) to 13.
 */
class GetListDataProviderTest {

    @Test
    void innerAccountColumnOfTheGroupList() {
        SeedData.load("convert-list-seed.json");
        ListView list = ListView.open("fca_acctgroup");
        List<DynamicObject> rows = list.getRows();
        // Finds the list field keyed inneracct and reads each row's value through that field's
        // property.
        DynamicProperty inner = list.getListFields().stream().filter(f -> "inneracct".equals(f.getKey())).findFirst().get().getFieldProp();
        // Each group entry gives a row: 12 maps to 71, while 13's only linked inner account, 72,
        // holds USD only, so its column is null.
        assertEquals(List.of("51 12 71", "51 13 null"), rows.stream().map(r -> r.getPkValue() + " " + pk(r.get("entrys.bankacct"))
                + " " + pk(inner.getValue(r))).collect(Collectors.toList()));
    }

    /**
     * Primary key of a reference, or null for an empty one.
     */
    private static Object pk(Object ref) {
        return ref == null ? null : ((DynamicObject) ref).getPkValue();
    }
}
