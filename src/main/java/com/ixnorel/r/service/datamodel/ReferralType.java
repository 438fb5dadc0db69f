/*
 * Enum constants are already serializable, so the explicit interface adds no behaviour of its own.
 */
package com.ixnorel.r.service.datamodel;

import java.io.Serializable;

/**
 * This is model class and used for referral type.
 * <p>The class can have difference type of referrals
 * like {@link #INCOMING} and {@link #OUTGOING}.
 * </p>
 *
 */
public enum ReferralType implements Serializable{
	INCOMING, OUTGOING;
}
