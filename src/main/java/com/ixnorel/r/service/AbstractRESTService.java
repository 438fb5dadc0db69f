/*
 * Base of the list-returning REST services: subclasses set token in their constructors and
 * implement getParseJson over string arguments, drawing a fresh request id per call through
 * generateRandomReqId.
 */
package com.ixnorel.r.service;

import com.ixnorel.r.service.callback.GPRException;

import java.util.List;
import java.util.Random;

import org.apache.http.auth.AuthenticationException;

/**
 * Base of the REST services that turn a JSON response into a list of model objects.
 */
public abstract class AbstractRESTService<T> {

	protected String token;

	protected abstract List<? extends T> getParseJson(String... args) throws GPRException, AuthenticationException;

	/**
	 * A value from 0 to 2147483645 (the bound of nextInt is exclusive).
	 */
	protected int generateRandomReqId() {
		return new Random().nextInt(Integer.MAX_VALUE - 1);
	}
}
