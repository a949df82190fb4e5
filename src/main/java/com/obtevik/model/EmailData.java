/*
 * Serializable email address with flags for primary and verified status.
 */
package com.obtevik.model;

import java.io.Serializable;

public class EmailData implements Serializable {

	public	boolean		is_primary;
	public	boolean		is_verified;
	public	String		email;
}
