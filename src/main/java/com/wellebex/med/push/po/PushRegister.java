package com.wellebex.med.push.po;

import java.io.Serializable;

public class PushRegister implements Serializable {
	private static final long serialVersionUID = 5198759202001704851L;
	/**
	 * Starts with a fixed key; setKey overwrites it with no check, null included.
	 */
	private String key="0000011111111";
	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}
	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

}
