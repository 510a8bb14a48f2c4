package com.garlevel.elasticsearch.client;

import static org.junit.Assert.assertEquals;

import org.elasticsearch.client.Client;
import org.elasticsearch.client.transport.NoNodeAvailableException;
import org.junit.Test;

public class NodeTest {

	@Test(expected = NoNodeAvailableException.class)
	public void getClientStartsTheNodeAndCloseNodeClosesIt() {
		Client client = ClientService.getClient();
		assertEquals(1, client.admin().cluster().prepareHealth().get().getNumberOfNodes());
		assertEquals(1, ClientService.createTransportClient().admin().cluster().prepareHealth().get().getNumberOfNodes());
		ClientService.closeNode();
		ClientService.createTransportClient().admin().cluster().prepareHealth().get();
	}
}
