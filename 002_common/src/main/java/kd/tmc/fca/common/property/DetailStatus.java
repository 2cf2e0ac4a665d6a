/*
 * Carries the discard state of one detail row (flag, reason, user and time) together with the
 * payment return text. It is one serializable value whose fields are all set once in the
 * constructor and never reassigned.
 */
package kd.tmc.fca.common.property;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 划拨明细状态: the discard information of one detail row, handed on to the observers that sync it.
 */
public class DetailStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A Boolean wrapper, so it may hold null as well as true and false.
     */
    private final Boolean discard;

    private final String discardReason;

    private final DynamicObject discardUser;

    private final Date discardTime;

    private final String payReturnInfo;

    public DetailStatus(Boolean discard, String discardReason, DynamicObject discardUser, Date discardTime,
                        String payReturnInfo) {
        this.discard = discard;
        this.discardReason = discardReason;
        this.discardUser = discardUser;
        this.discardTime = discardTime;
        this.payReturnInfo = payReturnInfo;
    }
}
