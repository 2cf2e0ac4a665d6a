/*
 * Returns a new EBBankService on every call; nothing is cached.
 */
package kd.tmc.fca.business.ebservice.api;

/**
 * 银企服务入口.
 */
public class EBServiceFacadeFactory {

    public static EBBankService getBankService() {
        return new EBBankService();
    }
}
