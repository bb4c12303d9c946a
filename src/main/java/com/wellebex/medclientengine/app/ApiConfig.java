package com.wellebex.medclientengine.app;

/**
 * One {@code <api key name version/>} entry of the config XML, as AppConfig reads and stores it.
 */
class ApiConfig {
	String name = null;
	String version = null;
}
