/*
 * Checks that ClientService.getClient starts an embedded node that a transport client can reach,
 * that closeNode stops it, and that a later getClient starts it again.
 */
package com.garlevel.elasticsearch.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.elasticsearch.client.Client;
import org.elasticsearch.client.transport.NoNodeAvailableException;
import org.junit.Test;

public class NodeTest {

	/**
	 * Reads the node count from cluster health; 1 means the embedded node alone answers.
	 */
	private static int nodes(Client client) {
		return client.admin().cluster().prepareHealth().get().getNumberOfNodes();
	}

	@Test
	public void getClientStartsTheNodeAndCloseNodeClosesIt() {
		// Closes any node left by earlier tests so this test begins with none running.
		ClientService.closeNode();
		assertEquals(1, nodes(ClientService.getClient()));
		assertEquals(1, nodes(ClientService.createTransportClient()));
		ClientService.closeNode();
		try {
			nodes(ClientService.createTransportClient());
			fail("the node still answers");
		} catch (NoNodeAvailableException expected) {
		}
		// The index request may wait up to 20 seconds for the restarted node.
		assertTrue(ClientService.getClient().prepareIndex("restarted", "product").setSource("{\"name\":\"shirt\"}").get("20s").isCreated());
		ClientService.closeNode();
	}
}
