/*
 * Checks that transport clients reach the node started before the tests, both the default one and
 * one given host, port and cluster name, and that a wrong cluster name finds no node.
 */
package com.garlevel.elasticsearch.client;

import static org.junit.Assert.assertEquals;

import org.elasticsearch.client.Client;
import org.elasticsearch.client.transport.NoNodeAvailableException;
import org.junit.BeforeClass;
import org.junit.Test;

public class TransportClientTest {

	@BeforeClass
	public static void startNode() {
		// Starts the node once for the class, before any transport client connects.
		ClientService.createClient();
	}

	private static String clusterName(Client client) {
		return client.admin().cluster().prepareHealth().get().getClusterName();
	}

	@Test
	public void transportClientsReachTheNodeOnThisMachine() {
		assertEquals("elasticsearch", clusterName(ClientService.getTransportClient()));
		assertEquals("elasticsearch", clusterName(ClientService.createTransportClient("localhost", "9300", "elasticsearch")));
	}

	/**
	 * The node answers only clients naming its own cluster, so a client naming another one finds
	 * no node.
	 */
	@Test(expected = NoNodeAvailableException.class)
	public void anotherClusterNameFindsNoNode() {
		clusterName(ClientService.createTransportClient("localhost", "9300", "other"));
	}
}
