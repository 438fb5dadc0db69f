/*
 * Holds the auth token and one random request id for a data-sending service instance; the id is
 * fixed when the field initialiser runs at construction.
 */
package com.ixnorel.r.service;

import java.util.Random;

/**
 * Base of the services that send data rather than read lists. requestId is drawn once per
 * service instance.
 */
public abstract class AbstractDataRESTService {

	protected String token;
	protected int requestId = generateRandomReqId();

	protected int generateRandomReqId() {
		return new Random().nextInt(Integer.MAX_VALUE - 1);
	}
}
