package kd.tmc.fca.formplugin.applytransbill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.ConvertRunner;
import standin.SeedData;

/** Apply up bill 301 (sub account 12 under parent 11, both at bank 41 in 广东 深圳) pushed to an up bill. */
class Apply2TransBillConvertPluginTest {

    @Test
    void bankLocationOfParentAndSubAccounts() {
        SeedData.load("convert-list-seed.json");
        DynamicObject bill = ConvertRunner.push("fca_applytransupbill_fca_transupbill", new Object[] {301L}).get(0);
        assertEquals(List.of(1L, "广东", "深圳"), List.of(bill.get("country_id"), bill.get("province"), bill.get("city")));
        DynamicObject row = bill.getDynamicObjectCollection("entrys").get(0);
        assertEquals(List.of(1L, "广东", "深圳"), List.of(row.get("entrycountry_id"), row.get("entryprovince"), row.get("entrycity")));
    }
}
