/*
 * Shares the management namespace, as text and as a JDOM Namespace, with subclasses.
 */
package com.melvetia.datapower;

import org.jdom.Namespace;

public class BaseDPMessage {

	static final String DP_NS = "http://www.datapower.com/schemas/management";
	static final Namespace DP_JDOM_NS = Namespace.getNamespace(DP_NS);

}
